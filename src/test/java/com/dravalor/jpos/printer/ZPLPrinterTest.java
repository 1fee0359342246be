/*
 * Sends one fixed ZPL label through ZPLPrinter over a USB connection and over a Bluetooth
 * connection, and sends RFID tag commands over Bluetooth, checking the bytes PrinterStandIn
 * receives. printAndAnswer pins the output of each call by building the expected stream in the
 * same order. It then has the printer answer and reads the reply back through readData.
 */
package com.dravalor.jpos.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;

import com.dravalor.port.android.USBPort;
import com.renvovia.pigcounter.Harness;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.kr.galvivan.dravalor.printer.ModuleAndroidDravalorPrinterModule;
import co.kr.galvivan.dravalor.printer.Receipt;
import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PrinterStandIn.UsbLink.class, PrinterStandIn.BluetoothLink.class })
public class ZPLPrinterTest {
	static final String LOGO = "src/main/assets/ptr_whinnylogo2.png";

	@Test
	public void labelOverUsbConnection() throws Exception {
		Harness.startApp();
		Context app = RuntimeEnvironment.getApplication();
		PrinterStandIn standIn = PrinterStandIn.onUsb(app, 10);
		// The printer wraps the connection for device 0, the one onUsb just attached.
		ZPLPrinter zpl = new ZPLPrinter(new USBPort((UsbManager) app.getSystemService(Context.USB_SERVICE), app).connect_device(0));
		printAndAnswer(zpl, standIn);
	}

	@Test
	public void labelAndTagsOverBluetooth() throws Exception {
		Harness.startApp();
		ModuleAndroidDravalorPrinterModule printer = Harness.require("co.kr.galvivan.dravalor.printer");
		printer.initializingPrinter();
		PrinterStandIn standIn = PrinterStandIn.onBluetooth();
		printer.connectDeviceFree("00:11:22:33:44:55", "0");
		// The no-argument constructors reach the Bluetooth link that connectDeviceFree opened, as
		// the bytes arriving at standIn show.
		printAndAnswer(new ZPLPrinter(), standIn);

		ZPLRFIDPrinter rfid = new ZPLRFIDPrinter();
		rfid.setupTagMode();
		rfid.startTagPage();
		// In the expected bytes below, the false flag here sends ^RFW and the true flags on the
		// next two calls send ^RFL.
		rfid.writeTag("12345678901234567890", false);
		rfid.writeTagFormat("ABCD", "%d", "1", true);
		rfid.writeHexTag("0123456789ABCDEF0123", true);
		rfid.checkTAGWrite();
		rfid.endTagPage(3);
		ByteArrayOutputStream tags = new ByteArrayOutputStream();
		// setupTagMode sends a whole format of its own from ^XA to ^XZ, then startTagPage opens
		// the next one with ^XA.
		tags.write("^XA^RS,,,3,N^RR10^SZ2^JMA^XZ^XA^RFW,A^FD".getBytes());
		// Four raw bytes go between ^FD and the tag data; their third byte differs from the one in
		// the second tag.
		tags.write(new byte[] { (byte) 0xe1, 0x10, 3, 0 });
		tags.write("12345678901234567890^FS^RFL,A^FD".getBytes());
		tags.write(new byte[] { (byte) 0xe1, 0x10, 1, 0 });
		tags.write("ABCD^SF%d,1^FS^RFL,H^FDE11002000123456789ABCDEF0123^FS".getBytes());
		// checkTAGWrite sends these two raw bytes, and endTagPage(3) sends the quantity command
		// and ^XZ.
		tags.write(new byte[] { 0x1c, 0x56 });
		tags.write("^PQ3,0,1,Y^XZ".getBytes());
		assertTrue(standIn.waitFor(tags.toByteArray()));
		printer.disconnectFree();
	}

	private static void printAndAnswer(ZPLPrinter zpl, PrinterStandIn standIn) throws Exception {
		// setSpeed sends its own complete format, ^XA^PR3^XZ, before startPage opens the label.
		zpl.setSpeed("3");
		zpl.startPage();
		zpl.setupPrinter('N', 'Y', 800, 600);
		zpl.setDarkness("10");
		// The arguments are font, orientation, height, width, x, y: the output is ^FO10,20 first,
		// then ^A0N,30,30.
		zpl.printText('0', 'N', 30, 30, 10, 20, "AB");
		zpl.setBarcodeField(new ArrayList<>(Arrays.asList("2", "3.0", "10")));
		zpl.printBarcode("^BC", new ArrayList<>(Arrays.asList("N", "100", "Y")), 10, 100, "12345");
		zpl.printQRCode(10, 20, 2, 5, 'Q', "abc");
		// Loading the image from its path and from a decoded bitmap must both give the same 576
		// bytes, sent as a 12-byte-wide ^GFB field at the given origin.
		zpl.printImage(LOGO, 0, 0);
		zpl.printImage(BitmapFactory.decodeFile(LOGO), 5, 5);
		zpl.printRectangle(0, 0, 100, 50, 3, 'B', 0);
		zpl.directCommand("^FO1,1^FDdirect^FS");
		// endPage(1) ends the label with ^PQ1,0,0,N^XZ.
		zpl.endPage(1);

		ByteArrayOutputStream label = new ByteArrayOutputStream();
		label.write(("^XA^PR3^XZ^XA^PON^MNY^PW800^LL600~SD10^FO10,20^A0N,30,30^FDAB^FS^BY2,3.0,10"
				+ "^FO10,100^BCN,100,Y^FD12345^FS^FO10,20^BQN,2,5,Q^FDabc^FS^FO0,0^GFB,576,576,12,").getBytes());
		label.write(Receipt.logoBits());
		label.write("^FO5,5^GFB,576,576,12,".getBytes());
		label.write(Receipt.logoBits());
		label.write("^FO0,0^GB100,50,3,B,0^FO1,1^FDdirect^FS^PQ1,0,0,N^XZ".getBytes());
		assertTrue(standIn.waitFor(label.toByteArray()));
		// waitFor only shows that the label arrived; this also fails if extra bytes came with it.
		assertArrayEquals(label.toByteArray(), standIn.received());

		standIn.send("OK\r\n".getBytes());
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[8];
		// readData can return fewer bytes than the buffer holds, so reads repeat until the four
		// bytes of "OK\r\n" are in.
		while (answer.size() < 4) {
			answer.write(buf, 0, zpl.readData(buf));
		}
		assertEquals("OK\r\n", answer.toString());
	}
}

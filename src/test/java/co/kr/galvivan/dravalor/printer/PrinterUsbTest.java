/*
 * Drives the printer module's USB paths under Robolectric, with PrinterStandIn.UsbLink shadowing
 * the USB link so that PrinterStandIn.onUsb can attach a device whose received bytes and card
 * swipes each test controls. Every test starts the app, requires the module, records its
 * destroyUsb and dravalorMSROnReadCancel events, and initializes the printer before any connect
 * call. Events arrive after the call that causes them, so tests pump the main looper with
 * Harness.idleUntil before they read fired. Connection state is checked through the module's flags
 * and the latest toast.
 */
package co.kr.galvivan.dravalor.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.renvovia.pigcounter.Harness;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterStandIn.UsbLink.class)
public class PrinterUsbTest {
	Context app;
	ModuleAndroidDravalorPrinterModule printer;
	/**
	 * Each entry is "eventName {data}" as Harness.listen formats it, in the order the events were
	 * fired.
	 */
	List<String> fired;

	@Before
	public void startApp() throws Exception {
		Harness.startApp();
		app = RuntimeEnvironment.getApplication();
		printer = Harness.require("co.kr.galvivan.dravalor.printer");
		fired = Harness.listen(printer, "destroyUsb", "dravalorMSROnReadCancel");
		// Runs before each test so that every connect call in the tests finds an initialized
		// module.
		printer.initializingPrinter();
	}

	@Test
	public void detachFiresTheVendorIdsStillAttached() throws Exception {
		// Two devices are attached, so the detach event has to tell the one that left from the one
		// that stayed.
		PrinterStandIn.onUsb(app, 10);
		PrinterStandIn.onUsb(app, 20);
		UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		// The device must leave the UsbManager shadow before the broadcast, because the module
		// reports whatever the device list still holds when the broadcast arrives.
		shadowOf(usbManager).removeUsbDevice(usbManager.getDeviceList().get("/dev/bus/usb/001/10"));
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		Harness.idleUntil(() -> !fired.isEmpty());
		// Only device 20 is left; the trailing comma shows that each id in deviceList is followed
		// by a comma, even the last one.
		assertEquals("destroyUsb {deviceList=20,}", fired.get(0));
	}

	@Test
	public void usbPrinterWithReaderPrintsReadsAndDisconnects() throws Exception {
		PrinterStandIn standIn = PrinterStandIn.onUsb(app, 10);
		printer.connectUSBPort();
		assertEquals("LK-P21B USB연결 서비스를 시작합니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(printer.isUsbAttached() && printer.isUsbConnected() && printer.isConnected());
		// connectUSBPort arms the card reader, unlike connectUSBPortFree in the next test.
		assertTrue(standIn.isArmed());

		printer.printGeneral("USB 영수증\n");
		// printGeneral adds nothing around the text: the expected bytes are only its EUC-KR
		// encoding.
		assertTrue(standIn.waitFor(new Receipt().text("USB 영수증\n").bytes()));
		assertEquals(PrinterStandIn.STATUS_ONLINE, printer.getPrinterStatus());

		// The swipe is sent only after the module is told to read, and its track2 value comes back
		// in a dravalorMSROnReadCancel event.
		printer.readyToReadUSB("D4");
		assertTrue(standIn.swipe("4321=88"));
		Harness.idleUntil(() -> !fired.isEmpty());
		assertEquals("dravalorMSROnReadCancel {track2=4321=88}", fired.get(0));

		printer.disconnectDravalorUsb();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("LK-P21B 프린터 USB연결 서비스를 종료합니다"));
		// After a disconnect, both the USB flag and the general connection flag must be false.
		assertFalse(printer.isUsbConnected() || printer.isConnected());
	}

	@Test
	public void usbPrinterWithoutReader() throws Exception {
		PrinterStandIn standIn = PrinterStandIn.onUsb(app, 10);
		printer.connectUSBPortFree();
		assertEquals("LK-P21B USB연결 서비스를 시작합니다.", ShadowToast.getTextOfLatestToast());
		printer.printCashItems("현금\n");
		// printCashItems appends three line feeds after the text.
		assertTrue(standIn.waitFor(new Receipt().text("현금\n").text("\n\n\n").bytes()));
		assertFalse(standIn.isArmed());
		// disconnectDravalorUsbFree clears the attached flag; the reconnect below shows that
		// disconnectDravalorUsb clears it for a Free connection as well.
		printer.disconnectDravalorUsbFree();
		assertFalse(printer.isUsbAttached());
		printer.connectUSBPortFree();
		printer.disconnectDravalorUsb();
		assertFalse(printer.isUsbAttached());
	}

	@Test
	public void noPrinterAttachedToasts() {
		// No device is attached, so each connect call fails and shows its own toast, which is why
		// the count is two.
		printer.connectUSBPort();
		printer.connectUSBPortFree();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("USB 프린터를 연결하지 못하였습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(printer.isUsbConnected());
	}
}

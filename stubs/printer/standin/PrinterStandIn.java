/*
 * Stand-in for the printer, a device that is not rebuilt: it plays the receipt printer with its
 * card reader, or a label printer, at the far end of each Bluetooth socket or USB connection that
 * the app opens. It keeps every byte it receives, answers the status request and the card reader's
 * commands as the README's protocol says, and sends a card frame when told to swipe a card.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

public class PrinterStandIn {
	public static final int STATUS_ONLINE = 0x12;
	private static final int DLE = 0x10, EOT = 0x04, ESC = 0x1b, GS = 0x1d, FS = 0x1c, STX = 0x02, ETX = 0x03;
	private static final int READY = 0x40, IDLE = 0x00;

	/** The printers that the next USB and Bluetooth connections reach */
	private static volatile PrinterStandIn usbPrinter, bluetoothPrinter;

	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private int parsed;
	private boolean armed;
	private volatile boolean switchedOff;
	/** One thread writes every answer: Robolectric's pipes fail once their last writer has ended. */
	private final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		return thread;
	});
	private volatile Consumer<byte[]> toApp;

	/**
	 * The printer on Bluetooth, at any address. The test class needs
	 * @Config(shadows = PrinterStandIn.BluetoothLink.class).
	 */
	public static PrinterStandIn onBluetooth() {
		bluetoothPrinter = new PrinterStandIn();
		return bluetoothPrinter;
	}

	/** From now on, Bluetooth connections to this printer fail, as to a printer out of reach. */
	public void switchOff() {
		switchedOff = true;
	}

	/** Gives each Bluetooth socket that the app creates, as a device does, joined to the printer on Bluetooth. */
	@Implements(BluetoothDevice.class)
	public static class BluetoothLink extends ShadowBluetoothDevice {
		@Override
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			ShadowBluetoothSocket shadow = shadowOf(socket);
			PrinterStandIn printer = bluetoothPrinter;
			if (printer == null || printer.switchedOff) {
				// Robolectric's socket throws this on connect() once it is closed.
				shadow.setConnectException(new IOException("no printer in reach"));
				socket.close();
			} else {
				printer.listen(bytes -> write(shadow.getInputStreamFeeder(), bytes), shadow.getOutputStreamSink());
			}
			return socket;
		}
	}

	/**
	 * A USB printer (printer class, bulk OUT and IN) attached with the app's permission. The test
	 * class needs @Config(shadows = PrinterStandIn.UsbLink.class).
	 */
	public static PrinterStandIn onUsb(Context context, int vendorId) {
		UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		usbInterface.setEndpoints(new UsbEndpoint[] { out, in });
		UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
		configuration.setInterfaces(new UsbInterface[] { usbInterface });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + vendorId, vendorId, 1, 0, 0, 0,
				"stand-in", "printer", "1.0", new UsbConfiguration[] { configuration }, "1", false, false, false,
				false, false).build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "1";
					}
				});
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		usbPrinter = new PrinterStandIn();
		return usbPrinter;
	}

	/** Joins the stand-in to each USB connection whose printer interface the app claims. */
	@Implements(UsbDeviceConnection.class)
	public static class UsbLink extends ShadowUsbDeviceConnection {
		@Override
		@Implementation
		protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
			boolean claimed = super.claimInterface(usbInterface, force);
			PrinterStandIn printer = usbPrinter;
			if (printer != null) {
				printer.listen(this::writeIncomingData, getOutgoingDataStream());
			}
			return claimed;
		}

		@Override
		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
			int sent = super.bulkTransfer(endpoint, buffer, offset, length, timeout);
			// Robolectric's pipes are not flushed, so their readers would see the bytes up to a second late:
			// write() flushes them.
			write(ReflectionHelpers.getField(this, "outgoingDataPipedOutputStream"), new byte[0]);
			return sent;
		}

		@Override
		public void writeIncomingData(byte[] data) {
			super.writeIncomingData(data);
			write(ReflectionHelpers.getField(Shadow.extract(requestWait()), "incomingDataPipedOutputStream"), new byte[0]);
		}
	}

	private static void write(OutputStream out, byte[] bytes) {
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers the app through toApp from now on, and takes what it sends through fromApp. */
	private void listen(Consumer<byte[]> toApp, final InputStream fromApp) {
		this.toApp = toApp;
		Thread reader = new Thread(() -> {
			byte[] buf = new byte[4096];
			try {
				for (int n = fromApp.read(buf); n >= 0; n = fromApp.read(buf)) {
					take(Arrays.copyOf(buf, n));
				}
			} catch (IOException e) {
				// the app closed the port
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	private synchronized void take(byte[] bytes) {
		received.write(bytes, 0, bytes.length);
		byte[] all = received.toByteArray();
		while (parsed < all.length) {
			int length = commandLength(all, parsed);
			if (length < 0) {
				break;
			}
			if (length == 3) {
				carryOut(all[parsed], all[parsed + 1], all[parsed + 2]);
			}
			parsed += Math.max(length, 1);
		}
		notifyAll();
	}

	/**
	 * The length of the ESC/POS command at pos: 0 for a byte of text, -1 until all of it has come.
	 * A raster image (GS v 0 m xL xH yL yH) takes its bytes too, which are no commands.
	 */
	public static int commandLength(byte[] all, int pos) {
		int left = all.length - pos;
		if (all[pos] != DLE && all[pos] != GS && all[pos] != ESC) {
			return 0;
		}
		if (left < 3) {
			return -1;
		}
		if (all[pos] == GS && all[pos + 1] == 'v' && all[pos + 2] == '0') {
			if (left < 8) {
				return -1;
			}
			int bytes = ((all[pos + 4] & 0xff) + (all[pos + 5] & 0xff) * 256)
					* ((all[pos + 6] & 0xff) + (all[pos + 7] & 0xff) * 256);
			return left < 8 + bytes ? -1 : 8 + bytes;
		}
		return 3;
	}

	private void carryOut(byte first, byte second, byte third) {
		if (first == DLE && second == EOT) {
			send(STATUS_ONLINE);
		} else if (first == GS && second == 'm') {
			if (third == 'A') {
				armed = true;
				send(READY);
			} else if (third == 'C') {
				armed = false;
			} else if (third == 'S') {
				send(armed ? READY : IDLE);
			}
		}
	}

	private void send(int b) {
		send(new byte[] { (byte) b });
	}

	/** Sends bytes to the app, as the printer's answer. */
	public void send(byte[] bytes) {
		writer.execute(() -> toApp.accept(bytes));
	}

	/**
	 * Swipes a card at the reader. An armed reader sends the card's frame, or the frame of a failed
	 * read when track2 is empty, and is no longer armed.
	 * @return whether the reader was armed
	 */
	public synchronized boolean swipe(String track2) {
		if (!armed) {
			return false;
		}
		armed = false;
		String frame = track2.isEmpty() ? "" + (char) STX + '1' + (char) ETX
				: "" + (char) STX + '0' + (char) FS + (char) FS + track2 + (char) FS + (char) ETX;
		send(frame.getBytes());
		return true;
	}

	public synchronized boolean isArmed() {
		return armed;
	}

	/** Everything received so far. */
	public synchronized byte[] received() {
		return received.toByteArray();
	}

	/** Waits up to five seconds until the received bytes hold expected. */
	public synchronized boolean waitFor(byte[] expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (indexOf(received.toByteArray(), expected, 0) < 0) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	private static int indexOf(byte[] all, byte[] part, int from) {
		for (int i = from; i <= all.length - part.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(all, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}
}

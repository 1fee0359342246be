/*
 * Drives one opened USB printer. The constructor wraps the bulk IN endpoint in an InputStream that
 * queues a one-byte UsbRequest per read; PortInput's thread reads it. The constructor also starts
 * a sender thread that empties this connection's own queue onto the OUT endpoint. close()
 * interrupts the sender and waits for it before it releases the interface, closes the device and
 * stops the input.
 */
package com.dravalor.port.android;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import com.dravalor.port.PortInput;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A USB printer: a thread sends the queue to its bulk OUT endpoint, and its bulk IN endpoint is
 * read a byte at a time.
 */
public class USBPortConnection extends DeviceConnection {
	/** Milliseconds for each bulk transfer */
	private static final int TIMEOUT = 3000;
	/** Largest bulk transfer */
	private static final int CHUNK = 16384;

	private final UsbDeviceConnection connection;
	private final UsbInterface usbInterface;
	private final Thread sender;

	USBPortConnection(final UsbDeviceConnection connection, UsbInterface usbInterface,
			final UsbEndpoint out, UsbEndpoint in) {
		this.connection = connection;
		this.usbInterface = usbInterface;
		final UsbRequest request = new UsbRequest();
		request.initialize(connection, in);
		input = new PortInput(new InputStream() {
			@Override
			public int read() {
				ByteBuffer b = ByteBuffer.allocate(1);
				// If queuing fails, or a different request completes, the read returns -1, and
				// that ends PortInput's reading.
				if (!request.queue(b) || connection.requestWait() != request) {
					return -1;
				}
				return b.get(0) & 0xff;
			}
		});
		sender = new Thread(new Runnable() {
			public void run() {
				send(out);
			}
		});
		sender.start();
	}

	private void send(UsbEndpoint out) {
		try {
			while (true) {
				byte[] request = getQueue().getRequest();
				// For example, a 40000-byte request goes out as transfers of 16384, 16384 and 7616
				// bytes.
				for (int off = 0; off < request.length; off += CHUNK) {
					connection.bulkTransfer(out, request, off, Math.min(CHUNK, request.length - off), TIMEOUT);
				}
			}
		} catch (InterruptedException e) {
			// closed
		}
	}

	public void close() throws InterruptedException {
		sender.interrupt();
		sender.join();
		connection.releaseInterface(usbInterface);
		connection.close();
		input.stop();
	}
}

package com.dravalor.port;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * What a printer sends through a port. A thread reads the port: while a card reader is armed, the
 * next card frame (STX ... ETX) goes to it; every other byte waits here to be read.
 */
public class PortInput extends InputStream {
	private static final int STX = 0x02;
	private static final int ETX = 0x03;

	private final LinkedBlockingQueue<Integer> received = new LinkedBlockingQueue<Integer>();
	private volatile Consumer<byte[]> cardReader;
	private final Thread thread;

	public PortInput(final InputStream port) {
		thread = new Thread(new Runnable() {
			public void run() {
				readPort(port);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void readPort(InputStream port) {
		ByteArrayOutputStream frame = null;
		Consumer<byte[]> frameReader = null;
		try {
			for (int b = port.read(); b >= 0; b = port.read()) {
				if (frame != null) {
					frame.write(b);
					if (b == ETX) {
						frameReader.accept(frame.toByteArray());
						frame = null;
					}
				} else if (b == STX && cardReader != null) {
					// A reader is armed for one card only.
					frameReader = cardReader;
					cardReader = null;
					frame = new ByteArrayOutputStream();
					frame.write(b);
				} else {
					received.add(b);
				}
			}
		} catch (IOException e) {
			// the port is closed
		}
		received.add(-1);
	}

	/**
	 * Arms a card reader for the next card frame; null disarms it.
	 */
	public void setCardReader(Consumer<byte[]> reader) {
		cardReader = reader;
	}

	/**
	 * Drops what came unread, so that the next byte read answers the next request.
	 */
	public void clear() {
		received.clear();
	}

	/**
	 * @param timeout : milliseconds to wait for a byte
	 * @return the byte, or -1 when none came
	 */
	public int read(long timeout) throws InterruptedException {
		Integer b = received.poll(timeout, TimeUnit.MILLISECONDS);
		return b == null ? -1 : b;
	}

	@Override
	public int read() throws IOException {
		try {
			int b = received.take();
			if (b < 0) {
				received.add(b);
			}
			return b;
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
	}

	/**
	 * Waits for the first byte, then takes what else has come, up to len bytes.
	 */
	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int b = read();
		int n = 0;
		while (b >= 0) {
			buf[off + n++] = (byte) b;
			Integer next = received.peek();
			if (n == len || next == null || next < 0) {
				break;
			}
			b = received.poll();
		}
		return n == 0 ? -1 : n;
	}

	/**
	 * Stops reading the port, once the port is closed.
	 */
	public void stop() throws InterruptedException {
		thread.interrupt();
		thread.join();
	}
}

package com.dravalor.jpos.printer;

import android.graphics.Bitmap;

import com.dravalor.jpos.image.ImageLoader;
import com.dravalor.jpos.image.MobileImageConverter;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortInput;
import com.dravalor.port.PortMediator;
import com.dravalor.port.android.DeviceConnection;

import java.io.UnsupportedEncodingException;

/**
 * Builds ESC/POS commands and queues each call's bytes on requestQueue as one request, in call
 * order. A style that a call sets is reset at its end.
 */
public class ESCPOSPrinter {
	private static final byte ESC = 0x1b;
	private static final byte GS = 0x1d;
	/** Resets alignment, bold and size */
	private static final byte[] RESET = { ESC, 'a', 0, ESC, 'E', 0, GS, '!', 0 };
	/** Milliseconds to wait for the answer to a status request */
	private static final long STATUS_WAIT = 1000;

	private static final String defaultCharset = "ISO-8859-1";
	private String charset;

	RequestQueue requestQueue;
	private DeviceConnection connection;

	/**
	 * Output goes to the shared RequestQueue instance, and answers come through PortMediator.
	 */
	public ESCPOSPrinter(String charSet) {
		this.charset = charSet;
		requestQueue = RequestQueue.getInstance();
	}

	public ESCPOSPrinter(DeviceConnection connection) {
		this.charset = defaultCharset;
		this.requestQueue = connection.getQueue();
		this.connection = connection;
	}

	public void setCharSet(String charset) {
		this.charset = charset;
	}

	private static byte[] join(byte[]... parts) {
		int length = 0;
		for (byte[] part : parts) {
			length += part.length;
		}
		byte[] joined = new byte[length];
		int off = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, joined, off, part.length);
			off += part.length;
		}
		return joined;
	}

	public void printString(String data) throws UnsupportedEncodingException {
		requestQueue.addRequest(data.getBytes(charset));
	}

	/**
	 * @param alignment : 0 left, 1 centre, 2 right
	 * @param attribute : 8 bold
	 * @param size : 0x01 double height, 0x10 double width (GS !)
	 */
	public void printText(String data, int alignment, int attribute, int size) throws UnsupportedEncodingException {
		byte[] style = { ESC, 'a', (byte) alignment, ESC, 'E', (byte) ((attribute & 8) != 0 ? 1 : 0), GS, '!', (byte) size };
		requestQueue.addRequest(join(style, data.getBytes(charset), RESET));
	}

	/**
	 * Prints a raster image (GS v 0).
	 * @param alignment : 0 left, 1 centre, 2 right
	 * @param mode : 0 normal, 1 double width, 2 double height, 3 both
	 */
	public void printBitmap(Bitmap bitmap, int alignment, int mode) {
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter converter = new MobileImageConverter();

		int[][] pixels = imageLoader.getByteArray(bitmap);
		int rowByte = converter.getByteWidth(pixels.length);
		int height = pixels[0].length;
		byte[] image = converter.convertBitImage(pixels, imageLoader.getThresHoldValue());

		byte[] header = { ESC, 'a', (byte) alignment, GS, 'v', '0', (byte) mode,
				(byte) rowByte, (byte) (rowByte >> 8), (byte) height, (byte) (height >> 8) };
		requestQueue.addRequest(join(header, image, RESET));
	}

	/**
	 * Sends DLE EOT 1.
	 * @return the printer's status byte, or -1 when none came
	 */
	public int status() {
		PortInput input = connection == null ? PortMediator.getInstance().getIs() : connection.getInput();
		input.clear();
		requestQueue.addRequest(new byte[] { 0x10, 0x04, 1 });
		try {
			return input.read(STATUS_WAIT);
		} catch (InterruptedException e) {
			return -1;
		}
	}
}

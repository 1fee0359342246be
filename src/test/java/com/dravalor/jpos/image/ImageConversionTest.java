/*
 * Converts a 10 by 2 bitmap to one-bit rows and checks the bytes, then checks that ZPLPrinter
 * sends the same bits in a graphic field. Each row is padded to whole bytes with the leftmost
 * pixel in the high bit, so ten pixels take two bytes a row.
 */
package com.dravalor.jpos.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dravalor.jpos.printer.ZPLPrinter;
import com.dravalor.port.android.WiFiPortConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageConversionTest {
	@Test
	public void darkOpaquePixelsBecomeHighBitsFirstInPaddedRows() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		bitmap.setPixel(0, 0, Color.BLACK);
		bitmap.setPixel(9, 0, Color.DKGRAY);
		bitmap.setPixel(8, 1, Color.LTGRAY);
		bitmap.setPixel(1, 1, Color.TRANSPARENT);

		ImageLoader loader = new ImageLoader();
		int[][] pixels = loader.getByteArray(bitmap);
		byte[] bits = new MobileImageConverter().convertBitImage(pixels, loader.getThresHoldValue());
		// Black at x 0 sets 0x80 in byte 0, and dark grey at x 9 sets bit 1 of byte 1, which is
		// 0x40. The light grey and transparent pixels in row 1 stay clear.
		assertArrayEquals(new byte[] { (byte) 0x80, 0x40, 0, 0 }, bits);

		// A ZPL graphic field counts the padded rows' bytes.
		WiFiPortConnection connection = new WiFiPortConnection();
		new ZPLPrinter(connection).printImage(bitmap, 0, 0);
		assertEquals("^FO0,0", new String(connection.getQueue().getRequest()));
		// 4 bytes in all, 4 in the field, 2 a row. The position, header and bits each reach the
		// queue as a separate request, in that order.
		assertEquals("^GFB,4,4,2,", new String(connection.getQueue().getRequest()));
		assertArrayEquals(bits, connection.getQueue().getRequest());
	}
}

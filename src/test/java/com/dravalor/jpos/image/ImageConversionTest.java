package com.dravalor.jpos.image;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageConversionTest {
	@Test
	public void darkOpaquePixelsBecomeHighBitsFirstInPaddedRows() {
		Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		bitmap.setPixel(0, 0, Color.BLACK);
		bitmap.setPixel(9, 0, Color.DKGRAY);
		bitmap.setPixel(8, 1, Color.LTGRAY);
		bitmap.setPixel(1, 1, Color.TRANSPARENT);

		ImageLoader loader = new ImageLoader();
		int[][] pixels = loader.getByteArray(bitmap);
		byte[] bits = new MobileImageConverter().convertBitImage(pixels, loader.getThresHoldValue());
		assertArrayEquals(new byte[] { (byte) 0x80, 0x40, 0, 0 }, bits);
	}
}

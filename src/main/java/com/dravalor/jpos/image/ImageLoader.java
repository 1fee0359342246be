package com.dravalor.jpos.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;

/**
 * Loads an image as the brightness of each pixel, 0 black to 255 white, indexed [x][y].
 */
public class ImageLoader {
	/** Pixels darker than this are printed. */
	private static final int THRESHOLD = 128;

	public int[][] imageLoad(String filename) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		if (bitmap == null) {
			throw new IOException("cannot read the image " + filename);
		}
		int[][] pixels = getByteArray(bitmap);
		bitmap.recycle();
		return pixels;
	}

	/**
	 * Transparent pixels count as white paper.
	 */
	public int[][] getByteArray(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		int[][] pixels = new int[width][height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = argb[y * width + x];
				int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
				pixels[x][y] = 255 - Color.alpha(c) * (255 - gray) / 255;
			}
		}
		return pixels;
	}

	public int getThresHoldValue() {
		return THRESHOLD;
	}
}

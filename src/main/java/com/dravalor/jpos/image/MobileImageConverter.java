package com.dravalor.jpos.image;

/**
 * Turns pixels from ImageLoader into a printer's bit image.
 */
public class MobileImageConverter {
	/**
	 * Bytes in one row of width pixels, one bit a pixel.
	 */
	public int getByteWidth(int width) {
		return (width + 7) / 8;
	}

	/**
	 * One bit a pixel, 1 where it is darker than threshold, the leftmost pixel in the high bit;
	 * rows of getByteWidth bytes, top row first.
	 */
	public byte[] convertBitImage(int[][] pixels, int threshold) {
		int width = pixels.length;
		int height = pixels[0].length;
		int rowByte = getByteWidth(width);
		byte[] image = new byte[rowByte * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (pixels[x][y] < threshold) {
					image[y * rowByte + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return image;
	}
}

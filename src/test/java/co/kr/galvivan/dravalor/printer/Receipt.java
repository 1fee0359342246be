/*
 * Builds the exact ESC/POS byte sequence a receipt should reach the printer as, by chaining calls
 * that append to one buffer, so that tests can compare it with what PrinterStandIn received.
 */
package co.kr.galvivan.dravalor.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** The ESC/POS bytes that a receipt should reach the printer as. */
public class Receipt {
	static final String LOGO = "src/main/assets/ptr_whinnylogo2.png";
	static final byte ESC = 0x1b, GS = 0x1d;
	/**
	 * Writes zero into the same three slots that styled() fills (alignment, emphasis and size), so
	 * that each styled or logo block ends in the default state.
	 */
	static final byte[] RESET = { ESC, 'a', 0, ESC, 'E', 0, GS, '!', 0 };
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	Receipt text(String text) {
		// Korean text goes out in EUC-KR at two bytes a syllable, so "현금\n" becomes five bytes.
		return bytes(text.getBytes(Charset.forName("EUC-KR")));
	}

	Receipt styled(String text, int alignment, int attribute, int size) {
		// Only attribute 8 turns emphasis on; any other value writes 0 in that slot.
		bytes(new byte[] { ESC, 'a', (byte) alignment, ESC, 'E', (byte) (attribute == 8 ? 1 : 0), GS, '!', (byte) size });
		return text(text).bytes(RESET);
	}

	/** The logo: 96 by 48 pixels, black from x 16 to 79 on rows 12 to 35. */
	Receipt logo(int alignment, int mode) {
		// The GS v 0 header gives the width as 12 bytes a row and the height as 48 rows, each as a
		// low byte and then a high byte.
		bytes(new byte[] { ESC, 'a', (byte) alignment, GS, 'v', '0', (byte) mode, 12, 0, 48, 0 });
		return bytes(logoBits()).bytes(RESET);
	}

	public static byte[] logoBits() {
		// 12 bytes a row times 48 rows is 576 bytes; bytes 2 to 9 of rows 12 to 35 are set, and at
		// eight pixels a byte those are pixels 16 to 79.
		byte[] bits = new byte[12 * 48];
		for (int y = 12; y < 36; y++) {
			for (int x = 2; x < 10; x++) {
				bits[y * 12 + x] = (byte) 0xff;
			}
		}
		return bits;
	}

	Receipt bytes(byte[]... parts) {
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return this;
	}

	byte[] bytes() {
		return out.toByteArray();
	}
}

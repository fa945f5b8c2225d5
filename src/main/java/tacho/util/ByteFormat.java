/*
 * Turns card bytes into text: unsigned numbers as decimal strings, fixed fields as Latin-1.
 */
package tacho.util;

import java.nio.charset.StandardCharsets;

/**
 * Card bytes as text: numbers are unsigned big-endian values written in decimal.
 */
public class ByteFormat {
	public static String formatByte(byte value) {
		return Integer.toString(value & 0xff);
	}

	public static String formatBytes(byte[] data, int offset, int length) {
		long value = 0;
		// Bytes 0x01 0x2C give 300; above 8 bytes the high ones shift out of the long.
		for (int i = offset; i < offset + length; i++) {
			value = (value << 8) | (data[i] & 0xff);
		}
		return Long.toString(value);
	}

	public static String formatString(byte[] data, int offset, int length, boolean trim) {
		// Latin-1 maps each byte to one char.
		String text = new String(data, offset, length, StandardCharsets.ISO_8859_1);
		return trim ? text.trim() : text;
	}
}

package tacho.text;

import java.nio.charset.Charset;

/**
 * Decodes a card name field by its code page byte: 1..16 are ISO/IEC 8859 parts, 80 KOI8-R,
 * 85 KOI8-U. An unknown code page is read as ISO 8859-1. Trailing padding is trimmed.
 */
public class CodePageDecoder {
	public static String decode(byte[] data, int offset, int length, byte codePage) {
		String name = "ISO-8859-1";
		if (codePage == 80) {
			name = "KOI8-R";
		} else if (codePage == 85) {
			name = "KOI8-U";
		} else if (codePage > 1 && codePage <= 16 && Charset.isSupported("ISO-8859-" + codePage)) {
			name = "ISO-8859-" + codePage;
		}
		return new String(data, offset, length, Charset.forName(name)).trim();
	}
}

package identification;

import java.nio.charset.Charset;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Identification (0x0520) of a
 * workshop card. Card part: issuing nation (byte 0), card number (1-16). Holder part from byte
 * 65, each name a code page byte and 35 characters: workshop name, workshop address, surname,
 * first names.
 */
public class Identification {
	private String cardNumber = "";
	private String surname = "";
	private String firstNames = "";

	public void parse(byte[] data, int offset) {
		cardNumber = new String(data, offset + 1, 16, Charset.forName("ISO-8859-1")).trim();
		surname = readName(data, offset + 137);
		firstNames = readName(data, offset + 173);
	}

	private static String readName(byte[] data, int offset) {
		String charset = "ISO-8859-" + (data[offset] & 0xFF);
		if (!Charset.isSupported(charset)) {
			charset = "ISO-8859-1";
		}
		return new String(data, offset + 1, 35, Charset.forName(charset)).trim();
	}

	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * The card is known by its number.
	 */
	public String getCardId() {
		return cardNumber;
	}

	public String getSurname() {
		return surname;
	}

	public String getFirstNames() {
		return firstNames;
	}

	public String getHolderName() {
		return surname + ", " + firstNames;
	}
}

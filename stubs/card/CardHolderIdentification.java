package card;

import java.nio.charset.Charset;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Identification (0x0520) of a
 * driver or workshop card. Card part: issuing nation (byte 0), card number (1-16), issue date
 * (53-56) and expiry date (61-64) in seconds. Holder part from byte 65, each name being a code
 * page byte and 35 characters: driver card surname, first names; workshop card workshop name,
 * workshop address, surname, first names.
 */
public class CardHolderIdentification {

	private final int nation;
	private final String cardNumber;
	private final long issue;
	private final long expiry;
	private final String surname;
	private final String firstName;
	private final String companyName;
	private final String companyAddress;

	public CardHolderIdentification(byte[] data, boolean workshopCard) {
		nation = data[0] & 0xFF;
		cardNumber = new String(data, 1, 16, Charset.forName("ISO-8859-1")).trim();
		issue = readTime(data, 53);
		expiry = readTime(data, 61);
		int holder = workshopCard ? 137 : 65;
		surname = readName(data, holder);
		firstName = readName(data, holder + 36);
		companyName = workshopCard ? readName(data, 65) : "";
		companyAddress = workshopCard ? readName(data, 101) : "";
	}

	private static long readTime(byte[] data, int offset) {
		return ((data[offset] & 0xFFL) << 24) | ((data[offset + 1] & 0xFFL) << 16) | ((data[offset + 2] & 0xFFL) << 8)
				| (data[offset + 3] & 0xFFL);
	}

	/**
	 * A code page byte (n gives ISO-8859-n) and 35 characters.
	 */
	private static String readName(byte[] data, int offset) {
		String charset = "ISO-8859-" + (data[offset] & 0xFF);
		if (!Charset.isSupported(charset)) {
			charset = "ISO-8859-1";
		}
		return new String(data, offset + 1, 35, Charset.forName(charset)).trim();
	}

	public int getNation() {
		return nation;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * Milliseconds.
	 */
	public long getIssue() {
		return issue * 1000L;
	}

	/**
	 * Milliseconds.
	 */
	public long getExpiry() {
		return expiry * 1000L;
	}

	public String getSurname() {
		return surname;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}
}

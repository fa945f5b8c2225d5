package card;

import java.nio.charset.Charset;

import app.card.identification.CardIdentification;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Identification (0x0520) of a
 * driver or workshop card. Card part: issuing nation (byte 0), card number (1-16), issuing
 * authority (17-52), issue date (53-56), validity begin (57-60) and expiry date (61-64) in
 * seconds. Holder part from byte 65, each name being a code page byte and 35 characters: driver
 * card surname, first names, birth date (137-140, BCD yyyymmdd); workshop card workshop name,
 * workshop address, surname, first names.
 */
public class CardHolderIdentification extends CardIdentification {

	private final String companyName;
	private final String companyAddress;

	public CardHolderIdentification(byte[] data, boolean workshopCard) {
		super(data[0] & 0xFF, new String(data, 1, 16, Charset.forName("ISO-8859-1")).trim(), readName(data, 17),
				readTime(data, 53), readTime(data, 57), readTime(data, 61), readName(data, workshopCard ? 137 : 65),
				readName(data, workshopCard ? 173 : 101), workshopCard ? 0 : readTime(data, 137));
		companyName = workshopCard ? readName(data, 65) : "";
		companyAddress = workshopCard ? readName(data, 101) : "";
	}

	static long readTime(byte[] data, int offset) {
		return ((data[offset] & 0xFFL) << 24) | ((data[offset + 1] & 0xFFL) << 16) | ((data[offset + 2] & 0xFFL) << 8)
				| (data[offset + 3] & 0xFFL);
	}

	/**
	 * A code page byte (n gives ISO-8859-n) and 35 characters.
	 */
	static String readName(byte[] data, int offset) {
		String charset = "ISO-8859-" + (data[offset] & 0xFF);
		if (!Charset.isSupported(charset)) {
			charset = "ISO-8859-1";
		}
		return new String(data, offset + 1, 35, Charset.forName(charset)).trim();
	}

	public int getNation() {
		return getIssuingMemberState();
	}

	/**
	 * Milliseconds.
	 */
	public long getIssue() {
		return getIssueDate() * 1000L;
	}

	/**
	 * Milliseconds.
	 */
	public long getExpiry() {
		return getExpiryDate() * 1000L;
	}

	public String getSurname() {
		return getHolderSurname();
	}

	public String getFirstName() {
		return getHolderFirstNames();
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}
}

package identification;

import java.nio.charset.Charset;

import app.card.identification.CardIdentification;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Identification (0x0520) of a
 * workshop card. Card part: issuing nation (byte 0), card number (1-16). Holder part from byte
 * 65, each name a code page byte and 35 characters: workshop name, workshop address, surname,
 * first names. The address is "street, city"; the first 13 characters of the card number identify
 * the workshop.
 */
public class Identification {
	private int nation;
	private String cardNumber = "";
	private String surname = "";
	private String firstNames = "";
	private String address = "";

	public void parse(byte[] data, int offset) {
		nation = data[offset] & 0xFF;
		cardNumber = new String(data, offset + 1, 16, Charset.forName("ISO-8859-1")).trim();
		address = readName(data, offset + 101);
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

	/** The card's nation, number and holder; the authority and dates are not read. */
	public CardIdentification getCardNumber() {
		return new CardIdentification(nation, cardNumber, "", 0, 0, 0, surname, firstNames, 0);
	}

	public String getWorkshopCode() {
		return cardNumber.substring(0, Math.min(13, cardNumber.length()));
	}

	public String getAddressLine() {
		int comma = address.lastIndexOf(',');
		return comma < 0 ? address : address.substring(0, comma).trim();
	}

	public String getCityName() {
		int comma = address.lastIndexOf(',');
		return comma < 0 ? "" : address.substring(comma + 1).trim();
	}

	/**
	 * The card is known by its number.
	 */
	public String getCardId() {
		return cardNumber;
	}

	/**
	 * The workshop address held by the card.
	 */
	public String getCardAddress() {
		return address;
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

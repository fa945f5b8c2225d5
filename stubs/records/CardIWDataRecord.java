package records;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the tachograph data-file library (outside code): one card insertion of an activity
 * day (129 bytes: surname 36 and first names 36, each a code page byte and 35 characters; card
 * type 1, nation 1, number 16; then times, odometers and slot).
 */
public class CardIWDataRecord {

	private final byte[] data;
	private final int offset;

	public CardIWDataRecord(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;
	}

	public String getSurname() {
		return text(1, 35);
	}

	public String getFirstName() {
		return text(37, 35);
	}

	/**
	 * The card type: 1 driver card, 2 workshop card, 3 control card, 4 company card.
	 */
	public int getRecordType() {
		return data[offset + 72] & 0xFF;
	}

	public String getCardNumber() {
		return text(74, 16);
	}

	private String text(int start, int length) {
		return new String(data, offset + start, length, StandardCharsets.ISO_8859_1).trim();
	}
}

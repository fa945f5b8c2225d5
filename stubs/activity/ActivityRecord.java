package activity;

import records.CardIWDataRecord;

/**
 * Stand-in for the tachograph data-file library (outside code): one activity day of a vehicle
 * unit download, its time in seconds, and the day's signed block as the download holds it
 * (optional 2-byte header, time 4, odometer 3, card insertions: count 2 + 129 bytes each, ...,
 * signature 128).
 */
public class ActivityRecord {

	private static final int CARD_RECORD_SIZE = 129;

	private final long time;
	private final byte[] data;

	public ActivityRecord(long time) {
		this(time, new byte[0]);
	}

	public ActivityRecord(long time, byte[] data) {
		this.time = time;
		this.data = data;
	}

	public long getTime() {
		return time;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The number of card insertions of the day.
	 */
	public int getRecordCount() {
		int pos = cardRecordsStart();
		return pos + 2 > data.length ? 0 : ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
	}

	public CardIWDataRecord getRecord(int index) {
		return new CardIWDataRecord(data, cardRecordsStart() + 2 + index * CARD_RECORD_SIZE);
	}

	private int cardRecordsStart() {
		int header = data.length >= 2 && data[0] == 0x76 && data[1] == 0x02 ? 2 : 0;
		return header + 7;
	}
}

package cardrecords;

import java.nio.charset.Charset;

/**
 * Stand-in for the tachograph data-file library (outside code): one 24-byte event or fault record
 * of a card (EF Events_Data 0x0502, EF Faults_Data 0x0503): type 1, begin time 4 and end time 4
 * in seconds, vehicle registration nation 1, code page 1 and number 13. Unused records are zero.
 */
public class CardEventFaultRecord {

	public static final int SIZE = 24;

	private final int eventType;
	private final long beginTime;
	private final long endTime;
	private final int nationCode;
	private final String vehicleRegistration;

	public CardEventFaultRecord(byte[] data, int offset) {
		eventType = data[offset] & 0xFF;
		beginTime = readTime(data, offset + 1);
		endTime = readTime(data, offset + 5);
		nationCode = data[offset + 9] & 0xFF;
		String charset = "ISO-8859-" + (data[offset + 10] & 0xFF);
		vehicleRegistration = new String(data, offset + 11, 13,
				Charset.forName(Charset.isSupported(charset) ? charset : "ISO-8859-1")).trim();
	}

	/**
	 * All records of a file's bytes.
	 */
	public static CardEventFaultRecord[] readAll(byte[] data) {
		CardEventFaultRecord[] ret = new CardEventFaultRecord[data.length / SIZE];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = new CardEventFaultRecord(data, i * SIZE);
		}
		return ret;
	}

	private static long readTime(byte[] data, int offset) {
		return ((data[offset] & 0xFFL) << 24) | ((data[offset + 1] & 0xFFL) << 16) | ((data[offset + 2] & 0xFFL) << 8)
				| (data[offset + 3] & 0xFFL);
	}

	public int getEventType() {
		return eventType;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getNationCode() {
		return nationCode;
	}

	public String getVehicleRegistration() {
		return vehicleRegistration;
	}
}

package calibration;

import java.nio.charset.Charset;

import parse.ParseException;

/**
 * Stand-in for the tachograph data-file library (outside code): one 105-byte calibration record
 * of a workshop card: purpose (byte 0), VIN (1-17), registration nation, code page and number
 * (18-32), w, k, l, tyre size, authorised speed, odometers (33-60), old and new time (61-68)
 * and next calibration date (69-72) in seconds, then VU part number and serial numbers.
 */
public class CalibrationRecord {
	private static final int SIZE = 105;
	private int index;
	private String vin = "";
	private String vrn = "";
	private long oldTime;
	private long newTime;
	private long nextCalDate;

	public void parse(byte[] data, int offset, int length) throws ParseException {
		if (length != SIZE || data.length < offset + SIZE) {
			throw new ParseException("Calibration record needs " + SIZE + " bytes");
		}
		Charset latin = Charset.forName("ISO-8859-1");
		vin = new String(data, offset + 1, 17, latin);
		vrn = new String(data, offset + 20, 13, latin);
		oldTime = readTime(data, offset + 61);
		newTime = readTime(data, offset + 65);
		nextCalDate = readTime(data, offset + 69);
	}

	private static long readTime(byte[] data, int offset) {
		return ((data[offset] & 0xFFL) << 24) | ((data[offset + 1] & 0xFFL) << 16) | ((data[offset + 2] & 0xFFL) << 8)
				| (data[offset + 3] & 0xFFL);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getVin() {
		return vin;
	}

	public String getVrn() {
		return vrn;
	}

	public long getOldTime() {
		return oldTime;
	}

	public long getNewTime() {
		return newTime;
	}

	public long getNextCalDate() {
		return nextCalDate;
	}
}

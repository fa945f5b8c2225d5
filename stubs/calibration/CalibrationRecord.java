package calibration;

import java.nio.charset.Charset;

import parse.ParseException;

/**
 * Stand-in for the tachograph data-file library (outside code): one 105-byte calibration record
 * of a workshop card: purpose (byte 0), VIN (1-17), registration nation, code page and number
 * (18-32), w, k, l (33-38), tyre size (39-53), authorised speed (54), old and new odometer
 * (55-60), old and new time (61-68) and next calibration date (69-72) in seconds, VU part number
 * (73-88), then the VU and the sensor extended serial numbers (89-96, 97-104: serial number,
 * month and year as BCD MMYY, type, manufacturer code). Times are handed out in milliseconds.
 */
public class CalibrationRecord {
	private static final int SIZE = 105;
	private static final Charset LATIN = Charset.forName("ISO-8859-1");
	private int index;
	private int purpose;
	private String vin = "";
	private String vrn = "";
	private int w;
	private int k;
	private int l;
	private String tyreSize = "";
	private int authorisedSpeed;
	private long oldOdometer;
	private long newOdometer;
	private long oldTime;
	private long newTime;
	private long nextCalDate;
	private String vuPartNumber = "";
	private String vuSerialNumber = "";
	private String vuDate = "";
	private int vuManufacturer;
	private String sensorSerialNumber = "";
	private String sensorDate = "";
	private int sensorManufacturer;

	public void parse(byte[] data, int offset, int length) throws ParseException {
		if (length != SIZE || data.length < offset + SIZE) {
			throw new ParseException("Calibration record needs " + SIZE + " bytes");
		}
		purpose = data[offset] & 0xFF;
		vin = new String(data, offset + 1, 17, LATIN);
		vrn = new String(data, offset + 20, 13, LATIN);
		w = (int) read(data, offset + 33, 2);
		k = (int) read(data, offset + 35, 2);
		l = (int) read(data, offset + 37, 2);
		tyreSize = new String(data, offset + 39, 15, LATIN).trim();
		authorisedSpeed = data[offset + 54] & 0xFF;
		oldOdometer = read(data, offset + 55, 3);
		newOdometer = read(data, offset + 58, 3);
		oldTime = read(data, offset + 61, 4) * 1000L;
		newTime = read(data, offset + 65, 4) * 1000L;
		nextCalDate = read(data, offset + 69, 4) * 1000L;
		vuPartNumber = new String(data, offset + 73, 16, LATIN).trim();
		vuSerialNumber = Long.toString(read(data, offset + 89, 4));
		vuDate = String.format("%04x", read(data, offset + 93, 2));
		vuManufacturer = data[offset + 96] & 0xFF;
		sensorSerialNumber = Long.toString(read(data, offset + 97, 4));
		sensorDate = String.format("%04x", read(data, offset + 101, 2));
		sensorManufacturer = data[offset + 104] & 0xFF;
	}

	private static long read(byte[] data, int offset, int length) {
		long value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (data[offset + i] & 0xFFL);
		}
		return value;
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

	/** The calibration purpose. */
	public Integer getSetting1() {
		return purpose;
	}

	/** The tyre circumference l. */
	public Integer getSetting2() {
		return l;
	}

	/** The authorised speed. */
	public Integer getSetting3() {
		return authorisedSpeed;
	}

	/** The VU serial number. */
	public String getSetting4() {
		return vuSerialNumber;
	}

	/** The VU part number. */
	public String getSetting5() {
		return vuPartNumber;
	}

	/** The tyre size. */
	public String getWildcard() {
		return tyreSize;
	}

	/** The characteristic coefficient w. */
	public Integer getValueA() {
		return w;
	}

	/** The constant k. */
	public Integer getValueB() {
		return k;
	}

	/** The VU's month and year of manufacture, "MMYY". */
	public String getTachoDate() {
		return vuDate;
	}

	/** The sensor's month and year of manufacture, "MMYY". */
	public String getSensorDate() {
		return sensorDate;
	}

	/** The odometer before the calibration. */
	public Long getStartDate() {
		return oldOdometer;
	}

	/** The odometer after the calibration. */
	public Long getEndDate() {
		return newOdometer;
	}

	/** The VU manufacturer code. */
	public Integer getCardType() {
		return vuManufacturer;
	}

	/** The sensor manufacturer code. */
	public int getManufacturerCode() {
		return sensorManufacturer;
	}

	/** The sensor serial number. */
	public String getSensorValue() {
		return sensorSerialNumber;
	}
}

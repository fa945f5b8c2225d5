package download.technical;

import device.DeviceMaster;

/**
 * Stand-in for the tachograph data-file library (outside code): one calibration record of a
 * vehicle unit, from a line "purpose,oldTime,newTime,nextCalibration,k,l,card,cardExpiry" of the
 * text form (times in ISO-8601 or empty; purpose 1 activation, 2 first installation,
 * 3 installation, 4 periodic inspection; k in imp/km, l in 1/8 mm; the workshop card's number and
 * expiry). Times are given in milliseconds.
 */
public class CalibrationRecord {

	private final int purpose;
	private final long oldTime;
	private final long newTime;
	private final long nextCalibration;
	private final int k;
	private final int l;
	private final String cardNumber;
	private final long cardExpiry;

	public CalibrationRecord(String line) {
		String[] parts = line.split(",", -1);
		purpose = Integer.parseInt(parts[0].trim());
		oldTime = DeviceMaster.parseTime(parts[1]) * 1000L;
		newTime = DeviceMaster.parseTime(parts[2]) * 1000L;
		nextCalibration = DeviceMaster.parseTime(parts[3]) * 1000L;
		k = Integer.parseInt(parts[4].trim());
		l = Integer.parseInt(parts[5].trim());
		cardNumber = parts.length > 6 ? parts[6].trim() : "";
		cardExpiry = parts.length > 7 ? DeviceMaster.parseTime(parts[7]) * 1000L : 0;
	}

	public Integer getRecordType() {
		return purpose;
	}

	/**
	 * The time before the calibration set it.
	 */
	public long getStartTime() {
		return oldTime;
	}

	/**
	 * The time set by the calibration.
	 */
	public long getCalibrationTime() {
		return newTime;
	}

	public long getEndTime() {
		return newTime;
	}

	public Long getLastCalibrationTime() {
		return newTime;
	}

	public Long getNextCalibrationTime() {
		return nextCalibration;
	}

	/**
	 * The expiry of the workshop card.
	 */
	public Long getValidityTime() {
		return cardExpiry;
	}

	public int getKFactor() {
		return k;
	}

	public Integer getLFactor() {
		return l;
	}

	public String getCardNumber() {
		return cardNumber;
	}
}

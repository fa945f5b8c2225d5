package download.records;

import device.DeviceMaster;

/**
 * Stand-in for the tachograph data-file library (outside code): one time adjustment of a vehicle
 * unit download, from a line of the text form holding the new time (ISO-8601).
 */
public class TimeAdjustRecord {

	private final long newDateValue;

	public TimeAdjustRecord(String line) {
		newDateValue = DeviceMaster.parseTime(line.split(",")[0]);
	}

	/**
	 * The time set by the adjustment, in seconds.
	 */
	public long getNewDateValue() {
		return newDateValue;
	}
}

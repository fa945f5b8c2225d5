package download.speed;

import device.DeviceMaster;

/**
 * Stand-in for the tachograph data-file library (outside code): one minute of detailed speed,
 * from a line "begin,v1 v2 ..." of the text form (begin in ISO-8601, one speed in km/h a second).
 * Blocks order by their begin.
 */
public class SpeedBlock implements Comparable<SpeedBlock> {

	private final long beginDate;
	private final int[] speedValues;

	public SpeedBlock(String line) {
		String[] parts = line.split(",", 2);
		beginDate = DeviceMaster.parseTime(parts[0]);
		String[] values = parts.length > 1 ? parts[1].trim().split("\\s+") : new String[0];
		speedValues = new int[values[0].isEmpty() ? 0 : values.length];
		for (int i = 0; i < speedValues.length; i++) {
			speedValues[i] = Integer.parseInt(values[i]);
		}
	}

	/**
	 * In seconds.
	 */
	public long getBeginDate() {
		return beginDate;
	}

	public int[] getSpeedValues() {
		return speedValues;
	}

	@Override
	public int compareTo(SpeedBlock other) {
		return Long.compare(beginDate, other.beginDate);
	}
}

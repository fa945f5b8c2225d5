package card.blocks;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Vehicles_Used (0x0505) of a
 * card: pointer to the newest record 2, then 31-byte records (odometer at begin and end 3 each,
 * first and last use 4 each in seconds, registration 15, counter 2). Its date is the latest last
 * use.
 */
public class VehicleData {

	private long date;

	public VehicleData(byte[] data) {
		for (int pos = 2; pos + 31 <= data.length; pos += 31) {
			long lastUse = ((data[pos + 10] & 0xFFL) << 24) | ((data[pos + 11] & 0xFFL) << 16)
					| ((data[pos + 12] & 0xFFL) << 8) | (data[pos + 13] & 0xFFL);
			date = Math.max(date, lastUse);
		}
	}

	/**
	 * In seconds; 0 when no vehicle was used.
	 */
	public long getDate() {
		return date;
	}
}

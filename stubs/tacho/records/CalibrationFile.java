package tacho.records;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Calibration of a workshop
 * card: total number of calibrations (2 bytes), pointer to the newest record (1 byte), then
 * 105-byte records.
 */
public class CalibrationFile {
	private int totalNumber;
	private int newestRecord;
	private int recordCount;

	public CalibrationFile(byte[] data) {
		totalNumber = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
		newestRecord = data[2] & 0xFF;
		recordCount = (data.length - 3) / 105;
	}

	public int getTotalNumber() {
		return totalNumber;
	}

	public int getNewestRecord() {
		return newestRecord;
	}

	public int getRecordCount() {
		return recordCount;
	}
}

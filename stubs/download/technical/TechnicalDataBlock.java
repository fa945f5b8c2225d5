package download.technical;

import java.util.Arrays;

/**
 * Stand-in for the tachograph data-file library (outside code): the technical data part of a
 * vehicle unit download: the VU's manufacturer code, its calibration records and the signed block
 * as the download holds it (2-byte header, data, signature 128).
 */
public class TechnicalDataBlock {

	private final int manufacturerCode;
	private final CalibrationRecord[] calibrationRecords;
	private final byte[] data;
	private String manufacturer = "";
	private String partNumber = "";
	private long serialNumber;
	private String approvalNumber = "";
	private long manufacturingTime;

	public TechnicalDataBlock(int manufacturerCode, String[] calibrations, byte[] data) {
		this.manufacturerCode = manufacturerCode;
		calibrationRecords = new CalibrationRecord[calibrations.length];
		for (int i = 0; i < calibrations.length; i++) {
			calibrationRecords[i] = new CalibrationRecord(calibrations[i]);
		}
		this.data = data;
	}

	/**
	 * The VU's identification; the manufacturing time in seconds.
	 */
	public void setIdentification(String manufacturer, String partNumber, long serialNumber, String approvalNumber,
			long manufacturingTime) {
		this.manufacturer = manufacturer;
		this.partNumber = partNumber;
		this.serialNumber = serialNumber;
		this.approvalNumber = approvalNumber;
		this.manufacturingTime = manufacturingTime;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	public String getApprovalNumber() {
		return approvalNumber;
	}

	public long getManufacturingTime() {
		return manufacturingTime;
	}

	public int getManufacturerCode() {
		return manufacturerCode;
	}

	public CalibrationRecord[] getCalibrationRecords() {
		return calibrationRecords;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The last 128 bytes of the block, empty when it is shorter.
	 */
	public byte[] getSignature() {
		return data.length < 128 ? new byte[0] : Arrays.copyOfRange(data, data.length - 128, data.length);
	}
}

/*
 * Gives a workshop card its read plan and decodes the files the rest of the read depends on.
 * CardBase.read walks the definitions in order, calling onFileData after each file and onFinished
 * at the end. The identification comes first because the properties it sets size the record files
 * read after it.
 */
package tacho.app;

import tacho.download.FileDefinition;
import tacho.download.FileUpdate;
import tacho.text.CodePageDecoder;
import tacho.util.ByteFormat;

/**
 * The files of a workshop card: those of a driver card without the driving licence, with the
 * workshop holder identification and the calibration records. After the download the counter
 * of calibrations since the last download is set back to 0.
 */
public class WorkshopCard extends CardBase{
	private byte[] calibrationData = new byte[3];

	/**
	 * The CardBase constructor calls addFileDefinitions, so the override runs before
	 * calibrationData is initialized and must not use it.
	 */
	public WorkshopCard(CardBase card) {
		super(card);
	}

	@Override
	protected void addFileDefinitions(){
		fileDefinitions.add(new FileDefinition(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 11, 0, 0, 1, true));
		fileDefinitions.add(new FileDefinition(0xC100, "ANNEX1B_CARD_CERTIFICATE", 194, 0, 0, 0, false));
		fileDefinitions.add(new FileDefinition(0xC108, "ANNEX1B_CA_CERTIFICATE", 194, 0, 0, 0, false));
		fileDefinitions.add(new FileDefinition(0x0520, "ANNEX1B_IDENTIFICATION", 211, 0, 0, 0, true));
		fileDefinitions.add(new FileDefinition(0x050E, "ANNEX1B_CARD_DOWNLOAD", 2, 0, 0, 0, true));
		// Size 3 plus property 7 times 0x69: with identification byte 10 at 4 that is 3 + 4 * 105
		// = 423 bytes.
		fileDefinitions.add(new FileDefinition(0x050A, "ANNEX1B_CALIBRATION", 3, 7, 0x69, 0, true));
		fileDefinitions.add(new FileDefinition(0x0502, "ANNEX1B_EVENT_DATA", 0, 0x01, 0x90, 0, true));
		fileDefinitions.add(new FileDefinition(0x0503, "ANNEX1B_FAULT_DATA", 0, 0x02, 0x30, 0, true));
		fileDefinitions.add(new FileDefinition(0x0504, "ANNEX1B_DRIVER_ACTIVITY", 0x4, 0x06, 1, 0, true));
		fileDefinitions.add(new FileDefinition(0x0505, "ANNEX1B_VEHICLE_USED", 0x2, 0x03, 0x1f, 0, true));
		fileDefinitions.add(new FileDefinition(0x0506, "ANNEX1B_PLACE_DATA", 0x1, 0x04, 10, 0, true));
		fileDefinitions.add(new FileDefinition(0x0507, "ANNEX1B_CURRENT_USSAGE", 19, 0, 0, 0, true));
		fileDefinitions.add(new FileDefinition(0x0508, "ANNEX1B_CONTROL_ACTIVITIES", 46, 0, 0, 0, true));
		fileDefinitions.add(new FileDefinition(0x0522, "ANNEX1B_SPECIFIC_CONDITION", 10, 0, 0, 0, true));
		// Last in the list, so the download holds the counter as read before these zero bytes are
		// written.
		fileDefinitions.add(new FileUpdate(0x050E, "ANNEX1B_RESETTING_CALIBRATIONS_SINCE_DOWNLOAD", 0, new byte[2]));
	}

	@Override
	public void onFileData(int fileId, byte[] data) {
		switch (fileId){
			case 0x0501:
				cardTypeId = data[0];
				setProperty(1, ByteFormat.formatByte(data[3]));
				setProperty(2, ByteFormat.formatByte(data[4]));
				setProperty(6, ByteFormat.formatBytes(data, 5, 2));
				setProperty(3, ByteFormat.formatBytes(data, 7, 2));
				setProperty(4, ByteFormat.formatByte(data[9]));
				setProperty(7, ByteFormat.formatByte(data[10]));
				break;
			case 0x0520:
				// A code page byte precedes each 35-byte name field, at 137 and 173.
				setLastName(CodePageDecoder.decode(data, 138, 35, data[137]));
				setFirstName(CodePageDecoder.decode(data, 174, 35, data[173]));
				setCardNumber(ByteFormat.formatString(data, 1, 16, true));
				setIdentificationData(data);
				break;
			case 0x050A:
				calibrationData = data;
				break;
		}
	}

	/**
	 * Hands on the calibration records newest first, numbered down from the total number of
	 * calibrations (the records are a ring, the pointer names the newest).
	 */
	@Override
	protected void onFinished(){
		int totalNumber = ((calibrationData[0] & 0xff) << 8) | (calibrationData[1] & 0xff);
		// For example (423 - 3) / 105 = 4 slots; the three-byte default gives 0 slots, so nothing
		// is handed on.
		int noOfCalibrationRecords = (calibrationData.length - 3) / 0x69;
		int pos = calibrationData[2] & 0xff;
		int calibration = totalNumber;
		// With 4 slots, pointer 1 and 6 calibrations: slot 1 as 6, then 0 as 5, 3 as 4, 2 as 3;
		// the pointer must be below the slot count.
		for (int i = 0; i < noOfCalibrationRecords && i < totalNumber; i++) {
			byte[] record = new byte[0x69];
			System.arraycopy(calibrationData, 3 + pos * 0x69, record, 0, 0x69);
			addCalibrationRecord(record, calibration);
			if (--pos < 0)
				pos = noOfCalibrationRecords - 1;
			calibration--;
		}
		setState("", TaskState.STATE_FINISHED_OK);
	}
}

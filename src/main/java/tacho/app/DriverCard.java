/*
 * Driver-card task: lists the files to download and a final update of the last-download file
 * 0x050E with the current time. As file data arrives, it fills the card type and properties from
 * 0x0501, and the names, card number and identification bytes from 0x0520. Other file ids are
 * ignored.
 */
package tacho.app;

import tacho.download.FileDefinition;
import tacho.download.FileUpdate;
import tacho.text.CodePageDecoder;
import tacho.util.ByteFormat;

public class DriverCard extends CardBase{
	public DriverCard(CardBase card) {
		super(card);
	}
	
	@Override
	protected void addFileDefinitions(){
		// The FileUpdate for 0x050E is appended after this list's read of 0x050E.
		fileDefinitions.add(new FileDefinition(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 9, 0, 0, 1, true));
		fileDefinitions.add(new FileDefinition(0xC100, "ANNEX1B_CARD_CERTIFICATE", 194, 0, 0, 0, false));
		fileDefinitions.add(new FileDefinition(0xC108, "ANNEX1B_CA_CERTIFICATE", 194, 0, 0, 0, false));
		fileDefinitions.add(new FileDefinition(0x0520, "ANNEX1B_IDENTIFICATION", 143, 0, 0, 0, true));
		fileDefinitions.add(new FileDefinition(0x050E, "ANNEX1B_LAST_CARD_DOWNLOAD", 4, 0, 0, 0, true));
		fileDefinitions.add(new FileDefinition(0x0521, "ANNEX1B_DRIVING_LICENSE", 53, 0, 0, 0, true));
		fileDefinitions.add(new FileDefinition(0x0502, "ANNEX1B_EVENT_DATA", 0, 0x01, 0x90, 0, true));
		fileDefinitions.add(new FileDefinition(0x0503, "ANNEX1B_FAULT_DATA", 0, 0x02, 0x30, 0, true));
		fileDefinitions.add(new FileDefinition(0x0504, "ANNEX1B_DRIVER_ACTIVITY", 0x4, 0x06, 1, 0, true));
		fileDefinitions.add(new FileDefinition(0x0505, "ANNEX1B_VEHICLE_USED", 0x2, 0x03, 0x1f, 0, true));
		fileDefinitions.add(new FileDefinition(0x0506, "ANNEX1B_PLACE_DATA", 0x1, 0x04, 10, 0, true));
		fileDefinitions.add(new FileDefinition(0x0507, "ANNEX1B_CURRENT_USSAGE", 19,0,0,0, true));
		fileDefinitions.add(new FileDefinition(0x0508, "ANNEX1B_CONTROL_ACTIVITIES", 46, 0, 0, 0, true));
		fileDefinitions.add(new FileDefinition(0x0522, "ANNEX1B_SPECIFIC_CONDITION", 280, 0, 0, 0, true));
		// current time in seconds, big endian
		byte ca[] = new byte[4];
		long time = (System.currentTimeMillis()/ 1000);
		ca[0] = (byte)((time & 0xFF000000)>> 24);
		ca[1] = (byte)((time & 0x00FF0000)>> 16); 
		ca[2] = (byte)((time & 0x0000FF00)>> 8); 
		ca[3] = (byte)( time & 0x000000FF);
		fileDefinitions.add(new FileUpdate(0x050E, "ANNEX1B_UPDATING_LAST_DOWNLOAD_DATE", 0, ca));
	}
	
	@Override
	public void onFileData(int fileId, byte[] data) {
	 	switch (fileId){	
			case 0x0501:
				// Byte 0 is the card type. Bytes 3, 4 and 9 are single-byte properties 1, 2 and 4.
				// Bytes 5..6 and 7..8 are formatted as properties 6 and 3.
				cardTypeId = data[0];
				setProperty(1, ByteFormat.formatByte(data[3]));
				setProperty(2, ByteFormat.formatByte(data[4]));
				setProperty(6, ByteFormat.formatBytes(data, 5, 2));
				setProperty(3, ByteFormat.formatBytes(data, 7, 2));
				setProperty(4, ByteFormat.formatByte(data[9]));
				break;
			case 0x0520: 	
				// Each 35-byte name is preceded by its code page byte: 65 for the last name at 66,
				// 101 for the first name at 102. The 16-character card number starts at offset 1.
				setLastName(CodePageDecoder.decode(data, 66, 35, data[65]));
				setFirstName(CodePageDecoder.decode(data, 102, 35, data[101]));
				setCardNumber(ByteFormat.formatString(data, 1, 16, true));
				setIdentificationData(data);
				break;
	 	}
	}

	@Override
	protected void onFinished(){
		setState("", TaskState.STATE_FINISHED_OK);
	}
	
}

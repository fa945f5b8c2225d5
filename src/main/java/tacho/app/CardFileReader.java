/*
 * Reads a saved card image from disk and copies it into a temporary file, which CardDataFactory
 * opens and loads. It then reports the same ready, connected and identification steps as a live
 * card. It emits the calibration records newest first, saves the original bytes under the
 * temporary file's name and ends in the written-to-disk state. Any exception is reported with code
 * -1 and ends in the not-OK state.
 */
package tacho.app;

import java.nio.file.Files;
import java.nio.file.Path;

import tacho.data.CardData;
import tacho.parser.CardDataFactory;
import tacho.records.ApplicationIdentification;
import tacho.records.CalibrationFile;
import tacho.terminal.TachoCardData;

public class CardFileReader extends Annex1bTask{
	
	private Path file;

	public CardFileReader(Path path) {
		this.file = path;
	}

	@Override
	public boolean handleEvent(TachoCardData event) {
		try{
			byte[] carddata = Files.readAllBytes(file);
			// The parser reads this copy. Its generated file name is also used as the saved name
			// and in the final state.
			Path path = Files.createTempFile("Card","ddd");
			Files.write(path, carddata);
			CardData cardDataInterface = CardDataFactory.open(
					path.toAbsolutePath().toFile().toString(),
					System.currentTimeMillis() / 1000);
			cardDataInterface.load();
			setState(file.getFileName().toString(), TaskState.STATE_SELECTING_READER);
			notifyCardReady();
			notifyCardConnected();
			ApplicationIdentification appicationIdentification = cardDataInterface.getApplicationIdentification();
			setCardIdentification(appicationIdentification.getId(), cardDataInterface.getIdentification());
			CalibrationFile efCalibration = cardDataInterface.getCalibration();
			byte[] calibrationData = cardDataInterface.getCalibrationData();
		    int newestRecord = efCalibration.getNewestRecord();
		    int totalNumber = efCalibration.getTotalNumber();
		    int noOfCalibrationRecords = efCalibration.getRecordCount();
		    int pos = newestRecord;
		    int calibration = totalNumber;
		    // walk the 105-byte calibration records backwards from the newest one
		    for(int i = 0; i < noOfCalibrationRecords; i++){
		    	byte[] data = new byte[0x69];
		    	System.arraycopy(calibrationData, 8 + pos * 0x69 ,data, 0, 0x69);
		    	if(i < totalNumber)
		    		addCalibrationRecord(appicationIdentification.getId(), data, calibration);
		    	if(--pos < 0)
		    		pos = noOfCalibrationRecords - 1;
		    	calibration--;
		    }
		    saveCardData(cardDataInterface.getApplicationIdentification().getId(), carddata, path.getFileName().toString());
			setState(path.getFileName().toString(), TaskState.STATE_FILE_WRITTEN_TO_DISK);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(e.getMessage(), (short)-1);
			setState(e.getMessage(), TaskState.STATE_FINISHED_NOK);
			// The callback is dropped after the error has been reported, so no later event reaches
			// it.
			callback = null;
		}
		return false;
	}
}

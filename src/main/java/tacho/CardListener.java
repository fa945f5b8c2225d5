package tacho;

import tacho.app.CardType;
import tacho.app.TaskState;

/**
 * Told by Annex1bTask about each tachograph card: reset, read started, identification and
 * calibration records, the whole card download, errors and removal. A card is read only when
 * one listener supports its type.
 */
public interface CardListener {
	public void cardRemoved();

	public void readStarted();

	public void cardError(String errorMessage, short errorcode);

	public void onReset();

	public void cardRead(int equipmentType, byte[] data, String filename);

	public void cardState(String text, TaskState state);

	public void identificationRead(int equipmentType, byte[] data);

	public void calibrationRecordRead(int equipmentType, byte[] data, int pos);

	public boolean isCardSupported(CardType cardType);
}

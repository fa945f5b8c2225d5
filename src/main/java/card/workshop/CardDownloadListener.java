/*
 * Callbacks through which WorkshopCardManager reports each stage of a workshop card download to
 * registered listeners: read start, identification, calibration records, full card data, errors,
 * removal and reset.
 */
package card.workshop;

import equipment.CardInfo;
import identification.Identification;
import calibration.CalibrationRecord;

public interface CardDownloadListener {
	public void onCardRemoved();
	public void onReadStarted();
	public void onCardRead(CardInfo cardInfo);
	public void onIdentificationRead(Identification identification);
	public void onCalibrationRecord(CalibrationRecord calibrationRecord, int pos);
	public void onError(String message);
	public void onReset();
}

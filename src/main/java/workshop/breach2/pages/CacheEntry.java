package workshop.breach2.pages;

import app.i18n.Translation;
import workshop.breach2.ReportData;

/**
 * Page 1 of the breach wizard: the vehicle as the download gives it, and its owner.
 */
public class CacheEntry extends StepPanel
{
	private static final long serialVersionUID = 1L;

	public CacheEntry(Translation translation, ReportData reportData)
	{
		super(translation, reportData);
		addField("WORKSHOP.CALIBRATION.CheckWizard.VRN", "vrn", false);
		addField("WORKSHOP.CALIBRATION.CheckWizard.VIN", "vin", false);
		addField("WORKSHOP.CALIBRATION.CheckWizard.NATION", "nation", false);
		addField("WORKSHOP.CALIBRATION.CheckWizard.DOWNLOAD_DATE", "calibrationDate", false);
		addField("WORKSHOP.CALIBRATION.CheckWizard.OWNER", "owner", true);
		addFiller();
	}
}

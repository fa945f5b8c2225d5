package workshop.breach2.pages;

import app.i18n.Translation;
import workshop.breach2.ReportData;

/**
 * Page 6 of the breach wizard: the date of the report, before it is stored and printed.
 */
public class LastStepPanel extends StepPanel
{
	private static final long serialVersionUID = 1L;

	public LastStepPanel(Translation translation, ReportData reportData)
	{
		super(translation, reportData);
		addField("WORKSHOP.CALIBRATION.CheckWizard.VIN", "vin", false);
		addField("WORKSHOP.CALIBRATION.CheckWizard.REPORT_DATE", "date", true);
		addFiller();
	}
}

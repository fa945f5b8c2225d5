package workshop.breach2.pages;

import app.i18n.Translation;
import workshop.breach2.ReportData;

/**
 * Page 3 of the breach wizard: the four items checked on the vehicle (P1.1 to P1.4).
 */
public class ThirdStepPanel extends StepPanel
{
	private static final long serialVersionUID = 1L;

	public ThirdStepPanel(Translation translation, ReportData reportData)
	{
		super(translation, reportData);
		for (int i = 1; i <= 4; i++)
			addCheck("WORKSHOP.CALIBRATION.CheckWizard.P1." + i, "P1." + i);
		addFiller();
	}
}

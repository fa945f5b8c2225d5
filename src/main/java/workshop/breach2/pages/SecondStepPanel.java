/*
 * Builds six editable text rows; StepPanel binds each to a report entry, fills it in enterStep and
 * writes its trimmed text back in exitStep.
 */
package workshop.breach2.pages;

import app.i18n.Translation;
import workshop.breach2.ReportData;

/**
 * Page 2 of the breach wizard: the workshop and the technician doing the check.
 */
public class SecondStepPanel extends StepPanel
{
	private static final long serialVersionUID = 1L;

	public SecondStepPanel(Translation translation, ReportData reportData)
	{
		super(translation, reportData);
		addField("WORKSHOP.CALIBRATION.CheckWizard.WORKSHOP_NAME", "workshopName", true);
		addField("WORKSHOP.CALIBRATION.CheckWizard.WORKSHOP_STREET", "workshopStreet", true);
		addField("WORKSHOP.CALIBRATION.CheckWizard.WORKSHOP_ADDRESS", "workshopAddress", true);
		// The seal number is read and written under the entry plome.
		addField("WORKSHOP.CALIBRATION.CheckWizard.SEAL", "plome", true);
		addField("WORKSHOP.CALIBRATION.CheckWizard.CARD_NUMBER", "cardNumber", true);
		addField("WORKSHOP.CALIBRATION.CheckWizard.CARD_HOLDER", "cardHolder", true);
		addFiller();
	}
}

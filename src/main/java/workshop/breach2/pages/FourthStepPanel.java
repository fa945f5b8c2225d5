package workshop.breach2.pages;

import javax.swing.JLabel;

import app.i18n.Translation;
import workshop.breach2.ReportData;

/**
 * Page 4 of the breach wizard: the kinds of breach the checks found and how often each occurred.
 */
public class FourthStepPanel extends StepPanel
{
	private static final long serialVersionUID = 1L;

	public FourthStepPanel(Translation translation, ReportData reportData)
	{
		super(translation, reportData);
		int count = Integer.parseInt(reportData.getProperty("breach.count", "-1"));
		if (count < 0)
			addRow(new JLabel(translator.translate("WORKSHOP.CALIBRATION.QUICKCHECK_NO_BREACHES")), null);
		for (int i = 0; i <= count; i++)
			addRow(new JLabel(reportData.getProperty("breach.id." + i)), new JLabel(reportData.getProperty("breach.count." + i)));
		addFiller();
	}
}

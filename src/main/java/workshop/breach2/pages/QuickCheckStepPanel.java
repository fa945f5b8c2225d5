package workshop.breach2.pages;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import app.i18n.Translation;
import workshop.breach2.BreachWizard;
import workshop.breach2.ReportData;
import workshop.quickcheck.QuickCheckWizard;

/**
 * Page 5 of the breach wizard: the working procedure of each kind of breach found, and whether it
 * was carried out. The rows P5.id, P5.count and P5.done (with the row index appended) and P5.length
 * go into the report. The print button asks the listener (the quick check tab unless set) to print
 * the procedures.
 */
public class QuickCheckStepPanel extends StepPanel
{
	private static final long serialVersionUID = 1L;

	private ArrayList<String> ids = new ArrayList<String>();
	private ActionListener listener;

	public QuickCheckStepPanel(Translation translation, ReportData reportData, QuickCheckWizard quickcheck, BreachWizard wizard)
	{
		super(translation, reportData);
		listener = quickcheck;
		int count = Integer.parseInt(reportData.getProperty("breach.count", "-1"));
		for (int i = 0; i <= count; i++)
			ids.add(reportData.getProperty("breach.id." + i));
		ArrayList procedures = quickcheck == null ? new ArrayList() : quickcheck.buildActionListFromCodes(ids, reportData.getManufacturerCode());
		for (int i = 0; i < ids.size(); i++)
		{
			addRow(new JLabel(ids.get(i) + " (" + reportData.getProperty("breach.count." + i) + ")"), null);
			if (i < procedures.size())
			{
				JEditorPane pane = new JEditorPane("text/html", (String) procedures.get(i));
				pane.setEditable(false);
				JScrollPane scroll = new JScrollPane(pane);
				scroll.setPreferredSize(new Dimension(400, 90));
				addRow(scroll, null);
			}
			addCheck("WORKSHOP.CALIBRATION.CheckWizard.DONE", "P5.done" + i);
		}
		JButton print = new JButton(translation.translate("WORKSHOP.CALIBRATION.CheckWizard.PRINT_ACTIONS"));
		print.addActionListener(e -> {
			if (listener != null)
				listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, QuickCheckWizard.PRINT_ACTIONS_COMMAND));
		});
		addRow(print, new JLabel());
		addFiller();
	}

	public void setActionListener(ActionListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void exitStep()
	{
		super.exitStep();
		for (int i = 0; i < ids.size(); i++)
		{
			reportData.setProperty("P5.id" + i, ids.get(i));
			reportData.setProperty("P5.count" + i, reportData.getProperty("breach.count." + i));
		}
		reportData.setProperty("P5.length", Integer.toString(ids.size()));
	}
}

/*
 * Builds, once in the constructor, two titled sections from a BreachChecking: registration
 * breaches in rows 0 and 1, and vehicle unit breaches in rows 2 and 3. Each section is a title
 * label followed by either a no-breaches line or a scrolled table with one row per breach item.
 * Nothing is rebuilt later, so the checks passed in fix the content for the panel's lifetime.
 */
package check;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import app.form.theme.DateFormats;
import app.form.theme.ThemeStyles;
import app.i18n.Translation;
import app.table.ReportTableModel;
import workshop.breach.api.BreachChecking;
import workshop.breach.item.BreachItem;
import workshop.quickcheck.QuickCheckWizard;

/**
 * The result of the breach checks of one quick check download: the registration breaches and the
 * vehicle unit breaches, each with time, code, title and short description, or a line saying that
 * none was found. Without checks (before a download is loaded) it is empty.
 */
public class CheckPanel extends javax.swing.JPanel
{
	private static final long serialVersionUID = 1L;

	private BreachChecking breachChecking;
	private Translation translation;

	public CheckPanel(QuickCheckWizard owner, Translation translation)
	{
		// With null checks no section is added, so the panel stays empty.
		this(owner, translation, null);
	}

	public CheckPanel(QuickCheckWizard owner, Translation translation, BreachChecking breachChecking)
	{
		super(new java.awt.GridBagLayout());
		this.translation = translation;
		this.breachChecking = breachChecking;
		setOpaque(false);
		if (breachChecking != null)
		{
			addSection(0, "WORKSHOP.CALIBRATION.QUICKCHECK_REGISTRATION_BREACHES", breachChecking.getRegistrationBreaches());
			// Starts at row 2 because each section takes two rows, its title and then its content.
			addSection(2, "WORKSHOP.CALIBRATION.QUICKCHECK_VU_BREACHES", breachChecking.getVuBreaches());
		}
	}

	public BreachChecking getBreachChecking()
	{
		return breachChecking;
	}

	private void addSection(int row, String titleKey, Collection breaches)
	{
		JLabel title = new JLabel(translation.getText(titleKey));
		title.setForeground(ThemeStyles.titleColor);
		add(title, new GridBagConstraints(0, row, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 2, 0), 0, 0));
		// An empty collection gets an indented text line in place of a table, and the table code
		// below is skipped.
		if (breaches.isEmpty())
		{
			add(new JLabel(translation.getText("WORKSHOP.CALIBRATION.QUICKCHECK_NO_BREACHES")), new GridBagConstraints(0, row + 1, 1, 1, 1, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 4, 0), 0, 0));
			return;
		}
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (Iterator it = breaches.iterator(); it.hasNext();)
		{
			// Each element is cast to BreachItem, so any other type throws ClassCastException
			// here.
			BreachItem item = (BreachItem) it.next();
			// The time is treated as seconds and scaled to milliseconds for formatting, e.g.
			// 1700000000 becomes 1700000000000. The long literal makes the multiplication use long
			// arithmetic.
			rows.add(new Object[] { DateFormats.getInstance().formatDateTime(item.getUtcTime() * 1000L), item.getStringCode(),
					item.getTitle(), item.getShortDescription() });
		}
		String[] columns = { translation.getText("WORKSHOP.CALIBRATION.QUICKCHECK_TIME"), translation.getText("WORKSHOP.CALIBRATION.QUICKCHECK_CODE"),
				translation.getText("WORKSHOP.CALIBRATION.QUICKCHECK_TITLE"), translation.getText("WORKSHOP.CALIBRATION.QUICKCHECK_DESCRIPTION") };
		// Column order matches the row arrays built above: time, code, title, description.
		JTable table = new JTable(new ReportTableModel(rows.toArray(new Object[0][]), columns));
		// A y weight of 1 lets the table's scroll pane take the spare height.
		add(new JScrollPane(table), new GridBagConstraints(0, row + 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 4, 0), 0, 0));
	}
}

/*
 * Lays out a page as a two-column grid and binds each text field and check box to a report entry
 * key. Subclasses add rows in their constructor and call addFiller last so the rows stay at the
 * top; enterStep copies the entries into the controls, exitStep copies them back.
 */
package workshop.breach2.pages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.form.swing.BasePanel2;
import app.i18n.Translation;
import workshop.breach2.ReportData;

/**
 * A page of the breach wizard: labelled fields and check boxes, each bound to one entry of the
 * report. enterStep shows the entries, exitStep writes the editable ones back (a check box as "X"
 * or "").
 */
abstract class StepPanel extends BasePanel2
{
	private static final long serialVersionUID = 1L;

	protected ReportData reportData;
	/**
	 * Keyed by report entry; a second control with the same key replaces the first in the map, so
	 * only the last one is filled and saved although both stay shown.
	 */
	private Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
	private Map<String, JCheckBox> checks = new LinkedHashMap<String, JCheckBox>();
	/**
	 * Next free grid row; addRow and addFiller each advance it by one.
	 */
	private int row = 0;

	StepPanel(Translation translation, ReportData reportData)
	{
		super(translation);
		this.reportData = reportData;
		setLayout(new GridBagLayout());
		setOpaque(false);
	}

	protected JTextField addField(String labelKey, String property, boolean editable)
	{
		JTextField field = new JTextField();
		field.setEditable(editable);
		fields.put(property, field);
		addRow(new JLabel(translator.translate(labelKey)), field);
		return field;
	}

	protected JCheckBox addCheck(String labelKey, String property)
	{
		JCheckBox check = new JCheckBox(translator.translate(labelKey));
		check.setOpaque(false);
		checks.put(property, check);
		addRow(check, null);
		return check;
	}

	protected void addRow(JComponent left, JComponent right)
	{
		Insets insets = new Insets(2, 4, 2, 4);
		// Without a right component the left one spans both columns and takes the spare width;
		// otherwise the label keeps its own width and the right component gets it.
		add(left, new GridBagConstraints(0, row, right == null ? 2 : 1, 1, right == null ? 1.0 : 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		if (right != null)
			add(right, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		row++;
	}

	/**
	 * Takes the space left below the rows.
	 */
	protected void addFiller()
	{
		JPanel filler = new JPanel();
		filler.setOpaque(false);
		add(filler, new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void enterStep()
	{
		for (Map.Entry<String, JTextField> entry : fields.entrySet())
			entry.getValue().setText(reportData.getProperty(entry.getKey(), ""));
		for (Map.Entry<String, JCheckBox> entry : checks.entrySet())
			entry.getValue().setSelected("X".equals(reportData.getProperty(entry.getKey())));
	}

	public void exitStep()
	{
		for (Map.Entry<String, JTextField> entry : fields.entrySet())
			if (entry.getValue().isEditable())
				reportData.setProperty(entry.getKey(), entry.getValue().getText().trim());
		for (Map.Entry<String, JCheckBox> entry : checks.entrySet())
			reportData.setProperty(entry.getKey(), entry.getValue().isSelected() ? "X" : "");
	}
}

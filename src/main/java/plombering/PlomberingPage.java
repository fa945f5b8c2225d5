/*
 * Holds two whole numbers of up to two digits, each in a BoundedNumericField limited to 0 to 99.
 * Values go in and out as int: the getters cast getLong's result, and setNumber writes a negative
 * value as an empty field. updateMode decides which field is mandatory; initComponents calls it
 * once with the seal count mandatory and the position optional, and a caller may switch it later.
 * hasMissingFields asks both fields every time.
 */
package plombering;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.i18n.Translation;
import app.ui.focus.DigitLimitDocument;

/**
 * Wizard page of the sealing: how many seals were set and the number of their position. The seal
 * count is mandatory while the tachograph is calibrated (57b), the position while the speed limiter
 * is (57d). Empty fields read as -1.
 */
public class PlomberingPage extends BasePanel2 {

	private static final long serialVersionUID = 2735504519606417293L;

	private BoundedNumericField sealNumbersField;
	private BoundedNumericField sealLocationsField;

	public PlomberingPage(Translation translation, boolean isAnalog) {
		super(translation, isAnalog);
		initComponents();
	}

	public int getSealNumbers() {
		return (int) getLong(sealNumbersField);
	}

	public void setSealNumbers(int count) {
		setNumber(sealNumbersField, count);
	}

	public int getSealLocations() {
		return (int) getLong(sealLocationsField);
	}

	public void setSealLocations(int position) {
		setNumber(sealLocationsField, position);
	}

	/**
	 * extended57b controls whether the seal count is mandatory and agb whether the position is;
	 * the second configure argument stays false.
	 */
	public void updateMode(boolean extended57b, boolean agb) {
		sealNumbersField.configure(extended57b, false);
		sealLocationsField.configure(agb, false);
	}

	@Override
	public boolean hasMissingFields() {
		// The single | evaluates both isMissing calls even when the first is already true.
		return sealNumbersField.isMissing() | sealLocationsField.isMissing();
	}

	private void setNumber(BoundedNumericField field, int value) {
		// A negative value clears the field, so setSealNumbers(-1) leaves it empty; 0 to 99 is
		// stored as a Long through setValue.
		if (value < 0)
			field.setText("");
		else
			field.setValue(Long.valueOf(value));
		// Called after either branch, so the field updates its state for the new content.
		field.refreshState();
	}

	private void initComponents() {
		// Both fields share the same format, range and two-character document.
		sealNumbersField = new BoundedNumericField(createFormat(1, 2, 0, 0));
		sealLocationsField = new BoundedNumericField(createFormat(1, 2, 0, 0));
		sealNumbersField.setRange(0L, 99L);
		sealLocationsField.setRange(0L, 99L);
		sealNumbersField.setDocument(new DigitLimitDocument(2));
		sealLocationsField.setDocument(new DigitLimitDocument(2));
		// Sets the default mandatory flags before the layout is built.
		updateMode(true, false);

		setLayout(new GridBagLayout());
		setOpaque(true);
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder(translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_PLOMBERING")));
		panel.add(new JLabel(translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_PLOMBERING_LBL_SEAL_NUMBERS")),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(sealNumbersField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(new JLabel(translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_PLOMBERING_LBL_SEAL_LOCATIONS")),
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(sealLocationsField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		// Filler with weighty 1.0 that keeps the titled box at the top of the page.
		add(new JPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
	}
}

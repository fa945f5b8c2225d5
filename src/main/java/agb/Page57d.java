/*
 * Builds and backs the speed limiter wizard page: initComponents lays out a titled panel of
 * labelled fields, and each row is present only when the calibration settings show that field. The
 * getters and setters pass values between the wizard and those fields, and the number setters
 * write an empty field for negative input. setEmbeddedPanels moves other pages' panels into the
 * grid below the titled panel. hasMissingFields reports whether any visible mandatory field is
 * still empty.
 */
package agb;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.calibration.fields.CalibrationSettings;
import app.calibration.fields.ReportField;
import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.form.swing.DateField;
import app.i18n.Translation;
import app.ui.focus.DigitLimitDocument;

/**
 * Wizard page of the speed limiter (57d): manufacturer, type, serial number, set speed,
 * manufacturing date and W of the Hall sensor. Without the 57b calibration the tyre and
 * manipulation pages are left out of the wizard, and this page shows their panels below its own.
 * Empty number fields read as -1, an empty date as null.
 */
public class Page57d extends BasePanel2 {

	private static final long serialVersionUID = -4386427317722683716L;
	private static final String KEY = "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_57D_LBL_";

	private final BoundedNumericField manufacturerField = new BoundedNumericField();
	private final BoundedNumericField typeField = new BoundedNumericField();
	private final BoundedNumericField serialNumberField = new BoundedNumericField();
	/**
	 * Built in initComponents rather than here because each needs its own number format and range.
	 */
	private BoundedNumericField vsetField;
	private BoundedNumericField wHallField;
	private final DateField productionDateField = new DateField(TimeZone.getTimeZone("UTC"));

	/**
	 * Starts empty so the first setEmbeddedPanels call has nothing to remove; afterwards it holds
	 * the array of the last call, nulls included, so the next call knows what to take off.
	 */
	private JPanel[] embeddedPanels = new JPanel[0];

	public Page57d(Translation translation, boolean isAnalog) {
		super(translation, isAnalog);
		initComponents();
	}

	public String getManufacturer() {
		return manufacturerField.getText();
	}

	public void setManufacturer(String manufacturer) {
		manufacturerField.setText(manufacturer);
	}

	public String getType() {
		return typeField.getText();
	}

	public void setType(String type) {
		typeField.setText(type);
	}

	public String getSerialNumber() {
		return serialNumberField.getText();
	}

	public void setSerialNumber(String serialNumber) {
		serialNumberField.setText(serialNumber);
	}

	public double getVset() {
		return getDouble(vsetField);
	}

	public void setVset(double vset) {
		// For example setVset(-1) leaves the field empty instead of showing -1, so an empty field
		// survives a get and set round trip.
		if (vset < 0)
			vsetField.setText("");
		else
			vsetField.setValue(Double.valueOf(vset));
		vsetField.refreshState();
	}

	public Date getProductionDate() {
		return productionDateField.getDate();
	}

	public void setProductionDate(Date date) {
		productionDateField.setDate(date);
	}

	public long getWHall() {
		return getLong(wHallField);
	}

	public void setWHall(long wHall) {
		if (wHall < 0)
			wHallField.setText("");
		else
			wHallField.setValue(Long.valueOf(wHall));
		wHallField.refreshState();
	}

	/**
	 * With embed true the given panels (null ones are skipped) are shown below the speed limiter,
	 * in this order; with false the panels shown so far are taken off this page, so their own
	 * pages can take them back.
	 */
	public void setEmbeddedPanels(boolean embed, JPanel tyreParamPanel, JPanel tyreWklPanel, JPanel manipulationCheckPanel,
			JPanel manipulationResultPanel) {
		// Only panels still parented here are removed; a panel that its own page has already taken
		// back has another parent and stays where it is.
		for (JPanel panel : embeddedPanels) {
			if (panel != null && panel.getParent() == this)
				remove(panel);
		}
		// Array order fixes the grid rows: index 0 goes to row 1 and index 3 to row 4, under the
		// titled panel at row 0 and above the filler at row 5.
		embeddedPanels = embed ? new JPanel[] { tyreParamPanel, tyreWklPanel, manipulationCheckPanel, manipulationResultPanel }
				: new JPanel[0];
		Insets insets = new Insets(2, 4, 2, 4);
		for (int i = 0; i < embeddedPanels.length; i++) {
			// A null panel leaves its row empty but does not shift the later panels up.
			if (embeddedPanels[i] != null) {
				add(embeddedPanels[i], new GridBagConstraints(0, i + 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
		}
		// Needed because panels are added to and removed from a page that may already be shown;
		// without it the layout keeps its old arrangement.
		revalidate();
		repaint();
	}

	@Override
	public boolean hasMissingFields() {
		// Uses |= rather than returning early, so every visible field's check runs even after one
		// is found missing.
		boolean retVal = false;
		// With the whole panel hidden nothing counts as missing, matching initComponents, which
		// then adds none of the fields.
		if (CalibrationSettings.isVisible(ReportField.PANEL_AGB)) {
			retVal |= isMissing(ReportField.AGB_HERSTELLER, manufacturerField);
			retVal |= isMissing(ReportField.AGB_TYP, typeField);
			retVal |= isMissing(ReportField.AGB_SERIAL_NUMBER, serialNumberField);
			retVal |= isMissing(ReportField.AGB_VSET, vsetField);
			retVal |= isMissing(ReportField.AGB_W_HALL, wHallField);
			// The date field has its own required check, so its visibility is tested here rather
			// than through isMissing.
			if (CalibrationSettings.isVisible(ReportField.AGB_MANUFACTURING_DATE))
				retVal |= productionDateField.isRequiredMissing();
		}
		return retVal;
	}

	private boolean isMissing(ReportField field, BoundedNumericField input) {
		// A field hidden by the settings never counts as missing, even when mandatory, since
		// addRow never showed it.
		return CalibrationSettings.isVisible(field) && input.isMissing();
	}

	private void initComponents() {
		vsetField = new BoundedNumericField(createFormat(1, 3, 0, 1));
		// The bounds 999.9 and 99999 each have five characters, matching the limit of 5 given to
		// their documents below.
		vsetField.setRange(0.0d, 999.9d);
		wHallField = new BoundedNumericField(createFormat(1, 5, 0, 0));
		wHallField.setRange(0L, 99999L);
		manufacturerField.setDocument(new DigitLimitDocument(40));
		typeField.setDocument(new DigitLimitDocument(40));
		serialNumberField.setDocument(new DigitLimitDocument(25));
		vsetField.setDocument(new DigitLimitDocument(5));
		wHallField.setDocument(new DigitLimitDocument(5));
		manufacturerField.configure(CalibrationSettings.isMandatory(ReportField.AGB_HERSTELLER), false);
		typeField.configure(CalibrationSettings.isMandatory(ReportField.AGB_TYP), false);
		serialNumberField.configure(CalibrationSettings.isMandatory(ReportField.AGB_SERIAL_NUMBER), false);
		vsetField.configure(CalibrationSettings.isMandatory(ReportField.AGB_VSET), false);
		wHallField.configure(CalibrationSettings.isMandatory(ReportField.AGB_W_HALL), false);
		productionDateField.setMandatory(CalibrationSettings.isMandatory(ReportField.AGB_MANUFACTURING_DATE), false);

		setLayout(new GridBagLayout());
		setOpaque(true);
		Insets insets = new Insets(2, 4, 2, 4);
		if (CalibrationSettings.isVisible(ReportField.PANEL_AGB)) {
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(new TitledBorder(translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_57D")));
			int row = 0;
			row = addRow(panel, row, ReportField.AGB_HERSTELLER, "MANUFACTURER", manufacturerField);
			row = addRow(panel, row, ReportField.AGB_TYP, "TYPE", typeField);
			row = addRow(panel, row, ReportField.AGB_SERIAL_NUMBER, "SERIAL_NUMBER", serialNumberField);
			row = addRow(panel, row, ReportField.AGB_VSET, "VSET", vsetField);
			row = addRow(panel, row, ReportField.AGB_MANUFACTURING_DATE, "MANUFACTURING_DATE", productionDateField);
			addRow(panel, row, ReportField.AGB_W_HALL, "W_HALL", wHallField);
			add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		// The filler at row 5 takes all spare height with weighty 1.0, which keeps the titled
		// panel and the embedded panels at rows 0 to 4 packed at the top.
		add(new JPanel(), new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
	}

	private int addRow(JPanel panel, int row, ReportField field, String labelKey, JComponent input) {
		// A hidden field returns the same row, so later rows close the gap: with TYPE hidden, the
		// serial number lands on row 1.
		if (!CalibrationSettings.isVisible(field))
			return row;
		Insets insets = new Insets(2, 4, 2, 4);
		panel.add(new JLabel(translator.translate(KEY + labelKey)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(input, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		return row + 1;
	}
}

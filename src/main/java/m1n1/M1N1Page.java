/*
 * Shows the adapter's install location and wire colour as two text fields in a titled box, laying
 * out only the parts that CalibrationSettings marks visible. The constructor builds the whole
 * layout once through initComponents, so the visible and mandatory flags are read at that moment.
 * Getters and setters pass text straight to the fields. hasMissingFields counts a field only when
 * both the panel and that field are visible.
 */
package m1n1;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.calibration.fields.CalibrationSettings;
import app.calibration.fields.ReportField;
import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.i18n.Translation;
import app.ui.focus.DigitLimitDocument;

/**
 * Wizard page of an M1/N1 vehicle: where the adapter is installed and the colour of its wire.
 */
public class M1N1Page extends BasePanel2 {

	private static final long serialVersionUID = -5183962264812935671L;

	/**
	 * Created with the page and reused for its whole life; initComponents gives it its document
	 * and mandatory flag.
	 */
	private final BoundedNumericField installLocationField = new BoundedNumericField();
	private final BoundedNumericField wireColorField = new BoundedNumericField();

	public M1N1Page(Translation translation, boolean isAnalog) {
		super(translation, isAnalog);
		initComponents();
	}

	public String getInstallLocation() {
		return installLocationField.getText();
	}

	public void setInstallLocation(String location) {
		installLocationField.setText(location);
	}

	public String getWireColor() {
		return wireColorField.getText();
	}

	public void setWireColor(String color) {
		wireColorField.setText(color);
	}

	@Override
	public boolean hasMissingFields() {
		boolean retVal = false;
		// With the panel hidden no field is asked, so a mandatory but hidden field is never
		// reported missing.
		if (CalibrationSettings.isVisible(ReportField.PANEL_M1N1)) {
			if (CalibrationSettings.isVisible(ReportField.M1N1_INSTALL_LOCATION))
				retVal |= installLocationField.isMissing();
			if (CalibrationSettings.isVisible(ReportField.M1N1_WIRE_COLOR))
				retVal |= wireColorField.isMissing();
		}
		return retVal;
	}

	private void initComponents() {
		// Each field gets its own DigitLimitDocument, 40 for the location and 20 for the colour,
		// before configure and layout.
		installLocationField.setDocument(new DigitLimitDocument(40));
		wireColorField.setDocument(new DigitLimitDocument(20));
		// The mandatory flag of each field comes from the settings; both get false as the second
		// argument.
		installLocationField.configure(CalibrationSettings.isMandatory(ReportField.M1N1_INSTALL_LOCATION), false);
		wireColorField.configure(CalibrationSettings.isMandatory(ReportField.M1N1_WIRE_COLOR), false);

		setLayout(new GridBagLayout());
		setOpaque(true);
		Insets insets = new Insets(2, 4, 2, 4);
		// The titled box always goes in row 0 of the page and the filler in row 1, whether or not
		// the box is built.
		if (CalibrationSettings.isVisible(ReportField.PANEL_M1N1)) {
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(new TitledBorder(translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_M1N1")));
			// The location uses the row and then increments it, so the colour lands on row 1 after
			// a shown location and on row 0 when the location is hidden.
			int row = 0;
			if (CalibrationSettings.isVisible(ReportField.M1N1_INSTALL_LOCATION)) {
				panel.add(new JLabel(translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_M1N1_LBL_INSTALL_LOCATION")),
						new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
				panel.add(installLocationField, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(ReportField.M1N1_WIRE_COLOR)) {
				panel.add(new JLabel(translator.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_M1N1_LBL_WIRE_COLOR")),
						new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
				panel.add(wireColorField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		// This empty panel has weighty 1.0 and takes up the spare height, so the box stays at the
		// top; it is added even when the M1/N1 panel is hidden.
		add(new JPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
	}
}

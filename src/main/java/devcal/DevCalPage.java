/*
 * Lays out up to three titled panels, device change, speed check and calibration, each added only
 * when CalibrationSettings makes its panel field visible, and then a filler. The getters and
 * setters convert between report numbers and the fields, with sentinel values standing for empty.
 * hasMissingFields checks only the parts that are visible. Selecting a device-change radio button
 * reaches the wizard through itemStateChanged and the base class's fireActionEvent.
 */
package devcal;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.calibration.fields.CalibrationSettings;
import app.calibration.fields.ReportField;
import app.data.DeviceCalibration;
import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.form.swing.MandatoryRadioButton;
import app.i18n.Translation;
import app.ui.focus.DigitLimitDocument;

/**
 * Wizard page of the device calibration: the kind of device change, the speed check on the bench
 * and the calibration measurements (odometer, voltages, clock). Choosing a new or RAS device sends
 * event 8 to the wizard, any other device change event 9. Empty number fields read as -1 (the clock
 * deviation as -1000, since it may be negative), the values the report shows as empty.
 */
public class DevCalPage extends BasePanel2 implements ItemListener {

	private static final long serialVersionUID = 4867291532077406183L;

	public static final int EVENT_DEVICE_NEW_OR_RAS = 8;
	public static final int EVENT_DEVICE_OTHER = 9;
	/**
	 * Marks a missing clock reading. It lies below the field's -999.9 minimum, so no real
	 * deviation equals it.
	 */
	private static final double NO_CLOCK_DEVIATION = -1000.0d;
	/**
	 * Prefix of the caption translation keys; the name is appended, e.g. KEY + "V1".
	 */
	private static final String KEY = "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_";

	private final MandatoryRadioButton noChangeButton = new MandatoryRadioButton();
	private final MandatoryRadioButton newDeviceButton = new MandatoryRadioButton();
	private final MandatoryRadioButton rasButton = new MandatoryRadioButton();
	private final MandatoryRadioButton repairButton = new MandatoryRadioButton();
	/**
	 * Grouping makes the four buttons mutually exclusive, so after initComponents selects
	 * noChangeButton exactly one of them is selected.
	 */
	private final ButtonGroup changeGroup = new ButtonGroup();

	/**
	 * All fields are created in initComponents even when their panel is hidden, so every getter
	 * and setter works on them.
	 */
	private BoundedNumericField distanceBenchField;
	private BoundedNumericField speed40Field;
	private BoundedNumericField speed80Field;
	private BoundedNumericField odometerField;
	private BoundedNumericField voltage1Field;
	private BoundedNumericField voltage2Field;
	private BoundedNumericField voltage3Field;
	private BoundedNumericField clockField;

	public DevCalPage(Translation translation, boolean isAnalog) {
		super(translation, isAnalog);
		initComponents();
	}

	/**
	 * @return one of DeviceCalibration.MODE_ZERO (no change), MODE_ONE (new device), MODE_TWO (RAS)
	 *         and MODE_THREE (repair)
	 */
	public long getDeviceChange() {
		// If none of the other three is selected, the result is MODE_ZERO.
		if (newDeviceButton.isSelected())
			return DeviceCalibration.MODE_ONE;
		if (rasButton.isSelected())
			return DeviceCalibration.MODE_TWO;
		if (repairButton.isSelected())
			return DeviceCalibration.MODE_THREE;
		return DeviceCalibration.MODE_ZERO;
	}

	public void setDeviceChange(long deviceChange) {
		// Any value other than the three modes selects noChangeButton. A selection that changes
		// state fires itemStateChanged, so setting the mode also sends event 8 or 9.
		if (deviceChange == DeviceCalibration.MODE_ONE)
			newDeviceButton.setSelected(true);
		else if (deviceChange == DeviceCalibration.MODE_TWO)
			rasButton.setSelected(true);
		else if (deviceChange == DeviceCalibration.MODE_THREE)
			repairButton.setSelected(true);
		else
			noChangeButton.setSelected(true);
	}

	public long getDistanceBench1000() {
		return getLong(distanceBenchField);
	}

	public void setDistanceBench1000(long distance) {
		// A negative distance, such as the -1 that stands for none, clears the field, while 0 is
		// kept and shown.
		setNumber(distanceBenchField, distance < 0 ? null : Long.valueOf(distance));
	}

	public double getSpeedBench40() {
		return getDouble(speed40Field);
	}

	public void setSpeedBench40(double speed) {
		setNumber(speed40Field, speed < 0 ? null : Double.valueOf(speed));
	}

	public double getSpeedBench80() {
		return getDouble(speed80Field);
	}

	public void setSpeedBench80(double speed) {
		setNumber(speed80Field, speed < 0 ? null : Double.valueOf(speed));
	}

	public long getOdometerChecking() {
		return getLong(odometerField);
	}

	public void setOdometerChecking(long odometer) {
		setNumber(odometerField, odometer < 0 ? null : Long.valueOf(odometer));
	}

	public double getVoltage1() {
		return getDouble(voltage1Field);
	}

	public void setVoltage1(double voltage) {
		setNumber(voltage1Field, voltage < 0 ? null : Double.valueOf(voltage));
	}

	public double getVoltage2() {
		return getDouble(voltage2Field);
	}

	public void setVoltage2(double voltage) {
		setNumber(voltage2Field, voltage < 0 ? null : Double.valueOf(voltage));
	}

	public double getVoltage3() {
		return getDouble(voltage3Field);
	}

	public void setVoltage3(double voltage) {
		setNumber(voltage3Field, voltage < 0 ? null : Double.valueOf(voltage));
	}

	public double getClockDeviation() {
		// Checked before getDouble so that an empty or blank field yields -1000, because -1 is
		// itself a valid deviation.
		return clockField.getText().trim().isEmpty() ? NO_CLOCK_DEVIATION : getDouble(clockField);
	}

	public void setClockDeviation(double deviation) {
		// Any value at or below -1000 clears the field; e.g. -1000 clears it while -999.9 is
		// shown.
		setNumber(clockField, deviation <= NO_CLOCK_DEVIATION ? null : Double.valueOf(deviation));
	}

	/**
	 * The speed check on the bench applies to the vehicle's motion sensor; its fields are enabled
	 * only while the sensor counts as fit for it (the wizard's events 17 and 18).
	 */
	public void setSensorOk(boolean sensorOk) {
		// Disabling leaves the text in place, so the getters still return what these fields hold.
		for (BoundedNumericField field : new BoundedNumericField[] { distanceBenchField, speed40Field, speed80Field }) {
			field.setEnabled(sensorOk);
			field.refreshState();
		}
	}

	@Override
	public boolean hasMissingFields() {
		// Using |= evaluates every check even after one has already reported missing.
		boolean retVal = false;
		if (CalibrationSettings.isVisible(ReportField.PANEL_DEVICECAL_DEVICECHANGE)
				&& CalibrationSettings.isVisible(ReportField.DEV_CAL_DEVICE_CHANGE)) {
			// The group counts as missing only when all four buttons report missing, so one
			// answered button satisfies it.
			retVal |= noChangeButton.isMissing() && newDeviceButton.isMissing() && rasButton.isMissing()
					&& repairButton.isMissing();
		}
		// Within a visible panel, a field counts only if its own report field is also visible, as
		// isMissing requires.
		if (CalibrationSettings.isVisible(ReportField.PANEL_DEVICECAL_SPEEDCHK)) {
			retVal |= isMissing(ReportField.DEV_CAL_DISTANCE_BENCH_1000, distanceBenchField);
			retVal |= isMissing(ReportField.DEV_CAL_SPEED_BENCH_40, speed40Field);
			retVal |= isMissing(ReportField.DEV_CAL_SPEED_BENCH_80, speed80Field);
		}
		if (CalibrationSettings.isVisible(ReportField.PANEL_DEVICECAL_CALIBR)) {
			retVal |= isMissing(ReportField.DEV_CAL_ODOMETER_CHECKING, odometerField);
			retVal |= isMissing(ReportField.DEV_CAL_V1, voltage1Field);
			retVal |= isMissing(ReportField.DEV_CAL_V2, voltage2Field);
			retVal |= isMissing(ReportField.DEV_CAL_V3, voltage3Field);
			retVal |= isMissing(ReportField.DEV_CAL_CLOCK_DEV, clockField);
		}
		return retVal;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// Only SELECTED is handled. Switching buttons also fires DESELECTED for the old
			// button, which would otherwise send a second event.
			boolean newOrRas = e.getItem() == newDeviceButton || e.getItem() == rasButton;
			// The command string mirrors the id; e.g. choosing the RAS button sends id 8 with
			// "EVENT_DEVICE_NEW_OR_RAS".
			fireActionEvent(new ActionEvent(this, newOrRas ? EVENT_DEVICE_NEW_OR_RAS : EVENT_DEVICE_OTHER,
					newOrRas ? "EVENT_DEVICE_NEW_OR_RAS" : "EVENT_DEVICE_OTHER"));
		}
	}

	private boolean isMissing(ReportField field, BoundedNumericField input) {
		return CalibrationSettings.isVisible(field) && input.isMissing();
	}

	private void setNumber(BoundedNumericField field, Number value) {
		// A null value clears the text instead of setting a number; this is how the sentinel
		// values become empty fields.
		if (value == null)
			field.setText("");
		else
			field.setValue(value);
		field.refreshState();
	}

	private BoundedNumericField createField(ReportField field, int integerDigits, int fractionDigits, Object min, Object max) {
		BoundedNumericField input = new BoundedNumericField(createFormat(1, integerDigits, 0, fractionDigits));
		input.setRange(min, max);
		// The length limit is the digit count plus 2; e.g. for the clock field 3 + 1 + 2 = 6,
		// which fits -999.9 exactly.
		input.setDocument(new DigitLimitDocument(integerDigits + fractionDigits + 2));
		// The mandatory flag comes from each field's report setting, and the second argument is
		// false for every field here.
		input.configure(CalibrationSettings.isMandatory(field), false);
		return input;
	}

	private void initComponents() {
		// The ranges fit the digit counts, e.g. 5 integer digits allow up to 99999.
		distanceBenchField = createField(ReportField.DEV_CAL_DISTANCE_BENCH_1000, 5, 0, 0L, 99999L);
		speed40Field = createField(ReportField.DEV_CAL_SPEED_BENCH_40, 3, 1, 0.0d, 999.9d);
		speed80Field = createField(ReportField.DEV_CAL_SPEED_BENCH_80, 3, 1, 0.0d, 999.9d);
		odometerField = createField(ReportField.DEV_CAL_ODOMETER_CHECKING, 8, 0, 0L, 99999999L);
		voltage1Field = createField(ReportField.DEV_CAL_V1, 2, 1, 0.0d, 99.9d);
		voltage2Field = createField(ReportField.DEV_CAL_V2, 2, 1, 0.0d, 99.9d);
		voltage3Field = createField(ReportField.DEV_CAL_V3, 2, 1, 0.0d, 99.9d);
		// This is the only field with a negative minimum, which is why the clock uses -1000
		// instead of -1 as its empty value.
		clockField = createField(ReportField.DEV_CAL_CLOCK_DEV, 3, 1, -999.9d, 999.9d);

		// One flag, taken from the group's report field, applies to all four buttons.
		boolean changeMandatory = CalibrationSettings.isMandatory(ReportField.DEV_CAL_DEVICE_CHANGE);
		MandatoryRadioButton[] buttons = { noChangeButton, newDeviceButton, rasButton, repairButton };
		String[] names = { "DEVICE_CHANGE_NO", "DEVICE_CHANGE_NEW", "DEVICE_CHANGE_RAS", "DEVICE_CHANGE_REPAIRE" };
		ReportField[] fields = { ReportField.DEV_CAL_DEVICE_CHANGE_NO, ReportField.DEV_CAL_DEVICE_CHANGE_NEW,
				ReportField.DEV_CAL_DEVICE_CHANGE_RAS, ReportField.DEV_CAL_DEVICE_CHANGE_REPAIRE };

		setLayout(new GridBagLayout());
		setOpaque(true);
		Insets insets = new Insets(2, 4, 2, 4);
		int panelRow = 0;

		if (CalibrationSettings.isVisible(ReportField.PANEL_DEVICECAL_DEVICECHANGE)) {
			JPanel changePanel = createPanel("MOD_CAL_TITLE_DEVICECHANGE");
			int column = 0;
			// Every button is captioned, configured, listened to and grouped even when it is not
			// added, so the getters, setters and group also work for hidden buttons.
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].setText(translate(KEY + names[i]));
				buttons[i].configure(changeMandatory, false);
				buttons[i].addItemListener(this);
				changeGroup.add(buttons[i]);
				// Only visible buttons take a column, and the column advances only for them, so
				// hidden buttons leave no gap.
				if (CalibrationSettings.isVisible(ReportField.DEV_CAL_DEVICE_CHANGE) && CalibrationSettings.isVisible(fields[i])) {
					changePanel.add(buttons[i], new GridBagConstraints(column++, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
				}
			}
			// panelRow advances only for panels actually added, so a hidden panel leaves no empty
			// row.
			add(changePanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		if (CalibrationSettings.isVisible(ReportField.PANEL_DEVICECAL_SPEEDCHK)) {
			JPanel speedPanel = createPanel("MOD_CAL_TITLE_SPEEDCHK");
			int row = 0;
			row = addRow(speedPanel, row, ReportField.DEV_CAL_DISTANCE_BENCH_1000, "DISTANCE_BENCH_1000", distanceBenchField);
			row = addRow(speedPanel, row, ReportField.DEV_CAL_SPEED_BENCH_40, "SPEED_BENCH_40", speed40Field);
			addRow(speedPanel, row, ReportField.DEV_CAL_SPEED_BENCH_80, "SPEED_BENCH_80", speed80Field);
			add(speedPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		if (CalibrationSettings.isVisible(ReportField.PANEL_DEVICECAL_CALIBR)) {
			JPanel calibrationPanel = createPanel("MOD_CAL_TITLE_CALIBR");
			int row = 0;
			row = addRow(calibrationPanel, row, ReportField.DEV_CAL_ODOMETER_CHECKING, "ODOMETER_CHECKING", odometerField);
			row = addRow(calibrationPanel, row, ReportField.DEV_CAL_V1, "V1", voltage1Field);
			row = addRow(calibrationPanel, row, ReportField.DEV_CAL_V2, "V2", voltage2Field);
			row = addRow(calibrationPanel, row, ReportField.DEV_CAL_V3, "V3", voltage3Field);
			addRow(calibrationPanel, row, ReportField.DEV_CAL_CLOCK_DEV, "CLOCK_DEV", clockField);
			add(calibrationPanel, new GridBagConstraints(0, panelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		JPanel fill = new JPanel();
		// The filler's y weight of 1.0 takes the spare height and pushes the panels to the top.
		add(fill, new GridBagConstraints(0, panelRow, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		// This runs after the buttons have this item listener, so the selection already passes
		// through itemStateChanged and produces event 9.
		noChangeButton.setSelected(true);
	}

	private JPanel createPanel(String titleKey) {
		JPanel panel = new JPanel(new GridBagLayout());
		// The title keys sit under WORKSHOP.CALIBRATION.WIZARD., e.g. MOD_CAL_TITLE_CALIBR.
		panel.setBorder(new TitledBorder(translate("WORKSHOP.CALIBRATION.WIZARD." + titleKey)));
		panel.setOpaque(true);
		return panel;
	}

	/**
	 * Adds label and field as the next row when the field is visible.
	 * @return the next free row
	 */
	private int addRow(JPanel panel, int row, ReportField field, String labelKey, JComponent input) {
		// A hidden field takes no row, so the next visible field moves up into it.
		if (!CalibrationSettings.isVisible(field))
			return row;
		Insets insets = new Insets(2, 4, 2, 4);
		// The label has no x weight and no fill, so the field's x weight of 1.0 takes the spare
		// width.
		panel.add(new JLabel(translate(KEY + labelKey)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(input, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		return row + 1;
	}

	private String translate(String key) {
		// translator is inherited from BasePanel2.
		return translator.translate(key);
	}
}

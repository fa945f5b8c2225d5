/*
 * Builds and drives a Swing form for tyre calibration data with two sub-panels: a parameter panel
 * (manufacturer, tyre type, size, tread, pressure, measuring method, remarks, correction value)
 * and a WKL panel (width, k and l values with their alternate, old and new variants, plus a gear
 * parameter). The constructor runs initComponents, which creates and configures the fields, fills
 * the combo boxes and builds both sub-panels. Only rows whose ReportField is visible in
 * CalibrationSettings are added. translateLabels then sets all texts. Typed getters and setters
 * map blank fields to -1 (NaN for the correction value). setMechanical and the show and hide
 * methods later toggle rows, adding a row into panelWkl at grid rows recorded during the build.
 * getVerificationMessage and hasChanges read the same fields back to validate the form.
 */
package app.calibration4;

import app.calibration.fields.CalibrationSettings;

import app.calibration.fields.ReportField;

import app.form.swing.AutoCompleteComboPanel;
import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.form.swing.CollatedString;
import app.form.swing.LimitedAutoCompletion;
import app.form.swing.LockableTextArea;
import app.form.swing.SwitchCheckBox;

import app.ui.focus.DigitLimitDocument;

import app.i18n.Translation;
import app.i18n.Translations;

import workshop.breach.checks.CalibrationChecker;

import workshop.quickcheck.InspectionConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

// Contains methods for the calls and setting of data and the visualization of the calibration mask
public class TyreCalibrationPanel extends BasePanel2 implements ItemListener
{
	private static final long serialVersionUID = 1483586085324221837L;
	
	public static final int LIMIT_2400 = 2400;
	public static final int LIMIT_25000 = 25000;
	public static final int LIMIT_2000 = 2000;
	public static final int LIMIT_62000 = 62000;
	public static final int LIMIT_1000 = 1000;
	public static final int LIMIT_7000 = 7000;
	
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE  = 1;
	public static final int MODE_TWO  = 2;
		
	private JLabel        labelTyreSize      = new JLabel();
	private JLabel        labelTyrePressure  = new JLabel();
	private JLabel        labelTreadDepth    = new JLabel();
	private JLabel        labelManufacturer  = new JLabel();
	private JLabel        labelTyreType      = new JLabel();
    /**
     * The width row uses this label when TYRE_W_OLD is hidden and labelWidthOld when it is
     * visible; the show, hide and setMechanical methods toggle only this one.
     */
    private JLabel        labelWidthAlt      = new JLabel();
    private JLabel        labelWidthNew      = new JLabel();
    private JLabel        labelWidthOld      = new JLabel();
    private JLabel        labelLengthAlt     = new JLabel();
	/**
	 * Labels the k row whichever of fieldK and fieldKAlt is placed on it.
	 */
	private JLabel        labelKAlt          = new JLabel();
	private JLabel        labelGearParam     = new JLabel();
	/**
	 * These three unit labels are switched between the U_KM and IMP_KM texts by setMechanical;
	 * labelUnitKmL sits on the new-width row, not on the l row.
	 */
	private JLabel        labelUnitKmWidth   = new JLabel();
	private JLabel        labelUnitKmK       = new JLabel();
	private JLabel        labelUnitKmL       = new JLabel();
	private JLabel        labelUnit          = new JLabel();
	/**
	 * Unit label of the l row in the WKL panel.
	 */
	private JLabel        labelMm            = new JLabel();
	private JLabel        labelPressure      = new JLabel();
	private JLabel        labelMeasuringMethod = new JLabel();
	private JLabel        labelRemarks       = new JLabel();
	private JLabel        labelCorrectionValue  = new JLabel();
	/**
	 * Placed inside a JScrollPane by createParamPanel, so the panel holds the scroll pane rather
	 * than this area directly.
	 */
	private LockableTextArea fieldRemarks     = new LockableTextArea();
	private SwitchCheckBox checkTread    	  = new SwitchCheckBox();
	private SwitchCheckBox checkOption1       = new SwitchCheckBox();
	private JComboBox      comboMeasuringMethod = new JComboBox();
	/**
	 * Most of the numeric fields initialised here are replaced in initComponents by instances
	 * built with a format. fieldTyreSize, fieldGearParam and fieldManufacturer keep the instances
	 * created on these lines.
	 */
	private BoundedNumericField fieldTreadDepth	   = new BoundedNumericField();
	private BoundedNumericField fieldTyrePressure  = new BoundedNumericField();
	private AutoCompleteComboPanel fieldManufacturer = new AutoCompleteComboPanel();
	private JComboBox           comboTyreType  = new JComboBox();
    private BoundedNumericField fieldWidth     = new BoundedNumericField();
    private BoundedNumericField fieldWidthNew  = new BoundedNumericField();
    private BoundedNumericField fieldWidthOld  = new BoundedNumericField();
	private BoundedNumericField fieldK         = new BoundedNumericField();
	private BoundedNumericField fieldKAlt      = new BoundedNumericField();
	private BoundedNumericField fieldL         = new BoundedNumericField();
	private BoundedNumericField fieldLAlt      = new BoundedNumericField();
	private BoundedNumericField fieldCorrectionValue = new BoundedNumericField();
	private BoundedNumericField fieldTyreSize  = new BoundedNumericField();
	private BoundedNumericField fieldGearParam = new BoundedNumericField();
	/**
	 * Created in initComponents with placeholder titles; translateLabels replaces the titles, so
	 * it must run after initComponents or these are still null.
	 */
	private TitledBorder paramBorder;
	private TitledBorder wklBorder;
	/**
	 * All texts in this class are looked up through this shared instance; the constructor's
	 * translation argument is passed only to the superclass.
	 */
	private Translation translator = Translations.getInstance();
	/**
	 * Both sub-panels are built once; setMechanical and showLengthAlt later add components into
	 * panelWkl.
	 */
	private JPanel panelParam;
	private JPanel panelWkl;
	/**
	 * Set only by setMechanical. It widens the k/width tolerance in getVerificationMessage from 1%
	 * to 2%.
	 */
	private boolean mechanical = false;
	/**
	 * Becomes true once fieldLAlt has been added to panelWkl, either in createWklPanel or in
	 * showLengthAlt. This stops a second add of the same component.
	 */
	private boolean lengthAltShown = false;
	/**
	 * Becomes true once the gear row is in panelWkl, either in createWklPanel for an analog panel
	 * or in setMechanical. This prevents a duplicate add.
	 */
	private boolean gearParamShown = false;
	/**
	 * Grid rows recorded by createWklPanel where the l row and the gear row sit, or would sit, so
	 * later adds land in the same row. Both are recorded even when that row was not added.
	 */
	private int rowIndexL    = 0;
	private int rowIndexGear = 0;
	/**
	 * The same set object the caller passed in; getManufacturers and setManufacturer add entries
	 * to it, so the caller sees the additions.
	 */
	private TreeSet tyreManufacturers;

	/**
	 * Order matters: the set is stored before initComponents hands it to the auto-completion list,
	 * and translateLabels runs last because it titles borders created in initComponents.
	 */
	public TyreCalibrationPanel(Translation translation, TreeSet preSetTyreManufacturer,
	                                    boolean isAnalog) {
		super(translation, isAnalog);
		this.tyreManufacturers = preSetTyreManufacturer;
		initComponents();
		translateLabels();
	}

	/**
	 * Trims the current text and adds it to the shared set as a CollatedString if it is not
	 * already there and is not empty. For example, "  Foo " stores "Foo". The text is added to the
	 * set only, not to the combo list; the whole set is returned.
	 */
	public TreeSet getManufacturers() {
		// Handle list
		String text = fieldManufacturer.getText().trim();
		CollatedString element = new CollatedString(text);
		if (!tyreManufacturers.contains(element)) {
			if (!text.isEmpty()) {
				tyreManufacturers.add(element);
			}
		}
		return tyreManufacturers;
	}

	/**
	 * Returns the translated text of the selected entry; these are the same strings
	 * itemStateChanged compares against.
	 */
	public String getMeasuringMethod() {
		return comboMeasuringMethod.getSelectedItem().toString();
	}

	/**
	 * The combo is not editable, so per JComboBox a string that matches no entry leaves the
	 * selection unchanged. A real change fires itemStateChanged, which updates the correction
	 * field.
	 */
	public void setMeasuringMethod(String measuringMethod) {
		comboMeasuringMethod.setSelectedItem(measuringMethod);
	}

	/**
	 * A blank field yields -1.00 as the "no value" marker; otherwise the text is parsed by the
	 * inherited getDouble.
	 */
	public double getTreadDepth() {
		if (fieldTreadDepth.getText().trim().length() > 0)
		{
			return getDouble(fieldTreadDepth);
		}
		return -1.00d;
	}

	/**
	 * Zero and negative values both blank the field, so setTreadDepth(0.0) reads back as -1.00
	 * from getTreadDepth.
	 */
	public void setTreadDepth(double tyreTreadDepth) {
		if (tyreTreadDepth <= 0.00)
		{
			fieldTreadDepth.setText("");
		}
		else
		{
			fieldTreadDepth.setValue(new Double(tyreTreadDepth));
		}
	}

	public boolean isOption1() {
		return (checkOption1.isSelected());
	}

	public void setOption1(boolean option) {
		checkOption1.setSelected(option);
	}

	public boolean isTread() {
		return (checkTread.isSelected());
	}

	public void setTread(boolean tread) {
		checkTread.setSelected(tread);
	}

	public String getTyreSize() {
		return fieldTyreSize.getText();
	}

	public void setTyreSize(String tyreSize) {
		fieldTyreSize.setText(tyreSize);
	}

	/**
	 * Blank yields -1; non-blank text is parsed by getDouble without further checks.
	 */
	public double getTyrePressure() {
		if (fieldTyrePressure.getText().trim().length() > 0)
		{
			return getDouble(fieldTyrePressure);
		}
		return (double) -1;
	}

	/**
	 * Only negative values blank the field. Unlike setTreadDepth, 0.0 is written as a value even
	 * though initComponents sets this field's range to 1 to 2000.
	 */
	public void setTyrePressure(double tyrePressure) {
		if (tyrePressure < 0.0)
		{
			fieldTyrePressure.setText("");
		}
		else
		{
			fieldTyrePressure.setValue(new Double(tyrePressure));
		}
	}

	/**
	 * Maps a null text to "" so callers always get a string. The text is not trimmed, unlike in
	 * getManufacturers.
	 */
	public String getManufacturer() {
		String text = fieldManufacturer.getText();
		if (text == null) {
			text = "";
		}
		return text;
	}

	/**
	 * Does nothing when no manufacturer set was given. A new non-empty name goes into both the set
	 * and the combo list. The element is then selected even when it is empty or already known.
	 */
	public void setManufacturer(String tyreManufacturer) {
		if (tyreManufacturers != null) {
			CollatedString element = new CollatedString(tyreManufacturer);
			if (!tyreManufacturers.contains(element)) {
				if (!tyreManufacturer.isEmpty()) {
					tyreManufacturers.add(element);
					fieldManufacturer.addItem(element);
				}
			}
			fieldManufacturer.setSelectedValue(element);
		}
	}

	/**
	 * The entries are the translated radial and diagonal texts added in initComponents, so this
	 * returns one of those strings.
	 */
	public String getTyreType() {
		return comboTyreType.getSelectedItem().toString();
	}

	public void setTyreType(String tyreType) {
		comboTyreType.setSelectedItem(tyreType);
	}

	/**
	 * Blank returns -1. A parsed value of 0 or less also returns -1 and clears the field as a side
	 * effect; for example, "0" leaves an empty field and yields -1.
	 */
	public long getWidthValue() {
		if (fieldWidth.getText().trim().length() > 0)
		{
			long current = getLong(fieldWidth);
			if (current <= 0) {
				fieldWidth.setText("");
				return (long) -1;
			}
			return current;
		}
		return (long) -1;
	}

	/**
	 * Same rule as getWidthValue: blank or non-positive gives -1, and a non-positive entry is
	 * wiped from the field.
	 */
	public long getK() {
		if (fieldK.getText().trim().length() > 0)
		{
			long current = getLong(fieldK);
			if (current <= 0) {
				fieldK.setText("");
				return (long) -1;
			}
			return current;
		}
		return (long) -1;
	}

	/**
	 * Width and k are handled independently; each non-positive argument blanks only its own field.
	 */
	public void setWidthAndK(long width, long kValue) {
		if (width <= 0) {
			fieldWidth.setText("");
		}
		else {
			fieldWidth.setValue(new Long(width));
		}
		if (kValue <= 0) {
			fieldK.setText("");
		}
		else {
			fieldK.setValue(new Long(kValue));
		}
	}

    /**
     * Unlike getWidthValue, a parsed 0 or negative is returned as is and the field is left
     * untouched; only blank text gives -1.
     */
    public long getWidthNew() {
        if (fieldWidthNew.getText().trim().length() > 0)
        {
            return getLong(fieldWidthNew);
        }
        return (long) -1;
    }

    /**
     * Non-positive input blanks the field, so setWidthNew(0) reads back as -1.
     */
    public void setWidthNew(long widthNew) {
        if (widthNew <= 0)
        {
            fieldWidthNew.setText("");
        }
        else
        {
            fieldWidthNew.setValue(new Long(widthNew));
        }
    }

    /**
     * Same rule as getWidthNew: only blank text gives -1, and parsed values are returned
     * unchanged.
     */
    public long getWidthOld() {
        if (fieldWidthOld.getText().trim().length() > 0)
        {
            return getLong(fieldWidthOld);
        }
        return (long) -1;
    }

    public void setWidthOld(long widthOld) {
        if (widthOld <= 0)
        {
            fieldWidthOld.setText("");
        }
        else
        {
            fieldWidthOld.setValue(new Long(widthOld));
        }
    }

	/**
	 * Blank or non-positive gives -1, and a non-positive entry is cleared, matching getK and
	 * getWidthValue.
	 */
	public long getL() {
		if (fieldL.getText().trim().length() > 0)
		{
			long current = getLong(fieldL);
			if (current <= 0) {
				fieldL.setText("");
				return (long) -1;
			}
			return current;
		}
		return (long) -1;
	}

	public void setL(long lValue) {
		if (lValue <= 0) {
			fieldL.setText("");
		}
		else {
			fieldL.setValue(new Long(lValue));
		}
	}

	/**
	 * Returns the parsed value without the non-positive clearing that getK applies.
	 */
	public long getKAlt() {
		if (fieldKAlt.getText().trim().length() > 0)
		{
			return getLong(fieldKAlt);
		}
		return (long) -1;
	}

	public void setKAlt(long kAlt) {
		if (kAlt <= 0) {
			fieldKAlt.setText("");
		}
		else {
			fieldKAlt.setValue(new Long(kAlt));
		}
	}

	/**
	 * Returns the parsed value without the non-positive clearing that getL applies.
	 */
	public long getLAlt() {
		if (fieldLAlt.getText().trim().length() > 0)
		{
			return getLong(fieldLAlt);
		}
		return (long) -1;
	}

	public void setLAlt(long lAlt) {
		if (lAlt <= 0) {
			fieldLAlt.setText("");
		}
		else {
			fieldLAlt.setValue(new Long(lAlt));
		}
	}

	/**
	 * Raw text, limited to 30 characters by the DigitLimitDocument set in initComponents.
	 */
	public String getGearParam() {
		return fieldGearParam.getText();
	}

	public void setGearParam(String gearParam) {
		fieldGearParam.setText(gearParam);
	}

	/**
	 * NaN, not -1, marks a blank field here because the allowed range of -9.9 to 9.9 makes -1 a
	 * real value.
	 */
	public double getCorrectionValue() {
		if (fieldCorrectionValue.getText().trim().length() > 0)
		{
			return getDouble(fieldCorrectionValue);
		}
		return Double.NaN;
	}

	/**
	 * NaN blanks the field, so a NaN passed in comes back as NaN from getCorrectionValue.
	 */
	public void setCorrectionValue(double correctionValue) {
		if (Double.isNaN(correctionValue))
		{
			fieldCorrectionValue.setText("");
		}
		else
		{
			fieldCorrectionValue.setValue(new Double(correctionValue));
		}
	}

	/**
	 * Get the remarks.
	 * @return Remarks
	 */
	public String getRemarks() {
		return fieldRemarks.getText();
	}

	/**
	 * Set the remarks.
	 * @param remarks the remarks text
	 */
	public void setRemarks(String remarks) {
		fieldRemarks.setText(remarks);
	}

	/**
	 * Change the unit texts depending on whether the valrotix is mechanical.
	 * @param mechTco If <code>true</code> the texts for a mechanical valrotix are shown.
	 */
	public void setMechanical(boolean mechTco) {
		// The gear row and width toggling depend on the country of the JVM default locale, read
		// fresh on each call. Only GB and IE get them; elsewhere only the unit texts change.
		mechanical = mechTco;
		Locale locale = Locale.getDefault();
		if (mechTco) {
			labelUnitKmWidth.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_U_KM"));
			labelUnitKmK.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_U_KM"));
			labelUnitKmL.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_U_KM"));
			if (locale.getCountry().equals("GB") || locale.getCountry().equals("IE")) {
				// The row is added once at rowIndexGear, and gearParamShown prevents a duplicate
				// add. Either way it is then made visible.
				if (!gearParamShown) {
					// The gear row spans columns 1 to 3 at rowIndexGear, the same place
					// createWklPanel uses for an analog panel.
					panelWkl.add(labelGearParam, new GridBagConstraints(0, rowIndexGear, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
					panelWkl.add(fieldGearParam, new GridBagConstraints(1, rowIndexGear, 3, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
					gearParamShown = true;
				}
				labelGearParam.setVisible(true);
				fieldGearParam.setVisible(true);
				labelWidthAlt.setEnabled(true);
				fieldWidth.setEnabled(true);
				// Called after enabling so the field updates its state for the new enabled flag.
				fieldGearParam.refreshState();
			}
			// Relayout is needed because rows may have been added or made visible.
			revalidate();
		}
		else {
			labelUnitKmWidth.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
			labelUnitKmK.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
			labelUnitKmL.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
			if (locale.getCountry().equals("GB") || locale.getCountry().equals("IE")) {
				// Hides the gear row and disables the width field, but leaves any entered gear
				// text in place.
				labelGearParam.setVisible(false);
				fieldGearParam.setVisible(false);
				labelWidthAlt.setEnabled(false);
				fieldWidth.setEnabled(false);
				fieldGearParam.refreshState();
			}
			revalidate();
		}
	}

	/**
	 * Get the flag set by {@link #setMechanical(boolean)}.
	 * @return <code>true</code> if the texts for a mechanical valrotix are shown
	 */
	public boolean isMechanical() {
		return mechanical;
	}
	/**
	 * Translate the labels of the panel.
	 */
	private void translateLabels() {
		// Must run after initComponents: the borders and labels it writes to are set up there.
		paramBorder.setTitle(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_TYRE"));
		wklBorder.setTitle(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_WKL"));
		labelMeasuringMethod.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE"));
		labelTyreSize.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRESIZE"));
		labelTyrePressure.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYREPRESSURE"));
		labelTreadDepth.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TREAD_DEPTH"));
		labelManufacturer.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_MANUFACTURER"));
		labelTyreType.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TYPE"));
		labelWidthAlt.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWAlt"));
        labelWidthNew.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWNEW"));
        labelWidthOld.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWOLD"));
		labelGearParam.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_GEAR_PARAM"));
		labelLengthAlt.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_LLAlt"));
		labelKAlt.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_KKAlt"));
		// The starting unit texts are the IMP_KM ones, the same as setMechanical(false) sets.
		labelUnitKmWidth.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
		labelUnitKmK.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
		labelUnitKmL.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_IMP_KM"));
		labelUnit.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_UNIT"));
		labelMm.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_MM"));
		labelPressure.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_PRESSURE"));
		labelRemarks.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_REMARKS"));
		labelCorrectionValue.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_CORRECTION_VALUE"));
		checkTread.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TREAD"));
		checkOption1.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_OPTION1"));
	}

	/**
	 * Create the elements of the panel.
	 */
	private void initComponents() {
		// Placeholder titles; translateLabels overwrites them with translated texts.
		paramBorder = new TitledBorder("MOD_CAL_TITLE_TYRE");
		wklBorder = new TitledBorder("MOD_CAL_TITLE_WKL");
		setLayout(new GridBagLayout());
		setOpaque(true);

		// These fields are replaced before any panel is built, so the panels and getters all use
		// these new instances.
		fieldTyrePressure   = new BoundedNumericField(createFormat(1, 4, 0, 1));
		// Pressure must lie between 1 and 2000; the four-digit document set below matches this
		// bound.
		fieldTyrePressure.setRange(1.00, 2000.00);
		fieldCorrectionValue   = new BoundedNumericField(createFormat(1, 1, 1, 1));
		// The correction value may be negative; it is held to -9.9 to 9.9 with one decimal.
		fieldCorrectionValue.setRange(-9.9, 9.9);
		fieldWidth          = new BoundedNumericField(createFormat(1, 5, 0, 0));
        // Width, k and their variants allow 0 to 99999 (five digits), while getWidthValue and getK
        // treat 0 as no value.
        fieldWidth.setRange((long) 0, (long) 99999);
        fieldWidthNew       = new BoundedNumericField(createFormat(1, 5, 0, 0));
        fieldWidthNew.setRange((long) 0, (long) 99999);
        fieldWidthOld       = new BoundedNumericField(createFormat(1, 5, 0, 0));
        fieldWidthOld.setRange((long) 0, (long) 99999);
		fieldK              = new BoundedNumericField(createFormat(1, 5, 0, 0));
		fieldK.setRange((long) 0, (long) 99999);
		fieldKAlt           = new BoundedNumericField(createFormat(1, 5, 0, 0));
		fieldKAlt.setRange((long) 0, (long) 99999);
		fieldL              = new BoundedNumericField(createFormat(1, 4, 0, 0));
		// l values allow 0 to 9999, matching the four-digit documents set further down.
		fieldL.setRange((long) 0, (long) 9999);
		fieldLAlt           = new BoundedNumericField(createFormat(1, 4, 0, 0));
		fieldLAlt.setRange((long) 0, (long) 9999);
		fieldTreadDepth     = new BoundedNumericField(createFormat(1, 3, 1, 2));
		fieldTreadDepth.setRange((double) 0, (double) 100);
		// The shared manufacturer set also feeds the auto-completion list of the combo.
		fieldManufacturer.setAutoCompletionList(tyreManufacturers);
		new LimitedAutoCompletion(fieldManufacturer.getComboBox(), 30);
		// Each document caps input length: 30 for size and gear text, 5 for width and k fields, 4
		// for l, pressure and correction value.
		fieldTyreSize.setDocument(new DigitLimitDocument(30));
		fieldCorrectionValue.setDocument(new DigitLimitDocument(4));
		fieldWidth.setDocument(new DigitLimitDocument(5));
        fieldWidthNew.setDocument(new DigitLimitDocument(5));
        fieldWidthOld.setDocument(new DigitLimitDocument(5));
		fieldK.setDocument(new DigitLimitDocument(5));
		fieldKAlt.setDocument(new DigitLimitDocument(5));
		fieldL.setDocument(new DigitLimitDocument(4));
		fieldLAlt.setDocument(new DigitLimitDocument(4));
		fieldTreadDepth.setDocument(new DigitLimitDocument(5));
		fieldTyrePressure.setDocument(new DigitLimitDocument(4));
		fieldGearParam.setDocument(new DigitLimitDocument(30));
		// Mandatory flags come from CalibrationSettings per ReportField. The second argument is
		// !analog only for tyre size, l, width and k, and false for every other field.
		fieldTyreSize.configure(CalibrationSettings.isMandatory(ReportField.TYRE_TYRE_SIZE), !analog);
		fieldManufacturer.configure(CalibrationSettings.isMandatory(ReportField.TYRE_MANUFACTURER), false);
		fieldL.configure(CalibrationSettings.isMandatory(ReportField.TYRE_L), !analog);
		fieldWidth.configure(CalibrationSettings.isMandatory(ReportField.TYRE_W), !analog);
        fieldWidthNew.configure(CalibrationSettings.isMandatory(ReportField.TYRE_W_NEW), false);
        fieldWidthOld.configure(CalibrationSettings.isMandatory(ReportField.TYRE_W_OLD), false);
		fieldK.configure(CalibrationSettings.isMandatory(ReportField.TYRE_K), !analog);
		fieldTyrePressure.configure(CalibrationSettings.isMandatory(ReportField.TYRE_TYRE_PRESSURE), false);
		fieldCorrectionValue.configure(CalibrationSettings.isMandatory(ReportField.TYRE_CORRECTION_VALUE), false);
		fieldKAlt.configure(CalibrationSettings.isMandatory(ReportField.TYRE_K_ALT), false);
		fieldLAlt.configure(CalibrationSettings.isMandatory(ReportField.TYRE_L_ALT), false);
		fieldTreadDepth.configure(CalibrationSettings.isMandatory(ReportField.TYRE_TYRE_TREAD_DEPTH), false);
		fieldGearParam.configure(CalibrationSettings.isMandatory(ReportField.TYRE_GEAR_PARAM), false);
		fieldRemarks.configure(CalibrationSettings.isMandatory(ReportField.TYRE_REMARKS), false);
		checkTread.configure(CalibrationSettings.isMandatory(ReportField.TYRE_TREAD), false);
		checkOption1.configure(CalibrationSettings.isMandatory(ReportField.TYRE_OPTION1), false);
		comboTyreType.setEditable(false);
		// The translated texts are the combo items themselves, so getTyreType and setTyreType work
		// with translated strings.
		comboTyreType.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TYPE_RADIAL"));
		comboTyreType.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRE_TYPE_DIAGONAL"));
		comboMeasuringMethod.setEditable(false);
		// Only visible methods become entries, in the order street, roll, break; with none visible
		// the combo stays empty.
		if (CalibrationSettings.isVisible(ReportField.TYRE_MEASURING_METHOD_STREET))
			comboMeasuringMethod.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_STREET"));
		if (CalibrationSettings.isVisible(ReportField.TYRE_MEASURING_METHOD_ROLL))
			comboMeasuringMethod.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_ROLL"));
		if (CalibrationSettings.isVisible(ReportField.TYRE_MEASURING_METHOD_BREAK))
			comboMeasuringMethod.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_BREAK"));
		// The listener is attached before the first selection is set. JComboBox already selects
		// the first item on its first addItem, so setSelectedIndex(0) normally fires no change.
		comboMeasuringMethod.addItemListener(this);
		// Guards the empty case, where setSelectedIndex(0) would throw an
		// IllegalArgumentException.
		if (comboMeasuringMethod.getItemCount() > 0)
		{
			comboMeasuringMethod.setSelectedIndex(0);
		}

		// This sets the correction field's start state from the selected method directly instead
		// of relying on an event from the initial selection.
		if (CalibrationSettings.isVisible(ReportField.TYRE_MEASURING_METHOD)) {
			Object selectedMethod = comboMeasuringMethod.getSelectedItem();
			// A null selection (empty combo) compares unequal to both texts, so the correction
			// field then starts disabled.
			boolean allowsCorrection = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_ROLL").equals(selectedMethod)
				|| translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_BREAK").equals(selectedMethod);
			labelCorrectionValue.setEnabled(allowsCorrection);
			fieldCorrectionValue.setEnabled(allowsCorrection);
			fieldCorrectionValue.refreshState();
		}

		Insets insets = new Insets(2, 4, 2, 4);
		// The filler at row 4 takes weighty 1.0, absorbing spare height so both sub-panels stay at
		// the top; rows 2 and 3 stay empty.
		JPanel panelFill = new JPanel();
		panelFill.setOpaque(true);
		// The sub-panels are built after all fields are configured. createWklPanel also records
		// rowIndexL, rowIndexGear and the shown flags that later methods rely on.
		panelParam = createParamPanel();
		panelWkl = createWklPanel();

		// Add all panels.
		if (CalibrationSettings.isVisible(ReportField.PANEL_TYRE_PARAM))
			add(panelParam, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		if (CalibrationSettings.isVisible(ReportField.PANEL_TYRE_WKL))
			add(panelWkl, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(panelFill, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	}

	/**
	 * Create the parameter panel.
	 * @return the tyre parameter panel
	 */
	private JPanel createParamPanel() {
		// Rows are added in a fixed order, and rowCount advances only for rows actually added, so
		// hidden fields leave no empty grid rows.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(paramBorder);
		panel.setOpaque(true);

		Insets insets = new Insets(2, 4, 2, 4);
		int rowCount = 0;

		if (CalibrationSettings.isVisible(ReportField.TYRE_MANUFACTURER)) {
			panel.add(labelManufacturer, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			panel.add(fieldManufacturer, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings.isVisible(ReportField.TYRE_TYPE)) {
			panel.add(labelTyreType, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			panel.add(comboTyreType, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings.isVisible(ReportField.TYRE_TYRE_SIZE)) {
			panel.add(labelTyreSize, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			panel.add(fieldTyreSize, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			// The option checkbox sits in column 3 of the tyre size row, so it appears only when
			// TYRE_TYRE_SIZE is visible too.
			if (CalibrationSettings.isVisible(ReportField.TYRE_OPTION1))
			{
				panel.add(checkOption1, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			rowCount++;
		}
		// One row is used when either the depth or the tread checkbox is visible. The depth parts
		// take columns 0 to 2 and the checkbox takes column 3.
		if (CalibrationSettings.isVisible(ReportField.TYRE_TREAD) || CalibrationSettings.isVisible(ReportField.TYRE_TYRE_TREAD_DEPTH))
		{
			if (CalibrationSettings.isVisible(ReportField.TYRE_TYRE_TREAD_DEPTH)) {
				panel.add(labelTreadDepth, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
				panel.add(fieldTreadDepth, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
				panel.add(labelUnit, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(ReportField.TYRE_TREAD))
			{
				panel.add(checkTread, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			}
			rowCount++;
		}
		if (CalibrationSettings.isVisible(ReportField.TYRE_TYRE_PRESSURE)) {
			panel.add(labelTyrePressure, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			panel.add(fieldTyrePressure, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			panel.add(labelPressure, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings.isVisible(ReportField.TYRE_MEASURING_METHOD)) {
			panel.add(labelMeasuringMethod, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			// Spans columns 1 to 3, so the combo covers the field and unit columns of the rows
			// above.
			panel.add(comboMeasuringMethod, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings.isVisible(ReportField.TYRE_REMARKS))
		{
			// make a preferred size for the remarks
			fieldRemarks.setPreferredSize(new Dimension(0, 45));
			JScrollPane jScroll  = new JScrollPane(fieldRemarks);
			jScroll.getViewport().setOpaque(false);
			jScroll.getViewport().setBackground(Color.WHITE);
			jScroll.setOpaque(false);
			jScroll.getViewport().add(fieldRemarks);
			panel.add(labelRemarks, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			// weighty 1.0 lets the remarks row take spare height inside the parameter panel.
			panel.add(jScroll, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			rowCount++;
		}
		if (CalibrationSettings.isVisible(ReportField.TYRE_CORRECTION_VALUE)) {
			panel.add(labelCorrectionValue, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			panel.add(fieldCorrectionValue, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		return panel;
	}

	/**
	 * Create the WKL panel.
	 * @return the WKL panel
	 */
	private JPanel createWklPanel() {
		// Like createParamPanel, this adds only visible rows. It also stores the row numbers and
		// flags that setMechanical and showLengthAlt need for adding rows later.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(wklBorder);
		panel.setOpaque(true);

		Insets insets   = new Insets(2, 4, 2, 4);
		int rowCount = 0;

		if (CalibrationSettings.isVisible(ReportField.TYRE_W)) {
            // With TYRE_W_OLD visible, the row holds fieldWidth and fieldWidthOld side by side
            // under labelWidthOld. Otherwise fieldWidth spans both columns under labelWidthAlt.
            // fieldWidthOld is only placed when TYRE_W is visible too.
            if (CalibrationSettings.isVisible(ReportField.TYRE_W_OLD)) {
                panel.add(labelWidthOld, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
                panel.add(fieldWidth, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
                panel.add(fieldWidthOld, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
                panel.add(labelUnitKmWidth, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            } else {
                panel.add(labelWidthAlt, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
                panel.add(fieldWidth, new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
                panel.add(labelUnitKmWidth, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            }
			rowCount++;
		}
        if (CalibrationSettings.isVisible(ReportField.TYRE_W_NEW)) {
            panel.add(labelWidthNew, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            panel.add(fieldWidthNew, new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            panel.add(labelUnitKmL, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            rowCount++;
        }
		// Three layouts: only k puts fieldK across columns 1 and 2, only k-alt does the same with
		// fieldKAlt, and both split the row with fieldK in column 1 and fieldKAlt in column 2.
		if (CalibrationSettings.isVisible(ReportField.TYRE_K) || CalibrationSettings.isVisible(ReportField.TYRE_K_ALT))
		{
			panel.add(labelKAlt, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			if (CalibrationSettings.isVisible(ReportField.TYRE_K) && !CalibrationSettings.isVisible(ReportField.TYRE_K_ALT)) {
				panel.add(fieldK, new GridBagConstraints(1, rowCount, 2, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			else if (!CalibrationSettings.isVisible(ReportField.TYRE_K) && CalibrationSettings.isVisible(ReportField.TYRE_K_ALT)) {
				panel.add(fieldKAlt, new GridBagConstraints(1, rowCount, 2, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			else {
				panel.add(fieldK, new GridBagConstraints(1, rowCount, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
				panel.add(fieldKAlt, new GridBagConstraints(2, rowCount, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			panel.add(labelUnitKmK, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			rowCount++;
		}
		// Recorded before the l row is added, so showLengthAlt can put fieldLAlt into column 2 of
		// this row even when no l row was built here.
		rowIndexL = rowCount;
		if (CalibrationSettings.isVisible(ReportField.TYRE_L) || CalibrationSettings.isVisible(ReportField.TYRE_L_ALT))
		{
			panel.add(labelLengthAlt, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			if (CalibrationSettings.isVisible(ReportField.TYRE_L)) {
				panel.add(fieldL, new GridBagConstraints(1, rowCount, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(ReportField.TYRE_L_ALT)) {
				panel.add(fieldLAlt, new GridBagConstraints(2, rowCount, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
				// Marks fieldLAlt as already placed so showLengthAlt does not add it again.
				lengthAltShown = true;
			}
			panel.add(labelMm, new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			rowCount++;
		}
		// The gear row goes here only for an analog panel; otherwise setMechanical may add it
		// later at this same row.
		rowIndexGear = rowCount;
		if (CalibrationSettings.isVisible(ReportField.TYRE_GEAR_PARAM) && analog)
		{
			panel.add(labelGearParam, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			panel.add(fieldGearParam, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			gearParamShown = true;
			fieldGearParam.setEnabled(true);
			rowCount++;
		}
		return panel;
	}

	/**
	 * @return the tyre parameter panel
	 */
	public JPanel getParamPanel() {
		return panelParam;
	}

	/**
	 * @return the WKL panel
	 */
	public JPanel getWklPanel() {
		return panelWkl;
	}

	/**
	 * Add the visible panels to this panel again.
	 */
	public void relayoutPanels() {
		Insets insets = new Insets(2, 4, 2, 4);

		// Add all panels.
		if (CalibrationSettings.isVisible(ReportField.PANEL_TYRE_PARAM))
			add(panelParam, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		if (CalibrationSettings.isVisible(ReportField.PANEL_TYRE_WKL))
			add(panelWkl, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	}


	/**
	 * Show the width and length fields and hide the alternative length field.
	 */
	public void showWidthAndLength() {
		labelWidthAlt.setVisible(true);
		fieldWidth.setVisible(true);
		labelUnitKmWidth.setVisible(true);
		labelWidthAlt.setEnabled(true);
		fieldWidth.setEnabled(true);
		labelUnitKmWidth.setEnabled(true);
		labelLengthAlt.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_LLAlt"));
		labelLengthAlt.setVisible(true);
		fieldL.setVisible(true);
		labelMm.setVisible(true);
		labelLengthAlt.setEnabled(true);
		fieldL.setEnabled(true);
		labelMm.setEnabled(true);
		fieldLAlt.setVisible(false);
		fieldLAlt.setEnabled(false);
		fieldWidth.refreshState();
		fieldL.refreshState();
		fieldLAlt.refreshState();
		revalidate();
	}
	/**
	 * Hide the width field and show a second field of length to enter a second value.
	 */
	public void showLengthAlt() {
		labelWidthAlt.setVisible(false);
		fieldWidth.setVisible(false);
		labelUnitKmWidth.setVisible(false);
		labelWidthAlt.setEnabled(false);
		fieldWidth.setEnabled(false);
		labelUnitKmWidth.setEnabled(false);
		fieldWidth.refreshState();
		// fieldLAlt is added to the panel once; either way it is shown, with the label switched to
		// the plain L text.
		if (!lengthAltShown) {
			// Column 2 of rowIndexL matches where createWklPanel puts fieldLAlt, so either path
			// gives the same layout.
			panelWkl.add(fieldLAlt, new GridBagConstraints(2, rowIndexL, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
			lengthAltShown = true;
		}
		labelLengthAlt.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_L"));
		labelLengthAlt.setVisible(true);
		fieldL.setVisible(true);
		labelMm.setVisible(true);
		labelLengthAlt.setEnabled(true);
		fieldL.setEnabled(true);
		labelMm.setEnabled(true);
		fieldLAlt.setVisible(true);
		fieldLAlt.setEnabled(true);
		// This changes the shared CalibrationSettings flag, not only this field. It must come
		// before configure so the field reads the new mandatory value.
		CalibrationSettings.setMandatory(ReportField.TYRE_L_ALT, true);
		fieldLAlt.configure(CalibrationSettings.isMandatory(ReportField.TYRE_L_ALT), false);
		fieldL.refreshState();
		fieldLAlt.refreshState();
		revalidate();
	}
	/**
	 * Hide the width and length fields.
	 */
	public void hideWidthAndLength() {
		labelWidthAlt.setVisible(false);
		fieldWidth.setVisible(false);
		labelUnitKmWidth.setVisible(false);
		labelWidthAlt.setEnabled(false);
		fieldWidth.setEnabled(false);
		labelUnitKmWidth.setEnabled(false);
		labelLengthAlt.setText(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_LLAlt"));
		labelLengthAlt.setVisible(false);
		fieldL.setVisible(false);
		labelMm.setVisible(false);
		labelLengthAlt.setEnabled(false);
		fieldL.setEnabled(false);
		labelMm.setEnabled(false);
		fieldLAlt.setVisible(false);
		fieldLAlt.setEnabled(false);
		fieldWidth.refreshState();
		fieldL.refreshState();
		fieldLAlt.refreshState();
		revalidate();
	}

	/**
	 * Show the tyre type combo box in the tyre parameters panel.
	 */
	public void showTyreType() {
		// Visibility and enabled state are set together; revalidate is needed because the row
		// appears again.
		labelTyreType.setVisible(true);
		labelTyreType.setEnabled(true);
		comboTyreType.setVisible(true);
		comboTyreType.setEnabled(true);
		revalidate();
	}
	/**
	 * Hide the tyre type combo box in the tyre parameters panel.
	 */
	public void hideTyreType() {
		// The combo keeps its selected item while hidden, so getTyreType still returns it.
		labelTyreType.setVisible(false);
		labelTyreType.setEnabled(false);
		comboTyreType.setVisible(false);
		comboTyreType.setEnabled(false);
		revalidate();
	}

	/**
	 * Handle a action of the comboboxes.
	 *
	 * @param e Object of the action
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof JComboBox) {
			JComboBox cb = (JComboBox) e.getSource();
			if (cb.equals(comboMeasuringMethod)) {
				String text = (String) cb.getSelectedItem();
				// Roll and break enable the correction value. Any other method, such as street,
				// disables it.
				if (text.equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_ROLL"))) {
					labelCorrectionValue.setEnabled(true);
					fieldCorrectionValue.setEnabled(true);
					fieldCorrectionValue.refreshState();
				}
				else if (text.equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_METHODE_BREAK"))) {
					labelCorrectionValue.setEnabled(true);
					fieldCorrectionValue.setEnabled(true);
					fieldCorrectionValue.refreshState();
				}
				else {
					labelCorrectionValue.setEnabled(false);
					fieldCorrectionValue.setEnabled(false);
					// Clearing the text makes getCorrectionValue return NaN while a method without
					// correction is selected.
					fieldCorrectionValue.setText("");
					fieldCorrectionValue.refreshState();
				}
			}
		}
	}
	/**
	 * Check if changes to the tyre data has been made by the user.
	 * @param isAgb If there is an AGB connected
	 * @param isTacho If there is a valrotix connected
	 * @return Flag, if changes have been made
	 */
	public boolean hasChanges(boolean isAgb, boolean isTacho) {
		// Every visible field is queried with a non-short-circuit |=, so each field's
		// check runs even after an earlier one returned true.
		boolean retVal = false;
		// Width, k and l fields count only when the WKL panel is visible. The parameter fields
		// count only for a connected valrotix with PANEL_TYRE_PARAM or a connected AGB with
		// PANEL_TYRE_PARAM_AGB.
		if (CalibrationSettings.isVisible(ReportField.PANEL_TYRE_WKL)) {
			if (CalibrationSettings.isVisible(ReportField.TYRE_K))
				retVal |= fieldK.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_K_ALT))
				retVal |= fieldKAlt.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_L))
				retVal |= fieldL.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_L_ALT))
				retVal |= fieldLAlt.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_W))
				retVal |= fieldWidth.isMissing();
            if (CalibrationSettings.isVisible(ReportField.TYRE_W_NEW))
                retVal |= fieldWidthNew.isMissing();
            if (CalibrationSettings.isVisible(ReportField.TYRE_W_OLD))
                retVal |= fieldWidthOld.isMissing();
		}
		// For example, with PANEL_TYRE_PARAM visible, isTacho false and isAgb true but
		// PANEL_TYRE_PARAM_AGB hidden, no parameter field is checked at all.
		if ((CalibrationSettings.isVisible(ReportField.PANEL_TYRE_PARAM) && isTacho) ||
			(CalibrationSettings.isVisible(ReportField.PANEL_TYRE_PARAM_AGB) && isAgb)) {
			if (CalibrationSettings.isVisible(ReportField.TYRE_TYRE_SIZE))
				retVal |= fieldTyreSize.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_TYRE_PRESSURE))
				retVal |= fieldTyrePressure.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_REMARKS))
				retVal |= fieldRemarks.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_TYRE_TREAD_DEPTH))
				retVal |= fieldTreadDepth.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_TREAD))
				retVal |= checkTread.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_OPTION1))
				retVal |= checkOption1.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_CORRECTION_VALUE))
				retVal |= fieldCorrectionValue.isMissing();
			if (CalibrationSettings.isVisible(ReportField.TYRE_MANUFACTURER))
				retVal |= fieldManufacturer.isMissing();
		}
		// True if any checked field's isMissing returned true, and false when no field was checked
		// at all.
		return retVal;
	}
	/**
	 * verify the entered values for consistency
	 * @return the string "true" if input is consistent, else a message describing the deviation
	 */
  @Override
	public String getVerificationMessage() {
		// The k/width and k/l checks run only when k, k-alt, l and width are all visible. Any
		// other combination returns "true" without reading the fields.
		if (CalibrationSettings.isVisible(ReportField.TYRE_K) &&
			CalibrationSettings.isVisible(ReportField.TYRE_K_ALT) &&
			CalibrationSettings.isVisible(ReportField.TYRE_L) &&
			CalibrationSettings.isVisible(ReportField.TYRE_W)) {
			String result = null;
			boolean klValuesOk = true;
			long k      = getLong(fieldK);
			long kOld   = getLong(fieldKAlt);
			long l      = getLong(fieldL);
			long lOld   = getLong(fieldLAlt);
			long width  = getLong(fieldWidth);
			// The pair check needs both old values; if either is 0 or less, klValuesOk stays true.
			// The int casts keep the values exact because the field ranges end at 99999.
			if (kOld > 0 && lOld > 0)  {
				CalibrationChecker klCheck = new CalibrationChecker(null, null, null, 0L, new InspectionConfig());
				klValuesOk = klCheck.checkCalibrationPair(false, 0L, 0L, (int)k, (int)kOld, (int)l, (int)lOld);
			}
			// Check for significant deviation
			float ratio = fieldWidth.isVisible() ? (float)k/width : 1.0f;
			// Allowed deviation is 1% when not mechanical and 2% when mechanical. For example, k
			// 8000 and width 8100 give about 0.9877, which fails here but passes the mechanical
			// test below.
			if (!mechanical && (ratio < 0.99f || ratio > 1.01f))
			{
				result = translator.getString("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG1");
				result = result + "\n";
				result = result + String.format(translator.getString("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_ONE_VALUE_MSG"),
				                                translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWAlt"));
			}
			else if (mechanical && (ratio < 0.98f || ratio > 1.02f))
			{
				result = translator.getString("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG1");
				result = result + "\n";
				result = result + String.format(translator.getString("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_ONE_VALUE_MSG"),
				                                translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_WWAlt"));
			}
			if (!klValuesOk) {
				// The MSG1 header is written only once: it is started here if the ratio check left
				// no message, and otherwise a line break is appended.
				if (result == null)
				{
					result = translator.getString("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG1");
					result = result + "\n";
				}
				else
				{
					result = result + "\n";
				}
				result = result + String.format(translator.getString("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_TWO_VALUE_MSG"),
				                                translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_KKAlt"),
				                                translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_LLAlt"));
			}

			// Any failure ends with a line break and MSG2; with no failure the literal string
			// "true" is returned, which callers compare against.
			if (result != null)
			{
				result = result + "\n";
				result = result + translator.getString("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_MSG2");
				return (result);
			}
			else
			{
				return new Boolean(true).toString();
			}			
		}
		return new Boolean(true).toString();
	}
}

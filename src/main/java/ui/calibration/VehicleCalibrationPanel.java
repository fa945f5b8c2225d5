/*
 * Builds a calibration form panel with four titled sections: method checkboxes and method list,
 * vehicle data, tacho data and sensor data. Each section, and each control inside it, is added
 * only when CalibrationSettings marks its ReportField visible. Callers fill and read the form
 * through paired setters and getters; numeric getters return -1 for an empty field, and most text
 * getters turn null into an empty string. Checkbox and combo-box changes arrive in
 * itemStateChanged, which toggles related controls and reports the change as an ActionEvent with a
 * fixed command string. The constructor must run initControls before applyTranslations, and
 * hasMissingFields checks only the sections whose shown flag is currently set.
 */
package ui.calibration;

import app.calibration.fields.CalibrationSettings;
import app.calibration.fields.ReportField;

import app.form.swing.AutoCompleteComboPanel;
import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.form.swing.CollatedString;
import app.form.swing.DateField;
import app.form.swing.DropdownBox;
import app.form.swing.LimitedAutoCompletion;
import app.form.swing.MandatoryRadioButton;
import app.form.swing.SwitchCheckBox;

import app.ui.focus.DigitLimitDocument;

import app.i18n.Translation;
import app.i18n.Translations;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Form panel that also listens to its own checkboxes and combo boxes. Field visibility comes from
 * CalibrationSettings while the layout is built, so a setting changed later affects only code that
 * queries it again, such as getApprovalNo, getTachoBrand, setTachoSensorPanelsVisible and
 * hasMissingFields.
 */
public class VehicleCalibrationPanel extends BasePanel2 implements ItemListener
{

	private static final long serialVersionUID = -3335700303181769389L;


	/**
	 * Sub-panels built once in initControls. tachoPanel and sensorPanel keep existing after
	 * removal, so setTachoSensorPanelsVisible can add the same instances back.
	 */
	private JPanel methodPanel;
	private JPanel vehiclePanel;
	private JPanel tachoPanel;
	private JPanel sensorPanel;
	/**
	 * Borders are created with placeholder titles in initControls, which the create*Panel methods
	 * then attach. applyTranslations replaces the titles afterwards, so it needs these fields to
	 * be non-null.
	 */
	private TitledBorder calibrationBorder;
	private TitledBorder vehicleBorder;
	private TitledBorder tachoBorder;
	private TitledBorder sensorBorder;
	
	/**
	 * These checkboxes, plus vrnAvailableBox and mechTcoBox, get this panel as item listener in
	 * initControls. Any state change on them, including one made through a setter, can therefore
	 * reach itemStateChanged.
	 */
	private SwitchCheckBox imsCheckBox = new SwitchCheckBox();
	private SwitchCheckBox m1n1CheckBox = new SwitchCheckBox();
	private SwitchCheckBox check57dBox = new SwitchCheckBox();
	private SwitchCheckBox check57bBox = new SwitchCheckBox();
	private JLabel methodLabel = new JLabel();
	private DropdownBox methodComboBox = new DropdownBox();
	private JLabel vinLabel = new JLabel();
	private JLabel vrnLabel = new JLabel();
	private JLabel manufacturerLabel = new JLabel();
	private JLabel workingSheetLabel = new JLabel();
	private JLabel serialNumberLabel = new JLabel();
	private JLabel registrationDateLabel = new JLabel();
	private JLabel vehicleType2Label = new JLabel();
	private JLabel grossWeightLabel = new JLabel();
	private JLabel categoryLabel = new JLabel();
	private BoundedNumericField vinField = new BoundedNumericField();
	private BoundedNumericField vrnField = new BoundedNumericField();
	/**
	 * Inverted meaning: when this box is selected, isVrnAvailable returns false and the VRN field
	 * and label are disabled.
	 */
	private SwitchCheckBox vrnAvailableBox = new SwitchCheckBox();
	private AutoCompleteComboPanel vehicleManufacturerBox = new AutoCompleteComboPanel();
	private AutoCompleteComboPanel vehicleTypeBox = new AutoCompleteComboPanel();
	/**
	 * Items are added only for the vehicle kinds that CalibrationSettings marks visible. The
	 * position of each item therefore depends on the settings, which matters for the index-based
	 * getter and setter.
	 */
	private DropdownBox type2Combo = new DropdownBox();
	private BoundedNumericField grossWeightField = new BoundedNumericField();
	/**
	 * The date field is built with the UTC time zone. Dates passed to setRegistrationDate and
	 * returned by getRegistrationDate go through this field.
	 */
	private DateField registrationDateField = new DateField(TimeZone.getTimeZone("UTC"), true);
	private BoundedNumericField workingSheetField = new  BoundedNumericField(); 
	private BoundedNumericField serialNumberField = new  BoundedNumericField(); 
	private SwitchCheckBox adrBox = new SwitchCheckBox();
	private BoundedNumericField categoryField = new BoundedNumericField();
	private BoundedNumericField tachoBrandField = new BoundedNumericField();
	private JLabel tachoTypeLabel = new JLabel();
	private JLabel tachoNumberLabel = new JLabel();
	private JLabel odometerBeforeLabel = new JLabel();
	private JLabel kmLabel = new JLabel();
	private JLabel rangeVLabel = new JLabel();
	private JLabel speedUnitLabel = new JLabel();
	private JLabel measurementRangeLabel = new JLabel();
	private JLabel measurementUnitLabel = new JLabel();
	private JLabel approvalNoLabel = new JLabel();
	private SwitchCheckBox mechTcoBox = new SwitchCheckBox();
	private AutoCompleteComboPanel tachoTypeBox = new AutoCompleteComboPanel();
	private BoundedNumericField tachoBrand2Field = new BoundedNumericField();
	private DropdownBox tachoBrandCombo = new DropdownBox();
	private BoundedNumericField tachoSerialField = new BoundedNumericField();
	private BoundedNumericField tachoManufacturingDateField = new BoundedNumericField();
	/**
	 * The initializer instances of the odometer, rangeV, gross-weight and measurement-range fields
	 * are replaced in initControls by instances with a format and range. The replacements happen
	 * before layout, so the replacements are the ones placed on screen.
	 */
	private BoundedNumericField odometerBeforeField = new BoundedNumericField();
	private BoundedNumericField odometerAfterField = new BoundedNumericField();
	private BoundedNumericField rangeVField = new BoundedNumericField();
	private BoundedNumericField measurementRangeField = new BoundedNumericField();
	private BoundedNumericField approvalNoField = new BoundedNumericField();
	/**
	 * Alternative to approvalNoField. createValrotixPanel places only one of the two, and
	 * getApprovalNo reads whichever the visibility flags select.
	 */
	private AutoCompleteComboPanel approvalListBox = new AutoCompleteComboPanel();
	private JLabel sensorSerialLabel = new JLabel();
	private JLabel sensorManufacturerLabel = new JLabel();
	private JLabel sensorApprovalLabel = new JLabel();
	private BoundedNumericField sensorSerialField = new  BoundedNumericField(); 
	private BoundedNumericField sensorManufacturingDateField = new  BoundedNumericField(); 
	private BoundedNumericField sensorManufacturerField = new BoundedNumericField();
	private BoundedNumericField sensorApprovalField = new  BoundedNumericField(); 
	/**
	 * The three sensor buttons share a ButtonGroup set up in initControls, so selecting one
	 * deselects the others.
	 */
	private MandatoryRadioButton hallSensorBox = new MandatoryRadioButton();
	private MandatoryRadioButton kryptoSensorBox = new MandatoryRadioButton();
	private MandatoryRadioButton inductiveSensorBox = new MandatoryRadioButton();

	private TreeSet vehicleManufacturers;
	private TreeSet vehicleTypes;
	private TreeSet tachoTypes;
	private TreeSet tachoApprovals;
	/**
	 * Set only by the method-combo branch of itemStateChanged: true for the 2-year choice and
	 * false for every other handled choice. It starts as false.
	 */
	private boolean twoYearInspection;
	/**
	 * Each flag records whether its sub-panel is currently added to this container.
	 * hasMissingFields skips a section whose flag is false. vehiclePanelShown is set only once, in
	 * initControls.
	 */
	private boolean tachoPanelShown = false;
	private boolean sensorPanelShown = false;
	private boolean vehiclePanelShown = false;
	/**
	 * Stays null until setTachoBrandList is called. While it is null, getTachoBrand, setTachoBrand
	 * and hasMissingFields use tachoBrandField instead of tachoBrandCombo.
	 */
	private String [] tachoBrandList = null;
	/**
	 * Grid position of the brand field in the tacho panel, saved in createValrotixPanel.
	 * setTachoBrandList reuses it to put tachoBrandCombo in the same cell.
	 */
	private GridBagConstraints tachoBrandConstraints;


	/**
	 * The order of steps matters: the four sets must be stored before initControls, because
	 * initControls binds them to the autocomplete boxes. applyTranslations must come after
	 * initControls, because it writes into the borders and labels that initControls creates.
	 */
	public VehicleCalibrationPanel(Translation translation, TreeSet preSetFzHersteller, TreeSet preSetFzTyp, TreeSet preSetTachoTyp, TreeSet preSetTachoApproval, boolean isAnalog) 
	{
		super(translation, isAnalog);
		this.twoYearInspection = false;
		
		this.vehicleManufacturers = preSetFzHersteller;	
		this.vehicleTypes = preSetFzTyp;
		this.tachoTypes = preSetTachoTyp;
		this.tachoApprovals = preSetTachoApproval;
		initControls();
		applyTranslations();
	}

	/**
	 * Adds the trimmed text of the manufacturer box to the set when it is not empty and not
	 * already present, then returns the shared set. For example, typing "  Acme " adds "Acme"
	 * once; a later call with the same text changes nothing. Calling this reads and may change
	 * state, so it is not a pure getter.
	 */
	public TreeSet getVehicleManufacturers()
	{
		String text = vehicleManufacturerBox.getText().trim();
		CollatedString element = new CollatedString(text);
		
		if(!vehicleManufacturers.contains(element))
		{
			if(!text.isEmpty())
			{			
				vehicleManufacturers.add(element);
			}
		}
		
		return vehicleManufacturers;
	}

	/**
	 * Same add-if-new-and-non-empty step as getVehicleManufacturers, applied to the vehicle-type
	 * box and its set.
	 */
	public TreeSet getVehicleTypes()
	{
		String text = vehicleTypeBox.getText().trim();
		CollatedString element = new CollatedString(text);
		
		if(!vehicleTypes.contains(element))
		{
			if(!text.isEmpty())
			{			
				vehicleTypes.add(element);
			}
		}
		
		return vehicleTypes;
	}

	/**
	 * Same add-if-new-and-non-empty step, applied to the tacho-type box and its set.
	 */
	public TreeSet getTachoTypes()
	{
		String text = tachoTypeBox.getText().trim();
		CollatedString element = new CollatedString(text);
		
		if(!tachoTypes.contains(element))
		{
			if(!text.isEmpty())
			{
				tachoTypes.add(element);
			}
		}
		
		return tachoTypes;
	}

	/**
	 * Same add-if-new-and-non-empty step, applied to the approval list box and its set. The
	 * approval box is filled from the list even when the layout shows approvalNoField instead.
	 */
	public TreeSet getTachoApprovals()
	{
		String text = approvalListBox.getText().trim();
		CollatedString element = new CollatedString(text);
		
		if(!tachoApprovals.contains(element))
		{
			if(!text.isEmpty())
			{			
				tachoApprovals.add(element);
			}
		}
		
		return tachoApprovals;
	}

	/**
	 * Returns the inherited flag. The constructor sets it, and the GB/IE branch of the
	 * method-combo listener can overwrite it later. After a method selection it may therefore
	 * differ from the value given at construction.
	 */
	public boolean isAnalog()
	{
		return this.analog;
	}

	/**
	 * True only when 57d is ticked and 57b is not. updateTachoEnabledStates uses this to choose
	 * its configuration. For example, 57b ticked and 57d ticked gives false.
	 */
	public boolean isOnly57dSelected()
	{
		return (!is57bSelected() && is57dSelected());
	}

	/**
	 * Returns the inverse of the checkbox, because a ticked box means the VRN is not available.
	 */
	public boolean isVrnAvailable()
	{
		return !vrnAvailableBox.isSelected();
	}
	
	/**
	 * Inverts the argument onto the checkbox. If that changes the box state, itemStateChanged also
	 * runs and updates the registration date. The enable states are then set again here, so the
	 * VRN field and label match the box even when the state did not change and no event fired.
	 */
	public void setVrnAvailable(boolean available) 
	{
		vrnAvailableBox.setSelected(!available);
		if (vrnAvailableBox.isSelected()) 
		{
			vrnField.setEnabled(false);
			vrnLabel.setEnabled(false);
		}
		else
		{	
			vrnField.setEnabled(true);
			vrnLabel.setEnabled(true);
		}
		// Called after the enable change, so the field can update its own display for the new
		// enabled state.
		vrnField.refreshState(); 
	}

	public boolean isImsSelected()
	{
		return imsCheckBox.isSelected();
	}

	/**
	 * A change of state goes through itemStateChanged, which fires EVENT_INSERT_IMS_PAGE or
	 * EVENT_REMOVE_IMS_PAGE. Setting the current value again fires nothing.
	 */
	public void setImsSelected(boolean selected)
	{
		imsCheckBox.setSelected(selected);
	}

	public boolean isM1n1Selected()
	{
		return m1n1CheckBox.isSelected();
	}

	/**
	 * A change of state fires EVENT_INSERT_M1N1_PAGE or EVENT_REMOVE_M1N1_PAGE through
	 * itemStateChanged.
	 */
	public void setM1n1Selected(boolean selected) 
	{
		m1n1CheckBox.setSelected(selected);
	}

	public boolean is57bSelected()
	{
		return check57bBox.isSelected();
	}
	
	/**
	 * Clearing 57b through itemStateChanged also clears and disables IMS and M1N1, ticks 57d and
	 * reconfigures the tacho fields. Ticking it re-enables IMS and M1N1.
	 */
	public void setCheck57b(boolean selected) 
	{
		check57bBox.setSelected(selected);
	}

	public boolean is57dSelected()
	{
		return check57dBox.isSelected();
	}

	/**
	 * Clearing 57d through itemStateChanged ticks 57b again, so a caller cannot leave both boxes
	 * cleared by unticking one at a time.
	 */
	public void setCheck57d(boolean selected) 
	{
		check57dBox.setSelected(selected);
	}
	
	/**
	 * Returns the raw field text without turning null into an empty string, unlike most other text
	 * getters here.
	 */
	public String getWorkingSheetNumber()
	{
		return workingSheetField.getText();
	}

	public void setWorkingSheetNumber(String tfWorkingSheetNumber)
	{
		workingSheetField.setText(tfWorkingSheetNumber);
	}
	
	public String getSerialNumber()
	{
		return serialNumberField.getText();
	}
	
	public void setSerialNumber(String tfVehicleSerialNumber)
	{
		serialNumberField.setText(tfVehicleSerialNumber);
	}

	/**
	 * Blank or whitespace-only text gives -1. Otherwise the untrimmed text goes to Long.parseLong,
	 * which throws NumberFormatException on any non-digit content, including surrounding spaces.
	 * The field range set in initControls is 0 to 99999999.
	 */
	public long getOdometerAfter()
	{
		if(odometerAfterField.getText().trim().length() > 0)
		{
		return Long.parseLong(odometerAfterField.getText());
		}
		return -1;
	}
	
	/**
	 * Only values from 0 up to but not including 16777215 are written. For example, 123456 becomes
	 * "123456", while -1 or 16777215 clear the field, so getOdometerAfter then returns -1.
	 */
	public void setOdometerAfter(long odometer)
	{
		if(odometer >= 0 && odometer < 16777215)
		{
			odometerAfterField.setText(Long.toString(odometer));
		}
		else
		{
			odometerAfterField.setText("");
		}
	}

	/**
	 * Same blank-to--1 and parseLong behaviour as getOdometerAfter, applied to the before field.
	 */
	public long getOdometerBefore()
	{
		if(odometerBeforeField.getText().trim().length() > 0)
		{
			return Long.parseLong(odometerBeforeField.getText());
		}
		return -1;
	}

	/**
	 * Same accepted range and clearing rule as setOdometerAfter.
	 */
	public void setOdometerBefore(long odometer)
	{
		if(odometer >= 0 && odometer < 16777215)
		{
			odometerBeforeField.setText(Long.toString(odometer));
		}
		else
		{
			odometerBeforeField.setText("");
		}
	}

	/**
	 * The sensor getters below turn null field text into an empty string, so callers never receive
	 * null from them.
	 */
	public String getSensorManufacturer()
	{
		String text = sensorManufacturerField.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	public void setSensorManufacturer(String manufacturer)
	{
		sensorManufacturerField.setText(manufacturer);
	}

	public String getSensorManufacturingDate()
	{
		String text = sensorManufacturingDateField.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	public void setSensorManufacturingDate(String date)
	{
		sensorManufacturingDateField.setText(date);
	}

	public String getSensorSerialNumber()
	{
		String text = sensorSerialField.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	public void setSensorSerialNumber(String sensorSerial)
	{
		sensorSerialField.setText(sensorSerial);
	}	

	public String getSensorApprovalNo()
	{
		String text = sensorApprovalField.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	public void setSensorApprovalNo(String sensorApprovalNo)
	{
		sensorApprovalField.setText(sensorApprovalNo);
	}
	
	/**
	 * The three sensor selectors form one ButtonGroup. Selecting one through these setters
	 * deselects the other two, and initControls preselects the Krypto button.
	 */
	public boolean isHallSensor()
	{
		return hallSensorBox.isSelected();
	}
	
	public void setHallSensor(boolean selected)
	{
		hallSensorBox.setSelected(selected);
	}

	public boolean isKryptoSensor()
	{
		return kryptoSensorBox.isSelected();
	}
	
	public void setKryptoSensor(boolean selected)
	{
		kryptoSensorBox.setSelected(selected);
	}
	
	public boolean isInductiveSensor()
	{
		return inductiveSensorBox.isSelected();
	}
	
	public void setInductiveSensor(boolean selected)
	{
		inductiveSensorBox.setSelected(selected);
	}

	/**
	 * Blank gives -1. Otherwise the text is parsed with Long.parseLong, which throws on non-digit
	 * text. The field range is 0 to 999.
	 */
	public long getRangeV()
	{
		if(rangeVField.getText().trim().length() > 0)
		{
		return Long.parseLong(rangeVField.getText());
		}
		return -1;
	}

	/**
	 * Any negative value clears the field; for example, -1 round-trips to -1 through getRangeV.
	 * Non-negative values are written as text with no upper check here.
	 */
	public void setRangeV(long speedRange)
	{
		if(speedRange < 0)
		{
			rangeVField.setText("");
		}
		else
		{
			rangeVField.setText(Long.toString(speedRange));
		}
	}

	/**
	 * Reads approvalNoField unless the settings hide the number and show the list, which is the
	 * same choice createValrotixPanel makes when placing one of them. Null becomes an empty
	 * string.
	 */
	public String getApprovalNo()
	{
		String text = approvalNoField.getText();
		// When the approval list is laid out (number hidden, list visible) its text is used instead of approvalNoField.
		if(!CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_APPROVAL_NO) && CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_APPROVAL_LIST))
		{
			text = approvalListBox.getText();
		}
		if(text == null)
		{
			text = "";
		}
		return text;
	}
	/**
	 * Writes both controls, so the value is present whichever one the layout shows and
	 * getApprovalNo reads.
	 */
	public void setApprovalNo(String approvalNo)
	{
		approvalNoField.setText(approvalNo);
		approvalListBox.setText(approvalNo);
	}

	/**
	 * Uses the combo only when the brand-list flag is visible and setTachoBrandList has stored a
	 * list. This is the same condition hasMissingFields uses to pick which control to check. In
	 * every other case the text field is read.
	 */
	public String getTachoBrand()
	{
		String text = "";
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_BRAND_LIST) && tachoBrandList != null)
		{
			text = tachoBrandCombo.getText();
		}
		else
		{
			text = tachoBrandField.getText();
		}
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	/**
	 * The text field is always written, and the combo as well once a brand list exists.
	 * setTachoBrandList also selects the current field text in the combo when it fills the combo.
	 */
	public void setTachoBrand(String brand)
	{
		tachoBrandField.setText(brand);
		if(tachoBrandList != null)
		{
			tachoBrandCombo.setSelectedItem(brand);
		}
	}

	public void setTachoBrand2(String brand)
	{
		tachoBrand2Field.setText(brand);
	}

	public String getTachoBrand2()
	{
		return tachoBrand2Field.getText();
	}
	
	public String getTachoManufacturingDate()
	{
		String text = tachoManufacturingDateField.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}
	
	public void setTachoManufacturingDate(String tachoManufacturingDate)
	{
		tachoManufacturingDateField.setText(tachoManufacturingDate);
	}
	
	public String getTachoSerialNumber()
	{
		String text = tachoSerialField.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}
		
	public void setTachoSerialNumber(String serialNumber)
	{
		tachoSerialField.setText(serialNumber);
	}

	public String getTachoType()
	{
		String text = tachoTypeBox.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	/**
	 * Skipped entirely when no tacho-type set was given. A value not yet in the set is added to
	 * both the set and the box unless it is empty, and then it is selected. The argument must be
	 * non-null whenever it is not already in the set, because isEmpty is called on it. An empty
	 * string is never added, but selecting it is still attempted.
	 */
	public void setTachoType(String tachoType)
	{
		if(this.tachoTypes != null)
		{
			CollatedString element = new CollatedString(tachoType);
			
			if(!this.tachoTypes.contains(element))
			{
				if(!tachoType.isEmpty())
				{
					this.tachoTypes.add(element);
					this.tachoTypeBox.addItem(element);
				}
			}
			this.tachoTypeBox.setSelectedValue(element);
		}
	}

	public void setMechTco(boolean mechTco)
	{
		mechTcoBox.setSelected(mechTco);
	}

	public boolean isMechTco()
	{
		return mechTcoBox.isSelected();
	}

	public String getVehicleManufacturer()
	{
		String text = vehicleManufacturerBox.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	/**
	 * Same add-if-new, then select steps as setTachoType, applied to the manufacturer set and box.
	 */
	public void setVehicleManufacturer(String vehicleManufacturer)
	{
		if(this.vehicleManufacturers != null)
		{
			CollatedString element = new CollatedString(vehicleManufacturer);
				
			if(!this.vehicleManufacturers.contains(element))
			{
				if(!vehicleManufacturer.isEmpty())
				{
					this.vehicleManufacturers.add(element);
					this.vehicleManufacturerBox.addItem(element);
				}
			}
			this.vehicleManufacturerBox.setSelectedValue(element);
		}
	}

	public String getVehicleType()
	{
		String text = vehicleTypeBox.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	/**
	 * Same add-if-new, then select steps as setTachoType, applied to the vehicle-type set and box.
	 */
	public void setVehicleType(String vehicleType)
	{
		if(this.vehicleTypes != null)
		{
			CollatedString element = new CollatedString(vehicleType);
			
			if(!this.vehicleTypes.contains(element))
			{
				if(!vehicleType.isEmpty())
				{
					this.vehicleTypes.add(element);
					this.vehicleTypeBox.addItem(element);
				}
			}
			this.vehicleTypeBox.setSelectedValue(element);
		}
	}
	
	public String getVin()
	{
		String text = vinField.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	public void setVin(String vin)
	{
		vinField.setText(vin);
	}

	public String getVrn()
	{
		String text = vrnField.getText();
		if(text == null)
		{
			text = "";
		}
		return text;
	}

	/**
	 * After writing the text, re-applies the enabled state from vrnAvailableBox. A ticked box
	 * disables the field and label, so a VRN set while the VRN is unavailable is kept but cannot
	 * be edited.
	 */
	public void setVrn(String vrn)
	{
		vrnField.setText(vrn);
		if (vrnAvailableBox.isSelected()) 
		{
			vrnField.setEnabled(false);
			vrnLabel.setEnabled(false);
		}
		else
		{	
			vrnField.setEnabled(true);
			vrnLabel.setEnabled(true);
		}
		vrnField.refreshState();
	}

	/**
	 * -1 means empty. Otherwise the value comes from getDouble within the field range
	 * 0..99999.9.
	 */
	public double getGrossWeight()
	{
		if(grossWeightField.getText().trim().length() > 0)
		{
		return getDouble(grossWeightField);
		}
		return -1;
	}

	/**
	 * Any value above -1 goes to setValue; for example, 7500.0 is shown in the field. -1 or
	 * anything below clears it, which getGrossWeight reports back as -1.
	 */
	public void setGrossWeight(double vehicleGrossWeight)
	{
		if(vehicleGrossWeight > -1)
		{
			grossWeightField.setValue(vehicleGrossWeight);
		}
		else
		{
			grossWeightField.setText("");
		}
	}
		
	public Date getRegistrationDate()
	{
		return registrationDateField.getDate();
	}
	
	public void setRegistrationDate(Date date)
	{
		registrationDateField.setDate(date);
	}

	/**
	 * The index counts only the items added for visible type flags. For example, with BUS hidden,
	 * TRUCK is index 0 rather than 1, so stored indices are only meaningful under the same
	 * settings.
	 */
	public long getVehicleType2Index()
	{
		return type2Combo.getSelectedIndex();
	}

	/**
	 * Ignored when the index is negative or the combo has no items. Otherwise the long is cast to
	 * int and selected, which goes through itemStateChanged for the type2 combo.
	 */
	public void setVehicleType2Index(long data)
	{
		if(data >= 0 && type2Combo.getItemCount() > 0)
		{
			type2Combo.setSelectedIndex((int)data);
		}
	}

	public boolean isAdr()
	{
		return adrBox.isSelected();
	}

	public void setAdr(boolean adr)
	{
		adrBox.setSelected(adr);
	}

	/**
	 * Returns "" when no method items were added because all method flags are hidden. Otherwise it
	 * returns the display text of the selected item, which is a translated string.
	 */
	public String getMethodName()
	{
		String ret = "";
		
		if(this.methodComboBox.getItemCount() > 0)
		{
			ret = this.methodComboBox.getSelectedItem().toString();
		}
		
		return ret;
	}
	
	/**
	 * The argument must equal one of the translated item strings. A matching selection reaches
	 * itemStateChanged and can change analog, twoYearInspection and the odometer controls.
	 */
	public void setMethodName(String methodName)
	{
		this.methodComboBox.setSelectedItem(methodName);
	}
	
	/**
	 * -1 when the combo is empty. Like the type2 index, the position depends on which method flags
	 * added items.
	 */
	public int getMethodIndex()
	{
		int ret = -1;
		
		if(this.methodComboBox.getItemCount() > 0)
		{
			ret = this.methodComboBox.getSelectedIndex();
		}
		
		return ret;
	}

	/**
	 * Blank gives -1, otherwise the text is parsed with Long.parseLong. The field range is 0 to
	 * 999.
	 */
	public long getMeasurementRange()
	{
		if(measurementRangeField.getText().trim().length() > 0)
		{
			return Long.parseLong(measurementRangeField.getText());
		}
		return -1;
	}

	/**
	 * Negative values clear the field; non-negative values are written as text.
	 */
	public void setMeasurementRange(long speedRange)
	{
		if(speedRange < 0)
		{
			measurementRangeField.setText("");
		}
		else
		{
			measurementRangeField.setText(Long.toString(speedRange));
		}
	}

	public String getCategory()
	{
		String text = categoryField.getText();
		
		if(text == null){ text = "";}
		
		return text;
	}
	
	public void setCategory(String vehicleCategory)
	{
		categoryField.setText(vehicleCategory);
	}


	/**
	 * Passing true removes the tacho and sensor panels and clears their shown flags, so
	 * hasMissingFields skips them. Passing false re-adds each panel only if its CalibrationSettings
	 * panel flag is visible. Adding a component already in this container moves it rather than
	 * duplicating it, so repeated calls are harmless.
	 */
	public void setTachoSensorPanelsVisible(boolean is57d) 
	{
		// The grid rows 2 and 3 match those used in initControls, so re-added panels return to the
		// same places between the vehicle panel and the filler.
		GridBagConstraints c;
		Insets insets = new Insets(2, 4, 2, 4); // rand->widget

		if (!is57d) 
		{
			if(CalibrationSettings.isVisible(ReportField.PANEL_VEHICLE_TACHO))
			{
				tachoPanelShown = true;
				// tacho panel
				c = new GridBagConstraints(0, 2, // x,y 
				1, 1, 1.0, 0.0, // w,h, weight
				GridBagConstraints.NORTHWEST, // Alignment
				GridBagConstraints.HORIZONTAL, insets, // Insets
				0, 0); // padx,pady
				// The panel flag is checked again at every call, so a section hidden by the
				// settings is never added here.
				add(tachoPanel, c);
			}
			
			if(CalibrationSettings.isVisible(ReportField.PANEL_VEHICLE_SENSOR))
			{
				sensorPanelShown = true;
				// sensor panel
				c = new GridBagConstraints(0, 3, // x,y 
				1, 1, 1.0, 0.0, // w,h, weight
				GridBagConstraints.NORTHWEST, // Alignment
				GridBagConstraints.HORIZONTAL, insets, // Insets
				0, 0); // padx,pady
				add(sensorPanel, c);
			}
			this.revalidate();
		}
		else
		{
			// Both panels are removed and both flags cleared, regardless of whether they were
			// shown before.
			remove(tachoPanel);
			tachoPanelShown = false;
			remove(sensorPanel);
			sensorPanelShown = false;
			this.revalidate();
		}
	}
	
	/**
	 * True only after the 2-year method was chosen under a GB or IE default locale.
	 */
	public boolean isTwoYearInspection()
	{
		return twoYearInspection;
	}

	/**
	 * Looks up texts through Translations.getInstance(), not through the Translation passed to the
	 * constructor. The rangeV label text is chosen from analog only here, at construction. A later
	 * method selection that flips analog does not change that label.
	 */
	private void applyTranslations() 
	{
		Translation translation = Translations.getInstance();

		this.calibrationBorder.setTitle(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_CALIBRATION"));
		this.vehicleBorder.setTitle(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_VEHICLE"));
		this.tachoBorder.setTitle(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_TACHO"));
		this.sensorBorder.setTitle(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_SENSOR"));
		
		this.mechTcoBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_MECH_TCO"));
		this.imsCheckBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_IMS"));
		this.m1n1CheckBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_M1N1"));
		this.check57dBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_57D"));
		this.check57bBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_57B"));
		this.vrnAvailableBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VRN_AVAILABLE"));
		this.vinLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VIN"));
		this.vrnLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VRN"));
		this.manufacturerLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_MANUFACTURER_TYPE"));
		this.workingSheetLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_WORKING_SHEET_NO"));
		this.tachoTypeLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_TACHO_TYPE"));
		this.tachoNumberLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_TACHO_NUMBER"));
		this.odometerBeforeLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_ODOMETER_BEFORE"));
		if(analog)
		{
			this.rangeVLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_RANGE_V_ANALOG"));
		}
		else
		{
			this.rangeVLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_RANGE_V_DIGITAL"));
		}
		this.kmLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_UNIT_DISTANCE_KM"));
		this.speedUnitLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_UNIT_SPEED_KMH"));
		this.measurementUnitLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_UNIT_SPEED_KMH"));
		this.sensorSerialLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSORSERIAL"));
		this.sensorManufacturerLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSORMANUFACTURER"));
		this.sensorApprovalLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSORAPPROVALNO"));
		this.approvalNoLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_TACHOAPPROVALNO"));
		this.categoryLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_CATEGORY"));
		this.hallSensorBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSOR_HALL"));
		this.kryptoSensorBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSOR_KRYPTO"));
		this.inductiveSensorBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_SENSOR_INDUKTIVE"));
		this.serialNumberLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_SERIAL_NUMBER"));
		this.grossWeightLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_GROSS_WEIGHT"));
		this.registrationDateLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_IMMATRICULATION_DATE"));
		this.vehicleType2Label.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2"));
		this.adrBox.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_ADR"));
		
		this.methodLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE"));
		this.measurementRangeLabel.setText(translation.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_MEASUREMENT_RANGE"));
	}

	/**
	 * Runs once from the constructor and fixes the layout. It creates the borders, configures and
	 * limits the fields, registers listeners, sets the defaults, builds the four sub-panels,
	 * places the visible ones in rows 0 to 3 with a filler in row 4, and finally fills the method
	 * list.
	 */
	private void initControls() 
	{
		// The borders must exist before the create*Panel calls further down, which attach them to
		// the sub-panels.
		this.calibrationBorder = new TitledBorder("MOD_CAL_TITLE_CALIBRATION");
		this.vehicleBorder = new TitledBorder("MOD_CAL_TITLE_VEHICLE");
		this.tachoBorder = new TitledBorder("MOD_CAL_TITLE_TACHO");
		this.sensorBorder = new TitledBorder("MOD_CAL_TITLE_SENSOR");

		// Each autocomplete box is bound to the set given to the constructor, with a
		// LimitedAutoCompletion attached to its inner combo box. The LimitedAutoCompletion objects
		// are not kept in any field.
		this.vehicleManufacturerBox.setAutoCompletionList(vehicleManufacturers);
		new LimitedAutoCompletion(this.vehicleManufacturerBox.getComboBox(), 25);

		this.vehicleTypeBox.setAutoCompletionList(vehicleTypes);
		new LimitedAutoCompletion(this.vehicleTypeBox.getComboBox(), 25);
		
		this.tachoTypeBox.setAutoCompletionList(tachoTypes);
		new LimitedAutoCompletion(this.tachoTypeBox.getComboBox(), 25);
		
		this.approvalListBox.setAutoCompletionList(tachoApprovals);
		new LimitedAutoCompletion(this.approvalListBox.getComboBox(), 10);
		
		//set format and range of the numeric fields
		this.odometerBeforeField = new BoundedNumericField(createFormat(1,8,0,0));
		// This replaces the initializer instance, and later configure and setDocument calls act on
		// the new one. The same happens for the other numeric fields below, each with its own
		// range: odometers 0 to 99999999, rangeV and measurement range 0 to 999, gross weight 0 to
		// 99999.9.
		this.odometerBeforeField.setRange((Long) 0L, (Long) 99999999L);
		this.odometerAfterField = new BoundedNumericField(createFormat(1,8,0,0));
		this.odometerAfterField.setRange((Long) 0L, (Long)99999999L);
		this.rangeVField = new BoundedNumericField(createFormat(1,3,0,0));
		this.rangeVField.setRange((Long) 0L, (Long)999L);
		this.grossWeightField = new BoundedNumericField(createFormat(1,5,0,0));
		this.grossWeightField.setRange((Double) 0d, (Double)99999.9d);
		this.measurementRangeField = new BoundedNumericField(createFormat(1,3,0,0));
		this.measurementRangeField.setRange((Long) 0L, (Long)999L);
		// Category text is limited through DigitLimitDocument with the argument 10.
		this.categoryField.setDocument(new DigitLimitDocument(10));
		
		//set item listener to the main checkboxes
		this.imsCheckBox.addItemListener(this);
		// The listeners are registered before the defaults below are set, so the default for 57b
		// goes through itemStateChanged if it changes the box state.
		this.vrnAvailableBox.addItemListener(this);
		this.m1n1CheckBox.addItemListener(this);
		this.check57dBox.addItemListener(this);
		this.check57bBox.addItemListener(this);
		this.mechTcoBox.addItemListener(this);
		
		//set the default states
		this.vrnAvailableBox.setSelected(false);
		// 57b starts ticked; with 57d unticked, isOnly57dSelected is false.
		this.check57bBox.setSelected(true);
		
		// The second configure argument is true only when the panel was built with analog false.
		// Fields that always pass false ignore this.
		boolean isPreset = !analog;
		
		// The first configure argument comes from CalibrationSettings.isMandatory for the matching
		// ReportField. updateTachoEnabledStates later overwrites that argument for several tacho
		// fields.
		this.imsCheckBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_IMS), false);
		this.m1n1CheckBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_M1N1), false);
		this.check57bBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_57B_CHECK), false);
		this.check57dBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_57D_CHECK), false);
		this.vinField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_VIN), isPreset);
		this.vrnField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_VRN), isPreset);
		this.vrnAvailableBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_VRN_AVAILABLE), false);
		this.vehicleManufacturerBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_MANUFACTURER), false);
		this.vehicleTypeBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TYPE), false);
		this.grossWeightField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_GROSS_WEIGHT), false);
		// The date field uses setMandatory with the same two arguments and no preset.
		this.registrationDateField.setMandatory(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_IMMATRICULATION_DATE), false);
		this.workingSheetField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_WORKING_SHEET_NUMBER), false);
		this.serialNumberField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_SERIAL_NUMBER), false);
		this.adrBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_ADR), false);
		this.categoryField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_CATEGORY), false);
		this.mechTcoBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_MECH), false);
		this.tachoTypeBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_TYPE), isPreset);
		this.tachoBrandField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_BRAND), isPreset);
		this.tachoBrandCombo.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_BRAND), isPreset);
		this.tachoBrand2Field.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_BRAND2), false);
		this.tachoSerialField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_SERIAL_NO), isPreset);
		this.tachoManufacturingDateField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_MANUFACTURING_DATE), isPreset);
		this.odometerBeforeField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_ODOMETER_BEFORE), isPreset);
		this.odometerAfterField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_ODOMETER_AFTER), false);
		this.rangeVField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_V), isPreset);
		this.measurementRangeField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_MEASUREMENT_RANGE), isPreset);
		this.approvalListBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_TACHO_APPROVAL_LIST), false);
		this.sensorSerialField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_SENSOR_SERIAL_NO), isPreset);
		this.sensorManufacturerField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_SENSOR_MANUFACTURER), isPreset);
		this.sensorManufacturingDateField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_SENSOR_MANUFACTURING_DATE), isPreset);
		this.sensorApprovalField.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_SENSOR_APPROVAL_NO), isPreset);
		this.hallSensorBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_SENSOR_HALL), isPreset);
		this.kryptoSensorBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_SENSOR_KRYPTO), isPreset);
		this.inductiveSensorBox.configure(app.calibration.fields.CalibrationSettings.isMandatory(ReportField.VEHICLE_SENSOR_INDUKTIVE), isPreset);
		
		//create buttongroup on sensor checkboxes and select Krypto as preset
		ButtonGroup sensorGroup = new ButtonGroup();
		// Grouping the sensor buttons makes them mutually exclusive before Krypto is preselected
		// below.
		sensorGroup.add(this.hallSensorBox); sensorGroup.add(this.kryptoSensorBox); sensorGroup.add(this.inductiveSensorBox);

		//preset for the krypto sensor's check button
		this.kryptoSensorBox.setSelected(true);
		
		// Each text field gets a DigitLimitDocument with its own limit, such as 17 for VIN and 13
		// for VRN. This happens after the odometer, rangeV and gross-weight replacements above, so
		// it applies to the new instances.
		this.vinField.setDocument(new DigitLimitDocument(17, true));
		this.vrnField.setDocument(new DigitLimitDocument(13, true));
		this.workingSheetField.setDocument(new DigitLimitDocument(15));
		this.serialNumberField.setDocument(new DigitLimitDocument(11));
		this.sensorManufacturerField.setDocument(new DigitLimitDocument(40));
		this.sensorManufacturingDateField.setDocument(new DigitLimitDocument(15));
		this.sensorSerialField.setDocument(new DigitLimitDocument(25));
		this.tachoBrandField.setDocument(new DigitLimitDocument(40));
		this.tachoBrand2Field.setDocument(new DigitLimitDocument(40));
		this.tachoManufacturingDateField.setDocument(new DigitLimitDocument(15));
		this.tachoSerialField.setDocument(new DigitLimitDocument(17));
		this.odometerBeforeField.setDocument(new DigitLimitDocument(8));
		this.odometerAfterField.setDocument(new DigitLimitDocument(8));
		this.rangeVField.setDocument(new DigitLimitDocument(3));
		this.sensorApprovalField.setDocument(new DigitLimitDocument(30));
		this.approvalNoField.setDocument(new DigitLimitDocument(10));		
		this.grossWeightField.setDocument(new DigitLimitDocument(5));		
		
		// Fahrzeugtyp2
		this.type2Combo.setEditable(false);
		// The listener is attached before the items are added, so a selection made while filling
		// the combo is delivered to itemStateChanged.
		this.type2Combo.addItemListener(this);
		
		// Items are added in a fixed order: bus, truck, cabin, goods, passenger. A kind is skipped
		// when its flag is hidden, which shifts the positions of the later items.
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE2_BUS))
		{
			this.type2Combo.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_BUS"));
		}
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE2_TRUCK))
		{
			this.type2Combo.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_TRUCK"));
		}
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE2_CABINE))
		{
			this.type2Combo.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_CABINE"));
		}
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE2_GOODS))
		{
			this.type2Combo.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_GOODS"));
		}
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE2_PASSANGER))
		{
			this.type2Combo.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_PASSANGER"));
		}
		
		//show the odometer fields by default
		this.odometerBeforeField.setVisible(true);
		// The odometer controls start visible and enabled. The method-combo branch of
		// itemStateChanged hides or shows them again.
		this.odometerAfterField.setVisible(true);
		this.odometerBeforeLabel.setVisible(true);
		this.kmLabel.setVisible(true);
		this.odometerBeforeField.setEnabled(true);
		this.odometerAfterField.setEnabled(true);
		this.odometerBeforeLabel.setEnabled(true);
		this.kmLabel.setEnabled(true);
	
		GridBagConstraints c;
		Insets insets = new Insets(2, 4, 2, 4); // rand->widget
		// The outer grid holds one column: method panel at row 0, vehicle at row 1, tacho at row
		// 2, sensor at row 3 and the filler at row 4.
		this.setLayout(new GridBagLayout());
		this.setOpaque(true);
	
		// --------------------------------------------------------------------------------------------
		// Panel methode
		// --------------------------------------------------------------------------------------------
		methodPanel = createCalibrationPanel();
		// All four sub-panels are built even when their section flag is hidden, so tachoPanel and
		// sensorPanel exist for setTachoSensorPanelsVisible and setTachoBrandList.
		vehiclePanel = createVehiclePanel();
		tachoPanel = createValrotixPanel();
		sensorPanel = createSensorPanel();
		// The method panel has no shown flag. hasMissingFields checks the same
		// PANEL_VEHICLE_METHODE setting directly.
		if(CalibrationSettings.isVisible(ReportField.PANEL_VEHICLE_METHODE))
		{
			c = new GridBagConstraints(0, 0, // x,y
				1, 1, // w,h
				0.0, 0.0, // weight
				GridBagConstraints.NORTHWEST, // Alignment
				GridBagConstraints.HORIZONTAL, insets, // Insets
				0, 0); // padx,pady
			add(methodPanel, c);
		}

		// vehiclePanelShown is set only here, so the vehicle section stays as decided at
		// construction.
		if(CalibrationSettings.isVisible(ReportField.PANEL_VEHICLE_VEHICLE))
		{
			vehiclePanelShown = true;
			c = new GridBagConstraints(0, 1, // x,y
				1, 1, // w,h
				1.0, 0.0, // weight
				GridBagConstraints.NORTHWEST, // Alignment
				GridBagConstraints.HORIZONTAL, insets, // Insets
				0, 0); // padx,pady
			add(vehiclePanel, c);
		}

		// Uses the same row and setting check as setTachoSensorPanelsVisible, which keeps both
		// paths consistent.
		if(CalibrationSettings.isVisible(ReportField.PANEL_VEHICLE_TACHO))
		{
			tachoPanelShown = true;
			// tacho panel
			c = new GridBagConstraints(0, 2, // x,y 
				1, 1, 1.0, 0.0, // w,h, weight
				GridBagConstraints.NORTHWEST, // Alignment
				GridBagConstraints.HORIZONTAL, insets, // Insets
				0, 0); // padx,pady
			add(tachoPanel, c);
		}
		
		if(CalibrationSettings.isVisible(ReportField.PANEL_VEHICLE_SENSOR))
		{
			sensorPanelShown = true;
			// sensor panel
			c = new GridBagConstraints(0, 3, // x,y 
				1, 1, 1.0, 0.0, // w,h, weight
				GridBagConstraints.NORTHWEST, // Alignment
				GridBagConstraints.HORIZONTAL, insets, // Insets
				0, 0); // padx,pady
			add(sensorPanel, c);
		}

		// The filler is the only component with vertical weight 1.0. It takes the spare height, so
		// the sections above keep their preferred height and stay at the top.
		JPanel panelFill = new JPanel();
		panelFill.setOpaque(true);
		c = new GridBagConstraints(0, 4, // x,y 
			1, 1, 1.0, 1.0, // w,h, weight
			GridBagConstraints.NORTHWEST, // Alignment
			GridBagConstraints.BOTH, insets, // Insets
			0, 0); // padx,pady
		add(panelFill, c);
		
		this.methodComboBox.setEditable(false);
		// The method combo gets the listener before its items are added. The texts added here are
		// the same translator strings that itemStateChanged compares the selection against.
		this.methodComboBox.addItemListener(this);
		if (CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_6YEAR))
		{
		   	this.methodComboBox.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_6YEAR"));
		}
	
		if (CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_2YEAR))
		{
	    	this.methodComboBox.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR"));
		}

		// One flag adds two entries, analogue and digital. itemStateChanged handles them in
		// separate branches.
		if (CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_MINOR_WORK))
		{
	    	this.methodComboBox.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK_ANALOGUE"));
	    	this.methodComboBox.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK_DIGITAL"));
		}
		
		if (CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_INITCALIBR))
		{
	    	this.methodComboBox.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INITCALIBR"));
		}
	
		if (CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_RECALIBR))
		{
	    	this.methodComboBox.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_RECALIBR"));
		}
		
		if (CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_INSTALLATION))
		{
	    	this.methodComboBox.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INSTALLATION"));
		}
		
		if (CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_2YEAR_RECALIBR))
		{
	    	this.methodComboBox.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR_RECALIBR"));
		}
		
		if (CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_INTERVENTION))
		{
	    	this.methodComboBox.addItem(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INTERVENTION"));
		}
	}

	/**
	 * Row 0 places the visible checkboxes from left to right, and colCount only advances for boxes
	 * that were placed, so no empty columns appear. For example, with IMS hidden, M1N1 lands in
	 * column 0. Row 1 holds the method label and list.
	 */
	private JPanel createCalibrationPanel() 
	{
		GridBagConstraints c;
		Insets insets = new Insets(2, 4, 2, 4); // rand->widget

		JPanel pnlCalibration = new JPanel();
	    pnlCalibration.setLayout(new GridBagLayout());
		pnlCalibration.setBorder(calibrationBorder);
		pnlCalibration.setOpaque(true);

		int rowCount = 0, colCount = 0;
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_IMS))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlCalibration.add(imsCheckBox, c);
		}
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_M1N1))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlCalibration.add(m1n1CheckBox, c);
		}
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_57B_CHECK))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlCalibration.add(check57bBox, c);
		}

		if(CalibrationSettings.isVisible(ReportField.VEHICLE_57D_CHECK))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlCalibration.add(check57dBox, c);
		}

		// Resetting the column starts the method row at column 0 whatever number of checkboxes
		// were placed above.
		rowCount += 1; colCount = 0;

		if(CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlCalibration.add(methodLabel, c);
			// The list spans three columns so that it lines up under a full row of checkboxes.
			c = new GridBagConstraints(colCount, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlCalibration.add(methodComboBox, c);
			rowCount += 1; colCount = 0;
		}

		return pnlCalibration;
	}

	/**
	 * Lays out the sensor section row by row. Each row is added only if its fields are visible,
	 * and rowCount advances only for rows that were added, so hidden rows leave no gaps.
	 */
	private JPanel createSensorPanel() 
	{
		GridBagConstraints c;
		Insets insets = new Insets(2, 4, 2, 4); // rand->widget

		JPanel pnlSensor = new JPanel();
		pnlSensor.setLayout(new GridBagLayout());
		pnlSensor.setBorder(sensorBorder);
		pnlSensor.setOpaque(true);

		int rowCount = 0, colCount = 0;
		
		// The serial label is shown when either the serial or the manufacturing date is visible,
		// because both share this row.
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_SERIAL_NO) || CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_MANUFACTURING_DATE))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlSensor.add(sensorSerialLabel, c);
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_SERIAL_NO))
			{
				c = new GridBagConstraints(colCount++, rowCount, 1, 1, 1.0, 0.0,	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlSensor.add(sensorSerialField, c);
			}
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_MANUFACTURING_DATE))
			{
				// The date is fixed at column 2 rather than using colCount. With the serial
				// hidden, column 1 of this row stays empty.
				c = new GridBagConstraints(2, rowCount, 1, 1, 1.0, 0.0,	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlSensor.add(sensorManufacturingDateField, c);
			}
			rowCount += 1; colCount = 0;
		}
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_MANUFACTURER))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlSensor.add(sensorManufacturerLabel, c);
			c = new GridBagConstraints(colCount, rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlSensor.add(sensorManufacturerField, c);
			rowCount += 1; colCount = 0;
		}
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_APPROVAL_NO))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlSensor.add(sensorApprovalLabel, c);
			c = new GridBagConstraints(colCount, rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlSensor.add(sensorApprovalField, c);
			rowCount += 1; colCount = 0;
		}
		
		// The visible sensor buttons fill the last row from left to right in the order Hall,
		// Krypto, inductive.
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_HALL))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlSensor.add(hallSensorBox, c);
		}
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_KRYPTO))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlSensor.add(kryptoSensorBox, c);
		}
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_INDUKTIVE))
		{
			c = new GridBagConstraints(colCount++, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlSensor.add(inductiveSensorBox, c);
		}
		rowCount += 1;

		return pnlSensor;
	}

	/**
	 * Lays out the tacho section. Rows appear in a fixed order (mechanical box, type and brand,
	 * serial and date, odometers, V range, measurement range, approval), each only when its fields
	 * are visible.
	 */
	private JPanel createValrotixPanel() 
	{
		GridBagConstraints c;
		Insets insets = new Insets(2, 4, 2, 4); // rand->widget

		JPanel pnlValrotix = new JPanel();
		pnlValrotix.setLayout(new GridBagLayout());
		pnlValrotix.setBorder(tachoBorder);
		pnlValrotix.setOpaque(true);

		int rowCount = 0;
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_MECH))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlValrotix.add(mechTcoBox, c);
			rowCount += 1;
		}
		
		// The type label appears if either the type or the brand is visible. The brand takes
		// columns 2 and 3 next to the type.
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_TYPE) || CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_BRAND))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlValrotix.add(tachoTypeLabel, c);
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_TYPE))
			{
				c = new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlValrotix.add(tachoTypeBox, c);
			}
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_BRAND))
			{
				// These constraints are saved in a field so setTachoBrandList can put
				// tachoBrandCombo into exactly this cell. The field is assigned only when the
				// brand is visible.
				this.tachoBrandConstraints = new GridBagConstraints(2, rowCount, 2, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);

				pnlValrotix.add(tachoBrandField, this.tachoBrandConstraints);
			}
			else if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_BRAND2))
			{
				// The second brand field is placed only when the primary brand is hidden, matching
				// the else-branch in hasMissingFields.
				c = new GridBagConstraints(2, rowCount, 2, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlValrotix.add(tachoBrand2Field, c);
			}

			rowCount += 1;
		}
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_SERIAL_NO) || CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_MANUFACTURING_DATE))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlValrotix.add(tachoNumberLabel, c);
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_SERIAL_NO))
			{
				c = new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlValrotix.add(tachoSerialField, c);
			}
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_MANUFACTURING_DATE))
			{
				c = new GridBagConstraints(2, rowCount, 2, 1, 1.0, 0.0,	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlValrotix.add(tachoManufacturingDateField, c);
			}

			rowCount += 1;
		}
		
		// One label, odometerBeforeLabel, heads both odometer fields: before in column 1 and after
		// in column 2.
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_ODOMETER_BEFORE) || CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_ODOMETER_AFTER))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlValrotix.add(odometerBeforeLabel, c);
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_ODOMETER_BEFORE))
			{
				c = new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlValrotix.add(odometerBeforeField, c);
			}
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_ODOMETER_AFTER))
			{
				c = new GridBagConstraints(2, rowCount, 1, 1, 1.0, 0.0,	GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlValrotix.add(odometerAfterField, c);
			}
			// The km label always takes column 3 of this row, whichever odometer fields are shown.
			c = new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlValrotix.add(kmLabel, c);
			rowCount += 1;
		}
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_V))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlValrotix.add(rangeVLabel, c);
			c = new GridBagConstraints(1, rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlValrotix.add(rangeVField, c);
			c = new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlValrotix.add(speedUnitLabel, c);
			rowCount += 1;
		}
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_MEASUREMENT_RANGE))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlValrotix.add(measurementRangeLabel, c);
			c = new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlValrotix.add(measurementRangeField, c);
			c = new GridBagConstraints(3, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlValrotix.add(measurementUnitLabel, c);
			rowCount += 1;
		}
		
		// Exactly one approval control is placed: the number field if visible, otherwise the list.
		// The list spans three columns.
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_APPROVAL_NO))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlValrotix.add(approvalNoLabel, c);
			c = new GridBagConstraints(1, rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlValrotix.add(approvalNoField, c);
			rowCount += 1;
		}
		else if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_APPROVAL_LIST))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlValrotix.add(approvalNoLabel, c);
			c = new GridBagConstraints(1, rowCount, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlValrotix.add(approvalListBox, c);
			rowCount += 1;
		}

		return pnlValrotix;
	}

	/**
	 * Lays out the vehicle section. Each visible field gets its own row with a label in column 0,
	 * except the paired VRN and manufacturer rows and the lone ADR box.
	 */
	private JPanel createVehiclePanel() 
	{
		GridBagConstraints c;
		Insets insets = new Insets(2, 4, 2, 4); // rand->widget

		JPanel pnlFahrzeug = new JPanel();
		pnlFahrzeug.setLayout(new GridBagLayout());
		pnlFahrzeug.setBorder(vehicleBorder);
		pnlFahrzeug.setOpaque(true);

		int rowCount = 0;
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_VIN))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlFahrzeug.add(vinLabel, c);
			c = new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlFahrzeug.add(vinField, c);
			rowCount += 1;
		}
		
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_VRN))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlFahrzeug.add(vrnLabel, c);
			// Width weights of 0.7 and 0.3 split the extra width between the VRN field and the
			// availability box.
			c = new GridBagConstraints(1, rowCount, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlFahrzeug.add(vrnField, c);
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_VRN_AVAILABLE))
			{
				c = new GridBagConstraints(2, rowCount, 1, 1, 0.3, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlFahrzeug.add(vrnAvailableBox, c);
			}
			rowCount += 1;
		}

		// The manufacturer box sits in column 1 and the type box in column 2; the shared label
		// appears if either is visible.
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_MANUFACTURER) || CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlFahrzeug.add(manufacturerLabel, c);
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_MANUFACTURER))
			{
				c = new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlFahrzeug.add(vehicleManufacturerBox, c);
			}
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE))
			{
				c = new GridBagConstraints(2, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
				pnlFahrzeug.add(vehicleTypeBox, c);
			}
			rowCount += 1;
		}
		
		// Fahrzeugart
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE2))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlFahrzeug.add(vehicleType2Label, c);
			c = new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlFahrzeug.add(type2Combo, c);
			rowCount += 1;
		}
		
		// Fahrzeugmasse
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_GROSS_WEIGHT))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlFahrzeug.add(grossWeightLabel, c);
			c = new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlFahrzeug.add(grossWeightField, c);
			rowCount += 1;
		}

		// Zulassungsdatum
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_IMMATRICULATION_DATE))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlFahrzeug.add(registrationDateLabel, c);
			c = new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlFahrzeug.add(registrationDateField, c);
			rowCount += 1;
		}
		
		// Arbeitsblattnummer
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_WORKING_SHEET_NUMBER))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlFahrzeug.add(workingSheetLabel, c);
			c = new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlFahrzeug.add(workingSheetField, c);
			rowCount += 1;
		}

		// Serial number
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_SERIAL_NUMBER))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlFahrzeug.add(serialNumberLabel, c);
			c = new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlFahrzeug.add(serialNumberField, c);
			rowCount += 1;
		}

		// ADR-Fahrzeug
		if(CalibrationSettings.isVisible(ReportField.VEHICLE_ADR))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			// The ADR box carries its own text, so it needs no label and occupies column 0 alone.
			pnlFahrzeug.add(adrBox, c);
			rowCount += 1;
		}

		if(CalibrationSettings.isVisible(ReportField.VEHICLE_CATEGORY))
		{
			c = new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
			pnlFahrzeug.add(categoryLabel, c);
			c = new GridBagConstraints(1, rowCount, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
			pnlFahrzeug.add(categoryField, c);
			rowCount += 1;
		}
		
		return pnlFahrzeug;
	}


	/**
	 * Passes false as the first configure argument when only 57d is ticked, and true otherwise.
	 * This is the argument position initControls fills from CalibrationSettings.isMandatory, so
	 * each call replaces the settings-based value for these tacho fields. The second argument is
	 * !analog, read at call time, except tachoBrand2Field, which always gets false.
	 */
	private void updateTachoEnabledStates()
	{
  	  if(this.isOnly57dSelected())
  	  {
	    	tachoTypeBox.configure(false, !analog);
	    	tachoBrandField.configure(false, !analog);
	    	tachoBrand2Field.configure(false, false);
	    	tachoBrandCombo.configure(false, !analog);
	    	tachoSerialField.configure(false, !analog);
	    	tachoManufacturingDateField.configure(false, !analog);
	    	odometerBeforeField.configure(false, !analog);
	    	rangeVField.configure(false, !analog);	    	
	    }
	    else
	    {
	    	tachoTypeBox.configure(true, !analog);
	    	tachoBrandField.configure(true, !analog);
	    	tachoBrand2Field.configure(true, false);
	    	tachoBrandCombo.configure(true, !analog);
	    	tachoSerialField.configure(true, !analog);
	    	tachoManufacturingDateField.configure(true, !analog);
	    	odometerBeforeField.configure(true, !analog);
	    	rangeVField.configure(true, !analog);	    	
	    }	
	}
	
	// ------------------------------------------------------------------------------------------------------
	// Listener
	// ------------------------------------------------------------------------------------------------------

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// This branch handles events whose source is a JCheckBox. The item of such an event is the
		// box itself, which is what the comparisons below test.
		if (e.getSource() instanceof JCheckBox)
		{
			// Ticking the box disables the VRN controls and, when the registration date is
			// visible, disables the date and clears it to null. Unticking re-enables them but does
			// not restore a cleared date.
			if (e.getItem().equals(vrnAvailableBox))
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					vrnField.setEnabled(false);
					vrnField.refreshState();
					vrnLabel.setEnabled(false);
					if(CalibrationSettings.isVisible(ReportField.VEHICLE_IMMATRICULATION_DATE))
					{
						registrationDateField.setEnabled(false);
						registrationDateField.refreshState();
						// The date is cleared after it is disabled and refreshed, so a date
						// entered earlier is lost when the VRN becomes unavailable.
						registrationDateField.setDate(null);
						registrationDateLabel.setEnabled(false);
					}
				}
				if (e.getStateChange() == ItemEvent.DESELECTED)
				{
					vrnField.setEnabled(true);
					vrnField.refreshState();
					vrnLabel.setEnabled(true);					
					if(CalibrationSettings.isVisible(ReportField.VEHICLE_IMMATRICULATION_DATE))
					{
						registrationDateField.setEnabled(true);
						registrationDateField.refreshState();
						registrationDateLabel.setEnabled(true);
					}
				}
			}
			else if (e.getItem().equals(this.check57dBox))
			{
			  // Fires command EVENT_57D_CHECKING_ENABLED (id 6) or EVENT_57D_CHECKING_DISABLED (id
			  // 7), based on the box state after the change.
			  if(this.check57dBox.isSelected())
			  {
				  ActionEvent newEvent = new ActionEvent(this, 6,"EVENT_57D_CHECKING_ENABLED");
				  fireActionEvent(newEvent);
			  }
			  else
			  {
				  ActionEvent newEvent = new ActionEvent(this, 7, "EVENT_57D_CHECKING_DISABLED");
				  fireActionEvent(newEvent);
				  // Re-ticking 57b when 57d is cleared means at least one of the two stays ticked.
				  // If 57b was clear, its own SELECTED event follows and runs
				  // updateTachoEnabledStates.
				  this.check57bBox.setSelected(true);
			  }
			}
			else if (e.getItem().equals(check57bBox))
			{
				// Ticking 57b fires EVENT_57B_CHECKING_ENABLED (id 4), enables IMS and M1N1 again
				// and reconfigures the tacho fields, which then are no longer in the only-57d
				// state.
				if (check57bBox.isSelected())
				{
					ActionEvent newEvent = new ActionEvent(this, 4,"EVENT_57B_CHECKING_ENABLED");
					fireActionEvent(newEvent);
					imsCheckBox.setEnabled(true);
					m1n1CheckBox.setEnabled(true);
					updateTachoEnabledStates();
				}
				else
				{
					ActionEvent newEvent = new ActionEvent(this, 5,"EVENT_57B_CHECKING_DISABLED");
					fireActionEvent(newEvent);
					// IMS and M1N1 are cleared before being disabled. If either was ticked, its
					// own event fires a REMOVE page command first.
					imsCheckBox.setSelected(false);
					m1n1CheckBox.setSelected(false);
					imsCheckBox.setEnabled(false);
					m1n1CheckBox.setEnabled(false);
					// Ticking 57d here fires its ENABLED event if it was clear. By the time
					// updateTachoEnabledStates runs, isOnly57dSelected is true.
					this.check57dBox.setSelected(true);
					updateTachoEnabledStates();
				}
			}
			else if (e.getItem().equals(m1n1CheckBox))
			{
				// Fires EVENT_INSERT_M1N1_PAGE (id 3) when ticked and EVENT_REMOVE_M1N1_PAGE (id
				// 2) when cleared; the IMS box below does the same with ids 1 and 0.
				if (m1n1CheckBox.isSelected())
				{
					ActionEvent newEvent = new ActionEvent(this, 3, "EVENT_INSERT_M1N1_PAGE");
					fireActionEvent(newEvent);
				}
				else
				{
					ActionEvent newEvent = new ActionEvent(this, 2, "EVENT_REMOVE_M1N1_PAGE");
					fireActionEvent(newEvent);
				}
			}
			else if (e.getItem().equals(imsCheckBox))
			{
				if (imsCheckBox.isSelected())
				{
					ActionEvent newEvent = new ActionEvent(this, 1, "EVENT_INSERT_IMS_PAGE");
					fireActionEvent(newEvent);
				}
				else
				{
					ActionEvent newEvent = new ActionEvent(this, 0, "EVENT_REMOVE_IMS_PAGE");
					fireActionEvent(newEvent);
				}
			}
			else if (e.getItem().equals(mechTcoBox))
			{
				// Fires EVENT_MECH_TCO_ENABLED (id 10) or EVENT_MECH_TCO_DISABLED (id 11). No
				// other state changes here.
				if (mechTcoBox.isSelected())
				{
					ActionEvent newEvent = new ActionEvent(this, 10, "EVENT_MECH_TCO_ENABLED");
					fireActionEvent(newEvent);
				}
				else
				{
					ActionEvent newEvent = new ActionEvent(this, 11, "EVENT_MECH_TCO_DISABLED");
					fireActionEvent(newEvent);
				}
			}
			

		}
		else if (e.getSource() instanceof JComboBox && e.getStateChange() == ItemEvent.SELECTED)
		{
			// Only SELECTED events from combo boxes are handled, so the DESELECTED event of the
			// previous item does nothing and each choice acts once.
			final Locale locale = Locale.getDefault();

			if (e.getSource().equals(methodComboBox))
			{
				// Method choices act only when the default locale country is GB (case-insensitive)
				// or IE. In any other locale, or for the recalibration, installation and
				// intervention items, a selection changes nothing here.
				if (locale.getCountry().equalsIgnoreCase("GB") || locale.getCountry().equals("IE"))
				{
					// Each branch below compares the selected item with a translated method string
					// and only matches when that method's flag is visible. A match sets analog and
					// twoYearInspection, shows PAGE_DEVICECAL only for the 2-year choice, fires an
					// event and shows or hides the odometer row.
					if ((CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_6YEAR) && methodComboBox.getSelectedItem().equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_6YEAR"))))
					{
						// UK Workshop
						analog = true;
						twoYearInspection = false;
						// Writes the device-calibration page visibility into the shared
						// CalibrationSettings, which other code reading that flag will then see.
						CalibrationSettings.setVisible(ReportField.PAGE_DEVICECAL, twoYearInspection);

						ActionEvent newEvent = new ActionEvent(this, 12, "EVENT_6YEAR_CALIBRATION_ENABLED");
						fireActionEvent(newEvent);

						this.odometerBeforeField.setVisible(false);
						this.odometerAfterField.setVisible(false);
						this.odometerBeforeLabel.setVisible(false);
						this.kmLabel.setVisible(false);
						this.odometerBeforeField.setEnabled(false);
						this.odometerAfterField.setEnabled(false);
						this.odometerBeforeLabel.setEnabled(false);
						this.kmLabel.setEnabled(false);
						this.mechTcoBox.setEnabled(true);
						this.odometerBeforeField.refreshState();
						this.odometerAfterField.refreshState();

						this.revalidate();

					}
					else if ((CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_2YEAR) && methodComboBox.getSelectedItem().equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR"))))
					{
						// UK Workshop
						analog = true;
						// The only branch that sets twoYearInspection to true and makes
						// PAGE_DEVICECAL visible. It also shows and enables the odometer controls,
						// which the other branches hide.
						twoYearInspection = true;
						CalibrationSettings.setVisible(ReportField.PAGE_DEVICECAL, twoYearInspection);

						ActionEvent newEvent = new ActionEvent(this, 13, "EVENT_2YEAR_INSP_ENABLED");
						fireActionEvent(newEvent);

						this.odometerBeforeField.setVisible(true);
						this.odometerAfterField.setVisible(true);
						this.odometerBeforeLabel.setVisible(true);
						this.kmLabel.setVisible(true);
						this.odometerBeforeField.setEnabled(true);
						this.odometerAfterField.setEnabled(true);
						this.odometerBeforeLabel.setEnabled(true);
						this.kmLabel.setEnabled(true);
						this.mechTcoBox.setEnabled(true);
						this.odometerBeforeField.refreshState();
						this.odometerAfterField.refreshState();

						this.revalidate();
					}
					else if ((CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_MINOR_WORK) && this.methodComboBox.getSelectedItem().equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK_ANALOGUE"))))
					{
						// UK Workshop
						analog = true;
						twoYearInspection = false;
						CalibrationSettings.setVisible(ReportField.PAGE_DEVICECAL, twoYearInspection);

						ActionEvent newEvent = new ActionEvent(this, 14, "EVENT_MINOR_WORK_ENABLED_ANALOGUE");
						fireActionEvent(newEvent);

						this.odometerBeforeField.setVisible(false);
						this.odometerAfterField.setVisible(false);
						this.odometerBeforeLabel.setVisible(false);
						this.kmLabel.setVisible(false);
						this.odometerBeforeField.setEnabled(false);
						this.odometerAfterField.setEnabled(false);
						this.odometerBeforeLabel.setEnabled(false);
						this.kmLabel.setEnabled(false);
						this.mechTcoBox.setEnabled(true);
						this.odometerBeforeField.refreshState();
						this.odometerAfterField.refreshState();

						this.revalidate();
					}
					else if ((CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_MINOR_WORK) && this.methodComboBox.getSelectedItem().equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_MINOR_WORK_DIGITAL"))))
					{
						// UK Workshop
						analog = false;
						twoYearInspection = false;
						CalibrationSettings.setVisible(ReportField.PAGE_DEVICECAL, twoYearInspection);

						ActionEvent newEvent = new ActionEvent(this, 14, "EVENT_MINOR_WORK_ENABLED_DIGITAL");
						fireActionEvent(newEvent);

						this.odometerBeforeField.setVisible(false);
						this.odometerAfterField.setVisible(false);
						this.odometerBeforeLabel.setVisible(false);
						this.kmLabel.setVisible(false);
						this.odometerBeforeField.setEnabled(false);
						this.odometerAfterField.setEnabled(false);
						this.odometerBeforeLabel.setEnabled(false);
						this.kmLabel.setEnabled(false);
						// Digital minor work clears and then disables the mechanical box. The
						// clear fires EVENT_MECH_TCO_DISABLED if the box was ticked.
						this.mechTcoBox.setSelected(false);
						this.mechTcoBox.setEnabled(false);
						
						this.odometerBeforeField.refreshState();
						this.odometerAfterField.refreshState();

						this.revalidate();
					}
					else if ((CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_INITCALIBR) && this.methodComboBox.getSelectedItem().equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INITCALIBR"))))
					{
						// UK Workshop
						analog = false;
						// Initial calibration and 2-year recalibration set analog to false and
						// hide the odometers, but leave mechTcoBox as it was.
						twoYearInspection = false;
						CalibrationSettings.setVisible(ReportField.PAGE_DEVICECAL, twoYearInspection);

						ActionEvent newEvent = new ActionEvent(this, 15, "EVENT_INITIAL_CALIBRATION");
						fireActionEvent(newEvent);

						this.odometerBeforeField.setVisible(false);
						this.odometerAfterField.setVisible(false);
						this.odometerBeforeLabel.setVisible(false);
						this.kmLabel.setVisible(false);
						this.odometerBeforeField.setEnabled(false);
						this.odometerAfterField.setEnabled(false);
						this.odometerBeforeLabel.setEnabled(false);
						this.kmLabel.setEnabled(false);
						this.odometerBeforeField.refreshState();
						this.odometerAfterField.refreshState();

						this.revalidate();
					}
					else if ((CalibrationSettings.isVisible(ReportField.VEHICLE_METHODE_2YEAR_RECALIBR) && this.methodComboBox.getSelectedItem().equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR_RECALIBR"))))
					{
						// UK Workshop
						analog = false;
						twoYearInspection = false;
						CalibrationSettings.setVisible(ReportField.PAGE_DEVICECAL, twoYearInspection);

						ActionEvent newEvent = new ActionEvent(this, 16, "EVENT_2YEAR_RECALIBRATION");
						fireActionEvent(newEvent);

						this.odometerBeforeField.setVisible(false);
						this.odometerAfterField.setVisible(false);
						this.odometerBeforeLabel.setVisible(false);
						this.kmLabel.setVisible(false);
						this.odometerBeforeField.setEnabled(false);
						this.odometerAfterField.setEnabled(false);
						this.odometerBeforeLabel.setEnabled(false);
						this.kmLabel.setEnabled(false);
						this.odometerBeforeField.refreshState();
						this.odometerAfterField.refreshState();

						this.revalidate();
					}

				}
			}
			else if (e.getSource().equals(type2Combo))
			{
				// Type events are fired only when analog is false at the moment of selection:
				// truck or cabin give id 18, bus gives id 17. Goods and passenger fire nothing.
				if (!analog && (type2Combo.getSelectedItem().equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_TRUCK"))
						|| this.type2Combo.getSelectedItem().equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_CABINE"))))
				{
					ActionEvent newEvent = new ActionEvent(this, 18, "EVENT_VEHICLE_TYPE_TRUCK_OR_CABIN");
					fireActionEvent(newEvent);
				}
				else if (!analog && type2Combo.getSelectedItem().equals(translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VEHICLE_TYPE2_BUS")))
				{
					ActionEvent newEvent = new ActionEvent(this, 17, "EVENT_VEHICLE_TYPE_BUS");
					fireActionEvent(newEvent);
				}
			}
		}
	}

	/**
	 * Checks every visible field in each section that is shown and ORs the results, so one missing
	 * field makes the whole result true. The method section is tested through its settings flag;
	 * the other sections use their shown flags.
	 */
	@Override
	public boolean hasMissingFields()
	{
		// The checks use |= rather than returning early, so isMissing runs on every visible field
		// even after one missing field has been found.
		boolean retVal = false;
		
		if(CalibrationSettings.isVisible(ReportField.PANEL_VEHICLE_METHODE))
		{				
			// IMS
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_IMS))
			{
				retVal |= this.imsCheckBox.isMissing();
			}
						
			// M1N1
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_M1N1))
			{
				retVal |= this.m1n1CheckBox.isMissing();
			}
			
			// 57b
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_57B_CHECK))
			{
				retVal |= this.check57bBox.isMissing();
			}
			
			// 57d
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_57D_CHECK))
			{
				retVal |= this.check57dBox.isMissing();
			}
		}

		// With vehiclePanelShown false, none of the vehicle fields count, whatever their own flags
		// say.
		if(this.vehiclePanelShown)
		{	
			// VIN
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_VIN))
			{
				retVal |= this.vinField.isMissing();
			}
			// VRN
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_VRN))
			{
				retVal |= this.vrnField.isMissing();
			}
			// VRN available
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_VRN_AVAILABLE))
			{
				retVal |= this.vrnAvailableBox.isMissing();
			}
			// Vehicle Manufacturer
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_MANUFACTURER))
			{
				retVal |= this.vehicleManufacturerBox.isMissing();
			}
			// Vehicle Type
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE))
			{
				retVal |= this.vehicleTypeBox.isMissing();
			}
			// Working Sheet Number
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_WORKING_SHEET_NUMBER))
			{
				retVal |= this.workingSheetField.isMissing();
			}
			// Serial Number
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SERIAL_NUMBER))
			{
				retVal |= this.serialNumberField.isMissing();
			}
			// Gross Weight
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_GROSS_WEIGHT))
			{
				retVal |= this.grossWeightField.isMissing();
			}
			// Date Of Immatriculation
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_IMMATRICULATION_DATE))
			{
				retVal |= this.registrationDateField.isRequiredMissing();
			}
			// Vehicle Type 2
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TYPE2))
			{
				retVal |= this.type2Combo.isMissing();
			}
			// ADR
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_ADR))
			{
				retVal |= this.adrBox.isMissing();
			}
		}
		
		if (this.tachoPanelShown)
		{

			//Mechanical TCO
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_MECH))
			{
				retVal |= this.mechTcoBox.isMissing();
			}
			
			// Valrotix Type
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_TYPE))
			{
				retVal |= this.tachoTypeBox.isMissing();
			}
			
			// Valrotix Brand
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_BRAND))
			{
				// Mirrors getTachoBrand: the combo is checked only when the list flag is visible
				// and a brand list was stored, otherwise the text field is checked.
				if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_BRAND_LIST) && this.tachoBrandList != null)
				{
					retVal |= this.tachoBrandCombo.isMissing();
				}
				else
				{
					retVal |= this.tachoBrandField.isMissing();
				}
			}
			else if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_BRAND2))
			{
				retVal |= this.tachoBrand2Field.isMissing();				
			}
			
			// Tacho Serial No
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_SERIAL_NO))
			{
				retVal |= this.tachoSerialField.isMissing();
			}
			
			// Tacho Manufacturing Date
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_MANUFACTURING_DATE))
			{
				retVal |= this.tachoManufacturingDateField.isMissing();	
			}
			
			// Tacho Before
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_ODOMETER_BEFORE))
			{
				retVal |= this.odometerBeforeField.isMissing();	
			}
			
			// Tacho After
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_ODOMETER_AFTER))
			{
				retVal |= this.odometerAfterField.isMissing();	
			}
			
			// Range V
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_V))
			{
				retVal |= this.rangeVField.isMissing();	
			}
			
			// Approval Nr.
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_APPROVAL_NO))
			{
				// Matches the number-or-list choice made in createValrotixPanel and getApprovalNo.
				retVal |= this.approvalNoField.isMissing();	
			}
			// Approval List
			else if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_APPROVAL_LIST))
			{
				retVal |= this.approvalListBox.isMissing();
			}

			// Measurement Range
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_MEASUREMENT_RANGE))
			{
				retVal |= this.measurementRangeField.isMissing();	
			}
				
		}
		
		if(this.sensorPanelShown)
		{
			// Sensor serial number
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_SERIAL_NO))
			{
				retVal |= this.sensorSerialField.isMissing();
			}
			
			// Sensor Manufacturing Date
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_MANUFACTURING_DATE))
			{
				retVal |= this.sensorManufacturingDateField.isMissing();	
			}
			
			// Sensor manufacturer
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_MANUFACTURER))
			{
				retVal |= this.sensorManufacturerField.isMissing();
			}
			// Sensor Approval No
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_APPROVAL_NO))
			{
				retVal |= this.sensorApprovalField.isMissing();
			}
			// Sensor Hall
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_HALL))
			{
				retVal |= this.hallSensorBox.isMissing();
			}
			// Sensor Krypto
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_KRYPTO))
			{
				retVal |= this.kryptoSensorBox.isMissing();
			}
			// Sensor Induktive
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_SENSOR_INDUKTIVE))
			{
				retVal |= this.inductiveSensorBox.isMissing();
			}
		}
		
		return retVal;
	}

	/**
	 * Always returns the text "true", whatever the field contents.
	 */
	@Override
	public String getVerificationMessage()
	{
		return new Boolean(true).toString();
	}

	/**
	 * Returns the array reference stored by setTachoBrandList, or null if it was never set.
	 */
	public String[] getTachoBrandList() 
	{
		return tachoBrandList;
	}

	/**
	 * The array is stored even when it is null or has only one entry. The combo is filled and the
	 * brand cell swapped only when there are at least two entries. Each call appends its entries
	 * to the combo without removing earlier ones.
	 */
	public void setTachoBrandList(String[] tachoBrandList) 
	{
		this.tachoBrandList = tachoBrandList;
		if(tachoBrandList != null && tachoBrandList.length > 1)
		{
			for (String str : tachoBrandList)
			{
				tachoBrandCombo.addItem(str);
			}
			// The combo selection is taken from the brand text field, so a brand set earlier
			// through setTachoBrand carries over into the list.
			tachoBrandCombo.setSelectedItem(tachoBrandField.getText());
			if(CalibrationSettings.isVisible(ReportField.VEHICLE_TACHO_BRAND_LIST))
			{
				// The swap happens only when the brand-list flag is visible, and it reuses
				// tachoBrandConstraints from createValrotixPanel.
				tachoPanel.remove(tachoBrandField);
				tachoPanel.add(tachoBrandCombo,this.tachoBrandConstraints);
			}
		}
	}

}

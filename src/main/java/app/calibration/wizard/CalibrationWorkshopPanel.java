/*
 * Builds a Swing panel for workshop and technician data, placing each input only when
 * CalibrationSettings marks it visible, and reports whether visible inputs are missing values. The
 * constructor stores three caller-supplied sets, then initLayout wires them into the technician
 * combo inputs and builds both bordered sub-panels, and then applyTranslations titles the borders
 * and labels it created. The technician setters and the getPreset* getters add new non-empty
 * values to those same sets, so the caller's sets grow as the panel is used. Workshop fields are
 * plain length-limited text fields; several of them are disabled and can only be filled through
 * their setters.
 */
package app.calibration.wizard;

import app.calibration.fields.CalibrationSettings;
import app.calibration.fields.ReportField;

import app.form.swing.AutoCompleteComboPanel;
import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.form.swing.CollatedString;
import app.form.swing.LimitedAutoCompletion;

import app.ui.focus.DigitLimitDocument;

import app.i18n.Translation;

import app.i18n.Translations;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * 
 * Contains input fields for the workshop (plomb number, approval number,
 * qualification number, name, address, phone, fax, e-mail) and for the
 * technician (name, authorisation number, card number).
 * 
 */
public class CalibrationWorkshopPanel extends BasePanel2 {
	private static final long serialVersionUID = 600897198443088471L;

	/**
	 * Labels start empty; applyTranslations gives every one its text, whether or not its row is
	 * later added to a sub-panel.
	 */
	private JLabel plombNumberLabel = new JLabel();
	private JLabel approvalNoLabel = new JLabel();
	private JLabel qualificationNoLabel = new JLabel();
	private JLabel workshopNameLabel = new JLabel();
	private JLabel workshopAddressLabel = new JLabel();
	private JLabel countryZipCityLabel = new JLabel();
	private JLabel phoneLabel = new JLabel();
	private JLabel faxLabel = new JLabel();
	private JLabel emailLabel = new JLabel();
	private JLabel technicianNameLabel = new JLabel();
	private JLabel technicianAuthNoLabel = new JLabel();
	private JLabel technicianCardNoLabel = new JLabel();

	/**
	 * Each text field is given its own DigitLimitDocument and a mandatory flag in initLayout;
	 * plomb, approval, qualification, name and address are disabled there, so only their setters
	 * can fill them.
	 */
	private BoundedNumericField plombNumberField = new BoundedNumericField();
	private BoundedNumericField approvalNoField = new BoundedNumericField();
	private BoundedNumericField qualificationNoField = new BoundedNumericField();
	private BoundedNumericField workshopNameField = new BoundedNumericField();
	private BoundedNumericField workshopAddressField = new BoundedNumericField();
	private BoundedNumericField emailField = new BoundedNumericField();
	private BoundedNumericField phoneField = new BoundedNumericField();
	private BoundedNumericField faxField = new BoundedNumericField();
	/**
	 * Technician inputs are combo panels whose auto-completion lists are the preset sets below, so
	 * adding to a set also changes what the combo offers.
	 */
	private AutoCompleteComboPanel technicianAuthNoInput = new AutoCompleteComboPanel();
	private AutoCompleteComboPanel technicianNameInput = new AutoCompleteComboPanel();
	private AutoCompleteComboPanel technicianCardNoInput = new AutoCompleteComboPanel();

	/**
	 * Created in initLayout with placeholder titles and retitled in applyTranslations, so both
	 * must exist before applyTranslations runs.
	 */
	private TitledBorder workshopBorder;
	private TitledBorder technicianBorder;

	/**
	 * Held by reference, not copied: the caller sees every element this panel adds. Elements added
	 * here are CollatedString, and the setters do nothing at all while the matching set is null.
	 */
	private TreeSet presetAuthNos;
	private TreeSet presetTechNames;
	private TreeSet presetCardNumbers;

	/**
	 * 
	 * Creates the workshop and technician input panel
	 */

	public CalibrationWorkshopPanel(Translation translation, TreeSet preSetTechAuthNo, TreeSet preSetTechName,
			TreeSet preSetTechCardnumber, boolean isAnalog) {
		// The translation argument only goes to the base class; applyTranslations reads
		// Translations.getCurrent() instead.
		super(translation, isAnalog);

		// Must be assigned before initLayout, which hands these sets to setAutoCompletionList.
		this.presetAuthNos = preSetTechAuthNo;
		this.presetTechNames = preSetTechName;
		this.presetCardNumbers = preSetTechCardnumber;

		// Order matters: applyTranslations calls setTitle on the borders that initLayout creates,
		// so swapping these calls would dereference null borders.
		this.initLayout();
		this.applyTranslations();
	}

	/**
	 * Trims the current combo text and adds it to the set only if it is non-empty and not already
	 * present, as judged by the TreeSet's ordering. It then returns the same, possibly grown, set.
	 * For example, "  A12 " adds "A12", and a blank entry adds nothing. Unlike
	 * setTechnicianAuthNo, this does not add the value to the combo's item list.
	 */
	public TreeSet getPresetAuthNos() {
		String text = this.technicianAuthNoInput.getText().trim();
		CollatedString element = new CollatedString(text);

		if (!presetAuthNos.contains(element) && !text.isEmpty()) {
			presetAuthNos.add(element);
		}
		return presetAuthNos;
	}

	/**
	 * Same trim, add-if-new and return as getPresetAuthNos, applied to the technician name set.
	 */
	public TreeSet getPresetTechNames() {
		String text = this.technicianNameInput.getText().trim();
		CollatedString element = new CollatedString(text);

		if (!presetTechNames.contains(element) && !text.isEmpty()) {
			presetTechNames.add(element);
		}
		return presetTechNames;
	}

	/**
	 * Same trim, add-if-new and return as getPresetAuthNos, applied to the card number set.
	 */
	public TreeSet getPresetCardNumbers() {
		String text = this.technicianCardNoInput.getText().trim();
		CollatedString element = new CollatedString(text);

		if (!presetCardNumbers.contains(element) && !text.isEmpty()) {
			presetCardNumbers.add(element);
		}
		return presetCardNumbers;
	}

	/**
	 * returns content of input field
	 */
	public String getPlombNumber() {
		return this.plombNumberField.getText();
	}

	public void setPlombNumber(String text) {
		plombNumberField.setText(text);
	}

	/**
	 * returns content of input field
	 */
	public String getWorkshopName() {
		return this.workshopNameField.getText();
	}

	/**
	 * sets contents of input field
	 */
	public void setWorkshopName(String text) {
		this.workshopNameField.setText(text);
	}

	/**
	 * returns content of input field
	 */
	public String getWorkshopAddress() {
		return this.workshopAddressField.getText();
	}

	/**
	 * sets contents of input field
	 */
	public void setWorkshopAddress(String text) {
		this.workshopAddressField.setText(text);
	}

	/**
	 * returns content of input field
	 */
	public String getApprovalNo() {
		return this.approvalNoField.getText();
	}

	public void setApprovalNo(String text) {
		this.approvalNoField.setText(text);
	}

	/**
	 * returns content of input field
	 */
	public String getQualificationNo() {
		return this.qualificationNoField.getText();
	}

	/**
	 * sets contents of input field
	 */
	public void setQualificationNo(String text) {
		this.qualificationNoField.setText(text);
	}

	/**
	 * returns content of input field
	 */
	public String getPhone() {
		return this.phoneField.getText();
	}

	/**
	 * sets contents of input field
	 */
	public void setPhone(String text) {
		this.phoneField.setText(text);
	}

	/**
	 * returns content of input field
	 */
	public String getFax() {
		return this.faxField.getText();
	}

	/**
	 * sets contents of input field
	 */
	public void setFax(String text) {
		this.faxField.setText(text);
	}

	/**
	 * returns content of input field
	 */
	public String getEmail() {
		return this.emailField.getText();
	}

	/**
	 * sets contents of input field
	 */
	public void setEmail(String text) {
		this.emailField.setText(text);
	}

	/**
	 * returns content of input field
	 */
	public String getTechnicianName() {
		// Returns the raw combo text without trimming, whereas getPresetTechNames trims before
		// storing.
		return this.technicianNameInput.getText();
	}

	/**
	 * sets contents of input field
	 */
	public void setTechnicianName(String text) {
		// The value is wrapped untrimmed. If the set is null, neither the set nor the combo
		// changes. A new non-empty value is added to both the set and the combo items before it is
		// selected. An empty or already-known value is only selected.
		CollatedString element = new CollatedString(text);

		if (presetTechNames != null) {
			if (!presetTechNames.contains(element) && !text.isEmpty()) {
				presetTechNames.add(element);
				this.technicianNameInput.addItem(element);
			}
			this.technicianNameInput.setSelectedValue(element);
		}
	}

	/**
	 * returns content of input field
	 */
	public String getTechnicianAuthNo() {
		return this.technicianAuthNoInput.getText();
	}

	/**
	 * sets contents of input field
	 */
	public void setTechnicianAuthNo(String text) {
		// Same flow as setTechnicianName: a new non-empty value is added to the set and to the
		// combo items, the value is then selected, and nothing happens while the set is null.
		CollatedString element = new CollatedString(text);

		if (presetAuthNos != null) {
			if (!presetAuthNos.contains(element) && !text.isEmpty()) {
				presetAuthNos.add(element);
				this.technicianAuthNoInput.addItem(element);
			}
			this.technicianAuthNoInput.setSelectedValue(element);
		}
	}

	/**
	 * returns content of input field
	 */
	public String getTechnicianCardNo() {
		return this.technicianCardNoInput.getText();
	}

	/**
	 * sets contents of input field
	 */
	public void setTechnicianCardNo(String text) {
		// Same flow as setTechnicianName, applied to the card number set and combo.
		CollatedString element = new CollatedString(text);

		if (presetCardNumbers != null) {
			if (!presetCardNumbers.contains(element) && !text.isEmpty()) {
				presetCardNumbers.add(element);
				this.technicianCardNoInput.addItem(element);
			}
			this.technicianCardNoInput.setSelectedValue(element);
		}
	}

	/**
	 * Sets the translated border titles and labels
	 */
	private void applyTranslations() {
		// Uses the current global translation, so calling this again after the language changes
		// would retitle the panel.
		Translation translation = Translations.getCurrent();
		workshopBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_WORKSHOP"));
		// The technician border title depends on whether the authorisation number is visible. If
		// it is visible, the technician title key is used; if it is hidden, the name label key
		// becomes the border title.
		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_TECHNICIAN_AUTH_NO)) {
			technicianBorder.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_TECHNICIAN"));
		} else {
			technicianBorder
					.setTitle(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_NAME"));
		}
		plombNumberLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_PLOMB_NUMBER"));
		workshopNameLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOPNAME"));
		workshopAddressLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOPADDRESS"));
		countryZipCityLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_COUNTRY_ZIP_CITY"));
		phoneLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_PHONE"));
		faxLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_FAX"));
		emailLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_EMAIL"));
		approvalNoLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_WORKSHOP_APPROVAL"));
		qualificationNoLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_QUALIFICATION"));
		technicianNameLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_TECHNICIAN_NAME"));
		technicianAuthNoLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_TECHNICIAN_AUTH_NO"));
		technicianCardNoLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOP_TECHNICIAN_CARDNUMBER"));
	}

	/**
	 * builds up the layout of this panel
	 */
	private void initLayout() {
		// Two pixels top and bottom and four left and right around each cell; both sub-panel
		// builders repeat the same values.
		Insets insets = new Insets(2, 4, 2, 4);

		this.setLayout(new GridBagLayout());
		this.setOpaque(true);

		// -----------------------------------------------------------------------------------------------------------------------
		// Prepare borders
		this.workshopBorder = new TitledBorder("MOD_CAL_TITLE_WORKSHOP");
		this.technicianBorder = new TitledBorder("MOD_CAL_TITLE_TECHNICIAN");

		// -----------------------------------------------------------------------------------------------------------------------
		// Prepare other variable components
		this.technicianAuthNoInput.setAutoCompletionList(this.presetAuthNos);
		// The LimitedAutoCompletion instance is not stored, so its whole effect comes from what
		// its constructor does to the combo box. Each input gets its own limit (15, 72, 19).
		new LimitedAutoCompletion(this.technicianAuthNoInput.getComboBox(), 15);

		this.technicianNameInput.setAutoCompletionList(this.presetTechNames);
		new LimitedAutoCompletion(this.technicianNameInput.getComboBox(), 72);

		this.technicianCardNoInput.setAutoCompletionList(this.presetCardNumbers);
		new LimitedAutoCompletion(this.technicianCardNoInput.getComboBox(), 19);

		// ----------------------------------------------------------------------------------------------------------------
		// set document limits on the text fields
		this.plombNumberField.setDocument(new DigitLimitDocument(20));
		this.workshopNameField.setDocument(new DigitLimitDocument(120));
		this.workshopAddressField.setDocument(new DigitLimitDocument(120));
		this.phoneField.setDocument(new DigitLimitDocument(25));
		this.faxField.setDocument(new DigitLimitDocument(25));
		this.emailField.setDocument(new DigitLimitDocument(60));
		this.approvalNoField.setDocument(new DigitLimitDocument(15));
		this.qualificationNoField.setDocument(new DigitLimitDocument(20));

		// Only the technician name and card number inputs use this flag. For example, analog=true
		// gives isPreset=false for both, while the authorisation number input always gets true.
		boolean isPreset = !analog;

		// Configure the inputs as optional or mandatory
		this.plombNumberField.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_PLOMB_NUMBER), true);
		this.technicianAuthNoInput.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_TECHNICIAN_AUTH_NO), true);
		this.workshopNameField.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_NAME), true);
		this.workshopAddressField.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_ADDRESS), true);
		this.phoneField.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_PHONE), true);
		this.faxField.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_FAX), true);
		this.emailField.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_EMAIL), true);
		this.approvalNoField.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_APPROVAL_NO), false);
		this.qualificationNoField.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_QUALIFICATION_NO), false);
		this.technicianNameInput.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_TECHNICIAN_NAME), isPreset);
		this.technicianCardNoInput.configure(CalibrationSettings.isMandatory(ReportField.WORKSHOP_TECHNICIAN_CARD_NO),
				isPreset);

		// These five fields accept no user input; their values come only from the setters, and
		// hasMissingFields still checks some of them.
		this.plombNumberField.setEnabled(false);
		this.workshopNameField.setEnabled(false);
		this.workshopAddressField.setEnabled(false);
		this.approvalNoField.setEnabled(false);
		this.qualificationNoField.setEnabled(false);

		// The filler goes in row 2 with weighty 1.0 and absorbs the vertical slack, so the
		// sub-panels stay pinned to the top. If a sub-panel is hidden, its row holds nothing and
		// takes no height.
		JPanel panelFill = new JPanel();

		// -----------------------------------------------------------------------------------------------------------------------
		// Add panel components
		// Add "Workshop" panel

		panelFill.setOpaque(true);

		// Panel visibility gates the whole group, so fields marked visible still do not appear
		// when their panel is hidden. hasMissingFields applies the same gate.
		if (CalibrationSettings.isVisible(ReportField.PANEL_WORKSHOP_WORKSHOP)) {
			this.add(this.buildWorkshopPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		}

		// Add "Technician" panel
		if (CalibrationSettings.isVisible(ReportField.PANEL_WORKSHOP_TECHNICAN)) {
			this.add(this.buildTechnicianPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		}

		// Add filler
		this.add(panelFill, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
	}

	/**
	 * Builds "Workshop" sub-panel
	 */
	private JPanel buildWorkshopPanel() {
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlWorkshop = new JPanel(new GridBagLayout());

		pnlWorkshop.setBorder(workshopBorder);
		pnlWorkshop.setOpaque(true);

		// rowCount advances only for visible fields, so the rows pack without gaps. For example,
		// if plomb is hidden and approval is visible, approval lands on row 0.
		int rowCount = 0;

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_PLOMB_NUMBER)) {
			pnlWorkshop.add(this.plombNumberLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			// The label sits in column 0 without stretching, and the field spans three columns
			// with weightx 1.0, taking the extra width.
			pnlWorkshop.add(this.plombNumberField, new GridBagConstraints(1, rowCount, 3, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_APPROVAL_NO)) {
			pnlWorkshop.add(this.approvalNoLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			pnlWorkshop.add(this.approvalNoField, new GridBagConstraints(1, rowCount, 3, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_QUALIFICATION_NO)) {
			pnlWorkshop.add(this.qualificationNoLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			pnlWorkshop.add(this.qualificationNoField, new GridBagConstraints(1, rowCount, 3, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_NAME)) {
			pnlWorkshop.add(this.workshopNameLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			pnlWorkshop.add(this.workshopNameField, new GridBagConstraints(1, rowCount, 3, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_ADDRESS)) {
			pnlWorkshop.add(this.workshopAddressLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			pnlWorkshop.add(this.workshopAddressField, new GridBagConstraints(1, rowCount, 3, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_PHONE)) {
			pnlWorkshop.add(this.phoneLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			// Phone and fax use weightx 0.3 and 0.7 instead of 1.0, while sharing the same column
			// span as the other fields.
			pnlWorkshop.add(this.phoneField, new GridBagConstraints(1, rowCount, 3, 1, 0.3, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_FAX)) {
			pnlWorkshop.add(this.faxLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			pnlWorkshop.add(this.faxField, new GridBagConstraints(1, rowCount, 3, 1, 0.7, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_EMAIL)) {
			pnlWorkshop.add(this.emailLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			pnlWorkshop.add(this.emailField, new GridBagConstraints(1, rowCount, 3, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		return pnlWorkshop;
	}

	/**
	 * Builds "Technician" sub-panel
	 */
	private JPanel buildTechnicianPanel() {
		Insets insets = new Insets(2, 4, 2, 4);

		JPanel pnlTechnician = new JPanel(new GridBagLayout());

		pnlTechnician.setBorder(technicianBorder);
		pnlTechnician.setOpaque(true);

		// Rows are counted the same way as in buildWorkshopPanel, so hidden technician fields
		// leave no empty rows.
		int rowCount = 0;

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_TECHNICIAN_NAME)) {
			pnlTechnician.add(this.technicianNameLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			// The name input spans two columns, whereas the authorisation and card number inputs
			// span three.
			pnlTechnician.add(this.technicianNameInput, new GridBagConstraints(1, rowCount, 2, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_TECHNICIAN_AUTH_NO)) {
			pnlTechnician.add(this.technicianAuthNoLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			pnlTechnician.add(this.technicianAuthNoInput, new GridBagConstraints(1, rowCount, 3, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			++rowCount;
		}

		if (CalibrationSettings.isVisible(ReportField.WORKSHOP_TECHNICIAN_CARD_NO)) {
			pnlTechnician.add(this.technicianCardNoLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			pnlTechnician.add(this.technicianCardNoInput, new GridBagConstraints(1, rowCount, 3, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

			++rowCount;
		}

		return pnlTechnician;
	}

	// **********************************************************************************************************************************************************
	// INHERITED METHODS
	// **********************************************************************************************************************************************************

	@Override
	public String getVerificationMessage() {
		// Always yields the string "true", whatever the fields contain.
		return new Boolean(true).toString();
	}

	@Override
	public boolean hasMissingFields() {
		// The result is an OR over checks of visible fields only. Fields that are hidden, or that
		// sit in a hidden panel, are never checked. With nothing visible the method returns false.
		// Some fields use isMissing(true), which also checks disabled preset fields, others
		// isMissing(), which checks enabled fields only.
		boolean retVal = false;
		// The panel flag is checked first, so fields in a hidden panel are never checked even if
		// they are individually visible. This matches how initLayout adds the panels.
		if (CalibrationSettings.isVisible(ReportField.PANEL_WORKSHOP_WORKSHOP)) {
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_PLOMB_NUMBER)) {
				// The |= operator evaluates its right side even when retVal is already true, so
				// every visible field's check runs. Here, true is passed so the disabled plomb
				// field is also checked.
				retVal |= this.plombNumberField.isMissing(true);
			}
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_APPROVAL_NO)) {
				// Approval and qualification numbers use the no-argument form, while plomb, name
				// and address pass true.
				retVal |= this.approvalNoField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_QUALIFICATION_NO)) {
				retVal |= this.qualificationNoField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_NAME)) {
				retVal |= this.workshopNameField.isMissing(true);
			}
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_ADDRESS)) {
				retVal |= this.workshopAddressField.isMissing(true);
			}
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_PHONE)) {
				retVal |= this.phoneField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_FAX)) {
				retVal |= this.faxField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_EMAIL)) {
				retVal |= this.emailField.isMissing();
			}
		}
		
		if (CalibrationSettings.isVisible(ReportField.PANEL_WORKSHOP_TECHNICAN)) {

			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_TECHNICIAN_NAME)) {
				// Technician inputs are checked with the no-argument form; whether each one is
				// mandatory was set in initLayout, partly from isPreset.
				retVal |= this.technicianNameInput.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_TECHNICIAN_AUTH_NO)) {
				retVal |= this.technicianAuthNoInput.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.WORKSHOP_TECHNICIAN_CARD_NO)) {
				retVal |= this.technicianCardNoInput.isMissing();
			}
		}
		// Returns true if at least one visible, checked field reported missing, and false when no
		// field is visible.
		return retVal;
	}
}

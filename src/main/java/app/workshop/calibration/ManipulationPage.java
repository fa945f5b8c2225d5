/*
 * A Swing page for a calibration wizard that records whether manipulation was found, which service
 * work was done, free-text remarks, and report data such as the seal number, report number, next
 * calibration date, download certificate and invoice number. The constructor builds the layout
 * once through initComponents and then sets the texts through applyTranslations.
 * CalibrationSettings decides which panels and fields are shown and which are mandatory. The page
 * listens to its own controls: check box changes and remark keystrokes rerun updateFieldStates,
 * which moves the mandatory flag between the remarks and the service check boxes, and seal
 * keystrokes rerun validateSealNo, which checks the number's format and can ask OnlineReport.
 * Callers fill and read the fields through the setters and getters, and use isAnyFieldChanged to
 * find missing values.
 */
package app.workshop.calibration;

import app.calibration.fields.CalibrationSettings;
import app.calibration.fields.ReportField;

import app.config.Configuration;
import app.config.ConfigType;
import app.config.RuntimeConfig;

import app.core.DriveManager;

import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.form.swing.CollatedString;
import app.form.swing.DateField;
import app.form.swing.LockableTextArea;
import app.form.swing.MandatoryRadioButton;
import app.form.swing.SwitchCheckBox;

import app.ui.focus.DigitLimitDocument;

import app.i18n.Translation;
import app.i18n.Translations;

import workshop.report.OnlineReport;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

import com.jidesoft.swing.AutoCompletion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The Class ManipulationPage.
 */
public class ManipulationPage extends BasePanel2 implements ItemListener,
		KeyListener, ActionListener {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 5949073509820578870L;

	/** The manipulation detected check box. */
	private MandatoryRadioButton manipulationDetectedCheckBox = new MandatoryRadioButton();
	
	/** The no manipulation check box. */
	private MandatoryRadioButton noManipulationCheckBox = new MandatoryRadioButton();

	/** The without manipulation check box. */
	private SwitchCheckBox withoutManipulationCheckBox = new SwitchCheckBox();

	/** The battery exchanged check box. */
	private SwitchCheckBox batteryExchangedCheckBox = new SwitchCheckBox();

	/** The manipulation group. */
	private ButtonGroup manipulationGroup = new ButtonGroup();

	/** The remarks field. */
	private LockableTextArea remarksField = new LockableTextArea();

	/** The seal no field. */
	private BoundedNumericField sealNoField = new BoundedNumericField();

	/** The report no field. */
	private BoundedNumericField reportNoField = new BoundedNumericField();

	/** The download cert number field. */
	private BoundedNumericField downloadCertNumberField = new BoundedNumericField();

	/** The download cert name field. */
	private BoundedNumericField downloadCertNameField = new BoundedNumericField();

	/** The invoice no field. */
	private BoundedNumericField invoiceNoField = new BoundedNumericField();

	/** The next cal date field. */
	private DateField nextCalDateField = new DateField(TimeZone
			.getTimeZone("UTC"));

	/** The next cal date label. */
	private JLabel nextCalDateLabel = new JLabel();

	/** The report no label. */
	private JLabel reportNoLabel = new JLabel();

	/** The seal no label. */
	private JLabel sealNoLabel = new JLabel();

	/**
	 * Shows the CHECK or WARNING icon chosen by validateSealNo. It sits in column 2 of the seal
	 * number row.
	 */
	private JLabel sealStatusLabel = new JLabel();

	/** The download cert number label. */
	private JLabel downloadCertNumberLabel = new JLabel();

	/** The download cert name label. */
	private JLabel downloadCertNameLabel = new JLabel();

	/** The invoice no label. */
	private JLabel invoiceNoLabel = new JLabel();

	/** The browse button. */
	private JButton browseButton = new JButton("...");

	/** The manipulation border. */
	private TitledBorder manipulationBorder;

	/** The service border. */
	private TitledBorder serviceBorder;

	/** The remarks border. */
	private TitledBorder remarksBorder;

	/** The serial no border. */
	private TitledBorder serialNoBorder;

	/** The report panel. */
	private JPanel reportPanel;

	/** The remarks panel. */
	private JPanel remarksPanel;

	/** The card slots cleaned check box. */
	private SwitchCheckBox cardSlotsCleanedCheckBox = new SwitchCheckBox();

	/** The remark set. */
	private TreeSet remarkSet;

	/** The auto completion. */
	private AutoCompletion autoCompletion;
	
	/**
	 * Passed to OnlineReport.checkSealNo. It stays empty until setCardId is called, so any seal
	 * check that runs earlier, including the one in initComponents, sends an empty card id.
	 */
	private String cardId = "";
	
	/**
	 * Passed to OnlineReport.checkSealNo together with cardId. It is set only through setVin.
	 */
	private String vin = "";
	
	/**
	 * Fixed at construction. It decides whether the service panel is built, which branch
	 * isAnyFieldChanged takes, and whether updateFieldStates uses its shorter rule for waiving the
	 * remarks.
	 */
	private boolean isDtco = false;

	/** The device changed. */
	private boolean deviceChanged = false;

	/**
	 * Instantiates a new manipulation page.
	 * 
	 * @param translation
	 *            the translation
	 * @param preSetRemarks
	 *            the pre set remarks
	 * @param isAnalog
	 *            the is analog
	 * @param isDTCO
	 *            the is dtco
	 */
	public ManipulationPage(Translation translation,TreeSet preSetRemarks, boolean isAnalog,boolean isDTCO) {
		super(translation,isAnalog);
		// remarkSet must be assigned before initComponents, because that method seeds the
		// auto-completion with remarkSet.toArray(), which would throw on null.
		this.remarkSet = preSetRemarks;
		this.isDtco = isDTCO;
		// initComponents creates the titled borders, so it must run before applyTranslations,
		// which sets their titles.
		this.initComponents();
		this.applyTranslations();
		this.setPreferredSize(new Dimension(500, 400));
	}

	/**
	 * Sets the device changed.
	 * 
	 * @param deviceChangeNewRas
	 *            the new device changed
	 */
	public void setDeviceChanged(boolean deviceChangeNewRas) {
		// Recomputes the mandatory flags right away, because a changed device overrides the
		// service and remarks rules in updateFieldStates.
		this.deviceChanged = deviceChangeNewRas;
		this.updateFieldStates();
	}

	/**
	 * Sets the manipulation state.
	 * 
	 * @param manipulationDetected
	 *            the new manipulation state
	 */
	public void setManipulationState(boolean manipulationDetected) {
		// Both branches pass true, because each branch is reached only when the argument has that
		// value. Both buttons share manipulationGroup, so selecting one clears the other, and the
		// item events fired by the change rerun updateFieldStates.
		if (manipulationDetected) {
			manipulationDetectedCheckBox.setSelected(manipulationDetected);
		} else {
			noManipulationCheckBox.setSelected(!manipulationDetected);
		}
	}

	/**
	 * Checks if is manipulation detected.
	 * 
	 * @return true, if is manipulation detected
	 */
	public boolean isManipulationDetected() {
		return manipulationDetectedCheckBox.isSelected();
	}

	/**
	 * Sets the without manipulation.
	 * 
	 * @param deviceHasNoManipulation
	 *            the new without manipulation
	 */
	public void setWithoutManipulation(boolean deviceHasNoManipulation) {
		// setSelected fires an ItemEvent only when the state actually changes, and that event
		// reaches itemStateChanged, which recomputes the mandatory flags.
		withoutManipulationCheckBox.setSelected(deviceHasNoManipulation);
	}

	/**
	 * Checks if is without manipulation.
	 * 
	 * @return true, if is without manipulation
	 */
	public boolean isWithoutManipulation() {
		return withoutManipulationCheckBox.isSelected();
	}

	/**
	 * Sets the card slots cleaned.
	 * 
	 * @param cardSlotsCleaned
	 *            the new card slots cleaned
	 */
	public void setCardSlotsCleaned(boolean cardSlotsCleaned) {
		cardSlotsCleanedCheckBox.setSelected(cardSlotsCleaned);
	}

	/**
	 * Checks if is card slots cleaned.
	 * 
	 * @return true, if is card slots cleaned
	 */
	public boolean isCardSlotsCleaned() {
		return cardSlotsCleanedCheckBox.isSelected();
	}

	/**
	 * Sets the battery exchanged.
	 * 
	 * @param selected
	 *            the new battery exchanged
	 */
	public void setBatteryExchanged(boolean selected) {
		batteryExchangedCheckBox.setSelected(selected);
	}

	/**
	 * Checks if is battery exchanged.
	 * 
	 * @return true, if is battery exchanged
	 */
	public boolean isBatteryExchanged() {
		return batteryExchangedCheckBox.isSelected();
	}

	/**
	 * Sets the remarks.
	 * 
	 * @param remarks
	 *            the new remarks
	 */
	public void setRemarks(String remarks) {
		// setText fires no key events, so keyReleased is not triggered and the field states have
		// to be recomputed here.
		remarksField.setText(remarks);
		this.updateFieldStates();
	}

	/**
	 * Gets the remarks.
	 * 
	 * @return the remarks
	 */
	public String getRemarks() {
		return remarksField.getText();
	}

	/**
	 * Sets the next cal date.
	 * 
	 * @param nextCalDate
	 *            the new next cal date
	 */
	public void setNextCalDate(Date nextCalDate) {
		nextCalDateField.setDate(nextCalDate);
	}

	/**
	 * Gets the next cal date.
	 * 
	 * @return the next cal date
	 */
	public Date getNextCalDate() {
		return nextCalDateField.getDate();
	}

	/**
	 * Sets the report no.
	 * 
	 * @param reportSerialNo
	 *            the new report no
	 */
	public void setReportNo(String reportSerialNo) {
		reportNoField.setText(reportSerialNo);
	}

	/**
	 * Gets the report no.
	 * 
	 * @return the report no
	 */
	public String getReportNo() {
		return reportNoField.getText();
	}

	/**
	 * Sets the seal no.
	 * 
	 * @param sealNo
	 *            the new seal no
	 */
	public void setSealNo(String sealNo) {
		// Programmatic text bypasses keyReleased, so the seal number is validated here to update
		// the status icon. If OnlineReport reports online, this makes the online check.
		sealNoField.setText(sealNo);
		this.validateSealNo();
	}

	/**
	 * Gets the seal no.
	 * 
	 * @return the seal no
	 */
	public String getSealNo() {
		return sealNoField.getText();
	}

	/**
	 * Sets the download cert number.
	 * 
	 * @param downloadCertNumber
	 *            the new download cert number
	 */
	public void setDownloadCertNumber(String downloadCertNumber) {
		downloadCertNumberField.setText(downloadCertNumber);
	}

	/**
	 * Gets the download cert number.
	 * 
	 * @return the download cert number
	 */
	public String getDownloadCertNumber() {
		return downloadCertNumberField.getText();
	}

	/**
	 * Sets the download cert name.
	 * 
	 * @param name
	 *            the new download cert name
	 */
	public void setDownloadCertName(String name) {
		downloadCertNameField.setText(name);
	}

	/**
	 * Gets the download cert name.
	 * 
	 * @return the download cert name
	 */
	public String getDownloadCertName() {
		return downloadCertNameField.getText();
	}

	/**
	 * Sets the invoice no.
	 * 
	 * @param invoiceNumber
	 *            the new invoice no
	 */
	public void setInvoiceNo(String invoiceNumber) {
		invoiceNoField.setText(invoiceNumber);
	}

	/**
	 * Gets the invoice no.
	 * 
	 * @return the invoice no
	 */
	public String getInvoiceNo() {
		return invoiceNoField.getText();
	}
	
	
	/**
	 * Affects only the next call to validateSealNo. It does not recheck the current seal number.
	 */
	public void setCardId(String cardID){
		this.cardId = cardID;
	}
	public void setVin(String vin){
		this.vin = vin;
	}

	/**
	 * Collect remarks.
	 * 
	 * @return the tree set
	 */
	public TreeSet collectRemarks() {
		// Trims the remark and adds it to the shared set only when it is non-empty and not already
		// present, so "  oil leak " is stored as "oil leak". Membership is decided by the set's
		// ordering of CollatedString values. The same TreeSet given to the constructor is changed
		// and returned. The auto-completion was seeded from an array copy of the set, so a newly
		// added remark is not offered on this page.
		String text = remarksField.getText().trim();
		CollatedString element = new CollatedString(text);
		if (!remarkSet.contains(element) && !text.isEmpty()) {
			remarkSet.add(element);
		}
		return remarkSet;
	}

	/**
	 * Gets the report panel.
	 * 
	 * @return the report panel
	 */
	public JPanel getReportPanel() {
		return reportPanel;
	}

	/**
	 * Gets the remarks panel.
	 * 
	 * @return the remarks panel
	 */
	public JPanel getRemarksPanel() {
		return remarksPanel;
	}

	/**
	 * Update panels.
	 * 
	 * @param with57b
	 *            the with57b
	 * @param withAgb
	 *            the with agb
	 */
	public void updatePanels(boolean with57b, boolean withAgb) {
		// Passes true in the download cert name field's mandatory slot only for a non-analog
		// device with with57b set. Every other combination clears it.
		if (!analog && with57b) {
			downloadCertNameField.configure(true, false);
		} else {
			downloadCertNameField.configure(false, false);
		}
		// withAgb without with57b takes both panels off the page. Any other combination, for
		// example with57b=true and withAgb=true, adds them again at grid rows 2 and 3, the rows
		// initComponents used. Adding a component to its current container moves it, so it is not
		// duplicated.
		if (withAgb && !with57b) {
			if (remarksPanel != null)
				this.remove(remarksPanel);

			if (reportPanel != null)
				this.remove(reportPanel);

		} else {
			Insets insets = new Insets(2, 4, 2, 4);
			// remarks panel
			if (CalibrationSettings
					.isVisible(ReportField.PANEL_MANIPULATION_REMARKS)) {
				this.add(remarksPanel, new GridBagConstraints(0, 2, 1, 1, 1.0,
						0.5, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, insets, 0, 0));
			}
			// report panel
			if (CalibrationSettings
					.isVisible(ReportField.PANEL_MANIPULATION_REPORT)) {
				this.add(reportPanel, new GridBagConstraints(0, 3, 1, 1, 1.0,
						0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}

		}
	}

	/**
	 * Apply translations.
	 */
		private void applyTranslations() {
			// Texts come from the global Translations instance, not from the Translation passed to
			// the constructor.
			Translation translation = Translations.getInstance();
	
			// panel borders
			manipulationBorder.setTitle(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_MANIPULATION"));
			serviceBorder.setTitle(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_SERVICE"));
			remarksBorder.setTitle(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_REMARKS"));
			serialNoBorder.setTitle(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_SERIAL_NO"));
	
			// manipulation panel
			manipulationDetectedCheckBox.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_MANIPULATION_CKB_DETECTED"));
			noManipulationCheckBox.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_MANIPULATION_CKB_NOT_DETECTED"));
			withoutManipulationCheckBox.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_MANIPULATION_CKB_WITHOUT_MANIPULATION"));
	
			// service panel
			cardSlotsCleanedCheckBox.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SERVICE_LBL_CARD_SLOT_CLEANED"));
			batteryExchangedCheckBox.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_COMMON_WORK_CKB_BATTERY_EXCHANGE"));
	
			// report panel
			reportNoLabel.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_REPORT_SERIAL_NO"));
			sealNoLabel.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SEAL_NO"));
	
			// Analog devices label the date field as the calibration date, while other devices
			// label it as the next calibration date.
			if(this.analog) {
				nextCalDateLabel.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_REPORT_CAL_DATE"));
			} else {
				nextCalDateLabel.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_REPORT_NEXT_CAL_DATE"));
			}
			
			downloadCertNameLabel.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DL_CERT_NAME"));
			downloadCertNumberLabel.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DL_CERT_NUMBER"));
			invoiceNoLabel.setText(translation.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_INVOICE_NUMBER"));
		}


	/**
	 * Inits the components.
	 */
	private void initComponents() {
		// These titles are overwritten by applyTranslations, which runs right after this method.
		this.manipulationBorder = new TitledBorder("MOD_CAL_TITLE_MMANIPULATION");
		this.serviceBorder = new TitledBorder("MOD_CAL_TITLE_SERVICE");
		this.remarksBorder = new TitledBorder("MOD_CAL_TITLE_REMARKS");
		this.serialNoBorder = new TitledBorder("MOD_CAL_TITLE_SERIAL_NO");
		this.setLayout(new GridBagLayout());
		this.setOpaque(true);

		// set pre-defined values in remark set
		this.autoCompletion = new AutoCompletion(remarksField, remarkSet.toArray());
		this.autoCompletion.setStrict(false);
		this.autoCompletion.setStrictCompletion(false);

		// field settings - start
		this.reportNoField.setDocument(new DigitLimitDocument(13));
		this.sealNoField.setDocument(new DigitLimitDocument(7, true));
		this.downloadCertNumberField.setDocument(new DigitLimitDocument(10));
		this.invoiceNoField.setDocument(new DigitLimitDocument(30));

		// The seal field is still empty here, so its length of 0 falls through to the WARNING
		// icon, and the status label starts out with a warning.
		this.validateSealNo();
		
		// The first configure argument receives each field's mandatory flag from
		// CalibrationSettings. updateFieldStates later overwrites this slot for the remarks and
		// the service check boxes.
		this.sealNoField.configure(CalibrationSettings
				.isMandatory(ReportField.MANIPULATION_SEAL_NO), false);
		this.nextCalDateField
				.setMandatory(CalibrationSettings
						.isMandatory(ReportField.MANIPULATION_NEXT_CAL_DATE), !analog);
		this.reportNoField
				.configure(
						CalibrationSettings
								.isMandatory(ReportField.MANIPULATION_REPORT_NO),
						false);
		this.reportNoField.setEnabled(CalibrationSettings
				.isEnabled(ReportField.MANIPULATION_REPORT_NO));
		this.downloadCertNumberField
				.configure(CalibrationSettings
						.isMandatory(ReportField.MANIPULATION_DOWNLOAD_CERT_NUMBER),
						false);
		this.downloadCertNameField
				.configure(CalibrationSettings
						.isMandatory(ReportField.MANIPULATION_DOWNLOAD_CERT_NAME),
						false);
		this.withoutManipulationCheckBox
				.configure(CalibrationSettings
						.isMandatory(ReportField.MANIPULATION_DEVICE_WITHOUT_MANIPULATION),
						false);
		this.batteryExchangedCheckBox
				.configure(CalibrationSettings
						.isMandatory(ReportField.MANIPULATION_BATTERY_EXCHANGED),
						false);
		this.cardSlotsCleanedCheckBox
				.configure(CalibrationSettings
						.isMandatory(ReportField.MANIPULATION_CARD_SLOTS_CLEANED),
						false);
		this.remarksField.configure(CalibrationSettings
				.isMandatory(ReportField.MANIPULATION_REMARKS), false);
		this.manipulationDetectedCheckBox
				.configure(
						CalibrationSettings
								.isMandatory(ReportField.MANIPULATION_MANIPULATION_DETECTED),
						false);
		this.noManipulationCheckBox
				.configure(
						CalibrationSettings
								.isMandatory(ReportField.MANIPULATION_NO_MANIPULATION_DETECTED),
						false);
		this.invoiceNoField.configure(CalibrationSettings
				.isMandatory(ReportField.MANIPULATION_INVOICE_NO), false);
		// field settings - end

		// listener - start
		this.withoutManipulationCheckBox.addItemListener(this);
		this.manipulationDetectedCheckBox.addItemListener(this);
		this.batteryExchangedCheckBox.addItemListener(this);
		this.cardSlotsCleanedCheckBox.addItemListener(this);
		this.noManipulationCheckBox.addItemListener(this);
		this.browseButton.addActionListener(this);
		this.sealNoField.addKeyListener(this);
		this.remarksField.addKeyListener(this);
		// listener - end

		// group for allow only one checkbox
		this.manipulationGroup.add(this.manipulationDetectedCheckBox);
		this.manipulationGroup.add(this.noManipulationCheckBox);

		// panel settings - start
		Insets insets = new Insets(2, 4, 2, 4);
		// This empty panel sits at row 4 with weighty 1.0, so it absorbs the extra vertical space
		// and keeps the panels above it at the top.
		JPanel panelFill = new JPanel();
		panelFill.setOpaque(true);
		// manipulation panel
		if (CalibrationSettings
				.isVisible(ReportField.PANEL_MANIPULATION_MANIPULATION)) {
			this.add(buildManipulationPanel(), new GridBagConstraints(0, 0, 1,
					1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		// service panel
		if (isDtco && CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_SERVICE)) {
			this.add(buildServicePanel(),
					new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}

		// report panel
		reportPanel = buildReportPanel();

		// remarks panel
		if (CalibrationSettings
				.isVisible(ReportField.PANEL_MANIPULATION_REMARKS)) {
			// remarksPanel stays null when its panel setting is hidden, so getRemarksPanel can
			// return null. updatePanels checks the same setting before adding it.
			remarksPanel = buildRemarksPanel();
			this.add(remarksPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					insets, 0, 0));
		}

		// add report panel
		if (CalibrationSettings
				.isVisible(ReportField.PANEL_MANIPULATION_REPORT)) {
			this.add(reportPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}

		// fill panel
		this.add(panelFill, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));
		// panel settings - end
	}

	/**
	 * Builds the remarks panel.
	 * 
	 * @return the j panel
	 */
	private JPanel buildRemarksPanel() {
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlRemarks = new JPanel(new GridBagLayout());
		pnlRemarks.setBorder(remarksBorder);
		pnlRemarks.setOpaque(true);

		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_REMARKS)) {
			// The remarks area scrolls inside a viewport with a white background and fills the
			// panel in both directions.
			JScrollPane jScroll = new JScrollPane(remarksField);
			jScroll.getViewport().setOpaque(false);
			jScroll.getViewport().setBackground(Color.WHITE);
			jScroll.setOpaque(false);
			jScroll.getViewport().add(remarksField);
			pnlRemarks.add(jScroll, new GridBagConstraints(0, 0, 1, 1, 1.0,
					1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, insets, 0, 0));
		}
		return pnlRemarks;
	}

	/**
	 * Builds the report panel.
	 * 
	 * @return the j panel
	 */
	private JPanel buildReportPanel() {
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlReportNo = new JPanel(new GridBagLayout());
		pnlReportNo.setBorder(serialNoBorder);
		pnlReportNo.setOpaque(true);

		// row advances only for fields that are shown, so hidden fields leave no empty grid rows.
		// With the report number hidden, the seal number moves to row 0.
		int row = 0;
		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_REPORT_NO)) {
			pnlReportNo.add(reportNoLabel, new GridBagConstraints(0, row, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			pnlReportNo.add(reportNoField, new GridBagConstraints(1, row, 1, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row++;
		}
		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_SEAL_NO)) {
			pnlReportNo.add(sealNoLabel, new GridBagConstraints(0, row, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			pnlReportNo.add(sealNoField, new GridBagConstraints(1, row, 1, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			pnlReportNo.add(sealStatusLabel, new GridBagConstraints(2, row, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row++;
		}
		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_NEXT_CAL_DATE)) {
			pnlReportNo.add(nextCalDateLabel, new GridBagConstraints(0, row, 1,
					1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			pnlReportNo.add(nextCalDateField, new GridBagConstraints(1, row, 1,
					1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row++;
		}
		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_DOWNLOAD_CERT_NUMBER)) {
			pnlReportNo.add(downloadCertNumberLabel, new GridBagConstraints(0,
					row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			pnlReportNo.add(downloadCertNumberField, new GridBagConstraints(1,
					row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row++;
		}
		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_DOWNLOAD_CERT_NAME)) {
			pnlReportNo.add(downloadCertNameLabel, new GridBagConstraints(0,
					row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			pnlReportNo.add(downloadCertNameField, new GridBagConstraints(1,
					row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			// The browse button takes column 2 of the certificate name row and opens the file
			// chooser in actionPerformed.
			pnlReportNo.add(browseButton, new GridBagConstraints(2, row, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row++;
		}
		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_INVOICE_NO)) {
			pnlReportNo.add(invoiceNoLabel, new GridBagConstraints(0, row, 1,
					1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			pnlReportNo.add(invoiceNoField, new GridBagConstraints(1, row, 1, 1,
					1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row++;
		}
		return pnlReportNo;
	}

	/**
	 * Builds the service panel.
	 * 
	 * @return the j panel
	 */
	private JPanel buildServicePanel() {
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlService = new JPanel(new GridBagLayout());
		pnlService.setBorder(serviceBorder);
		pnlService.setOpaque(true);

		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_CARD_SLOTS_CLEANED)) {
			// The service check boxes use fixed grid rows 1 and 2, not a running counter.
			pnlService.add(cardSlotsCleanedCheckBox, new GridBagConstraints(0,
					1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_BATTERY_EXCHANGED)) {
			pnlService.add(batteryExchangedCheckBox, new GridBagConstraints(0,
					2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
		return pnlService;
	}

	/**
	 * Builds the manipulation panel.
	 * 
	 * @return the j panel
	 */
	private JPanel buildManipulationPanel() {
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlManipulation = new JPanel(new GridBagLayout());

		// Counts only the check boxes that are shown, so the shown ones stack without gaps.
		int row = 0;
		pnlManipulation.setBorder(manipulationBorder);
		pnlManipulation.setOpaque(true);

		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_MANIPULATION_DETECTED)) {
			pnlManipulation.add(manipulationDetectedCheckBox,
					new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row++;
		}
		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_NO_MANIPULATION_DETECTED)) {
			pnlManipulation.add(noManipulationCheckBox,
					new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row++;
		}
		if (CalibrationSettings
				.isVisible(ReportField.MANIPULATION_DEVICE_WITHOUT_MANIPULATION)) {
			pnlManipulation.add(withoutManipulationCheckBox,
					new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row++;
		}
		return pnlManipulation;
	}

	/**
	 * Update field states.
	 */
	private void updateFieldStates() {
		// The rules apply only to non-analog devices whose manipulation and service panels are
		// both visible. In every other case the remarks receive false in their mandatory slot.
		if (  (!analog) && (CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_MANIPULATION)
					&& CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_SERVICE))) {
					
			remarksField.configure(true, false, analog);

			// Typed remarks take the mandatory flag off the three service and manipulation check
			// boxes. Empty remarks put it back on them.
			if (remarksField.hasText()) {
				batteryExchangedCheckBox.configure(false, false);
				cardSlotsCleanedCheckBox.configure(false, false);
				withoutManipulationCheckBox.configure(false, false);
			} else {
				batteryExchangedCheckBox.configure(true, false);
				cardSlotsCleanedCheckBox.configure(true, false);
				withoutManipulationCheckBox.configure(true, false);
				// A DTCO example: "not detected" plus battery exchanged, card slots cleaned and
				// without manipulation all checked means the remarks are no longer required.
				if (noManipulationCheckBox.isSelected() && batteryExchangedCheckBox.isSelected() && cardSlotsCleanedCheckBox.isSelected() && withoutManipulationCheckBox.isSelected()) {
					remarksField.configure(false, false);				
				}
				// For non-DTCO devices, "not detected" plus "without manipulation" is enough to
				// waive the remarks.
				if (noManipulationCheckBox.isSelected() && withoutManipulationCheckBox.isSelected() && !isDtco) {
					remarksField.configure(false, false);				
				}
					
			}
			// A changed device comes last, so it overrides the rules above and clears the flag for
			// the remarks and the service check boxes.
			if (deviceChanged) {
				batteryExchangedCheckBox.configure(false, false);
				cardSlotsCleanedCheckBox.configure(false, false);
				remarksField.configure(false, false);
			}
		} else {
			remarksField.configure(false, false, analog);
		}
	}
	
	
	private boolean validateSealNo(){
	  	boolean result=false;
	  	OnlineReport.OnlineResult onlineResult=null;
	  	// The value is trimmed and uppercased, so lowercase letters can still pass the checksum
	  	// alphabet in isValidSerialNo.
	  	String sealno=this.sealNoField.getText().trim().toUpperCase();	
	  	// Six characters skip the checksum. When online, the result depends on OnlineReport's
	  	// answer. When offline, the method returns true but still shows the WARNING icon.
	  	if(sealno.length()==6){
	  		if(OnlineReport.getInstance().isOnline()){
	  			onlineResult = OnlineReport.getInstance().checkSealNo(cardId, sealno, vin);
		  		if(onlineResult==OnlineReport.OnlineResult.ALL_OK || onlineResult==OnlineReport.OnlineResult.IS_UPDATE) {
					ImageIcon icon=IconProvider.getInstance().getIcon(IconKey.CHECK, IconSize.ID_ICON_SIZE_L);
					this.sealStatusLabel.setIcon(icon);
					result=true;
		  		} else {
		  			ImageIcon icon=IconProvider.getInstance().getIcon(IconKey.WARNING, IconSize.ID_ICON_SIZE_L);
					this.sealStatusLabel.setIcon(icon);
		  		}
	  		} else {
	  			result=true;
	  			ImageIcon icon=IconProvider.getInstance().getIcon(IconKey.WARNING, IconSize.ID_ICON_SIZE_L);
	  			this.sealStatusLabel.setIcon(icon);
	  		}
	  	} else if(sealno.length()==7){
	  		if(this.isValidSerialNo(sealno)){
		  		if(OnlineReport.getInstance().isOnline()){
		  			onlineResult = OnlineReport.getInstance().checkSealNo(cardId, sealno, vin);
			  		if(onlineResult==OnlineReport.OnlineResult.ALL_OK || onlineResult==OnlineReport.OnlineResult.IS_UPDATE) {
						ImageIcon icon=IconProvider.getInstance().getIcon(IconKey.CHECK, IconSize.ID_ICON_SIZE_L);
						this.sealStatusLabel.setIcon(icon);
						result=true;
			  		} else {
			  			ImageIcon icon=IconProvider.getInstance().getIcon(IconKey.WARNING, IconSize.ID_ICON_SIZE_L);
						this.sealStatusLabel.setIcon(icon);
			  		}
		  				  			

		  		} else {
		  			ImageIcon icon=IconProvider.getInstance().getIcon(IconKey.CHECK, IconSize.ID_ICON_SIZE_L);
					this.sealStatusLabel.setIcon(icon);
		  			result=true;
		  		}
		  	} else {
		  		ImageIcon icon=IconProvider.getInstance().getIcon(IconKey.WARNING, IconSize.ID_ICON_SIZE_L);
		  		this.sealStatusLabel.setIcon(icon);
		  	}

		  	
	  	} else {
	  		ImageIcon icon=IconProvider.getInstance().getIcon(IconKey.WARNING, IconSize.ID_ICON_SIZE_L);
	  		this.sealStatusLabel.setIcon(icon);
	  	}
	  	return result;
	}
	
	private boolean isValidSerialNo(String sn){
		// Only strings of exactly 7 characters after trimming are checked. The loop below reads
		// the untrimmed string, which matches because validateSealNo passes a trimmed value.
		if(sn!=null && sn.trim().length()>0 && ((sn.trim().length()==7))){
			boolean result;
			int STANDARD_BASE = 31;
			// A 31-symbol alphabet. Each symbol's value is its index, 0 to 30.
			char decToStandardMap[] = { '0', '1', '2', '3', '4', '5', '6', '7',
					'8', '9', 'B', 'C', 'D', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
					'N', 'P', 'Q', 'R', 'S', 'T', 'V', 'W', 'X', 'Y', 'Z' };
			// A reverse lookup indexed by char code. Codes that are not in the alphabet keep -1.
			int standardToDecMap[] = new int[256];
			Arrays.fill(standardToDecMap, -1);
			for (int i = 0; i < STANDARD_BASE; i++) {
				standardToDecMap[decToStandardMap[i]] = i; // filling array with
															// char equivalent
			}
			int sum = 0;
			for (int i = 0; (i < sn.length()) && (i < 7); i++) {
				char c = sn.charAt(i);
				// A character at code 256 or above, or one outside the alphabet, rejects the whole
				// string.
				if (c >= standardToDecMap.length || standardToDecMap[c] < 0) {
					return false;
				}
				// The weights alternate 1, 3, 1, 3, 1, 3, 1 from position 0.
				if (i % 2 == 0) {
					sum += standardToDecMap[sn.charAt(i)] * 1;
				} else {
					sum += standardToDecMap[sn.charAt(i)] * 3;
				}
			}
			// The weighted sum must be divisible by 31. "Z000001" gives 30*1 + 1*1 = 31 and is
			// valid, while "1000000" gives 1 and is not.
			result = ((sum % 31) == 0);
			return result;
		}else{
			return false;
		}
	}

	/**
	 * Checks whether any visible mandatory field is missing.
	 * 
	 * @param isAgb
	 *            the is agb
	 * @return true, if a mandatory field is missing
	 */
	public boolean isAnyFieldChanged(boolean isAgb) {
		// ORs together the missing state of every visible field in the chosen branch, so every
		// check runs and a single missing field makes the result true.
		boolean retVal = false;
		// For analog devices, the Agb branch checks only the report fields, including the invoice
		// number. The other branch adds the remarks.
		if (this.analog) {
			if(isAgb) {
				
					if (CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_REPORT)) {
						if (CalibrationSettings.isVisible(ReportField.MANIPULATION_REPORT_NO))
							retVal |= this.reportNoField.isMissing();
						if (CalibrationSettings.isVisible(ReportField.MANIPULATION_SEAL_NO))
							retVal |= this.sealNoField.isMissing();
						if (CalibrationSettings.isVisible(ReportField.MANIPULATION_NEXT_CAL_DATE))
							retVal |= this.nextCalDateField.isRequiredMissing();
						if (CalibrationSettings.isVisible(ReportField.MANIPULATION_INVOICE_NO))
							retVal |= this.invoiceNoField.isMissing();
				}
			} else {
				if (CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_REPORT)) {
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_REPORT_NO))
						retVal |= this.reportNoField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_SEAL_NO))
						retVal |= this.sealNoField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_NEXT_CAL_DATE))
						retVal |= this.nextCalDateField.isRequiredMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_INVOICE_NO))
						retVal |= this.invoiceNoField.isMissing();
				}
				if ((CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_REMARKS) && CalibrationSettings
						.isVisible(ReportField.MANIPULATION_REMARKS))) {
					retVal |= this.remarksField.isMissing();
				}
			}
		} else {
			// check if field is visible before checking mandatory
			if(isAgb) {
				if (CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_REPORT)) {
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_REPORT_NO))
						retVal |= this.reportNoField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_SEAL_NO))
						retVal |= this.sealNoField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_NEXT_CAL_DATE))
						retVal |= this.nextCalDateField.isRequiredMissing();
					if (!analog && CalibrationSettings.isVisible(ReportField.MANIPULATION_DOWNLOAD_CERT_NUMBER))
						retVal |= this.downloadCertNumberField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_DOWNLOAD_CERT_NAME))
						retVal |= this.downloadCertNameField.isMissing();
				}
			} else if (isDtco) {
				if (CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_REPORT)) {
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_REPORT_NO))
						retVal |= this.reportNoField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_SEAL_NO))
						retVal |= this.sealNoField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_NEXT_CAL_DATE))
						retVal |= this.nextCalDateField.isRequiredMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_DOWNLOAD_CERT_NUMBER))
						retVal |= this.downloadCertNumberField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_DOWNLOAD_CERT_NAME))
						retVal |= this.downloadCertNameField.isMissing();
				}
				if (CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_MANIPULATION)) {
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_MANIPULATION_DETECTED))
						retVal |= this.manipulationDetectedCheckBox.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_NO_MANIPULATION_DETECTED))
						retVal |= this.noManipulationCheckBox.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_DEVICE_WITHOUT_MANIPULATION))
						retVal |= this.withoutManipulationCheckBox.isMissing();
				}
				if (CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_SERVICE)) {
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_BATTERY_EXCHANGED))
						retVal |= this.batteryExchangedCheckBox.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_CARD_SLOTS_CLEANED))
						retVal |= this.cardSlotsCleanedCheckBox.isMissing();
				}
				
				if ((CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_REMARKS) && CalibrationSettings
						.isVisible(ReportField.MANIPULATION_REMARKS))) {
					retVal |= this.remarksField.isMissing();
				}
			} else {
				if (CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_REPORT)) {
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_REPORT_NO))
						retVal |= this.reportNoField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_SEAL_NO))
						retVal |= this.sealNoField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_NEXT_CAL_DATE))
						retVal |= this.nextCalDateField.isRequiredMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_DOWNLOAD_CERT_NUMBER))
						retVal |= this.downloadCertNumberField.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_DOWNLOAD_CERT_NAME))
						retVal |= this.downloadCertNameField.isMissing();
				}
				if (CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_MANIPULATION)) {
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_MANIPULATION_DETECTED))
						retVal |= this.manipulationDetectedCheckBox.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_NO_MANIPULATION_DETECTED))
						retVal |= this.noManipulationCheckBox.isMissing();
					if (CalibrationSettings.isVisible(ReportField.MANIPULATION_DEVICE_WITHOUT_MANIPULATION))
						retVal |= this.withoutManipulationCheckBox.isMissing();
				}
				if ((CalibrationSettings.isVisible(ReportField.PANEL_MANIPULATION_REMARKS) && CalibrationSettings
						.isVisible(ReportField.MANIPULATION_REMARKS))) {
					retVal |= this.remarksField.isMissing();
				}
			}
		}
		// ret value
		return retVal;
	}

	@Override
	public String getVerificationMessage() {
		// Always returns the string "true".
		return (Boolean.valueOf(true).toString());
	}
		
	/**
	 * Handle item state changed.
	 * 
	 * @param event
	 *            the event
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		// Selecting and deselecting both fire events, so a switch between the radio buttons runs
		// this twice. Each run recomputes from the current state.
		this.updateFieldStates();
	}

	/**
	 * Action performed.
	 * 
	 * @param event
	 *            the event
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Opens the chooser in the "download" folder of the runtime download path. Only the chosen
		// file's name is stored, not its directory.
		Configuration download = DriveManager.getInstance().getConfig(
				ConfigType.RUNTIME);
		// The chooser starts in the "download" subfolder under the configured runtime download
		// path.
		File path = download.getPath(RuntimeConfig.DOWNLOAD_PATH_KEY)
				.resolve("download").toFile();
		JFileChooser fc = new JFileChooser(path);
		String title = this.translator.get("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DL_CERT_NAME_CHOOSER_TITLE");
		int approvedButton = -1;

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle(title);
		// Only files with the DDD extension are listed. FileNameExtensionFilter compares the
		// extension without regard to case.
		fc.setFileFilter(new FileNameExtensionFilter("DDD", "DDD"));

		// The dialog has no parent component and uses the chooser's default approve text. Any
		// result other than approve leaves the field unchanged.
		approvedButton = fc.showDialog(null, null);
		if (approvedButton == JFileChooser.APPROVE_OPTION) {
			downloadCertNameField.setText(fc.getSelectedFile().getName());
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		// no use
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// not used here
	}

	/* (non-Javadoc)	
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// Every key release in the seal field revalidates it, so once the text reaches 6 or 7
		// characters, each further release can trigger another online check.
		if(e.getSource().equals(this.sealNoField)){
		  	this.validateSealNo();
		} else if(e.getSource().equals(this.remarksField)){
		  	this.updateFieldStates();
		}
	}
}

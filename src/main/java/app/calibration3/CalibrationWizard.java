/*
 * Runs a modal step-by-step dialog that edits a cloned Calibration record across ten panels, each
 * wrapped in a WizardPage banner. On construction every panel is created and filled from the copy
 * by loadFromCalibration. buildPageList then assembles the visible step sequence from
 * CalibrationSettings visibility and four option flags read off the vehicle panel. Panels report
 * option changes back through onAction, which updates the flags and dependent panels and rebuilds
 * the step sequence. Page closing and the Finish button both go through validatePage, and Finish
 * and Cancel both copy the panels back into the record with saveToCalibration before hiding the
 * dialog.
 */
package app.calibration3;

import app.report.details.WildcardListener;
import app.report.details.WildcardPageManager;

import app.data.Calibration;

import app.form.swing.AutoCompletion2;
import app.form.swing.BasePanel2;
import app.form.swing.WizardPage;
import app.form.swing.WizardWindowListener;

import app.calibration.fields.CalibrationSettings;
import app.calibration.fields.ReportField;

import app.calibration.wizard.CalibrationWorkshopPanel;
import app.calibration4.TyreCalibrationPanel;
import app.dialog.OptionDialogs;
import app.owner.CustomerPanel;
import app.workshop.ImsCalibrationPanel;
import ui.calibration.VehicleCalibrationPanel;

import plombering.PlomberingPage;
import agb.Page57d;
import m1n1.M1N1Page;
import devcal.DevCalPage;
import app.workshop.calibration.ManipulationPage;

import app.i18n.Translation;
import app.i18n.Translations;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The wizard listens to its own pages in two ways. As WildcardListener it receives option events
 * through onAction, and as PageListener it can refuse to let a page close in pageEventFired.
 * Callers read the outcome through the dialog result and getCalibrationData.
 */
public class CalibrationWizard extends WizardDialog implements WildcardListener, PageListener {

	private static final long serialVersionUID = 6113674261292230059L;

	// event IDs sent by the pages to onAction
	public static final int VEHICLE_NO_IMS = 0;
	public static final int VEHICLE_IMS = 1;
	public static final int VEHICLE_NO_M1N1 = 2;
	public static final int VEHICLE_M1N1 = 3;
	public static final int VEHICLE_57B = 4;
	public static final int VEHICLE_NO_57B = 5;
	public static final int VEHICLE_AGB = 6;
	public static final int VEHICLE_NO_AGB = 7;
	public static final int DEVCAL_OK = 8;
	public static final int DEVCAL_NO = 9;
	/**
	 * The tyre, vehicle type and sensor IDs from here on are acted on in onAction only when the
	 * event's source is the vehicle panel; the same IDs sent from any other source are ignored.
	 */
	public static final int TYREPAGE_TYRE_CHANGED = 10;
	public static final int TYREPAGE_TYRE_NOT_CHANGED = 11;
	public static final int VEHICLE_TYPE_2 = 12;
	public static final int VEHICLE_TYPE_1_2 = 13;
	public static final int VEHICLE_TYPE_1 = 14;
	public static final int TYREPAGE_SIZE_ALT_OK = 15;
	public static final int TYREPAGE_SIZE_ALT_NO = 16;
	public static final int DEVCAL_SENSOR_OK = 17;
	public static final int DEVCAL_SENSOR_NO = 18;

	/**
	 * Replaced by a new instance on every buildPageList call, and the dialog is handed the fresh
	 * list each time, so a reference taken earlier does not follow later rebuilds.
	 */
	private PageList pageList = new PageList();
	/**
	 * Option flags that decide which optional banners buildPageList includes. They are seeded from
	 * the vehicle panel after loading and afterwards changed only in onAction; extendedPages
	 * follows the 57b option and agbEnabled the 57d option.
	 */
	private boolean imsEnabled = false;
	private boolean m1n1Enabled = false;
	private boolean agbEnabled = false;
	private boolean extendedPages = false;

	/**
	 * The wizard's own copy from the constructor; every load and save goes through it, and
	 * getCalibrationData returns it.
	 */
	private Calibration calibrationData;
	private AutoCompletion2 autoCompletion;

	private CalibrationWorkshopPanel workshopPage;
	private DevCalPage devCalPage;
	private VehicleCalibrationPanel vehiclePage;
	private CustomerPanel customerPage;
	private TyreCalibrationPanel tyrePage;
	private PlomberingPage plomberingPage;
	private ManipulationPage manipulationPage;
	private ImsCalibrationPanel imsPage;
	private M1N1Page m1n1Page;
	private Page57d page57d;

	/**
	 * Each banner wraps the panel of the same topic above. buildPageList only chooses among these
	 * objects, so each banner is created once and reused across every rebuild.
	 */
	private WizardPage workshopBanner;
	private WizardPage vehicleBanner;
	private WizardPage customerBanner;
	private WizardPage devCalBanner;
	private WizardPage tyreBanner;
	private WizardPage plomberingBanner;
	private WizardPage imsBanner;
	private WizardPage m1n1Banner;
	private WizardPage agbBanner;
	private WizardPage manipulationBanner;

	protected Translation translator;
	protected JFrame parentFrame;

	/**
	 * Built from the record's report items; its pages are inserted into the step list by
	 * buildPageList.
	 */
	private WildcardPageManager pageGroup;

	/**
	 * The record is cloned before anything else reads it, because initPages, and
	 * createManipulationBanner in particular, read this.calibrationData. The wizard then writes
	 * into the object returned by clone(), which is what getCalibrationData hands back.
	 */
	public CalibrationWizard(final JFrame owner, Calibration calibrationData, AutoCompletion2 
			autoCompletion) {
		super(owner, true);
		parentFrame = owner;

		WizardStyle.setStyle(2);

		this.calibrationData = (Calibration) calibrationData.clone();
		this.autoCompletion = autoCompletion;
		translator = Translations.getDefault();
		this.setTitle(translator.getString("WORKSHOP.CALIBRATION.WIZARD.TITLE_WIZARD"));
		
		// Created before initPages because buildPageList reads pageGroup.getPages() when it builds
		// the first list.
		pageGroup = new WildcardPageManager(this.calibrationData.getReportItems());
		pageGroup.addListener(this);
		pageGroup.addPageListener(this);

		initPages();
	}

	private void initPages() {

		// Every banner is created before loadFromCalibration runs, since that method writes into
		// all ten panel fields and would throw a NullPointerException on any that were still null.
		boolean analogCalibration = calibrationData.isAnalog();
		workshopBanner = createWorkshopBanner(analogCalibration);
		vehicleBanner = createVehicleBanner(analogCalibration);
		customerBanner = createCustomerBanner(analogCalibration);
		devCalBanner = createDevCalBanner(analogCalibration);
		tyreBanner = createTyreBanner(analogCalibration);
		plomberingBanner = createPlomberingBanner(analogCalibration);
		manipulationBanner = createManipulationBanner(analogCalibration);
		imsBanner = createImsBanner(analogCalibration);
		m1n1Banner = createM1n1Banner(analogCalibration);
		// The 57d banner is kept in agbBanner, and agbEnabled tracks the same 57d option.
		agbBanner = create57dBanner(analogCalibration);

		loadFromCalibration();

		// The flags are read back from the vehicle panel only after loadFromCalibration has set
		// its option check boxes from the record, so the first page list matches the stored
		// options.
		imsEnabled = vehiclePage.isImsSelected();
		m1n1Enabled = vehiclePage.isM1n1Selected();
		agbEnabled = vehiclePage.is57dSelected();
		extendedPages = vehiclePage.is57bSelected();

		buildPageList();

		// The list must be in the dialog before setCurrentPage below, which selects one of the
		// pages it now holds.
		setPageList(pageList);

		// An analog record, a workshop panel with missing fields, or a hidden vehicle page sends
		// the user to the workshop banner, or to the first listed page if the workshop page is
		// hidden as well. Otherwise the wizard opens directly on the vehicle banner.
		if (analogCalibration || workshopPage.hasMissingFields() ||
				!CalibrationSettings.isVisible(ReportField.PAGE_VEHICLE)) {

			if (CalibrationSettings.isVisible(ReportField.PAGE_WORKSHOP))
				setCurrentPage(workshopBanner, false);
			else 
				setCurrentPage(pageList.getPage(0), false);
		}
		else {
			setCurrentPage(vehicleBanner, false);
		}

		// Finish closes the wizard with RESULT_AFFIRMED only when the current page has nothing missing.
		// Otherwise it shows the mandatory-fields message and stays open.
		setFinishAction(new AbstractAction(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish")) {
			private static final long serialVersionUID = 1584461029480095052L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Page contents are written to the record before the check, so the record holds
				// the entered values whether or not the dialog then closes.
				flushPages();

				final WizardPage current = (WizardPage) getCurrentPage();
				final BasePanel2 pane = current.getPane();

				// validatePage returns true when the page is not acceptable, so the negated call
				// is the passing case. Only the current page is checked here, not the pages the
				// user has already passed.
				if (!validatePage(pane)) {
					setDialogResult(RESULT_AFFIRMED);
					setVisible(false);
				}
				else {
					OptionDialogs.showMessageDialog(null, 
							translator.getString("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_MSG"), 
							translator.getString("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_TITLE"), 
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		// Cancel closes with RESULT_CANCELLED. RESULT_AFFIRMED is the only sign that the user finished.
		setCancelAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {

			private static final long serialVersionUID = 9193241554788593796L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel flushes too, so after a cancel the record returned by getCalibrationData
				// still carries whatever was typed into the panels.
				flushPages();
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
			}

		});


		addWindowListener(new WizardWindowListener(this));
	}

	/**
	 * List order is step order. With 57b and 57d both on and every page visible the result is
	 * workshop, vehicle, owner, device calibration, tyre, plombering, then IMS and M1N1 if
	 * enabled, the 57d banner, the report-item pages, and manipulation last.
	 */
	private void buildPageList() {
		pageList = new PageList();

		// Every page here is gated by CalibrationSettings.isVisible, so a hidden page drops out of
		// the steps even though saveToCalibration still writes its panel.
		if (CalibrationSettings.isVisible(ReportField.PAGE_WORKSHOP))
			pageList.append(workshopBanner);
		if (CalibrationSettings.isVisible(ReportField.PAGE_VEHICLE))
			pageList.append(vehicleBanner);
		if (CalibrationSettings.isVisible(ReportField.PAGE_OWNER))
			pageList.append(customerBanner);
		if (extendedPages && CalibrationSettings.isVisible(ReportField.PAGE_DEVICECAL))
			pageList.append(devCalBanner);
		if (extendedPages && CalibrationSettings.isVisible(ReportField.PAGE_TYRE))
			pageList.append(tyreBanner);
		if (CalibrationSettings.isVisible(ReportField.PAGE_PLOMBERING))
			pageList.append(plomberingBanner);
		if (imsEnabled && CalibrationSettings.isVisible(ReportField.PAGE_IMS))
			pageList.append(imsBanner);
		if (m1n1Enabled && CalibrationSettings.isVisible(ReportField.PAGE_M1N1))
			pageList.append(m1n1Banner);
		// With 57d on and 57b off, the report-item pages come before the 57d banner and no
		// manipulation banner is added. This branch and the 57b branch below never both run, so
		// the report-item pages are appended at most once.
		if (agbEnabled) {
			if (!extendedPages) {
				for (int i=0; i < pageGroup.getPages().size(); i++) 
					pageList.append((AbstractDialogPage) pageGroup.getPages().get(i));
			}
			if (CalibrationSettings.isVisible(ReportField.PAGE_AGB))
				pageList.append(agbBanner);
		}
		
		// The manipulation banner is appended only in 57b mode, and without a CalibrationSettings
		// check. With neither 57b nor 57d selected, the list has no report-item pages at all.
		if (extendedPages) {
			for (int i=0; i < pageGroup.getPages().size(); i++) 
				pageList.append((AbstractDialogPage) pageGroup.getPages().get(i));
			pageList.append(manipulationBanner);
		}
	}

	/**
	 * Each create method follows the same order: build the panel, register this wizard for its
	 * option events, wrap it in a WizardPage titled from translation keys, register this wizard
	 * for the page's events, and give the panel a link back to its WizardPage.
	 */
	private WizardPage createWorkshopBanner(boolean isAnalog) {

		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_WORKSHOP_BANNER_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_WORKSHOP_BANNER_TITLE");
		
		workshopPage = new CalibrationWorkshopPanel(translator, autoCompletion.getAuthNumbers(), autoCompletion.getTechNames(),
				autoCompletion.getCardNumbers(), isAnalog);
		
		workshopPage.setWizardListener(this);
		
		WizardPage retVal = new WizardPage(title, msg, workshopPage);
		retVal.addPageListener(this);
		// The first-page flag is set only here and never changes, unlike the last-page flag, which
		// onAction moves.
		retVal.setFirstPage(true);
		workshopPage.setWizardPage(retVal);

		return retVal;
	}

	private WizardPage createVehicleBanner(boolean isAnalog) {

		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_VEHICLE_BANNER_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_VEHICLE_BANNER_TITLE");
		
		vehiclePage = new VehicleCalibrationPanel(translator, autoCompletion.getManufacturers(), autoCompletion.getVehicleTypes(), 
				autoCompletion.getTachoTypes(), autoCompletion.getTachoApprovals(), isAnalog);
		vehiclePage.setWizardListener(this);

		WizardPage retVal = new WizardPage(title, msg, vehiclePage);
		retVal.addPageListener(this);
		vehiclePage.setWizardPage(retVal);

		return retVal;
	}

	private WizardPage createCustomerBanner(boolean isAnalog) {

		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_CUSTOMER_BANNER_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_CUSTOMER_BANNER_TITLE");
		
		customerPage = new CustomerPanel(translator, autoCompletion.getOwners(), isAnalog);
		customerPage.setWizardListener(this);

		WizardPage retVal = new WizardPage(title, msg, customerPage);
		retVal.addPageListener(this);
		customerPage.setWizardPage(retVal);

		return retVal;
	}

	private WizardPage createDevCalBanner(boolean isAnalog) {
		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_DEV_CALIBRATION_BANNER_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_DEV_CALIBRATION_BANNER_TITLE");
		
		devCalPage = new DevCalPage(translator, isAnalog);
		devCalPage.setWizardListener(this);

		WizardPage retVal = new WizardPage(title, msg, devCalPage);
		retVal.addPageListener(this);
		devCalPage.setWizardPage(retVal);

		return retVal;
	}

	private WizardPage createTyreBanner(boolean isAnalog) {

		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_TYRE_BANNER_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_TYRE_BANNER_TITLE");

		tyrePage = new TyreCalibrationPanel(translator, autoCompletion.getTyreManufacturers(), isAnalog);
		tyrePage.setWizardListener(this);

		WizardPage retVal = new WizardPage(title, msg, tyrePage);
		retVal.addPageListener(this);
		tyrePage.setWizardPage(retVal);

		return retVal;
	}

	private WizardPage createPlomberingBanner(boolean isAnalog) {

		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_PLOMBERING_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_PLOMBERING_TITLE");

		plomberingPage = new PlomberingPage(translator, isAnalog);
		plomberingPage.setWizardListener(this);

		WizardPage retVal = new WizardPage(title, msg, plomberingPage);
		retVal.addPageListener(this);
		plomberingPage.setWizardPage(retVal);

		return retVal;
	}

	private WizardPage createImsBanner(boolean isAnalog) {

		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_IMS_BANNER_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_IMS_BANNER_TITLE");

		imsPage = new ImsCalibrationPanel(translator, isAnalog);
		imsPage.setWizardListener(this);

		WizardPage retVal = new WizardPage(title, msg, imsPage);
		retVal.addPageListener(this);
		imsPage.setWizardPage(retVal);

		return retVal;
	}

	private WizardPage createM1n1Banner(boolean isAnalog) {
		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_M1N1_BANNER_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_M1N1_BANNER_TITLE");

		m1n1Page = new M1N1Page(translator, isAnalog);
		m1n1Page.setWizardListener(this);

		WizardPage retVal = new WizardPage(title, msg, m1n1Page);
		retVal.addPageListener(this);
		m1n1Page.setWizardPage(retVal);

		return retVal;
	}

	private WizardPage create57dBanner(boolean isAnalog) {

		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_57D_BANNER_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_57D_BANNER_TITLE");

		page57d = new Page57d(translator, isAnalog);
		page57d.setWizardListener(this);

		WizardPage retVal = new WizardPage(title, msg, page57d);
		retVal.addPageListener(this);
		page57d.setWizardPage(retVal);

		return retVal;
	}

	/**
	 * Reads the record's limit section, so it depends on calibrationData having been assigned. Its
	 * banner starts as the last page. onAction marks the 57d banner last when 57b is turned off,
	 * and marks this banner last again when 57b is turned on.
	 */
	private WizardPage createManipulationBanner(boolean isAnalog) {

		String msg = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_MANIPULATION_BANNER_MSG");
		String title = translator.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_MANIPULATION_BANNER_TITLE");

		manipulationPage = new ManipulationPage(translator, autoCompletion.getRemarks(), isAnalog,
				calibrationData.getLimitSection().isVdoDtco());
		manipulationPage.setWizardListener(this);

		WizardPage retVal = new WizardPage(title, msg, manipulationPage);
		retVal.addPageListener(this);
		retVal.setLastPage(true);

		manipulationPage.setWizardPage(retVal);

		return retVal;
	}

	/**
	 * Returns the workshop panel's current component size, which is 0 by 0 until the panel has
	 * been laid out, as for any Swing component.
	 */
	public Dimension getWorkshopSize() {
		return workshopPage.getSize();
	}

	/**
	 * Finish and Cancel both call this before hiding the dialog. It writes from every panel,
	 * including those whose banners are not in the current step list.
	 */
	public void flushPages() {
		saveToCalibration();

		customerPage.commitOwners();

		vehiclePage.getVehicleManufacturers();

		vehiclePage.getVehicleTypes();

		vehiclePage.getTachoTypes();

		vehiclePage.getTachoApprovals();

		manipulationPage.collectRemarks();

		tyrePage.getManufacturers();

		workshopPage.getPresetAuthNos();
		workshopPage.getPresetTechNames();
		workshopPage.getPresetCardNumbers();
	}

	/**
	 * Copies every panel into the record unconditionally, so values entered on a page whose option
	 * was later switched off are still stored. The only branch is for the date: getTime()
	 * milliseconds are divided by 1000 with integer truncation, so 86,400,999 ms becomes 86,400
	 * seconds. Analog records keep it in the old time value, digital ones in the next calibration
	 * date.
	 */
	public void saveToCalibration() {

		// BASIC DATA
		if (calibrationData.isAnalog())
			calibrationData.setOldTimeValue(manipulationPage.getNextCalDate().getTime()/1000);
		else
			calibrationData.setNextCalibrationDate(manipulationPage.getNextCalDate().getTime()/1000);

		// Owner data from the customer panel goes into the weight section, one setter per field.
		calibrationData.getWeightSection().setCompany(customerPage.getCompany());
		calibrationData.getWeightSection().setName(customerPage.getOwnerName());
		calibrationData.getWeightSection().setAddress(customerPage.getAddress());
		calibrationData.getWeightSection().setCity(customerPage.getCity());
		calibrationData.getWeightSection().setZip(customerPage.getZip());
		calibrationData.getWeightSection().setCountry(customerPage.getCountry());
		calibrationData.getWeightSection().setPhone(customerPage.getPhone());
		calibrationData.getWeightSection().setFax(customerPage.getFax());
		calibrationData.getWeightSection().setEmail(customerPage.getEmail());
		calibrationData.getWeightSection().setVat(customerPage.getVat());
		calibrationData.getWeightSection().setOwnerNumber(customerPage.getOwnerNumber());

		// VEHICLE DATA
		calibrationData.getEnvironmentSection().setIms(vehiclePage.isImsSelected());
		calibrationData.getEnvironmentSection().setM1n1(vehiclePage.isM1n1Selected());
		calibrationData.getEnvironmentSection().setCalibration57b(vehiclePage.is57bSelected());
		calibrationData.getEnvironmentSection().setCalibration57d(vehiclePage.is57dSelected());
		// The AGB flag comes from isOnly57dSelected, not from is57dSelected, which supplies the
		// 57d flag on the line before.
		calibrationData.getEnvironmentSection().setAgb(vehiclePage.isOnly57dSelected());

		calibrationData.getEnvironmentSection().setMethode(vehiclePage.getMethodName());
		calibrationData.getEnvironmentSection().setMethodeId(vehiclePage.getMethodIndex());
		calibrationData.getEnvironmentSection().setAnalog(vehiclePage.isAnalog());
		calibrationData.getEnvironmentSection().setWorkingSheetNumber(vehiclePage.getWorkingSheetNumber());
		calibrationData.getEnvironmentSection().setVehicleSerialNumber(vehiclePage.getSerialNumber());	
		calibrationData.getEnvironmentSection().setVrnAvailable(vehiclePage.isVrnAvailable());

		calibrationData.getEnvironmentSection().setManufacturer(vehiclePage.getVehicleManufacturer());
		calibrationData.getEnvironmentSection().setVehicleType(vehiclePage.getVehicleType());

		// VIN and VRN are trimmed before storage, so " AB12 " is saved as "AB12", and a later load
		// shows the trimmed value.
		calibrationData.getEnvironmentSection().setVin(vehiclePage.getVin().trim());
		calibrationData.getEnvironmentSection().setVrn(vehiclePage.getVrn().trim());

		calibrationData.getEnvironmentSection().setGrossWeight(Double.valueOf(vehiclePage.getGrossWeight()));
		calibrationData.getEnvironmentSection().setImmatriculationDate(vehiclePage.getRegistrationDate());
		calibrationData.getEnvironmentSection().setVehicleTypeCode(vehiclePage.getVehicleType2Index());
		calibrationData.getEnvironmentSection().setAdr(vehiclePage.isAdr());
		calibrationData.getEnvironmentSection().setCategory(vehiclePage.getCategory());

		// TACHO
		calibrationData.getEnvironmentSection().getTacho().setOdometerBefore(vehiclePage.getOdometerBefore());
		// The odometer-after value goes into the tacho's plain odometer field, and
		// loadFromCalibration reads that field back into odometer-after.
		calibrationData.getEnvironmentSection().getTacho().setOdometer(vehiclePage.getOdometerAfter());
		calibrationData.getEnvironmentSection().getTacho().setSpeedRange(vehiclePage.getRangeV());
		calibrationData.getEnvironmentSection().getTacho().setData(vehiclePage.getMeasurementRange());

		calibrationData.getEnvironmentSection().getTacho().setTachoNumber(vehiclePage.getTachoSerialNumber());
		calibrationData.getEnvironmentSection().getTacho().setTachoType(vehiclePage.getTachoType());
		calibrationData.getEnvironmentSection().getTacho().setBrand(vehiclePage.getTachoBrand());
		// Brand and manufacturer are separate fields: getTachoBrand supplies the brand and
		// getTachoBrand2 the manufacturer, and loadFromCalibration pairs them the same way.
		calibrationData.getEnvironmentSection().getTacho().setManufacturer(vehiclePage.getTachoBrand2());
		calibrationData.getEnvironmentSection().getTacho().setBrands(vehiclePage.getTachoBrandList());
		calibrationData.getEnvironmentSection().getTacho().setTachoManufacturingDate(vehiclePage.getTachoManufacturingDate());
		calibrationData.getEnvironmentSection().getTacho().setApprovalNo(vehiclePage.getApprovalNo());
		calibrationData.getEnvironmentSection().getTacho().setMechTco(vehiclePage.isMechTco());

		// TACHO SENSOR
		calibrationData.getEnvironmentSection().getSensor().setSerialNo(vehiclePage.getSensorSerialNumber());
		calibrationData.getEnvironmentSection().getSensor().setManufacturer(vehiclePage.getSensorManufacturer());
		calibrationData.getEnvironmentSection().getSensor().setManufacturingDate(vehiclePage.getSensorManufacturingDate());
		calibrationData.getEnvironmentSection().getSensor().setApprovalNo(vehiclePage.getSensorApprovalNo());

		calibrationData.getEnvironmentSection().getSensor().setHall(vehiclePage.isHallSensor());
		calibrationData.getEnvironmentSection().getSensor().setKrypto(vehiclePage.isKryptoSensor());
		calibrationData.getEnvironmentSection().getSensor().setInductive(vehiclePage.isInductiveSensor());

		// DEV CAL
		calibrationData.getResultSection().setDeviceChange(devCalPage.getDeviceChange());
		calibrationData.getResultSection().setDistanceBench1000(devCalPage.getDistanceBench1000());
		calibrationData.getResultSection().setSpeedBench40(devCalPage.getSpeedBench40());
		calibrationData.getResultSection().setSpeedBench80(devCalPage.getSpeedBench80());
		calibrationData.getResultSection().setOdometerChecking(devCalPage.getOdometerChecking());
		calibrationData.getResultSection().setVoltage1(devCalPage.getVoltage1());
		calibrationData.getResultSection().setVoltage2(devCalPage.getVoltage2());
		calibrationData.getResultSection().setVoltage3(devCalPage.getVoltage3());
		calibrationData.getResultSection().setClockDeviation(devCalPage.getClockDeviation());

		// TYREPAGE
		calibrationData.getStatisticsSection().setOldK(tyrePage.getKAlt());
		calibrationData.getStatisticsSection().setL(tyrePage.getL());
		calibrationData.getStatisticsSection().setOldL(tyrePage.getLAlt());
		calibrationData.getStatisticsSection().setTyrePressure(tyrePage.getTyrePressure());
		calibrationData.getStatisticsSection().setTyreSize(tyrePage.getTyreSize());
		calibrationData.getStatisticsSection().setWidthAndK(tyrePage.getWidthValue(), tyrePage.getK());
		calibrationData.getStatisticsSection().setNewTyreWidth(tyrePage.getWidthNew());
		calibrationData.getStatisticsSection().setOldTyreWidth(tyrePage.getWidthOld());
		calibrationData.getStatisticsSection().setGearParam(tyrePage.getGearParam());
		calibrationData.getStatisticsSection().setTreadDepth(tyrePage.getTreadDepth());
		calibrationData.getStatisticsSection().setTreadDepthCutted(tyrePage.isTread());

		calibrationData.getStatisticsSection().setOption1(tyrePage.isOption1());

		calibrationData.getStatisticsSection().setTyreManufacturer(tyrePage.getManufacturer());
		calibrationData.getStatisticsSection().setTyreType(tyrePage.getTyreType());
		calibrationData.getStatisticsSection().setMeasuringMethod(tyrePage.getMeasuringMethod());
		calibrationData.getStatisticsSection().setCorrectionValue(tyrePage.getCorrectionValue());
		calibrationData.getStatisticsSection().setRemarks(tyrePage.getRemarks());
		
		// PLOMBERING
		calibrationData.getStatisticsSection().setPlombering(plomberingPage.getSealNumbers());
		calibrationData.getStatisticsSection().setPlombePos(plomberingPage.getSealLocations());

		// IMS_PAGE
		calibrationData.getAdjustmentSection().setIndependentMovement(imsPage.getResult());
		calibrationData.getAdjustmentSection().setNominalSpeed(imsPage.getNominalSpeed());
		calibrationData.getAdjustmentSection().setSpeed(imsPage.getSpeed());
		calibrationData.getAdjustmentSection().setRelativeSpeedDeviation(imsPage.getRelativeSpeedDeviation());

		// M1N1_PAGE
		calibrationData.getDateSection().setInstallLocation(m1n1Page.getInstallLocation());
		calibrationData.getDateSection().setWireColor(m1n1Page.getWireColor());

		//MANIPULATION

		calibrationData.getLimitSection().setManipulationDetected(manipulationPage.isManipulationDetected());
		calibrationData.getLimitSection().setDeviceHasNoManipulation(manipulationPage.isWithoutManipulation());
		calibrationData.getLimitSection().setBatteryExchanged(manipulationPage.isBatteryExchanged());
		calibrationData.getLimitSection().setCardSlotCleaned(manipulationPage.isCardSlotsCleaned());
		calibrationData.getLimitSection().setRemarks(manipulationPage.getRemarks());

		calibrationData.getLimitSection().setReportSerialNo(manipulationPage.getReportNo());
		calibrationData.getLimitSection().setSealNo(manipulationPage.getSealNo());
		calibrationData.getLimitSection().setInvoiceNumber(manipulationPage.getInvoiceNo());
		calibrationData.getLimitSection().setCertificate(manipulationPage.getDownloadCertNumber());
		calibrationData.getLimitSection().setCertificateName(manipulationPage.getDownloadCertName());

		//WORKSHOP PAGE
		calibrationData.getMeasurementSection().setSeal(workshopPage.getPlombNumber());
		// The workshop panel's seal number goes into the measurement section. The manipulation
		// page's seal number is stored separately in the limit section.
		calibrationData.getMeasurementSection().setCompany(workshopPage.getWorkshopName());
		calibrationData.getMeasurementSection().setAddress(workshopPage.getWorkshopAddress());
		calibrationData.getMeasurementSection().setPhone(workshopPage.getPhone());
		calibrationData.getMeasurementSection().setFax(workshopPage.getFax());
		calibrationData.getMeasurementSection().setEmail(workshopPage.getEmail());
		calibrationData.getMeasurementSection().setWorkshopApproval(workshopPage.getApprovalNo());
		calibrationData.getMeasurementSection().setWorkshopQualification(workshopPage.getQualificationNo());
		calibrationData.getMeasurementSection().setTechnicianAuthorisationNo(workshopPage.getTechnicianAuthNo());
		calibrationData.getMeasurementSection().setTechnicianName(workshopPage.getTechnicianName());
		calibrationData.getMeasurementSection().setCardNumber(workshopPage.getTechnicianCardNo());
		
		//57D PAGE
		calibrationData.getSummarySection().setManufacturer(page57d.getManufacturer());
		calibrationData.getSummarySection().setType(page57d.getType());
		calibrationData.getSummarySection().setSerialNumber(page57d.getSerialNumber());
		calibrationData.getSummarySection().setVset(page57d.getVset());
		calibrationData.getSummarySection().setProductionDate(page57d.getProductionDate());
		calibrationData.getSummarySection().setWHall(page57d.getWHall());
	}

	/**
	 * Fills every panel from the record; initPages calls it once before the first page list is
	 * built. Stored seconds are turned into milliseconds by multiplying by 1000L, so the product
	 * is computed as a long: 86,400 becomes 86,400,000.
	 */
	public void loadFromCalibration() {

		if (calibrationData.isAnalog())
			manipulationPage.setNextCalDate(new Date(calibrationData.getOldTimeValue()*1000L));
		else
			manipulationPage.setNextCalDate(new Date(calibrationData.getNextCalibrationDate()*1000L));

		// updateOwner takes its arguments in the order company, name, address, country, zip, city,
		// phone, email, fax, owner number, VAT. That order differs from the order in which
		// saveToCalibration writes the fields, so keep it when changing either side.
		customerPage.updateOwner(calibrationData.getWeightSection().getCompany(), 
				calibrationData.getWeightSection().getName(), calibrationData.getWeightSection().getAddress(), 
				calibrationData.getWeightSection().getCountry(), calibrationData.getWeightSection().getZip(), 
				calibrationData.getWeightSection().getCity(), calibrationData.getWeightSection().getPhone(), 
				calibrationData.getWeightSection().getEmail(), calibrationData.getWeightSection().getFax(), 
				calibrationData.getWeightSection().getOwnerNumber(), calibrationData.getWeightSection().getVat());

		vehiclePage.setImsSelected(calibrationData.getEnvironmentSection().isIms());
		vehiclePage.setM1n1Selected(calibrationData.getEnvironmentSection().isM1n1());
		vehiclePage.setCheck57b(calibrationData.getEnvironmentSection().isCalibration57b());
		vehiclePage.setCheck57d(calibrationData.getEnvironmentSection().isCalibration57d());
		vehiclePage.setMethodName(calibrationData.getEnvironmentSection().getMethode());
		vehiclePage.setWorkingSheetNumber(calibrationData.getEnvironmentSection().getWorkingSheetNumber());
		vehiclePage.setSerialNumber(calibrationData.getEnvironmentSection().getVehicleSerialNumber());
		vehiclePage.setVrnAvailable(calibrationData.getEnvironmentSection().isVrnAvailable());

		vehiclePage.setVehicleManufacturer(calibrationData.getEnvironmentSection().getManufacturer());
		vehiclePage.setVehicleType(calibrationData.getEnvironmentSection().getVehicleType());
		vehiclePage.setVin(calibrationData.getEnvironmentSection().getVin());
		vehiclePage.setVrn(calibrationData.getEnvironmentSection().getVrn());

		vehiclePage.setGrossWeight(calibrationData.getEnvironmentSection().getGrossWeight().doubleValue());
		vehiclePage.setVehicleType2Index(calibrationData.getEnvironmentSection().getVehicleTypeCode());
		vehiclePage.setRegistrationDate(calibrationData.getEnvironmentSection().getImmatriculationDate());
		vehiclePage.setAdr(calibrationData.getEnvironmentSection().isAdr());
		vehiclePage.setCategory(calibrationData.getEnvironmentSection().getCategory());

		vehiclePage.setOdometerBefore(calibrationData.getEnvironmentSection().getTacho().getOdometerBefore());
		vehiclePage.setOdometerAfter(calibrationData.getEnvironmentSection().getTacho().getOdometer());
		vehiclePage.setRangeV(calibrationData.getEnvironmentSection().getTacho().getSpeedRange());
		vehiclePage.setMeasurementRange(calibrationData.getEnvironmentSection().getTacho().getData());

		vehiclePage.setTachoSerialNumber(calibrationData.getEnvironmentSection().getTacho().getTachoNumber());
		vehiclePage.setTachoBrand(calibrationData.getEnvironmentSection().getTacho().getBrand());
		vehiclePage.setTachoType(calibrationData.getEnvironmentSection().getTacho().getTachoType());
		vehiclePage.setTachoBrandList(calibrationData.getEnvironmentSection().getTacho().getBrands());
		vehiclePage.setTachoBrand2(calibrationData.getEnvironmentSection().getTacho().getManufacturer());
		vehiclePage.setTachoManufacturingDate(calibrationData.getEnvironmentSection().getTacho().getTachoManufacturingDate());
		vehiclePage.setApprovalNo(calibrationData.getEnvironmentSection().getTacho().getApprovalNo());

		vehiclePage.setMechTco(calibrationData.getEnvironmentSection().getTacho().isMechTco());

		vehiclePage.setSensorSerialNumber(calibrationData.getEnvironmentSection().getSensor().getSerialNo());
		vehiclePage.setSensorManufacturer(calibrationData.getEnvironmentSection().getSensor().getManufacturer());
		vehiclePage.setSensorManufacturingDate(calibrationData.getEnvironmentSection().getSensor().getManufacturingDate());
		vehiclePage.setSensorApprovalNo(calibrationData.getEnvironmentSection().getSensor().getApprovalNo());

		vehiclePage.setHallSensor(calibrationData.getEnvironmentSection().getSensor().isHall());
		vehiclePage.setKryptoSensor(calibrationData.getEnvironmentSection().getSensor().isKrypto());
		vehiclePage.setInductiveSensor(calibrationData.getEnvironmentSection().getSensor().isInductive());

		// DEV CAL
		devCalPage.setDeviceChange(calibrationData.getResultSection().getDeviceChange());
		devCalPage.setDistanceBench1000(calibrationData.getResultSection().getDistanceBench1000());
		devCalPage.setSpeedBench40(calibrationData.getResultSection().getSpeedBench40());
		devCalPage.setSpeedBench80(calibrationData.getResultSection().getSpeedBench80());
		devCalPage.setOdometerChecking(calibrationData.getResultSection().getOdometerChecking());
		devCalPage.setVoltage1(calibrationData.getResultSection().getVoltage1());
		devCalPage.setVoltage2(calibrationData.getResultSection().getVoltage2());
		devCalPage.setVoltage3(calibrationData.getResultSection().getVoltage3());
		devCalPage.setClockDeviation(calibrationData.getResultSection().getClockDeviation());

		// TYRE
		tyrePage.setKAlt(calibrationData.getStatisticsSection().getOldK());
		tyrePage.setL(calibrationData.getStatisticsSection().getL());
		tyrePage.setLAlt(calibrationData.getStatisticsSection().getOldL());
		tyrePage.setTyrePressure(calibrationData.getStatisticsSection().getTyrePressure());
		tyrePage.setTyreSize(calibrationData.getStatisticsSection().getTyreSize());
		tyrePage.setWidthAndK(calibrationData.getStatisticsSection().getTyreWidth(), calibrationData.getStatisticsSection().getK());
		tyrePage.setWidthNew(calibrationData.getStatisticsSection().getNewTyreWidth());
		tyrePage.setWidthOld( calibrationData.getStatisticsSection().getOldTyreWidth());
		tyrePage.setGearParam(calibrationData.getStatisticsSection().getGearParam());
		tyrePage.setTreadDepth(calibrationData.getStatisticsSection().getTreadDepth());
		tyrePage.setTread(calibrationData.getStatisticsSection().getTreadDepthCutted());
		tyrePage.setOption1(calibrationData.getStatisticsSection().isOption1());

		tyrePage.setManufacturer(calibrationData.getStatisticsSection().getTyreManufacturer());
		tyrePage.setTyreType(calibrationData.getStatisticsSection().getTyreType());
		tyrePage.setMeasuringMethod(calibrationData.getStatisticsSection().getMeasuringMethod());
		tyrePage.setCorrectionValue(calibrationData.getStatisticsSection().getCorrectionValue());
		tyrePage.setRemarks(calibrationData.getStatisticsSection().getRemarks());
		
		//PLOMBERING
		plomberingPage.setSealNumbers(calibrationData.getStatisticsSection().getPlombering());
		plomberingPage.setSealLocations(calibrationData.getStatisticsSection().getPlombePos());

		// IMS
		imsPage.setResult(calibrationData.getAdjustmentSection().getIndependentMovement());

		imsPage.setNominalSpeed(calibrationData.getAdjustmentSection().getNominalSpeed());
		imsPage.setSpeed(calibrationData.getAdjustmentSection().getSpeed());
		imsPage.setRelativeSpeedDeviation(calibrationData.getAdjustmentSection().getRelativeSpeedDeviation());

		// M1N1
		m1n1Page.setInstallLocation(calibrationData.getDateSection().getInstallLocation());
		m1n1Page.setWireColor(calibrationData.getDateSection().getWireColor());

		// MANIPULATION
		manipulationPage.setCardId(calibrationData.getMeasurementSection().getCardNumber());

		// The manipulation page shows the VIN and the technician card number taken from other
		// sections. It writes neither of them back in saveToCalibration. Both are set before the
		// seal number, whose setter checks the seal with them.
		manipulationPage.setVin(calibrationData.getEnvironmentSection().getVin());

		manipulationPage.setManipulationState(calibrationData.getLimitSection().isManipulationDetected());
		manipulationPage.setWithoutManipulation(calibrationData.getLimitSection().isDeviceHasNoManipulation());
		manipulationPage.setBatteryExchanged(calibrationData.getLimitSection().isBatteryExchanged());
		manipulationPage.setCardSlotsCleaned(calibrationData.getLimitSection().isCardSlotCleaned());
		manipulationPage.setRemarks(calibrationData.getLimitSection().getRemarks());
		manipulationPage.setReportNo(calibrationData.getLimitSection().getReportSerialNo());
		manipulationPage.setInvoiceNo(calibrationData.getLimitSection().getInvoiceNumber());
		manipulationPage.setDownloadCertNumber(calibrationData.getLimitSection().getCertificate());
		manipulationPage.setDownloadCertName(calibrationData.getLimitSection().getCertificateName());
		manipulationPage.setSealNo(calibrationData.getLimitSection().getSealNo());

		// WORKSHOP
		String adress = "";

		// A non-blank stored address is used as it is. Otherwise an address is composed only when
		// street, zip and city are all non-blank: street S, country C, zip Z and city T give "S,
		// C-Z T". An empty country still leaves the dash, giving "S, -Z T", and if any of the
		// three is blank the address stays empty.
		if (calibrationData.getMeasurementSection().getAddress().trim().length() > 0)
			adress = calibrationData.getMeasurementSection().getAddress();
		else {
			String street = calibrationData.getMeasurementSection().getStreet();
			String country = calibrationData.getMeasurementSection().getCountry2();
			String zip = calibrationData.getMeasurementSection().getZip();
			String city = calibrationData.getMeasurementSection().getCity();

			if (!street.trim().isEmpty() && !zip.trim().isEmpty() && !city.trim().isEmpty()) {
				adress += street + ", ";
				adress += country + "-";
				adress += zip + " ";
				adress += city;
			}
		}

		// The workshop panel shows only the combined address. saveToCalibration writes it back to
		// the address field alone, not to street, zip or city.
		workshopPage.setPlombNumber(calibrationData.getMeasurementSection().getSeal());
		workshopPage.setWorkshopName(calibrationData.getMeasurementSection().getCompany());
		workshopPage.setWorkshopAddress(adress);
		workshopPage.setPhone(calibrationData.getMeasurementSection().getPhone());
		workshopPage.setFax(calibrationData.getMeasurementSection().getFax());
		workshopPage.setEmail(calibrationData.getMeasurementSection().getEmail());
		workshopPage.setApprovalNo(calibrationData.getMeasurementSection().getWorkshopApproval());
		workshopPage.setQualificationNo(calibrationData.getMeasurementSection().getWorkshopQualification());		
		workshopPage.setTechnicianAuthNo(calibrationData.getMeasurementSection().getTechnicianAuthorisationNo());
		workshopPage.setTechnicianName(calibrationData.getMeasurementSection().getTechnicianName());
		workshopPage.setTechnicianCardNo(calibrationData.getMeasurementSection().getCardNumber());
		
		//57D
		page57d.setManufacturer(calibrationData.getSummarySection().getManufacturer());
		page57d.setType(calibrationData.getSummarySection().getType());
		page57d.setSerialNumber(calibrationData.getSummarySection().getSerialNumber());
		page57d.setVset(calibrationData.getSummarySection().getVset());
		page57d.setProductionDate(calibrationData.getSummarySection().getProductionDate());
		page57d.setWHall(calibrationData.getSummarySection().getWHall());
	}

	/**
	 * Returns the wizard's working copy. It reflects panel contents only as of the last flushPages
	 * or saveToCalibration call.
	 */
	public Calibration getCalibrationData() {
		return calibrationData;
	}

	public AutoCompletion2 getAutoCompletion() {
		return autoCompletion;
	}

	/**
	 * Dispatches on the event's source, then its ID. Events from the device calibration panel only
	 * toggle the manipulation panel's device-changed state and leave the step list alone. Events
	 * from the vehicle panel update flags and dependent panels, then always rebuild the step list,
	 * even for IDs that changed no flag.
	 */
	@Override
	public void onAction(ActionEvent e) {

		// Captured before the list is rebuilt, so the steps pane can reselect the same page
		// afterwards.
		// While the pages are being loaded no page is current yet.
		String fullTitle = getCurrentPage() != null ? getCurrentPage().getFullTitle() : null;

		if (e.getSource().equals(devCalPage)) {
			if (e.getID() == DEVCAL_OK) {
				manipulationPage.setDeviceChanged(true);
			}
			else if (e.getID() == DEVCAL_NO) {
				manipulationPage.setDeviceChanged(false);
			}
		}
		else if (e.getSource().equals(vehiclePage)) { 

			if (e.getID() == VEHICLE_IMS) {
				// IMS can only be switched on for digital records; for an analog record
				// VEHICLE_IMS leaves imsEnabled unchanged.
				if (!calibrationData.isAnalog()){
					imsEnabled = true;
				}
			}
			else if (e.getID() == VEHICLE_NO_IMS)
				imsEnabled = false;
			else if (e.getID() == VEHICLE_M1N1)
				m1n1Enabled = true;
			else if (e.getID() == VEHICLE_NO_M1N1)
				m1n1Enabled = false;
			else if (e.getID() == VEHICLE_AGB) {
				// The plombering and manipulation panels are always given the current values of
				// both flags, so each AGB or 57b change passes both values again.
				agbEnabled = true;
				plomberingPage.updateMode(extendedPages, agbEnabled);
				manipulationPage.updatePanels(extendedPages, agbEnabled);
			}
			else if (e.getID() == VEHICLE_NO_AGB) {
				agbEnabled = false;
				plomberingPage.updateMode(extendedPages, agbEnabled);
				manipulationPage.updatePanels(extendedPages, agbEnabled);
			}
			else if (e.getID() == VEHICLE_57B) {
				// Turning 57b on hides the vehicle page's tacho and sensor panels and clears the
				// panels embedded in the 57d page, because in this mode the tyre and manipulation
				// pages get banners of their own. The manipulation banner becomes the last page.
				extendedPages = true;
				
				vehiclePage.setTachoSensorPanelsVisible(false);
				page57d.setEmbeddedPanels(false, null, null, null, null);
				
				tyrePage.relayoutPanels();
				manipulationPage.updatePanels(extendedPages, agbEnabled);
				
				plomberingPage.updateMode(extendedPages, agbEnabled);
				
				agbBanner.setLastPage(false);
				manipulationBanner.setLastPage(true);
			}
			else if (e.getID() == VEHICLE_NO_57B) {
				extendedPages = false;
				
				vehiclePage.setTachoSensorPanelsVisible(true);
				plomberingPage.updateMode(extendedPages, agbEnabled);
				manipulationPage.updatePanels(extendedPages, agbEnabled);
				
				// Turning 57b off hands the tyre parameter and wkl panels and the manipulation
				// remarks and report panels to the 57d page, because their own banners drop out of
				// the list. In 57d mode, validatePage then checks those pages when the 57d page is
				// checked. The 57d banner is marked last.
				page57d.setEmbeddedPanels(true, tyrePage.getParamPanel(), tyrePage.getWklPanel(),
						manipulationPage.getRemarksPanel(), manipulationPage.getReportPanel());
				
				agbBanner.setLastPage(true);
			}
			else if (e.getID() == TYREPAGE_TYRE_CHANGED)
				tyrePage.setMechanical(true);
			else if (e.getID() == TYREPAGE_TYRE_NOT_CHANGED)
				tyrePage.setMechanical(false);
			else if (e.getID() == VEHICLE_TYPE_2) {
				
				// next calibration date: six years after the stored time value
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// The year is added in UTC, so the stored day and time of day are kept whatever
				// the local zone. A leap day moved into a non-leap year is rolled forward by the
				// lenient Calendar. The stored seconds are multiplied into milliseconds and the
				// result divided back to seconds.
				calendar.setTimeInMillis(calibrationData.getOldTimeValue()*1000L);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 6);
				calibrationData.setNextCalibrationDate(calendar.getTimeInMillis()/1000);
				
				tyrePage.showWidthAndLength();
			}
			else if (e.getID() == VEHICLE_TYPE_1_2) {
				
				// next calibration date: two years after the stored time value
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// Same computation as for type 2, with two years added instead of six.
				calendar.setTimeInMillis(calibrationData.getOldTimeValue()*1000L);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 2);
				calibrationData.setNextCalibrationDate(calendar.getTimeInMillis()/1000);
				
				tyrePage.showLengthAlt();
			}
			else if (e.getID() == VEHICLE_TYPE_1) {
				// Type 1 changes no date; it only hides the width and length fields on the tyre
				// panel.
				tyrePage.hideWidthAndLength();
			}
			else if (e.getID() == TYREPAGE_SIZE_ALT_OK) {
				tyrePage.showTyreType();
			}
			else if (e.getID() == TYREPAGE_SIZE_ALT_NO) {
				tyrePage.hideTyreType();
			}
			else if (e.getID() == DEVCAL_SENSOR_OK)
				devCalPage.setSensorOk(true);
			else if (e.getID() == DEVCAL_SENSOR_NO) {
				devCalPage.setSensorOk(false);
			}
			
			// Rebuilding replaces the dialog's page list. The steps pane is given the new list
			// separately, and the page whose title was captured on entry is selected again; that
			// step is skipped when no page was current.
			buildPageList();
			setPageList(pageList);

			if (getStepsPane() != null && fullTitle != null) {
				getStepsPane().setPageList(pageList);
				getStepsPane().setSelectedPage(fullTitle);
			}
		}
	}

	/**
	 * Decides whether a page may close. Only a JButton source named "NEXT" counts as the Next
	 * button, and any other closing is always allowed. Next is blocked outright when validatePage
	 * reports a problem. Otherwise a verification message other than the string "true" is shown as
	 * a yes/no question.
	 */
	public void pageEventFired(PageEvent event) {
		// Only closing events are acted on. For any other event the page's closing permission is
		// left unchanged.
		if (event.getID() == PageEvent.PAGE_CLOSING) {
			WizardPage page = (WizardPage) getCurrentPage();

			boolean nextPressed = false;
			
			// A source that is not a button, or a button with any other name, leaves nextPressed
			// false.
			if (event.getSource() instanceof JButton)
				nextPressed = ((JButton) event.getSource()).getName().equals("NEXT");
			
			final boolean alert = validatePage(page.getPane());
			// The panel returns the string "true" when it has nothing to question; any other text
			// is itself the message put to the user.
			final String dialogMsg = page.getPane().getVerificationMessage();
			
			if (nextPressed && alert) {
				page.setAllowClosing(false);
				OptionDialogs.showMessageDialog(parentFrame, 
						translator.getString("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_MSG"), 
						translator.getString("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_TITLE"), 
						JOptionPane.INFORMATION_MESSAGE);
			}
			else if (nextPressed && (!dialogMsg.equals("true"))) {

				// Yes lets the page close. Any other answer keeps the user on it.
				if (OptionDialogs.showConfirmDialog(parentFrame, 
						dialogMsg, 
						translator.getString("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_FAILED_TITLE"), 
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)  {
					page.setAllowClosing(true);
				}
				else
					page.setAllowClosing(false);
			}
			else
				page.setAllowClosing(true);
		}
	}

	/**
	 * Returns true when the pane should block progress, despite the method's name; false means the
	 * pane is acceptable. Panes are compared in turn against the wizard's panels. Any other pane,
	 * such as the plombering panel or a report-item page, falls back to its own hasMissingFields.
	 */
	private boolean validatePage(BasePanel2 pane) {
		
		if (pane.equals(customerPage))
			return customerPage.hasMissingFields();
		else if (pane.equals(vehiclePage))
			return vehiclePage.hasMissingFields();
		else if (pane.equals(devCalPage))
			return devCalPage.hasMissingFields();
		else if (pane.equals(tyrePage))
			return tyrePage.hasChanges(agbEnabled, extendedPages);
		else if (pane.equals(imsPage)) {
			// A disabled IMS page never blocks, even with empty fields; the M1N1 branch below
			// works the same way.
			if (imsEnabled)
				return imsPage.hasMissingFields();
			return false;
		}
		else if (pane.equals(m1n1Page)) {
			if (m1n1Enabled)
				return m1n1Page.hasMissingFields();
			return false;
		}
		else if (pane.equals(manipulationPage))
			return manipulationPage.isAnyFieldChanged(!extendedPages && agbEnabled);
		else if (pane.equals(workshopPage))
			return workshopPage.hasMissingFields();
		else if (pane.equals(page57d)) {
			// With 57d on and 57b off, the 57d page also answers for the tyre and manipulation
			// checks, because those pages have no banner of their own in that mode and their
			// panels are embedded in it. The manipulation check gets agbEnabled, which is true
			// here and so matches the argument used for the manipulation pane.
			if (!extendedPages && agbEnabled)
				return page57d.hasMissingFields() ||			tyrePage.hasChanges(agbEnabled, extendedPages) || 
				manipulationPage.isAnyFieldChanged(agbEnabled);
			// In any other mode only the 57d panel's own fields count.
			return page57d.hasMissingFields();
		}	
			
		return pane.hasMissingFields();
	}
}

/*
 * Runs a four-page wizard dialog that edits one DownloadCertificate: customer, vehicle unit,
 * workshop and download record. Each page is a panel with a WizardPageListener bound to its step
 * index; when a page opens its values are pulled from the certificate, and when it closes they are
 * pushed back, with validateStep able to stop the NEXT button. The constructor builds the panels
 * according to the default locale's country, appends them in step order, wires finish and cancel,
 * and pulls all four steps once so the pages start filled. Finish and cancel both push every page
 * before hiding the dialog.
 */
package app.wizard;

import app.calibration.download.DownloadRecordPanel;
import app.calibration.download.RegistryDownloadRecordPanel;
import app.dialog.OptionDialogs;
import app.form.swing.AutoCompletion2;
import app.form.swing.WizardPage;
import app.form.swing.WizardWindowListener;
import app.download.DownloadCertificate;
import app.valrotix.ValrotixPanel;
import app.valrotix.ValrotixPanelWithoutPlaque;

import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.PageList;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import download.company.CompanyDataPanel;
import download.workshop.WorkshopDataPanel;

import app.i18n.Translation;
import app.i18n.Translations;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * A four-page wizard that edits the given DownloadCertificate in place. pushStepData copies a page
 * into the certification, and pullStepData copies it back into the page.
 */
public class CertificationWizard extends WizardDialog {
	private static final long SERIAL_VERSION = 529495526631319133L;

	/**
	 * Step indexes equal the order in which pages are appended to pageList, and are the keys used
	 * by pushStepData, pullStepData and validateStep.
	 */
	private static final int STEP_CUSTOMER = 0;
	private static final int STEP_VEHICLE_UNIT = 1;
	private static final int STEP_WORKSHOP = 2;
	private static final int STEP_RECORD = 3;

	private PageList pageList = new PageList();
	private Hashtable pageStates = new Hashtable();

	private CompanyDataPanel customerPage;
	private ValrotixPanel vehiclePage;
	private WorkshopDataPanel workshopPage;
	private DownloadRecordPanel recordPage;
	private AutoCompletion2 autoCompletion;
	/**
	 * The object passed in is edited in place and returned by getCertification, so the caller sees
	 * every push.
	 */
	private DownloadCertificate certification;
	/**
	 * Package access: WizardPageListener reads translation and owner directly to show its message.
	 */
	Translation translation;
	JFrame owner;

	public CertificationWizard(JFrame owner, DownloadCertificate certification, AutoCompletion2 autoCompletition,
			boolean isNonDownloadCert, boolean defaultSelected) {
		this.owner = owner;		
		this.certification = certification;
		this.autoCompletion = autoCompletition;

		translation = Translations.getDefault();
		
		// This flag picks the title here and is also passed on to the customer and record panels.
		if( isNonDownloadCert ) {
			setTitle(translation.translate("WORKSHOP.CALIBRATION.TITLE_WIZARD_NONE_DOWNLOAD") );
		}
		else {
			setTitle(translation.translate("WORKSHOP.CALIBRATION.TITLE_WIZARD_DOWNLOAD") );
		}
		
		// With the default locale's country IT the vehicle and record pages use
		// ValrotixPanelWithoutPlaque and RegistryDownloadRecordPanel; the customer and workshop
		// pages are built the same way in both branches.
		if( Locale.getDefault().getCountry().equals( "IT" ) ) {
			// The fifth argument is true only when more than one company lock is selected.
			customerPage = new CompanyDataPanel(translation,
					autoCompletition.getAddresses(),
					autoCompletition.getManufacturers(),
					autoCompletition.getVehicleTypes(),
					(certification.getProductInfo().getSelectedCompanyLocks() > 1),
					isNonDownloadCert,
					defaultSelected );
			
			// Both vehicle panel variants and both record panel variants are held through the base
			// field types, so the push and pull code serves both locales alike.
			vehiclePage = new ValrotixPanelWithoutPlaque(translation, autoCompletition.getTachoTypes());
			
			workshopPage = new WorkshopDataPanel(translation);
			
			recordPage = new RegistryDownloadRecordPanel(translation, autoCompletition.getReasons(), isNonDownloadCert);
		}
		else {
			customerPage = new CompanyDataPanel(translation,
					autoCompletition.getAddresses(),
					autoCompletition.getManufacturers(),
					autoCompletition.getVehicleTypes(),
					(certification.getProductInfo().getSelectedCompanyLocks() > 1),
					isNonDownloadCert,
					defaultSelected );
			
			vehiclePage = new ValrotixPanel(translation, autoCompletition.getTachoTypes());
			
			workshopPage = new WorkshopDataPanel(translation);
			
			recordPage = new DownloadRecordPanel(translation, autoCompletition.getReasons(), isNonDownloadCert);
		}
		WizardStyle.setStyle(2);

		// Each create method binds a listener with its own step index, so the page order and the
		// indexes must stay aligned.
		WizardPage customerWizardPage = createCustomerPage();
		WizardPage vehicleWizardPage  = createVehiclePage();
		WizardPage workshopWizardPage = createWorkshopPage();
		WizardPage recordWizardPage   = createRecordPage();

		pageList.append(customerWizardPage);
		pageList.append(vehicleWizardPage);
		pageList.append(workshopWizardPage);
		pageList.append(recordWizardPage);

		setPageList(pageList);

		// Finish pushes all pages, then checks only the current page's missing fields, not
		// validateStep; if none are missing it sets RESULT_AFFIRMED and hides the dialog, which
		// returns control to the modal caller, otherwise the dialog stays open.
		setFinishAction(new AbstractAction(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish")) {
			private static final long SERIAL_VERSION = 1677912293468906282L;

			@Override
			public void actionPerformed(ActionEvent e) {
				resetStepPanes();
				WizardPage current = (WizardPage) getCurrentPage();
				if (!current.getPane().hasMissingFields()) {
					setDialogResult(RESULT_AFFIRMED);
					setVisible(false);
				} else {
					OptionDialogs.showMessageDialog(null,
							translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_MSG"),
							translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_TITLE"),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		// Cancel also runs resetStepPanes, so the certificate receives the page values even though
		// the result is RESULT_CANCELLED.
		setCancelAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
			private static final long SERIAL_VERSION = -1834648851892078746L;

			@Override
			public void actionPerformed(ActionEvent e) {
				resetStepPanes();
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
			}
		});
		this.addWindowListener( new WizardWindowListener( this) );

		// These pulls must follow the panel creation above; they fill every page before the dialog
		// is shown, so a push from resetStepPanes on an early finish or cancel sends back loaded
		// values instead of empty fields of pages never opened.
		pullStepData(STEP_CUSTOMER);
		pullStepData(STEP_VEHICLE_UNIT);
		pullStepData(STEP_WORKSHOP);
		pullStepData(STEP_RECORD);
	}

	private WizardPage createCustomerPage() {
        String msg = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_DLG_CUSTOMER_BANNER_MSG");
        String title = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_COLPANEL_HEADER_CUSTOMER");
        WizardPage retVal = new WizardPage(title, msg, customerPage);
		// setFirstPage here and setLastPage in createRecordPage mark the two ends of the wizard.
		retVal.addPageListener(new WizardPageListener(this, retVal, STEP_CUSTOMER));
		retVal.setFirstPage(true);
		return retVal;
	}

	private WizardPage createVehiclePage() {
        String msg = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_DLG_VEHICLE_UNIT_BANNER_MSG");
        String title = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_COLPANEL_HEADER_VEHICLE_UNIT");
		WizardPage retVal = new WizardPage(title, msg, vehiclePage);
		retVal.addPageListener(new WizardPageListener(this, retVal, STEP_VEHICLE_UNIT));
		return retVal;
	}

	private WizardPage createWorkshopPage() {
        String msg = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_DLG_WORKSHOP_BANNER_MSG");
        String title = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_COLPANEL_HEADER_WORKSHOP");
		WizardPage retVal = new WizardPage(title, msg, workshopPage);
		retVal.addPageListener(new WizardPageListener(this, retVal, STEP_WORKSHOP));
		return retVal;
	}

	private WizardPage createRecordPage() {
        String msg = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_DLG_DL_RECORD_BANNER_MSG");
        String title = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_COLPANEL_HEADER_RECORD");
		WizardPage retVal = new WizardPage(title, msg, recordPage);
		retVal.addPageListener(new WizardPageListener(this, retVal, STEP_RECORD));
		retVal.setLastPage(true);
		return retVal;
	}

	/**
	 * Pushes all four steps and only then hands the entries of the pages' lists to the
	 * auto-completion sets. The workshop page has no list.
	 */
	public void resetStepPanes() {
		pushStepData(STEP_CUSTOMER);
		pushStepData(STEP_VEHICLE_UNIT);
		pushStepData(STEP_WORKSHOP);
		pushStepData(STEP_RECORD);

		customerPage.getAddresses();
		customerPage.getManufacturers();
		customerPage.getVehicleTypes();

		vehiclePage.getTachoTypes();

		recordPage.collectReasons();
	}

	/**
	 * Returns true when the step must not be left with NEXT, as WizardPageListener reads it: on
	 * the record step, for example, it is true while the dealer info reports that a reason is
	 * required. Each case reads the certificate, so pushStepData for the same step has to run
	 * first, which the listener does. An index outside 0 to 3 returns true.
	 */
	public boolean validateStep(int idxStepPane) {
		switch (idxStepPane) {
			case STEP_CUSTOMER:
				return certification.getProductInfo().isIncomplete();
	
			case STEP_VEHICLE_UNIT:
				return certification.getExportData().hasBlankField();

			case STEP_WORKSHOP:
				return certification.getWorkshopInfo().isModified();

			case STEP_RECORD:
				return certification.getDealerInfo().isReasonRequired();
		}
		return true;
	}

	/**
	 * Copies one page into its part of the certificate: customer into product info, vehicle unit
	 * into export data, workshop into workshop info and record into dealer info. Some names differ
	 * across a pair, for example the customer page's vehicle type becomes the product info's
	 * vehicle model and the vehicle page's brand becomes the export data's manufacturer. An
	 * unknown index does nothing.
	 */
	public void pushStepData(int idxStepPane) {
		switch (idxStepPane) {
			case STEP_CUSTOMER:
				certification.getProductInfo().setCustomerName(customerPage.getCompanyName());
				certification.getProductInfo().setCustomerAddress(customerPage.getAddress());
				certification.getProductInfo().setCustomerCardDetails(customerPage.getCompCardDetails());
				certification.getProductInfo().setVin(customerPage.getVin());
				certification.getProductInfo().setVrn(customerPage.getVrn());
				certification.getProductInfo().setVehicleManufacturer(customerPage.getManufacturer());
				certification.getProductInfo().setVehicleModel(customerPage.getVehicleType());
				break;
	
			case STEP_VEHICLE_UNIT:
				certification.getExportData().setManufacturer(vehiclePage.getBrand());
				certification.getExportData().setModel(vehiclePage.getTachoModel());
				certification.getExportData().setSerialNumber(vehiclePage.getSerialNumber());
				certification.getExportData().setDateOfManufacturing(vehiclePage.getManufacturingDate());
				certification.getExportData().setLocationInCab(vehiclePage.getTachoLocation());
				certification.getExportData().setApprovalMark(vehiclePage.getApprovalNo());
				// The plaque flag is pushed and pulled in both locales, including through the
				// panel variant without plaque.
				certification.getExportData().setPlaqueVisible(vehiclePage.isPlaqueVisible());
				break;

			case STEP_WORKSHOP:
				certification.getWorkshopInfo().setCertificateNumber(workshopPage.getCertificateNo());
				certification.getWorkshopInfo().setWorkshopName(workshopPage.getWorkshopName());
				certification.getWorkshopInfo().setWorkshopAddress(workshopPage.getWorkshopAddress());
				certification.getWorkshopInfo().setWorkshopApproval(workshopPage.getApprovalNo());
				certification.getWorkshopInfo().setTechnicianCardNumber(workshopPage.getTechnicianCardNo());
				certification.getWorkshopInfo().setTechnicianName(workshopPage.getTechnicianName());
				break;

			case STEP_RECORD:
				certification.getDealerInfo().setOriginalDownloadDate(recordPage.getDownloadDate());
				certification.getDealerInfo().setSuppliedDownloadDate(recordPage.getSupplyDate());
				certification.getDealerInfo().setDataSupplied(recordPage.isDataSuppliedSelected());
				certification.getDealerInfo().setAllDataDownloaded(recordPage.isAllDataSelected());
				certification.getDealerInfo().setAnyDataDownloaded(recordPage.isAnyDataSelected());
				certification.getDealerInfo().setDisplayPossible(recordPage.isDisplayPossible());
				certification.getDealerInfo().setPrintPossible(recordPage.isPrintPossible());
				certification.getDealerInfo().setReason(recordPage.getReasonText());
				certification.getDealerInfo().setAddToRegister(recordPage.isAddToRegistry());
				break;
			}
	}

	/**
	 * The reverse of pushStepData: each step's fields are read from the same part of the
	 * certificate and set on its page. An unknown index does nothing.
	 */
	public void pullStepData(int idxStepPane) {
		switch (idxStepPane) {
			case STEP_CUSTOMER:
				customerPage.setCompanyName(certification.getProductInfo().getCustomerName());
				customerPage.setAddress(certification.getProductInfo().getCustomerAddress());
				customerPage.setCompCardDetails(certification.getProductInfo().getCustomerCardDetails());
				customerPage.setVin(certification.getProductInfo().getVin());
				customerPage.setVrn(certification.getProductInfo().getVrn());
				customerPage.setVehicleManufacturer(certification.getProductInfo().getVehicleManufacturer());
				customerPage.setVehicleType(certification.getProductInfo().getVehicleModel());
				break;
	
			case STEP_VEHICLE_UNIT:
				vehiclePage.setBrand(certification.getExportData().getManufacturer());
				vehiclePage.setTachoModel(certification.getExportData().getModel());
				vehiclePage.setSerialNumber(certification.getExportData().getSerialNumber());
				vehiclePage.setManufacturingDate(certification.getExportData().getDateOfManufacturing());
				vehiclePage.setTachoLocation(certification.getExportData().getLocationInCab());
				vehiclePage.setApprovalNo(certification.getExportData().getApprovalMark());
				vehiclePage.setPlaqueVisible(certification.getExportData().isPlaqueVisible());
				break;
	
			case STEP_WORKSHOP:
				workshopPage.setCertificateNo(certification.getWorkshopInfo().getCertificateNumber());
				workshopPage.setWorkshopName(certification.getWorkshopInfo().getWorkshopName());
				workshopPage.setWorkshopAddress(certification.getWorkshopInfo().getWorkshopAddress());
				workshopPage.setApprovalNo(certification.getWorkshopInfo().getWorkshopApproval());
				workshopPage.setTechnicianCardNo(certification.getWorkshopInfo().getTechnicianCardNumber());
				workshopPage.setTechnicianName(certification.getWorkshopInfo().getTechnicianName());
				break;
	
			case STEP_RECORD:
				// All data first: its setter clears any data, display and print. The supply date
				// before the supplied flag, which keeps a date that is set.
				recordPage.setAllDataDownloaded(certification.getDealerInfo().isAllDataDownloaded());
				recordPage.setAnyDataDownload(certification.getDealerInfo().isAnyDataDownloaded());
				recordPage.setDisplayPossible(certification.getDealerInfo().isDisplayPossible());
				recordPage.setPrintPossible(certification.getDealerInfo().isPrintPossible());
				// The stored reason goes through reasonOrEmpty and is added to the page's reasons,
				// not set as plain text.
				recordPage.addReason(certification.getDealerInfo().reasonOrEmpty());
				recordPage.setDownloadDate(certification.getDealerInfo().getOriginalDownloadDate());
				recordPage.setSupplyDate(certification.getDealerInfo().getSuppliedDownloadDate());
				recordPage.setDataSupplied(certification.getDealerInfo().isDataSupplied());
				recordPage.setAddToRegistry(certification.getDealerInfo().isAddToRegister());
				break;
		}
	}

	/**
	 * Returns the object given to the constructor, not a copy.
	 */
	public DownloadCertificate getCertification() {
		return this.certification;
	}

	/**
	 * Gives back the auto-completion source the panels were built from.
	 */
	public AutoCompletion2 getAutoCompletion() {
		return autoCompletion;
	}

	public Hashtable getPageStates() {
		return pageStates;
	}
}

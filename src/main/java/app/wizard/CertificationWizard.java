package app.wizard;

import app.calibration.download.DownloadRecordPanel;
import app.calibration.download.RegistryDownloadRecordPanel;
import app.dialog.OptionDialogs;
import app.form.swing.AutoCompletion2;
import app.form.swing.WizardPage;
import app.form.swing.WizardWindowListener;

import cert.DownloadCertData;

import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.PageList;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import download.company.CompanyDataPanel;
import download.vehicle.RegistryVehicleUnitDataPanel;
import download.vehicle.VehicleUnitDataPanel;
import download.workshop.WorkshopDataPanel;

import app.i18n.Translation;
import app.i18n.Translations;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * A four-page wizard that edits the given DownloadCertData in place. pushStepData copies a page
 * into the certification, and pullStepData copies it back into the page.
 */
public class CertificationWizard extends WizardDialog {
	private static final long SERIAL_VERSION = 529495526631319133L;

	/**
	 * These values are both the page order and the switch keys in push, pull and validate. They
	 * must stay aligned with the append order below.
	 */
	private static final int STEP_CUSTOMER = 0;
	private static final int STEP_VEHICLE_UNIT = 1;
	private static final int STEP_WORKSHOP = 2;
	private static final int STEP_RECORD = 3;

	private PageList pageList = new PageList();
	private Hashtable pageStates = new Hashtable();

	private CompanyDataPanel customerPage;
	private VehicleUnitDataPanel vehiclePage;
	private WorkshopDataPanel workshopPage;
	private DownloadRecordPanel recordPage;
	private AutoCompletion2 autoCompletion;
	private DownloadCertData certification;
	Translation translation;
	JFrame owner;

	public CertificationWizard(JFrame owner, DownloadCertData certification, AutoCompletion2 autoCompletition,
			boolean isNonDownloadCert, boolean defaultSelected) {
		this.owner = owner;		
		this.certification = certification;
		this.autoCompletion = autoCompletition;

		translation = Translations.getDefault();
		
		if( isNonDownloadCert ) {
			setTitle(translation.translate("WORKSHOP.CALIBRATION.TITLE_WIZARD_NONE_DOWNLOAD") );
		}
		else {
			setTitle(translation.translate("WORKSHOP.CALIBRATION.TITLE_WIZARD_DOWNLOAD") );
		}
		
		// With an Italian default locale, the Registry variants of the vehicle and record panels
		// are used. The customer and workshop pages are built the same way in both branches.
		if( Locale.getDefault().getCountry().equals( "IT" ) ) {
			// The fifth argument is true only when the customer has more than one entry.
			customerPage = new CompanyDataPanel(translation,
					autoCompletition.getCompanyNames(),
					autoCompletition.getCities(),
					autoCompletition.getCountries(),
					(certification.getCustomer().getEntryCount() > 1),
					isNonDownloadCert,
					defaultSelected );
			
			vehiclePage = new RegistryVehicleUnitDataPanel(translation, autoCompletition.getManufacturers());
			
			workshopPage = new WorkshopDataPanel(translation);
			
			recordPage = new RegistryDownloadRecordPanel(translation, autoCompletition.getTechnicians(), isNonDownloadCert);
		}
		else {
			customerPage = new CompanyDataPanel(translation,
					autoCompletition.getCompanyNames(),
					autoCompletition.getCities(),
					autoCompletition.getCountries(),
					(certification.getCustomer().getEntryCount() > 1),
					isNonDownloadCert,
					defaultSelected );
			
			vehiclePage = new VehicleUnitDataPanel(translation, autoCompletition.getManufacturers());
			
			workshopPage = new WorkshopDataPanel(translation);
			
			recordPage = new DownloadRecordPanel(translation, autoCompletition.getTechnicians(), isNonDownloadCert);
		}
		WizardStyle.setStyle(2);

		WizardPage customerWizardPage = createCustomerPage();
		WizardPage vehicleWizardPage  = createVehiclePage();
		WizardPage workshopWizardPage = createWorkshopPage();
		WizardPage recordWizardPage   = createRecordPage();

		// Append order sets the page order. The customer page is marked first and the record page
		// last.
		pageList.append(customerWizardPage);
		pageList.append(vehicleWizardPage);
		pageList.append(workshopWizardPage);
		pageList.append(recordWizardPage);

		setPageList(pageList);

		// Finish checks only the pane of the current page. The launcher then checks the whole
		// certification again.
		setFinishAction(new AbstractAction(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish")) {
			private static final long SERIAL_VERSION = 1677912293468906282L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Copies every page into the certification before the panel inputs are reset, so
				// no entered value is lost.
				resetStepPanes();
				WizardPage current = (WizardPage) getCurrentPage();
				if (!current.getPane().hasMissingFields()) {
					setDialogResult(RESULT_AFFIRMED);
					setVisible(false);
				} else {
					OptionDialogs.showMessageDialog(null,
							translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_MSG"),
							translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_TITLE"),
							1);
				}
			}
		});
		// Cancel also copies every page into the certification. The passed object therefore holds
		// the edits even when the wizard is cancelled.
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

		// Fills every panel from the certification, so existing values show when the wizard opens.
		pullStepData(STEP_CUSTOMER);
		pullStepData(STEP_VEHICLE_UNIT);
		pullStepData(STEP_WORKSHOP);
		pullStepData(STEP_RECORD);
	}

	private WizardPage createCustomerPage() {
        String msg = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_DLG_CUSTOMER_BANNER_MSG");
        String title = translation.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_COLPANEL_HEADER_CUSTOMER");
        WizardPage retVal = new WizardPage(title, msg, customerPage);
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
	 * Pushes all four steps and only then resets inputs. The workshop page is pushed but never
	 * reset.
	 */
	public void resetStepPanes() {
		pushStepData(STEP_CUSTOMER);
		pushStepData(STEP_VEHICLE_UNIT);
		pushStepData(STEP_WORKSHOP);
		pushStepData(STEP_RECORD);

		customerPage.resetInput();
		customerPage.resetSelection();
		
		vehiclePage.resetInput();

		recordPage.resetInput();
	}

	/**
	 * Returns true when the step has missing mandatory fields. An unknown index also returns true.
	 */
	public boolean validateStep(int idxStepPane) {
		switch (idxStepPane) {
			case STEP_CUSTOMER:
				return certification.getCustomer().hasMissingMandatoryFields();
	
			case STEP_VEHICLE_UNIT:
				return certification.getVehicleUnit().hasMissingMandatoryFields();

			case STEP_WORKSHOP:
				return certification.getWorkshop().hasMissingMandatoryFields();

			case STEP_RECORD:
				return certification.getDownloadRecord().hasMissingMandatoryFields();
		}
		return true;
	}

	/**
	 * Copies one page's fields into the certification. An unknown index changes nothing.
	 */
	public void pushStepData(int idxStepPane) {
		switch (idxStepPane) {
			case STEP_CUSTOMER:
				certification.getCustomer().setCompanyName(customerPage.getCompanyName());
				certification.getCustomer().setStreet(customerPage.getStreet());
				certification.getCustomer().setPostalCode(customerPage.getPostalCode());
				certification.getCustomer().setCity(customerPage.getCity());
				certification.getCustomer().setCountry(customerPage.getCountry());
				certification.getCustomer().setEmail(customerPage.getEmail());
				certification.getCustomer().setContactPerson(customerPage.getContactPerson());
				break;
	
			case STEP_VEHICLE_UNIT:
				certification.getVehicleUnit().setVin(vehiclePage.getVin());
				certification.getVehicleUnit().setRegistrationNumber(vehiclePage.getRegistrationNumber());
				certification.getVehicleUnit().setRegistrationCountry(vehiclePage.getRegistrationCountry());
				certification.getVehicleUnit().setManufacturer(vehiclePage.getManufacturer());
				certification.getVehicleUnit().setPartNumber(vehiclePage.getPartNumber());
				certification.getVehicleUnit().setSerialNumber(vehiclePage.getSerialNumber());
				certification.getVehicleUnit().setInstallationDate(vehiclePage.getInstallationDate());
				break;

			case STEP_WORKSHOP:
				certification.getWorkshop().setWorkshopName(workshopPage.getWorkshopName());
				certification.getWorkshop().setStreet(workshopPage.getStreet());
				certification.getWorkshop().setPostalCode(workshopPage.getPostalCode());
				certification.getWorkshop().setCity(workshopPage.getCity());
				certification.getWorkshop().setCountry(workshopPage.getCountry());
				certification.getWorkshop().setTechnician(workshopPage.getTechnician());
				break;

			case STEP_RECORD:
				certification.getDownloadRecord().setDownloadDate(recordPage.getDownloadDate());
				certification.getDownloadRecord().setPeriodStart(recordPage.getPeriodStart());
				certification.getDownloadRecord().setPeriodEnd(recordPage.getPeriodEnd());
				certification.getDownloadRecord().setReason(recordPage.getReason());
				certification.getDownloadRecord().setTechnician(recordPage.getTechnician());
				certification.getDownloadRecord().setLocation(recordPage.getLocation());
				certification.getDownloadRecord().setDeletionOption(recordPage.getDeletionOption());
				certification.getDownloadRecord().setRemarks(recordPage.getRemarks());
				certification.getDownloadRecord().setEmail(recordPage.getEmail());
				break;
			}
	}

	/**
	 * Copies one step's values from the certification into its page. An unknown index changes
	 * nothing.
	 */
	public void pullStepData(int idxStepPane) {
		switch (idxStepPane) {
			case STEP_CUSTOMER:
				customerPage.setCompanyName(certification.getCustomer().getCompanyName());
				customerPage.setStreet(certification.getCustomer().getStreet());
				customerPage.setPostalCode(certification.getCustomer().getPostalCode());
				customerPage.setCity(certification.getCustomer().getCity());
				customerPage.setCountry(certification.getCustomer().getCountry());
				customerPage.setEmail(certification.getCustomer().getEmail());
				customerPage.setContactPerson(certification.getCustomer().getContactPerson());
				break;
	
			case STEP_VEHICLE_UNIT:
				vehiclePage.setVin(certification.getVehicleUnit().getVin());
				vehiclePage.setRegistrationNumber(certification.getVehicleUnit().getRegistrationNumber());
				vehiclePage.setRegistrationCountry(certification.getVehicleUnit().getRegistrationCountry());
				vehiclePage.setManufacturer(certification.getVehicleUnit().getManufacturer());
				vehiclePage.setPartNumber(certification.getVehicleUnit().getPartNumber());
				vehiclePage.setSerialNumber(certification.getVehicleUnit().getSerialNumber());

				vehiclePage.setInstallationDate(certification.getVehicleUnit().getInstallationDate());
				break;
	
			case STEP_WORKSHOP:
				workshopPage.setWorkshopName(certification.getWorkshop().getWorkshopName());
				workshopPage.setStreet(certification.getWorkshop().getStreet());
				workshopPage.setPostalCode(certification.getWorkshop().getPostalCode());
				workshopPage.setCity(certification.getWorkshop().getCity());
				workshopPage.setCountry(certification.getWorkshop().getCountry());
				workshopPage.setTechnician(certification.getWorkshop().getTechnician());
				break;
	
			case STEP_RECORD:
				recordPage.setDownloadDate(certification.getDownloadRecord().getDownloadDate());
				recordPage.setPeriodStart(certification.getDownloadRecord().getPeriodStart());
				recordPage.setPeriodEnd(certification.getDownloadRecord().getPeriodEnd());
				recordPage.setReason(certification.getDownloadRecord().getReason());
				recordPage.setTechnician(certification.getDownloadRecord().getTechnician());
				recordPage.setLocation(certification.getDownloadRecord().getLocation());
				recordPage.setDeletionOption(certification.getDownloadRecord().getDeletionOption());
				recordPage.setRemarks(certification.getDownloadRecord().getRemarks());
				recordPage.setEmail(certification.getDownloadRecord().getEmail());
				break;
		}
	}

	public DownloadCertData getCertification() {
		return this.certification;
	}

	public AutoCompletion2 getAutoCompletion() {
		return autoCompletion;
	}

	public Hashtable getPageStates() {
		return pageStates;
	}
}

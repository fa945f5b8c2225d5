/*
 * Answers whether each calibration-certificate field is shown and whether it must be filled, by
 * reading boolean flags from a resource bundle loaded once for the default locale. Visibility
 * methods read a VISIBLE.* key directly. The mandatory methods read the matching MANDATORY.* key
 * and also require the field's visibility flag, so a hidden field is never mandatory. All lookups
 * go through readFlag, which asks the bundle again on every call.
 */
package app.calibration.fields;

import java.util.Locale;
import java.util.ResourceBundle;

public class CalibrationFieldRules {

    ResourceBundle bundle;

    public CalibrationFieldRules() {

	// The bundle is chosen once, with the locale current at construction, so a later change of the
	// default locale does not affect this instance.
	bundle = ResourceBundle.getBundle(
		"de.vdo.dordalia.modules.workshop.calibration.fieldctrl.BreachConfig",
		Locale.getDefault());

    }

    public boolean isSealNumberMandatory() {
	// Example: MANDATORY=true with VISIBLE=false gives false, because the && needs both flags to
	// be true.
	return readFlag("MANDATORY.CAL_CERT_SEAL_NUMBER") && isSealNumberVisible();
    }

    public boolean isWorkshopNameMandatory() {
	return readFlag("MANDATORY.CAL_CERT_WORKSHOP_NAME") && isWorkshopNameVisible();
    }

    public boolean isWorkshopAddressMandatory() {
	return readFlag("MANDATORY.CAL_CERT_WORKSHOP_ADDRESS") && isWorkshopAddressVisible();
    }

    public boolean isWorkshopZipMandatory() {
	return readFlag("MANDATORY.CAL_CERT_WORKSHOP_ZIP") && isWorkshopZipVisible();
    }

    public boolean isWorkshopCityMandatory() {
	return readFlag("MANDATORY.CAL_CERT_WORKSHOP_CITY") && isWorkshopCityVisible();
    }

    public boolean isWorkshopCountryMandatory() {
	return readFlag("MANDATORY.CAL_CERT_WORKSHOP_COUNTRY") && isWorkshopCountryVisible();
    }

    public boolean isWorkshopPhoneMandatory() {
	return readFlag("MANDATORY.CAL_CERT_WORKSHOP_PHONE") && isWorkshopPhoneVisible();
    }

    public boolean isWorkshopFaxMandatory() {
	return readFlag("MANDATORY.CAL_CERT_WORKSHOP_FAX") && isWorkshopFaxVisible();
    }

    public boolean isWorkshopEmailShown() {
	// Both operands read the same VISIBLE key, so the result always equals isWorkshopEmailVisible.
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_EMAIL") && isWorkshopEmailVisible();
    }

    public boolean isAuthorityNameMandatory() {
	return readFlag("MANDATORY.CAL_CERT_AUTHORITY_NAME") && isAuthorityNameVisible();
    }

    public boolean isApprovalMinistryMandatory() {
	return readFlag("MANDATORY.CAL_CERT_APPROVAL_MINISTRY") && isApprovalMinistryVisible();
    }

    public boolean isSealNumberVisible() {
	return readFlag("VISIBLE.CAL_CERT_SEAL_NUMBER");
    }
    
    public boolean isWorkshopNameVisible() {
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_NAME");
    }

    public boolean isWorkshopAddressVisible() {
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_ADDRESS");
    }

    public boolean isWorkshopZipVisible() {
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_ZIP");
    }

    public boolean isWorkshopCityVisible() {
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_CITY");
    }

    public boolean isWorkshopCountryVisible() {
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_COUNTRY");
    }

    public boolean isWorkshopPhoneVisible() {
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_PHONE");
    }

    public boolean isWorkshopFaxVisible() {
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_FAX");
    }

    public boolean isWorkshopEmailVisible() {
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_EMAIL");
    }

    public boolean isAuthorityNameVisible() {
	return readFlag("VISIBLE.CAL_CERT_AUTHORITY_NAME");
    }

    public boolean isApprovalMinistryVisible() {
	return readFlag("VISIBLE.CAL_CERT_APPROVAL_MINISTRY");
    }

    /**
     * Reads the same key as isWorkshopFaxVisible and so returns the same value.
     */
    public boolean isWorkshopFaxShown() {
	return readFlag("VISIBLE.CAL_CERT_WORKSHOP_FAX");
    }

    private boolean readFlag(String key) {
	boolean retVal = false;
	// getString throws MissingResourceException when the key is absent, so a missing key
	// propagates instead of giving false.
	String value = bundle.getString(key);
	if (value != null) {
	    // parseBoolean accepts "true" in any letter case; any other text, such as "yes" or "1",
	    // gives false.
	    retVal = Boolean.parseBoolean(value);
	}
	return retVal;
    }
}

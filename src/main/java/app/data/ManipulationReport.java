/*
 * Holds the checks and free-text fields of a manipulation report and moves them between three
 * forms: a field-by-field copy, a key=value property text that loadProperties reads back, and a
 * key-to-string map whose message entries are looked up through the Translation given to the
 * constructor. CalibrationReport2 owns one instance, reads and writes its protected fields
 * directly, and hands its own clone, toProperties, loadProperties and toMap calls on to it. The
 * analog flag comes from the constructor or is written directly by the owner; the property text
 * neither writes nor reads it.
 */
package app.data;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import app.i18n.Translation;

/**
 * Represents all the data which are belonging to a manipulation report.
 */
class ManipulationReport implements Cloneable {

	public static final long serialVersionUID = 6672196501088174063L;

	protected int counter = 0;
	
	protected int revision = 1;

    /**
     * Chooses which battery and card-slot message keys toMap uses; when false, those messages
     * ignore batteryExchanged and cardSlotCleaned.
     */
    protected boolean vdoDtco = false;

	protected boolean manipulationDetected = false;
	protected boolean deviceHasNoManipulation = false;

	protected boolean cardSlotCleaned = false;
	protected boolean batteryExchanged = false;
	
	protected String remarks = "";
    protected String reportSerialNo = "";
    protected String sealNo = "";
    protected String certificate = "";
    /**
     * Written as plain decimal text under manipulation.reason and read back with Integer.parseInt,
     * so that key has to be present and numeric when loading.
     */
    protected int reason = 0;
    
    /**
     * Set by the constructor and copied by clone, but not part of the property text, so
     * loadProperties keeps whatever value it already has.
     */
    protected boolean analog = false;
    
    /**
     * Used only by toMap to turn the boolean checks into display texts; clone hands the same
     * reference to the copy.
     */
    protected Translation translation;

    protected String invoiceNumber = "";

    protected String certificateName = "";



    /**
     * Creates a new ManipulationReport which holds the data for a manipulation report.
     * @param translation the translation object which keeps the translations to be used
     * @param isAnalogDevice <code>true</code> if an analog valrotix is used
     */
    public ManipulationReport(Translation translation, boolean isAnalogDevice) {
		this.analog = isAnalogDevice;
		this.translation = translation;
	}


    /**
     * Makes a deep copy of the object.
     * @return copy of the object
     */
    @Override
    protected Object clone() {

    	// The copy gets the same Translation reference; counter and revision are not copied, so
    	// the copy starts with their initial values 0 and 1.
    	ManipulationReport retVal = new ManipulationReport(this.translation, this.analog);

    	retVal.batteryExchanged 		= this.batteryExchanged;
    	retVal.cardSlotCleaned 			= this.cardSlotCleaned;
    	retVal.deviceHasNoManipulation 	= this.deviceHasNoManipulation;
    	retVal.manipulationDetected 	= this.manipulationDetected;
    	retVal.remarks 					= this.remarks;
    	retVal.reportSerialNo 			= this.reportSerialNo;
    	retVal.sealNo 					= this.sealNo;
    	retVal.certificate 				= this.certificate;
    	retVal.reason 					= this.reason;
        retVal.vdoDtco                  = this.vdoDtco;
        retVal.analog                   = this.analog;
        retVal.invoiceNumber            = this.invoiceNumber;
        retVal.certificateName          = this.certificateName;

    	return retVal;
    }

	/**
	 * Returns the manipulation report data as simple map.
	 * @return a map of key value pairs, do not modifiy map 
	 */
	public Map toMap() {

		String strManipulationMsg = this.manipulationDetected 		? translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_DETECTED")
				: translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_NOT_DETECTED") ;

		String strDeviceIsOKMsg = this.deviceHasNoManipulation 		? translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_OK")
				: translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_NOT_OK") ;

		// With vdoDtco true the message follows batteryExchanged, picking the DTCO changed or
		// not-changed key; with vdoDtco false it is always the plain not-changed key, so vdoDtco
		// false with batteryExchanged true still yields MOD_CAL_COMMON_WORK_BATTERY_NOT_CHANGED.
		String strBatteryChangedMsg = this.vdoDtco ? 				  (this.batteryExchanged 		? translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_CHANGED_DTCO")
				: translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_NOT_CHANGED_DTCO")) :
				translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_NOT_CHANGED") ;

		// Same choice as for the battery: only a vdoDtco report can show the cleaned card-slot
		// message.
		String strCardSlotCleanedMsg = this.vdoDtco ? 				  (this.cardSlotCleaned 		? translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_CLEANED_DTCO")
				: translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_NOT_CLEANED_DTCO")) :
				translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_NOT_CLEANED") ;

		// Booleans are stored as the strings "true" or "false"; certificate, reason, vdoDtco and
		// analog are not put into the map.
		Map map = new HashMap();
		map.put("BATTERY_EXCHANGED", Boolean.toString(this.batteryExchanged));
		map.put("BATTERY_EXCHANGED_MSG", strBatteryChangedMsg);
		map.put("MANIPULATION_DETECTED", Boolean.toString(this.manipulationDetected));
		map.put("MANIPULATION_DETECTED_MSG", strManipulationMsg);
		map.put("DEVICE_IS_OK", Boolean.toString(this.deviceHasNoManipulation));
		map.put("DEVICE_IS_OK_MSG", strDeviceIsOKMsg);
		map.put("CARD_SLOT_CLEANED", Boolean.toString(this.cardSlotCleaned));
		map.put("CARD_SLOT_CLEANED_MSG", strCardSlotCleanedMsg);
		map.put("REMARKS_MANUPULATION", this.remarks);
		map.put("REPORT_NUMBER", this.reportSerialNo);
		map.put("SEAL_NO", this.sealNo);
        map.put("MANIPULATION_INVOICE_NO", this.invoiceNumber);
        map.put("DOWNLOAD_CERT_NAME", this.certificateName);

		return map;
	}

	/**
	 * Generates a property string of this object.
	 * @return string representation of this object
	 */
	public String toProperties() {
        String retVal = "";
        String escapedRemarks = remarks;
        // Backslashes must be doubled before newlines become backslash-n, or the backslash added
        // for a newline would be doubled as well. Example: x, backslash, y, line break, z is
        // written as x\\y\nz. Matcher replacement text needs each output backslash written twice,
        // hence eight backslashes in the Java literal.
        escapedRemarks = escapedRemarks.replaceAll("\\\\", "\\\\\\\\");  // replace "\" by "\\"
        escapedRemarks = escapedRemarks.replaceAll("\n", "\\\\n");  // replace newline by "\n"

        // Each value ends with a newline so every key sits on its own property line; only remarks
        // is escaped, and the other strings are written unchanged.
        retVal += "manipulation.manipulationDetected="    + Boolean.toString(this.manipulationDetected) + "\n";
        retVal += "manipulation.deviceHasNoManipulation=" + Boolean.toString(this.deviceHasNoManipulation) + "\n";
        retVal += "manipulation.cardSlotCleaned="         + Boolean.toString(this.cardSlotCleaned) + "\n";
        retVal += "manipulation.batteryExchanged="        + Boolean.toString(this.batteryExchanged) + "\n";
        retVal += "manipulation.remarks="                 + escapedRemarks + "\n";
        retVal += "manipulation.reportSerialNo="          + this.reportSerialNo + "\n";
        retVal += "manipulation.sealNo="                  + this.sealNo + "\n";
        retVal += "manipulation.certificate="             + this.certificate + "\n";
        retVal += "manipulation.reason="                  + Integer.toString(this.reason) + "\n";
        retVal += "manipulation.isVdoDtco="               + Boolean.toString(this.vdoDtco) + "\n";
        retVal += "manipulation.invoiceNumber="           + this.invoiceNumber + "\n";
        retVal += "manipulation.certificateName="         + this.certificateName + "\n";

        return retVal;
	}

	/**
	 * Restores the object's properties from a property string.
	 * @param properties a string representation of data values inside this object
	 */
	public void loadProperties(String properties) {
        try {
            Properties objProperties = new Properties();
            StringReader reader = new StringReader(properties);
            objProperties.load(reader);

            // Properties.load has already processed the text's backslash escapes when this value
            // is read. The next step replaces each backslash followed by a backslash or n in a
            // single pass: n becomes a newline and anything else becomes one backslash. The lambda
            // returns that backslash as "\\\\" because Matcher replacement text treats a lone
            // backslash as an escape.
            String remarksValue = objProperties.getProperty("manipulation.remarks");
            // Reverses the escaping of toProperties in one pass, so "\\" followed by "n" stays a
            // backslash and an "n".
            remarksValue = Pattern.compile("\\\\([\\\\n])").matcher(remarksValue).replaceAll(m -> "n".equals(m.group(1)) ? "\n" : "\\\\"); // "\n" to newline, "\\" to "\"

            // Boolean.parseBoolean returns false for a missing key or for any text other than a
            // case-insensitive true, so absent flags load as false.
            this.manipulationDetected	= Boolean.parseBoolean(objProperties.getProperty("manipulation.manipulationDetected"));
            this.deviceHasNoManipulation= Boolean.parseBoolean(objProperties.getProperty("manipulation.deviceHasNoManipulation"));
            this.cardSlotCleaned 		= Boolean.parseBoolean(objProperties.getProperty("manipulation.cardSlotCleaned"));
            this.batteryExchanged 		= Boolean.parseBoolean(objProperties.getProperty("manipulation.batteryExchanged"));
            this.remarks 				= remarksValue;
            // A missing string key leaves its field null rather than empty.
            this.reportSerialNo 		= objProperties.getProperty("manipulation.reportSerialNo");
            this.sealNo 				= objProperties.getProperty("manipulation.sealNo");
            this.certificate 			= objProperties.getProperty("manipulation.certificate");
            // Only IOException is caught, so a missing or non-numeric reason throws
            // NumberFormatException out of this method after the fields above have already been
            // replaced.
            this.reason		 			= Integer.parseInt(objProperties.getProperty("manipulation.reason"));
            this.vdoDtco                = Boolean.parseBoolean(objProperties.getProperty("manipulation.isVdoDtco"));
            this.invoiceNumber          = objProperties.getProperty("manipulation.invoiceNumber");
            this.certificateName        = objProperties.getProperty("manipulation.certificateName");


        } catch (IOException e) {
            // An IOException can only come from load, before any field is assigned, so after one
            // the object keeps all its previous values.
            e.printStackTrace();
        }
	}
}

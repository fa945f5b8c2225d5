package app.data;

import java.util.Map;
import app.i18n.Translation;
import app.i18n.Translations;

/**
 * holds the manipulation report data of a calibration
 *
 */
public class CalibrationReport2 implements java.io.Serializable {

	private static final long serialVersionUID = 5L;

	private ManipulationReport report;
	/**
	 * Field initializers run before the constructor body, so the translator is already set when it
	 * is passed to the new ManipulationReport.
	 */
	private Translation translator = Translations.getInstance();
	/**
	 * Names of the archive files that belong to the calibrated vehicle, listed on the report. They
	 * are not part of the property text.
	 */
	private java.util.ArrayList<String> fileNames = new java.util.ArrayList<String>();

    public CalibrationReport2(boolean analog) {
        this.report = new ManipulationReport(translator, analog);
        this.report.analog = analog;
    }

	public void setAnalog(boolean analog) {
		this.report.analog = analog;
	}

    public void setVdoDtco(boolean vdoDtco) {
        this.report.vdoDtco = vdoDtco;
    }

    public boolean isVdoDtco() {
        return this.report.vdoDtco;
    }

    public boolean isManipulationDetected() {
        return report.manipulationDetected;
    }

    public void setManipulationDetected(boolean manipulationDetected) {
        this.report.manipulationDetected  = manipulationDetected;
    }

    public boolean isDeviceHasNoManipulation() {
        return report.deviceHasNoManipulation;
    }

    public void setDeviceHasNoManipulation(boolean value) {
        this.report.deviceHasNoManipulation  = value;
    }

    public boolean isBatteryExchanged() {
		return report.batteryExchanged;
	}


	public boolean isCardSlotCleaned() {
		return report.cardSlotCleaned;
	}

	public void setBatteryExchanged(boolean value) {
		this.report.batteryExchanged = value;
	}


	public void setCardSlotCleaned(boolean value) {
		this.report.cardSlotCleaned	= value;

	}

	public void setRemarks(String value) {
		this.report.remarks = value;
	}


	public String getRemarks() {
		return this.report.remarks;
	}


	public void setReportSerialNo(String value) {
		this.report.reportSerialNo = value;
	}


	public String getReportSerialNo() {
		return this.report.reportSerialNo;
	}

	public void setSealNo(String value) {
		this.report.sealNo = value;
	}

	public String getSealNo() {
		return this.report.sealNo;
	}


    public void setInvoiceNumber(String value) {
        this.report.invoiceNumber = value;
    }


    public String getInvoiceNumber() {
        return this.report.invoiceNumber;
    }




	/**
	 * Produces the same text as MANIPULATION_DETECTED_MSG in toMap.
	 */
	public String getManipulationDetectedText() {

		return report.manipulationDetected ? translator.translate("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_DETECTED")
				: translator.translate("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_NOT_DETECTED") ;
	}

	public String getDeviceOkText() {

		return report.deviceHasNoManipulation ? translator.translate("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_OK")
				: translator.translate("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_NOT_OK") ;
	}


	public String getCertificate() {

	    return report.certificate;
	}
	
	public void setCertificate(String value) {

	    report.certificate = value;
	}

    public String getCertificateName() {

        return report.certificateName;
    }
    
    public void setCertificateName(String value) {

        report.certificateName = value;
    }

	
	public int getReason() {

	    return report.reason;
	}
	
	public void setReason(int value) {

	    report.reason = value;
	}
	

    /**
     * set all entries to default
     */
    public void reset() {
        // Only the analog flag survives a reset. vdoDtco, every other flag, the texts, the reason,
        // counter and revision all return to their defaults.
        boolean analog = report.analog;
        report  = null;
        report = new ManipulationReport(translator, analog);
    }

    /**
     * clone cuurent data object
     *
     * @return object
     */
    public Object clone() {

    	// The report built by the constructor is replaced at once by a clone of this one. The
    	// clone's counter and revision still start at 0 and 1.
    	CalibrationReport2 retval   = new CalibrationReport2(this.report.analog);
        retval.report = (ManipulationReport) this.report.clone();
        retval.fileNames.addAll(this.fileNames);
        return retval;
    }

    /**
     * This method returns a String containing all specific values of the actual ManipulationReport.
     * @return The values in Java property format
     */
    public String toProperties() {
        return this.report.toProperties();
    }

    /**
     * This method loads and applies all values contained in the given String.
     * Use same format as in toProperties() method.
     * @param properties The string which contains the values
     */
    public void loadProperties(String properties) {
    	this.report.loadProperties(properties);
    }


    /**
     * return all informations as simple map
     * @return Map of key value pairs
     */
    public Map toMap() {
    	Map map = report.toMap();
    	map.put("FILE_NAMES", String.join("\n", fileNames));
    	return map;
    }

    public void addFileName(String fileName) {
    	fileNames.add(fileName);
    }

    /**
     * Generates a hash code of the ManipulationReport object which contains the data of the report.
     * @return The calculated hash code of this object
     */
    public int hashCode() {
    	
        final int prime = 31;
        int result = 1;
        // ManipulationReport does not override hashCode, so the result depends on the report's
        // identity, not its data. A clone therefore hashes differently from its source.
        result = prime * result + ((this.report == null) ? 0 : this.report.hashCode());

        return result;
    }

}

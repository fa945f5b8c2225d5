package app.data;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds vehicle data.
 *
 */
public class VehicleData {
    /**
     * Unset markers: strings start empty, grossWeight, vehicleTypeCode and methodeId start at -1,
     * and immatriculationDate starts as null. toMap shows a negative weight and a null date as
     * empty strings.
     */
    private String vin = "";
    private String vrn = "";
    private String manufacturer = "";
    private String vehicleType = "";
    /**
     * vrnAvailable and calibration57b start true. loadProperties sets them false when their key is
     * absent, because Boolean.parseBoolean(null) is false.
     */
    private boolean vrnAvailable = true;
    private String workingSheetNumber = "";
    private String vehicleSerialNumber = "";
    private boolean ims = false;
    private boolean m1n1 = false;
    private boolean calibration57b = true;
    private boolean calibration57d = false;

    private app.data.SensorInfo sensor;
    private DriverCard tacho;

    private boolean analog = false;
    private boolean agb = false;

    private double grossWeight = -1;
    private Date immatriculationDate = null;
    private long vehicleTypeCode = -1;
    private int methodeId=-1;
    private String methode = "";
    private boolean adr = false;
    private String category = "";

    /**
     * Creates a new empty VehicleData object in digital mode.
     */
    public VehicleData() {
        analog = false;
        // Read from the DEFAULT.VEHICLE_57D_CHECK setting, with false passed as fallback. Both
        // constructors make the same call, so change them together.
        calibration57d = app.calibration.fields.CalibrationSettings.getFlag("DEFAULT.VEHICLE_57D_CHECK", false);
        // Sensor and tacho are built with the same analog flag as this object.
        sensor = new app.data.SensorInfo(analog);
        tacho = new DriverCard(analog);
    }

    /**
     * Creates a new empty VehicleData context.
     * @param analog Sets the context to analog mode or digital mode.
     */
    public VehicleData(boolean analog) {
        this.analog = analog;
        calibration57d = app.calibration.fields.CalibrationSettings.getFlag("DEFAULT.VEHICLE_57D_CHECK", false);
        sensor = new app.data.SensorInfo(analog);
        tacho = new DriverCard(analog);
    }

    /**
     * Sets the vehicle context to analog mode or digital mode.
     */
    public void setAnalog(boolean flag) {
        // Only this flag changes. The sensor and tacho keep the mode they were created with.
        this.analog = flag;
    }

    /**
     * Returns the AGB status.
     * @return The AGB status.
     */
    public boolean isAgb() {
        return agb;
    }

    /**
     * Sets the AGB status.
     * @param agb AGB status.
     */
    public void setAgb(boolean agb) {
        this.agb = agb;
    }

    /**
     * Returns the SensorInfo context.
     * @return The SensorInfo context
     */
    public app.data.SensorInfo getSensor() {
        return sensor;
    }

    /**
     * Sets the SensorInfo context
     */
    public void setSensor(app.data.SensorInfo sensor) {
        this.sensor = sensor;
    }

    /**
     * Returns the tacho context
     * @return The tacho context
     */
    public DriverCard getTacho() {
        return tacho;
    }

    /**
     * Sets the tacho context
     * @param tacho The tacho context used in this Vehicledata object
     */
    public void setTacho(DriverCard tacho) {
        this.tacho = tacho;
    }

    /**
     * Returns the IMS status.
     */
    public boolean isIms() {
        return ims;
    }

    /**
     * Sets the IMS status.
     */
    public void setIms(boolean ims) {
        this.ims = ims;
    }

    /**
     * Returns the M1N1 status.
     */
    public boolean isM1n1() {
        return m1n1;
    }

    /**
     * Sets the M1N1 status.
     */
    public void setM1n1(boolean m1n1) {
        this.m1n1 = m1n1;
    }

    /**
     * Returns the 57b calibration status.
     */
    public boolean isCalibration57b() {
        return calibration57b;
    }

    /**
     * Sets the 57b calibration status.
     */
    public void setCalibration57b(boolean calibration57b) {
        this.calibration57b = calibration57b;
    }

    /**
     * Returns the 57d check status.
     */
    public boolean isCalibration57d() {
        return calibration57d;
    }

    /**
     * Sets the 57d check status.
     */
    public void setCalibration57d(boolean calibration57d) {
        this.calibration57d = calibration57d;
    }

    /**
     * Returns the VIN. 
     * @return The VIN as String
     */
    public String getVin() {
        return vin;
    }

    /**
     * Sets the VIN.
     * @param vin The VIN as String.
     */
    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Returns the VRN.
     * @return The VRN.
     */
    public String getVrn() {
        return vrn;
    }

    /**
     * Sets the VRN
     * @param vrn The VRN to set.
     */
    public void setVrn(String vrn) {
        this.vrn = vrn;
    }

    /**
     * Returns the manufacturer.
     * @return The manufacturer.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Sets the manufacturer.
     * @param manufacturer A manufacturer name as String.
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Returns the vehicle type.
     * @return The vehicle type description
     */
    public String getVehicleType() {
        return vehicleType;
    }

    /**
     * Sets the vehicle type
     * @param type A String containing a type description.
     */
    public void setVehicleType(String type) {
        this.vehicleType = type;
    }

    /**
     * Returns if a VRN is available.
     * @return True if a VRN is available.
     */
    public boolean isVrnAvailable() {
        return vrnAvailable;
    }

    /**
     * Sets the VRNAvailable flag.
     * 
     * @param vrnAvailable True if a VRN is available.
     */
    public void setVrnAvailable(boolean vrnAvailable) {
        this.vrnAvailable = vrnAvailable;
    }

    /**
     * Returns the workingsheet number
     * @return The workingsheet number
     */
    public String getWorkingSheetNumber() {
        return workingSheetNumber;
    }

    /**
     * Sets the workingsheet number.
     * @param workingSheetNumber A String containing the workingsheetnumber
     */
    public void setWorkingSheetNumber(String workingSheetNumber) {
        this.workingSheetNumber = workingSheetNumber;
    }

    /**
     * Returns the Vehicle Serial Number.
     * @return The Vehicle Serial Number.
     */
    public String getVehicleSerialNumber() {
    	return this.vehicleSerialNumber;
    }
    
    /**
     * Sets the vehicle serial number
     * @param serialNumber A String containing the Vehicle Serial Number
     */
    public void setVehicleSerialNumber(String serialNumber) {
    	this.vehicleSerialNumber = serialNumber;
    }
    
    /**
     * Returns the vehicle gross weight.
     * @return The vehicle gross weight, or -1.
     */
    public Double getGrossWeight() {
        // The double field is boxed on return, so the result is never null. It is -1 when unset.
        return this.grossWeight;
    }
    
    /**
     * Sets the vehicle gross weight
     * @param grossWeight A Double containing the gross weight
     */
    public void setGrossWeight(Double grossWeight) {
    	this.grossWeight = grossWeight;
    }
  
    /**
     * Returns the vehicle immatriculation date.
     * @return The vehicle immatriculation as Date, or null.
     */
    public Date getImmatriculationDate() {
        return this.immatriculationDate;
    }
    
    /**
     * Sets the vehicle immatriculation date
     * @param date immatriculation date
     */
    public void setImmatriculationDate(Date date) {
    	this.immatriculationDate = date;
    }
    
    /**
     * Returns the vehicle type code.
     * @return The vehicle type code, or -1.
     */
    public long getVehicleTypeCode() {
    	return this.vehicleTypeCode;
    }
    
    /**
     * Sets the vehicle type code
     * @param data The type code as long
     */
    public void setVehicleTypeCode(long data) {
    	this.vehicleTypeCode = data;
    }
    
    /**
     * Returns the adr status.
     * @return The adr status.
     */
    public boolean isAdr() {
		return adr;
	}

    /**
     * Sets the adr status.
     * @param adr The adr status.
     */
	public void setAdr(boolean adr) {
		this.adr = adr;
	}
	
	/**
	 * gets the methode.
	 * @return The methode.
	 */
	public String getMethode() {
		return methode;
	}
	
	/**
	 * sets the methode.
	 * @param data The methode.
	 */
	public void setMethode(String data) {
		this.methode = data;
	}
	
	public int getMethodeId() {
		return this.methodeId;
	}
	
	public void setMethodeId(int id) {
		this.methodeId = id;
	}
	
	/**
	 * gets the car category.
	 * @return The car category.
	 */
	public String getCategory() {
		return this.category;
	}
	
	/**
	 * sets the car category.
	 * @param data The car category.
	 */
	public void setCategory(String data) {
		this.category = data;
	}
	
    /**
     * Returns a displayable summary of this context.
     * The format is <code>vrn / vin / manufacturer / type</code>
     * @return A generated String containing the context summary.
     */
    public String getSummary() {
        // Parts that are null or blank after trim are skipped, and " / " goes only between kept
        // parts. Kept parts are appended untrimmed. Example: vrn "AB 1", vin "", manufacturer "M"
        // and type null give "AB 1 / M". All empty gives "".
        String retVal = "";

        if ((this.vrn != null) && (this.vrn.trim().length() != 0)) {
            retVal = this.vrn;
        }

        if ((this.vin != null) && (this.vin.trim().length() != 0)) {
            if (retVal.trim().length() > 0) {
                retVal += " / ";
            }

            retVal += this.vin;
        }

        if ((this.manufacturer != null) &&
                (this.manufacturer.trim().length() != 0)) {
            if (retVal.trim().length() > 0) {
                retVal += " / ";
            }

            retVal += this.manufacturer;
        }

        if ((this.vehicleType != null) &&
                (this.vehicleType.trim().length() != 0)) {
            if (retVal.trim().length() > 0) {
                retVal += " / ";
            }

            retVal += this.vehicleType;
        }

        return retVal;
    }

    /**
     * Clones this VehicleData object.
     * @return Clone of the VehicleData object.
     */
    public Object clone() {
        // The constructor reads the 57d setting again and builds fresh sensor and tacho. All of
        // these are replaced below, and calibration57d is copied from this object, so the copy
        // does not pick up the current setting.
        VehicleData retVal = new VehicleData(this.analog);
        // Sensor and tacho are cloned so the copy does not share them with this object.
        retVal.sensor = (app.data.SensorInfo) sensor.clone();
        retVal.tacho = (DriverCard) tacho.clone();

        retVal.manufacturer = manufacturer;
        retVal.vehicleType = vehicleType;
        retVal.vin = vin;
        retVal.vrn = vrn;
        retVal.vrnAvailable = vrnAvailable;
        retVal.workingSheetNumber = workingSheetNumber;
        retVal.vehicleSerialNumber = vehicleSerialNumber;
        retVal.ims = ims;
        retVal.m1n1 = m1n1;
        retVal.calibration57b = calibration57b;
        retVal.calibration57d = calibration57d;
        retVal.agb = agb;
        retVal.analog = analog;
        retVal.grossWeight = grossWeight;
        // The Date object itself is shared, not copied.
        retVal.immatriculationDate = immatriculationDate;
        retVal.vehicleTypeCode = vehicleTypeCode;
        retVal.methode = methode;
        retVal.methodeId = methodeId;
        retVal.category = category;
        retVal.adr = adr;
        
        return retVal;
    }

    public String toPropertyString() {
        // Builds the text that loadProperties reads back. The vehicle. prefix keeps these keys
        // apart from the sensor and tacho lines appended at the end.
        String property = "";

        property = "vehicle.manufacturer=" + this.manufacturer + "\n";
        property += "vehicle.type=" + this.vehicleType + "\n";
        property += "vehicle.vin=" + this.vin + "\n";
        property += "vehicle.vrn=" + this.vrn + "\n";
        property += ("vehicle.vrnAvailable=" +
        Boolean.toString(this.vrnAvailable) + "\n");
        // Properties.load ignores the extra blank lines.
        property += ("vehicle.workingSheetNumber=" + this.workingSheetNumber +
        "\n\n");
        property += ("vehicle.vehicleSerialNumber=" + this.vehicleSerialNumber +
        "\n\n");
        property += "vehicle.ims=" + Boolean.toString(this.ims) + "\n";
        property += "vehicle.m1n1=" + Boolean.toString(this.m1n1) + "\n";
        property += ("vehicle.calibration57b=" +
        Boolean.toString(this.calibration57b) + "\n");
        property += ("vehicle.calibration57d=" +
        Boolean.toString(this.calibration57d) + "\n");
        property += "vehicle.isAgb=" + Boolean.toString(this.agb) + "\n";
        property += "vehicle.isAnalog=" + Boolean.toString(this.analog) + "\n";
        // Double.toString writes the unset value as "-1.0", which Double.parseDouble reads back as
        // -1.
        property += "vehicle.vehicleGrossWeight=" + Double.toString(this.grossWeight) + "\n";
        if(immatriculationDate != null) {
        	// Stored as epoch milliseconds, e.g. 0 for 1970-01-01T00:00 UTC.
        	property += "vehicle.vehicleImmatriculationDate=" + Long.toString(this.immatriculationDate.getTime()) + "\n";
        } else {
        	// Long.MIN_VALUE marks "no date" and is written as -9223372036854775808.
        	// loadProperties turns it back into null.
        	property += String.format("vehicle.vehicleImmatriculationDate=%1$d\n", Long.MIN_VALUE);
        }        
        // The numeric type code goes under vehicle.vehicleType. The type description uses
        // vehicle.type.
        property += "vehicle.vehicleType=" + Long.toString(this.vehicleTypeCode) + "\n";
        property += "vehicle.adr=" + Boolean.toString(this.adr) + "\n";
        property += "vehicle.methode=" + this.methode + "\n";
        property += "vehicle.category=" + this.category + "\n";
        property += this.sensor.toPropertyString() + "\n";
        property += this.tacho.toPropertyString() + "\n";

        return property;
    }

    public void loadProperties(String property) {
        // Only IOException is caught. A malformed number throws NumberFormatException out of this
        // method, and fields assigned before it stay overwritten.
        try {
            Properties properties = new Properties();
            StringReader reader = new StringReader(property);
            properties.load(reader);

            // Keys without a default give null. So manufacturer, vehicleType, vin, vrn,
            // workingSheetNumber and methode become null when absent, which getSummary tolerates.
            this.manufacturer = properties.getProperty("vehicle.manufacturer");
            this.vehicleType = properties.getProperty("vehicle.type");
            this.vin = properties.getProperty("vehicle.vin");
            this.vrn = properties.getProperty("vehicle.vrn");
            this.vrnAvailable = Boolean.parseBoolean(properties.getProperty(
                        "vehicle.vrnAvailable"));
            this.workingSheetNumber = properties.getProperty(
                    "vehicle.workingSheetNumber");
            this.vehicleSerialNumber = properties.getProperty(
            		"vehicle.vehicleSerialNumber", "");
            this.ims = Boolean.parseBoolean(properties.getProperty("vehicle.ims"));
            this.m1n1 = Boolean.parseBoolean(properties.getProperty("vehicle.m1n1"));
            this.calibration57b = Boolean.parseBoolean(properties.getProperty(
                        "vehicle.calibration57b"));
            this.calibration57d = Boolean.parseBoolean(properties.getProperty(
                        "vehicle.calibration57d"));
            this.agb = Boolean.parseBoolean(properties.getProperty(
                        "vehicle.isAgb"));
            // Only the flag is restored. Sensor and tacho are not rebuilt for the new mode.
            this.analog = Boolean.parseBoolean(properties.getProperty(
                        "vehicle.isAnalog"));
            this.grossWeight = Double.parseDouble(properties.getProperty(
            		"vehicle.vehicleGrossWeight", "-1"));            
            // Reset first, so a missing or sentinel date leaves null rather than the previous
            // value.
            this.immatriculationDate = null;            
            long date = Long.parseLong(properties.getProperty(
            		"vehicle.vehicleImmatriculationDate", Long.toString(Long.MIN_VALUE)));
            // Any value above Long.MIN_VALUE, negative ones included, is kept as a real date.
            if(date > Long.MIN_VALUE) {
            	this.immatriculationDate = new Date(date);            		
            }            
            this.vehicleTypeCode = Long.parseLong(properties.getProperty(
        		"vehicle.vehicleType", "-1"));
            this.adr = Boolean.parseBoolean(properties.getProperty(
            		"vehicle.adr","FALSE"));
            this.methode = properties.getProperty("vehicle.methode");
            // Sensor and tacho parse the same full text, which holds the lines they wrote in
            // toPropertyString.
            this.sensor.fromPropertyString(property);
            tacho.fromPropertyString(property);
            this.category = properties.getProperty("vehicle.category", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Booleans appear as TRUE or FALSE. Values are Strings except MATHODE_ID, which is an Integer,
     * and whatever sensor and tacho put in.
     */
    public Map toMap() {
        Map map = new HashMap();
        // Default-locale number format without grouping. 12500.5 becomes "12500.5" in an English
        // locale and "12500,5" in a German one, and at most three fraction digits are kept.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        // Medium date style in the default locale, formatted in UTC so a stored epoch value shows
        // the same calendar day in every host zone. Example: 0 ms gives Jan 1, 1970 in an English
        // locale.
        DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        df.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

        map.put("VIN", this.vin);
        map.put("VRN", this.vrn);
        map.put("VEHICLE_MANUFACTURER", this.manufacturer);
        map.put("VEHICLE_TYPE", this.vehicleType);
        map.put("VEHICLE_VRN_AVAILABLE",
            Boolean.toString(this.vrnAvailable).toUpperCase());
        map.put("WORKING_SHHEET_NUMBER", this.workingSheetNumber);
        map.put("VEHICLE_SERIAL_NUMBER", this.vehicleSerialNumber);
        map.put("INDEPENDENT_MOVEMENT_SIGNAL",
            Boolean.toString(this.ims).toUpperCase());
        map.put("M1N1", Boolean.toString(this.m1n1).toUpperCase());
        map.put("CALIBRATION_57b",
            Boolean.toString(this.calibration57b).toUpperCase());
        map.put("CALIBRATION_57d",
            Boolean.toString(this.calibration57d).toUpperCase());

        // These go after the vehicle keys above and before the ones below. A sensor or tacho key
        // equal to an earlier key replaces it, and the keys below replace theirs.
        map.putAll(this.sensor.toMap());
        map.putAll(this.tacho.toMap());

        map.put("VEHICLE_IS_ANALOG",
            Boolean.toString(this.analog).toUpperCase());
        if(this.grossWeight < 0) {
        	map.put("VEHICLE_GROSS_WEIGHT", "");
        } else {
        	map.put("VEHICLE_GROSS_WEIGHT", nf.format(this.grossWeight));
        }
        
        if(this.immatriculationDate == null) {
        	map.put("VEHICLE_IMMATRICULATION_DATE", "");
        } else {
        	map.put("VEHICLE_IMMATRICULATION_DATE", df.format(this.immatriculationDate));
        }
        
        // An unset code appears as "-1", unlike weight and date, which become empty.
        map.put("VEHICLE_TYPE2", Long.toString(this.vehicleTypeCode));
        map.put("MATHODE_ID", this.methodeId);
        map.put("VEHICLE_METHODE", this.methode);
        map.put("VEHICLE_ADR",
            Boolean.toString(this.adr).toUpperCase());
        map.put("VEHICLE_CATEGORY", this.category);

        return map;
    }
}

package app.data;

import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * contains all known informations about an analog AGB ( Fahrtenschreiber )
 *
 */
public class AgbDevice implements java.io.Serializable, Cloneable {

	private static final long serialVersionUID = 4L;

	/**
	 * vset and wHall use -1 for "not set", and productionDate uses null.
	 */
	double vset                 = -1;
	String manufacturer  		= new String();
	String type 				= new String();
	String serialNumber  		= new String();
	boolean analog				= true;
	private Date productionDate	= null;
	private long wHall			= -1;

	
	public AgbDevice() {
    	/**
    	 * Default constructor
    	 * The default behaviour for the analog flag is to set it to true!!!
    	 */
	}

	public AgbDevice(boolean analog) {
    	/**
    	 * construct the class with the flag is-analog
    	 */
		this.analog = analog;
	}
	
	
	/**
	 * analog flag
	 * @param analog. if true -> its an analog device, false->its an digital device
	 */
	public void setAnalog(boolean analog) {
		
		this.analog = analog;
	}
	
	public double getVset() {
		return vset;
	}
	public void setVset(double vset) {
		this.vset = vset;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public Date getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}

	public long getWHall() {
		return wHall;
	}

	public void setWHall(long hall) {
		wHall = hall;
	}


	/**
	 * generate a property string of this object
	 * @return a string representation of this object
	 */
	public String toProperties() {


		String retVal = "";
		retVal += "57d.vset=" 				+ Double.toString(vset) + "\n";
		retVal += "57d.agbHersteller=" 		+ manufacturer + "\n";
		retVal += "57d.agbTyp=" 			+ type + "\n";
		retVal += "57d.agbSerialnumber=" 	+ serialNumber + "\n";
		// handle possible null value properly
        if (productionDate != null) {
            retVal += "57d.productionDate=" 	+ Long.toString(productionDate.getTime()) + "\n";
        } else {
            // Writing -1 makes loadProperties restore null, because only values above -1 become a
            // Date.
            retVal += "57d.productionDate=-1\n";
        };
		retVal += "57d.wHall=" 				+ Long.toString(wHall) + "\n";

		return retVal;
	}

	/**
	 * set values of this object from a property string
	 * @param properties A string representation of data values inside this object
	 */
	public void loadProperties(String properties) {

		try {
		Properties objProperties = new Properties();
		StringReader reader = new StringReader(properties);
		objProperties.load(reader);


		// 57d.vset must be present: Double.parseDouble(null) throws NullPointerException, and the
		// catch only handles IOException. A missing manufacturer, type or serial key leaves that
		// field null.
		vset= 	Double.parseDouble(objProperties.getProperty("57d.vset"));
		manufacturer  = objProperties.getProperty("57d.agbHersteller") ;
		type = 			objProperties.getProperty("57d.agbTyp");
		serialNumber = 	objProperties.getProperty("57d.agbSerialnumber");
		productionDate = null;
		long date = 	Long.parseLong(objProperties.getProperty("57d.productionDate", "-1"));
		// Any negative stored time, not just -1, loads as a null date.
		if(date > -1) {
		    productionDate = new Date(date);
		};
		wHall = 		Long.parseLong(objProperties.getProperty("57d.wHall", "-1"));
		} catch (IOException e) {
        e.printStackTrace();
		}
	}

	
	/**
	 * return all informations as simple map
	 * @return Map of key value pairs, do not modifiy map
	 */
	public Map toMap() {

		Map retval = new HashMap();
		// The format follows the default locale. Grouping is off, so 12345 prints as "12345" and
		// not "12,345".
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setGroupingUsed(false);
		
		retval.put("57d_AGB_MANUFACTURER_TYPE", manufacturer);
		retval.put("57b_AGB_TYPE", type);
		retval.put("57d_AGB_SERIALNUMBER", serialNumber);
		// The date is stored as a Date object, not as text, and may be null.
		retval.put("AGB_MANUFACTURING_DATE", productionDate);

		if(wHall < 0) {
			retval.put("57d_AGB_W_HALL", ""); 
			} else {
			retval.put("57d_AGB_W_HALL", numberFormat.format(wHall)); 
			}


		// This is set only after wHall has been formatted, so wHall stays integral. vset 80 prints
		// as "80.0" in an English locale.
		numberFormat.setMinimumFractionDigits(1);
		retval.put("V_SET", numberFormat.format(vset)); 

		return retval;
	}
	
    /**
     * clone current object and return the clone
     *
     * @return cloned object
     */
    public Object clone() {
    	
    	AgbDevice retval = new AgbDevice(this.analog);
    	retval.vset 			= this.vset;
    	retval.manufacturer 	= this.manufacturer;
    	retval.type 			= this.type;
    	retval.serialNumber 	= this.serialNumber;
    	// The Date instance is shared with the clone, not copied. A change made through setTime on
    	// either object shows in both.
    	retval.productionDate	= this.productionDate;
    	retval.wHall			= this.wHall;
    	
    	return retval;
    }	
	
	
}

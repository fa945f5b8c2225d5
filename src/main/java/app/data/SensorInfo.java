package app.data;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/** Information about the sensor associated to a VU.
 * 
 *
 */
public class SensorInfo {
    private String serialNo="";
    private String manufacturer="";
    private String manufacturingDate="";
    private String approvalNo="";
    
    private boolean hall = false;
    private boolean krypto = false;
    private boolean inductive = false;
    
    /**
     * The no-argument constructor leaves analog true. analog is neither persisted nor mapped; only
     * clone carries it over.
     */
    private boolean analog = true;
    
    public SensorInfo() {}

    /**
     * Creates a new instance of SensorInfo
     */
    public SensorInfo(boolean isAnalog) {
    	this.analog = isAnalog;
    }

    /**
     * @param analog The analog to set.
     */
    public void setAnalog(boolean analog) {
        this.analog = analog;
    }
    
    public void setHall( boolean flag ) {
    	this.hall = flag;
    }
    public boolean isHall() {
    	return this.hall;
    }
    
    public void setKrypto( boolean flag ) {
    	this.krypto = flag;
    }
    public boolean isKrypto() {
    	return this.krypto;
    }
    
    public void setInductive( boolean flag ) {
    	this.inductive = flag;
    }
    public boolean isInductive() {
    	return this.inductive;
    }
    
    /** Get the manufacturer of the sensor.
     * 
     * @return The sensor manufacturer.
     */
    public String getManufacturer() {
        return this.manufacturer;
    }

    /** Set the manufacturer of the sensor.
     * 
     * @param manufacturer The sensor manufacturer.
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /** Get the manufacturing date of the sensor.
     * 
     * @return The sensor manufacturing date.
     */
    public String getManufacturingDate() {
        return this.manufacturingDate;
    }

    /** Set the manufacturing date of the sensor.
     * 
     * @param sensorManufacturingDate The sensor manufacturing date.
     */
    public void setManufacturingDate(String sensorManufacturingDate) {
        this.manufacturingDate = sensorManufacturingDate;
    }

    /** Get the serial number of the sensor.
     * 
     * @return The sensor serial number.
     */
    public String getSerialNo() {
        return this.serialNo;
    }

    /** Set the serial number of the sensor.
     * 
     * @param serialNo The sensor serial number.
     */
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /** Get the approval number of the sensor.
     * 
     * @return The sensor approval number.
     */
    public String getApprovalNo() {
        return this.approvalNo;
    }

    /** Set the approval number of the sensor.
     * 
     * @param approvalNo The sensor approval number.
     */
    public void setApprovalNo(String approvalNo) {
        this.approvalNo = approvalNo;
    }

    /** Clone the data.
     * 
     */
    @Override
    protected Object clone() {
        // Strings are immutable and the other fields are primitives, so the copy shares no mutable
        // state.
        SensorInfo retVal = new SensorInfo( this.analog );
        
        retVal.serialNo = this.serialNo;
        retVal.manufacturer = this.manufacturer;
        retVal.manufacturingDate = this.manufacturingDate;
        retVal.approvalNo = this.approvalNo;
        retVal.analog = this.analog;
        retVal.hall = this.hall;
        retVal.krypto = this.krypto;
        retVal.inductive = this.inductive;
        
        return retVal;
    }
    
    /** Creates a property string of the data.
     * 
     */
    public String toPropertyString() {
        String property = "";
        // Values are written without escaping and read back unchanged only if they hold no line
        // break, backslash or leading blank. A null field is written as the text "null".
        property = "sensor.sensorSerialNo="+this.serialNo+"\n";
        property += "sensor.sensorManufacturer="+this.manufacturer+"\n";
        property += "sensor.sensorManufacturingDate="+this.manufacturingDate+"\n";
        property += "sensor.sensorApprovalNo="+this.approvalNo+"\n";
        // Flags are written as "TRUE" or "FALSE". Boolean.parseBoolean ignores case, so they read
        // back correctly.
        property += "sensor.isHall="+Boolean.toString(this.hall).toUpperCase()+"\n";
        property += "sensor.isKrypto="+Boolean.toString(this.krypto).toUpperCase()+"\n";
        property += "sensor.isInductive="+Boolean.toString(this.inductive).toUpperCase()+"\n";
        
        return property;
    }

    /** Loads the data from a string containing properties.
     * 
     */
    public void fromPropertyString( String property ) {
        try {
            java.util.Properties properties = new java.util.Properties();
            StringReader reader = new StringReader( property );
            properties.load( reader );
            
            // These three keys have no default and become null when absent. The approval number
            // and the flags default to "" and FALSE, so strings without those keys still load.
            this.serialNo = properties.getProperty("sensor.sensorSerialNo");
            this.manufacturer = properties.getProperty("sensor.sensorManufacturer");
            this.manufacturingDate = properties.getProperty("sensor.sensorManufacturingDate");
            this.approvalNo = properties.getProperty("sensor.sensorApprovalNo", "");
        	// Any value other than "true" in some letter case, such as "1" or "yes", reads as
        	// false.
        	this.hall = Boolean.parseBoolean( properties.getProperty("sensor.isHall", "FALSE") );
        	this.krypto = Boolean.parseBoolean( properties.getProperty("sensor.isKrypto", "FALSE") );
        	this.inductive = Boolean.parseBoolean( properties.getProperty("sensor.isInductive", "FALSE") );
        } catch ( java.io.IOException e ) {
            e.printStackTrace();
        }
    }
    
    /** Creates a map of the content of this object.
     * 
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("SENSORSERIAL",this.serialNo);
        map.put("SENSORMANUFACTURER",this.manufacturer);
        map.put("SENSORMANUFACTURERDATE",this.manufacturingDate);
        map.put("SENSORAPPROVALNO",this.approvalNo);
        // The map holds the flags as the strings "TRUE" and "FALSE", not as Boolean objects.
        map.put("SENSOR_ISHALL",Boolean.toString(this.hall).toUpperCase());
        map.put("SENSOR_ISKRYPTO",Boolean.toString(this.krypto).toUpperCase());
        map.put("SENSOR_ISINDUCTIVE",Boolean.toString(this.inductive).toUpperCase());
        
        return map;
    }
}

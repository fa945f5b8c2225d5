/*
 * Wraps one TachoData record, whose fields the getters and setters read and write directly. The
 * property text, the map output and the loading all delegate to the record's own toPropertyString,
 * loadProperties and toMap. clone replaces the new instance's record with the record's clone, and
 * getTachoDescription builds a one-line label from the type and number.
 */
package app.data;

import java.io.Serializable;
import java.util.Map;

/** Information about the driver card. 
 *
 */
public class DriverCard implements Serializable, Cloneable {

    private static final long serialVersion = 6085495680611327037L;
    private TachoData cardData = null;
    private boolean analog = true;
    
    public DriverCard() {
    	this.analog = true;
    	this.cardData = new TachoData( this.analog );
    }
    
    /**
     * Creates a new instance of DriverCard
     */
    public DriverCard( boolean isAnalog ) {
    	this.analog = isAnalog;
    	this.cardData = new TachoData( isAnalog );
    }
    
    /** Set analog state.
     * 
     * @param isAnalog
     */
    public void setAnalog( boolean isAnalog ) {
    	// Changes only this wrapper's flag; the record keeps the flag it was created with.
    	this.analog = isAnalog;
    }
    
    /**
     * @return Returns the tachoType.
     */
    public String getTachoType() {
        return this.cardData.tachoType;
    }
    
    /**
     * @param tachoType The tachoType to set.
     */
    public void setTachoType(String tachoType) {
        this.cardData.tachoType = tachoType;
    }

    /**
     * @return Returns the tachoNumber.
     */
    public String getTachoNumber() {
        return this.cardData.tachoNumber;
    }

    /**
     * @param tachoNumber The tachoNumber to set.
     */
    public void setTachoNumber(String tachoNumber) {
        this.cardData.tachoNumber = tachoNumber;
    }

    /** Return the approval number of the valrotix.
     */
    public String getApprovalNo() { 
        return this.cardData.tachoApprovalNo;
    }
    
    public void setApprovalNo(String approvalNo) {
    	this.cardData.tachoApprovalNo = approvalNo;
    }
    
    public String getBrand() {
        return this.cardData.tachoBrand;
    }
    
    public void setBrand( String brand ) {
        this.cardData.tachoBrand = brand;
    }
    
    public String getManufacturer() {
    	return this.cardData.tachoBrand2;
    }

    public void setManufacturer( String brand ) {
    	this.cardData.tachoBrand2 = brand;
    }
	
    /**
     * Returns the stored array itself, so changes to its elements show up in the record.
     */
    public String[] getBrands() {
        return this.cardData.tachoBrandList;
    }
    
    public void setBrands( String[] brands ) {
        this.cardData.tachoBrandList = brands;
    }

    /** Return the manufacturing date of the valrotix.
     * 
     * @return Returns the tachoManufacturingDate.
     */
    public String getTachoManufacturingDate() {
        return this.cardData.tachoManufacturingDate;
    }
    /**
     * @param tachoManufacturingDate The tachoManufacturingDate to set.
     */
    public void setTachoManufacturingDate(String tachoManufacturingDate) {
        this.cardData.tachoManufacturingDate = tachoManufacturingDate;
    }

    public long getOdometerBefore() {
        return this.cardData.odometerBefore;
    }
    
    public void setOdometerBefore( long odometerBefore ) {
        this.cardData.odometerBefore = odometerBefore;
    }

    public long getSpeedRange() {
    	return this.cardData.speedRange;
    }
    
    public void setSpeedRange( long speedRange ) {
    	this.cardData.speedRange = speedRange;
    }

    /**
     * Reads the record's odometerAfter; the earlier reading is kept separately in odometerBefore.
     */
    public long getOdometer() {
        return this.cardData.odometerAfter;
    }
    
    public void setOdometer( long odometer ) {
        this.cardData.odometerAfter = odometer;
    }
    
    public long getDeviceChange() {
    	return this.cardData.deviceChange;
    }
    
    public void setDeviceChange( long deviceChange ) {
    	this.cardData.deviceChange = deviceChange;
    }
    
    public void setMechTco( boolean mechTco ) {
    	this.cardData.mechTco = mechTco;
    }
    
    public boolean isMechTco() {
    	return this.cardData.mechTco;
    }
    
    /**
     * Maps to the record's measurementRange field.
     */
    public long getData() {
    	return this.cardData.measurementRange;
    }
    
    public void setData( long data ) {
    	this.cardData.measurementRange = data;
    }

    public String getTachoDescription() {
    	String retVal = "";
    	
    	// A type that is null or only whitespace is skipped. For example, type "1318" with number
    	// "12345" gives "1318 / 12345", a null type with number "12345" gives "12345", and both
    	// blank gives an empty string.
    	if ( !(this.cardData.tachoType == null || this.cardData.tachoType.trim().length() == 0) )
    		retVal = this.cardData.tachoType;
		if ( !(this.cardData.tachoNumber == null || this.cardData.tachoNumber.trim().length() == 0) ) {
			// retVal is non-blank only when the type was taken, so the separator appears only
			// between two parts; the number is appended untrimmed.
			if (retVal.trim().length() > 0)
				retVal = retVal+" / ";
			retVal += this.cardData.tachoNumber;
		}
		
		return retVal;
    }
    
    @Override
    public Object clone() {
    	// The record this constructor creates is discarded and replaced by TachoData's clone of
    	// the current record.
    	DriverCard retVal = new DriverCard( this.analog );
    	
    	retVal.cardData = (TachoData)this.cardData.clone();
    	
    	return retVal;
    }
    
    public String toPropertyString() {
    	return this.cardData.toPropertyString();
    }

    public void fromPropertyString( String property ) {
    	this.cardData.loadProperties( property );
    }
    
    public Map toMap() {
    	return this.cardData.toMap();
    }
}

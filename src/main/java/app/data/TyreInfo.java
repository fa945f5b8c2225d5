package app.data;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * contains all known informations about a tyre ( Valrotix installed on car )
 *
 */
public class TyreInfo implements java.io.Serializable, Cloneable {

	public static final long serialVersionUID = -434215759172807846L;
    
    public static final int MODE_NORMAL = 0;
    public static final int MODE_ALTERNATE = 1;
    public static final int MODE_EXTENDED = 2;

    
    


    
    /**
     * The pulses and factor a CTC device reports; they are not part of the property text.
     */
    private int pulses = 0;
    private float factor = 0;

    /**
     * Holds all Tyre related information ( size, pressure, tread depth etc. )
     */
    TyreData tyreSpecs = new TyreData();

    /**
     * Holds all Tyre Wear related information
     */
    TyreWear wearData  = new TyreWear();

        
    /**
     * manual input String for measuring method
     * @return current text for measuring method
     */
    public String getMeasuringMethod() {
    	return tyreSpecs.measuringMethod;
    }
    
    /**
     * manual input text ( remark, method used to determine treaddepth )
     * @param value current text for measuring method
     */
    public void setMeasuringMethod(String value) {
    	tyreSpecs.measuringMethod = value;
    }    
    
    
    /**
     * get the current measured tread depth
     */
    public double getTreadDepth() {
    	return tyreSpecs.treadDepth;
    }
    
    /**
     * manual set the current measured tread depth
     * @param value tread depth
     */
    public void setTreadDepth(double value) {
    	tyreSpecs.treadDepth =  value;
    }
    
    
    /**
     * flag, if this tyre has only a cutted tread
     */
    public boolean getTreadDepthCutted() {
    	
    	return tyreSpecs.treadDepthCutted;
    }    
    
    /**
     * flag, if this tyre has only a cutted tread (true), all values allowed (false)
     * @param value cutted tread flag
     */
    public void setTreadDepthCutted(boolean value) {
    	tyreSpecs.treadDepthCutted = value;
    }

    
    /**
     * sets the first custom option button.
     * @param value new state of first custom button
     */

    public void setOption1(boolean value) {
    	    tyreSpecs.treadOptin1 = value;
    }

    /**
     * returns the current state of the first custom option.
     * @return current state of first custom button
     */
    public boolean isOption1() {
    	    return tyreSpecs.treadOptin1 ;
    }


    /**
     * returns the tyre size specification
     * @return tyre size specuification as string
     */
    public String getTyreSize() {
    	return tyreSpecs.tyreSize;
    }
    
    /**
     * sets tyre size
     * @param tyreSize tyre size specuification
     */
    public void setTyreSize(String tyreSize) {
    	tyreSpecs.tyreSize = tyreSize;
    }

    /**
     * returns a string value containing the tyre manufacturer
     * @return string containg value
     */
    public String getTyreManufacturer() {
    	return tyreSpecs.tyreManufacturer;
    }
    
    /**
     * sets tyre manufacturer
     * @param tyreManufacturer string
     */
    public void setTyreManufacturer(String tyreManufacturer) {
    	tyreSpecs.tyreManufacturer = tyreManufacturer;
    }
    
    
    /**
     * returns a string value containing the tyre type
     * @return string containg value
     */
    public String getTyreType() {
    	return tyreSpecs.tyreType;
    }
    
    /**
     * sets tyre type
     * @param tyreType
     */
    public void setTyreType(String tyreType) {
    	tyreSpecs.tyreType = tyreType;
    }
    
    /**
     * returns tyre pressure 
     * @return tyre pressure
     */
    public double getTyrePressure() {
    	return tyreSpecs.tyrePressure;
    }
    
    /**
     * sets tyre pressure
     * @param tyrePressure
     */
    public void setTyrePressure(double tyrePressure) {
    	tyreSpecs.tyrePressure = tyrePressure;
    }

    
    /**
     * returns tyre width
     * @return tyre width
     */
    public long getTyreWidth() {

    	return wearData.tyreWidth;
    }
    
    
    /**
     * sets tyre width and K, both are related together
     * @param tyreWidth tyre width
     * @param kValue K constant
     */
    public void setWidthAndK(long tyreWidth, long kValue) {
    	
    	// In this class width and K are set only together, through this method.
    	wearData.tyreWidth = tyreWidth;
    	wearData.kValue = kValue;
    }

    
    /**
     * returns value of K
     * @return K value as int/long
     */
    public long getK() {
    	return wearData.kValue;
    }
    
    
    /**
     * returns tyre width value of new tyre
     * @return tyre width
     */
    public long getNewTyreWidth() {
     return wearData.newTyreWidth;
    }
    
    /**
     * set tyre width value of a new tyre
     * @param newTyreWidth
     */
    public void setNewTyreWidth(long newTyreWidth) {
     wearData.newTyreWidth = newTyreWidth;
    }
    
    /**
     * returns tyre width value of an old tyre
     * @return old tyre width
     */
    public long getOldTyreWidth() {
        return wearData.oldTyreWidth;
    }
    
    /**
     * set tyre width value of an old tyre
     * @param oldTyreWidth
     */
    public void setOldTyreWidth(long oldTyreWidth) {
        wearData.oldTyreWidth = oldTyreWidth;
    }

    /**
     * returns value of l
     * @return value of L
     */
    public long getL() {
    	return wearData.lValue;
    }
    
    /**
     * set value of L
     * @param lValue
     */
    public void setL(long lValue) {
    	wearData.lValue = lValue;
    }

    
    /**
     * returns old value of K
     * @return K value
     */
    public long getOldK() {
    	return wearData.oldKValue;
    }
    
    /**
     * set old value of K
     * @param kOld
     */
    public void setOldK(long kOld) {
    	wearData.oldKValue = kOld;
    }

    /**
     * returns old value of L
     * @return old L value
     */
    public long getOldL() {
    	return wearData.oldLValue;
    }
    
    /**
     * set old value of L
     * @param lOld
     */
    public void setOldL(long lOld) {
    	wearData.oldLValue = lOld;
   }    

    /**
     * returns correction value
     * @return correction value
     */
    public double getCorrectionValue() {
    	return tyreSpecs.correctionValue;
    }
   
   
    /**
     * set correction value
     * @param correctionValue
     */
    public void setCorrectionValue(double correctionValue) {
    	tyreSpecs.correctionValue = correctionValue;
    }
       

    /**
     * returns a manual input string containing remarks concerning the vehicle
     * @return remarks text string
     */
    public String getRemarks() {
    	return tyreSpecs.remarks;
    }
    

    /**
     * set the remark text string for optional comment
     * @param remarksText
     */
    public void setRemarks(String remarksText) {
    	tyreSpecs.remarks = remarksText;
    }
    
    /**
     * return getGear parameter informations
     * @return gear parameter
     */
    public String getGearParam() {
    	return wearData.gearParam;
    }

    /**
     * set gear parameter informations
     * @param gearParam gear parameter
     */
    public void setGearParam( String gearParam) {
    	wearData.gearParam = gearParam;
    }
    

    public int getPlombering() {
		return tyreSpecs.plombering;
	}   

    public void setPlombering(int value) {
		tyreSpecs.plombering  = value;
	}

    public int getPlombePos() {
		return tyreSpecs.plombePos;
	}
    
    public void setPlombePos(int value) {
		tyreSpecs.plombePos = value;
	}

   
    /**
     * Returns the same field as getTyreSize.
     */
    public String getTyreSizeValue() {
    	return tyreSpecs.tyreSize;
    }

    
    
	/**
	 * provide a simple string describing tyre widths
     * ( width, K, L )
	 * @return description string
	 */
	public String describeWidths() {

		// Example: "1950 / 8000 / 2000". An unset value shows as -1 here, while toMap shows it as
		// an empty string.
		return wearData.tyreWidth + " / " + wearData.kValue + " / " + wearData.lValue;
	}
    
	
    /**
     * set all entries to default
     */
    public void reset() {
        // Fresh objects bring back every default: -1 for the wear values and an empty gearParam.
        tyreSpecs  = null;
        wearData   = null;

        tyreSpecs = new TyreData();
        wearData = new TyreWear(); 
        pulses = 0;
        factor = 0;
    }

    
    
    /**
     * clone cuurent data object
     *
     * @return TyreInfo
     */
    public Object clone() {
    	TyreInfo retval = new TyreInfo();

        // Both parts are cloned, so changes to the copy never reach this object's TyreData or
        // TyreWear.
        retval.wearData = (TyreWear) this.wearData.clone();
        retval.tyreSpecs  = (TyreData) this.tyreSpecs.clone();
        retval.pulses = this.pulses;
        retval.factor = this.factor;

    	return retval;
    }




    /**
     * convert all known data to a property string
     * @return properties
     */
    public String toProperties() {

        String retval = "";
        // Both parts are written into one property string, and on load both parse that same
        // string. Their keys therefore must not overlap. The TyreWear keys start with "tyre.".
        retval += tyreSpecs.toPropertyString();
        retval += wearData.toProperties();

        return retval;
    }

    /**
     * set all tyre info data from property string
     * @param properties String properties
     */
    public void loadProperties(String properties) {
    	
    	// tyreSpecs is loaded first. If it throws, wearData is left unchanged.
    	tyreSpecs.loadProperties(properties);
        wearData.loadProperties(properties);
    }
    
    
    /**
     * return all informations as simple map
     * @return Map of key value pairs, do not modifiy map
     */
    public Map toMap() {

    	Map retval = new HashMap();
    	// The format follows the default locale, with grouping off. The long fields are formatted
    	// before the fraction digits are set, so width 1950 prints as "1950".
    	NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setGroupingUsed(false);

    	// A negative wear value means not entered and is shown as an empty string.
    	if(wearData.tyreWidth < 0) {
    		retval.put("W", "");
    	} else {
    		retval.put("W", numberFormat.format(wearData.tyreWidth));
    	}

    	if(wearData.newTyreWidth < 0) {
    	    retval.put("TYRE_W_NEW", "");
    	} else {
    	    retval.put("TYRE_W_NEW", numberFormat.format(wearData.newTyreWidth));
    	}

    	if(wearData.oldTyreWidth < 0) {
    	    retval.put("TYRE_W_OLD", "");
    	} else {
    	    retval.put("TYRE_W_OLD", numberFormat.format(wearData.oldTyreWidth));
    	}

        if(wearData.kValue < 0) {
    		retval.put("K", "");
    	} else {
    		retval.put("K", numberFormat.format(wearData.kValue));
    	}

    	if(wearData.lValue < 0) {
    	    retval.put("L", "");
    	} else {
    	    retval.put("L", numberFormat.format(wearData.lValue));
    	}

        if(wearData.oldKValue < 0) {
    		retval.put("K_OLD", "");
    	} else {
    		retval.put("K_OLD", numberFormat.format(wearData.oldKValue));
    	}

        if(wearData.oldLValue < 0) {
    	    retval.put("L_OLD", "");
    	} else {
    	    retval.put("L_OLD", numberFormat.format(wearData.oldLValue));
    	}


    	retval.put("TYRE_SIZE", tyreSpecs.tyreSize);
    	// Flags are upper case here, "TRUE" or "FALSE", unlike the lower-case flags in
    	// ManipulationReport.toMap.
    	retval.put("TYRE_TREAD_DEPTH_CUTTED", Boolean.toString(tyreSpecs.treadDepthCutted).toUpperCase());
    	retval.put("TYRE_OPTION1", Boolean.toString(tyreSpecs.treadOptin1).toUpperCase());
    	retval.put("MEASURING_METHOD", tyreSpecs.measuringMethod);
    	retval.put("REMARKS", tyreSpecs.remarks);
    	retval.put("TYRE_MANUFACTURER", tyreSpecs.tyreManufacturer);
    	retval.put("TYRE_TYPE", tyreSpecs.tyreType);
    	retval.put("TYRE_GEAR_PARAM", wearData.gearParam);

    	// These two are stored as Integer objects, not as strings.
    	retval.put("PLOMBERING", tyreSpecs.plombering);
    	retval.put("PLOMBE_POS", tyreSpecs.plombePos);

    	// From here on at least one fraction digit is printed, and by default at most three:
    	// pressure 8 prints as "8.0", and 0.12345 prints as "0.123".
    	numberFormat.setMinimumFractionDigits(1);

    	if(tyreSpecs.tyrePressure < 0) {
    		retval.put("TYRE_PRESSURE", "");
    	} else {
    		retval.put("TYRE_PRESSURE", numberFormat.format(tyreSpecs.tyrePressure));
    	}

    	// For the correction value, "unset" is NaN rather than a negative number, so negative
    	// corrections are still printed.
    	if(Double.isNaN(tyreSpecs.correctionValue)) {
    		retval.put("CORRECTION_VALUE", "");
    	} else {
    		retval.put("CORRECTION_VALUE", numberFormat.format(tyreSpecs.correctionValue));
    	}

    	if(tyreSpecs.treadDepth < 0) {
    		retval.put("TYRE_TREAD_DEPTH", "");
    	} else {
    		retval.put("TYRE_TREAD_DEPTH", numberFormat.format(tyreSpecs.treadDepth));
    	}
    	retval.put("PULSES", new Integer(pulses));
    	retval.put("FACTOR", numberFormat.format(factor));

    	return retval;
    }

    public void setPulses(int pulses) {
    	this.pulses = pulses;
    }

    public void setFactor(float factor) {
    	this.factor = factor;
    }


}

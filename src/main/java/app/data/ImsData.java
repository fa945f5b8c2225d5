/*
 * Holds the values of the IMS check. An unset speed is stored as -1 and an unset deviation as NaN.
 * The object converts itself to properties text, reads that text back, and builds a map of display
 * strings for the report. The analog flag is kept by clone but is not written by toProperties.
 */
package app.data;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class represents the calibartion data for the IMS test. This class provides means to persist itself 
 * 
 */
public class ImsData implements Serializable, Cloneable {
	private static final long serialVersionUID = 3L;
    String	independentMovement 	= "";		// result of the independent movement check
    /**
     * toMap treats any negative value as unset, not only -1.
     */
    double	nominalSpeed 			= -1; 		// nominal speed in km/h
    double	speed 					= -1;		// real speed in km/h
    /**
     * NaN marks "not entered"; a negative deviation is a valid value.
     */
    double	relativeSpeedDeviation 	= Double.NaN;		// relative speed deviation [%]
    boolean analog = true;
    
    public ImsData() {
		super();
	}

    /**
     * Constructs a new instance.
     * @param isAnalog	if true the data is used with an analog source
     */
    public ImsData( boolean isAnalog ) {
		super();
		this.analog = isAnalog;
	}
	
    public void setAnalog( boolean isAnalog ) {
    	this.analog = isAnalog;
    }
    
	public String getIndependentMovement() {
		return independentMovement;
	}

	public void setIndependentMovement(String independentMovement) {
		this.independentMovement = independentMovement;
	}
	
	public double getNominalSpeed() {
		return nominalSpeed;
	}

	public void setNominalSpeed(double nominalSpeed) {
		this.nominalSpeed = nominalSpeed;
	}
	
	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getRelativeSpeedDeviation() {
		return relativeSpeedDeviation;
	}

	public void setRelativeSpeedDeviation(double relativeSpeedDeviation) {
		this.relativeSpeedDeviation = relativeSpeedDeviation;
	}
	
	/**
	 * Unset values are written as "-1.0" and "NaN", and Double.parseDouble reads both back, so
	 * fromProperties restores the same sentinels.
	 */
	public String toProperties () { 
		String	property = "";
	    
		property = property + "ims.independentMovement=" + this.independentMovement + "\n";
		property = property + "ims.nominalSpeed=" + Double.toString(this.nominalSpeed) + "\n";
		property = property + "ims.speed=" + Double.toString(this.speed) + "\n";
		property = property + "ims.relativeSpeedDeviation=" + Double.toString(this.relativeSpeedDeviation) + "\n";
        return property;
    }
	
	/**
	 * If a speed or deviation key is missing, Double.parseDouble gets null and throws, and only
	 * IOException is caught here. Fields assigned before that point keep their new values. A
	 * missing independentMovement key gives null.
	 */
	public void fromProperties (String property) {
	    try {
		    Properties properties = new Properties();
		    StringReader	reader = new StringReader(property);
			properties.load(reader);
		    this.independentMovement = properties.getProperty("ims.independentMovement");
		    this.nominalSpeed = Double.parseDouble(properties.getProperty("ims.nominalSpeed"));
		    this.speed = Double.parseDouble(properties.getProperty("ims.speed"));
		    this.relativeSpeedDeviation = Double.parseDouble(properties.getProperty("ims.relativeSpeedDeviation"));
	    } catch (IOException ex) {
            ex.printStackTrace();
	    }
	}
	
	/**
	 * Create a map representation of this class.
	 * @return	the newly created dataset.
	 */
	public Map toMap() {
		Map	dataSet = new HashMap();
		NumberFormat		numberFormat;
		
		// The number format follows the default locale's decimal separator. Grouping is turned
		// off, so 1234.5 does not become "1,234.5".
		numberFormat =  NumberFormat.getNumberInstance();
		numberFormat.setGroupingUsed( false );

		dataSet.put( "IMS", this.independentMovement);
		
		// Whole numbers get one decimal, so 50 becomes "50.0". The number instance keeps at most
		// three fraction digits, so 12.3456 becomes "12.346".
		numberFormat.setMinimumFractionDigits( 1 );
		if( this.nominalSpeed < 0.0 ) {
			dataSet.put( "NOMINAL_SPEED", "") ;
		}
		else {
			dataSet.put( "NOMINAL_SPEED", numberFormat.format( this.nominalSpeed ) );
		}
		if( this.speed < 0.0 ) {
			dataSet.put( "SPEED", "" );
		}
		else {
			dataSet.put( "SPEED", numberFormat.format( this.speed ) );
		}
		if( Double.isNaN( this.relativeSpeedDeviation ) ) {
			dataSet.put( "RELATIVE_SPEED_DEVATION", "" );
		}
		else {
			dataSet.put( "RELATIVE_SPEED_DEVATION", numberFormat.format( this.relativeSpeedDeviation ) );
		}
		
		return( dataSet );
	}

    @Override
	public Object clone() {
		// Built through the constructor rather than super.clone, so each field has to be copied by
		// hand here.
		ImsData retVal = new ImsData( this.analog );
		
		retVal.independentMovement = this.independentMovement;
		retVal.nominalSpeed = this.nominalSpeed;
		retVal.speed = this.speed;
		retVal.relativeSpeedDeviation = this.relativeSpeedDeviation;

		
		return retVal;
	}
}

package app.data;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/** Information about the mounting of the valrotix.
 * 
 */
public class InstallationSettings implements Serializable, Cloneable {

  /**
   * analog is not written by toPropertyString or toMap. fromPropertyString therefore leaves it as
   * the constructor or setAnalog set it, and only clone carries it over.
   */
  private static final long serialVersion = 4L;

    String installLocation = "";
	String wireColor = "";
    
	boolean analog = true;
	
    /**
     * Creates a new instance of InstallationSettings 
     */
    public InstallationSettings() {
    }

    /** Creates a new instance of InstallationSettings 
     * 
     * @param isAnalog
     */
    public InstallationSettings( boolean isAnalog ) {
    	analog = isAnalog;
    }
    
    /**
     * Set, if the download in from an analog valrotix.
     * 
     * @param isAnalog
     */
    public void setAnalog( boolean isAnalog ) {
        analog = isAnalog;
    }

    /**
     * @return Returns the installLocation.
     */
    public String getInstallLocation() {
        return installLocation;
    }
    /**
     * @param installLocation The installLocation to set.
     */
    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }
    /**
     * @return Returns the wireColor.
     */
    public String getWireColor() {
        return wireColor;
    }
    /**
     * @param wireColor The wireColor to set.
     */
    public void setWireColor(String wireColor) {
        this.wireColor = wireColor;
    }
    
    /** Creates a property string of the data.
     * 
     */
    public String toPropertyString() {
        // Values are written without escaping, so they read back unchanged only if they hold no
        // line break, backslash or leading blank. A null field is written as the text "null".
        String property = "";
        property += "m1n1.installLocation="+this.installLocation+"\n";
        property += "m1n1.wireColor="+this.wireColor+"\n";
       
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
            
            // A key missing from the input yields null here and replaces the "" default.
            this.installLocation = properties.getProperty("m1n1.installLocation");
            this.wireColor = properties.getProperty("m1n1.wireColor");
        } catch ( java.io.IOException e ) {
            e.printStackTrace();
        }
    }
    
    /** Creates a map of the content of this object.
     * 
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("INSTALL_LOCATION",this.installLocation);
        map.put("WIRE_COLOR",this.wireColor);
        return map;
    }
    
    /** Clone the data.
     * 
     */
    @Override
    public Object clone() {
    	InstallationSettings retVal = new InstallationSettings( analog );
    	
    	retVal.installLocation = this.installLocation;
    	retVal.wireColor = this.wireColor;
    	
    	return retVal;
    }

    @Override
    public int hashCode() {
    	// Every instance hashes to 0. equals is not overridden, so instances still compare by
    	// identity.
    	int result = 0;

        return result;
    }
}

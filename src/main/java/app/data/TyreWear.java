/*
 * Keeps the tyre width, new and old width, K, L, old K and old L values plus a gear parameter
 * text, with -1 marking a number that has not been set. TyreInfo reads and writes these fields
 * directly, appends toProperties output to its own tyre data text, and turns each negative value
 * into an empty entry in its map. loadProperties restores -1 for each absent key, so a text
 * lacking some keys loads those values as unset.
 */
package app.data;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

class TyreWear {

	public static final long serialVersionUID = -8201642545391977755L;
	
    long tyreWidth = -1;
    long newTyreWidth = -1;
    long oldTyreWidth = -1;
    long kValue = -1;
    long lValue = -1;
    long oldKValue = -1;
    long oldLValue = -1;
	
	String gearParam = "";
	
	/**
	 * Copies every field into a fresh instance; all of them are primitives or a String.
	 */
	@Override protected Object clone() {
		
		TyreWear retVal = new TyreWear();
		retVal.kValue 		= this.kValue;
		retVal.oldKValue 	= this.oldKValue;
		retVal.lValue 		= this.lValue;
		retVal.oldLValue 	= this.oldLValue;
		retVal.tyreWidth 	= this.tyreWidth;
		retVal.newTyreWidth = this.newTyreWidth;
		retVal.oldTyreWidth = this.oldTyreWidth;
		retVal.gearParam 	= this.gearParam;
		
		return retVal;
	}
	
    public String toProperties() {

        String retVal = "";
        // Each value is written in decimal, -1 included, so an unset value comes back as -1; for
        // example, tyreWidth 1200 gives the line tyre.w=1200.
        retVal += "tyre.w="      	+ Long.toString(tyreWidth) + "\n";
        retVal += "tyre.wnew="      	+ Long.toString(newTyreWidth) + "\n";
        retVal += "tyre.wold="      	+ Long.toString(oldTyreWidth) + "\n";
        retVal += "tyre.k="      	+ Long.toString(kValue) + "\n";
        retVal += "tyre.l="      	+ Long.toString(lValue) + "\n";
        retVal += "tyre.kOld="      + Long.toString(oldKValue) + "\n";
        retVal += "tyre.lOld="      + Long.toString(oldLValue) + "\n";
        retVal += "tyre.gearParam=" + gearParam + "\n";

        return retVal;
    }

    public void loadProperties(String properties) {

        try {
            Properties objProperties = new Properties();
            StringReader reader = new StringReader(properties);
            objProperties.load(reader);
              

            // A present but non-numeric value throws NumberFormatException, which the catch below
            // does not handle, and the fields assigned before it stay updated.
            tyreWidth= 	Long.parseLong(objProperties.getProperty("tyre.w", "-1"));            
            newTyreWidth= 	Long.parseLong(objProperties.getProperty("tyre.wnew", "-1"));
            oldTyreWidth= 	Long.parseLong(objProperties.getProperty("tyre.wold", "-1"));
            kValue= 	Long.parseLong(objProperties.getProperty("tyre.k", "-1"));
            lValue = 	Long.parseLong(objProperties.getProperty("tyre.l", "-1"));
            oldKValue= 	Long.parseLong(objProperties.getProperty("tyre.kOld", "-1"));
            oldLValue= 	Long.parseLong(objProperties.getProperty("tyre.lOld", "-1"));
            // An absent gear parameter loads as an empty string, matching the field's initial
            // value.
            gearParam =  objProperties.getProperty("tyre.gearParam", "");

        } catch (IOException e) {
            e.printStackTrace();

        }
    }    
	
}

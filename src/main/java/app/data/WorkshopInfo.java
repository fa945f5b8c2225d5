/*
 * Holds a workshop's and technician's details as strings that start empty. toPropertyString and
 * fromPropertyString move them through "workshop."-prefixed property text, toMap puts them in a
 * display map, and clone copies them field by field. Writing and reading use the same key
 * spellings, so a round trip restores each field. The analog flag is not part of the text and only
 * affects toMap, where it replaces the card number. Keys missing without a default load as null,
 * and toMap guards only the technician name against that.
 */
package app.data;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/** Informationen about the workshop.
 * 
 */
class WorkshopInfo implements Serializable, Cloneable {

    private static final long serialVersion = -7594402727871852275L;
    
    protected String technicianName = "";
    protected String cardNumber = "";
    protected String workshopApproval = "";
    protected String workshopQualification = ""; 
    protected String technicianAuthNo = "";
    protected String company = "";
    protected String sealNumber = "";
    protected String address = "";
    protected String street = ""; 
    protected String workshopCardAddress = "";
    protected String zip = "";
    protected String city = "";
    protected String country = "";
    protected String phone = "";
    protected String fax = "";
    protected String email = "";
    protected String nameAuthority = "";
    protected String option1 = "";
    protected String option2 = "";
    protected String workshopLocation = "";
    protected String workshopCode = "";
    
    /**
     * Not stored in the property text, so it is set only through direct access or clone; when
     * true, toMap shows "(Analog)" in place of the card number.
     */
    protected boolean analog = false;

    /** Clone the data.
     * 
     */
    @Override
    protected Object clone() {
        // The default constructor is used, and analog is copied along with the other fields below.
        WorkshopInfo retVal = new WorkshopInfo();
        
        retVal.technicianName = this.technicianName;
        retVal.cardNumber = this.cardNumber;
        retVal.workshopApproval = this.workshopApproval;
        retVal.workshopQualification = this.workshopQualification;
        retVal.technicianAuthNo = this.technicianAuthNo;
        retVal.company = this.company;
        retVal.sealNumber = this.sealNumber;
        retVal.address = this.address;
        retVal.street = this.street;
        retVal.workshopCardAddress = this.workshopCardAddress;
        retVal.zip = this.zip;
        retVal.city = this.city;
        retVal.country = this.country;
        retVal.phone = this.phone;
        retVal.fax = this.fax;
        retVal.email = this.email;
        retVal.nameAuthority = this.nameAuthority;
        retVal.option1 = this.option1;
        retVal.option2 = this.option2;
        retVal.workshopLocation = this.workshopLocation;
        retVal.workshopCode = this.workshopCode;
        retVal.analog = this.analog;
        
        return retVal;
    }
    
    /** Creates a property string of the data.
     * 
     */
    public String toPropertyString() {
        String property = "";
        // The key is spelled "technicanName" here and in fromPropertyString; both must match for
        // the name to load back.
        property = "workshop.technicanName="+this.technicianName+"\n";
        property += "workshop.cardNumber="+this.cardNumber+"\n";
        property += "workshop.workshopApproval="+this.workshopApproval+"\n";
        property += "workshop.workshopQualification="+this.workshopQualification+"\n";
        // Properties.load ends a key at the first unescaped whitespace and then skips the space
        // and the '=', so this line loads back under "workshop.technicianAuthorisationNo" without
        // the space.
        property += "workshop.technicianAuthorisationNo ="+this.technicianAuthNo+"\n";
        property += "workshop.company="+this.company+"\n";
        // The seal number is stored under the key "workshop.plome", which fromPropertyString reads
        // back into sealNumber.
        property += "workshop.plome="+this.sealNumber+"\n";
        // The address is escaped so that a multi-line value stays on one property line.
        // Backslashes are doubled first, so the backslashes added for CR and LF are not doubled as
        // well. A line break in the address becomes a backslash followed by n, which
        // Properties.load turns back into a line break.
        property += "workshop.address="+(this.address == null ? null : this.address.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n"))+"\n";
        property += "workshop.street="+this.street+"\n";
        property += "workshop.workshopCardAddress="+this.workshopCardAddress+"\n";
        property += "workshop.zip="+this.zip+"\n";
        property += "workshop.city="+this.city+"\n";
        property += "workshop.country="+this.country+"\n";
        property += "workshop.phone="+this.phone+"\n";
        property += "workshop.fax="+this.fax+"\n";
        property += "workshop.email="+this.email+"\n";
        property += "workshop.nameAuthority="+this.nameAuthority+"\n";
        property += "workshop.option1="+this.option1+"\n";
        property += "workshop.option2="+this.option2+"\n";
        // Location and code use the shorter keys "workshop.location" and "workshop.code", which
        // fromPropertyString reads with the same spelling.
        property += "workshop.location="+this.workshopLocation+"\n";
        property += "workshop.code="+this.workshopCode+"\n";
        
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
            
            // A key read without a default leaves its field null when absent; those read with a
            // default of "" stay empty strings.
            this.technicianName = properties.getProperty("workshop.technicanName");
            this.cardNumber = properties.getProperty("workshop.cardNumber");
            this.workshopApproval = properties.getProperty("workshop.workshopApproval", "");
            this.workshopQualification = properties.getProperty("workshop.workshopQualification", "");
            this.technicianAuthNo = properties.getProperty("workshop.technicianAuthorisationNo");
            this.company = properties.getProperty("workshop.company");
            this.sealNumber = properties.getProperty("workshop.plome");
            // Properties.load undoes the escaping done in toPropertyString, restoring the line
            // breaks in the address.
            this.address = properties.getProperty("workshop.address");
            this.street = properties.getProperty("workshop.street");
            this.workshopCardAddress = properties.getProperty("workshop.workshopCardAddress");
            this.zip = properties.getProperty("workshop.zip");
            this.city = properties.getProperty("workshop.city");
            this.country = properties.getProperty("workshop.country");
            this.phone = properties.getProperty("workshop.phone");
            this.fax = properties.getProperty("workshop.fax");
            this.email = properties.getProperty("workshop.email");
            this.nameAuthority = properties.getProperty("workshop.nameAuthority", "");
            this.option1 = properties.getProperty("workshop.option1", "");
            this.option2 = properties.getProperty("workshop.option2", "");
            this.workshopLocation = properties.getProperty("workshop.location", "");
            this.workshopCode = properties.getProperty("workshop.code", "");
        } catch ( java.io.IOException e ) {
            e.printStackTrace();
        }
    }
    
    /** Creates a map of the content of this object.
     * 
     */
    public Map toMap() {
        Map map = new HashMap();
        String name = "";
        // A null or blank name becomes an empty string; every other field goes into the map as it
        // is, null included.
        if ( this.technicianName != null && this.technicianName.trim().length() > 0 )
            name = this.technicianName;
		String tempCardNumber = this.cardNumber;
		if ( this.analog )
			tempCardNumber = "(Analog)";
        // Only the fields below reach the map; street, workshopCardAddress, country and email
        // appear only in the property text.
        map.put("TECHNICIAN_NAME",name);
        map.put("TECHNICIAN_AUTH_NO",this.technicianAuthNo);
        map.put("TECHNICIAN_CARDNUMBER",tempCardNumber);
        map.put("WORKSHOP_SEALNUMBER",this.sealNumber);
        map.put("WORKSHOP_APPROVAL",this.workshopApproval);
        map.put("WORKSHOP_QUALIFICATION_NO",this.workshopQualification);
        map.put("WORKSHOP_NAME",this.company);
        map.put("WORKSHOP_ADDRESS",this.address);
        map.put("WORKSHOP_FAX",this.fax);
        map.put("WORKSHOP_PHONE",this.phone);
        map.put("ZIP",this.zip);
        map.put("CITY",this.city);
        map.put("NAME_AUTHORITY",this.nameAuthority);
        map.put("WORKSHOP_OPTION1",this.option1);
        map.put("WORKSHOP_OPTION2",this.option2);
        map.put("WORKSHOP_LOCATION",this.workshopLocation);
        map.put("WORKSHOP_CODE",this.workshopCode);
        
        return map;
    }

}

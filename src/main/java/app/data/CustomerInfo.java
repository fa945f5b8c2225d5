/*
 * Holds a customer's contact fields, which start as empty strings. toPropertyString writes them as
 * "owner."-prefixed property text and fromPropertyString reads them back. toMap puts them in a map
 * under upper-case keys, and clone copies them field by field. fromPropertyString overwrites every
 * field it names, so a key missing from the text leaves that field null rather than keeping its
 * old value, and toMap passes that null on into the map.
 */
package app.data;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/** Information about the customer.
 * 
 */
class CustomerInfo {

  public static final long serialVersion = -814411763440232338L;
    /**
     * Copied by clone, but neither written by toPropertyString nor read by fromPropertyString, so
     * it does not survive a trip through the property text.
     */
    protected boolean flag = false;
    protected String company = "";
    protected String name = "";
    protected String address = "";
    protected String zip = "";
    protected String city = "";
    protected String country = "";
    protected String phone = "";
    protected String fax = "";
    protected String email = "";
    protected String vat = "";
    protected String ownerNumber = "";

    /** Clone the data.
     * 
     */
    @Override
    protected Object clone() {
        CustomerInfo retVal = new CustomerInfo();
        
        retVal.company = this.company;
        retVal.name = this.name;
        retVal.address = this.address;
        retVal.zip = this.zip;
        retVal.city = this.city;
        retVal.country = this.country;
        retVal.phone = this.phone;
        retVal.fax = this.fax;
        retVal.email = this.email;
        retVal.vat = this.vat;
        retVal.flag = this.flag;
        retVal.ownerNumber = this.ownerNumber;
        
        return retVal;
    }

    /** Creates a property string of the data.
     * 
     */
    public String toPropertyString() {
        String property = "";
        // Each line has the form key=value followed by a newline, which Properties.load splits
        // back into key and value; e.g. city "Bern" gives the line "owner.city=Bern".
        property = "owner.company="+this.company+"\n";
        property += "owner.name="+this.name+"\n";
        property += "owner.address="+this.address+"\n";
        property += "owner.zip="+this.zip+"\n";
        property += "owner.city="+this.city+"\n";
        property += "owner.country="+this.country+"\n";
        property += "owner.phone="+this.phone+"\n";
        property += "owner.fax="+this.fax+"\n";
        property += "owner.email="+this.email+"\n";
        property += "owner.vat="+this.vat+"\n";
        property += "owner.ownerNumber="+this.ownerNumber+"\n";
        
        return property;
    }

    /** Loads the data from a string containing properties.
     * 
     */
    public void fromPropertyString( String property ) {
        try {
            java.util.Properties properties = new java.util.Properties();
            StringReader reader = new StringReader( property );
            // If load throws, the trace is printed and none of the fields below are assigned,
            // because every assignment comes after load.
            properties.load( reader );
            
            // getProperty without a default returns null for a missing key, so each field absent
            // from the text becomes null.
            this.company = properties.getProperty("owner.company");
            this.name = properties.getProperty("owner.name");
            this.address = properties.getProperty("owner.address");
            this.zip = properties.getProperty("owner.zip");
            this.city = properties.getProperty("owner.city");
            this.country = properties.getProperty("owner.country");
            this.phone = properties.getProperty("owner.phone");
            this.fax = properties.getProperty("owner.fax");
            this.email = properties.getProperty("owner.email");
            this.vat = properties.getProperty("owner.vat");
            this.ownerNumber = properties.getProperty("owner.ownerNumber");
        } catch ( java.io.IOException e ) {
            e.printStackTrace();
        }
    }
    
    /** Creates a map of the content of this object.
     * 
     */
    public Map toMap() {
        Map map = new HashMap();
        // HashMap accepts null values, so a field nulled by fromPropertyString is stored as null
        // under its key; the owner number uses the key OWNER_NUMBER, not a CUSTOMER_ prefix.
        map.put("CUSTOMER_NAME",this.name);
        map.put("CUSTOMER_COMPANY",this.company);
        map.put("CUSTOMER_ADDRESS",this.address);
        map.put("CUSTOMER_ZIP",this.zip);
        map.put("CUSTOMER_CITY",this.city);
        map.put("CUSTOMER_COUNTRY",this.country);
        map.put("CUSTOMER_PHONE",this.phone);
        map.put("CUSTOMER_FAX",this.fax);
        map.put("CUSTOMER_EMAIL",this.email);
        map.put("CUSTOMER_VAT",this.vat);
        map.put("OWNER_NUMBER",this.ownerNumber);
        
        return map;
    }
    
}

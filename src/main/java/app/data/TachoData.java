/*
 * Holds tachograph fields and converts them in three ways: to newline-separated property text with
 * keys prefixed by "tacho.", back from such text through java.util.Properties, and to a map with
 * upper-case keys. toPropertyString and loadProperties use the same keys, so text written by one
 * can be read by the other. The brand array passes through joinBrandList and splitBrandList, with
 * a tab between entries. Every long field starts at -1 as the unset marker, and clone copies all
 * fields into a new instance.
 */
package app.data;

import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Represents the tacho data
 *
 */
class TachoData {
    protected String tachoType = "";
    protected String tachoNumber = "";
    protected String tachoManufacturingDate = "";
    protected String tachoBrand = "";
    protected String tachoBrand2 = "";
    /**
     * Starts as one empty entry, and that entry survives a write and a reload.
     */
    protected String[] tachoBrandList = {""};
    protected String tachoApprovalNo = "";
    /**
     * A value of -1 marks a reading as unset; toMap writes any negative odometer as an empty
     * string.
     */
    protected long odometerBefore = -1;
    protected long odometerAfter = -1;
    protected long speedRange = -1;
    protected long deviceChange = -1;
    protected boolean analog = false;    
    protected boolean mechTco = false;
    protected long measurementRange = -1;        
    
    public TachoData(boolean analog) {
        this.analog = analog;
    }

    /**
     * Each field is copied into a new instance, but the brand array reference is shared, so
     * changing an element in one copy shows in the other.
     */
    protected Object clone() {
        TachoData retVal = new TachoData(this.analog);
        retVal.odometerBefore = this.odometerBefore;
        retVal.odometerAfter = this.odometerAfter;
        retVal.speedRange = this.speedRange;
        retVal.deviceChange = this.deviceChange;
        retVal.tachoNumber = this.tachoNumber;
        retVal.tachoType = this.tachoType;
        retVal.tachoManufacturingDate = this.tachoManufacturingDate;
        retVal.tachoBrand = this.tachoBrand;
        retVal.tachoBrand2 = this.tachoBrand2;
        retVal.tachoBrandList = this.tachoBrandList;
        retVal.analog = this.analog;
        retVal.mechTco = this.mechTco;
        retVal.tachoApprovalNo = this.tachoApprovalNo;
        retVal.measurementRange = this.measurementRange;
        
        return retVal;
    }

    public String toPropertyString() {
        String property = "";
        // Fields are written in a fixed order, but loadProperties reads by key, so the order does
        // not matter to it.
        property = "tacho.odometerBefore=" + Long.toString(this.odometerBefore) +
            "\n";
        property += ("tacho.odometerAfter=" + Long.toString(this.odometerAfter) +
        "\n");
        property += ("tacho.speedRange=" + Long.toString(this.speedRange) + "\n");
        property += ("tacho.tachoNumber=" + this.tachoNumber + "\n");
        // Stored under tacho.tachoType, the key loadProperties reads it from.
        property += ("tacho.tachoType=" + this.tachoType + "\n");
        property += ("tacho.tachoManufacturingDate=" +
        this.tachoManufacturingDate + "\n");
        property += ("tacho.tachoBrand=" + this.tachoBrand + "\n");
        property += ("tacho.tachoBrand2=" + this.tachoBrand2 + "\n");
        property += ("tacho.tachoBrandList=" +
        this.joinBrandList(this.tachoBrandList) + "\n");
        property += ("tacho.deviceChange=" + Long.toString(this.deviceChange) +
        "\n");
        property += ("tacho.mechTco=" + Boolean.toString(this.mechTco) + "\n");
        property += ("tacho.tachoApprovalNo=" + this.tachoApprovalNo + "\n");
        property += ("tacho.measurementRange=" + Long.toString(this.measurementRange) + "\n");

        return property;
    }

    /**
     * Appends a tab after every brand, so {"A","B"} becomes "A\tB\t"; a null array gives an empty
     * string.
     */
    private String joinBrandList(String[] tachoBrandList) {
        StringBuffer sb = new StringBuffer();

        if (tachoBrandList != null) {
            for (String brand : tachoBrandList) {
                sb.append(brand);
                sb.append("\t");
            }
        }

        return sb.toString();
    }

    public void loadProperties(String property) {
        try {
            Properties properties = new Properties();
            StringReader reader = new StringReader(property);
            properties.load(reader);

            // Long.parseLong throws NumberFormatException for a missing or non-numeric value. Only
            // IOException is caught here, so the exception propagates, and fields already assigned
            // keep their new values.
            this.odometerBefore = Long.parseLong(properties.getProperty(
                        "tacho.odometerBefore"));
            this.odometerAfter = Long.parseLong(properties.getProperty(
                        "tacho.odometerAfter"));
            this.speedRange = Long.parseLong(properties.getProperty(
                        "tacho.speedRange"));
            // A missing key sets these string fields to null, not to the empty default.
            this.tachoNumber = properties.getProperty("tacho.tachoNumber");
            this.tachoType = properties.getProperty("tacho.tachoType");
            this.tachoManufacturingDate = properties.getProperty(
                    "tacho.tachoManufacturingDate");
            this.tachoBrand = properties.getProperty("tacho.tachoBrand");
            this.tachoBrand2 = properties.getProperty("tacho.tachoBrand2");
            // Properties.load drops whitespace at the start of a value, and split discards
            // trailing empty strings. So "A\tB\t" reads back as {"A","B"}, and the default {""},
            // written as "\t", reads back as {""}.
            this.tachoBrandList = this.splitBrandList(properties.getProperty(
                        "tacho.tachoBrandList"));
            this.deviceChange = Long.parseLong(properties.getProperty(
                        "tacho.deviceChange"));
            this.mechTco = Boolean.parseBoolean(properties.getProperty(
                        "tacho.mechTco"));
            // Only these two keys have defaults, so text written without them still loads;
            // measurementRange then stays -1.
            this.tachoApprovalNo = properties.getProperty("tacho.tachoApprovalNo", "");
            this.measurementRange = Long.parseLong(properties.getProperty(
                    "tacho.measurementRange", "-1"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private String[] splitBrandList(String propertyEntry) {
        if (propertyEntry == null) {
            return null;
        }

        return propertyEntry.split("\t");
    }

    
    public Map toMap() {
        Map map = new HashMap();
        NumberFormat nf = NumberFormat.getNumberInstance();
        // With grouping off, 1234567 is formatted as "1234567", without separators.
        nf.setGroupingUsed(false);

        map.put("TACHOBRAND", this.tachoBrand);
        map.put("TACHOBRAND2", this.tachoBrand2);
        map.put("TACHO_MANUFACTURING_DATE", this.tachoManufacturingDate);
        if(odometerAfter < 0) {
        	map.put("ODOMETER_AFTER", "");
        } else {
        	map.put("ODOMETER_AFTER", nf.format(this.odometerAfter));
        }
        if(odometerBefore < 0) {
        	map.put("ODOMETER_BEFORE", "");
        } else {
        	map.put("ODOMETER_BEFORE", nf.format(this.odometerBefore));
        }
        map.put("TACHONUMBER", this.tachoNumber);
        map.put("TACHOTYPE", this.tachoType);
        // SPEEDRANGE is the only entry stored as an Integer rather than a String; the cast narrows
        // the long, so the default -1 stays -1.
        map.put("SPEEDRANGE", new Integer((int) this.speedRange));
        // Booleans appear as "TRUE" or "FALSE".
        map.put("MECH_TCO", Boolean.toString(this.mechTco).toUpperCase());
        map.put("TACHOAPPROVALNO", this.tachoApprovalNo);      
        // Unlike the odometers, an unset measurementRange is written as "-1", not blank.
        map.put("MEASUREMENT_RANGE", Long.toString(this.measurementRange));

        return map;
    }
    
}

/*
 * Holds tyre measurements and seal values and converts them to and from property text with keys
 * prefixed by "tyre.". toPropertyString writes each field as a key=value line. Only remarks passes
 * through escapeValue, which keeps any line breaks in it on a single property line, and
 * loadProperties reads it back through unescapeValue. Numeric fields start at -1, NaN or 0, and
 * clone copies every instance field into a new object.
 */
package app.data;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Holds tyre data.
 *
 */
class TyreData {
    public static final long classVersion = -4185250188532168427L;

    String tyreManufacturer = "";
    String tyreType = "";
    String remarks = "";
    String tyreSize = "";
    String measuringMethod = "";
    /**
     * NaN survives a write and a reload: Double.toString gives "NaN", and Double.parseDouble reads
     * it back.
     */
    double correctionValue = Double.NaN;
    double tyrePressure = -1;
    double treadDepth = -1;
    boolean treadDepthCutted = false;
    public boolean treadOptin1 = false;
    int plombering = 0;
    int plombePos = 0;

    protected Object clone() {
        TyreData retVal = new TyreData();

        retVal.remarks = this.remarks;
        retVal.correctionValue = this.correctionValue;
        retVal.tyrePressure = this.tyrePressure;
        retVal.tyreSize = this.tyreSize;
        retVal.treadDepth = this.treadDepth;
        retVal.treadDepthCutted = this.treadDepthCutted;
        retVal.treadOptin1 = this.treadOptin1;
        retVal.measuringMethod = this.measuringMethod;
        retVal.tyreManufacturer = this.tyreManufacturer;
        retVal.tyreType = this.tyreType;   
        retVal.plombering = this.plombering;
        retVal.plombePos = this.plombePos;
        
        return retVal;
    }

    public String toPropertyString() {
        String property = "";
        property += ("tyre.tyreSize=" + this.tyreSize + "\n");
        property += ("tyre.tyrePressure=" + Double.toString(this.tyrePressure) +
        "\n");
        property += ("tyre.tyreTreadDepth=" + Double.toString(this.treadDepth) +
        "\n");
        property += ("tyre.tyreTreadDepthCutted=" +
        Boolean.toString(this.treadDepthCutted) + "\n");
        property += ("tyre.tyreTreadOptin1=" +
        Boolean.toString(this.treadOptin1) + "\n");
        property += ("tyre.remarks=" + escapeValue(this.remarks) + "\n");
        property += ("tyre.correctionValue=" +
        Double.toString(this.correctionValue) + "\n");
        property += ("tyre.measuringMethod=" + this.measuringMethod + "\n");
        property += ("tyre.tyreManufacturer=" + this.tyreManufacturer + "\n");
        property += ("tyre.tyreType=" + this.tyreType + "\n");
        property += ("tyre.plombering=" + Integer.toString(this.plombering) + "\n");
        property += ("tyre.plombePos=" + Integer.toString(this.plombePos) + "\n");
        return property;
    }

    private static String escapeValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that they can be told apart from the escapes added for
        // line breaks. For example, a remark of a, a real newline and b becomes the four
        // characters a, backslash, n, b.
        return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Reverses escapeValue. Calibration.deserialize doubles every backslash before loading, so
     * the escapes arrive here as written. Any other backslash is kept as it stands.
     */
    private static String unescapeValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The value 0 stands for "no next character", so a backslash at the very end is kept
            // as it is.
            char next = i + 1 < value.length() ? value.charAt(i + 1) : 0;
            // For the text a, backslash, n, b, the backslash sees n, so a newline is appended and
            // i++ skips the n, giving a, newline, b.
            if (c == '\\' && (next == '\\' || next == 'n' || next == 'r')) {
                sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : '\\');
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void loadProperties(String data) {
        try {
            Properties properties = new Properties();
            StringReader reader = new StringReader(data);
            properties.load(reader);

            // String fields become null when their key is missing.
            this.tyreSize = properties.getProperty("tyre.tyreSize");
            // Double.parseDouble throws NullPointerException on a missing key and
            // NumberFormatException on bad text. Neither is caught here, so fields already
            // assigned keep their new values.
            this.tyrePressure = Double.parseDouble(properties.getProperty(
                        "tyre.tyrePressure"));
            this.treadDepth = Double.parseDouble(properties.getProperty(
                        "tyre.tyreTreadDepth"));
            // Boolean.parseBoolean returns false for a missing key and for any text other than
            // "true" in any case.
            this.treadDepthCutted = Boolean.parseBoolean(properties.getProperty(
                        "tyre.tyreTreadDepthCutted"));
            this.treadOptin1 = Boolean.parseBoolean(properties.getProperty(
            			"tyre.tyreTreadOptin1"));
            this.correctionValue = Double.parseDouble(properties.getProperty(
                        "tyre.correctionValue"));
            this.remarks = unescapeValue(properties.getProperty("tyre.remarks"));
            this.measuringMethod = properties.getProperty("tyre.measuringMethod");
            this.tyreManufacturer = properties.getProperty("tyre.tyreManufacturer");
            this.tyreType = properties.getProperty("tyre.tyreType");
            // Only the two seal values default to 0 when absent, so text written without them
            // still loads.
            this.plombering = Integer.parseInt(properties.getProperty(
            			"tyre.plombering", "0"));
            this.plombePos = Integer.parseInt(properties.getProperty(
            		"tyre.plombePos", "0"));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}

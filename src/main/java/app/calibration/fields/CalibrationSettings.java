/*
 * Keeps one process-wide Properties table of calibration field settings, filled by copying every
 * key of a resource bundle chosen by an analog or digital locale variant. The table is created
 * lazily on first access and loaded with the analog variant, and loadBundle can later lay another
 * variant over it. Field queries build keys from a prefix plus the field's label, and mandatory
 * also requires visible.
 */
package app.calibration.fields;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class CalibrationSettings extends Properties {
  private static final long serialVersionUID = 1487007103088218802L;
  
  private static CalibrationSettings instance = null;

  private CalibrationSettings() {
  }

  private static Properties getInstance() {
    if (instance == null) {
      // The instance is assigned before loadBundle runs, because loadBundle calls getInstance
      // again; assigning it afterwards would recurse without end.
      instance = new CalibrationSettings();
      // only needed for the first time
      loadBundle(true);
    }
    return instance;
  }

  public static void loadBundle(boolean isAnalog) {
    String country = Locale.getDefault().getCountry();
    Locale newLocal;
    if (isAnalog) {
      // Language code "an" for analog or "di" for digital, paired with the default locale's
      // country, selects the bundle variant.
      newLocal = new Locale("an", country); //$NON-NLS-1$
    }
    else {
      newLocal = new Locale("di", country); //$NON-NLS-1$
    }
    ResourceBundle fieldConfig = ResourceBundle.getBundle(
        "de.vdo.dordalia.modules.workshop.calibration.fieldctrl.CalibrationConfig", //$NON-NLS-1$
        newLocal);

    // now we "clone" the bundle
    Enumeration<String> keys = fieldConfig.getKeys();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      // put only adds or overwrites, so keys from an earlier load that this bundle lacks stay in
      // the table. Example: a first call to loadBundle(false) creates the table through
      // getInstance, which loads the analog bundle, and then the digital values overwrite the
      // matching keys.
      getInstance().put(key, fieldConfig.getString(key));
    }
  }

  public static boolean isMandatory(ReportField key) {
    boolean retVal = false;
    String value = getInstance().getProperty("MANDATORY." + key.getLabel());
    if (value != null) {
      retVal = Boolean.parseBoolean(value);
    }
    return retVal && isVisible(key);
  }
  
  public static void setMandatory(ReportField key, Boolean value) {
    // Stores "TRUE" or "FALSE", which parseBoolean reads back because it ignores case. A null
    // value throws NullPointerException.
    getInstance().setProperty("MANDATORY." + key.getLabel(), value.toString().toUpperCase());
  }

  public static boolean isVisible(ReportField key) {
    boolean retVal = false;
    String value = getInstance().getProperty("VISIBLE." + key.getLabel());
    if (value != null) {
      retVal = Boolean.parseBoolean(value);
    }
    return retVal;
  }

  public static void setVisible(ReportField key, Boolean value) {
    getInstance().setProperty("VISIBLE." + key.getLabel(), value.toString().toUpperCase());
  }
  
  public static String labelOf(ReportField key) {
	  return key.getLabel();
  }

  public static boolean getFlag(String key, boolean defaultValue) {
    boolean retVal = defaultValue;
    String value = getInstance().getProperty(key);
    if (value != null) {
      retVal = Boolean.parseBoolean(value);
    }
    return retVal;
  }

  public static boolean isEnabled(ReportField key) {
    // A field with no ENABLED key counts as enabled.
    return getFlag("ENABLED." + key.getLabel(), true);
  }

  public static  String getString(String key) {
    return getInstance().getProperty(key);
  }

  public static String getStringOrDefault(String key, String defaultValue) {
    String ret = getInstance().getProperty(key);
    if (ret==null) {
      ret = defaultValue;
    }
    return ret;
  }

}

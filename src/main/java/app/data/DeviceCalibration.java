/*
 * Collects a device's calibration results in three places: voltages in a VoltageData holder, bench
 * and checking values in a CalibrationData holder, and the change count, test speeds, factor and
 * multiplier in this object's own fields. The getters and setters read and write straight through
 * to those holders. toPropertyString and fromPropertyString carry every value through
 * "device."-prefixed property text. toMap turns the values into display strings and shows unset
 * markers as empty strings; these are negative values, or a clock deviation of -1000 or below.
 * clone copies both holders, so the copy can be changed independently.
 */
package app.data;

import java.io.StringReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/** Informationen about the calibration of the valrotix device.
 * 
 */
public class DeviceCalibration {

  public final static int MODE_ZERO = 0;
  public final static int MODE_ONE = 1;
  public final static int MODE_TWO = 2;
  public final static int MODE_THREE = 3;
  
  // Voltages
  private VoltageData voltages;

  // Calibration data
  private CalibrationData calibrationData;
  
  private boolean analog = false;
  /**
   * Written to and read from the property text and copied by clone; toMap narrows it to int for
   * the DEVICE_CHANGE entry.
   */
  private long deviceChange = 0;
  /**
   * The test speeds of the speed check (km/h), and the factor and multiplier a CTC device reports.
   */
  private double speedMin = 0, speedMid = 0, speedMax = 0;
  /**
   * Only set, written to the property text, loaded, mapped and cloned here; no getter reads it
   * back.
   */
  private float factor = 0;
  private int multiplier = 0;
  
  /** Create a new instance of DeviceCalibration.
   * 
   */
  public DeviceCalibration() {
    this.analog = false;
    this.calibrationData = new CalibrationData( this.analog );
    this.voltages = new VoltageData( this.analog );
  }

  /** Create a new instance of DeviceCalibration.
   * 
   */
  public DeviceCalibration( boolean isAnalog ) {
    this.analog = isAnalog;
    this.calibrationData = new CalibrationData( isAnalog );
    this.voltages = new VoltageData( isAnalog );
  }
  
  /**
   * @param analog The analog to set.
   */
  public void setAnalog(boolean analog) {
    // Changes only this object's flag; the two holders keep the flag they were given when
    // constructed.
    this.analog = analog;
  }

  public double getClockDeviation() {
    return calibrationData.clockDeviation;
  }

  public void setClockDeviation( double clockDeviation ) {
    calibrationData.clockDeviation = clockDeviation;
  }
  

  public long getOdometerChecking() {
    return calibrationData.odometerChecking;
  }
  
  public void setOdometerChecking( long odometerChecking ) {
    calibrationData.odometerChecking = odometerChecking;
  }

  public double getVoltage1() {
    return voltages.voltage1;
  }

  public void setVoltage1( double v1 ) {
    voltages.voltage1 = v1;
  }
  
  public double getVoltage2() {
    return this.voltages.voltage2;
  }
  
  public void setVoltage2( double v2 ) {
    voltages.voltage2 = v2;
  }
  
  public double getVoltage3() {
    return this.voltages.voltage3;
  }
  
  public void setVoltage3( double v3 ) {
    this.voltages.voltage3 = v3;
  }

  public long getDeviceChange() {
    return this.deviceChange;
  }
  
  public void setDeviceChange( long deviceChange ) {
    this.deviceChange = deviceChange;
  }

  public long getDistanceBench1000() {
	  return this.calibrationData.distanceBench1000;
  }
  
  public void setDistanceBench1000( long data ) {
	  this.calibrationData.distanceBench1000 = data;
  }

  public double getSpeedBench40() {
	  return this.calibrationData.speedBench40;
  }
  
  public void setSpeedBench40( double data ) {
	  this.calibrationData.speedBench40 = data;
  }

  public double getSpeedBench80() {
	  return this.calibrationData.speedBench80;
  }
  
  public void setSpeedBench80( double data ) {
	  this.calibrationData.speedBench80 = data;
  }
  
  public void setSpeedMin( double speed ) {
    this.speedMin = speed;
  }

  public void setSpeedMid( double speed ) {
    this.speedMid = speed;
  }

  public void setSpeedMax( double speed ) {
    this.speedMax = speed;
  }

  public void setFactor( float factor ) {
    this.factor = factor;
  }

  public void setMultiplier( int multiplier ) {
    this.multiplier = multiplier;
  }

  public String formatVoltages() {
    // Uses the default locale's number format with at least one fraction digit and no grouping;
    // e.g. voltages 12, 13.5 and -1 give "12.0 / 13.5 / -1.0" in an English locale. Unlike toMap,
    // it does not blank unset negative voltages.
    NumberFormat format = NumberFormat.getNumberInstance();
    format.setMinimumFractionDigits( 1 );
    format.setGroupingUsed( false );
    return format.format( voltages.voltage1 )+" / "+format.format( voltages.voltage2 )+" / "+format.format( voltages.voltage3 );
  }
  
  public String formatOdometerChecking() {
    // Returns the raw value, so an unset odometer check appears as "-1".
    return Long.toString( this.calibrationData.odometerChecking );
  }
  
  /** Creates a property string of the data.
   * 
   */
  public String toPropertyString() {
      String property = "";
      property += "device.deviceChange="+Long.toString(this.deviceChange)+"\n";
      
      // Double.toString writes the unset markers as they are, e.g. "-1000.0" for the clock
      // deviation, so they survive a round trip and are still blanked by toMap.
      property += "device.clockDeviation="+Double.toString(this.calibrationData.clockDeviation)+"\n";
      property += "device.odometerChecking="+Long.toString(this.calibrationData.odometerChecking)+"\n";
      property += "device.v1="+Double.toString(this.voltages.voltage1)+"\n";
      property += "device.v2="+Double.toString(this.voltages.voltage2)+"\n";
      property += "device.v3="+Double.toString(this.voltages.voltage3)+"\n";
      property += "device.distanceBench1000="+Long.toString(this.calibrationData.distanceBench1000)+"\n";
      property += "device.speedBench40="+Double.toString(this.calibrationData.speedBench40)+"\n";
      property += "device.speedBench80="+Double.toString(this.calibrationData.speedBench80)+"\n";
      // The three test speeds share one entry joined by semicolons, e.g.
      // "device.speeds=40.0;60.0;80.0", which fromPropertyString splits apart again.
      property += "device.speeds="+this.speedMin+";"+this.speedMid+";"+this.speedMax+"\n";
      property += "device.factor="+Float.toString(this.factor)+"\n";
      property += "device.multiplier="+Integer.toString(this.multiplier)+"\n";
      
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
          
          // Only IOException is caught. If deviceChange, clockDeviation, odometerChecking or v1 to
          // v3 is missing, null reaches a parse method: Long.parseLong throws
          // NumberFormatException and Double.parseDouble throws NullPointerException. Either
          // exception leaves the method with the fields assigned before it already overwritten.
          this.deviceChange = Long.parseLong( properties.getProperty("device.deviceChange"));
          
          this.calibrationData.clockDeviation = Double.parseDouble( properties.getProperty("device.clockDeviation") );
          this.calibrationData.odometerChecking = Long.parseLong( properties.getProperty("device.odometerChecking") );
          this.voltages.voltage1 = Double.parseDouble( properties.getProperty("device.v1") );
          this.voltages.voltage2 = Double.parseDouble( properties.getProperty("device.v2") );
          this.voltages.voltage3 = Double.parseDouble( properties.getProperty("device.v3") );
          // These keys fall back to -1, the same unset marker CalibrationData starts with, so text
          // without them loads as unset.
          this.calibrationData.distanceBench1000 = Long.parseLong( properties.getProperty("device.distanceBench1000", "-1") );
          this.calibrationData.speedBench40 = Double.parseDouble( properties.getProperty("device.speedBench40", "-1") );
          this.calibrationData.speedBench80 = Double.parseDouble( properties.getProperty("device.speedBench80", "-1") );
          // Defaults to "0;0;0"; an entry with fewer than three semicolon-separated parts makes
          // the index access below throw ArrayIndexOutOfBoundsException.
          String[] speeds = properties.getProperty("device.speeds", "0;0;0").split(";");
          this.speedMin = Double.parseDouble( speeds[0] );
          this.speedMid = Double.parseDouble( speeds[1] );
          this.speedMax = Double.parseDouble( speeds[2] );
          // A missing factor or multiplier loads as 0, matching the field defaults.
          this.factor = Float.parseFloat( properties.getProperty("device.factor", "0") );
          this.multiplier = Integer.parseInt( properties.getProperty("device.multiplier", "0") );
      } catch ( java.io.IOException e ) {
          e.printStackTrace();
      }
  }
  
  /** Creates a map of the content of this object.
   * 
   */
  public Map toMap() {
      Map map = new HashMap();
      
      NumberFormat format = NumberFormat.getNumberInstance();
      // With grouping off, e.g. 123456 prints as "123456". The two integer values below are
      // formatted before fraction digits are forced, so they show no decimal part.
      format.setGroupingUsed( false );
      
      if ( this.calibrationData.distanceBench1000 < 0 )
          map.put("DEV_CAL_DISTANCE_BENCH_1000","");
      else
          map.put("DEV_CAL_DISTANCE_BENCH_1000",format.format(this.calibrationData.distanceBench1000));
      if ( this.calibrationData.odometerChecking < 0 )
          map.put("ODOMETER_CHECKING","");
      else
          map.put("ODOMETER_CHECKING",format.format(this.calibrationData.odometerChecking));
      // Stored as an Integer object, not a string; the cast from long keeps only the low 32 bits.
      map.put("DEVICE_CHANGE",new Integer((int)this.deviceChange));
      // From here on every number gets at least one fraction digit and at most the format's
      // default of three; e.g. 12 gives "12.0", 2.5 gives "2.5" and 1.23456 gives "1.235".
      format.setMinimumFractionDigits( 1 );
      // -1000 is CalibrationData's initial clock deviation, so any value at or below it counts as
      // unset; e.g. -1000 gives "" and -999.5 gives "-999.5".
      if ( this.calibrationData.clockDeviation <= -1000 )
          map.put("CLOCK_DEVIATION","");
      else
          map.put("CLOCK_DEVIATION",format.format(this.calibrationData.clockDeviation));
      // A negative voltage is VoltageData's unset marker (-1) and becomes an empty string; 0.0
      // itself is still printed, as "0.0".
      if ( this.voltages.voltage1 < 0.0 )
          map.put("V1","");
      else
          map.put("V1",format.format(this.voltages.voltage1));
      if ( this.voltages.voltage2 < 0.0 )
          map.put("V2","");
      else
          map.put("V2",format.format(this.voltages.voltage2));
      if ( this.voltages.voltage3 < 0.0 )
          map.put("V3","");
      else
          map.put("V3",format.format(this.voltages.voltage3));
      if ( this.calibrationData.speedBench40 < 0 )
          map.put("DEV_CAL_SPEED_BENCH_40","");
      else
          map.put("DEV_CAL_SPEED_BENCH_40",format.format(this.calibrationData.speedBench40));
      if ( this.calibrationData.speedBench80 < 0 )
          map.put("DEV_CAL_SPEED_BENCH_80","");
      else
          map.put("DEV_CAL_SPEED_BENCH_80",format.format(this.calibrationData.speedBench80));
      // Speeds and the factor are always formatted, so their 0 defaults show as "0.0".
      map.put("SPEED_MIN",format.format(this.speedMin));
      map.put("SPEED_MID",format.format(this.speedMid));
      map.put("SPEED_MAX",format.format(this.speedMax));
      map.put("CTC_FACTOR",format.format(this.factor));
      map.put("CTC_MULTIPLIER",new Integer(this.multiplier));
      
      return map;
  }
  
  @Override
  public Object clone() {
	  // The fresh holders this constructor creates are replaced by clones of this object's
	  // holders, and analog is copied afterwards, so the false passed here does not survive.
	  DeviceCalibration retVal = new DeviceCalibration( false );
	  
	  retVal.calibrationData = (CalibrationData)this.calibrationData.clone();
	  retVal.voltages = (VoltageData)this.voltages.clone();

	  retVal.analog = this.analog;
	  retVal.deviceChange = this.deviceChange;
	  retVal.speedMin = this.speedMin;
	  retVal.speedMid = this.speedMid;
	  retVal.speedMax = this.speedMax;
	  retVal.factor = this.factor;
	  retVal.multiplier = this.multiplier;
	  
	  return retVal;
  }
}

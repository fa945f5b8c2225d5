package app.data;

/** Contains the data of the voltages.
 * 
 */
class VoltageData {
  /**
   * -1 means "not measured". DeviceCalibration.toMap blanks any negative voltage, but
   * formatVoltages prints it as "-1.0".
   */
  protected double voltage1 = -1;
  protected double voltage2 = -1;
  protected double voltage3 = -1;
  
  private boolean analog = false;

  /** Create a new instance of VoltageData.
   * 
   * @param isAnalog Is the data analog or digital?
   */
  public VoltageData( boolean isAnalog ) {
    this.analog = isAnalog;
  }
    
  /** Clone the data.
   * 
   */
  @Override
  protected Object clone() {
    VoltageData retVal = new VoltageData( this.analog );
    
    retVal.voltage1 = this.voltage1;
    retVal.voltage2 = this.voltage2;
    retVal.voltage3 = this.voltage3;
    
    return retVal;
  }
}

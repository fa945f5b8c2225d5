/*
 * Holds a device's calibration readings, each starting at a marker (-1, or -1000 for the clock
 * deviation) that DeviceCalibration.toMap shows as empty, and clone copies every field into a new
 * instance.
 */
package app.data;

/** The calibration data of a valrotix.
 * 
 */
class CalibrationData {
	long odometerChecking = -1;
	double clockDeviation = -1000;
	
	private boolean analog = false;
	long distanceBench1000 = -1;
	double speedBench40 = -1;
	double speedBench80 = -1;

	public CalibrationData( boolean isAnalog ) {
		this.analog = isAnalog;
	}

	@Override
	protected Object clone() {
		CalibrationData retVal = new CalibrationData( this.analog );
		
		retVal.clockDeviation = clockDeviation;
		retVal.odometerChecking = odometerChecking;
		retVal.distanceBench1000 = distanceBench1000;
		retVal.speedBench40 = speedBench40;
		retVal.speedBench80 = speedBench80;
		
		return retVal;
	}
}

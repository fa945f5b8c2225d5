package workshop.breach.api;

import java.util.Collection;

import device.DeviceMaster;

/**
 * The breach checks of one vehicle unit download: set the period limits, run the checks, then read
 * the breaches found (workshop.breach.item.BreachItem).
 */
public interface BreachChecking
{
	/**
	 * @param limitationReg start (seconds) of the period checked for the registration breaches
	 * @param limitationVDO start of the period checked for the vehicle unit breaches
	 * @param limitationVDOacceleration start of the period checked for acceleration breaches
	 */
	public void setLimitations(long limitationReg, long limitationVDO, long limitationVDOacceleration);

	public void runChecks();

	public Collection getAllBreaches();

	public Collection getRegistrationBreaches();

	public Collection getVuBreaches();

	public DeviceMaster getMassMemory();

	public void updateParsingStatus(boolean parsingOK);

	public boolean isParsingOk();
}

package workshop.breach.api;

import java.util.Locale;

import app.i18n.Translation;
import device.DeviceMaster;
import workshop.breach.BreachChecker;
import workshop.quickcheck.InspectionConfig;

/**
 * Makes the breach checks for a vehicle unit download.
 */
public class BreachCheckingFactory
{
	/**
	 * @param locale the locale of the user; the checks are the same for every locale
	 */
	public static BreachChecking create(Locale locale, DeviceMaster deviceMaster, Translation translation, InspectionConfig inspectionConfig)
	{
		return new BreachChecker(deviceMaster, translation, inspectionConfig);
	}
}

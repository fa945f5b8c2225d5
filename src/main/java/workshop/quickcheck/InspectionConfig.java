package workshop.quickcheck;

import app.config.ConfigType;
import app.config.DriveFileConfig;
import app.config.RuntimeConfig;
import app.core.DriveManager;

/**
 * Quick-check limits of the start drive (config/InspectionProp.prop). A config made after the
 * start reads the file at once.
 */
public class InspectionConfig extends DriveFileConfig
{
	public InspectionConfig()
	{
		super(ConfigType.INSPECTION, "InspectionProp.prop");
		if (DriveManager.getInstance() != null)
			loadFrom(DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.CONFIG_PATH_KEY));
	}

	public int getEventsFaultsCount()
	{
		return (int) number("inspection.eventsfaults.count");
	}

	public long getEventsFaultsPeriod()
	{
		return number("inspection.eventsfaults.period");
	}

	public int getTimeAdjustsCount()
	{
		return (int) number("inspection.timeadjusts.count");
	}

	public long getTimeAdjustsPeriod()
	{
		return number("inspection.timeadjusts.period");
	}

	public int getCalibrationsCount()
	{
		return (int) number("inspection.calibrations.count");
	}

	public int getCalibrationsPeriod()
	{
		return (int) number("inspection.calibrations.period");
	}

	public int getUnnormalAccel()
	{
		return (int) number("inspection.unnormalaccel");
	}

	/**
	 * @return 0 when the events and faults are checked completely, else they are checked within
	 *         the period of getLastCalibrationSeconds
	 */
	public int getExpiry()
	{
		return (int) number("inspection.expiry");
	}

	public long getLastCalibrationSeconds()
	{
		return number("inspection.lastcalibration.seconds");
	}

	/**
	 * @return the whole number stored under the key, 0 when it is missing or not a number
	 */
	private long number(String key)
	{
		try
		{
			return Long.parseLong(getStringOrDefault(key, "0").trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}

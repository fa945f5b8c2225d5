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

	/*
	 * The limits of the breach checks. A count limit is exceeded by more occurrences than it
	 * allows. The calibration, time adjustment and acceleration limits are the values the options
	 * show (same keys).
	 */

	public int getEventLimit()
	{
		return (int) number("inspection.limit.event", 0);
	}

	public int getTamperLimit()
	{
		return (int) number("inspection.limit.tamper", 0);
	}

	public int getGnssLimit()
	{
		return (int) number("inspection.limit.gnss", 0);
	}

	public int getSensorLimit()
	{
		return (int) number("inspection.limit.sensor", 0);
	}

	public int getStorageLimit()
	{
		return (int) number("inspection.limit.storage", 0);
	}

	public int getSensorFaultLimit()
	{
		return (int) number("inspection.limit.sensorfault", 0);
	}

	public int getCalibrationLimit()
	{
		return (int) number("inspection.limit.calibration", 0);
	}

	/**
	 * @return seconds an over speeding event (type 8) must last to count
	 */
	public long getMinBreachDuration()
	{
		return number("inspection.minbreachduration", 300);
	}

	/**
	 * @return m/s²
	 */
	public float getAccelerationLimit()
	{
		return number("inspection.unnormalaccel", 10);
	}

	public int getCalibrationPeriodDays()
	{
		return (int) number("inspection.calibrations.period", 180);
	}

	public int getMaxCalibrationCount()
	{
		return (int) number("inspection.calibrations.count", 2);
	}

	public float getKTolerancePercent()
	{
		return number("inspection.tolerance.k", 6);
	}

	public float getLTolerancePercent()
	{
		return number("inspection.tolerance.l", 2);
	}

	public long getTimeAdjustPeriodDays()
	{
		return number("inspection.timeadjusts.period", 180);
	}

	public int getTimeAdjustLimit()
	{
		return (int) number("inspection.timeadjusts.count", 2);
	}

	/**
	 * @return 0 to check the events and faults completely, 1 to check them since the last
	 *         calibration, else within getRegulationPeriod before the download
	 */
	public int getRegulationCheckType()
	{
		return (int) number("inspection.expiry", 0);
	}

	/**
	 * @return seconds
	 */
	public long getRegulationPeriod()
	{
		return number("inspection.lastcalibration.seconds", 0);
	}

	/**
	 * @return 0 to check the vehicle unit breaches completely, else within getVdoPeriod before the
	 *         download
	 */
	public int getVdoCheckType()
	{
		return (int) number("inspection.vdo.checktype", 0);
	}

	/**
	 * @return seconds
	 */
	public long getVdoPeriod()
	{
		return number("inspection.vdo.period", 0);
	}

	/**
	 * @return the whole number stored under the key, the default when it is missing or not a number
	 */
	private long number(String key, long defaultValue)
	{
		try
		{
			return Long.parseLong(getStringOrDefault(key, Long.toString(defaultValue)).trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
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

package app.report;

import device.DeviceMaster;
import app.i18n.Translation;

/**
 * Holds the device master that overview reports read their data from.
 */
public class ReportBase extends FormatterBase
{
	// Device master interface
	protected DeviceMaster deviceMaster;

	/**
	 * @brief Construct a new ReportBase object
	 */
	public ReportBase(Translation translation, DeviceMaster deviceMaster)
	{
		super(translation);
		this.deviceMaster = deviceMaster;
	}
}

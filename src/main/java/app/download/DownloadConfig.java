package app.download;

import app.config.ConfigType;
import app.config.DriveFileConfig;

/**
 * Download settings of the start drive (config/DownloadProp.prop): the file naming convention
 * (EUR, FR or E; EUR when unset).
 */
public class DownloadConfig extends DriveFileConfig
{
	public DownloadConfig()
	{
		super(ConfigType.DOWNLOAD, "DownloadProp.prop");
		setString("namingconvention", "EUR");
	}
}

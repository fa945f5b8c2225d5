package workshop.report;

import app.archive.ConnectionStatus;
import app.config.ConfigType;
import app.config.OnlineConfig;
import app.core.DriveManager;

/**
 * Whether the online inspection service is in use, and whether it can be used with the archive in
 * a given state: while it is in use, the reports that go with it need the archive online.
 */
public class ServiceAvailability {

	/**
	 * The service is in use when a server address is set.
	 */
	public static boolean isEnabled() {
		String serverUrl = DriveManager.getInstance().getConfig(ConfigType.ONLINE).getString(OnlineConfig.SERVER_URL_KEY);
		return serverUrl != null && !serverUrl.isEmpty();
	}

	public static boolean isAvailable(ConnectionStatus archiveStatus) {
		return !isEnabled() || (archiveStatus == ConnectionStatus.ONLINE);
	}
}

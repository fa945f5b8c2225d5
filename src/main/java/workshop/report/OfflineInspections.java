package workshop.report;

import app.config.ConfigType;
import app.config.Configuration;
import app.core.DriveManager;

/**
 * The offline allowance: how many new inspections were saved offline and not yet made up for by a
 * new inspection saved online. It is kept in the DORDALIA configuration, so a restart does not
 * reset it. At most LIMIT are allowed.
 */
public class OfflineInspections {

	public static final int LIMIT = 10;
	private static final String COUNT_KEY = "workshop.offline.inspections";

	private final Configuration config;

	public OfflineInspections() {
		config = DriveManager.getInstance().getConfig(ConfigType.DORDALIA);
	}

	public synchronized int count() {
		return config.getIntOrDefault(COUNT_KEY, 0);
	}

	public synchronized boolean isValid() {
		return count() < LIMIT;
	}

	public synchronized void add() {
		store(count() + 1);
	}

	public synchronized void removeOldest() {
		if (count() > 0) {
			store(count() - 1);
		}
	}

	private void store(int count) {
		config.setInt(COUNT_KEY, count);
		config.save();
	}
}

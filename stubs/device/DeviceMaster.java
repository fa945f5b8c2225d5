package device;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Properties;

import activity.ActivityRecord;
import blocks.OverviewBlock;

/**
 * Stand-in for the tachograph data-file library (outside code): a vehicle unit download, read
 * from the text form described in vu.DeviceMasterFactory.
 */
public class DeviceMaster {

	private final byte[] data;
	private Properties properties = new Properties();
	private Exception error;
	private boolean parsed = false;
	private OverviewBlock overview;

	public DeviceMaster(byte[] data) {
		this.data = data;
	}

	/**
	 * Reads the entries of the file.
	 */
	public void configure() {
		try {
			properties.load(new StringReader(new String(data, StandardCharsets.UTF_8)));
		} catch (IOException | IllegalArgumentException e) {
			error = e;
		}
	}

	/**
	 * Checks the form and reads the overview part.
	 */
	public void run() {
		if (error != null) {
			return;
		}
		if (!"vu-download/1".equals(properties.getProperty("format"))) {
			error = new DeviceException("No vehicle unit download");
			return;
		}
		String downloadTime = properties.getProperty("overview.downloadTime");
		if (downloadTime != null) {
			try {
				overview = new OverviewBlock(Instant.parse(downloadTime.trim()).getEpochSecond(),
						properties.getProperty("overview.vin", "").trim(),
						properties.getProperty("overview.vrn", "").trim(),
						Integer.parseInt(properties.getProperty("overview.nation", "0").trim()));
			} catch (RuntimeException e) {
				error = new DeviceException("Overview not readable: " + e.getMessage());
				return;
			}
		}
		parsed = true;
	}

	public boolean isParsed() {
		return parsed;
	}

	public Exception getError() {
		return error;
	}

	public boolean isRussian() {
		return flag("russian");
	}

	public boolean hasOverview() {
		return overview != null;
	}

	public OverviewBlock getOverviewBlock() {
		return overview;
	}

	public boolean hasActivity() {
		return !properties.getProperty("activities", "").trim().isEmpty();
	}

	/**
	 * The activity days, in seconds.
	 */
	public ActivityRecord[] getActivities() throws DeviceException {
		if (!hasActivity()) {
			return new ActivityRecord[0];
		}
		String[] days = properties.getProperty("activities").split(",");
		ActivityRecord[] ret = new ActivityRecord[days.length];
		for (int i = 0; i < days.length; i++) {
			try {
				ret[i] = new ActivityRecord(Instant.parse(days[i].trim()).getEpochSecond());
			} catch (RuntimeException e) {
				throw new DeviceException("Activity not readable: " + days[i]);
			}
		}
		return ret;
	}

	public boolean hasEventsAndFaults() {
		return flag("eventsAndFaults");
	}

	public boolean hasDetailedSpeed() {
		return flag("detailedSpeed");
	}

	public boolean hasTechnicalData() {
		return flag("technicalData");
	}

	public boolean hasSva() {
		return flag("sva");
	}

	private boolean flag(String key) {
		return Boolean.parseBoolean(properties.getProperty(key, "false").trim());
	}
}

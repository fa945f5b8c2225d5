package device;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Properties;

import activity.ActivityRecord;
import blocks.CompanyLockBlock;
import blocks.OverviewBlock;
import download.speed.DetailedSpeedBlock;
import download.technical.TechnicalDataBlock;
import errors.DeviceDataException;
import vu.EventsFaultsData;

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
				long min = Long.MAX_VALUE;
				long max = 0;
				try {
					for (ActivityRecord activity : getActivities()) {
						min = Math.min(min, activity.getTime());
						max = Math.max(max, activity.getTime() + 86399);
					}
				} catch (DeviceException e) {
					// the activity part is reported when it is read
				}
				overview.setDetails(max == 0 ? 0 : min, max, properties.getProperty("overview.company", "").trim(),
						hex("overview.data"));
				String[] locks = entries("companyLock");
				CompanyLockBlock[] companyLocks = new CompanyLockBlock[locks.length];
				for (int i = 0; i < locks.length; i++) {
					companyLocks[i] = new CompanyLockBlock(locks[i]);
				}
				overview.setCompanyLocks(companyLocks);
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

	/**
	 * The download as the file holds it.
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * The download reduced to the given company locks: the file without the other locks' entries,
	 * the given ones numbered anew. Null elements are skipped.
	 */
	public byte[] extractData(CompanyLockBlock[] companyLocks) {
		StringBuilder ret = new StringBuilder();
		for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
			if (!line.trim().startsWith("companyLock.")) {
				ret.append(line).append('\n');
			}
		}
		int number = 1;
		for (CompanyLockBlock lock : companyLocks) {
			if (lock != null) {
				ret.append("companyLock.").append(number++).append('=').append(lock).append('\n');
			}
		}
		return ret.toString().getBytes(StandardCharsets.UTF_8);
	}

	public boolean hasOverview() {
		return overview != null;
	}

	public OverviewBlock getOverviewBlock() {
		return overview;
	}

	/**
	 * The overview part, or null when the download holds none.
	 */
	public OverviewBlock getOverview() throws DeviceDataException {
		if (error != null) {
			throw new DeviceDataException("Download not readable: " + error.getMessage());
		}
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
				ret[i] = new ActivityRecord(Instant.parse(days[i].trim()).getEpochSecond(), hex("activity.data." + (i + 1)));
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

	/**
	 * The activity day that begins at the given time (seconds), or null.
	 */
	public ActivityRecord getActivities(long dayStart) throws DeviceException {
		for (ActivityRecord activity : getActivities()) {
			if (activity.getTime() == dayStart) {
				return activity;
			}
		}
		return null;
	}

	public EventsFaultsData getEventsFaultsData() {
		return new EventsFaultsData(entries("event"), entries("fault"), entries("extraFault"), entries("timeAdjust"),
				hex("eventsAndFaults.data"), entries("overspeeding"),
				parseTime(properties.getProperty("overspeeding.firstSince", "")),
				parseTime(properties.getProperty("overspeeding.lastControl", "")),
				Integer.parseInt(properties.getProperty("overspeeding.numberSince", "0").trim()));
	}

	public DetailedSpeedBlock getDetailedSpeed() {
		return new DetailedSpeedBlock(entries("speed"), hex("detailedSpeed.data"));
	}

	public TechnicalDataBlock getTechnicalData() {
		TechnicalDataBlock ret = new TechnicalDataBlock(Integer.parseInt(properties.getProperty("manufacturerCode", "0").trim()),
				entries("calibration"), hex("technicalData.data"));
		ret.setIdentification(properties.getProperty("technical.manufacturer", "").trim(),
				properties.getProperty("technical.partNumber", "").trim(),
				Long.parseLong(properties.getProperty("technical.serialNumber", "0").trim()),
				properties.getProperty("technical.approvalNumber", "").trim(),
				parseTime(properties.getProperty("technical.manufacturingDate", "1970-01-01T00:00:00Z")));
		return ret;
	}

	/**
	 * The holder's name of a card number (key card.NUMBER), or the number itself when the download
	 * names none.
	 */
	public String getCardOwner(String cardNumber, boolean withNumber) {
		return properties.getProperty("card." + cardNumber.trim(), cardNumber).trim();
	}

	/**
	 * The values of prefix.1, prefix.2, ... up to the first missing number.
	 */
	private String[] entries(String prefix) {
		java.util.List<String> ret = new java.util.ArrayList<>();
		for (int i = 1; properties.getProperty(prefix + "." + i) != null; i++) {
			ret.add(properties.getProperty(prefix + "." + i).trim());
		}
		return ret.toArray(new String[0]);
	}

	/**
	 * The bytes of a hexadecimal entry, empty when there is none.
	 */
	private byte[] hex(String key) {
		String text = properties.getProperty(key, "").replaceAll("\\s", "");
		byte[] ret = new byte[text.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}

	/**
	 * A time of the text form in seconds: ISO-8601, "open" for a period still running, empty for
	 * none (0).
	 */
	public static long parseTime(String text) {
		if (text.trim().isEmpty()) {
			return 0;
		}
		return "open".equals(text.trim()) ? 0xFFFFFFFFL : Instant.parse(text.trim()).getEpochSecond();
	}
}

package equipment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.container.ContainerInfo;

/**
 * What is known of one file on a drive: a card download, a vehicle unit download or a report.
 * Times are seconds since the epoch (UTC); the id is the row in TBL_EQUIPMENT, -1 while there is
 * none.
 */
public abstract class EquipmentInfo {

	private int id;
	private EquipmentType type;
	private long timestamp;
	private String registrationNation;

	protected EquipmentInfo(int id, EquipmentType type, long timestamp, String registrationNation) {
		this.id = id;
		this.type = type;
		this.timestamp = timestamp;
		this.registrationNation = registrationNation;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public EquipmentType getType() {
		return type;
	}

	public EquipmentType getEquipmentType() {
		return getType();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getRegistrationNation() {
		return registrationNation;
	}

	/**
	 * The start of the UTC day of the timestamp, in seconds.
	 */
	public long getDate() {
		return timestamp - (timestamp % 86400L);
	}

	/**
	 * The value queryEquipment collects per entry: its day.
	 */
	public Long getSummary() {
		return getDate();
	}

	/**
	 * The card or vehicle this entry belongs to; with perDay the time is cut to the day.
	 */
	public abstract ContainerInfo getContainerInfo(boolean perDay);

	/**
	 * The name the file gets on a drive under the given scheme (null gives the EUR scheme).
	 */
	public abstract String getFileName(FilenameScheme scheme);

	/**
	 * A line naming the entry: its file name (EUR scheme), after its UTC time when withTime is set.
	 */
	public String getDescription(boolean withTime) {
		String name = getFileName(null);
		return withTime ? formatTime("yyyy-MM-dd HH:mm") + " " + name : name;
	}

	/**
	 * The timestamp in UTC with the given pattern.
	 */
	protected String formatTime(String pattern) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(new Date(timestamp * 1000L));
	}

	/**
	 * "_RUS" for the Russian types, which every file name carries before its extension.
	 */
	protected String regionSuffix() {
		return type.name().endsWith("_RU") ? "_RUS" : "";
	}

	@Override
	public String toString() {
		return type + " " + getFileName(FilenameScheme.FILENAME_SCHEME_EUR) + " id=" + id;
	}
}

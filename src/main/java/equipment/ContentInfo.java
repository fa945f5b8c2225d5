package equipment;

/**
 * The parts a vehicle unit download holds, as a bit set over ContentType (stored in
 * TBL_EQUIPMENT.CONTENT), and the time range of its activities in seconds.
 */
public class ContentInfo {
	private long value;
	private long firstActivity;
	private long lastActivity;

	public ContentInfo() {
	}

	public ContentInfo(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public void addContent(ContentType type) {
		value |= 1L << type.ordinal();
	}

	public void setFirstActivity(long firstActivity) {
		this.firstActivity = firstActivity;
	}

	public void setLastActivity(long lastActivity) {
		this.lastActivity = lastActivity;
	}

	/**
	 * A quick check reads the overview of the vehicle unit without its activities.
	 */
	public boolean isQuickCheck() {
		return (value & (1L << ContentType.OVERVIEW.ordinal())) != 0
				&& (value & (1L << ContentType.ACTIVITY.ordinal())) == 0;
	}
}

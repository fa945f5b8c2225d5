package activity;

/**
 * Stand-in for the tachograph data-file library (outside code): one activity day of a vehicle
 * unit download, its time in seconds.
 */
public class ActivityRecord {

	private final long time;

	public ActivityRecord(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}

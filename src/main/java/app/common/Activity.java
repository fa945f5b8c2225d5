package app.common;

/**
 * Something that happened at one moment, such as a download or a card activity.
 */
public interface Activity {

	/** @return the moment in milliseconds since 1970 */
	long getTimestamp();
}

package records;

import device.DeviceMaster;

/**
 * Stand-in for the tachograph data-file library (outside code): one overspeeding event of a
 * vehicle unit download, from a line "type,begin,end,max,average,similar,card" of the text form
 * (times in ISO-8601; speeds in km/h; card: the card in the driver slot, its number or
 * "nation/number" with a numeric nation, may be empty).
 */
public class VuOverspeedingRecord {

	private final int eventType;
	private final long beginTime;
	private final long endTime;
	private final int maxSpeed;
	private final int averageSpeed;
	private final int similarEvents;
	private final int cardNation;
	private final String cardNumber;

	public VuOverspeedingRecord(String line) {
		String[] parts = line.split(",", -1);
		eventType = Integer.parseInt(parts[0].trim());
		beginTime = DeviceMaster.parseTime(parts[1]);
		endTime = DeviceMaster.parseTime(parts[2]);
		maxSpeed = Integer.parseInt(parts[3].trim());
		averageSpeed = Integer.parseInt(parts[4].trim());
		similarEvents = Integer.parseInt(parts[5].trim());
		String card = parts.length > 6 ? parts[6].trim() : "";
		int slash = card.indexOf('/');
		cardNation = slash < 0 ? 0 : Integer.parseInt(card.substring(0, slash));
		cardNumber = card.substring(slash + 1);
	}

	public int getEventType() {
		return eventType;
	}

	/**
	 * In seconds.
	 */
	public long getBeginTime() {
		return beginTime;
	}

	/**
	 * In seconds.
	 */
	public long getEndTime() {
		return endTime;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public int getAverageSpeed() {
		return averageSpeed;
	}

	public int getSimilarEventsNumber() {
		return similarEvents;
	}

	public int getCardNation() {
		return cardNation;
	}

	public String getCardNumber() {
		return cardNumber;
	}
}

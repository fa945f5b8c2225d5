package records;

import device.DeviceMaster;

/**
 * Stand-in for the tachograph data-file library (outside code): one event or fault of a vehicle
 * unit download, from a line "type,begin,end,card" of the text form (times in ISO-8601, an end of
 * "open" for one still running; card: the card in the driver slot at the begin, may be empty).
 * The line may go on with ",purpose,similar,card,card,card": the record purpose code, the number
 * of similar events (events only), and the cards in the driver slot at the end and in the
 * co-driver slot at the begin and end. A card is its number or "nation/number" (numeric nation).
 */
public class VuEventFaultRecord {

	private final int type;
	private final long beginTime;
	private final long endTime;
	private final String cardNumber;
	private final int recordPurpose;
	protected final int similarEvents;
	private final String[] cards = new String[4];
	private final int[] nations = new int[4];

	public VuEventFaultRecord(String line) {
		String[] parts = line.split(",", -1);
		type = Integer.parseInt(parts[0].trim());
		beginTime = DeviceMaster.parseTime(parts[1]);
		endTime = DeviceMaster.parseTime(parts[2]);
		int[] slots = { 3, 6, 7, 8 };
		for (int i = 0; i < slots.length; i++) {
			String card = parts.length > slots[i] ? parts[slots[i]].trim() : "";
			int slash = card.indexOf('/');
			nations[i] = slash < 0 ? 0 : Integer.parseInt(card.substring(0, slash));
			cards[i] = card.substring(slash + 1);
		}
		cardNumber = cards[0];
		recordPurpose = parts.length > 4 ? Integer.parseInt(parts[4].trim()) : 0;
		similarEvents = parts.length > 5 ? Integer.parseInt(parts[5].trim()) : 0;
	}

	public int getRecordPurposeCode() {
		return recordPurpose;
	}

	public int getCardNationDriverSlotBegin() {
		return nations[0];
	}

	public int getCardNationDriverSlotEnd() {
		return nations[1];
	}

	public String getCardNumberDriverSlotEnd() {
		return cards[1];
	}

	public int getCardNationCodriverSlotBegin() {
		return nations[2];
	}

	public String getCardNumberCodriverSlotBegin() {
		return cards[2];
	}

	public int getCardNationCodriverSlotEnd() {
		return nations[3];
	}

	public String getCardNumberCodriverSlotEnd() {
		return cards[3];
	}

	public int getEventFaultType() {
		return type;
	}

	/**
	 * In seconds.
	 */
	public long getBeginTime() {
		return beginTime;
	}

	/**
	 * In seconds; 0xFFFFFFFF while the event or fault is still running.
	 */
	public long getEndTime() {
		return endTime;
	}

	public String getCardNumberDriverSlotBegin() {
		return cardNumber;
	}
}

package cardrecords;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Events_Data (0x0502) of a card.
 */
public class CardEventsData {

	private final CardEventFaultRecord[] records;

	public CardEventsData(byte[] data) {
		records = CardEventFaultRecord.readAll(data);
	}

	public CardEventFaultRecord[] getEventRecords() {
		return records;
	}
}

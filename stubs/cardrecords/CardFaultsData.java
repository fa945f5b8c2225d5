package cardrecords;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Faults_Data (0x0503) of a card.
 */
public class CardFaultsData {

	private final CardEventFaultRecord[] records;

	public CardFaultsData(byte[] data) {
		records = CardEventFaultRecord.readAll(data);
	}

	public CardEventFaultRecord[] getFaultRecords() {
		return records;
	}
}

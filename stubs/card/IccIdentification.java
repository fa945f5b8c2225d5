package card;

/**
 * Stand-in for the tachograph data-file library (outside code): EF ICC (0x0002) of a card; bytes
 * 1 to 4 are the serial number of the card.
 */
public class IccIdentification {

	private final long serialNumber;

	public IccIdentification(byte[] data) {
		serialNumber = ((data[1] & 0xFFL) << 24) | ((data[2] & 0xFFL) << 16) | ((data[3] & 0xFFL) << 8)
				| (data[4] & 0xFFL);
	}

	public long getSerialNumber() {
		return serialNumber;
	}
}

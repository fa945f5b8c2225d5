package card;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Application_Identification
 * (0x0501) of a card; its first byte is the card type (1 driver, 2 workshop, 3 control, 4 company).
 */
public class ApplicationIdentification {

	private final int cardType;

	public ApplicationIdentification(byte[] data) {
		cardType = data[0] & 0xFF;
	}

	public int getCardType() {
		return cardType;
	}
}

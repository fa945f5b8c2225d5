package tacho.records;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Application_Identification;
 * the id is the card type (1 driver, 2 workshop, 3 control, 4 company).
 */
public class ApplicationIdentification {
	private int id;

	public ApplicationIdentification(byte[] data) {
		id = data[0] & 0xFF;
	}

	public int getId() {
		return id;
	}
}

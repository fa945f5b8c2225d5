package cardblock;

/**
 * Stand-in for the tachograph data-file library (outside code): a certificate file of a card
 * (EF Card_Certificate 0xC100, EF CA_Certificate 0xC108), its 194 bytes.
 */
public class CertificateBlock {

	private final byte[] data;

	public CertificateBlock(byte[] data) {
		this.data = data;
	}

	public byte[] getCertificateData() {
		return data;
	}
}

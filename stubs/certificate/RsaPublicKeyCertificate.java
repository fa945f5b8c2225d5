package certificate;

/**
 * Stand-in for the tachograph data-file library (outside code): the RSA public key that a
 * certificate holds (modulus 128 bytes, exponent 8 bytes, big-endian).
 */
public class RsaPublicKeyCertificate {

	private final byte[] modulus;
	private final byte[] exponent;

	public RsaPublicKeyCertificate(byte[] modulus, byte[] exponent) {
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public byte[] getModulus() {
		return modulus;
	}

	public byte[] getExponent() {
		return exponent;
	}
}

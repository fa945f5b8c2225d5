package certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Stand-in for the tachograph data-file library (outside code): a first-generation tachograph
 * certificate of 194 bytes: signature 128, the rest of the content 58, the authority reference 8.
 * The signature is RSA with message recovery (ISO/IEC 9796-2: 0x6A, the first 106 content bytes,
 * SHA-1 of the whole 164-byte content, 0xBC). The content holds profile 1, authority reference 8,
 * holder authorisation 7, end of validity 4, holder reference 8, modulus 128 and exponent 8.
 * verify() checks against the European root key, which the stand-in reads from the file named by
 * the system property tacho.rootkey (key id 8, modulus 128, exponent 8); without it no certificate
 * verifies.
 */
public class Certificate {

	public static final String ROOT_KEY_PROPERTY = "tacho.rootkey";

	private final byte[] data;
	private byte[] content;

	public Certificate(byte[] data) {
		this.data = data;
	}

	public boolean verify() {
		String file = System.getProperty(ROOT_KEY_PROPERTY);
		if (file == null) {
			return false;
		}
		try {
			byte[] key = Files.readAllBytes(Paths.get(file));
			return key.length == 144 && verify(Arrays.copyOfRange(key, 8, 136), Arrays.copyOfRange(key, 136, 144));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Recovers the content with the issuer's key and checks its hash.
	 */
	public boolean verify(byte[] modulus, byte[] exponent) {
		content = null;
		if (data == null || data.length != 194) {
			return false;
		}
		BigInteger n = new BigInteger(1, modulus);
		BigInteger s = new BigInteger(1, Arrays.copyOfRange(data, 0, 128));
		if (n.signum() == 0 || s.compareTo(n) >= 0) {
			return false;
		}
		byte[] recovered = toBytes(s.modPow(new BigInteger(1, exponent), n), 128);
		if (recovered[0] != 0x6A || recovered[127] != (byte) 0xBC) {
			return false;
		}
		byte[] whole = new byte[164];
		System.arraycopy(recovered, 1, whole, 0, 106);
		System.arraycopy(data, 128, whole, 106, 58);
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(whole);
			if (!MessageDigest.isEqual(hash, Arrays.copyOfRange(recovered, 107, 127))) {
				return false;
			}
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
		content = whole;
		return true;
	}

	/**
	 * The key the certificate holds, once it has verified; else null.
	 */
	public RsaPublicKeyCertificate getPublicKey() {
		return content == null ? null
				: new RsaPublicKeyCertificate(Arrays.copyOfRange(content, 28, 156), Arrays.copyOfRange(content, 156, 164));
	}

	private static byte[] toBytes(BigInteger value, int length) {
		byte[] raw = value.toByteArray();
		byte[] ret = new byte[length];
		int copy = Math.min(raw.length, length);
		System.arraycopy(raw, raw.length - copy, ret, length - copy, copy);
		return ret;
	}
}

package crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * Stand-in for the tachograph data-file library (outside code): checks a first-generation data
 * signature (RSA PKCS#1 v1.5 over SHA-1) with a public key given as modulus and exponent.
 */
public class SignatureVerifier {

	private final byte[] modulus;
	private final byte[] exponent;

	public SignatureVerifier(byte[] modulus, byte[] exponent) {
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public boolean verify(byte[] data, byte[] signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(data);
			return check.verify(signature);
		} catch (GeneralSecurityException | RuntimeException e) {
			return false;
		}
	}
}

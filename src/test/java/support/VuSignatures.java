package support;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Signed parts of a vehicle unit download in the text form of the data-file stand-in: a vehicle
 * unit key certified through the SignedCards chain, first-generation certificates and data
 * signatures.
 */
public final class VuSignatures {

    private static KeyPair vu;

    private VuSignatures() {
    }

    /** Makes the vehicle unit key once, certified through the chain of SignedCards (whose root key the stand-in is given). */
    public static synchronized void install() throws Exception {
        SignedCards.keys();
        if (vu == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            vu = generator.generateKeyPair();
        }
    }

    /** The entry overview.data: header, both certificates, the content and its signature. */
    public static String overview(byte[] content) throws Exception {
        install();
        byte[] header = { 0x76, 0x01 };
        return "overview.data=" + hex(header) + hex(SignedCards.certificate(SignedCards.memberState, SignedCards.root)) + hex(SignedCards.certificate(vu, SignedCards.memberState))
                + hex(content) + hex(sign(content)) + "\n";
    }

    /** An entry of a signed part (such as eventsAndFaults.data, part 3): header 0x76 part, the content, its signature. */
    public static String block(String key, int part, byte[] content) throws Exception {
        install();
        return key + "=76" + String.format("%02X", part) + hex(content) + hex(sign(content)) + "\n";
    }

    private static byte[] sign(byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(vu.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    public static String hex(byte[] data) {
        StringBuilder ret = new StringBuilder();
        for (byte b : data) {
            ret.append(String.format("%02X", b));
        }
        return ret.toString();
    }
}

package support;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Signed parts of a vehicle unit download in the text form of the data-file stand-in: a root key
 * (named to the stand-in by the system property tacho.rootkey), a member state and a vehicle unit
 * key, first-generation certificates and data signatures.
 */
public final class VuSignatures {

    private static KeyPair root;
    private static KeyPair memberState;
    private static KeyPair vu;

    private VuSignatures() {
    }

    /** Makes the keys once and names the root key to the stand-in. */
    public static synchronized void install() throws Exception {
        if (root != null) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        root = generator.generateKeyPair();
        memberState = generator.generateKeyPair();
        vu = generator.generateKeyPair();
        Path file = Files.createTempFile("rootkey", ".bin");
        byte[] key = new byte[144];
        System.arraycopy(publicKey(root), 0, key, 8, 136);
        Files.write(file, key);
        System.setProperty("tacho.rootkey", file.toString());
    }

    /** The entry overview.data: header, both certificates, the content and its signature. */
    public static String overview(byte[] content) throws Exception {
        install();
        byte[] header = { 0x76, 0x01 };
        return "overview.data=" + hex(header) + hex(certificate(memberState, root)) + hex(certificate(vu, memberState))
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

    /** Modulus 128 and exponent 8 bytes of the key. */
    private static byte[] publicKey(KeyPair pair) {
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        byte[] ret = new byte[136];
        put(key.getModulus(), ret, 0, 128);
        put(key.getPublicExponent(), ret, 128, 8);
        return ret;
    }

    /** The holder's key certified by the issuer: signature with message recovery, the rest, the issuer's reference. */
    private static byte[] certificate(KeyPair holder, KeyPair issuer) throws Exception {
        byte[] content = new byte[164];
        content[0] = 1;
        System.arraycopy(publicKey(holder), 0, content, 28, 136);
        byte[] message = new byte[128];
        message[0] = 0x6A;
        System.arraycopy(content, 0, message, 1, 106);
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(content), 0, message, 107, 20);
        message[127] = (byte) 0xBC;
        RSAPrivateKey key = (RSAPrivateKey) issuer.getPrivate();
        byte[] ret = new byte[194];
        put(new BigInteger(1, message).modPow(key.getPrivateExponent(), key.getModulus()), ret, 0, 128);
        System.arraycopy(content, 106, ret, 128, 58);
        return ret;
    }

    private static void put(BigInteger value, byte[] target, int offset, int length) {
        byte[] raw = value.toByteArray();
        int n = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - n, target, offset + length - n, n);
    }

    public static String hex(byte[] data) {
        StringBuilder ret = new StringBuilder();
        for (byte b : data) {
            ret.append(String.format("%02X", b));
        }
        return ret.toString();
    }
}

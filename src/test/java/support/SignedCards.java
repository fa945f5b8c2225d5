package support;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import certificate.Certificate;
import tacho.app.CardFile;

/**
 * Card downloads as a card read stores them (tacho.app.CardFile elements), with a certificate
 * chain made for the run: a root key (handed to the certificate stand-in through its setting), a
 * member state certificate signed by it, a card certificate signed by that, and every file signed
 * by the card key.
 */
public final class SignedCards {

    static KeyPair root;
    static KeyPair memberState;
    private static KeyPair card;

    private SignedCards() {
    }

    /** The files given as file id, bytes, file id, bytes ...; all signed. */
    public static byte[] card(Object... files) throws Exception {
        keys();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(element(0xC108, certificate(memberState, root), null));
        out.write(element(0xC100, certificate(card, memberState), null));
        for (int i = 0; i < files.length; i += 2) {
            byte[] data = (byte[]) files[i + 1];
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(card.getPrivate());
            signature.update(data);
            out.write(element((Integer) files[i], data, signature.sign()));
        }
        return out.toByteArray();
    }

    /** A card download file of the image. */
    public static Path file(byte[] image) throws Exception {
        Path file = Files.createTempFile("Card", ".ddd");
        Files.write(file, image);
        return file;
    }

    /** EF Identification of a driver card: nation, number, authority, times (seconds), names, BCD birth date. */
    public static byte[] driverIdentification(int nation, String number, String authority, int issue, int validityBegin,
            int expiry, String surname, String firstNames, int birthDate) {
        byte[] id = new byte[143];
        id[0] = (byte) nation;
        put(id, 1, number, 16);
        name(id, 17, authority);
        ByteBuffer.wrap(id, 53, 12).putInt(issue).putInt(validityBegin).putInt(expiry);
        name(id, 65, surname);
        name(id, 101, firstNames);
        ByteBuffer.wrap(id, 137, 4).putInt(birthDate);
        return id;
    }

    /** A 24-byte card event or fault record. */
    public static byte[] record(int type, int begin, int end, int nation, String registration) {
        byte[] record = new byte[24];
        ByteBuffer.wrap(record).put((byte) type).putInt(begin).putInt(end).put((byte) nation).put((byte) 1);
        put(record, 11, registration, 13);
        return record;
    }

    private static void name(byte[] data, int offset, String name) {
        data[offset] = 1;
        put(data, offset + 1, name, 35);
    }

    private static void put(byte[] data, int offset, String text, int length) {
        Arrays.fill(data, offset, offset + length, (byte) ' ');
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }

    private static byte[] element(int fid, byte[] data, byte[] signature) {
        CardFile file = new CardFile(fid, 0);
        file.setData(data);
        if (signature != null) {
            file.setHash(signature);
        }
        return file.toTlv((byte) 0, (byte) 1);
    }

    static synchronized void keys() throws Exception {
        if (root != null) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        root = generator.generateKeyPair();
        memberState = generator.generateKeyPair();
        card = generator.generateKeyPair();
        Path rootKey = Files.createTempFile("rootkey", ".bin");
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        key.write(new byte[8]);
        key.write(publicKey((RSAPublicKey) root.getPublic()));
        Files.write(rootKey, key.toByteArray());
        System.setProperty(Certificate.ROOT_KEY_PROPERTY, rootKey.toString());
    }

    /** Modulus 128 and exponent 8. */
    private static byte[] publicKey(RSAPublicKey key) {
        byte[] ret = new byte[136];
        fit(key.getModulus(), ret, 0, 128);
        fit(key.getPublicExponent(), ret, 128, 8);
        return ret;
    }

    /**
     * A first-generation certificate of the holder's key, signed by the issuer with message
     * recovery: 0x6A, the first 106 content bytes, SHA-1 of the content, 0xBC.
     */
    static byte[] certificate(KeyPair holder, KeyPair issuer) throws Exception {
        byte[] content = new byte[164];
        content[0] = 1;
        System.arraycopy(publicKey((RSAPublicKey) holder.getPublic()), 0, content, 28, 136);
        byte[] message = new byte[128];
        message[0] = 0x6A;
        System.arraycopy(content, 0, message, 1, 106);
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(content), 0, message, 107, 20);
        message[127] = (byte) 0xBC;
        RSAPrivateKey key = (RSAPrivateKey) issuer.getPrivate();
        byte[] certificate = new byte[194];
        fit(new BigInteger(1, message).modPow(key.getPrivateExponent(), key.getModulus()), certificate, 0, 128);
        System.arraycopy(content, 106, certificate, 128, 58);
        return certificate;
    }

    private static void fit(BigInteger value, byte[] target, int offset, int length) {
        byte[] raw = value.toByteArray();
        int copy = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - copy, target, offset + length - copy, copy);
    }
}

/*
 * Builds card images as concatenated CardFile TLV elements, for tests and for main, which writes a
 * workshop card with its PIN file. The card builders pass image() a card type, the application
 * identification and alternating file id / data pairs; image() lays down the fixed leading files,
 * then each pair, signing through element(). All signed elements of a run share the one RSA key
 * pair held in the static field key, created on first use. licenceCard calls element() directly
 * and signs nothing.
 */
package support;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import tacho.app.CardFile;

/**
 * Card images for the smart-card stand-in (smartcard.ImageCardProvider): every file of a card as
 * CardFile elements, signed files with their SHA1withRSA signature under a key made for the run.
 * main(folder) writes the workshop card the README's try uses, with its PIN file.
 */
public final class CardImages {

    /**
     * Written next to the workshop card image as its .pin file.
     */
    public static final String PIN = "1234";
    /**
     * Created on the first signed element and reused, so every signature in one run comes from the
     * same key.
     */
    private static KeyPair key;

    private CardImages() {
    }

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]);
        // Files.write creates or truncates, so rerunning over the same folder replaces both files.
        Files.write(folder.resolve("workshop-card.ddd"), workshopCard("D123456789012000", "SCHMIDT", "KARL"));
        Files.writeString(folder.resolve("workshop-card.ddd.pin"), PIN + "\n");
    }

    /** A workshop card with two calibration records (5 calibrations in all, the newest in slot 1), each due two years on. */
    public static byte[] workshopCard(String cardNumber, String surname, String firstName) throws Exception {
        // A 3-byte header followed by two 105-byte slots, 213 bytes in all.
        byte[] calibration = new byte[3 + 2 * 105];
        calibration[1] = 5;
        calibration[2] = 1;
        for (int slot = 0; slot < 2; slot++) {
            // Slot 0 starts at byte 3 and slot 1 at byte 108; the appended slot digit makes the
            // two 17-character VINs differ in their last character.
            put(calibration, 3 + slot * 105 + 1, "WDB9634031L12345" + slot);
            // Two big-endian ints at slot offset 65; the second is 63,072,000 seconds (730 days)
            // after the first, and adding the slot number keeps the two slots one second apart.
            ByteBuffer.wrap(calibration, 3 + slot * 105 + 65, 8).putInt(1709288100 + slot).putInt(1772360100 + slot);
        }
        // Integer literals autobox to Integer, which is what image() casts each file id to.
        return image(2, new byte[] {2, 0, 1, 1, 1, 0, 64, 0, 2, 2, 2},
                0x0520, identification(211, cardNumber, "WERKSTATT", "HAUPTSTR 1", surname, firstName),
                0x050E, new byte[] {0, 3}, 0x050A, calibration, 0x0502, new byte[144], 0x0503, new byte[48],
                0x0504, new byte[68], 0x0505, new byte[64], 0x0506, new byte[21], 0x0507, new byte[19],
                0x0508, new byte[46], 0x0522, new byte[10]);
    }

    public static byte[] driverCard(String cardNumber, String surname, String firstName) throws Exception {
        return image(1, new byte[] {1, 0, 1, 1, 1, 0, 64, 0, 2, 2},
                0x0520, identification(143, cardNumber, surname, firstName), 0x050E, new byte[4], 0x0521, new byte[53],
                0x0502, new byte[144], 0x0503, new byte[48], 0x0504, new byte[68], 0x0505, new byte[64],
                0x0506, new byte[21], 0x0507, new byte[19], 0x0508, new byte[46], 0x0522, new byte[280]);
    }

    public static byte[] companyCard(String cardNumber, String companyName) throws Exception {
        return image(4, new byte[] {4, 0, 1, 0, 2},
                0x0520, identification(139, cardNumber, companyName, "HAFENSTR 2"), 0x050D, new byte[2 + 2 * 46]);
    }

    /** A licence card: header (1 licence, 2 log records), one licence of 5 for module 1, an empty log. */
    public static byte[] licenceCard() throws Exception {
        byte[] licence = new byte[28];
        licence[0] = 1;
        licence[3] = 5;
        // The range end is exclusive, so bytes 8 to 11 become 0xFF.
        Arrays.fill(licence, 8, 12, (byte) -1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(element(0x0601, new byte[] {0, 1, 2}, false));
        out.write(element(0x0602, licence, false));
        // 1 + 2 * 13 = 27 zero bytes.
        out.write(element(0x0603, new byte[1 + 2 * 13], false));
        return out.toByteArray();
    }

    /** EF ICC, EF IC, certificates, application identification, then the files given (all signed). */
    private static byte[] image(int type, byte[] applicationIdentification, Object... files) throws Exception {
        byte[] icc = new byte[25];
        // Bytes 1 to 4 hold 0x123456 plus the card type, so a workshop card (type 2) gets 0x123458
        // and each card type a different value.
        ByteBuffer.wrap(icc, 1, 4).putInt(0x123456 + type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // EF ICC, EF IC and both certificate files are unsigned; everything from the application
        // identification on is signed.
        out.write(element(0x0002, icc, false));
        out.write(element(0x0005, new byte[8], false));
        out.write(element(0xC100, new byte[194], false));
        out.write(element(0xC108, new byte[194], false));
        out.write(element(0x0501, applicationIdentification, true));
        // The varargs must alternate Integer and byte[]; an odd count throws
        // ArrayIndexOutOfBoundsException and another type throws ClassCastException.
        for (int i = 0; i < files.length; i += 2) {
            out.write(element((Integer) files[i], (byte[]) files[i + 1], true));
        }
        return out.toByteArray();
    }

    private static byte[] element(int fid, byte[] data, boolean signed) throws Exception {
        CardFile file = new CardFile(fid, 0);
        file.setData(data);
        // The SHA1withRSA signature covers only the data bytes and is stored through setHash.
        if (signed) {
            if (key == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                key = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key.getPrivate());
            signature.update(data);
            file.setHash(signature.sign());
        }
        return file.toTlv((byte) 0, (byte) 1);
    }

    /** Nation 13, card number, issue 2020-01-01, expiry 2035-01-01, then names of code page 1. */
    private static byte[] identification(int size, String cardNumber, String... names) {
        byte[] id = new byte[size];
        // Bytes 0 to 64 stay zero while the name area is space-filled, so unused name bytes read
        // as spaces.
        Arrays.fill(id, 65, size, (byte) ' ');
        id[0] = 13;
        put(id, 1, cardNumber);
        // The two ints land at bytes 53 and 61; bytes 57 to 60 stay zero.
        ByteBuffer.wrap(id, 53, 4).putInt(1577836800);
        ByteBuffer.wrap(id, 61, 4).putInt(2051222400);
        // Each name takes 36 bytes, a code-page byte then 35 text bytes, from 65 + 36 * i; four
        // workshop names end at byte 209, within its 211 bytes, and two names end at 137, within
        // 139 and 143.
        for (int i = 0; i < names.length; i++) {
            id[65 + 36 * i] = 1;
            put(id, 66 + 36 * i, names[i]);
        }
        return id;
    }

    private static void put(byte[] target, int offset, String text) {
        // Characters outside ISO-8859-1 become '?'; there is no padding or truncation, so text
        // longer than the room left throws from arraycopy.
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, target, offset, b.length);
    }
}

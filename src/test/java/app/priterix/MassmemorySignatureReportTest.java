/*
 * Parses a vehicle unit download given as key=value text, runs DeviceMaster over it and builds a
 * MassmemorySignatureReport with a flag that is true when the run left no error. The tests read
 * verdicts from the report's signature and activity tables or print it. The signed overview comes
 * from VuSignatures. Each changed variant flips one hex digit at a computed offset, so the two
 * checks differ in exactly one byte of signed content. The print test creates a DriveManager
 * before printing.
 */
package app.priterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.junit.Test;

import app.i18n.Translations;
import app.core.DriveManager;
import device.DeviceMaster;
import support.Printouts;
import support.Ui;
import support.VuSignatures;

/**
 * The signature check of a vehicle unit download, as the quick check tab makes it.
 */
public class MassmemorySignatureReportTest {

    /**
     * Puts the format line and a fixed download time in front of the given data, then configures
     * and runs the parser before the report reads it.
     */
    private static MassmemorySignatureReport check(String overviewData) {
        DeviceMaster deviceMaster = new DeviceMaster(("format=vu-download/1\noverview.downloadTime=2024-03-01T10:15:00Z\n"
                + overviewData).getBytes(StandardCharsets.UTF_8));
        deviceMaster.configure();
        deviceMaster.run();
        return new MassmemorySignatureReport(deviceMaster, new SignaturePanel(false), deviceMaster.getError() == null);
    }

    private static Object overviewResult(MassmemorySignatureReport report) {
        // The overview's verdict sits in the first signature table, row 0, column 2.
        return report.getSignatureTable()[0].getValueAt(0, 2);
    }

    @Test
    public void aSignedDownloadVerifiesAndAChangedOneDoesNot() throws Exception {
        String overview = VuSignatures.overview("WDB9634031L123456 B-XY123".getBytes(StandardCharsets.ISO_8859_1));
        MassmemorySignatureReport signed = check(overview);
        assertFalse(signed.isNotOk());
        assertEquals(Translations.getInstance().translate("WORKSHOP.CALIBRATION.OK"), overviewResult(signed));

        // one byte of the signed content changed after the two certificates
        int content = "overview.data=".length() + 2 * (2 + 194 + 194);
        char c = overview.charAt(content);
        // A '0' becomes '1' and any other digit becomes '0', so the character always changes and
        // the signature can no longer match.
        MassmemorySignatureReport changed = check(overview.substring(0, content) + (c == '0' ? '1' : '0') + overview.substring(content + 1));
        assertTrue(changed.isNotOk());
        assertEquals(BaseDataPanel.STATE_NOK, changed.getSignatureState());
        assertEquals(Translations.getInstance().translate("WORKSHOP.CALIBRATION.NOK"), overviewResult(changed));
    }

    @Test
    public void aDayIsNokWhenAnEarlierOfItsSignedBlocksWasChangedThoughTheLastVerifies() throws Exception {
        String head = VuSignatures.overview("WDB9634031L123456 B-XY123".getBytes(StandardCharsets.ISO_8859_1))
                + "activities=2024-02-28T00:00:00Z\n";
        // The first four bytes of each block are this day start in epoch seconds, which
        // ByteBuffer.putInt writes big-endian.
        int day = (int) Instant.parse("2024-02-28T00:00:00Z").getEpochSecond();
        // two blocks of the day: time 4, odometer 3, then empty card insertions, activity changes,
        // places and specific conditions
        String morning = VuSignatures.block("activity.data.1", 2, ByteBuffer.allocate(14).putInt(day).put(new byte[] { 0, 0x30, 0x39 }).array()).trim();
        String evening = VuSignatures.block("", 2, ByteBuffer.allocate(14).putInt(day).put(new byte[] { 0, 0x30, 0x60 }).array()).substring(1);
        String ok = Translations.getInstance().translate("WORKSHOP.CALIBRATION.OK");
        MassmemorySignatureReport signed = check(head + morning + evening);
        assertEquals(ok, signed.getSignatureTable()[0].getValueAt(0, 1));
        // While both blocks are intact, the overview and the day both verify.
        assertEquals(ok, signed.getActivityTable()[0].getValueAt(0, 1));

        // the last odometer byte of the first block changed after signing
        int odometer = "activity.data.1=7602".length() + 2 * 7 - 1;
        char c = morning.charAt(odometer);
        MassmemorySignatureReport changed = check(head + morning.substring(0, odometer) + (c == '0' ? '1' : '0') + morning.substring(odometer + 1) + evening);
        String nok = Translations.getInstance().translate("WORKSHOP.CALIBRATION.NOK");
        // The day is reported NOK even though the evening block, left unchanged, still verifies.
        assertEquals(nok, changed.getSignatureTable()[0].getValueAt(0, 1));
        assertEquals(nok, changed.getActivityTable()[0].getValueAt(0, 1));
    }

    @Test
    public void thePrintShowsTranslatedLabels() throws Exception {
        DriveManager.create(Ui.startDrive());
        String text = Printouts.text(Printouts.print(check(VuSignatures.overview("WDB9634031L123456 B-XY123".getBytes(StandardCharsets.ISO_8859_1)))));
        assertTrue(text, text.contains(Translations.translate("VIEWER.VU_CERTIFICATE")));
        assertTrue(text.contains(Translations.translate("VIEWER.SIGN_OVERVIEW")));
        // No untranslated key with the VIEWER. prefix may remain in the printed text.
        assertFalse(text.contains("VIEWER."));
    }
}

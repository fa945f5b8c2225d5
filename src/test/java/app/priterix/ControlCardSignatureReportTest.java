/*
 * Builds a signed driver card image, optionally with one file's first data byte changed after
 * signing. It then parses the image and checks the signature results on a panel, in the report's
 * table model and in its printout. The card helper walks the image as records: a two-byte id, a
 * third byte, a two-byte length, then the data. It changes only the matching record whose third
 * byte is 0. One test expects the altered events file as NOK, the missing places file as UNKNOWN
 * and every other row as OK; the other expects an unaltered card to pass.
 */
package app.priterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.DriveManager;
import app.i18n.Translations;
import app.table.ReportTableModel;
import card.CardDataInterface;
import cardreader.CardParserFactory;
import support.Printouts;
import support.SignedCards;
import support.Ui;

/**
 * The signature check of a card download: the certificates, then each signed file, each result
 * in its own place on the panel, in the table and in the print.
 */
public class ControlCardSignatureReportTest {

    /**
     * The expected texts come from the translations, so the assertions hold in whatever language
     * is active.
     */
    private static final String OK = Translations.translate("WORKSHOP.CALIBRATION.OK");
    private static final String NOK = Translations.translate("WORKSHOP.CALIBRATION.NOK");
    private static final String UNKNOWN = Translations.translate("WORKSHOP.CALIBRATION.UNKNOWN");

    @BeforeClass
    public static void startDrive() throws Exception {
        DriveManager.create(Ui.startDrive());
    }

    /** A driver card download with every signed file but the places; one file may be altered after signing. */
    private static CardDataInterface card(int alteredFile) throws Exception {
        // The content array pairs each id with its data, the id at 2i and the data at 2i + 1.
        int[] files = {0x0501, 0x050E, 0x0522, 0x0507, 0x0504, 0x0505, 0x0521, 0x0502, 0x0503, 0x0520};
        Object[] content = new Object[files.length * 2];
        for (int i = 0; i < files.length; i++) {
            content[2 * i] = files[i];
            // The index in the second byte gives each file different data.
            content[2 * i + 1] = new byte[] {1, (byte) i, 2, 3};
        }
        // Slot 19 is 2 × 9 + 1, the data of the last id 0x0520, which is replaced by
        // identification data.
        content[19] = SignedCards.driverIdentification(13, "D100000012345600", "KBA", 0, 0, 0, "MUSTER", "MAX", 0);
        byte[] image = SignedCards.card(content);
        // Each step skips 5 header bytes plus the big-endian length from bytes 3 and 4; for
        // example, length bytes 0x00 0x04 give a step of 9.
        for (int pos = 0; pos < image.length; pos += 5 + ((image[pos + 3] & 0xFF) << 8 | image[pos + 4] & 0xFF)) {
            // card(0) serves as the unaltered card, since 0 is none of the listed ids.
            if (((image[pos] & 0xFF) << 8 | image[pos + 1] & 0xFF) == alteredFile && image[pos + 2] == 0) {
                image[pos + 5]++;
            }
        }
        CardDataInterface card = CardParserFactory.create(SignedCards.file(image).toString(), 0);
        card.prepare();
        return card;
    }

    private static String label(String key) {
        return Translations.translate("VIEWER." + key);
    }

    @Test
    public void eachFileShowsItsOwnResult() throws Exception {
        SignatureDetailsPanel panel = new SignatureDetailsPanel();
        // Only 0x0502 is altered, and the checks below expect just the events row to show NOK.
        ControlCardSignatureReport report = new ControlCardSignatureReport(card(0x0502), panel, true);

        Map<String, String> shown = Printouts.rows(panel);
        assertEquals(NOK, shown.get(label("SIGN_EVENTS_DATA")));
        // The places file is left out of the image, so its result is UNKNOWN rather than NOK.
        assertEquals(UNKNOWN, shown.get(label("SIGN_PLACES")));
        for (String ok : new String[] {"CA_CERTIFICATE", "CARD_CERTIFICATE", "SIGN_APPLICATION_IDENTIFICATION",
                "SIGN_DOWNLOAD_DRIVER", "SIGN_SPECIFIC_COND", "SIGN_CURRENT_USAGE", "SIGN_DRIVER_ACTIVITY",
                "SIGN_VEHICLE_USED", "SIGN_DRIVING_LICENSE_INFO", "SIGN_FAULTS_DATA", "SIGN_IDENTIFICATION",
                "PARSING_STATE"}) {
            // The key itself is the assertion message, naming the row that failed.
            assertEquals(ok, OK, shown.get(label(ok)));
        }
        assertTrue(report.isNotOk());

        ReportTableModel table = report.getSignatureTable()[0];
        assertEquals(NOK, table.getValueAt(0, table.findColumn("signEventsData")));
        assertEquals(OK, table.getValueAt(0, table.findColumn("signFaultsData")));
        assertEquals(UNKNOWN, table.getValueAt(0, table.findColumn("signPlaces")));

        // In the printout, each label sits on its own line with its result on the next.
        String text = Printouts.text(Printouts.print(report));
        assertTrue(text, text.contains(label("SIGN_EVENTS_DATA") + "\n" + NOK + "\n"));
        assertTrue(text.contains(label("SIGN_IDENTIFICATION") + "\n" + OK + "\n"));
        // The holder's names from slot 19 are printed in the reverse order, first name first.
        assertTrue(text.contains("MAX MUSTER"));
    }

    @Test
    public void anUnalteredCardPasses() throws Exception {
        ControlCardSignatureReport report = new ControlCardSignatureReport(card(0), new SignatureDetailsPanel(), true);
        assertFalse(report.isNotOk());
        // A card without changes gives the panel's OK state.
        assertEquals(BaseDataPanel.STATE_OK, report.getCheckState());
    }
}

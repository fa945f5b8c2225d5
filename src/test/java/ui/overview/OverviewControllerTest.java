/*
 * Builds a driver card image and a company card image, parses each into a prepared card, and lets
 * an OverviewController fill a JPanelOverviewCommonData with it. The tests then read the rows of
 * each titled box back as label/value maps and check which boxes are visible for the card type.
 * Expected dates are formatted with the same DateFormats instance and labels come from the same
 * Translations, so the expectations follow the running locale rather than fixed strings. Both
 * tests go through the same helpers: overview builds the panel, box finds a section, and label
 * turns a key into its shown text.
 */
package ui.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.time.Instant;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.junit.Test;

import app.form.theme.DateFormats;
import app.i18n.Translations;
import card.CardDataInterface;
import cardreader.CardParserFactory;
import support.CardImages;
import support.Printouts;
import support.SignedCards;
import ui.panels.JPanelOverviewCommonData;

/**
 * The common data of a card download: a driver card's identification with its holder, vehicle
 * data and driving licence; a company card's identification with its details.
 */
public class OverviewControllerTest {

    /**
     * Card issue time in epoch seconds. It is cast to int because the card times are four-byte
     * values, as the putInt below writes them. Other times are offsets from it, e.g. ISSUE + 60
     * for the validity begin.
     */
    private static final int ISSUE = (int) Instant.parse("2020-01-01T00:00:00Z").getEpochSecond();

    /**
     * Row and box labels live under the VIEWER. prefix, so NATION resolves to the translated text
     * the panel shows beside the nation.
     */
    private static String label(String key) {
        return Translations.translate("VIEWER." + key);
    }

    /**
     * The image is written to a file and parsed at index 0. The card is prepared before the
     * controller is made, so the controller fills the panel from parsed data. The returned panel
     * already holds the shown values.
     */
    private static JPanelOverviewCommonData overview(byte[] image) throws Exception {
        CardDataInterface card = CardParserFactory.create(SignedCards.file(image).toString(), 0);
        card.prepare();
        JPanelOverviewCommonData panel = new JPanelOverviewCommonData(Translations.getInstance());
        new OverviewController(Translations.getInstance(), card, panel);
        return panel;
    }

    /** The box of the panel with the title. */
    private static JPanel box(JPanelOverviewCommonData panel, String titleKey) {
        // Only direct children are searched. Every JPanel child is taken to carry a TitledBorder,
        // since the border is cast without a check.
        for (Component box : panel.getComponents()) {
            if (box instanceof JPanel && ((TitledBorder) ((JPanel) box).getBorder()).getTitle().equals(label(titleKey))) {
                return (JPanel) box;
            }
        }
        // A missing box fails the test with the title key as its message.
        throw new AssertionError(titleKey);
    }

    @Test
    public void aDriverCardShowsItsHolderVehicleDataAndLicence() throws Exception {
        // Vehicle data is 2 bytes followed by a 31-byte record. A four-byte time sits 10 bytes
        // into the record, set one day (86400 s) after ISSUE; the VEHICLE_DATA box shows it as
        // DATE.
        byte[] vehicles = new byte[2 + 31];
        ByteBuffer.wrap(vehicles, 2 + 10, 4).putInt(ISSUE + 86400);
        // The 53-byte licence block has byte 0 set to 1, the authority text from offset 1, and at
        // offset 36 the nation 13, the same value the identification uses and the panel shows as
        // D. The 11-character licence number follows from offset 37.
        byte[] licence = new byte[53];
        licence[0] = 1;
        System.arraycopy("LRA MUENCHEN".getBytes(), 0, licence, 1, 12);
        licence[36] = 13;
        System.arraycopy("B072RRE2I55".getBytes(), 0, licence, 37, 11);
        // The identification gets nation 13, the 16-character card number, the authority, and the
        // issue, validity-begin and expiry times (157680000 s is five 365-day years). Then come
        // surname, first name and the birth date packed as 0x19800315, i.e. 1980-03-15.
        JPanelOverviewCommonData panel = overview(SignedCards.card(0x0501, new byte[] {1, 0, 1, 1, 1, 0, 64, 0, 2, 2},
                0x0520, SignedCards.driverIdentification(13, "D100000012345600", "KBA", ISSUE, ISSUE + 60, ISSUE + 157680000,
                        "MUSTER", "MAX", 0x19800315),
                0x0505, vehicles, 0x0521, licence));

        Map<String, String> card = Printouts.rows(box(panel, "CARD_IDENTIFICATION"));
        assertEquals("D", card.get(label("NATION")));
        // The card number is shown as its first 14 characters, " - " and its last two:
        // D100000012345600 becomes D1000000123456 - 00.
        assertEquals("D1000000123456 - 00", card.get(label("CARD_IDENTIFICATION")));
        assertEquals("MAX MUSTER", card.get(label("CARD_HOLDER")));
        assertEquals("KBA", card.get(label("ISSUING_AUTHORITY")));
        assertEquals(DateFormats.getInstance().formatDateTime((ISSUE + 60) * 1000L), card.get(label("VALIDITY_BEGIN")));
        // GregorianCalendar months count from zero, so 2 is March, matching the packed birth date.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, DateFormats.getInstance().getLocale())
                .format(new GregorianCalendar(1980, 2, 15).getTime()), Printouts.rows(box(panel, "HOLDER_DETAILS")).get(label("BIRTH_DATE")));
        assertEquals(DateFormats.getInstance().formatDateTime((ISSUE + 86400) * 1000L),
                Printouts.rows(box(panel, "VEHICLE_DATA")).get(label("DATE")));
        Map<String, String> licenceShown = Printouts.rows(box(panel, "DRIVING_LICENCE"));
        assertEquals("B072RRE2I55", licenceShown.get(label("LICENCE_NUMBER")));
        assertEquals("LRA MUENCHEN", licenceShown.get(label("ISSUING_AUTHORITY")));
        // A driver card shows holder, vehicle and licence boxes and hides the company card
        // details.
        assertTrue(box(panel, "HOLDER_DETAILS").isVisible());
        assertFalse(box(panel, "CARD_DETAILS").isVisible());
        assertTrue(box(panel, "VEHICLE_DATA").isVisible());
        assertTrue(box(panel, "DRIVING_LICENCE").isVisible());
    }

    @Test
    public void aCompanyCardShowsItsDetails() throws Exception {
        JPanelOverviewCommonData panel = overview(CardImages.companyCard("D200000012345600", "SPEDITION NORD"));

        Map<String, String> card = Printouts.rows(box(panel, "CARD_IDENTIFICATION"));
        assertEquals("D2000000123456 - 00", card.get(label("CARD_IDENTIFICATION")));
        // The company image's issue time must equal ISSUE for this row to match.
        assertEquals(DateFormats.getInstance().formatDateTime(ISSUE * 1000L), card.get(label("ISSUE_DATE")));
        Map<String, String> details = Printouts.rows(box(panel, "CARD_DETAILS"));
        assertEquals("SPEDITION NORD", details.get(label("REFERENCE")));
        // The description row uses the plain DESCRIPTION key, not the VIEWER. prefix.
        assertEquals("HAFENSTR 2", details.get(Translations.translate("DESCRIPTION")));
        // The visibility is the reverse of the driver card: only the card details box shows.
        assertFalse(box(panel, "HOLDER_DETAILS").isVisible());
        assertTrue(box(panel, "CARD_DETAILS").isVisible());
        assertFalse(box(panel, "VEHICLE_DATA").isVisible());
    }
}

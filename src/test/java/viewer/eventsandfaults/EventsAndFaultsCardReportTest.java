/*
 * Builds a driver card image holding an events file and a faults file, prepares it, and hands it
 * with an EventsFaultsPanel to an EventsAndFaultsCardReport for the UTC zone. The test then reads
 * the report's table model, selects a row in the panel to read its detail fields, prints the
 * report to text and checks the export file name. The drive is set up once for the class before
 * any card is parsed.
 */
package viewer.eventsandfaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.DriveManager;
import app.form.theme.AnnexDescriptions;
import app.i18n.Translations;
import app.table.ReportTableModel;
import card.CardDataInterface;
import cardreader.CardParserFactory;
import panels.EventsFaultsPanel;
import support.Printouts;
import support.SignedCards;
import support.Ui;

/**
 * The events and faults of a driver card download: the used records with code, times and
 * vehicle, the selected record's vehicle, and the print with the card holder.
 */
public class EventsAndFaultsCardReportTest {

    /**
     * Cast to int because the card record times are four-byte values.
     */
    private static final int FEB_1 = (int) Instant.parse("2024-02-01T10:00:00Z").getEpochSecond();

    @BeforeClass
    public static void startDrive() throws Exception {
        // The DriveManager is created once from a fresh start drive, before any test builds a
        // report.
        DriveManager.create(Ui.startDrive());
    }

    /**
     * The records are concatenated and two 24-byte zero records are appended. The report must
     * leave those out: three used records give three rows.
     */
    private static byte[] records(byte[]... records) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] record : records) {
            out.write(record);
        }
        out.write(new byte[48]); // two unused records
        return out.toByteArray();
    }

    @Test
    public void theUsedRecordsAreListedWithTheirVehicleAndPrinted() throws Exception {
        // The events file holds 0x02 (ten minutes, vehicle B-XY123, nation 13) and 0x05, whose end
        // is 0xFFFFFFFF (still running, vehicle PARIS-1, nation 17). The faults file holds 0x31
        // from FEB_1 + 3600 to + 3700.
        byte[] image = SignedCards.card(0x0501, new byte[] {1, 0, 1, 1, 1, 0, 64, 0, 2, 2},
                0x0520, SignedCards.driverIdentification(13, "D100000012345600", "KBA", FEB_1, FEB_1, FEB_1 + 100000000,
                        "MUSTER", "MAX", 0x19800315),
                0x0502, records(SignedCards.record(0x02, FEB_1, FEB_1 + 600, 13, "B-XY123"),
                        SignedCards.record(0x05, FEB_1 + 7200, (int) 0xFFFFFFFFL, 17, "PARIS-1")),
                0x0503, records(SignedCards.record(0x31, FEB_1 + 3600, FEB_1 + 3700, 13, "B-XY123")));
        CardDataInterface card = CardParserFactory.create(SignedCards.file(image).toString(), 0);
        card.prepare();
        EventsFaultsPanel panel = new EventsFaultsPanel(Translations.getInstance(), true);
        EventsAndFaultsCardReport report = new EventsAndFaultsCardReport(Translations.getInstance(), card, panel, "UTC");

        ReportTableModel table = report.getTableView();
        // The table model lists events before faults, so 0x31 is the last row even though it began
        // before 0x05. Column 5 holds the code as two hex digits.
        assertEquals(3, table.getRowCount());
        assertEquals("02", table.getValueAt(0, 5));
        assertEquals("05", table.getValueAt(1, 5));
        assertEquals("31", table.getValueAt(2, 5));
        assertEquals(AnnexDescriptions.getInstance().getDescription(0x31), table.getValueAt(2, 4));
        // Printouts.seconds turns the shown end of 0x31 back into epoch seconds: FEB_1 + 3700.
        assertEquals(FEB_1 + 3700L, Printouts.seconds(table.getValueAt(2, 3)));
        // The 0xFFFFFFFF end of the running event is shown as an empty cell.
        assertEquals("", table.getValueAt(1, 3));

        // shown by begin time: the fault is the second row, the running event the last
        panel.selectRow(2);
        // Panel row 2 is the running 0x05 event, so its details hold the vehicle PARIS-1 and
        // nation 17 shown as F.
        List<String> details = Printouts.fields(panel);
        assertTrue(details.toString(), details.contains("F"));
        assertTrue(details.contains("PARIS-1"));

        String text = Printouts.text(Printouts.print(report));
        assertTrue(text, text.contains("MUSTER MAX"));
        // The print shows a vehicle as nation and registration, "D / B-XY123" for nation 13.
        assertTrue(text.contains("D / B-XY123"));
        assertTrue(text.contains(AnnexDescriptions.getInstance().getDescription(0x05)));
        // The export name is built as EXP_, surname_first name_, then the shown card number with
        // its spaces turned to underscores.
        assertTrue(report.getExportFileName(), report.getExportFileName().startsWith("EXP_MUSTER_MAX_D1000000123456_-_00_"));
    }
}

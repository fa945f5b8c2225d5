/*
 * Writes a download as key=value text with one line per record and one card holder entry, then
 * parses it through DeviceMasterFactory. The tests build events and faults reports over it and
 * check the table rows, the detail fields of the selected record, the printed text and the PDF
 * export. The download helper is reused by the overspeeding test. A second test covers a download
 * without records, and a card report built from a signed driver card image.
 */
package app.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
import device.DeviceMaster;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import panels.EventsFaultsPanel;
import panels.OverspeedingPanel;
import support.CardImages;
import support.Printouts;
import support.SignedCards;
import support.Ui;
import viewer.eventsandfaults.EventsAndFaultsCardReport;
import vu.DeviceMasterFactory;

/**
 * The events and faults of a vehicle unit download: events first, then faults, each with its code
 * and times; the selected record's cards with their holders; and the print of all records.
 */
public class EventsAndFaultsReportTest {

    @BeforeClass
    public static void startDrive() throws Exception {
        DriveManager.create(Ui.startDrive());
    }

    /** A download in the text form of the data-file stand-in, parsed as the program parses it. */
    static DeviceMaster download(String records) throws Exception {
        // The file is written to disk because DeviceMasterFactory takes a path. Configure and run
        // are called before the report reads the parsed data.
        Path file = Files.createTempFile("vu", ".ddd");
        Files.write(file, ("format=vu-download/1\noverview.downloadTime=2024-03-01T10:15:00Z\noverview.vin=WDB9634031L123456\n"
                + "overview.vrn=B-XY123\noverview.nation=13\neventsAndFaults=true\ncard.D100000012345600=Muster, Max\n"
                + records).getBytes(StandardCharsets.UTF_8));
        DeviceMaster deviceMaster = DeviceMasterFactory.create(file.toString());
        deviceMaster.configure();
        deviceMaster.run();
        return deviceMaster;
    }

    @Test
    public void eventsAndFaultsAreListedWithTheirCardsAndPrinted() throws Exception {
        // The first field of each record is its code. Fault 53 is shown as "35" in column 5, which
        // is its value as two hex digits (53 = 0x35).
        DeviceMaster deviceMaster = download(
                "event.1=7,2024-02-01T10:00:00Z,2024-02-01T10:06:00Z,13/D100000012345600,0,2,13/D100000012345600,,\n"
                + "event.2=5,2024-02-03T08:00:00Z,2024-02-03T08:01:00Z,,3,0,,17/F200000000000100,\n"
                + "fault.1=53,2024-02-02T12:00:00Z,open,\n");
        EventsFaultsPanel panel = new EventsFaultsPanel(Translations.getInstance(), false);
        EventsAndFaultsReport report = new EventsAndFaultsReport(Translations.getInstance(), deviceMaster, panel, "UTC");

        ReportTableModel table = report.getTable();
        // Both events come first and the fault last, even though the fault's date lies between
        // them, so events are not merged with faults by time.
        assertEquals(3, table.getRowCount());
        assertEquals("07", table.getValueAt(0, 5));
        assertEquals("05", table.getValueAt(1, 5));
        assertEquals("35", table.getValueAt(2, 5));
        // Column 2 holds the begin time and column 3 the end time.
        assertEquals(Instant.parse("2024-02-01T10:00:00Z").getEpochSecond(), Printouts.seconds(table.getValueAt(0, 2)));
        assertEquals(Instant.parse("2024-02-03T08:01:00Z").getEpochSecond(), Printouts.seconds(table.getValueAt(1, 3)));

        // the first row shown (the earliest) is selected: its driver card at begin and end, with holder
        List<String> details = Printouts.fields(panel);
        assertEquals(2, details.stream().filter("Muster, Max"::equals).count());
        // The 16-character number D100000012345600 is shown as its first 14 characters, " - ",
        // then the last two.
        assertEquals(2, details.stream().filter("D1000000123456 - 00"::equals).count());
        assertTrue(details.contains("D"));
        assertTrue(details.contains("2"));
        assertTrue(details.contains(AnnexDescriptions.getInstance().getRecordPurpose(0)));

        // Row 2 of the panel shows the card of event.2 and record purpose 3.
        panel.selectRow(2);
        details = Printouts.fields(panel);
        assertTrue(details.contains("F2000000000001 - 00"));
        assertTrue(details.contains("F"));
        assertTrue(details.contains(AnnexDescriptions.getInstance().getRecordPurpose(3)));

        JasperPrint print = Printouts.print(report);
        String text = Printouts.text(print);
        assertTrue(text, text.contains(AnnexDescriptions.getInstance().getDescription(7)));
        assertTrue(text.contains(AnnexDescriptions.getInstance().getDescription(0x35)));
        // In the print the card number and its holder appear on consecutive lines.
        assertTrue(text.contains("D D1000000123456 - 00\nMuster, Max"));
        assertTrue(text.contains("B-XY123"));
        // A valid PDF export starts with the %PDF header.
        assertEquals("%PDF", new String(JasperExportManager.exportReportToPdf(print), 0, 4, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void downloadsWithoutRecordsShowEmptyTablesAndPrint() throws Exception {
        DeviceMaster deviceMaster = download("");
        EventsAndFaultsReport events = new EventsAndFaultsReport(Translations.getInstance(), deviceMaster,
                new EventsFaultsPanel(Translations.getInstance(), false), "UTC");
        // Without records, the events table still has a row, and its column 4 is empty.
        assertEquals("", events.getTable().getValueAt(0, 4));
        assertTrue(Printouts.text(Printouts.print(events)).contains("B-XY123"));

        OverspeedingReport overspeeding = new OverspeedingReport(Translations.getInstance(), deviceMaster,
                new OverspeedingPanel(Translations.getInstance()), "UTC");
        assertTrue(Printouts.text(Printouts.print(overspeeding)).contains("B-XY123"));

        // The card is parsed from a signed image, and prepare is called before the report is built
        // from it.
        CardDataInterface card = CardParserFactory.create(SignedCards.file(CardImages.driverCard("D100000012345600", "MUSTER", "MAX")).toString(), 0);
        card.prepare();
        String text = Printouts.text(Printouts.print(new EventsAndFaultsCardReport(Translations.getInstance(), card,
                new EventsFaultsPanel(Translations.getInstance(), true), "UTC")));
        assertTrue(text, text.contains("MUSTER"));
    }
}

/*
 * Reuses the events test's download helper to parse two overspeeding records plus the unit's
 * overspeeding control data. The test checks the table values, the details shown for each selected
 * row and the printed text.
 */
package app.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.DriveManager;
import app.i18n.Translations;
import app.table.ReportTableModel;
import panels.OverspeedingPanel;
import support.Printouts;
import support.Ui;

/**
 * The overspeeding records of a vehicle unit download: speeds and times in the table, the
 * selected record's card and the unit's overspeeding control data, and the print.
 */
public class OverspeedingReportTest {

    @BeforeClass
    public static void startDrive() throws Exception {
        DriveManager.create(Ui.startDrive());
    }

    @Test
    public void overspeedingsAreListedWithTheirCardAndPrinted() throws Exception {
        OverspeedingPanel panel = new OverspeedingPanel(Translations.getInstance());
        OverspeedingReport report = new OverspeedingReport(Translations.getInstance(), EventsAndFaultsReportTest.download(
                "overspeeding.1=7,2024-02-05T09:00:00Z,2024-02-05T09:02:00Z,98,91,1,13/D100000012345600\n"
                + "overspeeding.2=7,2024-02-04T09:00:00Z,2024-02-04T09:03:00Z,105,95,0,\n"
                + "overspeeding.firstSince=2024-01-10T00:00:00Z\noverspeeding.lastControl=2024-01-09T08:00:00Z\n"
                + "overspeeding.numberSince=2\n"), panel, "UTC");

        ReportTableModel table = report.getTable();
        assertEquals(2, table.getRowCount());
        // Row 0 holds overspeeding.1, whose fourth to sixth fields 98, 91 and 1 appear in columns
        // 5 to 7. Row 1 holds the end time of overspeeding.2.
        assertEquals("98", table.getValueAt(0, 5));
        assertEquals("91", table.getValueAt(0, 6));
        assertEquals("1", table.getValueAt(0, 7));
        assertEquals(Instant.parse("2024-02-04T09:03:00Z").getEpochSecond(), Printouts.seconds(table.getValueAt(1, 3)));

        // shown by end time: the later record is the second row
        panel.selectRow(1);
        List<String> details = Printouts.fields(panel);
        assertTrue(details.toString(), details.contains("Muster, Max"));
        assertTrue(details.contains("D"));
        assertTrue(details.contains("2"));
        panel.selectRow(0);
        // Panel row 0 is the record without a card, so no holder is shown for it.
        assertFalse(Printouts.fields(panel).contains("Muster, Max"));

        String text = Printouts.text(Printouts.print(report));
        assertTrue(text, text.contains("105"));
        // The print joins the card's nation letter and its holder with " / ".
        assertTrue(text.contains("D / Muster, Max"));
    }
}

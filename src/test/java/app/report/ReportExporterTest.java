/*
 * Points the export folder setting at a subfolder that does not exist yet, saves the
 * configuration, and runs the spreadsheet export on its own thread because the export waits in a
 * file chooser and then in a message dialog. The test answers both through Ui and on the event
 * thread. It then reads the written workbook back with POI and compares the text of its cells.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import app.config.ConfigType;
import app.config.Configuration;
import app.core.DriveManager;
import app.i18n.Translations;
import support.SmallReport;
import support.Ui;

/**
 * A report saved as a spreadsheet: the proposed file lies in the configured export folder and
 * holds the report's fields.
 */
public class ReportExporterTest {

    @Test
    public void theExportWritesASpreadsheetWithTheReportsFields() throws Exception {
        DriveManager driveManager = DriveManager.create(Ui.startDrive());
        Path folder = Files.createTempDirectory("export").resolve("reports");
        Configuration config = driveManager.getConfig(ConfigType.DORDALIA);
        config.setString("viewer.export.path", folder.toString());
        config.save();

        // A separate thread keeps the test thread free to find and answer the modal chooser.
        new Thread(() -> ReportExporter.exportToExcel(new SmallReport("WDB9634031L123456", "B-XY123", 1709288100L),
                Translations.getInstance())).start();

        // the chooser proposes the report's name in the export folder, which is made for it
        JFileChooser chooser = Ui.find(JFileChooser.class, c -> true);
        File proposed = chooser.getSelectedFile();
        assertEquals(folder.resolve("small.xls").toFile(), proposed);
        // The folder already exists while the chooser is open, so the export creates it before the
        // file is chosen.
        assertTrue(Files.isDirectory(folder));
        SwingUtilities.invokeAndWait(chooser::approveSelection);
        Ui.answer(Translations.translate("MSG_EXPORT_SUCCESSFUL"), JOptionPane.OK_OPTION);

        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(proposed))) {
            StringBuilder cells = new StringBuilder();
            // The cells are joined without separators in sheet order, so the expected text shows
            // the plate before the VIN.
            book.getSheetAt(0).forEach(row -> row.forEach(cell -> cells.append(cell.getStringCellValue())));
            assertEquals("B-XY123 WDB9634031L123456", cells.toString());
        }
    }
}

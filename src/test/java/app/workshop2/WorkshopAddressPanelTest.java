/*
 * Builds a workshop address panel on the event thread from a fresh start drive's configurations
 * and imports two address files through its file chooser. It then reads back the saved address
 * properties from disk. The first file carries the drive's country and is accepted. The second
 * carries another country and is refused, so the saved name and country must still be those of the
 * first import. Each import answers the dialog whose title contains the expected message, which
 * also shows which result the import reported.
 */
package app.workshop2;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.jidesoft.dialog.JideOptionPane;

import app.config.ConfigType;
import app.core.DriveManager;
import app.i18n.Translations;
import support.Ui;

/**
 * The workshop settings group and its address-file import, through the group's own API.
 */
public class WorkshopAddressPanelTest {

    @Test
    public void anImportedAddressFileIsKeptAndOneOfAnotherCountryChangesNothing() throws Exception {
        Path drive = Ui.startDrive(); // its workshop country is DE
        DriveManager driveManager = DriveManager.create(drive);
        // One-element array so the lambda run on the event thread can hand the new panel back to
        // the test thread.
        WorkshopAddressPanel[] panel = new WorkshopAddressPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new WorkshopAddressPanel(null, driveManager.getConfig(ConfigType.DORDALIA),
                driveManager.getConfig(ConfigType.ADDRESSXML), true));

        importFile(panel[0], addressFile("Imported Workshop", "DE"), "OPTION.ADDRESS_DATA_IMPORT_SUCCESSFULL_MSG");
        importFile(panel[0], addressFile("Other Workshop", "FR"), "OPTION.ADDRESS_DATA_IMPORT_ERROR_WRONG_COUNTRY_MSG");
        SwingUtilities.invokeAndWait(panel[0]::dispose);

        Properties saved = new Properties();
        // The saved file is read as UTF-8 properties, and only after the panel has been disposed.
        try (Reader in = Files.newBufferedReader(drive.resolve("config/AddressProp.prop"), StandardCharsets.UTF_8)) {
            saved.load(in);
        }
        assertEquals("Imported Workshop", saved.getProperty("workshop.calibration.workshopName"));
        assertEquals("DE", saved.getProperty("workshop.calibration.workshopCountry"));
    }

    private static Path addressFile(String name, String country) throws Exception {
        Properties address = new Properties();
        address.setProperty("workshop.calibration.workshopName", name);
        address.setProperty("workshop.calibration.workshopCountry", country);
        // Written as XML properties under the same two keys that the test later reads from the
        // saved file.
        Path file = Files.createTempFile("address", ".padr");
        try (OutputStream out = Files.newOutputStream(file)) {
            address.storeToXML(out, null);
        }
        return file;
    }

    private static void importFile(WorkshopAddressPanel panel, Path file, String messageKey) throws Exception {
        // Queued with invokeLater so the test thread can go on to find the chooser that the
        // null-event action opens.
        SwingUtilities.invokeLater(() -> panel.actionPerformed(null));
        JFileChooser chooser = Ui.find(JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
        });
        String message = Translations.translate(messageKey);
        // The translated message is matched within the pane's title, so finding the pane also
        // proves which outcome occurred.
        JideOptionPane pane = Ui.find(JideOptionPane.class, p -> String.valueOf(p.getTitle()).contains(message));
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
    }
}

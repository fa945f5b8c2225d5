/*
 * Runs the viewer module end to end. A class-wide setup puts one vehicle unit download and two
 * card downloads on a download key, starts the program on it, answers the licence message and
 * waits for the download database to come online. The single test switches to the viewer and waits
 * until all three downloads are listed. It then selects each download in turn through choose,
 * compares the report tabs read by titles, and prints and exports through buttons found by their
 * action command. The key and the main frame are static state, set once before the test; the key
 * is unmounted afterwards.
 */
package app.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.swing.JideTabbedPane;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.config.ConfigType;
import app.container.CardContainer;
import app.container.ContainerGroup;
import app.container.VehicleContainer;
import app.core.DriveManager;
import app.db3.DbType;
import app.i18n.Translations;
import de.vdo.dordalia.DordaLia;
import dordalia.ui.DordaLiaFrame;
import support.CardImages;
import support.Downloads;
import support.Printouts;
import support.Ui;
import view.ReportComponent;

/**
 * The viewer module as the start registers it, opened through module switching behind the
 * licence check, with a vehicle unit, a driver card and a company card download on a download key.
 */
public class ViewerModuleTest {

    /**
     * Root of the download key, kept so the after-class step can unmount it.
     */
    private static Path key;
    private static DordaLiaFrame frame;

    @BeforeClass
    public static void startWithADownloadKey() throws Exception {
        Path startDrive = Ui.startDrive();
        key = Ui.downloadKey(startDrive);
        // The three downloads are written into the key's download folder before the program
        // starts, so they are there when the program reads the key.
        Path dropped = Files.createDirectory(key.resolve("download"));
        Files.copy(Paths.get("stubs", "vu", "sample-vu-download.ddd"), dropped.resolve("vu.ddd"));
        Files.write(dropped.resolve("card.ddd"), CardImages.driverCard("D100000012345600", "MUSTER", "MAX"));
        Files.write(dropped.resolve("company.ddd"), CardImages.companyCard("D200000012345600", "SPEDITION NORD"));
        DordaLia.main(new String[] {startDrive.toString()});
        // The licence message must be answered before the main frame is fetched and the setup can
        // go on.
        Ui.answer(Translations.translate("DORDALIA.LICENSE_INVALID"), JOptionPane.OK_OPTION);
        frame = (DordaLiaFrame) DordaLia.getMainFrame();
        // Without this wait the viewer could list fewer downloads than the three the test expects.
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_DOWNLOAD) == ConnectionStatus.ONLINE));
    }

    @AfterClass
    public static void unmount() throws Exception {
        Ui.unmount(key);
    }

    private static String t(String key) {
        return Translations.translate(key);
    }

    /** Selects the vehicle unit's download, or with a card holder's surname that card's. */
    private static void choose(JList<?> downloads, String surname) throws Exception {
        // Runs on the event thread because the list model is Swing state. If several entries
        // match, the last one stays selected; if none match, the selection is left as it was.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < downloads.getModel().getSize(); i++) {
                Object container = ((ContainerGroup) downloads.getModel().getElementAt(i)).getContainer();
                // A null surname picks the vehicle unit entry. Otherwise only a card entry whose
                // holder surname equals the given one can match, so a vehicle entry never matches
                // a non-null surname.
                if (surname == null ? container instanceof VehicleContainer
                        : container instanceof CardContainer && surname.equals(((CardContainer) container).getSurname())) {
                    downloads.setSelectedIndex(i);
                }
            }
        });
    }

    private static List<String> titles(JideTabbedPane tabs) throws Exception {
        List<String> titles = new ArrayList<>();
        // invokeAndWait makes sure the list is filled on the event thread before it is returned to
        // the caller.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(tabs.getTitleAt(i));
            }
        });
        return titles;
    }

    private static JButton button(String command) throws Exception {
        // Buttons are found by action command, so the lookup does not depend on the translated
        // button text.
        return Ui.find(JButton.class, b -> command.equals(b.getActionCommand()));
    }

    @Test
    public void eachDownloadOpensItsReportsWhichPrintAndExport() throws Exception {
        Path export = Files.createTempDirectory("export");
        // The export folder is set in the configuration before the viewer opens; the file chooser
        // is later expected to propose a file inside it.
        DriveManager.getInstance().getConfig(ConfigType.DORDALIA).setString("viewer.export.path", export.toString());
        SwingUtilities.invokeAndWait(() -> frame.newModuleButtonSelected("VIEWER"));
        // Takes the list that sits inside a report component, so other lists in the frame are
        // ignored.
        JList<?> downloads = Ui.find(JList.class, l -> SwingUtilities.getAncestorOfClass(ReportComponent.class, l) != null);
        // Three entries: the vehicle unit and the two cards written in the setup.
        assertTrue(Downloads.await(() -> downloads.getModel().getSize() == 3));
        JideTabbedPane tabs = Ui.find(JideTabbedPane.class, p -> SwingUtilities.isDescendingFrom(p, frame));

        choose(downloads, null);
        // The vehicle unit's tabs come in this order, so index 1 below is the overspeeding report.
        assertEquals(List.of(t("VIEWER.EVENTS_AND_FAULTS"), t("VIEWER.OVERSPEEDING"), t("VIEWER.TITLE_SIGNATURE_CHECKING")), titles(tabs));
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        // Queued with invokeLater so the test thread stays free to wait for the print that the
        // click shows.
        SwingUtilities.invokeLater(button(ViewerModule.PRINT_ACTION)::doClick);
        String text = Printouts.text(Printouts.shown());
        assertTrue(text, text.contains(t("VIEWER.OVERSPEEDING")));
        assertTrue(text.contains("B-XY123"));

        SwingUtilities.invokeLater(button(ViewerModule.EXPORT_ACTION)::doClick);
        // The chooser appears after the export click, and its preselected file is checked before
        // it is approved.
        JFileChooser chooser = Ui.find(JFileChooser.class, c -> true);
        Path file = chooser.getSelectedFile().toPath();
        // The proposed file must lie under the configured export folder and end with the
        // overspeeding export suffix.
        assertTrue(file.toString(), file.startsWith(export) && file.toString().endsWith("_ViewerOverspeeding.xls"));
        SwingUtilities.invokeAndWait(chooser::approveSelection);
        // A success message must be answered after approval; only then is the written file checked
        // for content.
        Ui.answer(t("MSG_EXPORT_SUCCESSFUL"), JOptionPane.OK_OPTION);
        assertTrue(Files.size(file) > 0);

        choose(downloads, "MUSTER");
        // A driver card adds a common data tab in front and has no overspeeding tab.
        assertEquals(List.of(t("COMMON_DATA"), t("VIEWER.EVENTS_AND_FAULTS"), t("VIEWER.TITLE_SIGNATURE_CHECKING")), titles(tabs));
        assertTrue(Printouts.fields(tabs).contains("MAX MUSTER"));
        // the common data have no print
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
        assertFalse(button(ViewerModule.PRINT_ACTION).isEnabled());
        // Index 2 is the signature check tab, whose print must carry the card certificate title.
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(2));
        SwingUtilities.invokeLater(button(ViewerModule.PRINT_ACTION)::doClick);
        text = Printouts.text(Printouts.shown());
        assertTrue(text, text.contains(t("VIEWER.CARD_CERTIFICATE")));
        assertTrue(text.contains("MUSTER"));

        // a company card holds no events and faults; the download index names it "Company card"
        choose(downloads, "Company card");
        // Only common data and the signature check remain for the company card.
        assertEquals(List.of(t("COMMON_DATA"), t("VIEWER.TITLE_SIGNATURE_CHECKING")), titles(tabs));
    }
}

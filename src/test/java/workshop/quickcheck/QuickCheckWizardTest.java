/*
 * Starts the application once for the class: the signing keys, a start drive with equipment
 * services, a mounted download key, a temporary archive, and a frame showing the workshop module
 * with its quick check tab selected. Each test files quick check downloads of one VIN into the
 * archive through vehicle, shows that group in the tab, and drives the screens with Ui.find,
 * button clicks run on the event thread and tab commands. The module and tab are static and shared
 * across the tests, so each test uses its own VIN and its downloads form a separate group. The
 * download key is unmounted after all tests.
 */
package workshop.quickcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.JideTabbedPane;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.container.ContainerGroup;
import app.core.DriveManager;
import app.db3.DbType;
import app.i18n.Translations;
import app.ui.page.WorkshopPanel;
import check.CheckPanel;
import app.ui.download.DownloadProgressPanel;
import dordalia.ui.ContainerModel;
import dordalia.ui.DordaLiaFrame;
import dordalia.ui.ModuleEntry;
import equipment.ContentInfo;
import equipment.EquipmentType;
import equipment.MassMemoryInfo;
import filter.ContainerMatchFilter;
import net.sf.jasperreports.view.JasperViewer;
import support.Downloads;
import support.Ui;
import support.VuSignatures;
import view.RefreshEvent;
import workshop.breach2.BreachWizard;
import workshop.breach2.ReportData;

/**
 * The quick check tab of the workshop module on quick check downloads filed in an attached archive.
 */
public class QuickCheckWizardTest {

    /**
     * Download time of the first part. Further parts of a vehicle are filed one hour (3600 s)
     * apart.
     */
    private static final long T = 1709288100L; // 2024-03-01 10:15 UTC
    /**
     * Two code 9 events, which the tab lists as two BR3 rows and the wizard counts under "09".
     */
    private static final String TAMPER = "event.1=9,2024-02-01T10:00:00Z,2024-02-01T10:01:00Z,\n"
            + "event.2=9,2024-02-02T10:00:00Z,2024-02-02T10:01:00Z,\n";
    private static Path key;
    private static WorkshopPanel module;
    private static QuickCheckWizard tab;

    @BeforeClass
    public static void openTheTab() throws Exception {
        // The vehicle unit key must exist before any download is built, since vehicle signs each
        // one with it.
        VuSignatures.install();
        Path startDrive = Ui.startDrive();
        DriveManager driveManager = DriveManager.create(startDrive);
        EquipmentManager.initialize(driveManager, true, false);
        driveManager.startServices();
        // the download key holds the download database, where the quick checks are stored
        key = Ui.downloadKey(startDrive);
        driveManager.startDriveWatcher();
        // The download database holds the quick checks, so the setup waits until it reports
        // ONLINE.
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_DOWNLOAD) == ConnectionStatus.ONLINE));
        // A fresh temporary archive; the setup waits for it to come online, since vehicle files
        // every download into it.
        driveManager.getArchiveManager().setArchivePath(Files.createTempDirectory("archive"));
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE));
        SwingUtilities.invokeAndWait(() -> {
            try {
                ContainerModel model = new ContainerModel();
                DordaLiaFrame frame = new DordaLiaFrame(model);
                module = new WorkshopPanel(frame);
                model.addModule(new ModuleEntry(module, true));
                frame.setVisible(true);
                // Selecting the WORKSHOP module puts its panel on screen, so its tabs can be
                // found.
                frame.newModuleButtonSelected("WORKSHOP");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        tab = module.getQuickcheckTab();
        // The first JideTabbedPane found is taken as the module's tabs, and the quick check tab is
        // selected in it.
        JideTabbedPane tabs = Ui.find(JideTabbedPane.class, t -> true);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedComponent(tab));
    }

    @AfterClass
    public static void unmount() throws Exception {
        Ui.unmount(key);
    }

    /** Files quick check downloads of one vehicle and day into the archive; their group once all are filed. */
    private static ContainerGroup vehicle(String vin, boolean signed, String... parts) throws Exception {
        MassMemoryInfo first = null;
        for (int i = 0; i < parts.length; i++) {
            // Every part shares nation, VIN and registration, and only the time differs, so all
            // parts belong to one container group.
            MassMemoryInfo info = new MassMemoryInfo(EquipmentType.QUICKCKECK, T + 3600 * i, "D", vin, "B-QC1", new ContentInfo());
            // The overview signs the VIN bytes in ISO-8859-1.
            String overview = VuSignatures.overview(vin.getBytes(StandardCharsets.ISO_8859_1));
            Path file = Files.createTempFile("quickcheck", ".ddd");
            // The download time matches the info's time. The events part is signed as part 3. For
            // an unsigned download, an FF byte is inserted right after the 7601 header, so the
            // overview's signature does not verify. The part's raw entries follow, for the breach
            // checks to read.
            Files.write(file, ("format=vu-download/1\noverview.downloadTime=" + Instant.ofEpochSecond(T + 3600 * i) + "\noverview.vin=" + vin
                    + "\noverview.vrn=B-QC1\noverview.nation=13\neventsAndFaults=true\n"
                    + VuSignatures.block("eventsAndFaults.data", 3, parts[i].getBytes(StandardCharsets.UTF_8))
                    + (signed ? overview : overview.replace("overview.data=7601", "overview.data=7601FF")) + parts[i])
                    .getBytes(StandardCharsets.UTF_8));
            EquipmentManager.addEquipment(info, file, true);
            first = first == null ? info : first;
        }
        // The filter is taken from the first part's container info. The poll repeats until exactly
        // one group holds all filed parts, since the group may not show them all at once.
        ContainerMatchFilter filter = new ContainerMatchFilter(first.getContainerInfo(true), true);
        ArrayList<ContainerGroup> found = new ArrayList<>();
        assertTrue(Downloads.await(() -> {
            Collection groups = EquipmentManager.queryContainers(filter);
            // The list is cleared on each poll so that results of earlier polls do not pile up.
            found.clear();
            for (Object group : groups) {
                found.add((ContainerGroup) group);
            }
            return found.size() == 1 && found.get(0).getEquipment().size() == parts.length;
        }));
        return found.get(0);
    }

    private static void show(ContainerGroup group) throws Exception {
        // The refresh runs on the event thread, and the test waits until it has been handled.
        SwingUtilities.invokeAndWait(() -> module.onRefresh(new RefreshEvent(tab, group)));
    }

    private static void command(String command) {
        // invokeLater keeps the test thread free while the command opens a wizard or viewer, which
        // the test must then find and close.
        SwingUtilities.invokeLater(() -> tab.onActionPerformed(new ActionEvent(tab, ActionEvent.ACTION_PERFORMED, command)));
    }

    private static void click(AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static void closeViewer() throws Exception {
        // Closes the first report viewer found, so the next lookup finds a new one.
        JasperViewer viewer = Ui.find(JasperViewer.class, v -> true);
        SwingUtilities.invokeAndWait(viewer::dispose);
    }

    @Test
    public void theTabStepsThroughTheVehiclesQuickChecksAndShowsTheBreachesOfEach() throws Exception {
        // Two parts: the first with the tamper events, the second empty. The navigation label
        // begins "1/2 ", and the breach table shows the two BR3 rows.
        show(vehicle("WDB9634031L000001", true, TAMPER, ""));
        DownloadProgressPanel navigation = Ui.find(DownloadProgressPanel.class, n -> true);
        Ui.find(JLabel.class, l -> String.valueOf(l.getText()).startsWith("1/2 "));
        JTable breaches = Ui.find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, tab));
        assertEquals(2, breaches.getRowCount());
        assertEquals("BR3", breaches.getValueAt(0, 1));

        // The forward button of the navigation panel moves to part 2, which shows the no-breaches
        // text.
        click(Ui.find(AbstractButton.class, b -> "NAVIGATION_FORWARD".equals(b.getActionCommand()) && SwingUtilities.isDescendingFrom(b, navigation)));
        Ui.find(JLabel.class, l -> String.valueOf(l.getText()).startsWith("2/2 "));
        Ui.find(JLabel.class, l -> Translations.getInstance().translate("WORKSHOP.CALIBRATION.QUICKCHECK_NO_BREACHES").equals(l.getText())
                && SwingUtilities.isDescendingFrom(l, tab));
    }

    @Test
    public void theBreachWizardStoresTheReportPerVinAndPrintsIt() throws Exception {
        show(vehicle("WDB9634031L000002", true, TAMPER));
        command("QUICKCHECK_WIZARD");
        BreachWizard wizard = Ui.find(BreachWizard.class, w -> true);
        // Five NEXT clicks. The P1.1 box is ticked after the second click and before the third.
        // FINISH then prints, and the viewer is closed.
        for (int page = 2; page <= 6; page++) {
            if (page == 4) {
                click(Ui.find(JCheckBox.class, c -> Translations.getInstance().translate("WORKSHOP.CALIBRATION.CheckWizard.P1.1").equals(c.getText())));
            }
            click(Ui.find(AbstractButton.class, b -> "NEXT".equals(b.getName()) && SwingUtilities.isDescendingFrom(b, wizard)));
        }
        click(Ui.find(AbstractButton.class, b -> "FINISH".equals(b.getName()) && SwingUtilities.isDescendingFrom(b, wizard)));
        closeViewer();

        ReportData stored = null;
        // All stored quick checks are scanned, and the last one with this VIN is kept.
        for (String data : QuickCheckStore.getInstance().getAllQuickchecks()) {
            ReportData report = new ReportData(data);
            stored = "WDB9634031L000002".equals(report.getVin()) ? report : stored;
        }
        // The stored report keeps the registration, "X" for the ticked box, a count of 2 under
        // "09", and one P5 entry with id 09.
        assertEquals("B-QC1", stored.getVrn());
        assertEquals("X", stored.getProperty("P1.1"));
        assertEquals(Integer.valueOf(2), stored.getBreachCounts().get("09"));
        assertEquals("1", stored.getProperty("P5.length"));
        assertEquals("09", stored.getProperty("P5.id0"));
    }

    @Test
    public void theAnalysisAndTheProceduresOfTheBreachesArePrinted() throws Exception {
        show(vehicle("WDB9634031L000003", true, TAMPER));
        // Both prints open a viewer, which is closed before the next command runs.
        command("PRINT");
        closeViewer();
        command(QuickCheckWizard.PRINT_ACTIONS_COMMAND);
        closeViewer();

        CheckPanel checks = Ui.find(CheckPanel.class, p -> SwingUtilities.isDescendingFrom(p, tab));
        // Both BR3 breaches give one procedure: the motion procedure, with no "$" left in its
        // text.
        ArrayList procedures = tab.buildActionList(checks.getBreachChecking().getAllBreaches(), 161);
        assertEquals(1, procedures.size());
        String procedure = (String) procedures.get(0);
        assertTrue(procedure.contains(Translations.getInstance().translate("WORKSHOP.CALIBRATION.PROC_MOTION_TITLE")));
        assertFalse(procedure.contains("$"));
    }

    @Test
    public void aDownloadWhoseSignatureDoesNotVerifyOpensTheSignatureCheckWhichPrints() throws Exception {
        // One empty, unsigned part. The refresh is not waited for, because it opens the signature
        // check dialog that the test must handle.
        ContainerGroup group = vehicle("WDB9634031L000004", false, "");
        SwingUtilities.invokeLater(() -> module.onRefresh(new RefreshEvent(tab, group)));
        StandardDialog dialog = Ui.find(StandardDialog.class, d -> !(d instanceof BreachWizard));
        // The dialog's print button is found by its translated text. The viewer it opens is
        // closed, then OK closes the dialog.
        click(Ui.find(AbstractButton.class, b -> Translations.getInstance().translate("WORKSHOP.CALIBRATION.TISCOMPACT_II_PRINT").equals(b.getText())
                && SwingUtilities.isDescendingFrom(b, dialog)));
        closeViewer();
        click(Ui.find(AbstractButton.class, b -> "OK".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, dialog)));
    }
}

/*
 * Creates the drive manager, equipment services, a download key and a temporary archive once for
 * the class. It waits until both databases are ONLINE, then builds a frame that holds only the
 * workshop module and switches to it on the event thread. The tests share that module: they feed
 * it a parsed card identification, press its function buttons, and show a report whose printed PDF
 * must appear in the archive, in the archive view and in the reports tab. The key is unmounted
 * after all tests.
 */
package app.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.common.FunctionPanel;
import app.config.ConfigType;
import app.core.DriveManager;
import app.db3.DbType;
import app.i18n.Translations;
import dordalia.ui.ContainerModel;
import dordalia.ui.DordaLiaFrame;
import dordalia.ui.ModuleEntry;
import identification.Identification;
import net.sf.jasperreports.view.JasperViewer;
import support.Downloads;
import support.SmallReport;
import support.Ui;
import view.ReportComponent;

/**
 * The workshop module as the start registers it, opened through module switching with an archive
 * attached. The licence is never valid here.
 */
public class WorkshopPanelTest {

    private static DriveManager driveManager;
    private static Path key;
    private static Path archive;
    private static DordaLiaFrame frame;
    private static WorkshopPanel module;

    @BeforeClass
    public static void openTheModule() throws Exception {
        Path startDrive = Ui.startDrive();
        driveManager = DriveManager.create(startDrive);
        // EquipmentManager is initialised before the services start, and the drive watcher is
        // started only after the key exists.
        EquipmentManager.initialize(driveManager, true, false);
        driveManager.startServices();
        // the download key holds the download database, which the report rows' auto-completion reads
        key = Ui.downloadKey(startDrive);
        driveManager.startDriveWatcher();
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_DOWNLOAD) == ConnectionStatus.ONLINE));
        archive = Files.createTempDirectory("archive");
        driveManager.getArchiveManager().setArchivePath(archive);
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE));
        // The frame is built on the event thread; checked exceptions are wrapped because the
        // Runnable cannot throw them.
        SwingUtilities.invokeAndWait(() -> {
            try {
                ContainerModel model = new ContainerModel();
                frame = new DordaLiaFrame(model);
                module = new WorkshopPanel(frame);
                model.addModule(new ModuleEntry(module, true));
                frame.setVisible(true);
                frame.newModuleButtonSelected("WORKSHOP");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @AfterClass
    public static void unmount() throws Exception {
        Ui.unmount(key);
    }

    @Test
    public void theScreenShowsTheArchiveViewTheButtonsAndTheReportsTabButNoCalibrationTabUnlicensed() throws Exception {
        assertTrue(Ui.find(ReportComponent.class, c -> true).isShowing());
        FunctionPanel buttons = Ui.find(FunctionPanel.class, p -> true);
        // Without a licence the option button is shown and the online button enabled, but no
        // calibration tab is added.
        assertTrue(button(buttons, WorkshopPanel.optionId).isShowing());
        assertTrue(button(buttons, WorkshopPanel.onlinePartId).isEnabled());
        JideTabbedPane tabs = Ui.find(JideTabbedPane.class, t -> true);
        assertTrue(tabs.indexOfTab(Translations.getInstance().getText("WORKSHOP.REPORT_TAB")) >= 0);
        assertEquals(-1, tabs.indexOfTab(Translations.getInstance().getText("WORKSHOP.CALIBRATION_TAB")));
    }

    @Test
    public void aWorkshopCardIsRememberedAndItsRemovalForgotten() throws Exception {
        // EF identification of a workshop card: card number from byte 1, holder names from 137
        byte[] ef = new byte[211];
        Arrays.fill(ef, (byte) ' ');
        System.arraycopy("D123456789012000".getBytes(StandardCharsets.ISO_8859_1), 0, ef, 1, 16);
        // Byte 137 is set to 1 and the name starts at byte 138; all other bytes stay spaces.
        ef[137] = 1;
        System.arraycopy("MUELLER".getBytes(StandardCharsets.ISO_8859_1), 0, ef, 138, 7);
        Identification identification = new Identification();
        identification.parse(ef, 0);
        SwingUtilities.invokeAndWait(() -> module.onIdentificationRead(identification));
        // Reading the identification stores the card number under workshop.lastcardid. After
        // removal the card id falls back to analogId.
        assertEquals("D123456789012000", driveManager.getConfig(ConfigType.DORDALIA).getString("workshop.lastcardid"));
        assertTrue(module.isCardInserted());

        SwingUtilities.invokeAndWait(module::onCardRemoved);
        assertFalse(module.isCardInserted());
        assertEquals(WorkshopPanel.analogId, module.getCardId());
    }

    @Test
    public void theOnlinePortalWithoutAWorkshopCardAsksForOne() throws Exception {
        // Removing the card first keeps this test independent of a card left by another test.
        SwingUtilities.invokeAndWait(module::onCardRemoved);
        AbstractButton online = button(Ui.find(FunctionPanel.class, p -> true), WorkshopPanel.onlinePartId);
        SwingUtilities.invokeLater(online::doClick);
        Ui.answer(Translations.translate("WORKSHOP.ONLINE.ERROR_MESSAGE_NO_WORKSHOPCARD_INSERTED"), JOptionPane.OK_OPTION);
    }

    @Test
    public void aPrintedReportIsArchivedAsPdfWithItsFieldsAndListedByTheReportsTabForItsVehicle() throws Exception {
        SwingUtilities.invokeAndWait(() -> module.showReport(new SmallReport("WDB9634031L123456", "B-XY123", 1709288100L)));
        JasperViewer viewer = Ui.find(JasperViewer.class, v -> true);
        SwingUtilities.invokeAndWait(viewer::dispose);
        // 1709288100 is 2024-03-01T10:15:00Z, which gives 20240301_1015 in the archived file's
        // name, between the plate and the VIN.
        Ui.find(JLabel.class, l -> String.valueOf(l.getText()).endsWith("RPT_B-XY123_20240301_1015_WDB9634031L123456.PDF"));

        // The PDF is written after the viewer closes, so its presence is polled. pdf() returns
        // empty on any walk error, so polling goes on.
        assertTrue(Downloads.await(() -> pdf().isPresent()));
        PdfReader reader = new PdfReader(pdf().get().toString());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("B-XY123 WDB9634031L123456"));
        reader.close();

        ReportComponent view = Ui.find(ReportComponent.class, c -> true);
        JList<?> list = Ui.find(JList.class, l -> SwingUtilities.isDescendingFrom(l, view));
        // Each poll refreshes the view before reading the list size; reload always returns true,
        // so only the size decides.
        assertTrue(Downloads.await(() -> reload(view) && list.getModel().getSize() == 1));
        // The raw type lets the renderer take the element whatever the list's element type is.
        JList raw = list;
        assertEquals("B-XY123 / WDB9634031L123456 / 2024-03-01", ((JLabel) raw.getCellRenderer()
                .getListCellRendererComponent(raw, raw.getModel().getElementAt(0), 0, false, false)).getText());

        // choosing the vehicle lists its report, with a link to the file, in the reports tab
        JideTabbedPane tabs = Ui.find(JideTabbedPane.class, t -> true);
        // The reports tab is selected before the vehicle so that the link button is built inside
        // it.
        SwingUtilities.invokeAndWait(() -> {
            tabs.setSelectedComponent(module.getReportTab());
            list.setSelectedIndex(0);
        });
        JideButton link = Ui.find(JideButton.class, b -> SwingUtilities.isDescendingFrom(b, module.getReportTab()));
        assertTrue(link.getText().endsWith(pdf().get().getFileName().toString()));
    }

    private static boolean reload(ReportComponent view) {
        try {
            SwingUtilities.invokeAndWait(view::update);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static Optional<Path> pdf() {
        // Returns the first file with the extension .PDF anywhere under the archive, or empty when
        // there is none or the walk fails.
        try (Stream<Path> files = Files.walk(archive)) {
            return files.filter(p -> p.getFileName().toString().endsWith(".PDF")).findFirst();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static AbstractButton button(FunctionPanel panel, String command) throws Exception {
        // Matches by action command, only among buttons inside the given function panel.
        return Ui.find(AbstractButton.class, b -> command.equals(b.getActionCommand())
                && SwingUtilities.isDescendingFrom(b, panel));
    }
}

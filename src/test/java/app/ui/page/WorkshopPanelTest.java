package app.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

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
    private static Path archive;
    private static DordaLiaFrame frame;
    private static WorkshopPanel module;

    @BeforeClass
    public static void openTheModule() throws Exception {
        driveManager = DriveManager.create(Ui.startDrive());
        EquipmentManager.initialize(driveManager, true, false);
        driveManager.startServices();
        archive = Files.createTempDirectory("archive");
        driveManager.getArchiveManager().setArchivePath(archive);
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE));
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

    @Test
    public void theScreenShowsTheArchiveViewTheButtonsAndNoCalibrationTabUnlicensed() throws Exception {
        assertTrue(Ui.find(ReportComponent.class, c -> true).isShowing());
        FunctionPanel buttons = Ui.find(FunctionPanel.class, p -> true);
        assertTrue(button(buttons, WorkshopPanel.optionId).isShowing());
        assertTrue(button(buttons, WorkshopPanel.onlinePartId).isEnabled());
        JideTabbedPane tabs = Ui.find(JideTabbedPane.class, t -> true);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertFalse(tabs.getTitleAt(i).equals(Translations.getInstance().getText("WORKSHOP.CALIBRATION_TAB")));
        }
        assertNull(module.getCalibrationTab());
    }

    @Test
    public void aWorkshopCardIsRememberedAndItsRemovalForgotten() throws Exception {
        byte[] ef = Arrays.copyOfRange(Downloads.workshopCard("D123456789012000", "MUELLER", "ANNA"), 20, 231);
        Identification identification = new Identification();
        identification.parse(ef, 0);
        SwingUtilities.invokeAndWait(() -> module.onIdentificationRead(identification));
        assertEquals("D123456789012000", driveManager.getConfig(ConfigType.DORDALIA).getString("workshop.lastcardid"));
        assertTrue(module.isCardInserted());

        SwingUtilities.invokeAndWait(module::onCardRemoved);
        assertFalse(module.isCardInserted());
        assertEquals(WorkshopPanel.analogId, module.getCardId());
    }

    @Test
    public void aPrintedReportIsShownArchivedAsPdfWithItsFieldsAndListedInTheArchiveView() throws Exception {
        SwingUtilities.invokeAndWait(() -> module.showReport(new SmallReport("WDB9634031L123456", "B-XY123", 1709288100L)));
        JasperViewer viewer = Ui.find(JasperViewer.class, v -> true);
        SwingUtilities.invokeAndWait(viewer::dispose);

        assertTrue(Downloads.await(() -> pdf().isPresent()));
        PdfReader reader = new PdfReader(pdf().get().toString());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("B-XY123 WDB9634031L123456"));
        reader.close();

        ReportComponent view = module.createPanel().getPanelView();
        JList<?> list = Ui.find(JList.class, l -> SwingUtilities.isDescendingFrom(l, view));
        assertTrue(Downloads.await(() -> list.getModel().getSize() == 1 || reload(view)));
        assertEquals("B-XY123 / WDB9634031L123456 / 2024-03-01", ((javax.swing.JLabel) list.getCellRenderer()
                .getListCellRendererComponent((JList) list, list.getModel().getElementAt(0), 0, false, false)).getText());
    }

    private static boolean reload(ReportComponent view) {
        try {
            SwingUtilities.invokeAndWait(view::update);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    private static Optional<Path> pdf() {
        try (Stream<Path> files = Files.walk(archive)) {
            return files.filter(p -> p.getFileName().toString().endsWith(".PDF")).findFirst();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static AbstractButton button(FunctionPanel panel, String command) throws Exception {
        return Ui.find(AbstractButton.class, b -> command.equals(b.getActionCommand())
                && SwingUtilities.isDescendingFrom(b, panel));
    }
}

/*
 * Drives the workshop module as a user would. open copies a start drive, rewrites its country,
 * points the runtime download path at a temporary folder, initialises EquipmentManager, starts
 * services, gives the archive a temporary path and waits for the archive database to come online,
 * then builds the frame and WorkshopPanel on the event thread. calibration and month build the
 * inputs a test feeds to that panel, and print runs the statistic dialog on an opened module,
 * captures the print from the viewer, dismisses the closing option pane and returns the text of a
 * PDF export.
 */
package support;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.jidesoft.combobox.DateComboBox;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.config.ConfigType;
import app.config.Configuration;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.data.Calibration;
import app.db3.DbType;
import app.ui.page.WorkshopPanel;
import dordalia.ui.ContainerModel;
import dordalia.ui.DordaLiaFrame;
import dordalia.ui.ModuleEntry;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * The workshop module of a start drive set up for one country, with an archive and a download key;
 * calibrations as the calibration tab hands them to the statistic; the statistic printed as the
 * user prints it: statistic button, period, OK.
 */
public final class Statistics {

    private Statistics() {
    }

    /** The workshop module of a start drive whose workshop lies in the country. */
    public static WorkshopPanel open(String country) throws Exception {
        Path drive = Ui.startDrive();
        Path keyTools = drive.resolve("config").resolve("KeyToolsProp.prop");
        // The regex replaces whatever word characters follow common.country=; if the key is absent
        // the file is written back unchanged and the drive keeps its own country.
        Files.writeString(keyTools, Files.readString(keyTools).replaceAll("common.country=\\w*", "common.country=" + country));
        DriveManager driveManager = DriveManager.create(drive);
        Configuration runtime = driveManager.getConfig(ConfigType.RUNTIME);
        runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createTempDirectory("downloadkey"));
        // save persists the download path set just before.
        runtime.save();
        EquipmentManager.initialize(driveManager, true, false);
        driveManager.startServices();
        driveManager.getArchiveManager().setArchivePath(Files.createTempDirectory("archive"));
        // Downloads.await polls for up to 60 s; the assertion fails setup if the archive never
        // reports ONLINE.
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE));
        // Swing components are built inside a FutureTask run on the event thread; get returns the
        // panel or rethrows a failure wrapped in ExecutionException.
        FutureTask<WorkshopPanel> module = new FutureTask<>(() -> {
            ContainerModel model = new ContainerModel();
            DordaLiaFrame frame = new DordaLiaFrame(model);
            WorkshopPanel workshop = new WorkshopPanel(frame);
            model.addModule(new ModuleEntry(workshop, true));
            frame.setVisible(true);
            return workshop;
        });
        SwingUtilities.invokeAndWait(module);
        return module.get();
    }

    /** Noon of the 15th, months from now. */
    public static Calendar month(int months) {
        // For example month(-2) gives the 15th two months before today at 12:00:00; Calendar.add
        // carries across year ends, and milliseconds keep the current value.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, months);
        day.set(Calendar.DAY_OF_MONTH, 15);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        return day;
    }

    /** A digital calibration of the vehicle on the day (seconds). */
    public static Calibration calibration(String vin, long seconds) {
        Calibration calibration = new Calibration(false);
        calibration.setOldTimeValue(seconds);
        calibration.getEnvironmentSection().setVin(vin);
        // substring(14) of a 17-character VIN is its last three characters, so VIN
        // WDB9634031L123456 gives VRN "VRN 456", sheet WS-456 and tachograph TCO456; a VIN shorter
        // than 14 characters throws.
        calibration.getEnvironmentSection().setVrn("VRN " + vin.substring(14));
        calibration.getEnvironmentSection().setWorkingSheetNumber("WS-" + vin.substring(14));
        calibration.getEnvironmentSection().getTacho().setTachoNumber("TCO" + vin.substring(14));
        calibration.getStatisticsSection().setWidthAndK(8000, 8010);
        calibration.getStatisticsSection().setL(3255);
        calibration.getMeasurementSection().setTechnicianName("Max Meier");
        return calibration;
    }

    /**
     * The statistic the module prints for the period the user chooses in the period dialog; the
     * print is also written as PDF, whose text is returned.
     */
    public static String print(WorkshopPanel module, Class<? extends Window> dialogType, Date begin, Date end) throws Exception {
        // Posted without waiting, so the test thread can go on to find the dialog the action
        // opens.
        SwingUtilities.invokeLater(() -> module.actionPerformed(new java.awt.event.ActionEvent(module, 0, WorkshopPanel.statistikId)));
        Window dialog = Ui.find(dialogType, d -> true);
        List<DateComboBox> boxes = new ArrayList<>();
        // The boxes are gathered in depth-first component order; the first gets begin and the
        // second end, and fewer than two make get(1) throw.
        SwingUtilities.invokeAndWait(() -> collect(dialog, boxes));
        SwingUtilities.invokeAndWait(() -> {
            boxes.get(0).setDate(begin);
            boxes.get(1).setDate(end);
        });
        // Matching the window ancestor keeps an OK button of another window from being clicked.
        JButton ok = Ui.find(JButton.class, b -> "OK".equals(b.getName()) && SwingUtilities.getWindowAncestor(b) == dialog);
        SwingUtilities.invokeLater(ok::doClick);
        // Printouts.shown waits for the viewer, takes its print and disposes it; afterwards an
        // option pane is expected, and answering OK closes it.
        JasperPrint print = Printouts.shown();
        JOptionPane done = Ui.find(JOptionPane.class, p -> true);
        SwingUtilities.invokeAndWait(() -> done.setValue(JOptionPane.OK_OPTION));
        Path pdf = Files.createTempFile("statistic", ".pdf");
        // The returned text comes from the exported PDF, one extraction per page (numbered from
        // 1), each followed by a newline.
        JasperExportManager.exportReportToPdfFile(print, pdf.toString());
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.toString());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        return text.toString();
    }

    /**
     * Recursion stops at a DateComboBox, so components inside one are not searched.
     */
    private static void collect(Container c, List<DateComboBox> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof DateComboBox) {
                found.add((DateComboBox) child);
            } else if (child instanceof Container) {
                collect((Container) child, found);
            }
        }
    }
}

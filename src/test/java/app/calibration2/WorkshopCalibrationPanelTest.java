/*
 * Prepares a start drive before anything reads it: the country key in the settings file is
 * rewritten, and a download folder, seal number and workshop name are stored. It then attaches a
 * new archive and builds the frame and workshop module on the event thread. The first test feeds a
 * workshop card's identification and one 105-byte calibration record, built as byte arrays, to the
 * module. It drives the wizard from the test thread while the tab's action blocks on its own
 * thread, then checks the cached calibration, its report number, the archived PDF and the stored
 * VIN/VRN pair. The second test saves its own VIN/VRN pair, so it does not depend on the first.
 * Every read or change of a Swing component goes through onEdt or invokeAndWait.
 */
package app.calibration2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.dialog.PageList;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.calibration3.CalibrationWizard;
import app.card.CardNumbers;
import app.config.ConfigType;
import app.config.Configuration;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.data.Calibration;
import app.db3.DbType;
import app.i18n.Translations;
import app.ui.page.WorkshopPanel;
import calibration.CalibrationRecord;
import dordalia.ui.ContainerModel;
import dordalia.ui.DordaLiaFrame;
import dordalia.ui.ModuleEntry;
import identification.Identification;
import support.Downloads;
import support.Ui;

/**
 * The calibration tab as the workshop module builds it, tried behind the licence check (the module
 * shows it only where the feature is licensed), on a start drive with an archive and with the
 * report counter of the test country on.
 */
public class WorkshopCalibrationPanelTest {

    /**
     * Written into the calibration record, and expected back from the cached calibration, the PDF
     * and the VIN/VRN store.
     */
    private static final String VIN = "WDB9066351S000007";
    private static final String VRN = "HH-CT 77";

    private static Path archive;
    private static WorkshopPanel module;
    private static WorkshopCalibrationPanel tab;

    @BeforeClass
    public static void openTheTab() throws Exception {
        // the start drive's country, whose field settings (src/test/resources) number the reports
        Path drive = Ui.startDrive();
        // The settings file is rewritten before DriveManager.create so that LU is the country when
        // the drive starts. If the exact DE line is missing, replace leaves the file as it was.
        Path settings = drive.resolve("config").resolve("KeyToolsProp.prop");
        Files.write(settings, (new String(Files.readAllBytes(settings), StandardCharsets.UTF_8)
                .replace("workshopkey.common.country=DE", "workshopkey.common.country=LU")).getBytes(StandardCharsets.UTF_8));
        DriveManager driveManager = DriveManager.create(drive);
        Configuration runtime = driveManager.getConfig(ConfigType.RUNTIME);
        runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createTempDirectory("downloadkey"));
        runtime.save();
        Configuration config = driveManager.getConfig(ConfigType.DORDALIA);
        // This seal number becomes the second part of the report number checked by the pattern
        // further down.
        config.setString("workshop.calibration.sealnumber", "D-4711");
        config.setString("workshop.calibration.workshopName", "Tacho Service");
        EquipmentManager.initialize(driveManager, true, false);
        driveManager.startServices();
        archive = Files.createTempDirectory("archive");
        driveManager.getArchiveManager().setArchivePath(archive);
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE));
        // Builds the frame and module on the event thread, and waits for it, so tab is set before
        // any test runs. The cast throws if the module's calibration tab is some other panel.
        onEdt(() -> {
            ContainerModel model = new ContainerModel();
            DordaLiaFrame frame = new DordaLiaFrame(model);
            module = new WorkshopPanel(frame);
            model.addModule(new ModuleEntry(module, true));
            frame.setVisible(true);
            frame.newModuleButtonSelected("WORKSHOP");
            tab = (WorkshopCalibrationPanel) module.getCalibrationTab();
            return null;
        });
    }

    @Test
    public void aCardRecordBecomesANumberedStoredAndPrintedCalibration() throws Exception {
        Identification workshop = new Identification();
        // Parsed from offset 0; the calibration record is parsed over its full length of 105
        // bytes.
        workshop.parse(identification("D123456789012000", "HAUPTSTR 1, BERLIN"), 0);
        CalibrationRecord record = new CalibrationRecord();
        record.parse(calibrationRecord(), 0, 105);
        // Both calls run on the event thread, with the identification first so that the record
        // that follows belongs to a read card.
        SwingUtilities.invokeAndWait(() -> {
            module.onIdentificationRead(workshop);
            module.onCalibrationRecord(record, 5);
        });
        // the card numbers its records down from its total: the newest of 5 is shown as 5
        List<JLabel> labels = new ArrayList<JLabel>();
        onEdt(() -> { collect(tab, JLabel.class, labels); return null; });
        assertTrue(labels.stream().anyMatch(l -> "<html><b>5</b></html>".equals(l.getText())));

        // The action opens a modal wizard and does not return until it closes, so it runs on its
        // own thread while the test thread finds and drives the wizard.
        Thread inspection = new Thread(() -> tab.onActionPerformed(new ActionEvent(tab, 0, "INSPECTION_WIZARD")));
        inspection.start();
        CalibrationWizard wizard = Ui.find(CalibrationWizard.class, w -> true);
        // what the card record and the settings leave open, the user types in
        onEdt(() -> {
            Calibration typed = wizard.getCalibrationData();
            typed.getMeasurementSection().setTechnicianName("Max Meier");
            typed.getWeightSection().setCompany("Spedition Nord");
            typed.getWeightSection().setName("Erika Muster");
            typed.getLimitSection().setSealNo("9700001");
            typed.getLimitSection().setDeviceHasNoManipulation(true);
            typed.getLimitSection().setBatteryExchanged(true);
            typed.getLimitSection().setCardSlotCleaned(true);
            // Copies the changed calibration object back into the wizard pages. Without this, the
            // pages would keep their earlier values.
            wizard.loadFromCalibration();
            return null;
        });
        finish(wizard);
        // Only the text before the first % is passed, because the translated message has a value
        // filled in there at run time.
        Ui.answer(Translations.getDefault().translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_OFFLINE_REGISTER_INPOSSIBLE_MSG").split("%")[0], JOptionPane.OK_OPTION);
        // Waits at most 60 seconds. A thread that is still running does not fail the test here,
        // but the assertions that follow do.
        inspection.join(60000);
        // Printing opens report viewer windows. They are closed so they do not stay open over the
        // following test.
        for (Window w : Window.getWindows()) {
            if (w.getClass().getName().endsWith("JasperViewer"))
                SwingUtilities.invokeAndWait(w::dispose);
        }

        // The cache is keyed by the formatted card number, and exactly one calibration must be
        // stored for it.
        List<String> cached = LastCalibrationDao.getInstance().findByCardId(CardNumbers.formatCardNumber("D123456789012000"));
        assertEquals(1, cached.size());
        Calibration stored = new Calibration();
        stored.deserialize(cached.get(0));
        assertEquals(VIN, stored.getEnvironmentSection().getVin());
        // The tyre size and the sensor's manufacturing date come from the card record, not from
        // typing.
        assertEquals("315/70 R 22.5", stored.getStatisticsSection().getTyreSize());
        assertEquals("11 / 18", stored.getEnvironmentSection().getSensor().getManufacturingDate());
        String number = stored.getLimitSection().getReportSerialNo();
        // The report number is a fixed prefix, then the configured seal number, four digits, and D
        // followed by six digits.
        assertTrue(number, number.matches("WK-0000-DEMO_D-4711_\\d{4}_D\\d{6}"));

        List<Path> pdfs;
        // Searches the whole archive tree, so exactly one PDF must exist anywhere in it.
        // Try-with-resources closes the walk's stream.
        try (Stream<Path> files = Files.walk(archive)) {
            pdfs = files.filter(p -> p.toString().toLowerCase().endsWith(".pdf")).collect(Collectors.toList());
        }
        assertEquals(1, pdfs.size());
        String text = new PdfTextExtractor(new PdfReader(pdfs.get(0).toString())).getTextFromPage(1);
        // The first page must carry the VIN, the seal number that was typed in, and the stored
        // report number.
        assertTrue(text, text.contains(VIN) && text.contains("9700001") && text.contains(number));

        assertTrue(((List<String[]>) VinVrnDao.getInstance().findByVrn(VRN)).stream().anyMatch(p -> Arrays.equals(p, new String[] {VIN, VRN})));
    }

    @Test
    public void aVrnCalibratedBeforeGivesTheAnalogEntryItsVin() throws Exception {
        // Saved directly, so the lookup works even when the other test has not run.
        VinVrnDao.getInstance().saveVinVrn("WDB9066351S000008", "HH-AN 1");
        List<JTextField> fields = new ArrayList<JTextField>();
        onEdt(() -> { collect(tab, JTextField.class, fields); return null; });
        // Depends on collect's depth-first order: the analog entry's VRN field is found first and
        // its VIN field second.
        JTextField vrn = fields.get(0);
        JTextField vin = fields.get(1);
        SwingUtilities.invokeAndWait(() -> {
            // The VIN is emptied first, so any text in it afterwards can only come from the
            // lookup.
            vin.setText("");
            vrn.setText("HH-AN 1");
            // the tab is shown only where licensed: its focus listeners are told directly
            for (FocusListener listener : vrn.getFocusListeners())
                listener.focusLost(new FocusEvent(vrn, FocusEvent.FOCUS_LOST));
        });
        assertEquals("WDB9066351S000008", onEdt(vin::getText));
    }

    /** The analog entry comes first in the tab, with the VRN field before the VIN field. */
    private static <T extends Component> void collect(Container c, Class<T> type, List<T> found) {
        // Walks the children depth-first in component order. A component that matches is added,
        // and its own children are not searched.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            else if (child instanceof Container)
                collect((Container) child, type, found);
        }
    }

    /** EF identification of a workshop card: card number from byte 1, workshop address from 101. */
    private static byte[] identification(String cardNumber, String address) {
        // 211 bytes, all spaces at first. The card number must give at least 16 ISO-8859-1 bytes,
        // or arraycopy throws. The address may be up to 109 bytes long before it runs past the
        // end.
        byte[] ef = new byte[211];
        Arrays.fill(ef, (byte) ' ');
        System.arraycopy(cardNumber.getBytes(StandardCharsets.ISO_8859_1), 0, ef, 1, 16);
        // Byte 101 is set to 1, and the address text starts right after it, at 102.
        ef[101] = 1;
        System.arraycopy(address.getBytes(StandardCharsets.ISO_8859_1), 0, ef, 102, address.length());
        return ef;
    }

    /** A workshop card calibration record (Annex 1B layout) of a VDO recording equipment. */
    private static byte[] calibrationRecord() {
        // The fields fill exactly 105 bytes: 1+17+1+1+13+6+15+1+6+12+16+8+8. The %-Ns formats pad
        // short text but never cut long text, so a longer VRN or tyre size would shift every later
        // field and overflow the buffer.
        ByteBuffer b = ByteBuffer.allocate(105);
        b.put((byte) 4).put(VIN.getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0x0D).put((byte) 1);
        b.put(String.format("%-13s", VRN).getBytes(StandardCharsets.ISO_8859_1));
        b.putShort((short) 8000).putShort((short) 8000).putShort((short) 3255);
        b.put(String.format("%-15s", "315/70 R 22.5").getBytes(StandardCharsets.ISO_8859_1)).put((byte) 90);
        b.put(new byte[] {0, 0, 100, 0, 0, 105});
        // Three timestamps in Unix seconds, written as big-endian ints like every value in the
        // buffer.
        b.putInt(1700000000).putInt(1700000000).putInt(1763072000);
        b.put(String.format("%-16s", "1381.2050").getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(123456).putShort((short) 0x0319).put((byte) 1).put((byte) 0xA1);
        b.putInt(998877).putShort((short) 0x1118).put((byte) 6).put((byte) 0xA1);
        return b.array();
    }

    /** Next up to the last page, then Finish, as the user does. */
    private static void finish(CalibrationWizard wizard) throws Exception {
        PageList pages = wizard.getPageList();
        int index;
        // Presses NEXT, then polls every 50 ms for up to 30 seconds until the page index changes.
        // If the page has not changed by then, the outer loop presses NEXT again. It stops once
        // the last page is shown.
        while ((index = onEdt(() -> pages.getIndexOf(wizard.getCurrentPage()))) < pages.getPageCount() - 1) {
            press("NEXT");
            int before = index;
            long end = System.currentTimeMillis() + 30000;
            while (onEdt(() -> pages.getIndexOf(wizard.getCurrentPage())) == before && System.currentTimeMillis() < end)
                Thread.sleep(50);
        }
        // Pressed only once the last page is showing.
        press("FINISH");
    }

    private static void press(String name) throws Exception {
        // Buttons are matched by their component name, not their label, so the match does not
        // depend on the language.
        JButton button = Ui.find(JButton.class, b -> name.equals(b.getName()));
        // invokeLater rather than invokeAndWait: a click can open a modal dialog, and the test
        // thread would then be blocked until that dialog closed.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Runs the task on the event thread and returns its result. An exception in the task reaches
     * the caller from future.get, wrapped in an ExecutionException.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }
}

/*
 * Exercises the mass memory tab of the workshop module inside the full main frame. Class setup
 * starts services, links a temporary archive, builds the frame, feeds a hand-built workshop card
 * identification and selects the tab; this state is shared by all tests. Tests import vehicle-unit
 * downloads through EquipmentManager and select them in the archive view. They then drive the
 * certification wizard through the function panel buttons and check the exported zip, the stored
 * certificate and the printed PDF. Each test uses its own VIN so the downloads of different tests
 * stay apart. Stored certificates are found by card ID, PDFs by file-name prefix.
 */
package app.db2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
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
import app.config.Configuration;
import app.config.RuntimeConfig;
import app.container.ContainerGroup;
import app.container.VehicleContainer;
import app.core.DriveManager;
import app.db3.DbType;
import app.download.DownloadCertificate;
import app.form.swing.AutoCompletion2;
import app.i18n.Translations;
import app.ui.download.DownloadProgressPanel;
import app.ui.page.WorkshopPanel;
import app.wizard.CertificationWizard;
import dordalia.ui.ContainerModel;
import dordalia.ui.DordaLiaFrame;
import dordalia.ui.ModuleEntry;
import equipment.EquipmentType;
import identification.Identification;
import net.sf.jasperreports.view.JasperViewer;
import support.Downloads;
import support.Ui;
import view.ReportComponent;

/**
 * The mass memory tab of the workshop module with a workshop card inserted: downloads chosen in
 * the archive view, company locks exported and download certificates created through the wizard.
 */
public class DownloadWizardPanelTest {

    /**
     * Card numbers are stored under the formatted ID, e.g. "D123456789012000" becomes
     * "D1234567890120 - 00", which is the ID the lookups below use.
     */
    private static final String CARD = "D123456789012000";
    private static DordaLiaFrame frame;
    private static WorkshopPanel module;
    private static Path archive;

    @BeforeClass
    public static void insertTheCard() throws Exception {
        DriveManager driveManager = DriveManager.create(Ui.startDrive());
        Configuration runtime = driveManager.getConfig(ConfigType.RUNTIME);
        // Fresh temporary download folder, saved so services started below use it.
        runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createTempDirectory("downloadkey"));
        runtime.save();
        Configuration settings = driveManager.getConfig(ConfigType.DORDALIA);
        // Workshop settings the certificate takes over: the approval is checked on the stored
        // certificate, and the address parts are expected joined as address, then country and zip
        // with a hyphen, then city.
        settings.setString("workshop.calibration.sealnumber", "D-123");
        settings.setString("workshop.calibration.workshopName", "Tacho Service");
        settings.setString("workshop.calibration.workshopName2", "GmbH");
        settings.setString("workshop.calibration.workshopAddress", "Hauptstr. 1");
        settings.setString("workshop.calibration.workshopCountry", "D");
        settings.setString("workshop.calibration.workshopZip", "12345");
        settings.setString("workshop.calibration.workshopCity", "Berlin");
        settings.save();
        EquipmentManager.initialize(driveManager, true, false);
        driveManager.startServices();
        archive = Files.createTempDirectory("archive");
        driveManager.getArchiveManager().setArchivePath(archive);
        // Waits until the archive database is online, so the frame built next sees the archive.
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE));
        // The frame and module are built on the event thread; the workshop module is selected by
        // its name.
        onEdt(() -> {
            ContainerModel model = new ContainerModel();
            frame = new DordaLiaFrame(model);
            module = new WorkshopPanel(frame);
            model.addModule(new ModuleEntry(module, true));
            frame.setVisible(true);
            return frame.newModuleButtonSelected("WORKSHOP");
        });
        // EF identification of a workshop card: card number from byte 1, holder names from 137
        byte[] ef = new byte[211];
        // Space-filled so every text field not set below reads as blank.
        Arrays.fill(ef, (byte) ' ');
        // The 16-byte card number starts at offset 1.
        System.arraycopy(CARD.getBytes(StandardCharsets.ISO_8859_1), 0, ef, 1, 16);
        ef[137] = 1;
        // The surname starts at byte 138 and the first name at byte 174; together they become the
        // technician name, surname first.
        System.arraycopy("MUELLER".getBytes(StandardCharsets.ISO_8859_1), 0, ef, 138, 7);
        ef[173] = 1;
        System.arraycopy("HANS".getBytes(StandardCharsets.ISO_8859_1), 0, ef, 174, 4);
        Identification identification = new Identification();
        identification.parse(ef, 0);
        // Handed to the module on the event thread as if the card had just been read; the wizard
        // buttons depend on it.
        SwingUtilities.invokeAndWait(() -> module.onIdentificationRead(identification));
        JideTabbedPane tabs = Ui.find(JideTabbedPane.class, t -> true);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedComponent(module.getMassMemoryTab()));
    }

    @Test
    public void twoDownloadsOfAVehicleAreSteppedThroughBackAndForward() throws Exception {
        choose(vehicle("WDB9634031L000001", "B-XY1", "2024-03-01T08:00:00Z", "2024-03-01T10:15:00Z"));
        // The download header is the label in the mass memory tab whose text starts with "n/n ";
        // the navigation buttons are looked up inside its progress panel.
        JLabel header = Ui.find(JLabel.class, l -> SwingUtilities.isDescendingFrom(l, module.getMassMemoryTab())
                && String.valueOf(l.getText()).matches("\\d/\\d .*"));
        DownloadProgressPanel progress = (DownloadProgressPanel) SwingUtilities.getAncestorOfClass(DownloadProgressPanel.class, header);
        JButton back = Ui.find(JButton.class, b -> "NAVIGATION_BACK".equals(b.getActionCommand())
                && SwingUtilities.isDescendingFrom(b, progress));
        JButton forward = Ui.find(JButton.class, b -> "NAVIGATION_FORWARD".equals(b.getActionCommand())
                && SwingUtilities.isDescendingFrom(b, progress));
        // With two downloads the newest is shown as 2/2, so only Back is enabled.
        assertTrue(header.getText().startsWith("2/2 "));
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        String last = header.getText();
        SwingUtilities.invokeAndWait(back::doClick);
        assertTrue(header.getText().startsWith("1/2 "));
        // substring(4) drops the "n/n " counter, so this compares the rest of the header: a
        // different download must be shown.
        assertFalse(header.getText().substring(4).equals(last.substring(4)));
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());

        SwingUtilities.invokeAndWait(forward::doClick);
        // Forward returns to exactly the header shown at first.
        assertEquals(last, header.getText());
    }

    @Test
    public void theWizardButtonsNeedTheCardAndForADownloadCertificateADownload() throws Exception {
        choose(vehicle("WDB9634031L000004", "B-XY4", "2024-03-04T10:15:00Z"));
        FunctionPanel buttons = Ui.find(FunctionPanel.class, p -> true);
        assertTrue(button(buttons, WorkshopPanel.downloadWizardId).isEnabled());
        assertTrue(button(buttons, WorkshopPanel.noneDownloadWizardId).isEnabled());

        SwingUtilities.invokeAndWait(() -> {
            // The empty vehicle container has no downloads, so after saving, only the wizard that
            // needs no download stays enabled.
            module.getMassMemoryTab().onRefresh(new view.RefreshEvent(this, new ContainerGroup(new VehicleContainer("V", "R", 0))));
            module.getMassMemoryTab().saveData();
        });
        assertFalse(button(buttons, WorkshopPanel.downloadWizardId).isEnabled());
        assertTrue(button(buttons, WorkshopPanel.noneDownloadWizardId).isEnabled());
    }

    @Test
    public void aDownloadCertificateExportsTheCompanysLocksIsStoredAndPrinted() throws Exception {
        String vin = "WDB9634031L000002";
        choose(vehicle(vin, "B-XY2", "2024-03-02T10:15:00Z"));
        Path exportDir = Files.createTempDirectory("export");
        // press asserts that the button is enabled before queueing the click.
        press(WorkshopPanel.downloadWizardId);

        // the newest lock is preselected for the certificate and for the export
        JFileChooser chooser = Ui.find(JFileChooser.class, c -> true);
        // Choosing the folder continues the flow that then opens the certification wizard.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(exportDir.toFile());
            chooser.approveSelection();
        });
        CertificationWizard wizard = Ui.find(CertificationWizard.class, w -> true);
        onEdt(() -> {
            DownloadCertificate c = wizard.getCertification();
            // The certificate is prefilled from the selected download's lock and the unit's data,
            // from the workshop settings and from the card holder.
            assertEquals("Spedition Nord", c.getProductInfo().getCustomerName());
            assertEquals("Continental", c.getExportData().getManufacturer());
            assertEquals("Hauptstr. 1, D-12345 Berlin", c.getWorkshopInfo().getWorkshopAddress());
            assertEquals("MUELLER, HANS", c.getWorkshopInfo().getTechnicianName());
            c.getProductInfo().setVehicleManufacturer("Mercedes-Benz");
            c.getProductInfo().setVehicleModel("Actros");
            c.getExportData().setLocationInCab("Dashboard");
            c.getWorkshopInfo().setCertificateNumber("C-1");
            // After the certificate is edited, each of the four steps is pulled again so the pages
            // show the edits before Next validates them.
            for (int i = 0; i < 4; i++) {
                wizard.pullStepData(i);
            }
            return null;
        });
        finish(wizard);
        // Finishing opens a report viewer, which is closed on the event thread before the files
        // are checked.
        SwingUtilities.invokeAndWait(Ui.find(JasperViewer.class, v -> true)::dispose);

        File[] zips = exportDir.toFile().listFiles();
        assertEquals(1, zips.length);
        // Name pattern: VIN, download day as yyyymmdd, VRN and the customer name upper-cased with
        // its space as an underscore.
        assertTrue(zips[0].getName(), zips[0].getName().matches("DL_EXPORT_" + vin + "_20240302_B-XY2_SPEDITION_NORD\\.zip"));
        byte[] reduced;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zips[0].toPath()))) {
            ZipEntry entry = zip.getNextEntry();
            // The zip holds the reduced download as a .DDD entry; its bytes are kept for the
            // digest check.
            assertTrue(entry.getName().endsWith(".DDD"));
            reduced = zip.readAllBytes();
        }
        String text = new String(reduced, StandardCharsets.UTF_8);
        // The reduced file keeps only the preselected newest lock, renumbered as 1, and drops the
        // other lock's company.
        assertTrue(text.contains("companyLock.1=DF00000222222200;Spedition Nord;Hafenstr. 5, Hamburg"));
        assertFalse(text.contains("Spedition Alt"));
        assertTrue(text.contains("overview.vin=" + vin));

        // Every certificate stored for the card is read back; the last one with this VIN is kept,
        // and a missing one leaves read null so the next line fails.
        ArrayList stored = DownloadCertTable.getInstance().findDataByCardId("D1234567890120 - 00");
        DownloadCertificate read = null;
        for (Object data : stored) {
            DownloadCertificate c = new DownloadCertificate(false, null);
            c.deserialize((String) data);
            if (vin.equals(c.getProductInfo().getVin())) {
                read = c;
            }
        }
        assertFalse(read.isNonDownloadCert());
        assertEquals("C-1", read.getWorkshopInfo().getCertificateNumber());
        assertEquals("D-123", read.getWorkshopInfo().getWorkshopApproval());
        assertEquals("Dashboard", read.getExportData().getLocationInCab());
        assertEquals("Spedition Nord", read.getProductInfo().getCustomerName());
        assertEquals(1, read.getProductInfo().getSelectedCompanyLocks());
        // digest0 is the SHA-1 of the exported reduced file, while the dealer digest is that of
        // the original download rebuilt by vu with the same arguments.
        assertEquals(hex(MessageDigest.getInstance("SHA-1").digest(reduced)),
                properties(read.serialize()).getProperty("digest0"));
        assertEquals(hex(MessageDigest.getInstance("SHA-1").digest(vu(vin, "B-XY2", "2024-03-02T10:15:00Z"))),
                read.getDealerInfo().getFileDigest());

        // the shipped start drive is set to Germany: one certificate, named without the owner
        Path pdf = awaitPdf("DL_CERT_B-XY2_");
        assertTrue(pdf.getFileName().toString().endsWith("_" + vin + ".PDF"));
        assertTrue(pdfText(pdf).contains("Hafenstr. 5, Hamburg"));
    }

    @Test
    public void aNonDownloadCertificateAsksForTheReasonAndIsStoredAndPrinted() throws Exception {
        // This test selects no download: the button needs only the inserted card.
        press(WorkshopPanel.noneDownloadWizardId);
        CertificationWizard wizard = Ui.find(CertificationWizard.class, w -> true);
        onEdt(() -> {
            DownloadCertificate c = wizard.getCertification();
            assertTrue(c.isNonDownloadCert());
            // A non-download certificate starts with the all-data-downloaded flag cleared.
            assertFalse(c.getDealerInfo().isAllDataDownloaded());
            c.getProductInfo().setCustomerName("Spedition Sued");
            c.getProductInfo().setCustomerAddress("Ring 2, Munich");
            c.getProductInfo().setVin("WDB9634031L000003");
            c.getProductInfo().setVrn("M-XY3");
            c.getProductInfo().setVehicleManufacturer("MAN");
            c.getProductInfo().setVehicleModel("TGX");
            c.getExportData().setManufacturer("Continental");
            c.getExportData().setModel("1381");
            c.getExportData().setSerialNumber("77");
            c.getExportData().setDateOfManufacturing("03/2019");
            c.getExportData().setLocationInCab("Dashboard");
            c.getExportData().setApprovalMark("e1-84");
            c.getWorkshopInfo().setCertificateNumber("C-2");
            for (int i = 0; i < 4; i++) {
                wizard.pullStepData(i);
            }
            return null;
        });
        // without a reason the record page is not complete
        assertTrue(onEdt(() -> {
            // Writes the record page into the certificate before validating it, so validation sees
            // the page as it stands.
            wizard.pushStepData(3);
            return wizard.validateStep(3);
        }));
        onEdt(() -> {
            // The reason goes into the certificate and is pulled into the record page before
            // finishing.
            wizard.getCertification().getDealerInfo().setReason("Vehicle unit defective");
            wizard.pullStepData(3);
            return null;
        });
        finish(wizard);
        SwingUtilities.invokeAndWait(Ui.find(JasperViewer.class, v -> true)::dispose);

        DownloadCertificate read = null;
        for (Object data : DownloadCertTable.getInstance().findDataByCardId("D1234567890120 - 00")) {
            DownloadCertificate c = new DownloadCertificate(false, null);
            c.deserialize((String) data);
            if ("WDB9634031L000003".equals(c.getProductInfo().getVin())) {
                read = c;
            }
        }
        assertTrue(read.isNonDownloadCert());
        assertEquals("Vehicle unit defective", read.getDealerInfo().getReason());
        // Its PDF uses the NON_DL_CERT prefix and must print the reason.
        assertTrue(pdfText(awaitPdf("NON_DL_CERT_M-XY3_")).contains("Vehicle unit defective"));
    }

    @Test
    public void theItalianWizardKeepsTheRegisterChoiceOfTheRecord() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.ITALY);
        try {
            // Built straight from a new certificate, without the dialog, under the Italian locale
            // restored in finally.
            DownloadCertificate certificate = new DownloadCertificate(false, new ArrayList());
            certificate.getDealerInfo().setAddToRegister(true);
            CertificationWizard wizard = onEdt(() -> new CertificationWizard(null, certificate, AutoCompletion2.getInstance(), false, false));
            onEdt(() -> {
                // Writing the record page back must keep the register choice the page was loaded
                // with.
                wizard.pushStepData(3);
                return null;
            });
            assertTrue(certificate.getDealerInfo().isAddToRegister());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void addressesWithALineBreakAndABackslashComeBackFromTheStoredCertificate() throws Exception {
        DownloadCertificate certificate = new DownloadCertificate(false, new ArrayList());
        // Newline and backslash are the characters the stored text form has to escape.
        certificate.setAuthorityAddress("Kraftfahrt-Bundesamt\nFoerdestr. 16\\Haus B, 24944 Flensburg");
        certificate.getWorkshopInfo().setWorkshopAddress("Hauptstr. 1\\Hof 2\n12345 Berlin");

        DownloadCertificate read = new DownloadCertificate(false, null);
        read.deserialize(certificate.serialize());
        assertEquals(certificate.getAuthorityAddress(), read.getAuthorityAddress());
        assertEquals(certificate.getWorkshopInfo().getWorkshopAddress(), read.getWorkshopInfo().getWorkshopAddress());
    }

    /** A vehicle unit download of the data-file stand-in with two company locks. */
    private static byte[] vu(String vin, String vrn, String time) {
        // Builds a key=value download with two company locks; the same arguments always give the
        // same bytes, which the digest check relies on.
        return ("format=vu-download/1\nrussian=false\noverview.downloadTime=" + time + "\noverview.vin=" + vin
                + "\noverview.vrn=" + vrn + "\noverview.nation=13\nactivities=2024-02-29T00:00:00Z\ntechnicalData=true\n"
                + "technical.manufacturer=Continental\ntechnical.partNumber=1381.2051\ntechnical.serialNumber=1234567\n"
                + "technical.approvalNumber=e1-84\ntechnical.manufacturingDate=2019-03-01T00:00:00Z\n"
                + "companyLock.1=DF00000111111100;Spedition Alt;Altweg 1, Bremen\n"
                + "companyLock.2=DF00000222222200;Spedition Nord;Hafenstr. 5, Hamburg\n").getBytes(StandardCharsets.UTF_8);
    }

    /** Imports the downloads of a vehicle the way the scanners do and waits for them in the archive. */
    private static String vehicle(String vin, String vrn, String... times) throws Exception {
        for (String time : times) {
            Path file = Files.createTempFile("vu", ".ddd");
            Files.write(file, vu(vin, vrn, time));
            // Each download goes through the same import path as a scanner, from a temporary .ddd
            // file.
            EquipmentManager.importEquipment(EquipmentType.MASSMEMORY, file, 0, true);
        }
        // Waits until the vehicle's group holds as many downloads as there are times.
        assertTrue(Downloads.await(() -> group(vin) != null && group(vin).getEquipment().size() == times.length));
        return vin;
    }

    private static ContainerGroup group(String vin) {
        // Filters mass memory entries by VIN and returns the first matching group, or null when
        // none has been imported yet.
        for (Object g : EquipmentManager.queryContainers(new filter.ContainerFilter(new filter.TypeFilter(true, EquipmentType.MASSMEMORY),
                new VehicleContainer(vin, "", 0)) {
            @Override
            public boolean matches(equipment.EquipmentInfo info) {
                return info instanceof equipment.MassMemoryInfo && vin.equals(((equipment.MassMemoryInfo) info).getVin());
            }
        })) {
            return (ContainerGroup) g;
        }
        return null;
    }

    /** Chooses the vehicle's container in the archive view. */
    private static void choose(String vin) throws Exception {
        ReportComponent view = Ui.find(ReportComponent.class, c -> true);
        JList<?> list = Ui.find(JList.class, l -> SwingUtilities.isDescendingFrom(l, view));
        SwingUtilities.invokeAndWait(() -> {
            // The view is updated first so newly imported vehicles are in the list; when several
            // entries match, the last one stays selected, and when none does, the selection is
            // left as it was.
            view.update();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (((VehicleContainer) ((ContainerGroup) list.getModel().getElementAt(i)).getContainer()).getVin().trim().equals(vin)) {
                    list.setSelectedIndex(i);
                }
            }
        });
    }

    private static void press(String command) throws Exception {
        // The button must be enabled; the click is queued with invokeLater so a modal wizard does
        // not hold the test thread.
        AbstractButton button = button(Ui.find(FunctionPanel.class, p -> true), command);
        assertTrue(onEdt(button::isEnabled));
        SwingUtilities.invokeLater(button::doClick);
    }

    private static AbstractButton button(FunctionPanel panel, String command) throws Exception {
        // Function buttons are found by action command, limited to the given panel.
        return Ui.find(AbstractButton.class, b -> command.equals(b.getActionCommand())
                && SwingUtilities.isDescendingFrom(b, panel));
    }

    /** Goes on with Next to the last page and presses Finish there. */
    private static void finish(CertificationWizard wizard) throws Exception {
        // The wizard has four pages, indexes 0 to 3; each Next is followed by a wait until the
        // current index equals the expected page.
        for (int page = 1; page < 4; page++) {
            int next = page;
            SwingUtilities.invokeAndWait(Ui.find(JButton.class, b -> "NEXT".equals(b.getName()))::doClick);
            assertTrue(Downloads.await(() -> call(() -> wizard.getPageList().getIndexOf(wizard.getCurrentPage())) == next));
        }
        // Finish is queued with invokeLater so the test thread is not held by what finishing runs
        // on the event thread.
        SwingUtilities.invokeLater(Ui.find(JButton.class, b -> "FINISH".equals(b.getName()))::doClick);
    }

    private static Path awaitPdf(String prefix) throws Exception {
        // The assertion fails if the PDF has not appeared within Downloads.await's limit.
        assertTrue(Downloads.await(() -> pdf(prefix).isPresent()));
        return pdf(prefix).get();
    }

    private static Optional<Path> pdf(String prefix) {
        // Walks the whole archive tree and returns the first file whose name starts with the
        // prefix; any error counts as not found yet, so awaitPdf keeps polling.
        try (Stream<Path> files = Files.walk(archive)) {
            return files.filter(p -> p.getFileName().toString().startsWith(prefix)).findFirst();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static String pdfText(Path pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.toString());
        try {
            // Only the first page is read; the reader is closed even when extraction fails.
            return new PdfTextExtractor(reader).getTextFromPage(1);
        } finally {
            reader.close();
        }
    }

    private static java.util.Properties properties(String text) throws Exception {
        java.util.Properties p = new java.util.Properties();
        // The serialized certificate is read as Properties to reach entries such as digest0.
        p.load(new java.io.StringReader(text));
        return p;
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Two upper-case hex digits per byte; a negative byte is formatted as unsigned, e.g.
            // -1 gives "FF" and 10 gives "0A".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Lets event-thread reads be used inside await conditions, rethrowing checked exceptions as
     * IllegalStateException.
     */
    private static <T> T call(Callable<T> task) {
        try {
            return onEdt(task);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        // Must not be called from the event thread itself, since invokeAndWait throws an Error
        // there.
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }
}

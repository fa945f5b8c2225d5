/*
 * Builds one archive in a temporary folder for the whole class and waits for it to come online.
 * Card images are made by CardImages, imported through EquipmentManager, and the tests check the
 * filed file and the groups that the newest-card filters return. The archive and the error list
 * are static and shared by all tests, so each import test uses its own card-number prefix (D1000,
 * D2000, D3000) and picks out its group with only(). The last two tests build info objects
 * directly and ask a filter whether they match, with no archive involved.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.container.CardContainer;
import app.container.ContainerGroup;
import app.container.VehicleContainer;
import app.core.DriveManager;
import app.db3.DbType;
import equipment.CardInfo;
import equipment.ContentInfo;
import equipment.EquipmentInfo;
import equipment.EquipmentType;
import equipment.ExportRequest;
import equipment.FilenameScheme;
import equipment.MassMemoryInfo;
import filter.ContainerFilter;
import filter.NewestCardFilter;
import filter.NewestWorkshopCardFilter;
import filter.PdfAndDownloadFilter;
import filter.TypeFilter;
import support.CardImages;
import support.Downloads;
import support.Ui;

/**
 * Workshop card reads imported the way the card service does it, filed into an attached archive,
 * and the queries and filters the tabs use on them.
 */
public class EquipmentManagerTest {

    /**
     * Seconds in a day. All timestamps here are Unix seconds, so T0 + 2 * DAY is the same time of
     * day two days later.
     */
    private static final long DAY = 86400L;
    private static final long T0 = 1709288100L; // 2024-03-01 10:15 UTC
    /**
     * Filled by the listener's onError for every import of every test, and cleared only where a
     * test counts errors. Vector's methods are synchronized, so an add from the reporting thread
     * and a read from the test do not race.
     */
    private static final Vector<Throwable> errors = new Vector<>();
    private static Path archive;

    /**
     * Runs once before all tests, so every import goes into the same archive.
     */
    @BeforeClass
    public static void attachArchive() throws Exception {
        DriveManager driveManager = DriveManager.create(Ui.startDrive());
        EquipmentManager.initialize(driveManager, true, false);
        // Registered before the archive path is set, so errors from any later import reach the
        // list.
        EquipmentManager.addListener(new StatusListener() {
            public void onStatusChanged(DbType id, ConnectionStatus status) {
            }

            public void onError(EquipmentInfo info, Throwable e) {
                errors.add(e);
            }
        });
        // A new, empty folder on each run, so files and groups from earlier runs cannot change the
        // counts.
        archive = Files.createTempDirectory("archive");
        driveManager.getArchiveManager().setArchivePath(archive);
        // The archive connects after the path is set, not during the call, so setup polls until
        // the status is ONLINE and fails if it never gets there.
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE));
    }

    /**
     * Writes a generated workshop card image to a temporary .ddd file and imports it with the
     * given Unix-seconds time. The replace flag is passed through unchanged.
     */
    private static EquipmentInfo importCard(String cardNumber, long time, boolean replace) throws Exception {
        Path read = Files.createTempFile("Card", ".ddd");
        Files.write(read, CardImages.workshopCard(cardNumber, "SCHMIDT", "KARL"));
        return EquipmentManager.importEquipment(EquipmentType.WORKSHOP_CARD, read, time, replace);
    }

    /**
     * Returns the one group whose card number starts with the prefix, or null if none does. A
     * second match fails the assertEquals, because found is no longer null. The casts throw
     * ClassCastException if a group does not hold a CardContainer.
     */
    private static ContainerGroup only(Collection groups, String cardPrefix) {
        ContainerGroup found = null;
        for (Object g : groups) {
            if (((CardContainer) ((ContainerGroup) g).getContainer()).getCardNumber().startsWith(cardPrefix)) {
                assertEquals(null, found);
                found = (ContainerGroup) g;
            }
        }
        return found;
    }

    @Test
    public void workshopCardReadsAreFiledAndTheDownloadReminderSeesTheNewestPerCard() throws Exception {
        // The expected file name below follows this scheme.
        assertEquals(FilenameScheme.FILENAME_SCHEME_EUR, EquipmentManager.getFilenameScheme());
        importCard("D100000000000000", T0, true);
        // A second read of the same card two days later, which must not overwrite the first.
        importCard("D100000000000000", T0 + 2 * DAY, true);
        // The name holds the time of the second read, the holder's surname and the card number,
        // under the CardDownload folder.
        assertTrue(Files.exists(archive.resolve("CardDownload").resolve("C_20240303_1015_SCHMIDT_D100000000000000.DDD")));

        // Two reads of card D100… leave one equipment entry, and it carries the later timestamp.
        ContainerGroup group = only(EquipmentManager.queryContainers(new NewestWorkshopCardFilter()), "D1000");
        assertEquals(1, group.getEquipment().size());
        assertEquals(T0 + 2 * DAY, ((equipment.Equipment) group.getEquipment().get(0)).getInfo().getTimestamp());
    }

    @Test
    public void theRenewalReminderKeepsOnlyTheRenewedCard() throws Exception {
        importCard("D200000000000010", T0, true);
        // Differs from the card above only in its last digit. NewestCardFilter keeps just this
        // one, and because both numbers share the D2000 prefix, only() also proves that the older
        // card is gone.
        importCard("D200000000000011", T0, true);
        ContainerGroup group = only(EquipmentManager.queryContainers(new NewestCardFilter()), "D2000");
        assertEquals("D200000000000011", ((CardContainer) group.getContainer()).getCardNumber());
        assertEquals(1, group.getEquipment().size());
    }

    @Test
    public void aSecondReadOfTheSameDayIsRefusedUnlessItReplaces() throws Exception {
        importCard("D300000000000000", T0, true);
        // Cleared here so that errors from earlier imports in this class are not counted.
        errors.clear();
        // Sixty seconds after the first read and with replace off, this import must be refused.
        // The error has to be in the list by the time importEquipment returns, because the size is
        // checked on the next line.
        importCard("D300000000000000", T0 + 60, false);
        assertEquals(1, errors.size());
        assertEquals(1, only(EquipmentManager.queryContainers(new NewestWorkshopCardFilter()), "D3000").getEquipment().size());
    }

    @Test
    public void theReportViewListsDownloadsAndReportsOfTheSupportedRegionsOnly() {
        // Quick checks and DL certificate PDFs match. A driver card does not, and neither does a
        // mass memory of the RU type with region RUS.
        PdfAndDownloadFilter filter = new PdfAndDownloadFilter();
        assertTrue(filter.matches(new MassMemoryInfo(EquipmentType.QUICKCKECK, T0, "D", "VIN", "VRN", new ContentInfo())));
        assertTrue(filter.matches(new ExportRequest(EquipmentType.DL_CERT_PDF, T0, "VIN", "VRN", "OWNER")));
        assertFalse(filter.matches(new CardInfo(EquipmentType.DRIVER_CARD, T0, "D", "A", "B", "D400000000000000", 0, 0)));
        assertFalse(filter.matches(new MassMemoryInfo(EquipmentType.MASSMEMORY_RU, T0, "RUS", "VIN", "VRN", new ContentInfo())));
    }

    @Test
    public void theCalibrationTabFindsTheVehiclesDownloadsOfThatDayOnly() {
        // The vehicle container is stamped one hour after T0, on the same day. A mass-memory
        // download of that VIN at T0 matches, while one a day later, one of another type, or one
        // of another VIN does not.
        VehicleContainer vehicle = new VehicleContainer("VIN1", "VRN1", T0 + 3600);
        ContainerFilter filter = new ContainerFilter(new TypeFilter(true, EquipmentType.MASSMEMORY), vehicle);
        assertTrue(filter.matches(new MassMemoryInfo(EquipmentType.MASSMEMORY, T0, "D", "VIN1", "VRN1", new ContentInfo())));
        assertFalse(filter.matches(new MassMemoryInfo(EquipmentType.MASSMEMORY, T0 + DAY, "D", "VIN1", "VRN1", new ContentInfo())));
        assertFalse(filter.matches(new MassMemoryInfo(EquipmentType.QUICKCKECK, T0, "D", "VIN1", "VRN1", new ContentInfo())));
        assertFalse(filter.matches(new MassMemoryInfo(EquipmentType.MASSMEMORY, T0, "D", "VIN2", "VRN1", new ContentInfo())));
    }
}

/*
 * Prepares, once for the class, a start drive and a download key holding a vehicle unit download,
 * a workshop card image and a file that is not a download. It then starts the drive watcher and
 * waits for the download database. The tests inspect the results of that one scan: file names in
 * the key's folders, the equipment rows in the key's Derby database, container queries, the
 * quarantine folder, and the copies made once an archive is attached. The tests share the drive
 * manager and the key.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.container.CardContainer;
import app.container.ContainerGroup;
import app.container.VehicleContainer;
import app.core.DriveManager;
import app.db3.DbType;
import equipment.EquipmentType;
import filter.ContainerFilter;
import filter.NewestWorkshopCardFilter;
import filter.TypeFilter;
import support.CardImages;
import support.Downloads;
import support.Ui;

/**
 * A mounted download key with a VU download, a card download and a broken file: the scanner files,
 * records and indexes the downloads, quarantines the broken file and copies the downloads into an
 * archive once one is attached.
 */
public class DriveScanTest {

    /**
     * Name under which the sample vehicle unit download is expected to be filed.
     */
    private static final String VU_NAME = "M_20240301_1015_B-XY123_WDB9634031L123456.DDD";
    private static DriveManager driveManager;
    private static Path key;

    @BeforeClass
    public static void scanMountedKey() throws Exception {
        Path startDrive = Ui.startDrive();
        driveManager = DriveManager.create(startDrive);
        EquipmentManager.initialize(driveManager, true, false);
        key = Ui.downloadKey(startDrive);
        Path dropped = Files.createDirectory(key.resolve("download"));
        Files.copy(Paths.get("stubs", "vu", "sample-vu-download.ddd"), dropped.resolve("vu.ddd"));
        Files.write(dropped.resolve("card.ddd"), CardImages.workshopCard("D123456789012000", "MUELLER", "ANNA"));
        Files.write(dropped.resolve("broken.ddd"), "no download".getBytes());
        // The files are in place before the watcher starts, so the scan finds all three.
        driveManager.startDriveWatcher();
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_DOWNLOAD) == ConnectionStatus.ONLINE));
    }

    @AfterClass
    public static void unmount() throws Exception {
        Ui.unmount(key);
    }

    @Test
    public void vuAndCardDownloadsAreFiledRecordedAndFound() throws Exception {
        assertTrue(Files.exists(key.resolve("download").resolve(VU_NAME)));
        List<String> cards = names(key.resolve("CardDownload"));
        assertEquals(1, cards.size());
        // Expected card name: C_, eight digits, four digits, then surname and card number.
        assertTrue(cards.get(0), cards.get(0).matches("C_\\d{8}_\\d{4}_MUELLER_D123456789012000\\.DDD"));

        List<Integer> types = new ArrayList<>();
        // Reads the key's Derby database directly over JDBC as its user.
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + key.resolve("DordaLiaData") + ";user=DordaLia");
                ResultSet rs = c.createStatement().executeQuery("SELECT TYPE FROM TBL_EQUIPMENT ORDER BY TYPE")) {
            while (rs.next()) {
                types.add(rs.getInt(1));
            }
        }
        // One row per valid download, sorted by type code; the broken file adds no row.
        assertEquals(List.of(EquipmentType.WORKSHOP_CARD.getCode(), EquipmentType.MASSMEMORY.getCode()), types);

        // the queries of the calibration tab and of the reminders
        VehicleContainer vehicle = new VehicleContainer("WDB9634031L123456", "B-XY123", 1709288100L);
        // Filters the mass memory containers against a vehicle with the VIN and registration of
        // the sample download.
        Collection vus = EquipmentManager.queryContainers(new ContainerFilter(new TypeFilter(true, EquipmentType.MASSMEMORY), vehicle));
        assertEquals(1, vus.size());
        Collection workshopCards = EquipmentManager.queryContainers(new NewestWorkshopCardFilter());
        // The newest workshop card container must be the card written onto the key.
        assertEquals("D123456789012000", ((CardContainer) ((ContainerGroup) workshopCards.iterator().next()).getContainer()).getCardNumber());
    }

    @Test
    public void anUnreadableFileGoesToQuarantine() throws Exception {
        List<String> quarantined = names(key.resolve("quarantine"));
        assertEquals(1, quarantined.size());
        // The quarantined file keeps its name after an eight- and four-digit prefix, and the
        // original is gone from the download folder.
        assertTrue(quarantined.get(0).matches("\\d{8}_\\d{4}broken\\.ddd"));
        assertFalse(Files.exists(key.resolve("download").resolve("broken.ddd")));
    }

    @Test
    public void anAttachedArchiveReceivesCopiesOfTheKeysDownloads() throws Exception {
        assertTrue("the key waits for an archive", EquipmentManager.isAvailable());
        Path archive = Files.createTempDirectory("archive");
        driveManager.getArchiveManager().setArchivePath(archive);
        // Attaching the archive starts the copy; the test waits until availability turns false.
        assertTrue(Downloads.await(() -> !EquipmentManager.isAvailable()));
        assertTrue(Files.exists(archive.resolve("download").resolve(VU_NAME)));
        assertEquals(names(key.resolve("CardDownload")), names(archive.resolve("CardDownload")));
        // Copying leaves the key's own vehicle unit file in place.
        assertTrue(Files.exists(key.resolve("download").resolve(VU_NAME)));
    }

    private static List<String> names(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            // Sorted so that two folders can be compared as lists.
            return files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }
}

/*
 * Checks drive detection and archive linking against a copy of the start drive. A test module
 * registered once at class setup receives each database connection the manager opens and records
 * it by database type. Both tests then read that map: one waits for the watcher to open the
 * download database of a newly mounted key, the other checks the archive database right after
 * linking a folder.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import app.config.ArchiveConfig;
import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.db3.DbType;
import support.Ui;

public class DriveManagerTest {

    /**
     * Concurrent because connections are handed over by the drive watcher's threads while the test
     * thread polls the map.
     */
    private static final Map<DbType, Connection> opened = new ConcurrentHashMap<>();
    private static DriveManager driveManager;
    private static Path startDrive;

    @BeforeClass
    public static void start() throws Exception {
        startDrive = Ui.startDrive();
        driveManager = DriveManager.create(startDrive);
        // Registered before any test, so every database opened afterwards reaches this module.
        driveManager.registerModule(new DbModule() {
            @Override
            public String getName() {
                return "TEST_MODULE";
            }

            @Override
            public long getVersion() {
                return 1;
            }

            @Override
            public void onDatabaseReady(Connection connection, long version, DbType type) {
                // Later openings of the same type replace earlier entries.
                opened.put(type, connection);
            }
        });
    }

    @Test
    public void aMountedDriveWithTheSameSerialBecomesTheDownloadKeyAndOpensItsDatabase() throws Exception {
        // Mounts a key drive for the start drive; the finally block unmounts it even when the
        // assertions fail.
        Path key = Ui.downloadKey(startDrive);
        try {
            driveManager.startDriveWatcher();
            long end = System.currentTimeMillis() + 20000;
            // Polls every 100 ms for up to 20 seconds; a timeout just ends the loop, and the
            // assertion below reports the failure.
            while (!opened.containsKey(DbType.DB_TYPE_DOWNLOAD) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertNotNull(opened.get(DbType.DB_TYPE_DOWNLOAD));
            // Detection also stores the key's root as the runtime download path.
            assertEquals(key, driveManager.getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.DOWNLOAD_PATH_KEY));
            assertTrue(Files.isDirectory(key.resolve("DordaLiaData")));
        } finally {
            Ui.unmount(key);
        }
    }

    @Test
    public void anArchiveFolderIsLinkedByTokenAndItsDatabaseOpens() throws Exception {
        Path archive = Files.createTempDirectory("archive");
        // Linking the folder writes a token into the archive's own config and into the main
        // config.
        driveManager.getArchiveManager().setArchivePath(archive);

        String token = new ArchiveConfig(archive).getString("workshop.archive.token");
        // The token has 64 characters and is the same in both configs; that shared value is what
        // ties the folder to this drive.
        assertEquals(64, token.length());
        assertEquals(token, driveManager.getConfig(ConfigType.DORDALIA).getString("workshop.archive.token"));
        // Read right after linking, so the archive database is opened before setArchivePath
        // returns.
        assertNotNull(opened.get(DbType.DB_TYPE_ARCHIVE));
        // A second attach reports false once the archive is already attached.
        assertFalse("already attached", driveManager.getArchiveManager().attachArchive());
    }
}

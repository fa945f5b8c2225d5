/*
 * Starts the application from the drive holding serial.txt and reacts to drives being plugged in
 * or removed. create builds one shared instance: it reads the serial, derives the license key,
 * loads the configurations, hooks the database manager onto runtime changes and saves the runtime
 * configuration. When a drive carrying the same serial appears, its path is recorded as the
 * download or SD-card location, which the database manager turns into an open database. Each
 * attached drive also triggers an archive attach attempt. Removing the start drive ends the
 * process.
 */
package app.core;

import app.config.ConfigRegistry;
import app.config.ConfigType;
import app.config.Configuration;
import app.config.RuntimeConfig;
import app.db3.DbModuleRegistry;
import app.db3.DbManager;
import card.workshop.WorkshopCardManager;
import dialog.DialogSession;
import drive.watch.DriveEvent;
import drive.watch.DriveListener;
import drive.watch.DriveMonitor;
import keys.KeyFormatException;
import keys.KeyIoException;
import license.SerialKey;
import license.SerialKeyException;
import scheduler.TaskScheduler;
import tacho.app.Annex1bTask;
import tacho.card.CardReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class DriveManager implements DriveListener, DbModuleRegistry
{
    private ConfigRegistry configFactory;
    private SerialKey serialKey;
    private DbManager dbManager;
    private ArchiveManager archiveManager = null;
    private DriveMonitor driveWatcher = null;
    private Configuration runtimeConfig;

    /**
     * Set once by create and never cleared; getInstance returns null before that.
     */
    private static DriveManager instance = null;
    private Path workshopKeyPath = null;
    private String serialNumber = "";

    public static DriveManager getInstance() { return instance; }

    /**
     * Only the first call builds the manager; later calls return it unchanged and ignore their
     * path argument. The save after construction lets runtime listeners act on the keys the
     * constructor set.
     */
    public static DriveManager create(Path workshopKeyPath)
            throws SerialException, IOException
    {
        if (instance == null)
        {
            instance = new DriveManager(workshopKeyPath);
            instance.getConfig(ConfigType.RUNTIME).save();
        }
        return instance;
    }

    private DriveManager(Path workshopKeyPath)
            throws SerialException, IOException
    {
        runtimeConfig = null;
        this.workshopKeyPath = workshopKeyPath;
        serialNumber = readSerial(this.workshopKeyPath);
        // A missing, empty or unreadable serial.txt yields an empty serial, which stops start-up
        // here.
        if (serialNumber.length() == 0)
            throw new SerialException("No serial found on start drive!");
        dbManager = new DbManager();
        try
        {
            serialKey = new SerialKey(serialNumber);
        }
        catch (KeyFormatException | KeyIoException | IOException ex)
        {
            ex.printStackTrace();
            throw new SerialException(ex);
        }
        configFactory = new ConfigRegistry(workshopKeyPath, this);
        runtimeConfig = configFactory.getConfig(ConfigType.RUNTIME);
        // The database manager must listen before any runtime save, so that path changes open
        // databases.
        runtimeConfig.addListener(dbManager);
        runtimeConfig.setString(RuntimeConfig.SERIAL_KEY, serialNumber);
        try
        {
            // The hardware serial is stored joined directly to the serial number; if it cannot be
            // read, the key stays unset and start-up continues.
            runtimeConfig.setString(RuntimeConfig.HW_SERIAL_KEY,
                    serialKey.getHardwareSerial() + serialNumber);
        }
        catch (SerialKeyException setStringError)
        {
            setStringError.printStackTrace();
        }

        // The archive manager uses the DORDALIA configuration as its workshop configuration.
        archiveManager = new ArchiveManager(getConfig(ConfigType.DORDALIA),
                                            getConfig(ConfigType.RUNTIME));
        driveWatcher = new DriveMonitor();
        driveWatcher.addListener(this);
    }

    /**
     * Returns the first line of serial.txt under the given folder, or an empty string when the
     * file is missing, empty or unreadable.
     */
    private String readSerial(Path source)
    {
        FileReader reader;
        BufferedReader stringReader;
        String serialNumber = "";
        try
        {
            File file = (source.resolve("serial.txt")).toFile();
            if (file.exists())
            {
                reader = new FileReader(file);
                stringReader = new BufferedReader(reader);
                serialNumber = stringReader.readLine();
                // an empty file yields no line
                if (serialNumber == null)
                    serialNumber = "";
                stringReader.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return serialNumber;
    }

    public ArchiveManager getArchiveManager()
    {
        return archiveManager;
    }

    public Configuration getConfig(ConfigType id)
    {
        return configFactory.getConfig(id);
    }

    public SerialKey getLicenseKey()
    {
        return serialKey;
    }

    @Override
    public void registerModule(DbModule dbModul)
    {
        dbManager.registerModule(dbModul);
    }

    @Override
    public void driveAttached(DriveEvent event)
    {
        FileStore store;

        // Each path is checked on its own; an IOException on one is printed and the loop goes on
        // with the rest.
        for (Path path : (List<Path>) event.getPaths())
        {
            try
            {
                if (path.toFile().exists())
                {
                    store = Files.getFileStore(path);
                    if (readSerial(path).equals(serialNumber))
                    {
                        System.out.println("Attached SN " + serialNumber + " : "
                                + path.toString() + " : "
                                + store.type() + " : " + store.name());
                        
                        // The start drive itself is skipped, so its own path is never recorded as
                        // a download or SD-card location.
                        if (!path.toAbsolutePath().equals(workshopKeyPath.toAbsolutePath()))
                        {
                            // The volume name decides the role: a store named DOWNLOADKEY becomes
                            // the download path, and any other matching drive becomes the SD-card
                            // path.
                            if (store.name().equals("DOWNLOADKEY"))
                            {
                                runtimeConfig.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, path);
                                runtimeConfig.save();
                            }
                            else
                            {
                                runtimeConfig.setPath(RuntimeConfig.SDCARD_PATH_KEY, path);
                                runtimeConfig.save();
                            }
                        }
                    }
                    // Runs for every existing path, whether its serial matches or not.
                    archiveManager.attachArchive();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void driveRemoved(DriveEvent event)
    {
        for (Path pathMonitored : (List<Path>) event.getPaths())
        {
            System.out.println("Removed " + pathMonitored);
            // Losing the start drive stops the watcher and ends the process with status -9.
            if (pathMonitored.equals(workshopKeyPath))
            {
                System.out.println("Start Drive unpluged!");
                driveWatcher.requestStop();
                System.exit(-9);
            }
        }
    }

    /**
     * Either part may be absent; each one is stopped only if it was created, and the scheduler is
     * only created by startServices.
     */
    public void shutdown()
    {
        if (driveWatcher != null)
            driveWatcher.requestStop();
        if (taskScheduler != null)
            taskScheduler.shutdown();
    }

    private TaskScheduler taskScheduler = null;
    
    /**
     * The card manager is created first through its instance getter, and tasks are registered
     * through the static register before the scheduler starts.
     */
    public void startServices()
    {
        WorkshopCardManager.getInstance();
        
        taskScheduler = new TaskScheduler();
        Annex1bTask annex1b = new Annex1bTask();
        TaskScheduler.register(annex1b);
        CardReader dtcoCard = new CardReader();
        TaskScheduler.register(dtcoCard);
        
        DialogSession.initialize();
        taskScheduler.start();
    }
    
    /**
     * No attach or remove events reach this manager until this is called.
     */
    public void startDriveWatcher()
    {
        driveWatcher.start();
    }
}

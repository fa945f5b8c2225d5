/*
 * Static front end over a single EquipmentRegistry that initialize creates and registers with the
 * database module registry. Until initialize runs, store is null: queries return empty
 * collections, getStatus reports OFFLINE, and isAvailable and both support flags report false.
 * Importing parses an EquipmentInfo and then checks the registry for existing container groups
 * matching it. It either hands the entry straight to the scanners or, when replacing, first
 * deletes the invalid equipment in those groups. Failures inside the add and store steps are
 * wrapped in CacheException and passed to store.notifyError instead of reaching the caller.
 */
package app.archive;

import app.config.Configuration;
import app.config.ConfigType;
import app.container.ContainerGroup;
import app.container.ContainerInfo;
import app.core.DriveManager;
import app.db3.DbModuleRegistry;
import app.db3.DbType;
import app.equipment.EquipmentRegistry;
import cache.CacheException;
import filter.ComparableFilter;
import filter.ContainerMatchFilter;
import filter.Filter;
import filter.SortingFilter;
import equipment.Equipment;
import equipment.EquipmentInfo;
import equipment.EquipmentType;
import equipment.FilenameScheme;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

public class EquipmentManager {
    /**
     * Defaults until initialize overrides them; the getters still answer false while store is
     * null.
     */
    private static boolean euSupported = true;
    private static boolean russiaSupported = false;
    private static EquipmentRegistry store;

    /**
     * Must run before the other methods do real work; each call builds a fresh registry and
     * registers it with the given module registry.
     */
    public static void initialize(DbModuleRegistry registry, boolean supportEU, boolean supportRUS) {
        euSupported=supportEU;
        russiaSupported=supportRUS;
        store = new EquipmentRegistry();
        registry.registerModule(store);
    }

    /**
     * An empty HashSet stands in when initialize has not run, so callers never get null from here.
     */
    public static Collection queryEquipment(ComparableFilter filter) {
        Collection ret = new HashSet();
        if (null != store) {
            ret = store.listInfos(filter);
        }
        return ret;
    }

    public static Collection queryContainers(SortingFilter filter) {
        Collection ret = new ArrayList();
        if (null != store) {
            ret = store.groupEquipment(filter);
        }
        return ret;
    }

    /**
     * Returns whether the entry existed before the call, not whether it was added: an existing
     * entry with replace false is left alone and true is returned. Otherwise any existing
     * Equipment object is deleted before the scanners are notified with the path.
     */
    public static boolean addEquipment(EquipmentInfo equipmentInfo, Path path, boolean replace) throws CacheException {
        CacheException exception = null;
        boolean exists = false;
        if (null != store) {
            try {
                exists = store.hasEquipment(equipmentInfo);
                if (!exists || replace) {
                    Equipment equipment = store.getEquipment(equipmentInfo);
                    if (equipment != null) equipment.delete();
                    store.notifyScanners(equipmentInfo, path);
                }
            } catch (Exception e) {
                // Any failure is reported through notifyError and the method still returns exists,
                // which stays false if hasEquipment itself threw.
                exception = new CacheException("Can not add Equipment! ", e);
            }
            if (exception != null)
                store.notifyError(equipmentInfo,exception);
        }
        return exists;
    }

    /**
     * parseInfo runs outside the error wrapping in storeEquipment, so its exceptions reach the
     * caller; returns null when initialize has not run.
     */
    public static EquipmentInfo importEquipment(EquipmentType type, Path path, long timestamp, boolean replace) throws CacheException, SQLException {
        EquipmentInfo equipmentInfo = null;
        if (null != store) {
            equipmentInfo = store.parseInfo(type, path, timestamp);
            storeEquipment(equipmentInfo, path, replace);
        }
        return equipmentInfo;
    }

    private static void storeEquipment(EquipmentInfo equipmentInfo, Path path, boolean replace) throws CacheException {
        CacheException exception = null;
        if (null != store) {
            try {
                ContainerInfo containerInfo = equipmentInfo.getContainerInfo(true);
                Collection collection = store.groupEquipment(new ContainerMatchFilter(containerInfo, true));
                // No matching container group means a new container, so the entry goes straight to
                // the scanners.
                if (collection.isEmpty()) {
                    store.notifyScanners(equipmentInfo,path);
                } else {
                    // Thrown inside the try, so it is caught below and reported through
                    // notifyError rather than to the caller.
                    if (!replace)
                        throw new CacheException("Entry already exist");

                    // When replacing, only equipment whose isValid is false is deleted from each
                    // matching group; valid entries stay.
                    for (Object value : collection) {
                        ContainerGroup container = (ContainerGroup) value;
                        for (Equipment equipment : (ArrayList<Equipment>) container.getEquipment()) {
                            if (!equipment.isValid())
                                equipment.delete();
                        }
                    }
                    store.notifyScanners(equipmentInfo, path);
                }

            } catch (Exception e) {
                exception = new CacheException("Can not add Equipment! ", e);
            }
            if (exception != null)
                store.notifyError(equipmentInfo, exception);
        }
    }

    /**
     * Unlike the query methods, store is used without a null check here, so initialize must have
     * run; results accumulate in the passed sets.
     */
    public static void collectCardDetails(Filter filter, TreeSet cardNumberList, TreeSet cardOwnerList) {
        store.collectCardNumbers(filter, cardNumberList, cardOwnerList);
    }

    public static void collectVehicleDetails(Filter filter, TreeSet vinList, TreeSet vrnList) {
        store.collectVinVrn(filter, vinList, vrnList);
    }

    public static ConnectionStatus getStatus(DbType id) {
        if (store != null)
            return store.getStatus(id);
        else
            return ConnectionStatus.OFFLINE;
    }

    public static void addListener(StatusListener l) {
        // Registered on the registry class itself, so listeners can be added before initialize.
        EquipmentRegistry.addListener(l);
    }

    public static boolean isAvailable() {
        if (store != null)
            return store.anySync();
        else
            return false;
    }

    /**
     * Loaded lazily from the download configuration on the first call and then reused.
     */
    private static Configuration settings = null;
    public static FilenameScheme getFilenameScheme() {
        if (settings == null)
            settings = DriveManager.getInstance().getConfig(ConfigType.DOWNLOAD);

        // list of filename schemes
        HashMap<String, FilenameScheme> filenameScheme = new HashMap<String, FilenameScheme>();
        // Maps naming convention values to schemes; any other or missing setting makes the method
        // return null.
        filenameScheme.put("EUR", FilenameScheme.FILENAME_SCHEME_EUR);
        filenameScheme.put("FR", FilenameScheme.FILENAME_SCHEME_FRANCE);
        filenameScheme.put("E", FilenameScheme.FILENAME_SCHEME_SPAIN);

        // read settings for naming convention
        String namingConvention = settings.awaitString("namingconvention");

        return filenameScheme.get(namingConvention);
    }

    public static boolean isRussiaSupported() {
        if (store == null)
            return false;
        return russiaSupported;
    }

    public static boolean isEuSupported() {
        if (store == null)
            return false;
        return euSupported;
    }
}

/*
 * Keeps one embedded Derby database open per drive role and brings every registered module up to
 * date in each. Runtime configuration changes drive it: when the archive, download or SD-card path
 * changes, openInstance connects to the database under that path, replaces and closes the previous
 * connection for that role, and runs each module against it. Modules registered later run against
 * the databases already open and are kept for ones opened afterwards. Each database has a version
 * table that records the version last applied per module name. Modules receive that stored value,
 * or -1 when there is none, before it is overwritten.
 */
package app.db3;

import app.config.AbstractConfig;
import app.config.ConfigEvent;
import app.config.ConfigListener;
import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DbModule;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class DbManager implements ConfigListener, DbModuleRegistry
{
    /**
     * One open database: the drive path it was opened for, its connection, its version table and
     * its role.
     */
    class DbInstance
    {
        public Path path;
        public Connection connection;
        public DbVersionTable versionTable;
        public DbType type;
    }
    /**
     * %1 is replaced by the DordaLiaData folder of the drive path, so each drive holds its own database,
     * which is created if missing.
     */
    private String connectionUrlTemplate
            = "jdbc:derby:%1;user=DordaLia;"
            + "password=DB_PASSWORD_PLACEHOLDER;create=true";
    /**
     * Registered modules. The list also serves as the lock that guards both itself and the
     * instances map.
     */
    private ArrayList modules = new ArrayList();
    /**
     * Open databases keyed by role, at most one per role.
     */
    private HashMap instances = new HashMap();

    public DbManager()
    {
        try
        {
            // Loads the embedded Derby driver class; if it is missing, the error is only printed.
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Connecting and the module loop run outside the lock. Only the map and the module snapshot
     * are touched under it, so a module registered meanwhile runs on this database either here or
     * in registerModule, never both.
     */
    private void openInstance(DbType dbTypeId, Path newPath)
    {
        DbInstance oldInstance = null;
        DbModule[] dbModules = new DbModule[0];
        long version = 0L;
        
        try
        {
            String connection = connectionUrlTemplate;

            String[] parts = connection.split("%1");
            // For example, the path /data gives jdbc:derby:/data/DordaLiaData followed by the
            // options.
            connection = parts[0] + newPath.resolve("DordaLiaData").toString() + parts[1];

            synchronized (modules) {
                // The old entry leaves the map before connecting, so if opening fails the role has
                // no database until the next runtime change reopens it.
                oldInstance = (DbInstance) instances.remove(dbTypeId);
            }

            DbInstance dbInstanceInfo = new DbInstance();
            dbInstanceInfo.path = newPath;
            dbInstanceInfo.connection
                    = DriverManager.getConnection(connection);

            try
            {
                dbInstanceInfo.versionTable = new DbVersionTable(dbInstanceInfo.connection);
            }
            catch (SQLException e)
            {
                // A connection whose version table cannot be set up is closed before the error
                // propagates, so no half-built entry is stored.
                dbInstanceInfo.connection.close();
                throw e;
            }
            dbInstanceInfo.type = dbTypeId;

            synchronized (modules) {
                instances.put(dbTypeId, dbInstanceInfo);
                dbModules = (DbModule[]) modules.toArray(dbModules);
            }

            if (dbModules.length > 0)
            {
                for (DbModule dbModul : dbModules)
                {

                    // A module with no stored row sees -1 and then gets an insert; otherwise its
                    // row is updated to the module's current version. For example, a module at
                    // version 3 that finds 2 is told 2 and then recorded as 3.
                    version = dbInstanceInfo.versionTable.getVersion(dbModul.getName());
                    dbModul.onDatabaseReady(
                            dbInstanceInfo.connection, version, dbTypeId);
                    if (version == -1)
                    {
                        dbInstanceInfo.versionTable
                                .insertVersion(dbModul.getName(), dbModul.getVersion());
                    }
                    else
                    {
                        dbInstanceInfo.versionTable
                                .updateVersion(dbModul.getName(), dbModul.getVersion());
                    }
                }
            }
        }
        catch (SQLException e)
        {
            // The SQLException is printed, and modules after the failing one are not run on this
            // database.
            e.printStackTrace();
        }
        finally
        {
            // the replaced connection is closed in any case
            if (oldInstance != null)
            {
                try
                {
                    oldInstance.connection.close();
                }
                catch (SQLException closeError)
                {
                    closeError.printStackTrace();
                }
            }
        }
    }

    /**
     * Always adds the new module to the list so databases opened later include it, then runs it
     * against every database open at that moment.
     */
    @Override
    public void registerModule(DbModule dbModul)
    {
        DbInstance[] dbInfos = new DbInstance[0];
        long version;

        synchronized (modules)
        {
            // Taking the snapshot and adding the module in one locked step pairs with the locked
            // put in openInstance.
            dbInfos = (DbInstance[]) instances.values().toArray(dbInfos);
            modules.add(dbModul);
        }
        try
        {
            if (dbInfos.length > 0)
            {
                for (DbInstance dbInfo : dbInfos)
                {
                    version = dbInfo.versionTable.getVersion(dbModul.getName());
                    dbModul.onDatabaseReady(dbInfo.connection, version, dbInfo.type);
                    if (version == -1)
                    {
                        dbInfo.versionTable
                                .insertVersion(dbModul.getName(), dbModul.getVersion());
                    }
                    else
                    {
                        dbInfo.versionTable
                                .updateVersion(dbModul.getName(), dbModul.getVersion());
                    }
                }

            }
        }
        catch (SQLException e)
        {
            // A failure stops the loop, so databases after the failing one do not run this module.
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigChanged(ConfigEvent event)
    {
        Path path;

        // Only runtime changes matter. A role is reopened when its path is newly set or differs
        // from the open one; a null path leaves any open database as it is.
        if (event.getType() == ConfigType.RUNTIME)
        {
            path = ((AbstractConfig) event.getSource())
                    .getPath(RuntimeConfig.ARCHIVE_DB_PATH_KEY);
            if (path != null) {
                DbInstance dbInstanceInfo = (DbInstance) instances.get(DbType.DB_TYPE_ARCHIVE);
                if (dbInstanceInfo != null) {
                    if (!path.equals(dbInstanceInfo.path))
                    {
                        System.out.println(
                                String.format(" driveChanged(DbTypeId.DB_TYPE_ARCHIVE, to %1$s) from %2$s; ",
                                        path,
                                        dbInstanceInfo.path));
                        openInstance(DbType.DB_TYPE_ARCHIVE, path);
                    }
                } else {
                    openInstance(DbType.DB_TYPE_ARCHIVE,  path);
                }
            }

            path = ((AbstractConfig) event.getSource())
                    .getPath(RuntimeConfig.DOWNLOAD_PATH_KEY);
            if (path != null)
            {
                DbInstance dbInstanceInfo = (DbInstance) instances.get(DbType.DB_TYPE_DOWNLOAD);
                if (dbInstanceInfo != null)
                {
                    if (!path.equals(dbInstanceInfo.path))
                    {
                        openInstance(DbType.DB_TYPE_DOWNLOAD,  path);
                    }
                }
                else
                {
                    openInstance(DbType.DB_TYPE_DOWNLOAD,  path);
                }
            }

            path = ((AbstractConfig) event.getSource()).getPath(RuntimeConfig.SDCARD_PATH_KEY);
            DbInstance sdCardInstance = (DbInstance) instances.get(DbType.DB_TYPE_SDCARD);
            if (path != null && (sdCardInstance == null || !path.equals(sdCardInstance.path)))
                openInstance(DbType.DB_TYPE_SDCARD, path);
        }
    }
}

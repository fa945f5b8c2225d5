/*
 * Contract for a database component: a name, a schema version, and a callback for each opened
 * database.
 */
package app.core;

import app.db3.DbType;

import java.sql.Connection;
import java.sql.SQLException;

public interface DbModule
{
    public String getName();
    public long getVersion();
    public void onDatabaseReady(Connection connection, long dbVersion, DbType dbTypeId)
            throws SQLException;
}

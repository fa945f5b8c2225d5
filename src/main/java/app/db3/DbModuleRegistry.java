/*
 * Lets components register a database module with whatever owns the databases.
 */
package app.db3;

import app.core.DbModule;

public interface DbModuleRegistry
{
    public void registerModule(DbModule dbModul);
}

/*
 * Roles a database can serve, one per kind of drive path.
 */
package app.db3;

public enum DbType
{
    DB_TYPE_ARCHIVE,
    DB_TYPE_DOWNLOAD,
    DB_TYPE_SDCARD;

    public static DbType[] cloneValues()
    {
        return values().clone();
    }
}

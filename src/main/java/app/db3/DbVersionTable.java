/*
 * Stores one schema version per module name in a TBL_VERSION table, and creates that table on
 * construction when the Derby system catalogue lacks it. The constructor must succeed before any
 * other call, and all later statements run on the connection it was given. getVersion reports -1
 * for an unknown name, which callers use to choose insertVersion over updateVersion.
 */
package app.db3;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DbVersionTable
{
    /**
     * Queries Derby's system catalogue, where unquoted table names are stored in upper case.
     */
    private static final String TABLE_EXISTS_SQL
            = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = 'TBL_VERSION'";
    /**
     * Names are at most 40 characters and form the primary key, so inserting the same name twice
     * fails.
     */
    private static final String CREATE_TABLE_SQL
            = "CREATE TABLE TBL_VERSION ( NAME VARCHAR(40) NOT NULL PRIMARY KEY, VERSION BIGINT )";
    private static final String UPDATE_VERSION_SQL
            = "UPDATE TBL_VERSION SET VERSION = ?  WHERE NAME = ?";
    private static final String INSERT_VERSION_SQL
            = "INSERT INTO TBL_VERSION ( NAME, VERSION ) VALUES ( ?, ? )";
    private static final String DELETE_VERSION_SQL
            = "delete from TBL_VERSION WHERE NAME = ?";
    private static final String SELECT_VERSION_SQL
            = "SELECT VERSION FROM TBL_VERSION WHERE NAME = ?";
    private Connection connection;
    
    public DbVersionTable(Connection dbConnection) throws SQLException
    {
        try (Statement stmSelect = dbConnection.createStatement();
             ResultSet resultSet = stmSelect.executeQuery(TABLE_EXISTS_SQL))
        {
            // No catalogue row means the table is missing; it is created once and reused when the
            // database is opened again.
            if (!resultSet.next())
                stmSelect.execute(CREATE_TABLE_SQL);
        }
        
        connection = dbConnection;
    }

    public long getVersion(String name) throws SQLException 
    {
        // -1 marks an absent name; since the name is the primary key, at most one row can match.
        long ret = -1L;

        try (PreparedStatement stmSelect = connection.prepareStatement(SELECT_VERSION_SQL))
        {
            stmSelect.setString(1, name);
            try (ResultSet resultSet = stmSelect.executeQuery())
            {
                while (resultSet.next()) 
                {
                    ret = resultSet.getLong("VERSION");
                }
            }
        }
        
        return ret;
    }

    public void insertVersion(String name, long version) throws SQLException
    {
        try (PreparedStatement pstmt = connection
                .prepareStatement(INSERT_VERSION_SQL))
        {
            pstmt.setString(1, name);
            pstmt.setLong(2, version);
            pstmt.executeUpdate();
        }
    }

    /**
     * Changes nothing if the name has no row, so new names need insertVersion first.
     */
    public void updateVersion(String name, long version) throws SQLException
    {
        try (PreparedStatement pstmt = connection
                .prepareStatement(UPDATE_VERSION_SQL))
        {
            pstmt.setLong(1, version);
            pstmt.setString(2, name);
            pstmt.executeUpdate();
        }
    }

    /**
     * Removes the row, so a later getVersion returns -1 again.
     */
    public void deleteVersion(String name) throws SQLException
    {
        try (PreparedStatement pstmt = connection.prepareStatement(DELETE_VERSION_SQL))
        {
            pstmt.setString(1, name);
            pstmt.executeUpdate();
        }
    }
    
}

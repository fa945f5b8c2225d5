/*
 * Keeps one row per VIN in a database table whose connection and lock come from TimedRecordTable.
 * saveQuickcheck checks whether the VIN has a row and then updates or inserts, both while holding
 * the lock, so no other holder of that lock can add the same VIN in between. getAllQuickchecks
 * reads all data strings back in order of the stored save time. Errors are printed and not thrown.
 */
package workshop.quickcheck;

import app.form.swing.TimedRecordTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Stores the quick checks of the last days, one row per VIN, with the workshop card id and the
 * report's data string. Old rows are removed like those of the other timed record tables.
 */
public class QuickCheckStore extends TimedRecordTable
{
    public static final String TABLE_NAME = "TBL_QUICKCHECK";
    private static final long VERSION = 0;
    private static final String SQL_SELECT_BY_VIN = "SELECT VIN FROM " + TABLE_NAME + " WHERE VIN = ?";
    private static final String SQL_UPDATE = "UPDATE " + TABLE_NAME + " SET CARDID = ?, DATA = ?, CURRENTTIME = ? WHERE VIN = ?";
    private static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME +
            " (VIN, CARDID, DATA, CURRENTTIME) VALUES (?, ?, ?, ?)";
    private static final String SQL_SELECT_ALL = "SELECT DATA FROM " + TABLE_NAME + " ORDER BY CURRENTTIME";

    /**
     * Assigned by the constructor, which is how getInstance gets the object it just made.
     */
    private static QuickCheckStore instance = null;

    private QuickCheckStore()
    {
        super(TABLE_NAME);
        instance = this;
    }

    public static QuickCheckStore getInstance()
    {
        if (instance == null)
            new QuickCheckStore();
        return instance;
    }

    @Override
    public String getName()
    {
        return TABLE_NAME;
    }

    @Override
    public long getVersion()
    {
        return VERSION;
    }

    /**
     * A later quick check of the same VIN replaces the earlier one.
     */
    public void saveQuickcheck(String vin, String cardid, String data)
    {
        boolean acquired = false;
        try
        {
            // acquired turns true only after acquire returns, so finally never releases a lock
            // this call did not take.
            lock.acquire();
            acquired = true;
            PreparedStatement select = connection.prepareStatement(SQL_SELECT_BY_VIN);
            select.setString(1, vin);
            ResultSet rs = select.executeQuery();
            // Only whether a row came back matters; the VIN value is not read.
            boolean exists = rs.next();
            rs.close();
            select.close();

            PreparedStatement pstmt;
            if (exists)
            {
                pstmt = connection.prepareStatement(SQL_UPDATE);
                pstmt.setString(1, cardid);
                pstmt.setString(2, data);
                // Milliseconds of this save; refreshing it on update moves the replaced check to
                // the end of getAllQuickchecks.
                pstmt.setLong(3, System.currentTimeMillis());
                pstmt.setString(4, vin);
            }
            else
            {
                pstmt = connection.prepareStatement(SQL_INSERT);
                pstmt.setString(1, vin);
                pstmt.setString(2, cardid);
                pstmt.setString(3, data);
                pstmt.setLong(4, System.currentTimeMillis());
            }
            pstmt.execute();
            pstmt.close();
        }
        catch (Exception e)
        {
            // The caller gets no sign that nothing was stored.
            e.printStackTrace();
        }
        finally
        {
            if (acquired)
                lock.release();
        }
    }

    /**
     * The data strings of all stored quick checks, oldest first; empty when the query fails.
     */
    public ArrayList<String> getAllQuickchecks()
    {
        ArrayList<String> quickchecks = new ArrayList<String>();
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            Statement stmt = connection.createStatement();
            ResultSet rs = stmt.executeQuery(SQL_SELECT_ALL);
            while (rs.next())
            {
                quickchecks.add(rs.getString("DATA"));
            }
            rs.close();
            stmt.close();
        }
        catch (Exception e)
        {
            // If the error comes after some rows were read, those rows are still returned.
            e.printStackTrace();
        }
        finally
        {
            if (acquired)
                lock.release();
        }
        return quickchecks;
    }

    @Override
    protected boolean createTable() throws SQLException
    {
        // The VIN primary key is what keeps one row per VIN; VIN and CARDID take at most 25
        // characters.
        String createTableScript = "CREATE TABLE " + TABLE_NAME + " (VIN VARCHAR(25) NOT NULL, " +
                "CARDID VARCHAR(25), DATA LONG VARCHAR, CURRENTTIME BIGINT, PRIMARY KEY (VIN))";
        Statement stmt = connection.createStatement();
        // JDBC execute returns true only when the statement yields a result set, so a CREATE TABLE
        // normally gives false.
        boolean retVal = stmt.execute(createTableScript);
        stmt.close();
        return retVal;
    }
}

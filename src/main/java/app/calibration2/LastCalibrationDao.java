/*
 * Stores one calibration data string per VIN in TBL_LAST_CALIBRATIONS and reads the strings back
 * by card ID. A single shared instance is created lazily; its connection and lock come from the
 * TimedRecordTable base. Both public methods hold that lock for the whole database exchange and
 * release it in finally. saveCalibration writes an upsert keyed on VIN and stores the marker
 * "ANALOG" in place of the card ID for analog calibrations; findByCardId turns that marker into a
 * LIKE query. SQL errors are printed and swallowed, so callers see either no change or a possibly
 * empty list.
 */
package app.calibration2;

import app.form.swing.TimedRecordTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class LastCalibrationDao extends TimedRecordTable
{
    public static final String TABLE_NAME = "TBL_LAST_CALIBRATIONS";
    private static final long VERSION = 0;
    private static final String SQL_SELECT_BY_VIN = "SELECT * FROM " + TABLE_NAME +
            "  WHERE VIN = ? ";
    /**
     * The row is found by VIN and VIN is bound twice with the same value, so the key never
     * changes; CURRENTTIME is not part of this statement and keeps the value written at insert.
     */
    private static final String SQL_UPDATE = "UPDATE " + TABLE_NAME +
            " SET " +
            " VIN = ? , " +
            "CARDID = ? , " +
            "DATA = ? " +
            "WHERE VIN = ?";
    private static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME +
            " (VIN, CARDID, DATA, CURRENTTIME) " +
            "  VALUES ( ?, ?, ?, ? )";

    private static final String SQL_SELECT_BY_CARDID_LIKE = "SELECT * FROM " + TABLE_NAME + " WHERE CARDID LIKE ?";
    private static final String SQL_SELECT_BY_CARDID = "SELECT * FROM " + TABLE_NAME + " WHERE CARDID = ?";

    private static LastCalibrationDao instance = null;

    private LastCalibrationDao()
    {
        super(TABLE_NAME);
        // The constructor stores itself in instance, so getInstance only has to trigger
        // construction and then return the field.
        instance = this;
    }

    public static LastCalibrationDao getInstance()
    {
        if (instance == null)
            new LastCalibrationDao();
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
     * Saves calibration data property (as String) for user with VIN and CARDID
     *
     * @param isAnalog                    Checks if the chosen calibration is analog one (String analog replaces card ID)
     * @param vin                         User's VIN
     * @param cardid                      User's CARDID
     * @param calibrationDataPropertyString Calibration data property string
     */
    public void saveCalibration(boolean isAnalog, String vin, String cardid, String calibrationDataPropertyString)
    {
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            // All analog entries share the same "ANALOG" marker, and a VIN's row can switch
            // between a real card ID and the marker on later saves.
            if (isAnalog) cardid = "ANALOG";
            // The VIN lookup decides between UPDATE and INSERT, because VIN is the primary key and
            // a second INSERT for the same VIN would fail. The lookup and the write both run while
            // the lock is held.
            PreparedStatement pstmt = connection.prepareStatement(SQL_SELECT_BY_VIN);
            pstmt.setString(1, vin);
            ResultSet rs = pstmt.executeQuery();
            boolean exists = rs.next();
            rs.close();
            pstmt.close();
            if (exists)
            {
                // Update previous entry
                pstmt = null;
                pstmt = connection.prepareStatement(SQL_UPDATE);
                pstmt.setString(1, vin);
                pstmt.setString(2, cardid);
                pstmt.setString(3, calibrationDataPropertyString);
                pstmt.setString(4, vin);
                pstmt.execute();
                pstmt.close();
            }
            else
            {
                // Insert new entry
                pstmt = null;
                pstmt = connection.prepareStatement(SQL_INSERT);
                pstmt.setString(1, vin);
                pstmt.setString(2, cardid);
                pstmt.setString(3, calibrationDataPropertyString);
                // CURRENTTIME is bound as the decimal string of the current epoch milliseconds
                // into the BIGINT column.
                pstmt.setString(4, Long.toString(System.currentTimeMillis()));
                pstmt.execute();
                pstmt.close();
            }
        }
        catch (Exception e)
        {
            // Any failure, including one from lock.acquire, is only printed. If acquire itself
            // threw, acquired is still false, so finally does not release a permit that was never
            // taken.
            e.printStackTrace();
        }
        finally
        {
            if (acquired)
                lock.release();
        }
    }

    /**
     * Finds the last loaded or saved calibrations by CARDID (from user's card)
     *
     * @param cardid User's CARDID
     * @return Array of every found calibration as a String
     */
    public ArrayList findByCardId(String cardid)
    {
        ArrayList calibrationDataPropertyString = new ArrayList();

        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;

            PreparedStatement pstmt = null;
            
            //Analog calibration:
            if (cardid.contains("ANALOG")) {
                pstmt = connection.prepareStatement(SQL_SELECT_BY_CARDID_LIKE);
                pstmt.setString(1, "%"+"ANALOG"+"%");
            } else {
                pstmt = connection.prepareStatement(SQL_SELECT_BY_CARDID);
                pstmt.setString(1, cardid);
            }

            // The nested finally blocks close the result set and then the statement, even when
            // reading a row fails.
            try
            {
                ResultSet rs = pstmt.executeQuery();
                try
                {
                    while (rs.next())
                    {

                        // Only the DATA column is collected. There is no ORDER BY, so the list
                        // follows whatever order the database returns.
                        calibrationDataPropertyString.add(rs.getString("DATA"));
                    }
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                pstmt.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (acquired)
                lock.release();
        }
        // If an exception occurs partway through reading, the rows already added are still
        // returned.
        return calibrationDataPropertyString;
    }

    @Override
    protected boolean createTable() throws SQLException
    {
        // VIN is the primary key and, like CARDID, holds up to 25 characters; DATA is LONG VARCHAR
        // so long property strings fit. The method returns Statement.execute's result, which is
        // false for DDL because it yields no result set.
        String createTableScript =
                "CREATE TABLE " + TABLE_NAME + " (VIN VARCHAR(25) NOT NULL, " +
                        "CARDID VARCHAR(25), " +
                        "DATA LONG VARCHAR, " +
                        "CURRENTTIME BIGINT, " +
                        "PRIMARY KEY (VIN))";
        Statement stmt = connection.createStatement();
        boolean retVal = stmt.execute(createTableScript);
        stmt.close();
        return retVal;
    }

}

/*
 * Stores equipment records in one table, where card, vehicle-download and PDF-export records share
 * a single row layout and are told apart by the TYPE code. Every public method first takes a
 * permit from the shared semaphore, then uses the shared connection, then closes its statement and
 * releases the permit through closeAndRelease. insertEquipment writes each row with SYNC 0,
 * countUnsynced counts such rows, and updateSync changes a row's SYNC by ID. loadEquipment
 * rebuilds the typed objects from all rows.
 */
package app.equipment;

import equipment.CardInfo;
import equipment.ContentInfo;
import equipment.EquipmentInfo;
import equipment.EquipmentType;
import equipment.ExportRequest;
import equipment.MassMemoryInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class EquipmentDatabase
{
    //table Name
    public static final String TABLE_NAME = "TBL_EQUIPMENT";
    public static final long DEFAULT_VALUE = 1;

    //table creation
    public static final String TABLE_ID_QUERY = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + TABLE_NAME + "'";
    /**
     * ID is generated by the database starting at 1, and only SYNC, TYPE and TIMESTAMP are NOT
     * NULL, so each kind of record leaves the columns of the other kinds null.
     */
    public static final String CREATE_TABLE_SQL = "CREATE table " + TABLE_NAME +
            " (" +
            "ID INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), " +
            " SYNC INTEGER  NOT NULL, " +
            " TYPE INTEGER  NOT NULL, " +
            "TIMESTAMP BIGINT NOT NULL, " +
            "VIN VARCHAR(17), " +
            "VRN VARCHAR(14), " +
            "CONTENT BIGINT, " +
            "REGISTRATINNATION VARCHAR(3), " +
            " CARDNO VARCHAR(16), " +
            "FIRSTNAME VARCHAR(36), " +
            "SURENAME VARCHAR(36), " +
            "COMPANYNAME VARCHAR(36), " +
            "EXPIRY BIGINT, " +
            "ISSUE BIGINT" +
            ")";

    private static final String UPDATE_SYNC_SQL = "UPDATE "+ TABLE_NAME + " SET SYNC = ? " +
            " WHERE ID = ?";

    /**
     * Parameters 1 to 4 mean the same in both insert statements, which lets insertEquipment set
     * them once after choosing the statement.
     */
    private static final String INSERT_VEHICLE_SQL = "INSERT INTO " + TABLE_NAME +
            "( SYNC, TYPE, TIMESTAMP, REGISTRATINNATION, VIN, VRN, CONTENT, COMPANYNAME ) " +
            "  VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )";

    private static final String INSERT_CARD_SQL = "INSERT INTO " + TABLE_NAME +
            "  ( SYNC, TYPE, TIMESTAMP, REGISTRATINNATION, CARDNO, FIRSTNAME, SURENAME, EXPIRY, ISSUE ) " +
            "  VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ? )";

    /**
     * Rows count as unsynced only while SYNC is exactly 0, the value insertEquipment gives every
     * new row.
     */
    private static final String COUNT_UNSYNCED_SQL = "SELECT COUNT(*) FROM "+ TABLE_NAME + " WHERE SYNC = 0 ";

    private static final String SELECT_ALL_SQL =     "SELECT * FROM " + TABLE_NAME;

    /**
     * Both are supplied by the caller; every method takes one permit from lock before using
     * connection and gives it back in closeAndRelease.
     */
    private Connection connection =  null;
    private Semaphore lock = null;

    public EquipmentDatabase( Connection dbConnection, Semaphore sempaphore )
    {
        connection = dbConnection;
        lock = sempaphore;
    }

    /**
     * If the wait for the permit is interrupted, the update is skipped and the method returns
     * normally; acquired is still false then, so closeAndRelease releases nothing.
     */
    public void updateSync( int id,  int sync ) throws SQLException
    {
        boolean acquired = false;
        PreparedStatement pstmt = null;
        try
        {
            lock.acquire();
            acquired = true;
            pstmt = connection.prepareStatement(UPDATE_SYNC_SQL);
            pstmt.setInt(1, sync);
            pstmt.setInt(2, id);
            pstmt.executeUpdate();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeAndRelease(pstmt, acquired);
        }
    }

    /**
     * The equipment type picks both the insert statement and the class the object is cast to, so
     * the object must match its type: cards as CardInfo, downloads as MassMemoryInfo, PDF exports
     * as ExportRequest.
     */
    public void insertEquipment( EquipmentInfo equipmentInfo, boolean updateID ) throws SQLException
    {
        boolean acquired = false;
        PreparedStatement pstmt = null;
        try
        {
            lock.acquire();
            acquired = true;
            switch( equipmentInfo.getType() )
            {
                case DRIVER_CARD:
                case DRIVER_CARD_RU:
                case WORKSHOP_CARD:
                case WORKSHOP_CARD_RU:
                case CONTROL_CARD:
                case CONTROL_CARD_RU:
                case COMPANY_CARD:
                case COMPANY_CARD_RU:
                    pstmt = connection.prepareStatement(INSERT_CARD_SQL, Statement.RETURN_GENERATED_KEYS);
                    pstmt.setString(5, ((CardInfo)equipmentInfo).getCardNumber());
                    pstmt.setString(6, ((CardInfo)equipmentInfo).getFirstName());
                    pstmt.setString(7, ((CardInfo)equipmentInfo).getSurname());
                    pstmt.setLong(8, ((CardInfo)equipmentInfo).getExpiry());
                    pstmt.setLong(9, ((CardInfo)equipmentInfo).getIssue());
                    break;

                case SVA_DOWNLOAD:
                case SVA_DOWNLOAD_RU:
                case MASSMEMORY:
                case MASSMEMORY_RU:
                case QUICKCKECK:
                case QUICKCKECK_RU:
                    pstmt = connection.prepareStatement(INSERT_VEHICLE_SQL, Statement.RETURN_GENERATED_KEYS);
                    // Downloads store the content value as a long and an empty COMPANYNAME.
                    pstmt.setString(5, ((MassMemoryInfo)equipmentInfo).getVin());
                    pstmt.setString(6, ((MassMemoryInfo)equipmentInfo).getVrn());
                    pstmt.setLong(7, ((MassMemoryInfo)equipmentInfo).getContent().getValue());
                    pstmt.setString(8, "");
                    break;

                case INSP_PDF:
                case INSP_PDF_RU:
                case DL_NON_CERT_PDF:
                case DL_NON_CERT_PDF_RU:
                case REP_PDF:
                case REP_PDF_RU:
                case DL_CERT_PDF:
                case DL_CERT_PDF_RU:
                    pstmt = connection.prepareStatement(INSERT_VEHICLE_SQL, Statement.RETURN_GENERATED_KEYS);
                    // Exports store CONTENT as 0 and the owner in COMPANYNAME; on load only the
                    // DL_CERT_PDF types read that column back.
                    pstmt.setString(5, ((ExportRequest)equipmentInfo).getVin());
                    pstmt.setString(6, ((ExportRequest)equipmentInfo).getVrn());
                    pstmt.setLong(7, 0);
                    pstmt.setString(8, ((ExportRequest)equipmentInfo).getOwner());
                    break;
            }


            // SYNC 0 marks the new row as unsynced until updateSync sets another value.
            pstmt.setInt(1, 0);
            pstmt.setInt(2, equipmentInfo.getType().getCode());
            pstmt.setLong(3, equipmentInfo.getTimestamp());
            pstmt.setString(4, equipmentInfo.getRegistrationNation());

            pstmt.executeUpdate();

            if( updateID )
            {
                // The key comes from the identity ID column; if no key row is returned, the
                // object's id is left unchanged.
                ResultSet rs = pstmt.getGeneratedKeys();
                if( rs.next() )
                {
                    int id = rs.getInt(1);
                    equipmentInfo.setId(id);
                }
                rs.close();
            }
        }
        catch (InterruptedException e)
        {
            // Here an interrupt restores the thread's interrupt flag and is rethrown as an
            // SQLException, so callers learn that nothing was inserted.
            Thread.currentThread().interrupt();
            throw new SQLException(e);
        }
        finally
        {
            closeAndRelease(pstmt, acquired);
        }
    }

    /**
     * Reads every row and rebuilds one object per row according to its TYPE code; with setID false
     * each object gets id -1 instead of the stored ID. An interrupted wait for the permit returns
     * an empty list.
     */
    public ArrayList loadEquipment( boolean setID ) throws SQLException
    {
        ArrayList ret =  new ArrayList();

        boolean acquired = false;
        Statement stmSelect = null;
        try
        {
            lock.acquire();
            acquired = true;
            stmSelect = connection.createStatement();
            // The result set is not closed here; under JDBC, closing the statement in
            // closeAndRelease also closes its current result set.
            ResultSet resultSet = stmSelect.executeQuery( SELECT_ALL_SQL );
            while( resultSet.next() )
            {
                long timestamp  = resultSet.getLong("TIMESTAMP");
                String  registrationNation  = resultSet.getString("REGISTRATINNATION");
                EquipmentType type = EquipmentType.fromCode( resultSet.getInt("TYPE"));

                int id = -1;
                if( setID )
                    id = resultSet.getInt("ID");

                EquipmentInfo equipmentInfo = null;
                switch(  type )
                {
                    case DRIVER_CARD:
                    case DRIVER_CARD_RU:
                    case WORKSHOP_CARD:
                    case WORKSHOP_CARD_RU:
                    case CONTROL_CARD:
                    case CONTROL_CARD_RU:
                    case COMPANY_CARD:
                    case COMPANY_CARD_RU:
                        String cardNumber  = resultSet.getString("CARDNO");
                        String firstName  = resultSet.getString("FIRSTNAME");
                        String surName  = resultSet.getString("SURENAME");
                        long expiry   = resultSet.getLong("EXPIRY");
                        long issue   = resultSet.getLong("ISSUE");

                        // CardInfo takes first name and surname before the card number, unlike the
                        // column order of the table.
                        equipmentInfo = new CardInfo(id, type, timestamp, registrationNation, firstName, surName, cardNumber, expiry, issue );
                        break;

                    case SVA_DOWNLOAD:
                    case SVA_DOWNLOAD_RU:
                    case MASSMEMORY:
                    case MASSMEMORY_RU:
                    case QUICKCKECK:
                    case QUICKCKECK_RU:
                        String vin = resultSet.getString("VIN");
                        String vrn = resultSet.getString("VRN");
                        long   l = resultSet.getLong("CONTENT");

                        // The stored long is wrapped back into a ContentInfo, reversing
                        // getContent().getValue() in insertEquipment.
                        equipmentInfo = new MassMemoryInfo(id, type, timestamp, registrationNation, vin, vrn, new ContentInfo(l) );
                        break;

                    case INSP_PDF:
                    case INSP_PDF_RU:
                    case DL_NON_CERT_PDF:
                    case DL_NON_CERT_PDF_RU:
                    case REP_PDF:
                    case REP_PDF_RU:
                        vin = resultSet.getString("VIN");
                        vrn = resultSet.getString("VRN");
                        // For these export types any stored COMPANYNAME is ignored.
                        equipmentInfo = new ExportRequest(id, type, timestamp, vin, vrn );
                        break;

                    case DL_CERT_PDF:
                    case DL_CERT_PDF_RU:
                        vin = resultSet.getString("VIN");
                        vrn = resultSet.getString("VRN");
                        String owner = resultSet.getString("COMPANYNAME");
                        // Null and empty COMPANYNAME are both treated as no owner, so a stored
                        // empty string reloads the same as a missing value.
                        if( owner == null || owner.isEmpty() )
                            equipmentInfo = new ExportRequest(id, type, timestamp, vin, vrn );
                        else
                            equipmentInfo = new ExportRequest(id, type, timestamp, vin, vrn, owner );
                        break;

                    default:
                        System.out.println("error");
                        break;
                }

                ret.add(equipmentInfo);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeAndRelease(stmSelect, acquired);
        }
        return ret;
    }

    public int countUnsynced() throws SQLException
    {
        // sync starts at 1, so an interrupted wait for the permit returns 1 rather than a count
        // from the table.
        int sync = 1;
        boolean acquired = false;
        Statement stmSelect = null;
        try
        {
            lock.acquire();
            acquired = true;
            stmSelect = connection.createStatement();
            ResultSet resultSet = stmSelect.executeQuery( COUNT_UNSYNCED_SQL );
            // COUNT(*) without GROUP BY always yields exactly one row, so the result of next()
            // needs no check.
            resultSet.next();
            sync = resultSet.getInt(1);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeAndRelease(stmSelect, acquired);
        }
        return sync;
    }

    /**
     * Closes the statement, if one was made, then releases the lock if it was taken.
     */
    private void closeAndRelease( Statement statement, boolean acquired ) throws SQLException
    {
        // The finally block gives the permit back even when closing the statement throws.
        try
        {
            if( statement != null )
                statement.close();
        }
        finally
        {
            if( acquired )
                lock.release();
        }
    }
}

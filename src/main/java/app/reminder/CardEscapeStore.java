package app.reminder;

import app.core.DbModule;
import app.core.DriveManager;
import app.db3.DbType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

/**
 * This class is used to store a timestamp value whether a certain
 * driver card got marked as to be ignored from within the reminder
 * dialog.
 * The database schema of current version 1 of this class is:
 *     CREATE TABLE TBL_WORSHOPCARD_ESCAPE  
 * (
 *     ID                INTEGER NOT NULL
 *                       PRIMARY KEY
 *                       GENERATED ALWAYS AS IDENTITY
 *                       (START WITH 1, INCREMENT BY 1),
 *     CARDNO            VARCHAR( 16 ),
 *     ESCAPE_DATE       BIGINT
 * )
 *
 */
public class CardEscapeStore implements DbModule
{
	/**
	 * One connection per DbType. The sorted key order decides which database getEscapeDate treats
	 * as first.
	 */
	protected TreeMap<DbType, Connection> connections = new TreeMap<DbType, Connection>();
	
	public static final String TABLE_NAME = "TBL_WORSHOPCARD_ESCAPE";
	public static final long VERSION = 1;
	/**
	 * No row from this catalog query means the table does not exist yet.
	 */
	public static final String SQL_SELECT_TABLE_ID =
		"SELECT TABLEID " +
		"FROM SYS.SYSTABLES " +
		"WHERE TABLENAME = '" + TABLE_NAME + "'";
	public static final String SQL_CREATE_TABLE =
		"CREATE table " + TABLE_NAME + " (" +
		"ID INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), " +
		" CARDNO VARCHAR(16)" +
		", ESCAPE_DATE BIGINT)";
	public static final String SQL_SELECT_ESCAPE_DATE =
		"SELECT ESCAPE_DATE " +
		"FROM " + TABLE_NAME +
		" WHERE CARDNO = ?";
	public static final String SQL_UPDATE_ESCAPE =
		"UPDATE " + TABLE_NAME +
		" SET ESCAPE_DATE = ?" +
		" WHERE CARDNO = ?";
	public static final String SQL_INSERT_ESCAPE =
		"INSERT INTO " + TABLE_NAME + " (" +
		" CARDNO, ESCAPE_DATE" +
		" ) VALUES (" +
		" ?, ? )";
	public static final String SQL_SELECT_ALL =
		"SELECT CARDNO, ESCAPE_DATE " +
		"FROM " + TABLE_NAME;
	
	private static CardEscapeStore instance = null;
	private static Semaphore lock = null;
	/**
	 * Created on the first call; its constructor registers the store with DriveManager.
	 */
	public static CardEscapeStore getInstance() {
		if (instance == null)
			instance = new CardEscapeStore();
		return instance;
	}
	
	/**
	 * private constructor, singleton pattern
	 */
	private CardEscapeStore()
	{
		// The semaphore starts with no permits, so getEscapeDate and setEscapeDate block until the
		// first onDatabaseReady releases one.
		lock = new Semaphore(0);
		
		DriveManager driveManager = DriveManager.getInstance();
		driveManager.registerModule(this);
	}
	
	@Override
	public String getName() {
		return TABLE_NAME;
	}
	@Override
	public long getVersion() {
		return VERSION;
	}

	/**
	 * Called when a database connection is ready to be used.
	 * Creates the table if it doesn't exist yet and registers the connection.
	 */
	@Override
	public void onDatabaseReady(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
		synchronized(this) {
			boolean acquired = false;
			try
			{
				// The first connection releases without acquiring, which creates the single
				// permit. Later ones take it first, so they never run alongside a read or write.
				if (!connections.isEmpty()) // only when a connection is already registered
					lock.acquire();
				acquired = true;
				
				Statement stmSelect = dbConnection.createStatement();
				try
				{
					ResultSet resultSet = stmSelect.executeQuery(SQL_SELECT_TABLE_ID);
					if (!resultSet.next())
						stmSelect.execute(SQL_CREATE_TABLE);
				}
				finally
				{
					stmSelect.close();
				}
				
				registerConnection(dbTypeId, dbConnection);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally
			{
				if (acquired)
					lock.release();
			}
		}
	}

	/**
	 * Called when a database connection became ready to be used.
	 * Syncs the data between the new and the already registered databases.
	 */
	private void registerConnection(DbType dbTypeId, Connection dbConnection) throws SQLException
	{
		// Registering the same type again drops the old connection first, so the new one is not
		// synced against it.
		if (connections.containsKey(dbTypeId))
			connections.remove(dbTypeId);
		
		// Merges in both directions, keeping the larger escape date per card; e.g. 100 here and
		// 200 elsewhere ends as 200 in both.
		if (!connections.isEmpty())
		{
			// copy all data from other databases into currently opened one
			for (Connection databaseConnection : connections.values())
			{
				PreparedStatement pstmt = databaseConnection.prepareStatement(SQL_SELECT_ALL);
				try
				{
					ResultSet rs = pstmt.executeQuery();
					while (rs.next())
					{
						String cardnumber = rs.getString(1);
						long date1 = rs.getLong(2);
						long date2 = queryEscapeDate(dbConnection, cardnumber);
						// A card absent here reads -1, so any stored date from another database is
						// copied in.
						if (date2 < date1) // when date in list is older, modify it
							upsertEscapeDate(dbConnection, cardnumber, date1);
					}
				}
				finally
				{
					pstmt.close();
				}
			}

			// copy all data from this database into the other ones
			for (Connection databaseConnection : connections.values())
			{
				PreparedStatement pstmt = dbConnection.prepareStatement(SQL_SELECT_ALL);
				try
				{
					ResultSet rs = pstmt.executeQuery();
					while (rs.next())
					{
						String cardnumber = rs.getString(1);
						long date1 = rs.getLong(2);
						long date2 = queryEscapeDate(databaseConnection, cardnumber);
						if (date2 < date1) // when date in list is older, modify it
							upsertEscapeDate(databaseConnection, cardnumber, date1);
					}
				}
				finally
				{
					pstmt.close();
				}
			}
		}
		// Added only after the sync, so the loops above never compare the new connection with
		// itself.
		connections.put(dbTypeId, dbConnection);
	}
	
	/**
	 * Returns the timestamp when a driver card was escaped, read from the
	 * first registered database.
	 * 
	 * @param cardnumber a driver card identification
	 * @return the stored escape timestamp, or -1 when the card was never escaped,
	 *         no database is registered or an error occurred
	 */
	public long getEscapeDate(String cardnumber)
	{
		boolean acquired = false;
		try
		{
			lock.acquire();
			acquired = true;
			
			Iterator<Connection> iterator = connections.values().iterator();
			if (!iterator.hasNext())
				return -1;
			
			// Reads only the first database in DbType order.
			Connection dbConnection = iterator.next();
			long date = queryEscapeDate(dbConnection, cardnumber);
			return date;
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
		
		return -1;
	}
	
	/**
	 * Put a driver card to be escaped from within a reminder dialog
	 * so that it will not be shown within one of the lists anymore
	 * @param cardnumber
	 * @param date using the unix epoch format with 1sec precision
	 */
	public void setEscapeDate(String cardnumber, long date)
	{
		boolean acquired = false;
		try
		{
			lock.acquire();
			acquired = true;
			
			// With no database registered nothing is stored. An SQL error ends the loop and leaves
			// later databases unwritten.
			for (Connection dbConnection : connections.values())
				upsertEscapeDate(dbConnection, cardnumber, date);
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
	}
	
	/**
	 * Internal private method that queries the
	 * database to retrieve the escape timestamp value
	 *  
	 * @param dbConnection sql connection where data
	 * will be retrieved from.
	 * @param cardnumber a driver card identifier string.
	 * @return -1 when card number doesn't exist in table.
	 * @throws SQLException on database errors.
	 */
	private long queryEscapeDate(Connection dbConnection, String cardnumber) throws SQLException
	{
		PreparedStatement pstmt = dbConnection.prepareStatement(SQL_SELECT_ESCAPE_DATE);
		try
		{
			pstmt.setString(1, cardnumber);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next())
			{
				long date = rs.getLong(1);
				return date;
			}
		}
		finally
		{
			pstmt.close();
		}
		// A stored value of -1 reads the same as a missing card.
		return -1;
	}

	/**
	 * Put a driver card number into the reminderEscape table with
	 * a given timestamp value
	 */
	private void upsertEscapeDate(Connection dbConnection, String cardnumber, long date) throws SQLException
	{
		// CARDNO is not unique in the schema, so the update changes every row with that number.
		long l = queryEscapeDate(dbConnection, cardnumber);
		if (l == -1) // card is not in database
		{
			PreparedStatement pstmt = dbConnection.prepareStatement(SQL_INSERT_ESCAPE);
			try
			{
				pstmt.setString(1, cardnumber);
				pstmt.setLong(2, date);
				pstmt.executeUpdate();
			}
			finally
			{
				pstmt.close();
			}
		}
		else // card found, therefore update
		{
			PreparedStatement pstmt = dbConnection.prepareStatement(SQL_UPDATE_ESCAPE);
			try
			{
				pstmt.setLong(1, date);
				pstmt.setString(2, cardnumber);
				pstmt.executeUpdate();
			}
			finally
			{
				pstmt.close();
			}
		}
	}
}

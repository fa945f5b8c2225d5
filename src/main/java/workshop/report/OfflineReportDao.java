/*
 * Stores one inspection JSON text per VIN in a database table for offline reports. The constructor
 * registers the object with DriveManager, which later hands over a connection through
 * onDatabaseReady; that method creates the table when it is absent. A semaphore that starts with
 * zero permits makes every public operation wait until the first connection arrives, and
 * afterwards its single permit serializes access. A later connection first takes the permit, so no
 * operation is running on the old one when it is replaced. The public methods catch and print SQL
 * errors, and the query methods then return null, false or -1.
 */
package workshop.report;

import app.core.DbModule;
import app.core.DriveManager;
import app.db3.DbType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Semaphore;

public class OfflineReportDao implements DbModule {

	private static final String TABLE_NAME      = "TBL_OFFLINE_REPORT";
	/**
	 * Reported through getVersion.
	 */
	private static final long   VERSION         = 0;

	/**
	 * VIN is the primary key, so inserting a VIN that is already stored raises SQLException, which
	 * insertInspection prints.
	 */
	private static final String INSERT_SQL      = "INSERT INTO TBL_OFFLINE_REPORT (VIN, DATA)  VALUES ( ?, ? )";
	private static final String DELETE_SQL      = "DELETE FROM TBL_OFFLINE_REPORT WHERE VIN = ? ";
	private static final String UPDATE_SQL      = "UPDATE TBL_OFFLINE_REPORT SET DATA = ? WHERE VIN = ? ";
	/**
	 * No WHERE or ORDER BY clause, and selectData keeps only the first row the database returns.
	 */
	private static final String SELECT_ALL_SQL  = "SELECT DATA FROM TBL_OFFLINE_REPORT";
	private static final String SELECT_BY_VIN_SQL = "SELECT DATA FROM TBL_OFFLINE_REPORT WHERE VIN = ? ";
	/**
	 * Matches a seal inside the stored JSON text rather than a column of its own.
	 */
	private static final String SELECT_LIKE_SQL = "SELECT * FROM TBL_OFFLINE_REPORT WHERE DATA LIKE ?";
	private static final String COUNT_SQL       = "SELECT COUNT(*) FROM TBL_OFFLINE_REPORT";

	/**
	 * Starts at zero permits, so callers block until onDatabaseReady releases the first one.
	 */
	private final Semaphore lock;
	private Connection connection = null;
	
	private boolean createTable() throws SQLException {

		String sql = "CREATE TABLE " + TABLE_NAME + " (VIN VARCHAR(25) NOT NULL, DATA LONG VARCHAR, PRIMARY KEY (VIN))";
		Statement statement = connection.createStatement();
		// execute returns false for a statement that yields no result set, as CREATE TABLE does.
		boolean result = statement.execute(sql);
		statement.close();
		
		return result; 
	}

	private void insertRow(String vin, String data) throws SQLException {
		
		PreparedStatement pstmt = null;

		pstmt = connection.prepareStatement(INSERT_SQL);
		
		try {
			pstmt.setString(1, vin);
			pstmt.setString(2, data);
			
			// The finally block closes the statement even when execute throws.
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}
	
	private void deleteRow(String vin) throws SQLException {
		
		PreparedStatement pstmt = null;
		
		pstmt = connection.prepareStatement(DELETE_SQL);
		pstmt.setString(1, vin);
		
		// A VIN that is not stored affects no rows and raises no error.
		pstmt.execute();
		pstmt.close();
	}

	private void updateRow(String vin, String data) throws SQLException {
		
		PreparedStatement pstmt = null;

		pstmt = connection.prepareStatement(UPDATE_SQL);
		
		pstmt.setString(1, data);
		pstmt.setString(2, vin);
		
		// Only changes a row that already exists; a missing VIN is not inserted.
		pstmt.execute();
		pstmt.close();
	}
	
	private String selectData() throws SQLException {
		
		String result = null;
		PreparedStatement pstmt = null;
		
		pstmt = connection.prepareStatement(SELECT_ALL_SQL);
		ResultSet resultSet = pstmt.executeQuery();
		
		// Null when the table is empty.
		if (resultSet.next()) {
			result = resultSet.getString("DATA");
		} 
		
		pstmt.close();
		resultSet.close();
		
		return result;
	}
	
	private String selectDataByVin(String vin) throws SQLException {
		
		String result = null;
		PreparedStatement pstmt = null;
		
		pstmt = connection.prepareStatement(SELECT_BY_VIN_SQL);
		pstmt.setString(1, vin);
		
		ResultSet resultSet = pstmt.executeQuery();
		
		if (resultSet.next()) {
			result = resultSet.getString("DATA");
		} 
		
		pstmt.close();
		resultSet.close();
		
		return result;
	}
	
	private boolean sealExists(String seal) throws SQLException {
		
		String result = null;

		PreparedStatement pstmt = null;
		
		pstmt = connection.prepareStatement(SELECT_LIKE_SQL);
		// For seal S-17 the pattern is %"sealno":"S-17"%, which matches only the compact key and
		// value form that JSONStringer writes.
		pstmt.setString(1, "%" + "\"sealno\":\"" + seal + "\"" + "%");
		
		ResultSet resultSet = pstmt.executeQuery();

		if (resultSet.next()) {
			result = resultSet.getString("DATA");
		} 
		
		pstmt.close();
		resultSet.close();
		
		// True when the first matching row has non-empty DATA.
		return (result != null) && result.length() > 0;
	}
	
	/**
	 * Package-private; registration here is what later leads to onDatabaseReady being called.
	 */
	OfflineReportDao() {
		lock = new Semaphore(0);
		DriveManager.getInstance().registerModule(this);
	}
	
	@Override
	public void onDatabaseReady(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {

		// Connections for other database types are ignored.
		if (dbTypeId != DbType.DB_TYPE_DOWNLOAD) {
			return;
		}

		synchronized (this) {
			try {
				// Taking the permit before the swap waits for any running operation on the old
				// connection to finish.
				if (connection != null) {
					lock.acquire();
					connection = null;
				}
	
				connection = dbConnection;
				
				// Looks the table up in the system catalog and creates it when no row comes back.
				String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + TABLE_NAME + "'";
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(sql);
				if (!resultSet.next()) {
					createTable();
				}
				statement.close();
				resultSet.close();
	
				System.out.println("Init database table " + TABLE_NAME );
			} catch (InterruptedException e) {
				e.printStackTrace();
				// After an interrupt the permit is still taken without interruption, so the
				// release in finally gives back exactly one; the old connection is kept.
				lock.acquireUninterruptibly();
			} finally {
				// On the first call nothing was acquired, so this release adds the first permit
				// and unblocks the waiting operations.
				lock.release();
			}
		}
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public long getVersion() {
		return VERSION;
	}
	
	public void insertInspection(String vin, String data) {

		try {
			lock.acquire();
			insertRow(vin, data);
			System.out.println("Insert Inspcetion to table " + TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			// Taking the permit without interruption keeps the count balanced with the release in
			// finally.
			lock.acquireUninterruptibly();
		} finally {
			lock.release();
		}
	}
	
	public void updateInspection(String vin, String data) {

		try {
			lock.acquire();
			updateRow(vin, data);
			System.out.println("Update Inspcetion from table " + TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			lock.acquireUninterruptibly();
		} finally {
			lock.release();
		}
	}

	public void removeInspection(String vin) {

		try {
			lock.acquire();
			deleteRow(vin);
			System.out.println("Remove Inspcetion from table " + TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			lock.acquireUninterruptibly();
		} finally {
			lock.release();
		}
	}

	/**
	 * DATA of whichever row comes first; null when the table is empty or on error.
	 */
	public String getNetInspection() {
		
		String data = null;
		
		try {
			lock.acquire();
			data = selectData();
			System.out.println("Get net Inspcetion from table " + TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			lock.acquireUninterruptibly();
		} finally {
			lock.release();
		}
		
		return data;
	}

	public String getInspection(String vin) {
		
		String data = null;
		
		try {
			lock.acquire();
			data = selectDataByVin(vin);
			System.out.println("Get Inspcetion from table " + TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			lock.acquireUninterruptibly();
		} finally {
			lock.release();
		}
		
		return data;
	}
	
	/**
	 * False both when the VIN is not stored and when the query fails.
	 */
	public boolean hasInspection(String vin) {
		
		boolean result = false;

		try {
			lock.acquire();
			String data = selectDataByVin(vin);
			if (data != null) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			lock.acquireUninterruptibly();
		} finally {
			lock.release();
		}
		
		return result;
	}

	/**
	 * False on error as well as when the seal is already stored, so a failed lookup never reports
	 * a seal as new.
	 */
	public boolean isSealNew(String seal) {
		
		boolean result = false;

		try {
			lock.acquire();
			result = !sealExists(seal);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			lock.acquireUninterruptibly();
		} finally {
			lock.release();
		}
		
		return result;
	}

	/**
	 * -1 when the query fails; otherwise the single row's count.
	 */
	public int countInspections() {
		
		int count = -1;

		try {
			lock.acquire();

			PreparedStatement pstmt = null;
			
			pstmt = connection.prepareStatement(COUNT_SQL);
			ResultSet resultSet = pstmt.executeQuery();
			
			while( resultSet.next()) {
				count = resultSet.getInt(1);
			}
			
			pstmt.close();
			resultSet.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			lock.acquireUninterruptibly();
		} finally {
			lock.release();
		}

		return count;
	}

}

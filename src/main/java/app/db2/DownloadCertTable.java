/*
 * Stores download certificate data in one database table, where saveCert treats the pair VIN and
 * COMPCARD as the row's key, behind a lazily created single instance. saveCert writes a row for a
 * pair, updating it when one exists and inserting otherwise, and findDataByCardId reads back the
 * DATA text of every row with a given CARDID. Both take the inherited lock before using the
 * inherited connection and release it in finally, so calls through this instance run one at a
 * time. createTable defines the columns the two methods use.
 */
package app.db2;

import app.form.swing.TimedRecordTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DownloadCertTable extends TimedRecordTable {
	public static final String TABLE_NAME = "TBL_DOWNLOAD_CERT";
	private static final long SERIAL_VERSION = 0L;
	private static final String SQL_SELECT_BY_VIN_COMPCARD = "SELECT * FROM " + TABLE_NAME + " WHERE VIN = ? AND COMPCARD = ? ";
	private static final String SQL_UPDATE_CERT = "UPDATE " +
		TABLE_NAME +
		" SET VIN = ?, CARDID = ?, DATA = ? " + 
		" WHERE VIN = ? AND COMPCARD = ?";
	private static final String SQL_INSERT_CERT = "INSERT INTO " +
		TABLE_NAME +
		" (VIN, COMPCARD, CARDID, DATA, CURRENTTIME) " + 
		" VALUES ( ?, ?, ?, ?, ? )" ;
	private static final String SQL_SELECT_BY_CARDID = "SELECT * FROM " + TABLE_NAME + " WHERE CARDID = ?";
	private static DownloadCertTable instance = null;

	private DownloadCertTable() {
		super("TBL_DOWNLOAD_CERT");
		// The constructor stores itself as the instance, which is why getInstance can call new
		// without keeping the result.
		instance = this;
	}

	public static DownloadCertTable getInstance() {
		if( instance == null ) {
			new DownloadCertTable();
		}
		return instance;
	}
	
	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public long getVersion() {
		return SERIAL_VERSION;
	}
	
	/**
	 * Updates the row with this VIN and COMPCARD if one exists and inserts a new one otherwise.
	 * Any exception is printed and not rethrown. The lock, once taken, is released in finally on
	 * every path.
	 */
	public void saveCert(String vin, String cardid, String compcard, String calibrationDataPropertyString) {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		PreparedStatement pstmt = null;
		boolean acquired = false;
		try {
			lock.acquire();
			acquired = true;
			statement = connection.prepareStatement(SQL_SELECT_BY_VIN_COMPCARD);
			
			statement.setString(1, vin);
			statement.setString(2, compcard);
			
			// This select only decides between update and insert; none of its columns are read.
			resultSet = statement.executeQuery();
			if( resultSet.next() )	{

				pstmt = null;
				// The update writes VIN back with the same value, changes CARDID and DATA, and
				// leaves CURRENTTIME as it was first inserted; every row with the pair is changed.
				pstmt = connection.prepareStatement( SQL_UPDATE_CERT );
				pstmt.setString( 1, vin );
				pstmt.setString( 2, cardid );
				pstmt.setString( 3, calibrationDataPropertyString );
				pstmt.setString( 4, vin );
				pstmt.setString( 5, compcard );
				pstmt.execute();			
				pstmt.close();			
			}
			else {
				pstmt = null;
				pstmt = connection.prepareStatement( SQL_INSERT_CERT );
				pstmt.setString( 1, vin );
				pstmt.setString( 2, compcard );
				pstmt.setString( 3, cardid );
				pstmt.setString( 4, calibrationDataPropertyString );
				// CURRENTTIME is stamped only on insert, as epoch milliseconds in text form.
				pstmt.setString( 5, Long.toString(System.currentTimeMillis() ) );
				pstmt.execute();			
				pstmt.close();			
			}
			
			resultSet.close();			
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeQuietly(resultSet);
			closeQuietly(pstmt);
			closeQuietly(statement);
			// The flag keeps a failed acquire from releasing a lock this call never took.
			// Statements already closed in the try are closed again here, which JDBC treats as
			// having no effect.
			if (acquired) {
				lock.release();
			}
		}
	}

	/**
	 * Returns an empty list when nothing matches or the query fails, and only the rows read so far
	 * when reading fails midway, because exceptions are printed rather than thrown.
	 */
	public ArrayList findDataByCardId(String cardid) {
		ArrayList calibrationDataPropertyString = new ArrayList();
		
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		boolean acquired = false;
		try {
			lock.acquire();
			acquired = true;

			pstmt = connection.prepareStatement( SQL_SELECT_BY_CARDID );
			pstmt.setString( 1, cardid );
			
			resultSet = pstmt.executeQuery();

			while (resultSet.next()) {
				calibrationDataPropertyString.add(resultSet.getString("DATA") );
			}
			pstmt.close();			

			resultSet.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeQuietly(resultSet);
			closeQuietly(pstmt);
			if (acquired) {
				lock.release();
			}
		}
		return calibrationDataPropertyString;
	}

	private static void closeQuietly(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private static void closeQuietly(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected boolean createTable() throws SQLException {
		String sql = "CREATE TABLE " + TABLE_NAME + 
			" (VIN VARCHAR(25) NOT NULL, COMPCARD VARCHAR(20) NOT NULL, CARDID VARCHAR(25), DATA LONG VARCHAR, CURRENTTIME BIGINT" + ")";
		Statement statement = connection.createStatement();
		// Statement.execute returns true only when the first result is a ResultSet, so for CREATE
		// TABLE this normally returns false even on success. No key is declared, so the table
		// itself does not keep VIN and COMPCARD pairs unique.
		boolean result = statement.execute(sql);
		statement.close();
		return result;
	}
}

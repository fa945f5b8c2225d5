/*
 * Keeps TBL_VIN_VRN, which pairs each VIN with one VRN, and supports saving by VIN and searching
 * by partial VRN. The lazily created singleton registers itself with DriveManager. Access to the
 * static connection is gated by a semaphore that starts with no permits, so saves and searches
 * wait until onDatabaseReady has set a connection for the download database and released the first
 * permit. A later onDatabaseReady call takes that permit before swapping the connection. Errors
 * are printed and swallowed.
 */
package app.calibration2;

import app.core.DbModule;
import app.core.DriveManager;
import app.db3.DbType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class VinVrnDao implements DbModule {
	public static final String TABLE_NAME = "TBL_VIN_VRN";
	private static final long VERSION = 0;
	private static final String SQL_SELECT_BY_VIN = "SELECT * FROM " + TABLE_NAME + " WHERE VIN = ?";
	private static final String SQL_UPDATE = "UPDATE " + TABLE_NAME + " SET  VRN = ?  " + "WHERE VIN = ? ";
	private static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " (VIN, VRN) " + " VALUES ( ?, ? )";
	private static final String SQL_SELECT_BY_VRN_LIKE = "SELECT * FROM " + TABLE_NAME + " WHERE VRN LIKE ?";

	private static VinVrnDao instance = null;
	/**
	 * The connection is static while the semaphore belongs to the instance; only onDatabaseReady
	 * assigns the connection.
	 */
	protected static Connection connection = null;
	// No permits until a connection has been set in onDatabaseReady
	protected final Semaphore semaphore = new Semaphore(0);

	private VinVrnDao() {
		instance = this;
		// Registration happens in the constructor, so the module is known to DriveManager as soon
		// as getInstance is first called.
		DriveManager.getInstance().registerModule(this);
	}

	public static VinVrnDao getInstance() {
		if (instance == null)
			new VinVrnDao();
		return instance;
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
	 * Saves VIN and VRN number from a user.
	 * 
	 * @param vin
	 *            User's VIN
	 * @param vrn
	 *            User's VRN
	 */
	public void saveVinVrn(String vin, String vrn) {
		try {
			// Waits without giving up on interrupts. The single permit is held across the VIN
			// check and the write, so the lookup and the update or insert cannot interleave with
			// another save or search on this object.
			semaphore.acquireUninterruptibly();
			PreparedStatement pstmt = connection.prepareStatement(SQL_SELECT_BY_VIN);
			pstmt.setString(1, vin);
			ResultSet rs = pstmt.executeQuery();
			boolean found = rs.next();
			rs.close();
			pstmt.close();
			// An existing VIN row is updated rather than inserted again, because VIN is the
			// primary key.
			if (found) {
				// Update previous entry
				pstmt = null;
				pstmt = connection.prepareStatement(SQL_UPDATE);
				pstmt.setString(1, vrn);
				pstmt.setString(2, vin);
				pstmt.execute();
				pstmt.close();
			} else {
				// Insert new entry
				pstmt = null;
				pstmt = connection.prepareStatement(SQL_INSERT);
				pstmt.setString(1, vin);
				pstmt.setString(2, vrn);
				pstmt.execute();
				pstmt.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			semaphore.release();
		}
	}

	/**
	 * Finds the VINs and VRNs whose VRN contains the given text
	 * 
	 * @param vrn
	 *            User's VRN
	 * @return arrayList of every matching found VIN and VRN combination. One
	 *         entry in arrayList will contain VIN as first element and VRN as a
	 *         second.
	 */
	public ArrayList findByVrn(String vrn) {
		ArrayList vinVrn = new ArrayList();
		// An empty VRN returns an empty list without any query, since "%%" would match every row.
		if (!vrn.isEmpty()) {
			try {
				semaphore.acquire();
				PreparedStatement pstmt = connection.prepareStatement(SQL_SELECT_BY_VRN_LIKE);
				// Wrapping the text in % gives a contains match, so "AB1" matches "XAB12"; any %
				// or _ inside vrn also acts as a wildcard.
				pstmt.setString(1, "%" + vrn + "%");
				ResultSet rs = pstmt.executeQuery();

				while (rs.next()) {
					// Each matching row becomes a two-element String array holding {VIN, VRN}.
					String[] vinVrnString = new String[2];
					vinVrnString[0] = rs.getString("VIN");
					vinVrnString[1] = rs.getString("VRN");
					vinVrn.add(vinVrnString);
				}
				pstmt.close();
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				semaphore.release();
			}
		}
		return vinVrn;
	}

	private boolean createTable() throws SQLException {
		// VIN is the primary key; both columns hold up to 25 characters.
		String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (VIN VARCHAR(25) NOT NULL, " + "VRN VARCHAR(25)"
				+ ", PRIMARY KEY (VIN))";

		Statement stmt = connection.createStatement();
		boolean retVal = stmt.execute(TABLE_CREATE_SQL);
		stmt.close();
		return retVal;
	}

	@Override
	public void onDatabaseReady(Connection conn, long version, DbType dbTypeId) throws SQLException {
		// Only the download database type is handled. Other types return at once and leave the
		// semaphore and the connection untouched.
		if (dbTypeId != DbType.DB_TYPE_DOWNLOAD)
			return;

		synchronized (this) {
			try {
				if (connection != null) {
					// When a connection is already set, taking the permit waits until no save or
					// search is running, so the connection is not replaced mid-query.
					semaphore.acquire();
					connection = null;
				}

				connection = conn;
				// Looks for the table in the system catalog and creates it only when no row comes
				// back.
				String SQL = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = 'TBL_VIN_VRN'";
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(SQL);
				try {
					if (!resultSet.next())
						createTable();
				} finally {
					resultSet.close();
					statement.close();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// Releases one permit: the first one ever granted, or the one taken above before
				// the swap.
				semaphore.release();
			}
		}
	}
}

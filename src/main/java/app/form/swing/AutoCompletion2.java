/*
 * Keeps twelve in-memory suggestion sets for form fields and stores each one in its own database
 * table. The single instance registers with DriveManager and then waits on a semaphore until
 * onDatabaseReady has stored the connection, created any missing tables and released a permit;
 * only then does loadCaches read every table into its set. saveAll later rewrites every table from
 * its set. The table, column and definition arrays are parallel and use the same index as the
 * caches and their getters.
 */
package app.form.swing;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;

import app.core.DbModule;
import app.core.DriveManager;
import app.db3.DbType;

public class AutoCompletion2 implements Serializable, DbModule {
	private static final long serialVersionUID = 798933834098367055L;

	public static final String AUTOCOMPLETION_TABLE	= "TBL_AUTOCOMPLETION";

	private static final long	VERSION_ID		= 0;		// Database version number

	private static AutoCompletion2	instance		= null;
	private static Connection				connection		= null;
	/**
	 * Starts with zero permits, so the first loadCaches waits; every later acquire is matched by a
	 * release in a finally block, so loading, saving and reconnecting take turns on the shared
	 * connection.
	 */
	private static Semaphore				lock			= null;

	private static String[]	tableNames		= { "TBL_AUTOCOMP_FZ_HERSTELLER", "TBL_AUTOCOMP_ADDRESS", "TBL_AUTOCOMP_FZ_TYP", "TBL_AUTOCOMP_OWNER", "TBL_AUTOCOMP_REMARKS", "TBL_AUTOCOMP_TACHO_TYP", "TBL_AUTOCOMP_REASON", "TBL_AUTOCOMP_TECH_AUTH_NO", "TBL_AUTOCOMP_TECH_NAME", "TBL_AUTOCOMP_TECH_CARD_NUMBER", "TBL_AUTOCOMP_TYRE_MANUFACTURER", "TBL_AUTOCOMP_TACHO_APPROVAL" };
	/**
	 * Entry i lists the columns of tableNames[i]; the first name is the primary key and becomes
	 * the suggestion text, and any further names are carried, in this order, as the entry's
	 * content.
	 */
	private static String[][] columnNames		= {
		{ "FZ_HERSTELLER" },
		{ "ADDRESS" },
		{ "FZ_TYP" },
		{ "COMPANY", "NAME", "ADDRESS", "COUNTRY", "ZIP", "CITY", "PHONE", "EMAIL", "FAX", "NUMBER", "VAT" },
		{ "REMARKS" },
		{ "TACHO_TYP" },
		{ "REASON" },
		{ "AUTH_NO" },
		{ "TECH_NAME" },
		{ "CARD_NUMBER" },
		{ "TYRE_MANUFACTURER" },
		{ "TACHO_APPROVAL" }
	};
	private static String[]	columnDefinitions= { 
		"FZ_HERSTELLER VARCHAR(30) NOT NULL PRIMARY KEY",
		"ADDRESS VARCHAR(35) NOT NULL PRIMARY KEY",
		"FZ_TYP VARCHAR(25) NOT NULL PRIMARY KEY",
		"COMPANY VARCHAR(50) NOT NULL PRIMARY KEY, NAME VARCHAR(40), ADDRESS VARCHAR(50), COUNTRY VARCHAR(5), ZIP VARCHAR(10), CITY VARCHAR(50), PHONE VARCHAR(25), EMAIL VARCHAR(60), FAX VARCHAR(25), NUMBER VARCHAR(15), VAT VARCHAR(15)",
		"REMARKS VARCHAR(200) NOT NULL PRIMARY KEY",
		"TACHO_TYP VARCHAR(25) NOT NULL PRIMARY KEY",
		"REASON VARCHAR(60) NOT NULL PRIMARY KEY",
		"AUTH_NO VARCHAR(25) NOT NULL PRIMARY KEY",
		"TECH_NAME VARCHAR(72) NOT NULL PRIMARY KEY",
		"CARD_NUMBER VARCHAR(25) NOT NULL PRIMARY KEY",
		"TYRE_MANUFACTURER VARCHAR(30) NOT NULL PRIMARY KEY",
		"TACHO_APPROVAL VARCHAR(10) NOT NULL PRIMARY KEY"
	};
	
	/**
	 * Never null after construction, because a failed load replaces each unread slot with an empty
	 * set.
	 */
	private TreeSet[]		caches			= null;

	/**
	 * Registration happens before the load, and the load then waits until onDatabaseReady has
	 * released a permit.
	 */
	private AutoCompletion2() {
		caches = new TreeSet[tableNames.length];
		lock = new Semaphore(0);
		DriveManager.getInstance().registerModule(this);
		loadCaches();
	}

	/**
	 * The first call builds the instance and can block inside loadCaches until the database
	 * connection is ready.
	 */
	public static AutoCompletion2 getInstance() {
		if (instance == null)
			instance = new AutoCompletion2();
		return instance;
	}
	
	/**
	 * Save all caches
	 */
	public void saveAll() {
		saveCaches();
	}

	/**
	 * Each getter returns the live set at its table's index, so caller changes are what saveAll
	 * writes back; reordering the arrays changes which set each getter returns.
	 */
	public TreeSet getManufacturers() {
		return caches[0];
	}

	public TreeSet getAddresses() {
		return caches[1];
	}

	public TreeSet getVehicleTypes() {
		return caches[2];
	}

	public TreeSet getOwners() {
		return caches[3];
	}

	public TreeSet getRemarks() {
		return caches[4];
	}

	public TreeSet getTachoTypes() {
		return caches[5];
	}
	
	public TreeSet getReasons() {
		return caches[6];
	}
	
	public TreeSet getAuthNumbers() {
		return caches[7];
	}
	
	public TreeSet getTechNames() {
		return caches[8];
	}
	
	public TreeSet getCardNumbers() {
		return caches[9];
	}
	
	public TreeSet getTyreManufacturers() {
		return caches[10];
	}
	
	public TreeSet getTachoApprovals() {
		return caches[11];
	}
		
	// DbModule methods
	
	@Override
	public String getName() {
		return AUTOCOMPLETION_TABLE;
	}
	
	@Override
	public long getVersion() {
		return VERSION_ID;
	}

	/**
	 * Acts only for the download database type, and the version argument is not used. On a
	 * reconnect it first takes the permit, so a running load or save finishes before the
	 * connection is replaced; on the first call nothing is held, and the release in finally
	 * creates the permit that loadCaches waits for.
	 */
	@Override
	public void onDatabaseReady(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
		if (dbTypeId != DbType.DB_TYPE_DOWNLOAD)
			return;
		
		synchronized (this) {
			boolean acquired = false;
			try {
				if (connection != null) {
					lock.acquire();
					connection = null;
				}
				acquired = true;

				connection = dbConnection;
				
				for (int i = 0; i < tableNames.length; i++) {
					// create the table if it does not exist yet
					String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + tableNames[i] + "'";
					Statement statement = connection.createStatement();
					ResultSet resultSet = statement.executeQuery(sql);
					if (!resultSet.next())
						createTable(tableNames[i], columnDefinitions[i]);
					statement.close();
					resultSet.close();
				}
			} catch (InterruptedException e) {
				// An interrupted wait skips table setup; acquired stays false, so no permit is
				// released.
				e.printStackTrace();
			} finally {
				if (acquired)
					lock.release();
			}
		}
	}

	// create a table with the given column definitions
	private boolean createTable(String tableName, String sqlFieldGenerater) throws SQLException {
		// Builds, for example, "CREATE TABLE TBL_AUTOCOMP_REASON(REASON VARCHAR(60) NOT NULL
		// PRIMARY KEY)"; the returned flag only says whether execute produced a result set.
		String sql = "CREATE TABLE " + tableName + "(" + sqlFieldGenerater + ")";
		Statement statement = connection.createStatement();
		boolean result = statement.execute(sql);
		statement.close();
		return result;
	}

	/**
	 * Each row's first column becomes a collation key from the default Collator. Any further
	 * columns, read by name from columnNames, fill the content array, with nulls stored as ""; for
	 * example, an owner row without PHONE gets "" at content position 5. Single-column tables
	 * leave the content null.
	 */
	private void loadCaches() {
		Collator collator = Collator.getInstance();
		boolean acquired = false;
		try {
			lock.acquire();
			acquired = true;

			for (int i = 0; i < tableNames.length; i++ ) {
				this.caches[i] = new TreeSet();	
				

				String sql = "SELECT * FROM " + tableNames[i];
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(sql);
				ResultSetMetaData rsmd = resultSet.getMetaData();
				int numColumns = rsmd.getColumnCount();

				while (resultSet.next()) {
					String content[] = null;
					String key = resultSet.getString(columnNames[i][0]);

					if (numColumns > 1) {
						content = new String[numColumns - 1];
						for ( int j = 1; j < numColumns; j++) {
							String result = resultSet.getString(columnNames[i][j]);
							if ( result == null )
								result = "";
							content[j - 1] = result;
						}
					}
					CollatedString element = new CollatedString(collator.getCollationKey(key), content);
					this.caches[i].add(element);
				}
				statement.close();
				resultSet.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After any failure, such as a missing connection, the sets already read are kept and
			// the rest become empty.
			for (int i = 0; i < this.caches.length; i++)
				if (this.caches[i] == null)
					this.caches[i] = new TreeSet();
		} finally {
			if (acquired)
				lock.release();
		}
	}
	
	/**
	 * Deletes all rows of each table, then inserts that table's set; an exception stops the loop,
	 * leaving later tables as they were.
	 */
	private void saveCaches() {
		boolean acquired = false;
		try {
			lock.acquire();
			acquired = true;

			for (int i = 0; i < tableNames.length; i++ ) {

				String sql = "DELETE FROM " + tableNames[i];
				Statement statement = connection.createStatement();
				statement.executeUpdate(sql);
				statement.close();
				writeTable(this.caches[i], tableNames[i], columnNames[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acquired)
				lock.release();
		}
	}
	
	/**
	 * Builds one INSERT with a placeholder per field name, e.g. "INSERT INTO
	 * TBL_AUTOCOMP_REASON(REASON) VALUES (?)", or eleven of each for the owners table. Parameter 1
	 * is the entry's toString, and parameters from 2 come from its content in order. A failing
	 * entry is printed and skipped, so the rest are still written.
	 */
	private void writeTable(TreeSet table, String tableName, String[] fieldNames) {

		try {

			int noOfColums = 0;
			String fieldName = "";
			String colums = "";
			String values = "";
			for (int j = 0; j < fieldNames.length; j++ ) {
				noOfColums = fieldNames.length;
				fieldName = fieldNames[j];

			 	if (noOfColums > 0) {
					if ( j == 0 ) {
						colums += fieldName;
						values += "?";
					} else  {
						colums += ", " + fieldName;
						values += ", ?";
					}
				}	
			}

			String sql2 = "INSERT INTO " + tableName + "(" + colums + ") VALUES (" + values + ")";
				
		

			for (Iterator it = table.iterator(); it.hasNext();) {
				PreparedStatement pstmt = null;

				CollatedString element = (CollatedString) it.next();

				pstmt = connection.prepareStatement(sql2);
				try {

				pstmt.setString(1, element.toString());
				if (element.getContent() != null) {
					int k = 2;
					for (String str : element.getContent()) {
						pstmt.setString(k, str);
						k++;
					}
				}
				pstmt.execute();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					pstmt.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Produces sequential report numbers backed by a counter table in the archive database. When the
 * setting flag is active, formatNumber lazily creates the single instance, whose constructor reads
 * the license-key prefix and the counter settings and registers it as a database module.
 * nextCounter then fetches and increments a counter under the semaphore, and the result is
 * formatted with the analog or digital pattern. No number can be issued until onDatabaseReady has
 * run for the archive database, because the semaphore starts with no permits.
 */
package app.form.swing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

import app.archive.ConnectionStatus;
import app.calibration.fields.CalibrationSettings;
import app.config.ConfigType;
import app.core.DbModule;
import app.core.DriveManager;
import app.db3.DbType;

public class UniqueCounter implements DbModule {
	public enum ReportType {
		REPORT_DIGITAL("REPORT_DIGITAL"),
		REPORT_ANALOG("REPORT_ANALOG");

		public static ReportType[] copyValues() { return values().clone(); }

		private String label;
		private ReportType(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return this.label;
		}

	}
	/**
	 * With separateAnalog off, both report types share the REPORT_DIGITAL column. With yearly off,
	 * all years share number group 0.
	 */
	private static boolean separateAnalog = false;
	private static boolean yearly = false;
	/**
	 * These defaults hold only until the constructor replaces both patterns with the configured
	 * strings.
	 */
	private static String analogPattern = "A %3$d %4$d";
	private static String digitalPattern = "D %3$d %4$d";
	protected Connection connection;
	protected static String prefix;
	private static UniqueCounter instance = null;
	private static Semaphore lock = null;

	private UniqueCounter() {
		lock = new Semaphore(0);
		prefix = DriveManager.getInstance().getLicenseKey().getKey();
		yearly = CalibrationSettings.getFlag("UNIQUECOUNTER.YEARLY", false);
		separateAnalog = CalibrationSettings.getFlag("UNIQUECOUNTER.SEPARATEANALOG", false);
		analogPattern = CalibrationSettings.getString("UNIQUECOUNTER.PATTERN.ANALOG");
		digitalPattern = CalibrationSettings.getString("UNIQUECOUNTER.PATTERN.DIGITAL");
		
		DriveManager.getInstance().registerModule(this);
	}
	private static UniqueCounter getInstance() {
		if (instance == null) {
			instance = new UniqueCounter();
		}
		
		return instance;
	}

	@Override
	public String getName() {
		return "TBL_UNIQUE_COUNTER_EU";
	}

	@Override
	public long getVersion() {
		return 1;
	}

	@Override
	public void onDatabaseReady(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
		if ( dbTypeId == DbType.DB_TYPE_ARCHIVE) {
			synchronized (this) {
				boolean acquired = false;
				try {
					// Same permit handoff as in the table base: the first call releases a permit
					// it never acquired, which unlocks nextCounter, and later calls first wait for
					// any counter update in progress. An SQLException from the lookup or from
					// createTable propagates, but the permit is still released.
					if ( connection != null ) {
						lock.acquire();
						connection = null;
					}
					acquired = true;
					connection = dbConnection;
					StringBuffer statment = new StringBuffer();
					statment.append("SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '");
					statment.append(this.getName());
					statment.append("'");
					try (Statement stmSelect = dbConnection.createStatement();
							ResultSet resultSet = stmSelect.executeQuery(statment.toString())) {
						if ( resultSet.next() == false ) {
							this.createTable();
						}
					}
				}catch (InterruptedException e) {
					e.printStackTrace();
				}finally{
					if ( acquired ) {
						lock.release();
					}
				}
			}
		}
	}
	
	private void createTable() throws SQLException {
		StringBuffer statment = new StringBuffer("CREATE TABLE ");
		statment.append(this.getName());
		statment.append(" (");
		statment.append("NUMBERGROUP BIGINT, ");
		statment.append("REPORT_DIGITAL BIGINT, ");
		statment.append("REPORT_ANALOG BIGINT ");
		statment.append(")");
		try (Statement stmSelect = this.connection.createStatement()) {
			stmSelect.execute(statment.toString());
		}
	}

	/**
	 * Reads the current value for the group, then increments it, and returns the value read.
	 * Example: the first call in a group finds no row, inserts both counters as 1, raises the
	 * requested one to 2 and returns 1; the next call reads 2, stores 3 and returns 2. If the wait
	 * is interrupted, the stack trace is printed and 1 is returned.
	 */
	private long nextCounter(ReportType type, long year) throws SQLException {
		long counter = 1;

		boolean acquired = false;
		try {
			lock.acquire();
			acquired = true;
			if (separateAnalog == false) {
				type = ReportType.REPORT_DIGITAL;
			}

			if (yearly == false) {
				// Resetting this local copy only affects the number group; formatNumber still
				// formats with the real calendar year.
				year = 0;
			}

			String statment1 = "SELECT " + type.getLabel() + " from " + this.getName() + " where NUMBERGROUP = ?";
			String statment2 = "UPDATE " + this.getName() + " set " + type.getLabel() + " = " + type.getLabel() + " + 1 where NUMBERGROUP = ?";
			String statment3 = "INSERT INTO " + this.getName() + " ( NUMBERGROUP, REPORT_DIGITAL, REPORT_ANALOG ) VALUES ( ?, ?, ?)";
			try (PreparedStatement pstmt1 = this.connection.prepareStatement(statment1);
					PreparedStatement pstmt2 = this.connection.prepareStatement(statment2);
					PreparedStatement pstmt3 = this.connection.prepareStatement(statment3)) {
				pstmt1.setLong(1,year);
				pstmt2.setLong(1,year);
				pstmt3.setLong(1,year);
				pstmt3.setLong(2,1);
				pstmt3.setLong(3,1);
				try (ResultSet rs = pstmt1.executeQuery()) {
					if (rs.next() == true) {
						counter = rs.getLong(type.getLabel());
						pstmt2.executeUpdate();
					}else{
						pstmt3.executeUpdate();
						pstmt2.executeUpdate();
					}
				}
			}
		}catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			if ( acquired ) {
				lock.release();
			}
		}

		return counter;
	}

	public static String formatNumber(ReportType type, String number) {
		String ret = number;

		if (isActive()) {

			try {
				long counter = 0;
				long year = Calendar.getInstance().get(Calendar.YEAR);

				counter = UniqueCounter.getInstance().nextCounter(type,year);
				String pattern = "%1$s_%2$s_$3%4d_%4$06d";

				// Both enum constants replace the initial pattern, so only the configured patterns
				// are ever used.
				switch (type) {
				case REPORT_ANALOG:
					pattern = analogPattern;
					break;
				case REPORT_DIGITAL:
					pattern = digitalPattern;
					break;
				default:
					break;
				}
				String plombNo = DriveManager.getInstance().getConfig(
						ConfigType.DORDALIA)
						.getString("workshop.calibration.sealnumber");
				// The format arguments are, by position, the license prefix, the configured seal
				// number, the year and the counter. The default digital pattern "D %3$d %4$d" with
				// counter 7 yields "D", the year and 7, separated by spaces.
				ret = String.format(pattern, prefix, plombNo, year, counter);
			}catch (SQLException e) {
				e.printStackTrace();
			}			
		}
		
		return ret;
	}

	public static boolean isActive() {
		return CalibrationSettings.getFlag("UNIQUECOUNTER.ACTIV", false);
	}

	public static boolean isArchiveUsable(ConnectionStatus archiveStatus) {
		// The archive needs to be online only when the counter is active.
		return !isActive() || (archiveStatus == ConnectionStatus.ONLINE);
	}

}

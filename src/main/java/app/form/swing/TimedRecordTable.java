/*
 * Base for a download-database table whose rows expire. On each database-ready event it creates
 * the table if it is missing, and otherwise deletes rows past their cutoff. Subclasses supply the
 * name, the version and the table creation. A semaphore that starts with no permits guards the
 * connection, so clearTable waits until onDatabaseReady has run once.
 */
package app.form.swing;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import app.core.DbModule;
import app.core.DriveManager;
import app.db3.DbType;
import calendar.LocalizedCalendar;

/**
 * A table for saving calibration records that are valid for e.g. 48 hours
 */
public abstract class TimedRecordTable implements DbModule {

	private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
	private String tableName;
	protected final Semaphore lock;
	protected Connection connection = null;

	protected TimedRecordTable(String tableName) {
		this.tableName = tableName;
		// No permits at first: the first onDatabaseReady skips acquire but still releases, and
		// that release creates the first permit.
		lock = new Semaphore(0);
		DriveManager.getInstance().registerModule(this);
	}

	@Override
	public void onDatabaseReady(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
		if (dbTypeId != DbType.DB_TYPE_DOWNLOAD)
			return;

		synchronized (this) {
			boolean acquired = false;
			try {
				// On a later call the current permit is taken first, so a clearTable already
				// running finishes before the connection is replaced.
				if (connection != null) {
					lock.acquire();
					connection = null;
				}
				// Set even when nothing was acquired, so the first call's release in finally adds
				// the permit. The permit is released even if the queries below throw.
				acquired = true;

				connection = dbConnection;

				String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + tableName + "'";
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(sql);

				if (!resultSet.next()) {
					createTable();
				} else {
					pruneOldEntries(tableName);
				}

				statement.close();
				resultSet.close();

			} catch (SQLException e) {
				// SQL errors reach the caller; other exceptions, such as an interrupted wait, are
				// only printed.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (acquired) {
					lock.release();
				}
			}
		}
	}

	@Override
	abstract public String getName();

	@Override
	abstract public long getVersion();

	/**
	 * Removes entries from a table that are older than their cutoff
	 * (two to four days, depending on the day of the week)
	 */
	private void pruneOldEntries(String tableName) {
		try {
			String sql = "SELECT * FROM " + tableName;
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(sql);

			while (resultSet.next()) {
				long calibrationTime = resultSet.getLong("CURRENTTIME");
				long currentTime = System.currentTimeMillis();

				// The cutoff date depends on whether the entry is added
				// on a Thursday, a Friday or a Saturday. In all other cases
				// the cutoff date is 2 days
				LocalizedCalendar date = new LocalizedCalendar(
						new Date(calibrationTime), Calendar.DAY_OF_WEEK, Locale.getDefault());
				int dayOfWeek = date.getCalendar().get(Calendar.DAY_OF_WEEK);

				// A Thursday entry is kept until the same hour on Monday, and Friday and Saturday
				// entries are both kept until Tuesday. An entry goes only once its time plus the
				// cutoff is strictly before now.
				boolean remove = false;
				if (dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.WEDNESDAY) {
					// Delete if 2 days old
					if ((calibrationTime + MILLIS_PER_DAY * 2) < currentTime)
						remove = true;

				} else if (dayOfWeek == Calendar.THURSDAY || dayOfWeek == Calendar.FRIDAY) {
					// Delete if 4 days old
					if ((calibrationTime + MILLIS_PER_DAY * 4) < currentTime)
						remove = true;

				} else if (dayOfWeek == Calendar.SATURDAY) {
					// Delete if 3 days old
					if ((calibrationTime + MILLIS_PER_DAY * 3) < currentTime)
						remove = true;

				}

				if (remove) {
					// Deletes every row that shares this exact CURRENTTIME value. Errors anywhere
					// in pruning are printed and do not propagate to onDatabaseReady.
					String sql2 = "DELETE FROM " + tableName + " WHERE CURRENTTIME=" + Long.toString(calibrationTime);
					Statement statement2 = connection.createStatement();
					statement2.execute(sql2);
					statement2.close();

					System.out.println(
							"Removed entry from table " + tableName + ". " +
							"Calibration time: " + calibrationTime + " " + 
							"Current time: " + currentTime);
				}

			}

			statement.close();
			resultSet.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearTable() {
		boolean acquired = false;
		try {
			// Blocks until onDatabaseReady has provided a permit, then deletes all rows.
			lock.acquire();
			acquired = true;

			String sql = "DELETE FROM " + tableName;
			Statement statement = connection.createStatement();
			statement.execute(sql);
			statement.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acquired) {
				lock.release();
			}
		}
	}

	protected abstract boolean createTable() throws SQLException;

}

/*
 * Singleton table of calibration statistics whose columns come from StatisticColumn. On creation
 * it registers itself as a module with DriveManager. DbTable.onDatabaseReady supplies the
 * connection, and until it runs, selectByPeriod and the inherited operations wait on the table's
 * lock. selectByPeriod returns rows as plain object arrays, ordered by the date column.
 */
package app.calibration;

import app.core.DriveManager;
import app.db.Column;
import app.db.DbTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class StatisticTable extends DbTable {

	private static final String tableName = "TBL_STATISTIC_GV212";
	private static final long version = 1;

	private static StatisticTable instance = null;

	public static StatisticTable getInstance() {
		if (instance == null) {
			instance = new StatisticTable();
		}
		return instance;
	}

	private StatisticTable() {
		DriveManager.getInstance().registerModule(this);
	}

	@Override
	public String getName() {
		return tableName;
	}

	@Override
	public long getVersion() {
		return version;
	}

	@Override
	protected Column[] getColumns() {

		StatisticColumn[] values = StatisticColumn.getAll();
		Column[] ret = new Column[values.length];
		for (int i = 0; i < values.length; i++) {
			ret[i] = values[i].getColumn();
		}

		return ret;
	}

	@Override
	protected Column getIdColumn() {
		return StatisticColumn.ID.getColumn();
	}

	@Override
	protected Column getDateColumn() {
		return StatisticColumn.DATE.getColumn();
	}

	/**
	 * begin and end are seconds since the epoch, matching how save stores DATE values, and both
	 * bounds are inclusive. Each row is an Object array with one slot per column, in
	 * StatisticColumn order. If the wait for the lock is interrupted, the stack trace is printed
	 * and an empty array is returned.
	 */
	public Object[][] selectByPeriod(long begin, long end) throws SQLException {
		ArrayList data = new ArrayList();
		int rows = 0;
		PreparedStatement pstmt = null;
		boolean acquired = false;
		try {
			lock.acquire();
			acquired = true;

			StringBuffer statment = new StringBuffer("SELECT ");
			boolean first = true;
			for (Column column : getColumns()) {
				statment.append( column.selectClause( first ) );
				first = false;
				// rows counts every column, so it is the width of each entry: 14 for the current
				// enum.
				rows ++;
			}
			statment.append(" FROM  " + getName());
			statment.append(" WHERE " + getDateColumn().getColumnName() + " >= ? ");
            statment.append(" and " + getDateColumn().getColumnName() + " <= ? ");
			statment.append(" order by " + getDateColumn().getColumnName());
			pstmt = connection.prepareStatement(statment.toString());
			pstmt.setLong(1, begin);
			pstmt.setLong(2, end);
			ResultSet resultSet = pstmt.executeQuery();
			while (resultSet.next()) {
				Object[] entry = new Object[rows];
				int pos = 0;
				for (Column column : getColumns()) {
					// SQL columns are read by their name because their select expression ends with
					// that name as alias.
					String str  = column.getColumnName(); 
					if (str != null) {
						switch (column.getType()) {
						case BOOLEAN:
							// Any non-zero integer is read as true.
							entry[pos] = resultSet.getInt(str)==0 ? Boolean.FALSE : Boolean.TRUE;
							break;
						case DOUBLE:
							double d = resultSet.getDouble(str);
							// A slot stays null for SQL NULL or NaN.
							if ( !resultSet.wasNull() && !Double.isNaN(d)) {
								entry[pos] = d;
							}
							break;
						case STRING:
							entry[pos] = resultSet.getString(str);
							break;
						case DATE:
							long l = resultSet.getLong(str);
							// A slot stays null for SQL NULL or for the Long.MIN_VALUE marker that
							// save writes for a missing value. Stored seconds are turned back into
							// milliseconds, e.g. 1,700,000,000 becomes 1,700,000,000,000.
							if ( !resultSet.wasNull() && l != Long.MIN_VALUE) {
								Date date  = new Date(l * 1000);
								entry[pos] = date;
							}
							break;
						case LONG:
							l = resultSet.getLong(str);
							if ( !resultSet.wasNull() && l != Long.MIN_VALUE) {
								entry[pos] = l;
							}
							break;
						case SQL:
						    entry[pos] = resultSet.getString(str);
						    break;
						case ID:
                            entry[pos] = resultSet.getInt(str);
                            break;
						}
						pos++;
					}
				}
				data.add(entry);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					// Closing the statement also closes its result set.
					pstmt.close();
				}
			} finally {
				if (acquired) {
					lock.release();
				}
			}
		}
		// The Object[0][rows] argument only supplies the array type; the result has one entry per
		// fetched row.
		return (Object[][]) data.toArray(new Object[0][ rows ]);
	}

}

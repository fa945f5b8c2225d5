/*
 * Base for a database table whose layout comes from a subclass's Column list. It builds the INSERT
 * and UPDATE SQL at construction and creates the table or adds missing columns when an archive
 * connection arrives. It also saves, counts and deletes rows. Each data operation takes the one
 * permit of lock, uses the shared connection and returns the permit in a finally block. So
 * operations run one at a time, and a connection swap waits for the running one. Missing numbers
 * are stored as Long.MIN_VALUE or Integer.MIN_VALUE markers.
 */
package app.db;

import app.core.DbModule;
import app.data.Calibration;
import app.db3.DbType;
import app.report.api.ReportSource;
import app.report.api.ReportType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.Semaphore;

public abstract class DbTable implements DbModule {

	/**
	 * Both statements are built once by buildStatements; the UPDATE ends with an id placeholder
	 * after the column placeholders.
	 */
	protected String insertStatement;
	protected String updateStatement;
	/**
	 * Set only by onDatabaseReady; every statement is prepared on it.
	 */
	protected Connection connection;
	/**
	 * One per table. Each constructor sets it to a zero-permit semaphore, so save
	 * and the other operations block until onDatabaseReady releases a permit.
	 */
	protected Semaphore lock = null;

	/**
	 * buildStatements calls the subclass's getName and getColumns before the subclass constructor
	 * body runs, so those must not depend on the subclass's instance fields.
	 */
	public DbTable() {
		lock = new Semaphore(0);
		buildStatements();
	}

	@Override
	public void onDatabaseReady(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
		// Only archive connections are used; other database types leave the table and the lock
		// untouched.
		if( dbTypeId != DbType.DB_TYPE_ARCHIVE ){
			return;
		}
		synchronized (this) {
			boolean acquired = false;
			try {
				// On a later connection this waits until no operation holds the permit, then keeps
				// the permit while the table is checked on the new connection.
				if (connection != null) {
					lock.acquire();
					connection = null;
				}
				acquired = true;
				connection = dbConnection;
				StringBuffer statment = new StringBuffer();
				// The table name is inserted literally into the catalog query; an empty result
				// means the table has to be created.
				statment.append("SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '");
				statment.append(getName());
				statment.append("'");

				Statement stmSelect = connection.createStatement();
				boolean exists;
				try {
					ResultSet resultSet = stmSelect.executeQuery(statment.toString());
					exists = resultSet.next();
				} finally {
					stmSelect.close();
				}
				if (!exists) {
					createTable();
				}else{
					createMissingColumns();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// Releases the permit taken above, or on the first call, where nothing was acquired,
				// hands out the first permit. An interrupted wait releases nothing.
				if (acquired) {
					lock.release();
				}
			}
		}
	}

	/**
	 * Columns of type SQL are computed in the SELECT and have no storage, so they are skipped. For
	 * each other column, a catalog join shows whether the column exists. A missing column is added
	 * with its own definition, built with first=true so no leading comma appears.
	 */
	private void createMissingColumns() throws SQLException {
	    for( Column column : getColumns() ){
	        if( column.getType() == ColumnType.SQL ){
	            continue;
	        }
	        StringBuffer statment1 = new StringBuffer();
	        statment1.append("SELECT * FROM SYS.SYSCOLUMNS, SYS.SYSTABLES ");
	        statment1.append(" WHERE SYS.SYSCOLUMNS.COLUMNNAME = '");
	        statment1.append(column.getColumnName());
	        statment1.append("' AND SYS.SYSTABLES.TABLENAME = '");
	        statment1.append(getName());
	        statment1.append("' AND SYS.SYSTABLES.TABLEID = SYS.SYSCOLUMNS.REFERENCEID");
	        
	        Statement stmSelect1 = connection.createStatement();
	        boolean found;
	        try {
	            ResultSet resultSet = stmSelect1.executeQuery(statment1.toString());
	            found = resultSet.next();
	        } finally {
	            stmSelect1.close();
	        }
	        if( !found ){
	            StringBuffer statment2 = new StringBuffer();
	            statment2.append("ALTER TABLE DORDALIA.");
	            statment2.append(getName());
	            statment2.append(" ADD ");
	            statment2.append(column.sqlDefinition(true));
	            
	            Statement stmSelect = connection.createStatement();
	            try {
	                stmSelect.execute(statment2.toString());
	            } finally {
	                stmSelect.close();
	            }
	        }
	    }
    }

    /**
     * SqlColumn returns null from sqlDefinition and is left out. isFirst turns false only after a
     * real definition, so commas stay right even when a computed column comes first.
     */
    private void createTable() throws SQLException {
		StringBuffer statment = new StringBuffer("CREATE TABLE ");
		statment.append(getName());
		statment.append(" (");
		boolean isFirst = true;
		for (Column column : getColumns()) {
			String piece = column.sqlDefinition(isFirst);
			if (piece != null) {
				isFirst = false;
				statment.append(piece);
			}
		}
		statment.append(")");

		Statement stmSelect = connection.createStatement();
		stmSelect.execute(statment.toString());
	}

	private void buildStatements() {
		StringBuffer statmentInsert = new StringBuffer();
		StringBuffer statmentUpdate = new StringBuffer();
		StringBuffer values = new StringBuffer();
		statmentUpdate.append("UPDATE " + getName() + " SET ");
		statmentInsert.append("INSERT INTO " + getName() + " ( ");
		boolean first = true;
		int length = statmentUpdate.length();
		for (Column column : getColumns()) {
			// first stays true until some column has appended text to the UPDATE buffer, so an
			// empty clause such as an SqlColumn's does not use up the first position. Example:
			// columns sql, A, B give "A = ?, B = ?".
			first = length == statmentUpdate.length();
			statmentUpdate.append(column.updateClause(first));
			statmentInsert.append(column.insertColumns(first));
			values.append(column.valuePlaceholder(first));
		}
		// save binds the id value last, into this placeholder.
		statmentUpdate.append("WHERE ID = ?");
		statmentInsert.append(") VALUES (");
		statmentInsert.append(values);
		statmentInsert.append(")");

		insertStatement = statmentInsert.toString();
		updateStatement = statmentUpdate.toString();
	}

	/**
	 * A report with a count of 0 or more is treated as an existing row and updated by that id. A
	 * negative count inserts a new row and stores the generated key through setIndex. Reports that
	 * isSupportedType rejects are skipped without error.
	 */
	public void save(ReportSource data) throws SQLException {
		boolean update = false;
		boolean acquired = false;
		PreparedStatement pstmt = null;
		try {
			lock.acquire();
			acquired = true;
			Map values = data.getData();
			if( !isSupportedType(values,data.getReportType()) ){
				return;
			}
			update = data.getCount() >= 0;
			pstmt = null;
			if (update) {
				pstmt = connection.prepareStatement(updateStatement);
			} else {
				pstmt = connection.prepareStatement(insertStatement, Statement.RETURN_GENERATED_KEYS);
			}
			int pos = 0;
			// pos goes up only for the types this switch binds, so parameter numbers follow the
			// placeholder order from buildStatements; ID and SQL columns bind nothing here.
			for (Column column : getColumns()) {
				String propNameRef = column.getPropName();
				String value = null;
				String propName = propNameFor(propNameRef, data.getReportType());
				if( values.get(propName) != null ){
					value = values.get(propName).toString();
				}else{
					value = null;
				}
				switch (column.getType()) {
				// BOOLEAN, DATE and LONG store a missing or empty value as a MIN_VALUE marker
				// instead of SQL NULL; DOUBLE uses a real NULL, also for NaN.
				case BOOLEAN:
					pos++;
					if (value == null || value.equals("")) {
						pstmt.setInt(pos, Integer.MIN_VALUE);
					} else {
						pstmt.setInt(pos, Boolean.parseBoolean(value) ? 1 : 0);
					}
					break;
				case DATE:
					pos++;
					if (value == null || value.equals("")) {
						pstmt.setLong(pos, Long.MIN_VALUE);
					} else {
						// Incoming milliseconds are stored as whole seconds: "1700000000999"
						// becomes 1700000000.
						pstmt.setLong(pos, Long.parseLong(value) / 1000);
					}
					break;
				case LONG:
					pos++;
					if (value == null || value.equals("")) {
						pstmt.setLong(pos, Long.MIN_VALUE);
					} else {
						pstmt.setLong(pos, Long.parseLong(value));
					}
					break;
				case DOUBLE:
					pos++;
					if (value == null || value.equals("")) {
						pstmt.setNull(pos, Types.DOUBLE);
					} else {
						double d = Double.parseDouble(value);
						if (!Double.isNaN(d)) {							
							pstmt.setDouble(pos, d);
						} else {
							pstmt.setNull(pos, Types.DOUBLE);
						}
					}
					break;
				case STRING:
					pos++;
					// A missing value is bound as null, so the column gets NULL.
					pstmt.setString(pos, value);

					break;
				case REPORT_TYPE:
					pos++;
					// Stores the report type's code instead of a value from the map.
					pstmt.setInt(pos, data.getReportType().getCode());
					break;
				}
			}

			if (update) {
				pos++;
				pstmt.setInt(pos, data.getCount());
			}

			pstmt.executeUpdate();

			if (!update) {
				ResultSet rs = pstmt.getGeneratedKeys();
				if (rs.next()) {
					data.setIndex(rs.getInt(1));
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} finally {
				if (acquired) {
					lock.release();
				}
			}
		}
	}

	/**
	 * Only calibration reports are saved; a subclass can widen this by overriding.
	 */
	protected boolean isSupportedType(Map values, ReportType type) {
		switch (type) {
		case CALIBRATION_REPORT:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Hook for mapping a property name per report type; by default the name is used unchanged.
	 */
	protected String propNameFor(String propNameRef, ReportType type) {
		return propNameRef;
	}

	/**
	 * The calibration's count is the id value that is matched.
	 */
	public void deleteByCalibration(Calibration calibrationData) throws SQLException {
		boolean acquired = false;
		try {
		    lock.acquire();
		    acquired = true;
			String statment = "delete from " + getName()
					+ " WHERE " + getIdColumn().getColumnName() + "= ? ";
			PreparedStatement pstmt = connection.prepareStatement(statment);
			try {
				pstmt.setInt(1, calibrationData.getCount());
				pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
            if (acquired) {
                lock.release();
            }
        }
	}
	
	/**
	 * Counts rows strictly earlier than date, in the unit the date column stores: seconds for a
	 * DateColumn. Returns 0 if the lock wait is interrupted.
	 */
	public int countBefore(long date) throws SQLException {
		int ret = 0;
		boolean acquired = false;
		try {
		    lock.acquire();
		    acquired = true;
			String statment = "SELECT COUNT(*) FROM  " + getName()+"  WHERE "+ getDateColumn().getColumnName()+" < ? ";
			PreparedStatement pstmt = connection.prepareStatement(statment);
			try {
				pstmt.setLong(1, date);
				ResultSet resultSet = pstmt.executeQuery();
				resultSet.next();
				ret = resultSet.getInt(1); 
			} finally {
				pstmt.close();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
            if (acquired) {
                lock.release();
            }
        }
		return ret;
	}
	/**
	 * Rows at exactly the given value are kept; only strictly earlier ones are removed.
	 */
	public void deleteBefore(long date) throws SQLException {
		boolean acquired = false;
		try {
		    lock.acquire();
		    acquired = true;
			String statment = "delete from " + getName()+"  WHERE "+ getDateColumn().getColumnName()+" < ? ";
			PreparedStatement pstmt = connection.prepareStatement(statment);
			try {
				pstmt.setLong(1, date);
				pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
            if (acquired) {
                lock.release();
            }
        }
	}

	protected abstract Column getIdColumn();
	
	protected abstract Column getDateColumn();

	/**
	 * The order of this array fixes the column order in every generated statement and in selected
	 * rows.
	 */
	protected abstract Column[] getColumns();
}

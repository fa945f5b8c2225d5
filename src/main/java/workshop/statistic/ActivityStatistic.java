/*
 * Backs the activity statistic with a database table whose columns come from ActivityColumn and
 * whose date column is DATE_CALIBRATION. One lazily created instance registers itself with
 * DriveManager when it is built. queryRows uses the lock and connection inherited from DbTable to
 * select every column for an inclusive date range, then turns each result row into an array of
 * Java values in column order. save and countBefore, which AtReportHandler calls, are inherited.
 */
package workshop.statistic;

import app.core.DriveManager;
import app.db.Column;
import app.db.DbTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class ActivityStatistic  extends DbTable {

    private static final String tableName = "TBL_STATISTIC_AT_ACTIVITY";
    private static final long version = 1;

    private static  ActivityStatistic instance = null;

    /**
     * The first call builds the instance, and building it registers the table with DriveManager.
     */
    public static ActivityStatistic getInstance() {
        if (instance == null) {
            instance = new ActivityStatistic();
        }
        return instance;
    }

    private ActivityStatistic () {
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
        // The result follows ActivityColumn order, and queryRows relies on that order for both the
        // SELECT list and the position of each value in a row.
        ActivityColumn[] values = ActivityColumn.getAll();
        Column[] ret = new Column[values.length];
        for(int i = 0; i<values.length;i++) {
            ret[i] = values[i].getColumn();
        }
        return ret;
    }

    @Override
    protected Column getIdColumn() {
        return ActivityColumn.ID.getColumn();
    }

    @Override
    protected Column getDateColumn() {
        return ActivityColumn.DATE_CALIBRATION.getColumn();
    }

    /**
     * Returns rows whose date column lies between begin and end, both inclusive and in the stored
     * seconds, sorted by that date. A slot stays null when its value is SQL NULL, NaN or
     * Long.MIN_VALUE. An interrupt while waiting for the lock restores the interrupt flag and
     * yields an empty array.
     */
    public Object[][] queryRows(long begin, long end) throws SQLException {
        ArrayList data = new ArrayList();
        // Despite its name, this counts selected columns, and every row array is sized by that
        // count.
        int rows = 0;
        boolean locked = false;
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            // The lock is held while the statement is built and run. The locked flag lets the
            // finally release it only after acquire has succeeded.
            lock.acquire();
            locked = true;
            StringBuffer statment = new StringBuffer("SELECT ");
            Column[] columns = getColumns();
            boolean first=true;
            for (Column column : columns) {
                // first is true only for the first column appended.
                statment.append(column.selectClause(first));
                first=false;
                rows++;
            }
            statment.append(" FROM  "+getName());
            statment.append(" WHERE "+getDateColumn().getColumnName()+" >= ? ");
            statment.append(" and "+getDateColumn().getColumnName()+" <= ? ");
            statment.append(" order by "+getDateColumn().getColumnName());
            System.out.println(statment.toString());
            pstmt = connection.prepareStatement(statment.toString());
            pstmt.setLong(1, begin);
            pstmt.setLong(2, end);
            resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                Object[] entry = new Object[rows];
                int pos = 0;
                // Walks the same column order as the SELECT, so pos tracks the select list. A
                // column with a null name is skipped without advancing pos, which leaves a
                // trailing slot null.
                for (Column column : getColumns()) {
                    String columnName = column.getColumnName();
                    if (columnName != null) {
                        int value;
                        switch (column.getType()) {
                            case BOOLEAN:
                                value = resultSet.getInt(columnName);
                                // Any non-zero integer becomes TRUE, and 0 becomes FALSE.
                                entry[pos] = value==0?Boolean.FALSE:Boolean.TRUE;
                                break;
                            case DOUBLE:
                                double d = resultSet.getDouble(columnName);
                                if(!resultSet.wasNull() && !Double.isNaN(d)) {
                                    entry[pos] = new Double(d);
                                }
                                break;
                            case STRING:
                                String string = resultSet.getString(columnName);
                                entry[pos] = string;
                                break;
                            case DATE:
                                long l1 = resultSet.getLong(columnName);
                                if((!resultSet.wasNull() && l1 != Long.MIN_VALUE)) {
                                    // Stored values are seconds; a stored 1000 becomes a Date of
                                    // 1,000,000 ms.
                                    Date date = new Date(l1*1000);
                                    entry[pos] = date;
                                }
                                break;
                            case LONG:
                                long l = resultSet.getLong(columnName);
                                if((!resultSet.wasNull() && l != Long.MIN_VALUE)) {
                                    entry[pos] = new Long(l);
                                }
                                break;
                            case SQL:
                                String labelKey = resultSet.getString(columnName);
                                entry[pos] =  labelKey;
                                break;
                            case ID:
                                int id = resultSet.getInt(columnName);
                                entry[pos] = id;
                                break;
                        }
                        pos++;
                    }
                }
                data.add(entry);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so callers further up can still see the interrupt.
            Thread.currentThread().interrupt();
        }finally{
            // Nested finally blocks close the result set, then the statement, then release the
            // lock, so a failure in one close still lets the later steps run.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } finally {
                try {
                    if (pstmt != null) {
                        pstmt.close();
                    }
                } finally {
                    if (locked) {
                        lock.release();
                    }
                }
            }
        }
        // With no matching rows, the list converts to a zero-length array.
        Object[][] dataSet = (Object[][]) data.toArray(new Object[0][rows]);
        return dataSet;
    }
}

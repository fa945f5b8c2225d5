/*
 * Stores one statistics row per accepted report and hands out the rows for a date range with their
 * numbers filled in. The single instance registers itself with DriveManager when it is built, and
 * its columns, id column and date column all come from ReportColumn. isSupportedType decides which
 * reports may be stored, and propNameFor renames property references for the certificate reports.
 * While holding the shared lock, getRowsBetween deletes rows that need no number and numbers every
 * needed but unnumbered activity slot from one sequence shared by eight columns. It then reads the
 * range and converts each row by column type.
 */
package app.calibration.statistic;

import app.core.DriveManager;
import app.db.Column;
import app.db.DbTable;
import app.report.api.ReportType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ActivityStatisticTable extends DbTable {

  private static final String TABLE_NAME = "TBL_STATISTIC_IT_ACTIVITY";
  private static final long    VERSION    = 1L;
  /**
   * Created lazily by getInstance and reused afterwards.
   */
  private static ActivityStatisticTable instance = null;


  /**
   * Returns the one instance, building it and so registering it on the first call.
   */
  public static ActivityStatisticTable getInstance() {
    if (instance == null) {
      instance = new ActivityStatisticTable();
    }
    return instance;
  }


  private ActivityStatisticTable() {
    DriveManager.getInstance().registerModule(this);
  }


  @Override
  public String getName() {
    return TABLE_NAME;
  }


  @Override
  public long getVersion() {
    return VERSION;
  }


  @Override
  protected Column[] getColumns() {
    // Produces one Column per ReportColumn value, in that order; getRowsBetween selects columns
    // and fills row arrays in this same order.
    ReportColumn[] values = ReportColumn.copyValues();
    Column[] ret = new Column[values.length];
    for (int i=0; i<values.length; i++) {
      ret[i] = values[i].getDescription();
    }
    return ret;
  }

  @Override
  protected Column getIdColumn() {
    return ReportColumn.ID.getDescription();
  }


  @Override
  protected Column getDateColumn() {
    return ReportColumn.DATE.getDescription();
  }

  @Override
  protected boolean isSupportedType(Map values, ReportType type) {
    switch (type) {
      case CALIBRATION_REPORT: {
        // A calibration report is stored only if VEHICLE_IS_ANALOG is present and does not parse
        // as true. parseBoolean accepts only "true" in any letter case, so "false", "no" or "1"
        // are all stored, and a missing key is rejected.
        Object obj = values.get("VEHICLE_IS_ANALOG");
        if (obj != null) {
          if (Boolean.parseBoolean((String)obj)) {
            return false;
          } else {
            return true;
          }
        } else {
          return false;
        }
      }
      case DOWNLOAD_CERTIFICAT:
      case NON_DOWNLOAD_CERTIFICAT:
        // no check here at the moment.
        return true;
      default:
        // all other kinds of report are not supported.
        return false;
    }
  }

  /**
   * For the two certificate types, maps reference names to the property names those reports carry;
   * for example, TACHONUMBER becomes VEHICLE_UNIT_SERIAL_NUMBER. Unknown names, and every name for
   * any other report type, pass through unchanged.
   */
  @Override
  protected String propNameFor(String propNameRef, ReportType type) {
    switch (type) {
      case DOWNLOAD_CERTIFICAT:
      case NON_DOWNLOAD_CERTIFICAT: {
        switch (propNameRef) {
          case "CALIBRATION_DATE_LONG": return "DOWNLOAD_DATE_LONG";
          case "TACHOBRAND2":           return "VEHICLE_UNIT_MANUFACTURER";
          case "TACHOAPPROVALNO":       return "VEHICLE_UNIT_APPROVAL_MARK";
          case "TACHONUMBER":           return "VEHICLE_UNIT_SERIAL_NUMBER";
          case "TECHNICIAN_NAME":       return "WORKSHOP_TECHNICIAN_NAME";
          case "__08__":                return "ADD_DOWNLOADACTIVITY_TO_REGISTER";
          default:                      return propNameRef;
        }
      }
      default: {
        return propNameRef;
      }
    }
  }


  /**
   * Deletes each row in which none of the eight NEEDED flags (slots 0 to 6 and 9) is 1. Under
   * SQL's three-valued logic a NULL flag makes its comparison unknown, so a row with any NULL flag
   * is kept.
   */
  private void deleteUnneeded() throws SQLException {
    StringBuffer statment = new StringBuffer("DELETE ");
    statment.append(" FROM  " + getName());
    statment.append(" WHERE " + ReportColumn.NUMBER_NEEDED0.getDescription().getColumnName() + " != 1 ");
    statment.append(" AND   " + ReportColumn.NUMBER_NEEDED1.getDescription().getColumnName() + " != 1 ");
    statment.append(" AND   " + ReportColumn.NUMBER_NEEDED2.getDescription().getColumnName() + " != 1 ");
    statment.append(" AND   " + ReportColumn.NUMBER_NEEDED3.getDescription().getColumnName() + " != 1 ");
    statment.append(" AND   " + ReportColumn.NUMBER_NEEDED4.getDescription().getColumnName() + " != 1 ");
    statment.append(" AND   " + ReportColumn.NUMBER_NEEDED5.getDescription().getColumnName() + " != 1 ");
    statment.append(" AND   " + ReportColumn.NUMBER_NEEDED6.getDescription().getColumnName() + " != 1 ");
    statment.append(" AND   " + ReportColumn.NUMBER_NEEDED9.getDescription().getColumnName() + " != 1 ");
    Statement stmSelect = connection.createStatement();
    try {
      stmSelect.execute(statment.toString());
    } finally {
      stmSelect.close();
    }
  }


  /**
   * Returns one more than the largest number in any of the eight activity number columns, so all
   * slots share one sequence. Example: column maxima of 5, 12 and 0 give 13. On an empty table
   * each MAX is NULL, getLong reads it as 0, and the result is 1.
   */
  private long getNextActivityNumber() throws SQLException {
    long ret = 0;
    StringBuffer statment = new StringBuffer("SELECT ");
    statment.append(" MAX( " + ReportColumn.ACTIVITY_NUMBER0.getDescription().getColumnName() + " ) as MAX_NUMBER0, ");
    statment.append(" MAX( " + ReportColumn.ACTIVITY_NUMBER1.getDescription().getColumnName() + " ) as MAX_NUMBER1, ");
    statment.append(" MAX( " + ReportColumn.ACTIVITY_NUMBER2.getDescription().getColumnName() + " ) as MAX_NUMBER2, ");
    statment.append(" MAX( " + ReportColumn.ACTIVITY_NUMBER3.getDescription().getColumnName() + " ) as MAX_NUMBER3, ");
    statment.append(" MAX( " + ReportColumn.ACTIVITY_NUMBER4.getDescription().getColumnName() + " ) as MAX_NUMBER4, ");
    statment.append(" MAX( " + ReportColumn.ACTIVITY_NUMBER5.getDescription().getColumnName() + " ) as MAX_NUMBER5, ");
    statment.append(" MAX( " + ReportColumn.ACTIVITY_NUMBER6.getDescription().getColumnName() + " ) as MAX_NUMBER6, ");
    statment.append(" MAX( " + ReportColumn.ACTIVITY_NUMBER9.getDescription().getColumnName() + " ) as MAX_NUMBER9 ");
    statment.append(" FROM  " + getName());
    Statement stmSelect = connection.createStatement();
    try {
      ResultSet rs = stmSelect.executeQuery(statment.toString());
      if (rs.next()) {
        long l = rs.getLong("MAX_NUMBER0");
        ret = l > ret ? l : ret;
        l = rs.getLong("MAX_NUMBER1");
        ret = l > ret ? l : ret;
        l = rs.getLong("MAX_NUMBER2");
        ret = l > ret ? l : ret;
        l = rs.getLong("MAX_NUMBER3");
        ret = l > ret ? l : ret;
        l = rs.getLong("MAX_NUMBER4");
        ret = l > ret ? l : ret;
        l = rs.getLong("MAX_NUMBER5");
        ret = l > ret ? l : ret;
        l = rs.getLong("MAX_NUMBER6");
        ret = l > ret ? l : ret;
        l = rs.getLong("MAX_NUMBER9");
        ret = l > ret ? l : ret;
      }
      rs.close();
    } finally {
      stmSelect.close();
    }
    return ret+1;
  }


  /**
   * Writes nextNumber into one slot of the row with the given ID and returns nextNumber + 1, so
   * calls can be chained to hand out consecutive numbers.
   */
  private long updateActivityNumber(int id, long nextNumber, ReportColumn column) throws SQLException {
    StringBuffer statment = new StringBuffer("UPDATE "+getName());
    statment.append(" SET " + column.getDescription().getColumnName() + " = ? ");
    statment.append(" WHERE ID = ? ");
    PreparedStatement pstmt = connection.prepareStatement(statment.toString());
    try {
      pstmt.setLong(1, nextNumber);
      pstmt.setInt(2, id);
      pstmt.execute();
    } finally {
      pstmt.close();
    }
    return nextNumber+1;
  }


  /**
   * Selects each row that has at least one slot numbered 0 or below while that slot's NEEDED flag
   * is 1, and marks those slots in UPDATENEEDED0 to UPDATENEEDED9.
   */
  private void assignMissingNumbers(long nextNumber) throws SQLException {
    StringBuffer statment = new StringBuffer("SELECT ID, ");
    statment.append(" CASE WHEN " + ReportColumn.ACTIVITY_NUMBER0.getDescription().getColumnName() + " <= 0 ");
    statment.append("       and " + ReportColumn.NUMBER_NEEDED0.getDescription().getColumnName() + " = 1 THEN TRUE ELSE FALSE END AS UPDATENEEDED0, ");
    statment.append(" CASE WHEN " + ReportColumn.ACTIVITY_NUMBER1.getDescription().getColumnName() + " <= 0 ");
    statment.append("       and " + ReportColumn.NUMBER_NEEDED1.getDescription().getColumnName() + " = 1 THEN TRUE ELSE FALSE END AS UPDATENEEDED1, ");
    statment.append(" CASE WHEN " + ReportColumn.ACTIVITY_NUMBER2.getDescription().getColumnName() + " <= 0 ");
    statment.append("       and " + ReportColumn.NUMBER_NEEDED2.getDescription().getColumnName() + " = 1 THEN TRUE ELSE FALSE END AS UPDATENEEDED2, ");
    statment.append(" CASE WHEN " + ReportColumn.ACTIVITY_NUMBER3.getDescription().getColumnName() + " <= 0 ");
    statment.append("       and " + ReportColumn.NUMBER_NEEDED3.getDescription().getColumnName() + " = 1 THEN TRUE ELSE FALSE END AS UPDATENEEDED3, ");
    statment.append(" CASE WHEN " + ReportColumn.ACTIVITY_NUMBER4.getDescription().getColumnName() + " <= 0 ");
    statment.append("       and " + ReportColumn.NUMBER_NEEDED4.getDescription().getColumnName() + " = 1 THEN TRUE ELSE FALSE END AS UPDATENEEDED4, ");
    statment.append(" CASE WHEN " + ReportColumn.ACTIVITY_NUMBER5.getDescription().getColumnName() + " <= 0 ");
    statment.append("       and " + ReportColumn.NUMBER_NEEDED5.getDescription().getColumnName() + " = 1 THEN TRUE ELSE FALSE END AS UPDATENEEDED5, ");
    statment.append(" CASE WHEN " + ReportColumn.ACTIVITY_NUMBER6.getDescription().getColumnName() + " <= 0 ");
    statment.append("       and " + ReportColumn.NUMBER_NEEDED6.getDescription().getColumnName() + " = 1 THEN TRUE ELSE FALSE END AS UPDATENEEDED6, ");
    statment.append(" CASE WHEN " + ReportColumn.ACTIVITY_NUMBER9.getDescription().getColumnName() + " <= 0 ");
    statment.append("       and " + ReportColumn.NUMBER_NEEDED9.getDescription().getColumnName() + " = 1 THEN TRUE ELSE FALSE END AS UPDATENEEDED9 ");
    statment.append(" FROM  " + getName());
    statment.append(" WHERE (" + ReportColumn.ACTIVITY_NUMBER0.getDescription().getColumnName() + " <= 0 ");
    statment.append("    and " + ReportColumn.NUMBER_NEEDED0.getDescription().getColumnName() + " = 1 ) ");
    statment.append(" OR    (" + ReportColumn.ACTIVITY_NUMBER1.getDescription().getColumnName() + " <= 0 ");
    statment.append("    and " + ReportColumn.NUMBER_NEEDED1.getDescription().getColumnName() + " = 1 ) ");
    statment.append(" OR    (" + ReportColumn.ACTIVITY_NUMBER2.getDescription().getColumnName() + " <= 0 ");
    statment.append("    and " + ReportColumn.NUMBER_NEEDED2.getDescription().getColumnName() + " = 1 ) ");
    statment.append(" OR    (" + ReportColumn.ACTIVITY_NUMBER3.getDescription().getColumnName() + " <= 0 ");
    statment.append("    and " + ReportColumn.NUMBER_NEEDED3.getDescription().getColumnName() + " = 1 ) ");
    statment.append(" OR    (" + ReportColumn.ACTIVITY_NUMBER4.getDescription().getColumnName() + " <= 0 ");
    statment.append("    and " + ReportColumn.NUMBER_NEEDED4.getDescription().getColumnName() + " = 1 ) ");
    statment.append(" OR    (" + ReportColumn.ACTIVITY_NUMBER5.getDescription().getColumnName() + " <= 0 ");
    statment.append("    and " + ReportColumn.NUMBER_NEEDED5.getDescription().getColumnName() + " = 1 ) ");
    statment.append(" OR    (" + ReportColumn.ACTIVITY_NUMBER6.getDescription().getColumnName() + " <= 0 ");
    statment.append("    and " + ReportColumn.NUMBER_NEEDED6.getDescription().getColumnName() + " = 1 ) ");
    statment.append(" OR    (" + ReportColumn.ACTIVITY_NUMBER9.getDescription().getColumnName() + " <= 0 ");
    statment.append("    and " + ReportColumn.NUMBER_NEEDED9.getDescription().getColumnName() + " = 1 ) ");
    Statement stmSelect = connection.createStatement();
    try {
      ResultSet rs = stmSelect.executeQuery(statment.toString());
      // Within a row, slots are numbered in the fixed order 0 to 6, then 9. Rows come in whatever
      // order the database returns, since the query has no ORDER BY. Example: starting at 13, a
      // row needing slots 1 and 9 gets 13 and 14, and the next row needing slot 0 gets 15.
      while (rs.next()) {
        int id = rs.getInt("ID");
        if (rs.getBoolean("UPDATENEEDED0")) {
          nextNumber = updateActivityNumber(id, nextNumber, ReportColumn.ACTIVITY_NUMBER0);
        }
        if (rs.getBoolean("UPDATENEEDED1")) {
          nextNumber = updateActivityNumber(id, nextNumber, ReportColumn.ACTIVITY_NUMBER1);
        }
        if (rs.getBoolean("UPDATENEEDED2")) {
          nextNumber = updateActivityNumber(id, nextNumber, ReportColumn.ACTIVITY_NUMBER2);
        }
        if (rs.getBoolean("UPDATENEEDED3")) {
          nextNumber = updateActivityNumber(id, nextNumber, ReportColumn.ACTIVITY_NUMBER3);
        }
        if (rs.getBoolean("UPDATENEEDED4")) {
          nextNumber = updateActivityNumber(id, nextNumber, ReportColumn.ACTIVITY_NUMBER4);
        }
        if (rs.getBoolean("UPDATENEEDED5")) {
          nextNumber = updateActivityNumber(id, nextNumber, ReportColumn.ACTIVITY_NUMBER5);
        }
        if (rs.getBoolean("UPDATENEEDED6")) {
          nextNumber = updateActivityNumber(id, nextNumber, ReportColumn.ACTIVITY_NUMBER6);
        }
        if (rs.getBoolean("UPDATENEEDED9")) {
          nextNumber = updateActivityNumber(id, nextNumber, ReportColumn.ACTIVITY_NUMBER9);
        }
      }
      rs.close();
    } finally {
      stmSelect.close();
    }
  }

  /**
   * begin and end are seconds since the epoch, and both bounds are inclusive; rows come back
   * sorted by the date column. An SQLException propagates after the statement is closed and the
   * lock is released.
   */
  public Object[][] getRowsBetween(long begin, long end) throws SQLException {
    int rows = 0;
    ArrayList data = new ArrayList();
    PreparedStatement pstmt = null;
    ResultSet resultSet = null;
    boolean acquired = false;
    try {
      // The lock is held across the delete, the numbering and the select, so the rows read here
      // already carry their numbers.
      lock.acquire();
      acquired = true;

      // delete all rows not needed
      deleteUnneeded();
      // Runs after the delete, so the next number is taken from the maximum over the rows that
      // remain.
      long nextNo = getNextActivityNumber();
      assignMissingNumbers(nextNo);

      StringBuffer statment = new StringBuffer("SELECT ");
      boolean first = true;
      // rows counts every column, including any without a name, and sets the length of each entry
      // array.
      for (Column column : getColumns()) {
        statment.append(column.selectClause(first));
        first = false;
        rows++;
      }
      statment.append(" FROM  " + getName());
      statment.append(" WHERE " + getDateColumn().getColumnName() + " >= ? ");
      statment.append(" and " + getDateColumn().getColumnName() + " <= ? ");
      statment.append(" order by " + getDateColumn().getColumnName());

      System.out.println(statment.toString());

      pstmt = connection.prepareStatement(statment.toString());
      pstmt.setLong(1, begin);
      pstmt.setLong(2, end);
      resultSet = pstmt.executeQuery();
      while (resultSet.next()) {
        
        Object[] entry = new Object[rows];
        int pos = 0;
        for (Column column : getColumns()) {
          String str = column.getColumnName();
          // pos advances only for named columns, so a column without a name would shift later
          // values left and leave the last slots null.
          if (str != null) {
            
            switch (column.getType()) {
              // A NULL reads as 0 through getInt, so it becomes FALSE; any non-zero value becomes
              // TRUE.
              case BOOLEAN:
                entry[pos] = (resultSet.getInt(str) == 0 ? Boolean.FALSE : Boolean.TRUE);
                break;
              // NULL and NaN both leave the slot null.
              case DOUBLE:
                double d = resultSet.getDouble(str);
                if (!resultSet.wasNull() && !Double.isNaN(d)) {
                  entry[pos] = Double.valueOf(d);
                }
                break;
              case STRING:
                entry[pos] = resultSet.getString(str);
                break;
              // Stored as seconds and turned into a Date by multiplying by 1000; NULL or
              // Long.MIN_VALUE leaves the slot null.
              case DATE:
                long l = resultSet.getLong(str);
                if (!resultSet.wasNull() && (l != Long.MIN_VALUE)) {
                  Date date = new Date(l * 1000);
                  entry[pos] = date;
                }
                break;
              case LONG:
                l = resultSet.getLong(str);
                if (!resultSet.wasNull() && (l != Long.MIN_VALUE)) {
                  entry[pos] = Long.valueOf(l);
                }
                break;
              case SQL:
                entry[pos] = resultSet.getString(str);
                break;
              // Read with getInt, so a NULL id or report type becomes 0.
              case ID:
                entry[pos] = resultSet.getInt(str);
                break;
              case REPORT_TYPE:
                entry[pos] = resultSet.getInt(str);
                break;
              default:
                break;
            }
            pos++;
          }
        }
        data.add(entry);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
    } finally {
      // The nested finally releases the lock even if closing the result set or the statement
      // throws.
      try {
        if (resultSet != null) {
          resultSet.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
      } finally {
        if (acquired) {
          lock.release();
        }
      }
    }
    // convert ArrayList to Object[][]
    return (Object[][]) data.toArray(new Object[0][rows]);
  }

}

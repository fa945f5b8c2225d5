/*
 * Column for timestamps, stored as BIGINT whole seconds; save divides incoming milliseconds by
 * 1000 and selectByPeriod multiplies them back.
 */
package app.db;

public class DateColumn extends Column {
	public DateColumn(String columnName, String propName) {
		super(ColumnType.DATE, columnName, propName);
	}

	@Override
	public String sqlDefinition(boolean first) {
		return (first ? "" : ", ") + columnName + " BIGINT";
	}
}

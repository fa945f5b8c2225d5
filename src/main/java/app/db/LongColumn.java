/*
 * Column for integers stored as BIGINT; Long.MIN_VALUE marks a missing value on save and is read
 * back as null.
 */
package app.db;

public class LongColumn extends Column {
	public LongColumn(String columnName, String propName) {
		super(ColumnType.LONG, columnName, propName);
	}

	@Override
	public String sqlDefinition(boolean first) {
		return (first ? "" : ", ") + columnName + " BIGINT";
	}
}

/*
 * Column for flags, stored as INTEGER; save writes 1, 0 or Integer.MIN_VALUE when the value is
 * missing.
 */
package app.db;

public class BooleanColumn extends Column {
	public BooleanColumn(String columnName, String propName) {
		super(ColumnType.BOOLEAN, columnName, propName);
	}

	@Override
	public String sqlDefinition(boolean first) {
		return (first ? "" : ", ") + columnName + " INTEGER";
	}
}

/*
 * Column for floating-point values stored as DOUBLE; save writes SQL NULL for missing or NaN
 * input, and selectByPeriod leaves such slots null.
 */
package app.db;

public class DoubleColumn extends Column {
	public DoubleColumn(String columnName, String propName) {
		super(ColumnType.DOUBLE, columnName, propName);
	}

	@Override
	public String sqlDefinition(boolean first) {
		return (first ? "" : ", ") + columnName + " DOUBLE";
	}
}

/*
 * Column for text stored as VARCHAR of the given length, e.g. VIN with 17 gives "VIN VARCHAR
 * (17)"; getLength reports that length instead of the base -1.
 */
package app.db;

public class StringColumn extends Column {
	protected int length;

	public StringColumn(String columnName, int length, String propName) {
		super(ColumnType.STRING, columnName, propName);
		this.length = length;
	}

	@Override
	public String sqlDefinition(boolean first) {
		return (first ? "" : ", ") + columnName + " VARCHAR (" + length + ")";
	}

	@Override
	public int getLength() {
		return length;
	}
}

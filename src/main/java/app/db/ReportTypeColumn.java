/*
 * Column that holds the report type's code as INTEGER; save fills it from the report itself, so
 * its property name is empty.
 */
package app.db;

public class ReportTypeColumn extends Column {
	public ReportTypeColumn(String columnName) {
		super(ColumnType.REPORT_TYPE, columnName, "");
	}

	@Override
	public String sqlDefinition(boolean first) {
		return (first ? "" : ", ") + columnName + " INTEGER";
	}
}

package app.db;

public enum ColumnType {
	/**
	 * primary key
	 */
	ID,
	/**
	 * String - the length depends on specific column in specific table
	 */
	STRING,
	LONG,
	DOUBLE,
	BOOLEAN,
	DATE,
	SQL,
	/**
	 * help field which is not obtained form the report.
	 */
	REPORT_TYPE;

	/**
	 * Callers get their own array, so changes to it affect nothing else.
	 */
	public static ColumnType[] copyValues() {
		return values().clone();
	}

};

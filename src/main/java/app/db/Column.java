/*
 * Base description of one table column: its ColumnType, its database column name and the report
 * property that supplies its value. Each clause builder takes a first flag and prefixes ", " when
 * it is false. Callers build comma-separated lists by passing true only until some column has
 * produced text. A null column name makes the update, insert and placeholder builders produce
 * nothing.
 */
package app.db;

public abstract class Column {
	private ColumnType type = null;
	protected String columnName;
	private String propName;

	public Column(ColumnType type, String columnName, String propName) {
		this.type = type;
		this.columnName = columnName;
		this.propName = propName;
	}

	public ColumnType getType() {
		return type;
	}

	public int getLength() {
		return -1;
	}

	public abstract String sqlDefinition(boolean first);

	public String updateClause(boolean first) {
		if (columnName != null) {
			return (first ? "" : ", ") + columnName + " = ?";
		} else {
			return "";
		}
	}

	public String insertColumns(boolean first) {
		if (columnName != null) {
			return (first ? "" : ", ") + columnName;
		} else {
			return "";
		}
	}

	public String valuePlaceholder(boolean first) {
		if (columnName != null) {
			return first ? "?" : ", ?";
		} else {
			return "";
		}
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * A missing property name becomes an empty string, which save then uses as the map key.
	 */
	public String getPropName() {
		if (propName != null) {
			return propName;
		} else {
			return "";
		}
	}
	
	public String selectClause(boolean first) {
		return (first ? "" : ", ") + columnName;
	}
}

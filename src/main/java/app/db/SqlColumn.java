/*
 * Column computed by an SQL expression in the SELECT list instead of being stored. It gives no
 * definition, insert, update or placeholder text, so table creation and save skip it. selectClause
 * puts the whole expression, including its alias, where a column name would go.
 */
package app.db;

public class SqlColumn extends Column {

	private String sql;

	public SqlColumn(String columnName, String sql) {
		super(ColumnType.SQL, columnName, null);
		this.sql = sql;
	}

	@Override
	public String sqlDefinition(boolean first) {
		return null;
	}

	@Override
	public String updateClause(boolean first) {
		return "";
	}

	@Override
	public String insertColumns(boolean first) {
		return "";
	}

	@Override
	public String valuePlaceholder(boolean first) {
		return "";
	}

	@Override
	public String selectClause(boolean first) {
		return (first ? "" : ", ") + sql;
	}
}

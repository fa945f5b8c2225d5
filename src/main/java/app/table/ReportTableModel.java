package app.table;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of a report as a read-only table. A column's class is that of its first value, so
 * tables sort and draw dates and icons as such; a column without a heading shows none.
 */
public class ReportTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	public ReportTableModel(Object[][] data, String[] columnNames)
	{
		super(data, columnNames);
	}

	@Override
	public String getColumnName(int column)
	{
		Object name = columnIdentifiers.get(column);
		return name == null ? "" : name.toString();
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		for (int row = 0; row < getRowCount(); row++)
		{
			Object value = getValueAt(row, column);
			if (value != null)
				return value.getClass();
		}
		return Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}

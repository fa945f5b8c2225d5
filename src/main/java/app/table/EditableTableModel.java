package app.table;

import javax.swing.table.AbstractTableModel;

/**
 * A table over the caller's rows: edits are written into that array, so the caller reads them
 * there. A column is editable when its flag says so; a column's class is that of its first value,
 * so boolean columns show check boxes. Rows may hold more values than there are headings; only
 * the headed columns are shown.
 */
public class EditableTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private final Object[][] data;
	private final String[] headers;
	private final boolean[] editable;

	public EditableTableModel(Object[][] data, String[] headers, boolean[] editable)
	{
		this.data = data;
		this.headers = headers;
		this.editable = editable;
	}

	@Override
	public int getRowCount()
	{
		return data.length;
	}

	@Override
	public int getColumnCount()
	{
		return headers.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return headers[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return data.length > 0 && data[0][column] != null ? data[0][column].getClass() : Object.class;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		return data[row][column];
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return editable[column];
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		data[row][column] = value;
		fireTableCellUpdated(row, column);
	}
}

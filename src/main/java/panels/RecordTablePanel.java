package panels;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import app.form.swing.TranslatedPanel;
import app.form.theme.ThemeStyles;
import app.i18n.Translation;

/**
 * A table of download records above a box of read-only details of the selected record, the common
 * part of the viewer's record panels.
 */
public abstract class RecordTablePanel extends TranslatedPanel
{
	private static final long serialVersionUID = 1L;

	protected final JTable table = new JTable();
	protected final JPanel detailPanel = ThemeStyles.createPanel();
	private final Insets insets = new Insets(2, 4, 2, 4);

	protected RecordTablePanel(Translation translation)
	{
		super(translation);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoCreateColumnsFromModel(true);
		detailPanel.setBorder(ThemeStyles.titledBorder(translation.translate("VIEWER.DETAILS")));
		add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		add(detailPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	}

	/**
	 * Shows the rows sorted by one column. A renderer of null keeps the table's own; a column size
	 * of -1 keeps the width, 0 hides the column, any other value is its width.
	 */
	public void setTableValues(TableModel values, int sortColumn, boolean ascending, TableCellRenderer[] renderers,
			int[] columnSizes)
	{
		table.setModel(values);
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(values);
		sorter.setSortKeys(java.util.List.of(new RowSorter.SortKey(sortColumn,
				ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
		table.setRowSorter(sorter);
		for (int i = 0; i < values.getColumnCount(); i++)
		{
			TableColumn column = table.getColumnModel().getColumn(i);
			if (renderers[i] != null)
				column.setCellRenderer(renderers[i]);
			if (columnSizes[i] == 0)
			{
				column.setMinWidth(0);
				column.setMaxWidth(0);
			}
			if (columnSizes[i] >= 0)
				column.setPreferredWidth(columnSizes[i]);
		}
	}

	public void addSelectionListener(ListSelectionListener listener)
	{
		table.getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * Selects the row shown at the given place, if there is one.
	 */
	public void selectRow(int row)
	{
		if (row < table.getRowCount())
			table.setRowSelectionInterval(row, row);
	}

	/**
	 * The value of the selected row in a column of the model, or null without a selection.
	 */
	public Object getSelectedValue(int column)
	{
		int row = table.getSelectedRow();
		return row < 0 ? null : table.getModel().getValueAt(table.convertRowIndexToModel(row), column);
	}

	/**
	 * Adds a labelled read-only field to the detail box, in the given row and column pair.
	 */
	protected JTextField addDetail(String key, int row, int column)
	{
		JTextField field = new JTextField();
		field.setEditable(false);
		detailPanel.add(new JLabel(translation.translate(key)), new GridBagConstraints(column * 2, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		detailPanel.add(field, new GridBagConstraints(column * 2 + 1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		return field;
	}
}

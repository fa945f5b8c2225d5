package app.widget;

import java.awt.BorderLayout;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A panel that shows a table in a scroll pane. Subclasses may lay out scrollPane and view
 * themselves.
 */
public class ScrollablePanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	protected JScrollPane scrollPane = new JScrollPane();
	protected JTable view;

	/**
	 * @param model the table's first content; null gives an empty table
	 */
	public ScrollablePanel(TableModel model)
	{
		super(new BorderLayout());
		view = new JTable(model);
		scrollPane.setViewportView(view);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Shows a new content.
	 *
	 * @param model the rows to show
	 * @param minColumnWidth the least width of a column
	 * @param sortable whether a click on a column heading sorts by that column
	 * @param sortColumn the column sorted by at first
	 * @param ascending the first sort order
	 * @param renderers a renderer per column, null for the table's default one
	 * @param columnWidths a preferred width per column, below 0 for the table's default one
	 * @param rowHeight the height of a row in pixels
	 */
	public void showTable(TableModel model, int minColumnWidth, boolean sortable, int sortColumn, boolean ascending,
			TableCellRenderer[] renderers, int[] columnWidths, int rowHeight)
	{
		view.setRowSorter(null);
		view.setModel(model);
		view.setRowHeight(rowHeight);
		for (int i = 0; i < view.getColumnCount(); i++)
		{
			TableColumn column = view.getColumnModel().getColumn(i);
			column.setMinWidth(minColumnWidth);
			if (renderers[i] != null)
				column.setCellRenderer(renderers[i]);
			if (columnWidths[i] >= 0)
				column.setPreferredWidth(columnWidths[i]);
		}
		if (sortable)
		{
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);
			sorter.setSortKeys(Collections.singletonList(
					new RowSorter.SortKey(sortColumn, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
			view.setRowSorter(sorter);
		}
	}

	/**
	 * Selects a row, counted as shown, and scrolls it into sight.
	 */
	public void selectRow(int row)
	{
		view.setRowSelectionInterval(row, row);
		view.scrollRectToVisible(view.getCellRect(row, 0, true));
	}
}

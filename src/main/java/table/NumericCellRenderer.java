package table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a number or code cell right-aligned.
 */
public class NumericCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public NumericCellRenderer()
	{
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
}

package app.table;

import java.text.DateFormat;
import java.util.Locale;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a date cell in a DateFormat style (DateFormat.FULL ... SHORT) of a locale.
 */
public class DateCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	private final DateFormat format;

	/**
	 * @param dateStyle the style of the date part
	 * @param timeStyle the style of the time part
	 */
	public DateCellRenderer(int dateStyle, int timeStyle, Locale locale)
	{
		format = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
	}

	@Override
	protected void setValue(Object value)
	{
		setText(value == null ? "" : format.format(value));
	}
}

/*
 * Date combo box whose popup is a CalendarChooserPanel built from the time zone given to the
 * constructor and from the box's current model, button and week-number settings, and locale.
 */
package app.calendar;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateComboBox;

import java.util.TimeZone;

/**
 * Display a calendar popup window in a certain timezone.
 *
 */
public class TimezoneDateComboBox extends DateComboBox
{
	private static final long serialVersionUID = -1230592111577436420L;
	private TimeZone timeZone = null;

	public TimezoneDateComboBox(TimeZone tz) {
		timeZone = tz;
	}
	
	protected DateChooserPanel createDateChooserPanel()
	{
		return new CalendarChooserPanel(getDateModel(), isShowTodayButton(), isShowNoneButton(), isShowWeekNumbers(), getLocale(), timeZone);
	}
}

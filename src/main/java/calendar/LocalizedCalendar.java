package calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A moment together with the locale it is shown in.
 */
public class LocalizedCalendar {

	private final Calendar calendar;

	/**
	 * @param mode the calendar field the moment is shown by, such as Calendar.DAY_OF_WEEK; it does
	 *             not change the moment
	 */
	public LocalizedCalendar(Date date, int mode, Locale locale) {
		calendar = Calendar.getInstance(locale);
		calendar.setTime(date);
	}

	public Calendar getCalendar() {
		return calendar;
	}
}

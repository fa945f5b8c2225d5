package calendar;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A moment together with the locale and time zone it is shown in. Its text is the date
 * (Calendar.DAY_OF_WEEK mode) or the date and time (any other mode); it sorts by the moment.
 */
public class LocalizedCalendar implements Comparable<LocalizedCalendar> {

	private final Calendar calendar;
	private final DateFormat format;

	/**
	 * @param mode the calendar field the moment is shown by, such as Calendar.DAY_OF_WEEK; it does
	 *             not change the moment
	 */
	public LocalizedCalendar(Date date, int mode, Locale locale) {
		this(date, mode, locale, TimeZone.getDefault());
	}

	public LocalizedCalendar(Date date, int mode, Locale locale, TimeZone timeZone) {
		calendar = Calendar.getInstance(timeZone, locale);
		calendar.setTime(date);
		format = mode == Calendar.DAY_OF_WEEK ? DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
				: DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		format.setTimeZone(timeZone);
	}

	public Calendar getCalendar() {
		return calendar;
	}

	@Override
	public int compareTo(LocalizedCalendar other) {
		return calendar.getTime().compareTo(other.calendar.getTime());
	}

	@Override
	public String toString() {
		return format.format(calendar.getTime());
	}
}

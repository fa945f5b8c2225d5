package app.calendar;

import com.jidesoft.combobox.DefaultDateModel;

import java.awt.Color;
import java.util.Calendar;

/**
 * Date model which displays a green color on the days given as timestamps.
 * The timestamps are given in seconds.
 *
 */
public class TimestampDateModel extends DefaultDateModel {
	private Long[] timestamps = null;
	
	public TimestampDateModel(Long[] timestamps, Calendar earliestDate, Calendar latestDate)
	{
		super(earliestDate, latestDate);
		
		this.timestamps = timestamps;
	}

	/**
	 * Check if a date exists in our array of timestamps and
	 * return a green background color if yes.
	 */
	public Color colorFor(Calendar date)
	{
		// Seconds times 1000 must equal the day's millisecond value exactly; e.g. 86400 matches
		// only a date at 86400000 ms.
		for (int i = 0; i < timestamps.length; i++)
			if (timestamps[i]*1000 == date.getTimeInMillis())
				return Color.green;
		
		return Color.white;
	}
}

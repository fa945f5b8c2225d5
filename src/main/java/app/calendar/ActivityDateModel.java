package app.calendar;

import com.jidesoft.combobox.DefaultDateModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import app.common.Activity;
import app.form.theme.ThemeStyles;

/**
 * Date model which displays a green color on days with at least one activity.
 * Data structure: ArrayList<Activity>
 */
public class ActivityDateModel extends DefaultDateModel {
	@SuppressWarnings("rawtypes")
	private ArrayList activities;

	@SuppressWarnings("rawtypes")
	public ActivityDateModel(ArrayList list, Calendar earliestDate, Calendar latestDate)
	{
		super(earliestDate, latestDate);
		
		this.activities = list;
	}

	/**
	 * Check if a date exists in our array list activities and
	 * return a green background color if yes. Every activity date for
	 * a day is matching if it's timestamp lies between that day and the
	 * next day, min = day, max = day + 24hours.
	 */
	public Color colorFor(Calendar date)
	{
		// Raw list: every element must be an Activity, else the cast throws. The window is
		// half-open, [day, day + 86400000 ms), so an activity exactly at the next midnight belongs
		// to the next day. Timestamps are compared as milliseconds.
		for (Iterator iter = activities.iterator(); iter.hasNext();)
		{
			Activity activity = (Activity)iter.next();
			if (activity.getTimestamp() >= date.getTimeInMillis() &&
				activity.getTimestamp() < date.getTimeInMillis() + 86400000)
				return ThemeStyles.greenColor;
		}
		
		return Color.WHITE;
	}
}

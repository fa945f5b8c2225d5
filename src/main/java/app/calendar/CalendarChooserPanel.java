/*
 * Month chooser panel that applies the given time zone and, when its model is a
 * TimestampDateModel, paints each unselected day the model marks with that day's color; every
 * unmarked day is shown transparent and disabled. Selected days, and days under any other model
 * type, keep the look the base class gives them.
 */
package app.calendar;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateModel;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * Create a calendar chooser panel for a given model.
 *
 */
public class CalendarChooserPanel extends DateChooserPanel
{
	private static final long serialVersionUID = 2740758339119499236L;

	public CalendarChooserPanel(DateModel model, boolean isShowTodayButton, boolean isShowNoneButton, boolean isShowWeekNumbers, Locale locale, 
			TimeZone timeZone)
	{
		// The base constructor takes no time zone, so the zone is applied right after it.
		super(model, isShowTodayButton, isShowNoneButton, isShowWeekNumbers, locale);
		setTimeZone(timeZone);
	}
	
	@Override
	protected void updateDateLabel(JComponent dateLabel, Calendar date, boolean selected, boolean today, boolean withinCurrentMonth)
	{
		super.updateDateLabel(dateLabel, date, selected, today, withinCurrentMonth);
		
		if (!selected && getDateModel() instanceof TimestampDateModel)
		{
			TimestampDateModel model = (TimestampDateModel)getDateModel();
			Color color = model.colorFor(date);
			if (!color.equals(Color.white)) // a marked date gets its color as background
			{
				dateLabel.setOpaque(true);
				((JideButton)dateLabel).setBackgroundOfState(ThemePainter.STATE_DEFAULT, color);
			}
			else // any other date is shown transparent and disabled
			{
				dateLabel.setOpaque(false);
				dateLabel.setEnabled(false);
			}
		}
	}
}

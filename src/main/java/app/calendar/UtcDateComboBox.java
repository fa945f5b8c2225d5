package app.calendar;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DateModel;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Calendar widget which highlights the days with activities given by an
 * ActivityDateModel. Uses the UTC timezone unless another one is given.
 */
public class UtcDateComboBox extends DateComboBox
{
	private static final long serialVersionUID = 826067234384076887L;
	
	/**
	 * UTC holds unless the second constructor replaces it.
	 */
	private TimeZone timeZone = TimeZone.getTimeZone("UTC");
	
	public UtcDateComboBox() {
	}
	
	public UtcDateComboBox(TimeZone tz)
	{
		timeZone = tz;
		// Only this constructor centers the text; the no-argument one keeps the default alignment.
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	protected DateChooserPanel createDateChooserPanel()
	{
		return new UtcChooserPanel(getDateModel(), isShowTodayButton(), isShowNoneButton(), isShowWeekNumbers(), getLocale());
	}
	
	/**
	 * Calendar Window to display a whole month calendar in the timezone of the combo box.
	 * A colored date background means: we have activities available on that day. 
	 *
	 */
	private class UtcChooserPanel extends DateChooserPanel
	{
		private static final long serialVersionUID = -3316944528756456438L;

		public UtcChooserPanel(DateModel model, boolean useToday, boolean useNone, boolean showWeeks, Locale locale) {
			super(model, useToday, useNone, showWeeks, locale);
			// Reads the outer box's zone, so the panel follows the zone the box was built with.
			setTimeZone(UtcDateComboBox.this.timeZone);
		}
		
		/**
		 * Colors a day of a month when the model reports
		 * activities for that day.
		 * @param dateLabel the name/text of a day as a label
		 * @param date the date of that day
		 */
		@Override
		protected void updateDateLabel(JComponent dateLabel, Calendar date, boolean selected, boolean today, boolean withinCurrentMonth)
		{
			super.updateDateLabel(dateLabel, date, selected, today, withinCurrentMonth);
			
			// Only unselected days are recolored. The label must be a JideButton for the cast
			// below. Unmarked days stay enabled, only transparent.
			if (!selected && getDateModel() instanceof ActivityDateModel)
			{
				ActivityDateModel model = (ActivityDateModel)getDateModel();
				
				Color color = model.colorFor(date);
				if (!color.equals(Color.WHITE))
				{
					dateLabel.setOpaque(true);
					((JideButton)dateLabel).setBackgroundOfState(ThemePainter.STATE_DEFAULT, color);
				} else
					dateLabel.setOpaque(false);
			}
		}
	}
}

package app.form.swing;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateModel;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;

import app.calendar.TimestampDateModel;

/*
 * this subclass of DateChooserPanel displays the background colors of the dates as indicated by
 * a TimestampDateModel. Such a model provides a colorFor(Calendar date) method.  
 */
class ColoredDateChooserPanel extends DateChooserPanel {
	private static final long serialVersionUID = 2740758339119499236L;

    public ColoredDateChooserPanel(DateModel model, boolean useToday, boolean useNone, boolean showWeeks, Locale locale,
            TimeZone timeZone) {
		// The time zone is set afterwards because this superclass call takes none.
		super(model, useToday, useNone, showWeeks, locale);
		setTimeZone(timeZone);
	}
    
    @Override
    protected void updateDateLabel(JComponent dateLabel, Calendar date, boolean isSelected, boolean isToday, boolean withinCurentMonth) {
        super.updateDateLabel(dateLabel, date, isSelected, isToday, withinCurentMonth);
        
        // Selected dates keep the superclass look.
        if (!isSelected && (getDateModel() instanceof TimestampDateModel)) {
        	TimestampDateModel model = (TimestampDateModel) getDateModel();
        	
        	Color bgColor = model.colorFor(date);
        	// colorFor must not return null. Equality covers alpha, so only exact opaque white
        	// counts as a space day.
        	if (!bgColor.equals(Color.white)) {
        	    // The label must be opaque for the state background to paint. The cast requires
        	    // JideButton labels.
        	    dateLabel.setOpaque(true);
        		((JideButton) dateLabel).setBackgroundOfState(ThemePainter.STATE_DEFAULT, bgColor);
        	}
        	else {
        		/*
        		 *  special treatment for "space" days that we don't really need to be taken into account,
        		 *  so as not to confuse the user (the date model uses 'white' for this)   
        		 */
        		dateLabel.setOpaque(false);
        		dateLabel.setEnabled(false);
        	}
        }
    }
}

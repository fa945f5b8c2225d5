// Stand-in for the commercial JIDE class com.jidesoft.combobox.DefaultDateModel, written from its
// callers (app.calendar.ActivityDateModel, app.calendar.TimestampDateModel,
// app.calibration.statistic.StatisticPeriodDialog, workshop.statistic.PeriodDialog). Not JIDE code.
package com.jidesoft.combobox;

import java.util.Calendar;

/**
 * A date model with an optional earliest and latest day (both included). The bounds are copied
 * when set, so the caller may go on changing the Calendar it passed.
 */
public class DefaultDateModel implements DateModel {

    private Calendar minDate;
    private Calendar maxDate;

    /** A model without bounds: every date is valid. */
    public DefaultDateModel() {
    }

    /** A model whose valid days run from the day of min to the day of max; null means open. */
    public DefaultDateModel(Calendar min, Calendar max) {
        setMinDate(min);
        setMaxDate(max);
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate == null ? null : (Calendar) minDate.clone();
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate == null ? null : (Calendar) maxDate.clone();
    }

    /** Valid if the date is not before the start of the min day and not after the end of the max day. */
    @Override
    public boolean isValidDate(Calendar date) {
        if (date == null) {
            return true;
        }
        long t = date.getTimeInMillis();
        if (minDate != null) {
            Calendar start = (Calendar) minDate.clone();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            if (t < start.getTimeInMillis()) {
                return false;
            }
        }
        if (maxDate != null) {
            Calendar end = (Calendar) maxDate.clone();
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            end.set(Calendar.MILLISECOND, 999);
            if (t > end.getTimeInMillis()) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for the commercial JIDE interface com.jidesoft.combobox.DateModel, written from its
// callers (app.calendar.CalendarChooserPanel, app.calendar.UtcDateComboBox,
// app.form.swing.ColoredDateChooserPanel, which use it only as a type). Not JIDE code.
package com.jidesoft.combobox;

import java.util.Calendar;

/**
 * Decides which dates a {@link DateChooserPanel} or {@link DateComboBox} lets the user choose.
 */
public interface DateModel {

    /** True if the day of this date may be chosen. */
    boolean isValidDate(Calendar date);
}

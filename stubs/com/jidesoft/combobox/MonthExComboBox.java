// Stand-in for the commercial JIDE class com.jidesoft.combobox.MonthExComboBox, written from its
// callers (app.calibration.PeriodDialog). Not JIDE code.
package com.jidesoft.combobox;

import java.text.SimpleDateFormat;

/**
 * A combo box for a month: like {@link DateComboBox}, but the popup shows the twelve months of a
 * year. Choosing a month keeps the day (as far as the month has it) and the time of the value.
 * The text shows month and year unless {@link #setFormat} gives another format.
 */
public class MonthExComboBox extends DateExComboBox {
    private static final long serialVersionUID = 1L;

    public MonthExComboBox() {
        super(new DefaultDateModel());
        setFormat(new SimpleDateFormat("MMMM yyyy", getLocale()));
    }

    @Override
    protected DateChooserPanel createDateChooserPanel() {
        return new DateChooserPanel(getDateModel(), isShowTodayButton(), isShowNoneButton(), false,
                getLocale(), true);
    }
}

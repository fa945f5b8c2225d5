// Stand-in for the commercial JIDE class com.jidesoft.combobox.DateExComboBox, written from its
// callers (app.form.swing.DateField, app.calibration.statistic.StatisticPeriodDialog,
// workshop.statistic.PeriodDialog). Not JIDE code.
package com.jidesoft.combobox;

/**
 * The {@link DateComboBox} with a date model given at construction and a switch for typed dates
 * that the model rejects.
 */
public class DateExComboBox extends DateComboBox {
    private static final long serialVersionUID = 1L;

    public DateExComboBox() {
        super(new DefaultDateModel());
    }

    public DateExComboBox(DateModel model) {
        super(model);
    }

    /**
     * Whether a typed date outside the model's range is kept (true, the default) or replaced by
     * the current value (false).
     */
    public void setInvalidValueAllowed(boolean invalidValueAllowed) {
        this.invalidValueAllowed = invalidValueAllowed;
    }
}

/*
 * Shows a dialog with two date pickers for the start and end of a report period, plus OK and
 * Cancel buttons and no banner. The pickers are created in createContentPanel, so getBegin and
 * getEnd can only be read after the dialog has built its content. AtReportHandler does this by
 * packing and showing the dialog before reading them. Both getters return epoch seconds that still
 * carry the time of day the picker holds.
 */
package workshop.statistic;

import app.i18n.Translation;
import app.i18n.Translations;

import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.combobox.DefaultDateModel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PeriodDialog extends StandardDialog {

    private static final long serialVersionUID = -5157451037177337127L;
    private DateExComboBox fromBox;
    private DateExComboBox toBox;
    private Translation messages = Translations.getDefault();

    public PeriodDialog() {
        super();
        // Fixed preferred size of 500 by 230 pixels; AtReportHandler also turns off resizing.
        setPreferredSize(new Dimension(500, 230));
        setTitle(messages.getString("WORKSHOP.CALIBRATION.STATISTIC.HEADING"));
    }

    @Override
    public JComponent createBannerPanel() {
        // Returning null leaves the dialog without a banner.
        return null;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        return createOKCancelButtonPanel();
    }

    @Override
    public JComponent createContentPanel() {
        JPanel content = new JPanel();

        JPanel periodSelection = new JPanel();

        // fromBox starts one month before now, and toBox starts at now.
        fromBox = createDateBox(true);
        toBox = createDateBox(false);

        JLabel labelPeriodBegin = new JLabel(messages.getString("WORKSHOP.CALIBRATION.STATISTIC.PERIODE_BEGIN"));
        JLabel labelPeriodEnd = new JLabel(messages.getString("WORKSHOP.CALIBRATION.STATISTIC.PERIODE_END"));

        periodSelection.setLayout(new GridBagLayout());
        // Labels sit in column 0 with weight 0.2 and pickers in column 1 with weight 0.3; begin is
        // on row 0 and end on row 1.
        periodSelection.add(labelPeriodBegin, new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        periodSelection.add(fromBox, new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        periodSelection.add(labelPeriodEnd, new GridBagConstraints(0, 1, 1, 1, 0.2, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        periodSelection.add(toBox, new GridBagConstraints(1, 1, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        content.setLayout(new GridBagLayout());
        content.add(periodSelection, new GridBagConstraints(0, 0, 3, 1, 1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        // An empty filler with full vertical weight takes the spare height, which keeps the
        // pickers at the top.
        content.add(new JPanel(), new GridBagConstraints(0, 5, 3, 1, 1, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
        return content;
    }

    /**
     * When lastYear is true, the initial date moves back one month, not one year.
     */
    private DateExComboBox createDateBox(boolean lastYear) {
        DefaultDateModel model = new DefaultDateModel();

        Calendar currentDate = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        // Both bounds come from one Calendar: first the current moment as maximum, then the same
        // object moved back five years as minimum.
        model.setMaxDate(calendar);
        calendar.add(Calendar.YEAR, -5);
        model.setMinDate(calendar);

        DateExComboBox dateExComboBox = new DateExComboBox(model);
        if (lastYear) {
            currentDate.add(Calendar.MONTH, -1);
        }
        dateExComboBox.setCalendar(currentDate);
        dateExComboBox.setLocale(Locale.getDefault());
        // Hiding the None button removes the picker's own way of clearing the date, and getBegin
        // and getEnd call getDate directly.
        dateExComboBox.setShowNoneButton(false);
        dateExComboBox.setShowTodayButton(true);

        return dateExComboBox;
    }

    public long getBegin() {
        // Integer division drops the milliseconds, so 1,700,000,000,500 ms gives 1,700,000,000.
        // The time of day remains, and AtReportHandler truncates it to local midnight.
        return fromBox.getDate().getTime() / 1000;
    }

    public long getEnd() {
        return toBox.getDate().getTime() / 1000;
    }

}

// Stand-in for the commercial JIDE class com.jidesoft.combobox.DateChooserPanel, written from its
// callers (app.calendar.CalendarChooserPanel, app.calendar.UtcDateComboBox.UtcChooserPanel,
// app.form.swing.ColoredDateChooserPanel, and the DateComboBox subclasses app.calendar.*DateComboBox
// and app.form.swing.DateField). Not JIDE code. Day cells are jide-oss JideButtons.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideButton;

/**
 * A month calendar to pick a day: a header to page through months (and years), a grid of day
 * cells with optional week numbers, and optional Today and None buttons. Each day cell is a
 * {@link JideButton}; {@link #updateDateLabel} styles it and may be overridden to colour days. The
 * days are computed in the panel's time zone (see {@link #setTimeZone(TimeZone)}); the date given
 * to updateDateLabel is the start (00:00) of the day in that zone. Days the {@link DateModel}
 * rejects are disabled.
 * <p>
 * Used by {@link DateComboBox} as its popup; a month-only variant is used by
 * {@link MonthExComboBox}.
 */
public class DateChooserPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final DateModel dateModel;
    private final boolean showWeekNumbers;
    /** Months-only variant (for MonthExComboBox): a grid of the 12 months, paged by year. */
    private final boolean monthsOnly;
    private final Locale chooserLocale;
    private TimeZone timeZone = TimeZone.getDefault();

    /** The chosen date, null for none. */
    private Calendar selected;
    private int shownYear;
    private int shownMonth;

    private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
    private final JPanel grid = new JPanel();
    private final JButton todayButton = new JButton("Today");

    public DateChooserPanel(DateModel model, boolean showTodayButton, boolean showNoneButton,
            boolean showWeekNumbers, Locale locale) {
        this(model, showTodayButton, showNoneButton, showWeekNumbers, locale, false);
    }

    DateChooserPanel(DateModel model, boolean showTodayButton, boolean showNoneButton,
            boolean showWeekNumbers, Locale locale, boolean monthsOnly) {
        super(new BorderLayout(0, 4));
        this.dateModel = model != null ? model : new DefaultDateModel();
        this.showWeekNumbers = showWeekNumbers && !monthsOnly;
        this.monthsOnly = monthsOnly;
        this.chooserLocale = locale != null ? locale : Locale.getDefault();
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        left.setOpaque(false);
        right.setOpaque(false);
        if (monthsOnly) {
            left.add(navigationButton("\u2039", -12));
            right.add(navigationButton("\u203A", 12));
        } else {
            left.add(navigationButton("\u00AB", -12));
            left.add(navigationButton("\u2039", -1));
            right.add(navigationButton("\u203A", 1));
            right.add(navigationButton("\u00BB", 12));
        }
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        header.add(left, BorderLayout.WEST);
        header.add(titleLabel, BorderLayout.CENTER);
        header.add(right, BorderLayout.EAST);
        add(header, BorderLayout.NORTH);

        grid.setOpaque(false);
        add(grid, BorderLayout.CENTER);

        if (showTodayButton || showNoneButton) {
            JPanel footer = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
            footer.setOpaque(false);
            if (showTodayButton) {
                todayButton.setText(monthsOnly ? "This month" : "Today");
                todayButton.addActionListener(e -> choose(today(), "today"));
                footer.add(todayButton);
            }
            if (showNoneButton) {
                JButton noneButton = new JButton("None");
                noneButton.addActionListener(e -> {
                    selected = null;
                    refresh();
                    fireActionPerformed("none");
                });
                footer.add(noneButton);
            }
            add(footer, BorderLayout.SOUTH);
        }

        Calendar now = today();
        shownYear = now.get(Calendar.YEAR);
        shownMonth = now.get(Calendar.MONTH);
        refresh();
    }

    private JideButton navigationButton(String text, int months) {
        JideButton button = new JideButton(text);
        button.setFocusable(false);
        button.addActionListener(e -> {
            int m = shownYear * 12 + shownMonth + months;
            shownYear = m / 12;
            shownMonth = m % 12;
            refresh();
        });
        return button;
    }

    /** The zone in which days start and end; the shown month follows the selection or today. */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        setSelectedCalendar(selected);
    }

    TimeZone getTimeZone() {
        return timeZone;
    }

    public DateModel getDateModel() {
        return dateModel;
    }

    /** Selects the date (null for none) and shows its month, or the current month if null. */
    void setSelectedCalendar(Calendar date) {
        selected = date == null ? null : inZone(date.getTimeInMillis());
        Calendar shown = selected != null ? selected : today();
        shownYear = shown.get(Calendar.YEAR);
        shownMonth = shown.get(Calendar.MONTH);
        refresh();
    }

    /** The chosen date in the panel's time zone, or null. */
    Calendar getSelectedCalendar() {
        return selected == null ? null : (Calendar) selected.clone();
    }

    /** Listeners are told when the user has chosen a date, today or none. */
    void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    private void fireActionPerformed(String command) {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(event);
        }
    }

    /**
     * Styles one day cell (a {@link JideButton}) for the given day: its text, whether it is
     * enabled (the date model accepts the day), its colours (selected, today, outside the shown
     * month). Subclasses may change the cell further after calling this.
     *
     * @param dateLabel          the day cell
     * @param date               00:00 of the day in the panel's time zone
     * @param selected           whether the day is the chosen date
     * @param today              whether the day is today
     * @param withinCurrentMonth whether the day belongs to the month on show
     */
    protected void updateDateLabel(JComponent dateLabel, Calendar date, boolean selected, boolean today,
            boolean withinCurrentMonth) {
        if (dateLabel instanceof JideButton) {
            ((JideButton) dateLabel).setText(Integer.toString(date.get(Calendar.DAY_OF_MONTH)));
            ((JideButton) dateLabel).setBackgroundOfState(ThemePainter.STATE_DEFAULT, selected ? selectionBackground() : null);
        }
        dateLabel.setEnabled(dateModel.isValidDate(date));
        dateLabel.setOpaque(selected);
        dateLabel.setBackground(selected ? selectionBackground() : null);
        Color foreground = UIManager.getColor(selected ? "List.selectionForeground" : "Label.foreground");
        if (!selected && !withinCurrentMonth) {
            foreground = Color.GRAY;
        }
        dateLabel.setForeground(foreground);
        dateLabel.setFont(dateLabel.getFont().deriveFont(today ? Font.BOLD : Font.PLAIN));
        dateLabel.setBorder(today
                ? BorderFactory.createLineBorder(Color.RED.darker())
                : BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

    private static Color selectionBackground() {
        // a plain Color: JideButton ignores UIResource colours for its state backgrounds
        Color c = UIManager.getColor("List.selectionBackground");
        return c != null ? new Color(c.getRGB()) : new Color(0x3875D7);
    }

    private Calendar inZone(long millis) {
        Calendar c = new GregorianCalendar(timeZone, chooserLocale);
        c.setTimeInMillis(millis);
        return c;
    }

    private Calendar today() {
        return inZone(System.currentTimeMillis());
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Chooses the day (or, in the months-only variant, the month) of the given date. The time of
     * day of the previous choice is kept, 00:00 if there was none.
     */
    private void choose(Calendar day, String command) {
        Calendar chosen = selected != null ? (Calendar) selected.clone() : inZone(day.getTimeInMillis());
        if (selected == null) {
            clearTime(chosen);
        }
        int dayOfMonth = monthsOnly && selected != null ? selected.get(Calendar.DAY_OF_MONTH) : day.get(Calendar.DAY_OF_MONTH);
        chosen.set(Calendar.DAY_OF_MONTH, 1);
        chosen.set(Calendar.YEAR, day.get(Calendar.YEAR));
        chosen.set(Calendar.MONTH, day.get(Calendar.MONTH));
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected = chosen;
        shownYear = chosen.get(Calendar.YEAR);
        shownMonth = chosen.get(Calendar.MONTH);
        refresh();
        fireActionPerformed(command);
    }

    /** Rebuilds the title and the grid for the month (or year) on show. */
    private void refresh() {
        grid.removeAll();
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(chooserLocale);
        Calendar first = inZone(0);
        first.clear();
        first.set(shownYear, shownMonth, 1);
        todayButton.setEnabled(dateModel.isValidDate(today()));
        if (monthsOnly) {
            titleLabel.setText(Integer.toString(shownYear));
            grid.setLayout(new GridLayout(3, 4, 2, 2));
            String[] names = symbols.getShortMonths();
            for (int m = 0; m < 12; m++) {
                Calendar monthStart = inZone(0);
                monthStart.clear();
                monthStart.set(shownYear, m, 1);
                Calendar monthEnd = (Calendar) monthStart.clone();
                monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
                JideButton cell = new JideButton(names[m]);
                cell.setFocusable(false);
                boolean isSelected = selected != null && selected.get(Calendar.YEAR) == shownYear
                        && selected.get(Calendar.MONTH) == m;
                cell.setOpaque(isSelected);
                cell.setBackgroundOfState(ThemePainter.STATE_DEFAULT, isSelected ? selectionBackground() : null);
                cell.setForeground(UIManager.getColor(isSelected ? "List.selectionForeground" : "Label.foreground"));
                cell.setEnabled(dateModel.isValidDate(monthStart) || dateModel.isValidDate(monthEnd));
                cell.addActionListener(e -> choose(monthStart, "date"));
                grid.add(cell);
            }
        } else {
            titleLabel.setText(symbols.getMonths()[shownMonth] + " " + shownYear);
            int columns = showWeekNumbers ? 8 : 7;
            grid.setLayout(new GridLayout(7, columns, 1, 1));
            int firstDayOfWeek = first.getFirstDayOfWeek();
            if (showWeekNumbers) {
                grid.add(new JLabel("", SwingConstants.CENTER));
            }
            String[] weekdays = symbols.getShortWeekdays();
            for (int i = 0; i < 7; i++) {
                int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
                JLabel label = new JLabel(weekdays[dayOfWeek], SwingConstants.CENTER);
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                grid.add(label);
            }
            Calendar day = (Calendar) first.clone();
            int offset = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
            day.add(Calendar.DAY_OF_MONTH, -offset);
            Calendar now = today();
            for (int row = 0; row < 6; row++) {
                if (showWeekNumbers) {
                    JLabel week = new JLabel(Integer.toString(day.get(Calendar.WEEK_OF_YEAR)), SwingConstants.CENTER);
                    week.setForeground(Color.GRAY);
                    grid.add(week);
                }
                for (int col = 0; col < 7; col++) {
                    final Calendar cellDate = (Calendar) day.clone();
                    JideButton cell = new JideButton();
                    cell.setFocusable(false);
                    cell.setHorizontalAlignment(SwingConstants.CENTER);
                    cell.addActionListener(e -> choose(cellDate, "date"));
                    updateDateLabel(cell, (Calendar) cellDate.clone(), sameDay(cellDate, selected),
                            sameDay(cellDate, now), cellDate.get(Calendar.MONTH) == shownMonth);
                    grid.add(cell);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        grid.revalidate();
        grid.repaint();
    }
}

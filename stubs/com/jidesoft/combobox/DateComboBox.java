// Stand-in for the commercial JIDE class com.jidesoft.combobox.DateComboBox, written from its
// callers (app.calendar.TimezoneDateComboBox, app.calendar.UtcDateComboBox,
// app.form.swing.DateField through DateExComboBox, app.calibration.download.DownloadRecordPanel).
// Not JIDE code.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A combo box for a date: a text field showing the date and an arrow button that opens a
 * {@link DateChooserPanel} in a popup. The value is a {@link Calendar} (a GregorianCalendar in the
 * chooser panel's time zone) or null. Every change of the value fires {@link ItemEvent}s whose
 * item is that Calendar object: DESELECTED for the old value, SELECTED for the new one.
 * <p>
 * When editable, a date typed into the field is taken on Enter or when the field loses focus; text
 * that cannot be parsed is replaced by the current value. When not editable, a click on the field
 * opens the popup.
 * <p>
 * The popup panel comes from {@link #createDateChooserPanel()}, which subclasses override (for
 * instance to give it a time zone). It is created on first use, after construction, and again
 * after the locale or the Today/None button settings change. Focus events of the text field are
 * passed on to the focus listeners of the combo box.
 */
public class DateComboBox extends JPanel implements ItemSelectable {
    private static final long serialVersionUID = 1L;

    /** The editor: its component is the text field, its item the current value (a Calendar or null). */
    protected ComboBoxEditor editor;

    private final DateRendererComponent textField = new DateRendererComponent();
    private final BasicArrowButton arrowButton = new BasicArrowButton(SwingConstants.SOUTH);
    private final DateModel dateModel;
    private Calendar calendar;
    private DateFormat format;
    private boolean showTodayButton = true;
    private boolean showNoneButton = true;
    private boolean editable = true;
    /** Whether a typed date the model rejects is kept (true) or replaced by the current value. */
    boolean invalidValueAllowed = true;

    private DateChooserPanel chooserPanel;
    private JPopupMenu popup;

    public DateComboBox() {
        this(new DefaultDateModel());
    }

    DateComboBox(DateModel model) {
        super(new BorderLayout());
        dateModel = model != null ? model : new DefaultDateModel();
        editor = new DateEditor();

        textField.setColumns(10);
        textField.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        textField.addActionListener(e -> commitEdit());
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                forwardFocusEvent(e, true);
            }

            @Override
            public void focusLost(FocusEvent e) {
                commitEdit();
                forwardFocusEvent(e, false);
            }
        });
        textField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!editable && isEnabled()) {
                    togglePopup();
                }
            }
        });
        arrowButton.setFocusable(false);
        arrowButton.addActionListener(e -> togglePopup());

        add(textField, BorderLayout.CENTER);
        add(arrowButton, BorderLayout.EAST);
        setBorder(UIManager.getBorder("TextField.border"));
    }

    /**
     * The text field that shows the date. In this stand-in it is also the editor component, so it
     * is a JTextField.
     */
    public static class DateRendererComponent extends JTextField {
        private static final long serialVersionUID = 1L;
    }

    /** The editor of the combo box: the text field, with the current value as item. */
    private class DateEditor implements ComboBoxEditor {
        @Override
        public Component getEditorComponent() {
            return textField;
        }

        @Override
        public void setItem(Object item) {
            textField.setText(item instanceof Calendar ? format((Calendar) item) : "");
        }

        @Override
        public Object getItem() {
            return calendar;
        }

        @Override
        public void selectAll() {
            textField.selectAll();
        }

        @Override
        public void addActionListener(ActionListener l) {
            textField.addActionListener(l);
        }

        @Override
        public void removeActionListener(ActionListener l) {
            textField.removeActionListener(l);
        }
    }

    // ---- popup panel

    /** Creates the panel shown in the popup. Subclasses override it, e.g. to set a time zone. */
    protected DateChooserPanel createDateChooserPanel() {
        return new DateChooserPanel(getDateModel(), isShowTodayButton(), isShowNoneButton(),
                isShowWeekNumbers(), getLocale());
    }

    private DateChooserPanel chooserPanel() {
        if (chooserPanel == null) {
            chooserPanel = createDateChooserPanel();
            chooserPanel.addActionListener(e -> {
                if (popup != null) {
                    popup.setVisible(false);
                }
                select(chooserPanel.getSelectedCalendar());
                textField.requestFocusInWindow();
            });
            popup = new JPopupMenu();
            popup.setLayout(new BorderLayout());
            popup.add(chooserPanel, BorderLayout.CENTER);
        }
        return chooserPanel;
    }

    private void dropChooserPanel() {
        if (popup != null) {
            popup.setVisible(false);
        }
        chooserPanel = null;
        popup = null;
    }

    /** The time zone of the chooser panel, in which dates are shown and typed. */
    private TimeZone timeZone() {
        return chooserPanel().getTimeZone();
    }

    /** Opens the popup with the calendar. */
    public void showPopup() {
        if (!isEnabled() || !isShowing()) {
            return;
        }
        DateChooserPanel panel = chooserPanel();
        panel.setSelectedCalendar(calendar);
        popup.pack();
        popup.show(this, 0, getHeight());
    }

    private void togglePopup() {
        if (popup != null && popup.isVisible()) {
            popup.setVisible(false);
        } else {
            showPopup();
        }
    }

    // ---- value

    public DateModel getDateModel() {
        return dateModel;
    }

    /** The current date, or null. */
    public Date getDate() {
        return calendar == null ? null : calendar.getTime();
    }

    /** Sets the date; null clears the box. */
    public void setDate(Date date) {
        if (date == null) {
            select(null);
        } else {
            Calendar c = new GregorianCalendar(timeZone(), getLocale());
            c.setTime(date);
            select(c);
        }
    }

    /** Sets the date to the instant of the given calendar; null clears the box. */
    public void setCalendar(Calendar calendar) {
        setDate(calendar == null ? null : calendar.getTime());
    }

    /** Makes c the value, fires the item events and shows the value (listeners may have changed it). */
    private void select(Calendar c) {
        Calendar old = calendar;
        if (old == null ? c == null : c != null && old.getTimeInMillis() == c.getTimeInMillis()) {
            editor.setItem(calendar);
            return;
        }
        calendar = c;
        if (old != null) {
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED));
        }
        if (c != null) {
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
        }
        editor.setItem(calendar);
    }

    /** Takes the text typed into the field as the new value. */
    private void commitEdit() {
        if (!textField.isEditable()) {
            return;
        }
        String text = textField.getText().trim();
        if (text.isEmpty()) {
            select(null);
            return;
        }
        if (calendar != null && text.equals(format(calendar))) {
            return;
        }
        try {
            DateFormat f = dateFormat();
            Date parsed = f.parse(text);
            Calendar c = new GregorianCalendar(timeZone(), getLocale());
            c.setTime(parsed);
            if (calendar != null) {
                // keep the time of day of the current value
                Calendar old = new GregorianCalendar(timeZone(), getLocale());
                old.setTime(calendar.getTime());
                c.set(Calendar.HOUR_OF_DAY, old.get(Calendar.HOUR_OF_DAY));
                c.set(Calendar.MINUTE, old.get(Calendar.MINUTE));
                c.set(Calendar.SECOND, old.get(Calendar.SECOND));
                c.set(Calendar.MILLISECOND, old.get(Calendar.MILLISECOND));
            }
            if (invalidValueAllowed || dateModel.isValidDate(c)) {
                select(c);
            } else {
                editor.setItem(calendar);
            }
        } catch (ParseException e) {
            editor.setItem(calendar);
        }
    }

    private DateFormat dateFormat() {
        DateFormat f = format != null ? (DateFormat) format.clone()
                : DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
        f.setLenient(false);
        f.setTimeZone(timeZone());
        return f;
    }

    private String format(Calendar c) {
        return dateFormat().format(c.getTime());
    }

    /** The format of the date in the text field; null for the locale's medium date format. */
    public void setFormat(DateFormat format) {
        this.format = format;
        editor.setItem(calendar);
    }

    // ---- item events

    @Override
    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    /** Sends the event to the item listeners. */
    protected void fireItemStateChanged(ItemEvent event) {
        for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
            l.itemStateChanged(event);
        }
    }

    @Override
    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    /** The current value as a one-element array, or null. */
    @Override
    public Object[] getSelectedObjects() {
        return calendar == null ? null : new Object[] {calendar};
    }

    private void forwardFocusEvent(FocusEvent e, boolean gained) {
        FocusEvent event = new FocusEvent(this, e.getID(), e.isTemporary(), e.getOppositeComponent());
        for (FocusListener l : getFocusListeners()) {
            if (gained) {
                l.focusGained(event);
            } else {
                l.focusLost(event);
            }
        }
    }

    // ---- settings

    public ComboBoxEditor getEditor() {
        return editor;
    }

    /** Editable: the date can be typed. Not editable: a click on the field opens the popup. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        textField.setEditable(editable);
    }

    public boolean isShowTodayButton() {
        return showTodayButton;
    }

    public void setShowTodayButton(boolean showTodayButton) {
        this.showTodayButton = showTodayButton;
        dropChooserPanel();
    }

    public boolean isShowNoneButton() {
        return showNoneButton;
    }

    public void setShowNoneButton(boolean showNoneButton) {
        this.showNoneButton = showNoneButton;
        dropChooserPanel();
    }

    /** Week numbers are not shown in this stand-in's popup. */
    public boolean isShowWeekNumbers() {
        return false;
    }

    /** Horizontal alignment of the text in the field, a SwingConstants value. */
    public void setHorizontalAlignment(int alignment) {
        textField.setHorizontalAlignment(alignment);
    }

    @Override
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        if (editor != null) { // null while JComponent's constructor sets the default locale
            dropChooserPanel();
            editor.setItem(calendar);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        arrowButton.setEnabled(enabled);
        if (!enabled && popup != null) {
            popup.setVisible(false);
        }
    }
}

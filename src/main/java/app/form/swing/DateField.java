/*
 * A date picker built on the JIDE date combo box whose background reflects the mandatory, preset
 * and filled state, in the same way as the other form fields. The constructor looks up the editor
 * component, a date renderer or a text field, and keeps it so that colors and the filled test
 * apply to it. When its text is read-only, a click opens the popup instead. Item events first move
 * two-digit years into a full century.
 */
package app.form.swing;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DateExComboBox;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import app.form.theme.ThemeStyles;

public class DateField extends DateExComboBox implements FocusListener, ItemListener, MouseListener {

	private static final long serialVersionUID = -1230592111577436420L;
	
	private TimeZone timeZone = null;
	private boolean mandatory = false;
	private boolean preset = false;
	private Component editorComponent;
	private boolean editable = true;
	
	public DateField(final TimeZone timeZone) {
		this(timeZone, false);
	}
	
	/**
	 * The combo box is always set editable, while the editor's own text editability follows the
	 * flag; the one-argument constructor passes false, so dates are chosen from the popup. Colors
	 * apply only to an editor of one of the two recognized types.
	 */
	public DateField(final TimeZone timeZone, boolean editable) {
		super();
		this.timeZone = timeZone;
		addFocusListener(this);
		addItemListener(this);
        setEditable(true);
        setInvalidValueAllowed(false);
        this.editable = editable;
        
        Object editorComp = getEditor().getEditorComponent();
        if (editorComp instanceof DateComboBox.DateRendererComponent) {
            editorComponent = (DateComboBox.DateRendererComponent) editorComp;
            ((DateComboBox.DateRendererComponent) editorComponent).setEditable(this.editable);
            ((DateComboBox.DateRendererComponent) editorComponent).setOpaque(true);
            ((DateComboBox.DateRendererComponent) editorComponent).setBorder(new EmptyBorder(0,0,0,0));
            ((DateComboBox.DateRendererComponent) editorComponent).addMouseListener(this);
        }
        else if (editorComp instanceof JTextField) {
            editorComponent = (JTextField) editorComp;
            ((JTextField) editorComponent).setEditable(this.editable);
            ((JTextField) editorComponent).setOpaque(true);
            ((JTextField) editorComponent).setBorder(new EmptyBorder(0,0,0,0));
            ((JTextField) editorComponent).addMouseListener(this);
        }

	}
	
    /**
     * Builds the chooser with the same date model, button and week-number settings and locale as
     * the box, plus this field's time zone.
     */
    protected DateChooserPanel createDateChooserPanel() {
		ColoredDateChooserPanel panel = new ColoredDateChooserPanel(getDateModel(), isShowTodayButton(), isShowNoneButton(), isShowWeekNumbers(), getLocale(), timeZone);
        return panel;
    }
	
	@Override
	public void setDate(Date date) {
		super.setDate(date);
		updateState();
	}

	public void setMandatory(final boolean isMandatory, final boolean isPreset) {
		mandatory = isMandatory;
		preset = isPreset;
		updateState();
	}

	public void refreshState() {
		updateState();
	}

	public boolean isRequiredMissing() {
		return mandatory && isEnabled() && !isFilled();
	}
	
	/**
	 * Only a mandatory, filled, preset field is disabled here; a field that is already disabled
	 * stays disabled.
	 */
	private void updateState() {
		boolean filled = isFilled();
		updateColors(filled);
		if (isEnabled()) {
			if (mandatory) {
				if (filled && preset) {
					setEnabled(false);
				}
				else
					setEnabled(true);
			} else
				setEnabled(true);
		} else
			setEnabled(false);
	}

	private void updateColors(final boolean filled) {
		if (isEnabled()) {
			if (mandatory) {
				if (filled && preset) {
					editorComponent.setBackground(ThemeStyles.paleGrayColor);
					setBackground(ThemeStyles.paleGrayColor);
				} else if (filled) {
					editorComponent.setBackground(ThemeStyles.lightHighlightColor);
					setBackground(ThemeStyles.lightHighlightColor);
				} else {
					editorComponent.setBackground(ThemeStyles.accentColor);
					setBackground(ThemeStyles.accentColor);
				}
			} else {
				editorComponent.setBackground(ThemeStyles.lightHighlightColor);
				setBackground(ThemeStyles.lightHighlightColor);
			}
		} else {
			editorComponent.setBackground(ThemeStyles.paleGrayColor);
			setBackground(ThemeStyles.paleGrayColor);
		}
	}
	
	/**
	 * A renderer editor counts as filled when its item is non-null, a text editor when its trimmed
	 * text is non-empty, and any other editor never counts.
	 */
	private boolean isFilled() {
		boolean filled = false;
		if (editorComponent instanceof DateComboBox.DateRendererComponent) {
			Object item = editor.getItem();
			filled = (item != null);
		} else if (editorComponent instanceof JTextField){
			String value = ((JTextField) editorComponent).getText();
			filled = (value != null && value.trim().length() > 0);
		}
		return filled;
	}

	@Override
	public void focusGained(final FocusEvent e) {
	}

	@Override
	public void focusLost(final FocusEvent e) {
		updateState();
	}

	@Override
	public void itemStateChanged(final ItemEvent e) {
		updateState();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Reacts only when the editor text is read-only, so an editable field keeps normal click
		// behaviour.
		if (isEnabled() && !editable)
			showPopup();
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}


	
	/**
	 * Changes the calendar in place before listeners see it: years 0 to 49 become 2000 to 2049 and
	 * 50 to 99 become 1950 to 1999, so 24 becomes 2024 and 87 becomes 1987. Years from 100 up are
	 * kept.
	 */
	@Override
	protected void fireItemStateChanged(ItemEvent event) {
        Object obj = event.getItem();
        if(obj instanceof GregorianCalendar) {
            int year = ((GregorianCalendar)obj).get(GregorianCalendar.YEAR);
            if (year >= 0 && year < 50 ) year += 2000;
            else if (year >= 50 && year < 100 ) year += 1900;
            ((GregorianCalendar)obj).set(GregorianCalendar.YEAR, year);
        }
		super.fireItemStateChanged(event);
	}
}

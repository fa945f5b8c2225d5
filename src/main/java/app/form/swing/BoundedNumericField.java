/*
 * A formatted number field that checks its parsed value against two pairs of bounds and colors
 * itself by state. The range bounds, if set, clear the value on focus loss when it falls outside
 * them; the limit bounds are only checked on request by isInRange. The mandatory and preset flags,
 * together with whether text is present, decide through updateState whether the field is locked
 * and which background it shows. Key releases commit the text as it is typed and recolor; focus
 * loss commits or clears the value and recomputes the full state.
 */
package app.form.swing;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import app.form.theme.ThemeStyles;

public class BoundedNumericField extends JFormattedTextField implements FocusListener, KeyListener {
	
	private static final long serialVersionUID = -7780656892356435783L;
	
	private boolean mandatory = false;
	private boolean preset = false;
	private boolean lockedByPreset = false;
	private Object minValue = null;
	private Object maxValue = null;
	private Object minRangeValue = null;
	private Object maxRangeValue = null;
	
	public BoundedNumericField() {
		super();
		addFocusListener(this);
		addKeyListener(this);
	}

	public BoundedNumericField(Format format) {
		super(format);
		addFocusListener(this);
		addKeyListener(this);
	}

	public BoundedNumericField(final DecimalFormat format, Object minValue, Object maxValue) {
		super(format);
		this.minValue = minValue;
		this.maxValue = maxValue;
		addFocusListener(this);
		addKeyListener(this);
	}

	public BoundedNumericField(final DecimalFormat format, Object minRangeValue, Object maxRangeValue, Object minValue, Object maxValue) {
		super(format);
		this.minRangeValue = minRangeValue;
		this.maxRangeValue = maxRangeValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
		addFocusListener(this);
		addKeyListener(this);
	}

	public BoundedNumericField(AbstractFormatter formatter) {
		super(formatter);
		addFocusListener(this);
		addKeyListener(this);
	}

	/**
	 * Sets both flags and reapplies state at once, so a filled preset field locks as soon as it is
	 * configured.
	 */
	public void configure(final boolean isMandatory, final boolean isPreset) {
		mandatory = isMandatory;
		preset = isPreset;
		updateState();
	}
	
	public void setMandatoryAnalog(final boolean isMandatory, final boolean isPreset, final boolean isAnalog) {
		mandatory = isMandatory;
		preset = isPreset;
		updateState();
	}

	public void refreshState() {
		updateState();
	}

	@Override
	public void setText(final String text) {
		super.setText(text);
		// Clearing the text ends the preset, which lets updateState unlock a field that its preset
		// had disabled.
		if (preset && (text == null || text.equals("")))
			preset = false;
		updateState();
	}

	public void setDecimalFormat(final DecimalFormat format) {
		// Replaces the formatter factory with one built from the given format; bounds stay as they
		// were.
		super.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(format)));
	}
	
	public void setLimits(Object minValue, Object maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * Uses the same pair for the clearing range and the isInRange limits. It then reruns the
	 * focus-loss check at once, which ignores its event, so a current value outside the new range
	 * is cleared.
	 */
	public void setRange(Object minRangeValue, Object maxRangeValue) {
		this.minRangeValue = minRangeValue;
		this.maxRangeValue = maxRangeValue;
		this.minValue = minRangeValue;
		this.maxValue = maxRangeValue;
		focusLost(null);
	}
	
	/**
	 * Whitespace-only text counts as empty.
	 */
	private boolean hasText() {
		boolean filled = false;
		String value = getText();
		filled = (value != null && value.trim().length() > 0);
		return filled;
	}
	
	/**
	 * True when the field is mandatory, enabled and empty.
	 */
	public boolean isMissing() {
		return isMissing(isEnabled());
	}
	
	/**
	 * Lets a caller ask whether the field would be missing under a given enabled state instead of
	 * its current one.
	 */
	public boolean isMissing(boolean isEnabled) {
		return mandatory && isEnabled && !hasText();
	}
	
	/**
	 * Long bounds compare a Long value directly. Double bounds are truncated toward zero first, so
	 * bounds 0.5 to 10.9 accept 0 to 10. Long bounds are widened for a Double value, so 5.5 fails
	 * against 1 to 5. A NaN value passes, because both comparisons are false, and a null or
	 * non-numeric value also counts as in range.
	 */
	public boolean isInRange() {
		boolean retVal = true;
		Object value = getValue();

        if (value instanceof Long) {
            if (minValue instanceof Long && maxValue instanceof Long) {
                long minValueLong = (Long)minValue;
                long maxValueLong = (Long)maxValue;
                long currentValue = (Long)value;
        		if (currentValue >= minValueLong && currentValue <= maxValueLong)
		        	retVal = true;
		        else
		        	retVal = false;
            } else {
                double minValueDouble = (Double)minValue;
                double maxValueDouble = (Double)maxValue;
                long minValueLong = (long)minValueDouble;
                long maxValueLong = (long)maxValueDouble;
                long currentValue = (Long)value;
        		if (currentValue >= minValueLong && currentValue <= maxValueLong)
		        	retVal = true;
		        else
		        	retVal = false;
            }
        } else if (value instanceof Double) {
            if (minValue instanceof Double && maxValue instanceof Double) {
                double minValueDouble = (Double)minValue;
                double maxValueDouble = (Double)maxValue;
                double currentValue = (Double)value;
        		if (!(currentValue < minValueDouble) && !(currentValue > maxValueDouble))
		        	retVal = true;
		        else
		        	retVal = false;
            } else {
                long minValueLong = (Long)minValue;
                long maxValueLong = (Long)maxValue;
                double minValueDouble = minValueLong;
                double maxValueDouble = maxValueLong;
                double currentValue = (Double)value;
        		if (!(currentValue < minValueDouble) && !(currentValue > maxValueDouble))
		        	retVal = true;
		        else
		        	retVal = false;
            }
        }
		return retVal;
	}
	
	/**
	 * Always false unless both range bounds are set; otherwise it uses the same type handling as
	 * isInRange and reports the opposite answer.
	 */
	private boolean isOutOfRange() {
		boolean retVal = false;
		if (minRangeValue != null && maxRangeValue != null) {
			Object value = getValue();
            if (value instanceof Long) {
                if (minRangeValue instanceof Long && maxRangeValue instanceof Long) {
                    long minValue = (Long)minRangeValue;
                    long maxValue = (Long)maxRangeValue;
                    long currentValue = (Long)value;
            		if (currentValue >= minValue && currentValue <= maxValue)
    		        	retVal = false;
    		        else
    		        	retVal = true;
                } else {
                    double minValueDouble = (Double)minRangeValue;
                    double maxValueDouble = (Double)maxRangeValue;
                    long minValueLong = (long)minValueDouble;
                    long maxValueLong = (long)maxValueDouble;
                    long currentValue = (Long)value;
            		if (currentValue >= minValueLong && currentValue <= maxValueLong)
    		        	retVal = false;
    		        else
    		        	retVal = true;
                }
            } else if (value instanceof Double) {
                if (minRangeValue instanceof Double && maxRangeValue instanceof Double) {
                    double minValue = (Double)minRangeValue;
                    double maxValue = (Double)maxRangeValue;
                    double currentValue = (Double)value;
            		if (!(currentValue < minValue) && !(currentValue > maxValue))
    		        	retVal = false;
    		        else
    		        	retVal = true;
                } else {
                    long minValueLong = (Long)minRangeValue;
                    long maxValueLong = (Long)maxRangeValue;
                    double minValueDouble = minValueLong;
                    double maxValueDouble = maxValueLong;
                    double currentValue = (Double)value;
            		if (!(currentValue < minValueDouble) && !(currentValue > maxValueDouble))
    		        	retVal = false;
    		        else
    		        	retVal = true;
                }
            }
		}
		return retVal;
	}
	
	/**
	 * Unlike DropdownBox, a filled preset field is locked whether or not it is mandatory. A field
	 * disabled from outside stays disabled; one locked by its preset unlocks once that ends.
	 */
	private void updateState() {
		boolean filled = hasText();
		// Example: with a preset "12" the field locks and lockedByPreset becomes true. A later
		// setText("") clears the preset, and lockedByPreset lets this branch run although the
		// field is disabled, so it is enabled again.
		if (isEnabled() || lockedByPreset) {
			lockedByPreset = filled && preset;
			if (mandatory) {
				if (filled && preset) {
					setEditable(false);
					setEnabled(false);
				}
				else {
					setEditable(true);
					setEnabled(true);
				}
			} else {
				if (filled && preset) {
					setEditable(false);
					setEnabled(false);
				} else {
					setEditable(true);
					setEnabled(true);
				}
			}
		} else {
			setEditable(false);
			setEnabled(false);
		}
		updateColors(filled);
	}

	/**
	 * A disabled field is always pale gray. An enabled mandatory field shows the accent color
	 * while empty and the highlight once filled; a filled preset is gray in both modes.
	 */
	private void updateColors(final boolean filled) {
		if (isEnabled()) {
			if (mandatory) {
				if (filled && preset) {
					setBackground(ThemeStyles.paleGrayColor);
				} else if (filled) {
					setBackground(ThemeStyles.lightHighlightColor);
				} else {
					setBackground(ThemeStyles.accentColor);
				}
			} else {
				if (filled && preset) {
					setBackground(ThemeStyles.paleGrayColor);
				} else {
					setBackground(ThemeStyles.lightHighlightColor);
				}
			}
		} else {
			setBackground(ThemeStyles.paleGrayColor);
		}
	}

	@Override
	public void focusGained(final FocusEvent e) {
		// Deferred on the event queue so the selection is made after focus handling has finished.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				selectAll();
			}
		});
	}

	@Override
	public void focusLost(final FocusEvent e) {
		// Empty text, or a value outside the range bounds, clears the value. A parse failure is
		// ignored and leaves the last committed value in place.
		if (getText() != null) {
			if (getText().length() > 0 && !isOutOfRange()) {
				try {
					commitEdit();
				} catch (ParseException e1) {
				}
			} else
				setValue(null);
		}
		updateState();
	}
	
	// KeyListener methods ............................................

	@Override
	public void keyTyped(final KeyEvent e) {
	}
	
	@Override
	public void keyPressed(final KeyEvent e) {
	}
	
	/**
	 * Commits on every key so getValue follows the typing. The range check and the lock state wait
	 * until focus is lost; only the colors change here.
	 */
	@Override
	public void keyReleased(final KeyEvent e) {
		if (getText() != null) {
			if (getText().length() > 0) {
				try {
					commitEdit();
				} catch (ParseException e1) {
				}
			} else
				setValue(null);
		}
		
		updateColors(hasText());
	}

}

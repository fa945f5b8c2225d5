/*
 * A strict auto-completing combo box whose editor text field and box background show whether a
 * required entry is missing, filled or preset. Listeners on both the box and its editor drive
 * updateState on focus loss, while selection changes and key releases only recolor. A mandatory,
 * filled, preset box locks itself until its preset is cleared.
 */
package app.form.swing;

import com.jidesoft.swing.AutoCompletionComboBox;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import app.form.theme.ThemeStyles;

public class DropdownBox extends AutoCompletionComboBox implements FocusListener, ItemListener, KeyListener {
	
	private static final long serialVersionUID = -7780656892356435783L;
	
	private boolean mandatory = false;
	private boolean preset = false;
	private boolean lockedByPreset = false;
	/**
	 * Field initializers run after the superclass constructor, so the editor already exists when
	 * it is read here.
	 */
	private JTextField textField = (JTextField) getEditor().getEditorComponent();

	public DropdownBox() {
		super();
		setStrict(true);
		setStrictCompletion(true);
		addFocusListener(this);
		addItemListener(this);
		textField.addKeyListener(this);
		textField.addFocusListener(this);
		textField.setOpaque(true);
	}
	
	public DropdownBox(final String[] items) {
		super(items);
		setStrict(true);
		setStrictCompletion(true);
		addFocusListener(this);
		addItemListener(this);
		textField.addKeyListener(this);
		textField.addFocusListener(this);
		textField.setOpaque(true);
	}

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

	/**
	 * Writes the editor text directly. Unlike setSelectedItem, it leaves the preset flag
	 * unchanged, even for empty text.
	 */
	public void setText(String text) {
		textField.setText(text);
		updateState();
	}

	public String getText() {
		return textField.getText();
	}

	@Override
	public void setSelectedItem(Object item) {
		super.setSelectedItem(item);
		// An empty or null selection ends the preset, so a box locked by it can be unlocked.
		if (preset && (item == null || item.toString().equals("")))
			preset = false;
		updateState();
	}
	
	private boolean isFilled() {
		boolean filled = false;
		String value = textField.getText();
		filled = (value != null && value.trim().length() > 0);
		return filled;
	}
	
	/**
	 * True when the field is mandatory, enabled and empty. A disabled field never counts as
	 * missing.
	 */
	public boolean isMissing() {
		return mandatory && isEnabled() && !isFilled();
	}

	/**
	 * A box disabled from outside stays disabled; one locked by its preset unlocks once that
	 * ends. Colors follow the new enabled state.
	 */
	private void updateState() {
		boolean filled = isFilled();
		// Example: a mandatory box preset to "A" locks and records lockedByPreset. Selecting null
		// then clears the preset, and because of that flag this branch runs again and re-enables
		// the box. A box that is not mandatory is never locked here.
		if (isEnabled() || lockedByPreset) {
			lockedByPreset = mandatory && filled && preset;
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
		updateColors(filled);
	}

	private void updateColors(final boolean filled) {
		if (isEnabled()) {
			if (mandatory) {
				if (filled && preset) {
					textField.setBackground(ThemeStyles.paleGrayColor);
					setBackground(ThemeStyles.paleGrayColor);
				} else if (filled) {
					textField.setBackground(ThemeStyles.lightHighlightColor);
					setBackground(ThemeStyles.lightHighlightColor);
				} else {
					textField.setBackground(ThemeStyles.accentColor);
					setBackground(ThemeStyles.accentColor);
				}
			} else {
				textField.setBackground(ThemeStyles.lightHighlightColor);
				setBackground(ThemeStyles.lightHighlightColor);
			}
		} else {
			textField.setBackground(ThemeStyles.paleGrayColor);
			setBackground(ThemeStyles.paleGrayColor);
		}
	}

	@Override
	public void focusGained(final FocusEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textField.selectAll();
			}
		});
	}

	@Override
	public void focusLost(final FocusEvent e) {
		updateState();
	}

	/**
	 * Recolors without changing the lock state; that waits until focus is lost.
	 */
	@Override
	public void itemStateChanged(final ItemEvent e) {
		updateColors(isFilled());
	}
	
	// KeyListener methods ............................................

	@Override
	public void keyTyped(final KeyEvent e) {
	}
	
	@Override
	public void keyPressed(final KeyEvent e) {
	}
	
	@Override
	public void keyReleased(final KeyEvent e) {
		updateColors(isFilled());
	}

}

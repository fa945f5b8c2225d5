package app.form.swing;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import app.form.theme.ThemeStyles;

/**
 * Multi-line text field that paints the accent color while it is mandatory and empty, and locks
 * itself while a preset text is shown.
 */
public class LockableTextArea extends JTextArea implements DocumentListener {

	private static final long serialVersionUID = 4305812233874409216L;

	private boolean mandatory = false;
	private boolean preset = false;

	public LockableTextArea() {
		setLineWrap(true);
		setWrapStyleWord(true);
		getDocument().addDocumentListener(this);
	}

	public void configure(boolean isMandatory, boolean isPreset) {
		this.mandatory = isMandatory;
		this.preset = isPreset;
		updateState();
	}

	/**
	 * The analog flag makes no difference to the text area.
	 */
	public void configure(boolean isMandatory, boolean isPreset, boolean isAnalog) {
		configure(isMandatory, isPreset);
	}

	public boolean hasText() {
		String text = getText();
		return text != null && text.trim().length() > 0;
	}

	/**
	 * True only when the area is mandatory, enabled and empty.
	 */
	public boolean isMissing() {
		return mandatory && isEnabled() && !hasText();
	}

	private void updateState() {
		if (isEnabled() && hasText() && preset)
			setEditable(false);
		if (!isEnabled() || !isEditable())
			setBackground(ThemeStyles.paleGrayColor);
		else if (mandatory && !hasText())
			setBackground(ThemeStyles.accentColor);
		else
			setBackground(ThemeStyles.lightHighlightColor);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updateState();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateState();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}

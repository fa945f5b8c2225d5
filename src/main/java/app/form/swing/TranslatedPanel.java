/*
 * Base panel holding a Translation, with a light highlight background and a GridBag layout for
 * subclasses.
 */
package app.form.swing;

import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import app.form.theme.ThemeStyles;
import app.i18n.Translation;

public class TranslatedPanel extends JPanel {

	private static final long serialVersionUID = 6948810210167015068L;
	protected Translation translation;
	
	public TranslatedPanel(Translation translation) {
		super();
		this.translation = translation;
		
		super.setBackground(ThemeStyles.lightHighlightColor);
		super.setOpaque(true);
		
		GridBagLayout gbl = new GridBagLayout();
		super.setLayout(gbl);
	}
	
	/**
	 * A null value is shown as empty text. Moving the caret to 0 keeps the start of a long value
	 * visible.
	 */
	protected void setFieldText(JTextField textField, String value) {
		if (value != null) {
			textField.setText(value);
		} else {
			textField.setText("");
		}
		textField.setCaretPosition(0);
	}
}

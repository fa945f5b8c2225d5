package panels;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import app.form.theme.ThemeStyles;

/**
 * The main window's left area, above the module buttons.
 */
public class LeftPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public LeftPanel()
	{
		super(new BorderLayout());
		setBackground(ThemeStyles.paleGrayColor);
	}
}

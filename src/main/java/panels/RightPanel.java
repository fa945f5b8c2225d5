package panels;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import app.form.theme.ThemeStyles;

/**
 * The main window's right area: the current module's content.
 */
public class RightPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public RightPanel()
	{
		super(new BorderLayout());
		setBackground(ThemeStyles.backgroundColor);
	}
}

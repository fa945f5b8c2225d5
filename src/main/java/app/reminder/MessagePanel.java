/*
 * Panel that shows one text label under a titled border. One constructor uses the title and text
 * as given; the other translates both keys first.
 */
package app.reminder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.form.theme.ThemeStyles;
import app.i18n.Translation;

/**
 * Display a message within a titled border, e.g. a "no data available" message
 *
 */
public class MessagePanel extends JPanel
{
	private static final long serialVersionUID = 1176184824189294828L;
	private JLabel label = new JLabel();
	private String title = "";
	private String message = "";
	

	public MessagePanel(String boardertext, String text) {
		title = boardertext;
		message = text;
		buildLayout();
	}

	public MessagePanel(Translation translation, String boardertext, String text) {
		title = translation.translate(boardertext);
		message = translation.translate(text);
		buildLayout();
	}

	private void buildLayout()
	{
		// The label has full weights and horizontal fill, so it sits at the top left across the
		// whole width. The panel is left transparent so the parent background shows through.
		setLayout(new GridBagLayout());
		setBorder( ThemeStyles.titledBorder( title ) );
		add(label,
				new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL,
						new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		label.setText(message);
		setOpaque(false);
	}
}

package app.reminder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import app.form.theme.ThemeStyles;
import app.widget.ScrollablePanel;

/**
 * Class to create a title bordered scrollpanel used in Reminder Module
 *
 */
public class ReminderScrollPanel extends ScrollablePanel
{
	private static final long serialVersionUID = -8057892597933905013L;

	public ReminderScrollPanel(String boarderText)
	{
		// applyBorder uses scrollPane and view, so the superclass constructor must have set them.
		super(null);
		applyBorder(boarderText);
	}
	
	private void applyBorder(String boarderText)
	{
		setBorder( ThemeStyles.titledBorder( boarderText ) );

		setLayout( new GridBagLayout() );
		
		// Make the viewport transparent, to see through borders
		scrollPane.getViewport().add(view);
		scrollPane.getViewport().setOpaque(false);

		add( scrollPane,
				new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH,
						new Insets( 2, 4, 2, 4 ), 0, 0 ) );

		// Together with the transparent viewport, the parent's background shows through.
		setOpaque(false);
	}
}

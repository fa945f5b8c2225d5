package check;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.form.theme.DateFormats;
import app.form.theme.ThemeStyles;
import app.i18n.Translation;

/**
 * Steps through the quick check downloads of the chosen vehicle: back and forward buttons around
 * "position / total" and the time of the download shown. The buttons send the commands
 * NAVIGATION_BACK and NAVIGATION_FORWARD to the listener.
 */
public class NavigationPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JButton backButton = new JButton("<");
	private JButton forwardButton = new JButton(">");
	private JLabel positionLabel = new JLabel("", SwingConstants.CENTER);
	private Translation translation;

	public NavigationPanel(ActionListener listener, Translation translation)
	{
		this.translation = translation;
		setLayout(new java.awt.GridBagLayout());
		setOpaque(false);
		backButton.setActionCommand("NAVIGATION_BACK");
		backButton.addActionListener(listener);
		forwardButton.setActionCommand("NAVIGATION_FORWARD");
		forwardButton.addActionListener(listener);
		Insets insets = new Insets(0, 0, 0, 0);
		add(backButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		add(positionLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(forwardButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
		positionLabel.setForeground(ThemeStyles.titleColor);
	}

	public void setBackEnabled(boolean enabled)
	{
		backButton.setEnabled(enabled);
	}

	public void setForwardEnabled(boolean enabled)
	{
		forwardButton.setEnabled(enabled);
	}

	/**
	 * @param inspectionTime the time of the download shown, in seconds
	 */
	public void update(int position, int total, long inspectionTime)
	{
		positionLabel.setText(translation.getText("WORKSHOP.CALIBRATION.QUICKCHECK_DOWNLOAD") + " " + position + " / " + total
				+ " - " + DateFormats.getInstance().formatDateTime(inspectionTime * 1000L));
	}
}

package app.ui.page;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

import app.form.theme.ThemeStyles;
import app.i18n.Translation;

/**
 * A header for stepping through a list: back and forward buttons (action commands
 * NAVIGATION_BACK and NAVIGATION_FORWARD) on the right, and a selection box for the current step
 * on the left. Subclasses put their content in column 1 between them.
 */
public class StepPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected Translation translation;
	protected JPanel buttonPanel = ThemeStyles.createPanel();
	protected JPanel selectionPanel = ThemeStyles.createPanel();

	private JButton backButton = new BasicArrowButton(SwingConstants.WEST);
	private JButton forwardButton = new BasicArrowButton(SwingConstants.EAST);

	/**
	 * @param actionListener hears the two navigation buttons
	 * @param itemListener hears the selection box; null for none
	 */
	public StepPanel(ActionListener actionListener, ItemListener itemListener, Translation translation) {
		super(new GridBagLayout());
		this.translation = translation;
		setBackground(ThemeStyles.backgroundColor);

		backButton.setActionCommand("NAVIGATION_BACK");
		forwardButton.setActionCommand("NAVIGATION_FORWARD");
		backButton.addActionListener(actionListener);
		forwardButton.addActionListener(actionListener);
		buttonPanel.add(backButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 8, 8));
		buttonPanel.add(forwardButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 8, 8));

		JCheckBox selection = new JCheckBox();
		selection.setOpaque(false);
		if (itemListener != null) {
			selection.addItemListener(itemListener);
		}
		selectionPanel.add(selection, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		add(selectionPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(buttonPanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void setButtonsVisible(boolean visible) {
		buttonPanel.setVisible(visible);
	}

	public void setSelectionVisible(boolean visible) {
		selectionPanel.setVisible(visible);
	}

	public void setBackEnabled(boolean enabled) {
		backButton.setEnabled(enabled);
	}

	public void setForwardEnabled(boolean enabled) {
		forwardButton.setEnabled(enabled);
	}
}

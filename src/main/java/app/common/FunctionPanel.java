/*
 * Builds a side column of icon buttons addressed by string id. addButton places each button in the
 * top or bottom sub-panel and records it by id. The id-based setters change a recorded button and
 * ignore unknown ids, and setMenu attaches a popup that a press opens beside its button.
 */
package app.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import app.form.theme.ThemeStyles;

/**
 * A column of command buttons. Group 1 buttons stand at the top, group 0 buttons at the bottom.
 * A button's command id is its action command.
 */
public class FunctionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JPanel top = new JPanel(new GridBagLayout());
	private final JPanel bottom = new JPanel(new GridBagLayout());
	private final Map<String, JButton> buttons = new HashMap<>();
	private final Map<String, JPopupMenu> menus = new HashMap<>();

	public FunctionPanel()
	{
		super(new GridBagLayout());
		setBackground(ThemeStyles.paleGrayColor);
		top.setOpaque(false);
		bottom.setOpaque(false);
		// The top panel's weighty of 1.0 takes all spare height, so the two groups sit at opposite
		// ends.
		add(top, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4), 0, 0));
		add(bottom, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4), 0, 0));
	}

	public void addButton(String id, int group, ActionListener listener, Icon icon)
	{
		JButton button = new JButton(icon);
		button.setActionCommand(id);
		button.addActionListener(listener);
		// The menu is looked up at press time, so setMenu works before or after addButton; it
		// opens at x equal to the button width, y 0.
		button.addActionListener(e -> {
			JPopupMenu menu = menus.get(id);
			if (menu != null)
				menu.show(button, button.getWidth(), 0);
		});
		// Any group other than 0 goes to the top, not only 1.
		JPanel target = group == 0 ? bottom : top;
		// The row is the sub-panel's component count, so buttons stack in the order added: a
		// group's third button lands in row 2.
		target.add(button, new GridBagConstraints(0, target.getComponentCount(), 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
		// Reusing an id replaces the map entry; the earlier button stays on screen but no id-based
		// call reaches it.
		buttons.put(id, button);
		revalidate();
	}

	public void addButton(String id, int group, ActionListener listener, Icon icon, String toolTip)
	{
		addButton(id, group, listener, icon);
		setTooltip(id, toolTip);
	}

	public void setEnabled(String id, boolean enabled)
	{
		JButton button = buttons.get(id);
		if (button != null)
			button.setEnabled(enabled);
	}

	public void setButtonEnabled(String id, boolean enabled)
	{
		setEnabled(id, enabled);
	}

	public void setVisible(String id, boolean visible)
	{
		JButton button = buttons.get(id);
		if (button != null)
			button.setVisible(visible);
	}

	public void setIcon(String id, Icon icon)
	{
		JButton button = buttons.get(id);
		if (button != null)
			button.setIcon(icon);
	}

	public void setTooltip(String id, String toolTip)
	{
		JButton button = buttons.get(id);
		if (button != null)
			button.setToolTipText(toolTip);
	}

	/**
	 * A button with a menu shows it when pressed; null removes the menu.
	 */
	public void setMenu(String id, JPopupMenu menu)
	{
		if (menu == null)
			menus.remove(id);
		else
			menus.put(id, menu);
	}
}

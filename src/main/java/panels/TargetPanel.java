/*
 * Keeps one toggle button per module target in a single column, in the order added, all in one
 * ButtonGroup so at most one is selected. addModuleTarget creates each button disabled, and
 * addTarget then enables or disables it by target. A click and selectTarget both call the listener
 * with the target string, and its boolean answer is not used here.
 */
package panels;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import app.form.theme.ThemeStyles;
import app.module.Module;

/**
 * One button per module, below the left area. A button is offered first disabled; addTarget
 * enables it. Selecting a button tells the listener.
 */
public class TargetPanel extends javax.swing.JPanel
{
	private static final long serialVersionUID = 1L;

	private final ModuleSelectionListener listener;
	/**
	 * Keyed by target, so the first module for a target keeps the button and a later one is
	 * ignored.
	 */
	private final Map<String, JToggleButton> buttons = new LinkedHashMap<>();
	private final ButtonGroup group = new ButtonGroup();

	public TargetPanel(ModuleSelectionListener listener)
	{
		// Zero rows means any number of rows in one column, with 2 pixels between buttons.
		super(new GridLayout(0, 1, 0, 2));
		this.listener = listener;
		setBackground(ThemeStyles.paleGrayColor);
	}

	public void addModuleTarget(Module module)
	{
		String target = module.getTarget();
		if (buttons.containsKey(target))
			return;
		JToggleButton button = new JToggleButton(module.getText(), module.getIcon());
		button.setToolTipText(module.getToolTip());
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setEnabled(false);
		button.addActionListener(e -> listener.newModuleButtonSelected(target));
		group.add(button);
		buttons.put(target, button);
		add(button);
		revalidate();
	}

	public void addTarget(String target, boolean enabled)
	{
		JToggleButton button = buttons.get(target);
		if (button != null)
			button.setEnabled(enabled);
	}

	public void selectTarget(String target)
	{
		JToggleButton button = buttons.get(target);
		if (button != null)
		{
			// setSelected fires no action event, so the listener is called here directly; this
			// also works on a disabled button.
			button.setSelected(true);
			listener.newModuleButtonSelected(target);
		}
	}
}

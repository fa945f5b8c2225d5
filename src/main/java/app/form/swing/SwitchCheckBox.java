package app.form.swing;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.UIManager;

import app.form.theme.ThemeStyles;

/**
 * Check box that paints the accent color while it is mandatory and not ticked, and locks itself
 * while a preset tick is shown. The check box twin of MandatoryRadioButton.
 */
public class SwitchCheckBox extends JCheckBox implements ItemListener {

	private static final long serialVersionUID = -6140329716358431766L;

	private Color defaultBackground = UIManager.getColor("CheckBox.background");
	private boolean mandatory = false;
	private boolean preset = false;

	public SwitchCheckBox() {
		addItemListener(this);
	}

	public void configure(boolean isMandatory, boolean isPreset) {
		this.mandatory = isMandatory;
		this.preset = isPreset;
		updateState();
	}

	/**
	 * True only when the box is mandatory and not ticked.
	 */
	public boolean isMissing() {
		return mandatory && !isSelected();
	}

	/**
	 * A preset tick disables the box; a disabled box stays disabled.
	 */
	private void updateState() {
		updateBackground();
		if (isEnabled() && isSelected() && preset)
			setEnabled(false);
	}

	private void updateBackground() {
		setOpaque(true);
		if (!isEnabled())
			setBackground(ThemeStyles.paleGrayColor);
		else if (isMissing())
			setBackground(ThemeStyles.accentColor);
		else
			setBackground(defaultBackground);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateBackground();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		updateState();
	}
}

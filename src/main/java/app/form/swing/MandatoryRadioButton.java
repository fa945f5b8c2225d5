/*
 * Radio button that shows whether a required choice is missing and locks a preset selection.
 * configure stores the mandatory and preset flags, registers the button as its own item listener
 * and calls updateEnabled. After that, every selection change recolours the button through
 * itemStateChanged, while this class changes enablement only in configure and refresh.
 */
package app.form.swing;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JRadioButton;
import javax.swing.UIManager;

import app.form.theme.ThemeStyles;

public class MandatoryRadioButton extends JRadioButton implements ItemListener {

	private static final long serialVersionUID = 3284980090546694722L;

	private Color defaultBackground = UIManager
			.getColor("RadioButton.background");
	private boolean mandatory = false;
	private boolean preset = false;

	public void configure(boolean isMandatory, boolean isPreset) {
		this.mandatory = isMandatory;
		this.preset = isPreset;

		this.addItemListener(this);

		this.updateEnabled();
	}

	public void configure(boolean isMandatory, boolean isPreset, boolean isAnalog) {
		this.mandatory = isMandatory;
		this.preset = isPreset;

		this.addItemListener(this);

		this.updateEnabled();
	}

	public void refresh() {
		this.updateEnabled();
	}

	@Override
	public void setSelected(boolean setSelected) {
		super.setSelected(setSelected);

		// Deselecting a preset button clears the preset flag for good, so a later refresh no
		// longer locks it.
		if (preset) {
			if (!super.isSelected()) {
				preset = false;
			}
		}
	}
	
	private boolean currentSelection() {
		boolean isSelected = false;
		isSelected = this.isSelected();
		
		return isSelected;
	}

	/**
	 * True only when the button is mandatory and not selected; a non-mandatory button is never
	 * missing.
	 */
	public boolean isMissing() {
		boolean retVal = true;

		retVal = this.mandatory && !this.currentSelection();
		
		return retVal;
	}

	private void updateEnabled() {
		boolean isSelected = currentSelection();
		this.updateBackground(isSelected);

		// A selected preset button is disabled whether or not it is mandatory. A button that is
		// already disabled stays disabled, because nothing here enables it again.
		if (this.isEnabled()) {
			if (mandatory) {
				if (isSelected && preset) {
					this.setEnabled(false);
				} else {
					this.setEnabled(true);
				}
			} else {
				if (isSelected && preset) {
					this.setEnabled(false);
				} else {
					this.setEnabled(true);
				}
			}
		} else {
			this.setEnabled(false);
		}
	}

	/**
	 * Colour rules: a disabled button is pale gray, an enabled mandatory unselected button gets
	 * the accent colour, and every other case uses the look-and-feel radio background.
	 */
	private void updateBackground(boolean isSelected) {
		if (this.isEnabled()) {
			if (mandatory) {
				if (isSelected && preset) {
					this.setBackground(defaultBackground);
					this.setOpaque(true);
					
				} else if (isSelected) {
					this.setBackground(defaultBackground);
					this.setOpaque(true);
					
				} else {
					this.setBackground(ThemeStyles.accentColor);
					this.setOpaque(true);
					
				}

			} else {
				this.setBackground(defaultBackground);
				this.setOpaque(true);
				
			}

		} else {
			this.setBackground(ThemeStyles.paleGrayColor);
			this.setOpaque(true);
			
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		updateBackground(currentSelection());
	}

}

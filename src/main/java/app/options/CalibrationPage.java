/*
 * Builds the validation plate panel over the workshop settings when the page is first shown and
 * places it at the top. save hands those settings to the panel's saveToConfig, and does nothing
 * before the page has been built.
 */
package app.options;

import java.awt.BorderLayout;

import javax.swing.Icon;

/**
 * Options page for the calibration settings: the offsets of the validation plate.
 */
public class CalibrationPage extends OptionsPage
{
	private static final long serialVersionUID = 1L;

	private ValidationPlatePanel validationPlatePanel;

	public CalibrationPage(String title, Icon icon)
	{
		super(title, icon);
	}

	@Override
	public void initPanel()
	{
		super.initPanel();
		validationPlatePanel = new ValidationPlatePanel(configuration);
		add(validationPlatePanel, BorderLayout.NORTH);
		built = true;
	}

	public void save()
	{
		if (built)
			validationPlatePanel.saveToConfig(configuration);
	}
}

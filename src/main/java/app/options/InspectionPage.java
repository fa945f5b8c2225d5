package app.options;

import app.config.ConfigType;
import app.core.DriveManager;

import java.awt.BorderLayout;

import javax.swing.Icon;

import workshop.quickcheck.InspectionConfig;

/**
 * Options page showing the tolerances of the quick check; it changes nothing, so it saves nothing.
 */
public class InspectionPage extends OptionsPage
{
	private static final long serialVersionUID = 1L;

	public InspectionPage(String title, Icon icon)
	{
		super(title, icon);
	}

	@Override
	public void initPanel()
	{
		super.initPanel();
		add(new TolerancePanel((InspectionConfig) DriveManager.getInstance().getConfig(ConfigType.INSPECTION)),
				BorderLayout.CENTER);
		built = true;
	}
}

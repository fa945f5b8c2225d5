package app.common;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.config.ConfigType;
import app.config.Configuration;
import app.core.DriveManager;

/**
 * Below a module's archive view: the number of the calibration report made last.
 */
public class ModuleActions extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel calibrationLabel = new JLabel();

	public ModuleActions()
	{
		super(new BorderLayout());
		setOpaque(false);
		add(calibrationLabel, BorderLayout.CENTER);
	}

	public void setCalibrationId(String calibrationId)
	{
		calibrationLabel.setText(calibrationId == null ? "" : calibrationId);
	}

	/**
	 * The workshop's configured address and city, as "address, city" like the location read from a
	 * workshop card.
	 */
	public String getWorkshopLocation()
	{
		Configuration config = DriveManager.getInstance().getConfig(ConfigType.DORDALIA);
		return config.getStringOrDefault("workshop.calibration.workshopAddress", "") + ", "
				+ config.getStringOrDefault("workshop.calibration.workshopCity", "");
	}
}

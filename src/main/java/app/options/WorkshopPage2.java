package app.options;

import app.config.ConfigType;
import app.core.DriveManager;
import app.option.OptionDialog;
import app.workshop2.WorkshopAddressPanel;

import calibration.CalibrationRecord;
import card.workshop.CardDownloadListener;
import equipment.CardInfo;
import identification.Identification;

import java.awt.BorderLayout;

import javax.swing.Icon;

/**
 * Options page for the workshop data: id, seal number, calibration options and address. The
 * options dialog registers it with the workshop card for the time the dialog is open; a card
 * changes nothing on the page.
 */
public class WorkshopPage2 extends OptionsPage implements CardDownloadListener
{
	private static final long serialVersionUID = 1L;

	private final WorkshopAddressPanel addressPanel;

	public WorkshopPage2(String title, Icon icon, OptionDialog dialog, boolean hasLicense, String kipas2Import)
	{
		super(title, icon);
		addressPanel = new WorkshopAddressPanel(dialog, configuration,
				DriveManager.getInstance().getConfig(ConfigType.ADDRESSXML), hasLicense);
	}

	@Override
	public void initPanel()
	{
		super.initPanel();
		add(addressPanel, BorderLayout.NORTH);
		built = true;
	}

	/**
	 * Writes the fields to the workshop and address settings and saves them.
	 */
	public void save()
	{
		addressPanel.dispose();
		configuration.save();
	}

	public void setLicenseState(boolean hasLicense, boolean isEditable)
	{
		addressPanel.applyState(isEditable, hasLicense);
	}

	/**
	 * The country chosen on the setup page.
	 */
	public void setCountryCode(String countryCode)
	{
		addressPanel.setCountry(countryCode);
	}

	@Override
	public void onCardRemoved()
	{
	}

	@Override
	public void onReadStarted()
	{
	}

	@Override
	public void onCardRead(CardInfo cardInfo)
	{
	}

	@Override
	public void onIdentificationRead(Identification identification)
	{
	}

	@Override
	public void onCalibrationRecord(CalibrationRecord calibrationRecord, int pos)
	{
	}

	@Override
	public void onError(String message)
	{
	}

	@Override
	public void onReset()
	{
	}
}

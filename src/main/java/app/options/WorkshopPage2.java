package app.options;

import app.config.ConfigType;
import app.core.DriveManager;
import app.dialog.OptionDialogs;
import app.i18n.Translations;
import app.option.OptionDialog;
import app.workshop2.WorkshopAddressPanel;

import calibration.CalibrationRecord;
import card.workshop.CardDownloadListener;
import card.workshop.WorkshopCardManager;
import equipment.CardInfo;
import identification.Identification;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import workshop.report.DordaLiaExporter;

/**
 * Options page for the workshop data: id, seal number, calibration options and address, and the
 * KIPAS import. The options dialog registers it with the workshop card for the time the dialog is
 * open; with the import setting "WSC" the import is enabled only while a workshop card is read.
 */
public class WorkshopPage2 extends OptionsPage implements CardDownloadListener
{
	private static final long serialVersionUID = 1L;

	private final WorkshopAddressPanel addressPanel;

	private final String kipas2Import;

	/** Imports a KIPAS export file; null when the import setting is empty. */
	private final JButton importButton;

	public WorkshopPage2(String title, Icon icon, OptionDialog dialog, boolean hasLicense, String kipas2Import)
	{
		super(title, icon);
		addressPanel = new WorkshopAddressPanel(dialog, configuration,
				DriveManager.getInstance().getConfig(ConfigType.ADDRESSXML), hasLicense);
		this.kipas2Import = kipas2Import;
		importButton = kipas2Import == null || kipas2Import.isEmpty() ? null : new JButton(Translations.translate("WORKSHOP.KIPASIMPORT"));
		if (importButton != null)
			importButton.addActionListener(e -> importKipasFile());
		setImportEnabled(WorkshopCardManager.isCardReady());
	}

	@Override
	public void initPanel()
	{
		super.initPanel();
		add(addressPanel, BorderLayout.NORTH);
		if (importButton != null)
		{
			JPanel importPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			importPanel.add(importButton);
			add(importPanel, BorderLayout.CENTER);
		}
		built = true;
	}

	/**
	 * Offers a KIPAS export file and queues one inspection per row for the upload; a file that
	 * cannot be taken shows why.
	 */
	private void importKipasFile()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Translations.translate("WORKSHOP.KIPASIMPORT"));
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		DordaLiaExporter exporter = new DordaLiaExporter(this);
		DordaLiaExporter.ParseResult result = exporter.parseFile(fileChooser.getSelectedFile());
		if (result == DordaLiaExporter.ParseResult.PARSING_OK)
			exporter.start();
		else
			OptionDialogs.showMessageDialog(this, String.format(Translations.translate("WORKSHOP.KIPASIMPORT_" + result), exporter.getFileVersion()),
					Translations.translate("WORKSHOP.KIPASIMPORT"), JOptionPane.ERROR_MESSAGE);
	}

	/** With "WSC" the import needs a read workshop card; any other setting leaves it enabled. */
	private void setImportEnabled(boolean cardRead)
	{
		if (importButton != null)
			SwingUtilities.invokeLater(() -> importButton.setEnabled(cardRead || !"WSC".equals(kipas2Import)));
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
		setImportEnabled(false);
	}

	@Override
	public void onReadStarted()
	{
	}

	@Override
	public void onCardRead(CardInfo cardInfo)
	{
		setImportEnabled(true);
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

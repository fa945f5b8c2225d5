/*
 * Form group for the workshop's identity and address fields, each bound to a configuration key,
 * plus a checkbox that imports address data from a file. updateControls is the shared path:
 * applyState, setCountry and actionPerformed all call it to bind each control to a configuration
 * and set its enabled state. When the panel is licensed and the external-address-file flag is set,
 * the address controls are disabled and read from the imported addressData instead of the main
 * configuration. dispose writes addressData and the ADDRESSXML configuration back.
 */
package app.workshop2;

import app.address.AddressConfig;
import app.calibration.fields.CalibrationSettings;
import app.config.ConfigType;
import app.config.Configuration;
import app.core.DriveManager;
import app.dialog.OptionDialogs;
import app.i18n.Translations;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

@SuppressWarnings("serial")
public class WorkshopAddressPanel extends FieldGroup implements ActionListener
{
    /**
     * Last enable state passed to applyState; setCountry and actionPerformed reuse it when they
     * rebind the controls.
     */
    private boolean enabled = true;

    private boolean licensed;

    /**
     * Address configuration shown in address controls when the external file is in use; replaced
     * on each import and saved in dispose.
     */
    private Configuration addressData;

    protected String country = "";

    protected CheckBoxField addressImportToggle;

    public WorkshopAddressPanel(Component owner, Configuration config, Configuration addressDat, boolean hasLicense)
    {
        super(owner, config);

        configuration = config;

        addressData = addressDat;

        // An empty string stands for a missing country key.
        country = config.getStringOrDefault("workshop.calibration.workshopCountry", "");
        licensed = hasLicense;
        // The constructor relies on createControls having already created addressImportToggle. The
        // toggle is shown only when licensed and the flag, which defaults to false when absent, is
        // set.
        addressImportToggle.setVisible(CalibrationSettings.getFlag("EXTERNEAL_ADDRESSFILE.ACTIV", false) && hasLicense);
    }

    @Override
    protected void createControls(Configuration config)
    {
        // The last argument is this panel, whose actionPerformed runs the file import.
        addressImportToggle = new CheckBoxField(this, true, false, true, "OPTION.WORKSHOP_ADR_IMPORT", "WORKSHOP_ADR_IMPORT",
                this);

        // workshop
        addControl(WorkshopKey.WORKSHOP_BORDER, new TitledBorderControl(this, true, "OPTION.BORDER_WOKSHOP"));
        addControl(WorkshopKey.WORKSHOP_ID_NUMBER,
                new TextFieldControl(this, "workshop.id", config, true, false, "OPTION.WORKSHOP_ID", 8));
        addControl(WorkshopKey.WORKSHOP_ADDRESS_IMPORT, addressImportToggle);
        addControl(WorkshopKey.WORKSHOP_SEALNO,
                new TextFieldControl(this, "workshop.calibration.sealnumber", config, true, true, "OPTION.WORKSHOP_SEAL", 20));
        addControl(WorkshopKey.WORKSHOP_OPTION1, new TextFieldControl(this, "workshop.calibration.option1", config, false,
                "OPTION.WORKSHOP_OPTION1"));
        addControl(WorkshopKey.WORKSHOP_OPTION1B, new TextFieldControl(this, "workshop.calibration.option1b", config, false,
                "OPTION.WORKSHOP_OPTION1B"));
        addControl(WorkshopKey.WORKSHOP_OPTION2, new TextFieldControl(this, "workshop.calibration.option2", config, false,
                "OPTION.WORKSHOP_OPTION2"));
        addControl(WorkshopKey.WORKSHOP_OPTION3, new TextFieldControl(this, "workshop.calibration.option3", config, false,
                "OPTION.WORKSHOP_OPTION3"));
        addControl(WorkshopKey.WORKSHOP_OPTION4, new TextFieldControl(this, "workshop.calibration.option4", config, false,
                "OPTION.WORKSHOP_OPTION4"));
        addControl(WorkshopKey.WORKSHOP_OPTION5, new TextFieldControl(this, "workshop.calibration.option5", config, false,
                "OPTION.WORKSHOP_OPTION5"));
        addControl(WorkshopKey.WORKSHOP_NAME, new TextFieldControl(this, "workshop.calibration.workshopName", config, true,
                true, "OPTION.WORKSHOP_NAME", 36));
        // Passes null where the first name row passes its label key, so this second name line
        // carries no label key of its own.
        addControl(WorkshopKey.WORKSHOP_NAME2,
                new TextFieldControl(this, "workshop.calibration.workshopName2", config, true, true, null, 36));
        addControl(WorkshopKey.WORKSHOP_ADDRESS, new TextFieldControl(this, "workshop.calibration.workshopAddress", config,
                true, true, "OPTION.WORKSHOP_ADDRESS", 36));
        addControl(WorkshopKey.WORKSHOP_ADDRESS2,
                new TextFieldControl(this, "workshop.calibration.workshopAddress2", config, false, true, null, 36));
        // One control covers three keys: country, zip and city. setCountry finds it again through
        // this key.
        addControl(
                WorkshopKey.WORKSHOP_COUNTRY_ZIP_CITY,
                new AddressField(this, "workshop.calibration.workshopCountry", "workshop.calibration.workshopZip",
                        "workshop.calibration.workshopCity", config, true, true, "OPTION.WORKSHOP_COUNTRY_ZIP_CITY"));
        addControl(WorkshopKey.WORKSHOP_PHONE,
                new TextFieldControl(this, "workshop.calibration.workshopPhone", config, true, "OPTION.WORKSHOP_PHONE"));
        addControl(WorkshopKey.WORKSHOP_FAX,
                new TextFieldControl(this, "workshop.calibration.workshopFax", config, true, "OPTION.WORKSHOP_FAX"));
        addControl(WorkshopKey.WORKSHOP_EMAIL,
                new TextFieldControl(this, "workshop.calibration.workshopEmail", config, true, "OPTION.WORKSHOP_EMAIL"));
    }

    public void applyState(boolean enable, boolean hasLicense)
    {
        enabled = enable;
        licensed = hasLicense;

        // The ID field is changed only when this check passes. Its visibility follows the license,
        // and its editability follows the enable flag.
        if (isControlEnabled(WorkshopKey.WORKSHOP_ID_NUMBER, true))
        {
            getControl(WorkshopKey.WORKSHOP_ID_NUMBER).setVisible(hasLicense);
            getControl(WorkshopKey.WORKSHOP_ID_NUMBER).setEnabled(enable);
        }
        updateControls(enable);
    }

    protected void updateControls(boolean enable)
    {
        // The flag is re-read on each call, so a change after a bundle reload applies the next
        // time this runs.
        boolean useAddressDat = licensed && CalibrationSettings.getFlag("EXTERNEAL_ADDRESSFILE.ACTIV", false);
        for (FieldControl componentControl : getControls())
        {
            // Example: licensed and flag set gives disabled address controls bound to addressData,
            // while the other controls follow enable with configuration. When unlicensed, every
            // control follows enable and is bound to configuration.
            if (componentControl.isAddressField() && useAddressDat)
            {
                componentControl.setEnabled(false);
                componentControl.setConfiguration(addressData);
            }
            else
            {
                componentControl.setEnabled(enable);
                componentControl.setConfiguration(configuration);
            }
        }
    }

    public void setCountry(String text)
    {
        country = text;
        FieldControl cc = getControl(WorkshopKey.WORKSHOP_COUNTRY_ZIP_CITY);
        // When the control is not an AddressField, the controls are not rebound here, but the
        // bundle reload and toggle update below still run.
        if (cc instanceof AddressField)
        {
            ((AddressField) cc).setCountry(text);
            updateControls(enabled);
        }
        // The bundle is reloaded before the flag is read again, so toggle visibility uses the
        // freshly loaded values. The updateControls call above ran before this reload.
        CalibrationSettings.loadBundle(true);
        addressImportToggle.setVisible(CalibrationSettings.getFlag("EXTERNEAL_ADDRESSFILE.ACTIV", false) && licensed);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs for every action event from the toggle, whatever its checked state, and always
        // opens the chooser.
        final JFileChooser fileChooser = new JFileChooser();

        final String title = Translations.translate("OPTION.ADDRESS_DATA_IMPORT_DLG_MSG");
        File selectedFile = null;
        int approvedButton = -1;
        final FileFilter fileFilter;

        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle(title);

        // The filter lists only files with the padr extension.
        fileFilter = new FileNameExtensionFilter(Translations.translate("OPTION.ADDRESS_DATA_FILE_DESCRIPTION"), "padr");
        fileChooser.setFileFilter(fileFilter);

        // A null parent means the chooser is not attached to the owner window.
        approvedButton = fileChooser.showDialog(null, Translations.translate("OPTION.ADDRESS_DATA_IMPORT_DLG_BTN"));
        if (approvedButton == JFileChooser.APPROVE_OPTION)
        {
            selectedFile = fileChooser.getSelectedFile();

            // addressData is replaced even when the load reports an error; the error text is
            // stored in the loaded configuration itself.
            addressData = AddressConfig.load(selectedFile.toPath());

            // A null error means success. WRONG_COUNTRY gets its own message, and any other value
            // gets the generic error message.
            String error = addressData.getString("address.last_error");
            if (error != null)
            {
                if (error.equals("WRONG_COUNTRY"))
                {
                    OptionDialogs.showMessageDialog(owner, Translations.translate("OPTION.ADDRESS_DATA_IMPORT_ERROR_WRONG_COUNTRY_MSG"), Translations.translate("OPTION.ADDRESS_DATA_IMPORT_TITLE"),
                            JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    OptionDialogs.showMessageDialog(owner, Translations.translate("OPTION.ADDRESS_DATA_IMPORT_ERROR_MSG"), Translations.translate("OPTION.ADDRESS_DATA_IMPORT_TITLE"), JOptionPane.ERROR_MESSAGE);
                }
            }
            else
            {
                OptionDialogs.showMessageDialog(owner, Translations.translate("OPTION.ADDRESS_DATA_IMPORT_SUCCESSFULL_MSG"), Translations.translate("OPTION.ADDRESS_DATA_IMPORT_TITLE"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
        // Also runs after a cancelled chooser, rebinding the controls to whichever addressData is
        // current.
        updateControls(enabled);
    }

    @Override
    public void dispose()
    {
        // Base disposal runs first, then the imported address data is saved, then the ADDRESSXML
        // configuration is saved if the DriveManager provides one.
        super.dispose();

        if (addressData != null)
        {
            addressData.save();
        }
        Configuration config = DriveManager.getInstance().getConfig(ConfigType.ADDRESSXML);
        if (config != null)
        {
            config.save();
        }
    }

}

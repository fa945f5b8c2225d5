/*
 * Shows a label and three text fields for country, zip code and city on one grid row. Each field
 * is filled from its configuration key when the control is built and written back to that key by
 * dispose. setCountry lets the setup page override the country, and the group and the two flags
 * are handed to FieldControl.
 */
package app.workshop2;

import app.config.Configuration;
import app.i18n.Translations;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * One row of country, zip code and city, each bound to its configuration key. The country follows
 * the one chosen on the setup page.
 */
public class AddressField extends FieldControl
{
    private final String countryKey, zipKey, cityKey;

    private final JLabel label;

    private final JTextField countryField = new JTextField(3), zipField = new JTextField(), cityField = new JTextField();

    public AddressField(FieldGroup group, String countryKey, String zipKey, String cityKey, Configuration config,
            boolean visible, boolean addressField, String labelKey)
    {
        super(group, config, visible, addressField);
        this.countryKey = countryKey;
        this.zipKey = zipKey;
        this.cityKey = cityKey;
        label = new JLabel(Translations.translate(labelKey));
        // Each field is named after its configuration key.
        countryField.setName(countryKey);
        zipField.setName(zipKey);
        cityField.setName(cityKey);
        load();
    }

    public void setCountry(String country)
    {
        countryField.setText(country);
    }

    @Override
    public void addToContainer(int posx, int posy, JComponent container)
    {
        // The row takes four grid columns in a row, starting at posx; with posx 2, the cells are
        // columns 2 to 5.
        place(label, container, posx, posy, 1);
        place(countryField, container, posx + 1, posy, 1);
        place(zipField, container, posx + 2, posy, 1);
        place(cityField, container, posx + 3, posy, 1);
    }

    @Override
    protected void load()
    {
        // A key missing from the configuration leaves its field empty.
        countryField.setText(configuration.getStringOrDefault(countryKey, ""));
        zipField.setText(configuration.getStringOrDefault(zipKey, ""));
        cityField.setText(configuration.getStringOrDefault(cityKey, ""));
    }

    @Override
    public void dispose()
    {
        // This only sets the values and does not write the configuration to disk;
        // WorkshopPage2.save calls configuration.save afterwards.
        configuration.setString(countryKey, countryField.getText());
        configuration.setString(zipKey, zipField.getText());
        configuration.setString(cityKey, cityField.getText());
    }
}

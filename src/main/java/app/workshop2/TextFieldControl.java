/*
 * Binds one configuration string to a labelled text field in a field group. The constructor shows
 * the stored value, setConfiguration reloads it when a different configuration is given, and
 * dispose writes the typed text back under the same key.
 */
package app.workshop2;

import app.config.Configuration;
import app.i18n.Translations;
import app.ui.focus.DigitLimitDocument;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A labelled text field bound to one configuration key.
 */
public class TextFieldControl extends FieldControl
{
    private final String key;

    private final JLabel label;

    private final JTextField field = new JTextField();

    public TextFieldControl(FieldGroup group, String key, Configuration config, boolean visible, String labelKey)
    {
        // Not an address field, and 255 is passed as the document's maxLength.
        this(group, key, config, visible, false, labelKey, 255);
    }

    /**
     * @param labelKey the caption's translation key; null for a continuation line without caption
     */
    public TextFieldControl(FieldGroup group, String key, Configuration config, boolean visible, boolean addressField,
            String labelKey, int maxLength)
    {
        super(group, config, visible, addressField);
        this.key = key;
        // A null labelKey still creates an empty label, which takes column 0 so the field stays
        // aligned with captioned rows.
        this.label = new JLabel(labelKey == null ? "" : Translations.translate(labelKey));
        field.setDocument(new DigitLimitDocument(maxLength));
        field.setName(key);
        // Runs last because it needs both the configuration and the field set up. A missing key
        // shows as empty text.
        load();
    }

    @Override
    public void addToContainer(int posx, int posy, JComponent container)
    {
        place(label, container, posx, posy, 1);
        place(field, container, posx + 1, posy, 3);
    }

    @Override
    protected void load()
    {
        field.setText(configuration.getStringOrDefault(key, ""));
    }

    @Override
    public void dispose()
    {
        // Stores the text even when unchanged, so an emptied field is stored as an empty string.
        configuration.setString(key, field.getText());
    }
}

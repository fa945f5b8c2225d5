/*
 * A form-row control that draws a titled section border and holds no value of its own.
 * addToContainer builds a panel with a gradient-line titled border and adds it to the caller's
 * grid as a row spanning four columns. Enabling, configuration changes and dispose do nothing
 * here, and visibility is forwarded to both the base control and that panel.
 */
package app.workshop2;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import app.config.Configuration;
import app.i18n.Translations;
import app.form.theme.ThemeStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class TitledBorderControl extends FieldControl
{
    private String titleKey;

    private JPanel panel = new JPanel(new BorderLayout());

    public TitledBorderControl(FieldGroup fieldControl, boolean visible, String title)
    {
        // No configuration is passed because this control stores no field value, and
        // setConfiguration ignores any configuration given later.
        super(fieldControl, (Configuration) null, visible, false);
        this.titleKey = title;
    }

    @Override
    public void addToContainer(int posx, int posy, JComponent component)
    {
        // The border is rebuilt and the title translated from titleKey on every call, so adding
        // the control again picks up the current translation.
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                        new PartialGradientLineBorder(new Color[]
                        { ThemeStyles.titleColor, UIDefaultsLookup.getColor("control") }, 3, 1),
                        Translations.translate(this.titleKey), TitledBorder.LEFT, TitledBorder.TOP), BorderFactory
                        .createEmptyBorder(0, 0, 0, 0)));
        // Post-increment places the panel on the row given by posy; only the local copy advances.
        // Gridwidth 4 makes the border row span four columns.
        component.add(panel, new GridBagConstraints(0, posy++, 4, 1, 0.2, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    }

    @Override
    public void dispose()
    {

    }

    @Override
    public void setEnabled(boolean enabled)
    {

    }

    @Override
    public void setVisible(boolean isVisible)
    {
        super.setVisible(isVisible);
        // The panel is the component actually placed in the container, so its visibility is set
        // directly as well as the base state.
        panel.setVisible(isVisible);
    }

    @Override
    public void setConfiguration(Configuration configuration)
    {
    }

}

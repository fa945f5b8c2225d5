/*
 * Puts a captioned check box into one row of a field group. It is bound to no configuration, so
 * its clicks go straight to the given listener, and the inherited show and enable calls reach it
 * once it is placed.
 */
package app.workshop2;

import app.i18n.Translations;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A check box that holds no setting: clicking it hands the action to the listener.
 */
public class CheckBoxField extends FieldControl
{
    private final JCheckBox checkBox;

    public CheckBoxField(FieldGroup group, boolean visible, boolean addressField, boolean enabled, String labelKey,
            String name, ActionListener listener)
    {
        // A null configuration leaves the inherited load and dispose, which do nothing, so no
        // value is ever read or written for this control.
        super(group, null, visible, addressField);
        checkBox = new JCheckBox(Translations.translate(labelKey));
        checkBox.setName(name);
        checkBox.setEnabled(enabled);
        checkBox.addActionListener(listener);
    }

    @Override
    public void addToContainer(int posx, int posy, JComponent container)
    {
        // Column 0 stays empty and the box spans the remaining three of the group's four columns,
        // lining up with the fields of captioned rows.
        place(checkBox, container, posx + 1, posy, 3);
    }
}

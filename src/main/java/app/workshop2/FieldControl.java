package app.workshop2;

import app.config.Configuration;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * One row of a field group, bound to its configuration: it shows the stored values and writes
 * them back on dispose. Showing and enabling apply to all of its components.
 */
public abstract class FieldControl
{
    protected FieldGroup group;

    protected Configuration configuration;

    protected boolean visible;

    private final boolean addressField;

    private final List<JComponent> components = new ArrayList<JComponent>();

    public FieldControl(FieldGroup group, Configuration configuration, boolean visible, boolean addressField)
    {
        this.group = group;
        this.configuration = configuration;
        this.visible = visible;
        this.addressField = addressField;
    }

    /**
     * Adds the control's components to the container in row posy, from column posx on.
     */
    public abstract void addToContainer(int posx, int posy, JComponent container);

    /**
     * Shows the values of the configuration; a control without a value shows nothing.
     */
    protected void load()
    {
    }

    /**
     * Writes the values to the configuration; a control without a value writes nothing.
     */
    public void dispose()
    {
    }

    /**
     * Adds a component of this control to the container at the given cell.
     */
    protected void place(JComponent component, JComponent container, int x, int y, int width)
    {
        component.setVisible(visible);
        container.add(component, new GridBagConstraints(x, y, width, 1, x == 0 ? 0.2 : 0.8, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        components.add(component);
    }

    public void setEnabled(boolean enabled)
    {
        for (JComponent component : components)
            component.setEnabled(enabled);
    }

    public void setVisible(boolean isVisible)
    {
        visible = isVisible;
        for (JComponent component : components)
            component.setVisible(isVisible);
    }

    /**
     * Binds the control to another configuration and shows its values; the same configuration
     * keeps what is typed.
     */
    public void setConfiguration(Configuration configuration)
    {
        if (configuration != this.configuration)
        {
            this.configuration = configuration;
            load();
        }
    }

    /**
     * @return true for a part of the workshop address, which an imported address file supplies
     */
    public boolean isAddressField()
    {
        return addressField;
    }
}

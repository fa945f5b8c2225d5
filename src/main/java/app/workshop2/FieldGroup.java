package app.workshop2;

import app.config.Configuration;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A group of setting controls laid out one row each, in the order they are added, on a grid of
 * four columns.
 */
@SuppressWarnings("serial")
public abstract class FieldGroup extends JPanel
{
    protected Component owner;

    protected Configuration configuration;

    private final Map<WorkshopKey, FieldControl> controls = new LinkedHashMap<WorkshopKey, FieldControl>();

    public FieldGroup(Component owner, Configuration config)
    {
        super(new GridBagLayout());
        this.owner = owner;
        this.configuration = config;
        createControls(config);
    }

    protected abstract void createControls(Configuration config);

    public void addControl(WorkshopKey key, FieldControl control)
    {
        control.addToContainer(0, controls.size(), this);
        controls.put(key, control);
    }

    public FieldControl getControl(WorkshopKey key)
    {
        return controls.get(key);
    }

    /**
     * @return true when the group holds the control, else the given default
     */
    public boolean isControlEnabled(WorkshopKey key, boolean defaultValue)
    {
        return controls.containsKey(key) || defaultValue;
    }

    public Collection<FieldControl> getControls()
    {
        return controls.values();
    }

    /**
     * Writes every control's value to its configuration.
     */
    public void dispose()
    {
        for (FieldControl control : controls.values())
            control.dispose();
    }
}

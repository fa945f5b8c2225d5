/*
 * Event handed to ConfigListener callbacks, carrying the notifying configuration as source plus
 * its ConfigType.
 */
package app.config;

import java.util.EventObject;

public class ConfigEvent extends EventObject
{
	private static final long serialVersionUID = 2499384393065771065L;
	private ConfigType type;
	
	public ConfigEvent(Object source, ConfigType type)
	{
		super(source);
		this.type = type;
	}

	public ConfigType getType()
	{
		return type;
	}
}

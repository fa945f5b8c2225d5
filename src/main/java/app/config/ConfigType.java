/*
 * Kinds of configuration, used as registry keys and event types.
 */
package app.config;

public enum ConfigType
{
	DORDALIA,
	DOWNLOAD,
	INSPECTION,
	RUNTIME,
	ONLINE,
	ARCHIVE,
	PROXY,
	ADDRESSXML;
	
	public static ConfigType[] copyValues()
	{
		return values().clone();
	}
}

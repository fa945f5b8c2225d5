/*
 * Accessor contract for key-value configurations, implemented by AbstractConfig: typed get,
 * get-or-default and set per value type, awaitString for reads that wait until loading ends,
 * listener registration, save, and getAll for a map copy.
 */
package app.config;

import java.nio.file.Path;
import java.util.Map;

public interface Configuration
{
	public boolean isLoaded();

	public String getString(String key);
	
	public String awaitString(String key);
	
	public String getStringOrDefault(String key, String defaultValue);

	public Object setString(String key, String value);

	public Integer getInt(String key);

	public Integer getIntOrDefault(String key, Integer defaultValue);

	public Object setInt(String key, Integer value);

	public Path getPath(String key);
	
	public Path getPathOrDefault(String key, Path defaultValue);

	public Object setPath(String key, Path value);

	public void addListener(ConfigListener listener);

	public Boolean getBooleanOrDefault(String key, boolean defaultValue);

	public Boolean getBoolean(String key);

	public void save();
	
	public Map getAll();
}

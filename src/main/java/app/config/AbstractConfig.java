package app.config;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Base for property-backed configurations. Readers can block in awaitString until the subclass
 * calls markLoaded.
 */
public abstract class AbstractConfig implements Configuration
{
	protected Properties properties = new Properties();

	/**
	 * The latch starts at one, so the first markLoaded releases every waiter. Later calls do
	 * nothing.
	 */
	private CountDownLatch ready = new CountDownLatch(1);
	private Vector listeners = new Vector();
	private ConfigType kind;
	
	protected AbstractConfig(ConfigType kind)
	{
		this.kind = kind;
	}
	
	public ConfigType getKind()
	{
		return kind;
	}
	
	protected void markLoaded()
	{
		ready.countDown();
	}

	@Override
	public boolean isLoaded()
	{
		return ready.getCount() == 0;
	}
		
	/**
	 * @return property value or null
	 */
	@Override
	public String getString(String key)
	{
		return properties.getProperty(key);
	}
	
	@Override
	public String awaitString(String key)
	{
		// This blocks for as long as markLoaded has not run. A config that never calls it keeps
		// the caller waiting.
		awaitLoaded();
		return properties.getProperty(key);
	}
	
	/**
	 * @return property value or given default
	 */
	@Override
	public String getStringOrDefault(String key, String defaultValue)
	{
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * @param value no validation
	 * @return Previous value of the specified key in this property list, or null if it did not have one.
	 */
	@Override
	public Object setString(String key, String value)
	{
		return properties.setProperty(key, value);
	}
	
	/**
	 * @return property value or null
	 */
	@Override
	public Integer getInt(String key)
	{
		Integer ret = null;
		String value = properties.getProperty(key);
		if (value != null)
		{
			try
			{
				// The value is not trimmed. "12" gives 12, but " 12" or "1.5" throws and yields
				// null.
				ret = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				ret = null;
			}
		}
		
		return ret; 
	}
	
	/**
	 * @return property value or given default
	 */
	@Override
	public Integer getIntOrDefault(String key, Integer defaultValue)
	{
		Integer ret = getInt(key);
		if (ret == null)
		{
			ret = defaultValue;
		}
		return ret;
	}

	/**
     * @param value no validation
	 * @return Previous value of the specified key in this property list, or null if it did not have one.
	 */
	@Override
	public Object setInt(String key, Integer value)
	{
		// A null value throws NullPointerException.
		return properties.setProperty(key, value.toString());
	}
	
	/**
	 * @return property value or given default
	 */
	@Override
	public Boolean getBooleanOrDefault(String key, boolean defaultValue)
	{
		Boolean ret = getBoolean(key);
		if (ret == null)
		{
			ret = defaultValue;
		}
		return ret;
	}	
	
	/**
	 * @return property value or null
	 */
	@Override
	public Boolean getBoolean(String key)
	{
		Boolean ret = null;
		String value = properties.getProperty(key);
		if (value != null)
		{
			try
			{
				// Only "true" in any case, after trimming, gives TRUE. Any other present value,
				// such as "yes" or "", gives FALSE, not null.
				ret = value.trim().equalsIgnoreCase("true");
			}
			catch (NumberFormatException e)
			{
				ret = null;
			}
		}
		
		return ret; 
	}	
	
	/**
	 * @return property value or null
	 */
	@Override
	public Path getPath(String key)
	{
		Path ret = null;
		String value = properties.getProperty(key);
		// An empty value counts as unset, which matches setPath(key, null) storing "".
		if (value != null && !value.isEmpty())
		{
			ret = Paths.get(value);
		}
	
		return ret;
	}
	
	/**
	 * @return property value or given default
	 */
	@Override
	public Path getPathOrDefault(String key, Path defaultValue)
	{
		Path ret = getPath(key);
		if (ret == null)
		{
			ret = defaultValue;
		}
		return ret;
	}

	/**
	 * saves the absolute path
	 * @param value no validation
	 * @return Previous value of the specified key in this property list, or null if it did not have one.
	 */
	@Override
	public Object setPath(String key, Path value)
	{
		if (value == null)
		{
			return properties.setProperty(key, "");
		}
		// A relative path is resolved against the working directory at the time of this call.
		return properties.setProperty(key, value.toAbsolutePath().toString());
	}

	@Override
	public void addListener(ConfigListener listener)
	{
		synchronized (listeners)
		{
			listeners.addElement(listener);
		}
	}
	
	protected void notifyListeners()
	{
		if (listeners != null && !listeners.isEmpty())
		{
			ConfigEvent event = new ConfigEvent(this, getKind());
			// The array is copied under the lock and the listeners are called outside it. A
			// listener added during notification is first called on the next round.
			ConfigListener[] targets = new ConfigListener[0];
			synchronized (listeners)
			{
				targets = (ConfigListener[]) listeners.toArray(targets);
			}
			for (ConfigListener listener : targets)
			{
				listener.onConfigChanged(event);
			}
		}
	}

	@Override
	public Map getAll()
	{
		// This is a snapshot copy, so later property changes do not show in the returned map.
		Map params = new HashMap();
		for (Object key : properties.keySet())
		{
			params.put((String)key, properties.getProperty((String)key));
		}
		return params;
	}

	protected void awaitLoaded()
	{
		try
		{
			// An interrupt ends the wait early, possibly before loading, and the thread's
			// interrupt status is left cleared.
			ready.await();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}	
	}
}

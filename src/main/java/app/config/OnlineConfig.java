/*
 * Holds the online server settings: a server URL given as a JVM system property takes precedence,
 * otherwise config/OnlineProp.prop under the root is loaded if it exists. Either way the instance
 * is marked loaded in the constructor. save writes nothing, so values changed through setters last
 * only while the process runs.
 */
package app.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

public class OnlineConfig extends AbstractConfig
{
	public static final String SERVER_URL_KEY = "dordalia.online.serverurl";
	private Path configFile = null;

	public OnlineConfig(Path path) 
	{
		super(ConfigType.ONLINE);
		
		// a server URL given as system property takes precedence over the configuration file
		String serverUrl = System.getProperty(SERVER_URL_KEY, "");
		if (serverUrl.isEmpty())
		{
			configFile =  path.resolve("config").resolve("OnlineProp.prop");
			
			Charset charset = Charset.forName("UTF-8");

			if (Files.exists(configFile))
			{
				try (BufferedReader in = Files.newBufferedReader(configFile, charset))
				{
					properties.load(in);				
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			markLoaded();
		}
		else
		{
			// Nothing is read on this path.
			setString(SERVER_URL_KEY, serverUrl);
			markLoaded();
		}
	}

	@Override
	public void save()
	{
	}
}

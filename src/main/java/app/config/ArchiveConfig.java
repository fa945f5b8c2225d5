/*
 * Loads archive settings from config/KeyToolsProp.prop under a given root and writes them back on
 * save. The ready state is set only after a successful load or after save, so awaitString on an
 * instance built without that file blocks until save is called.
 */
package app.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Archive settings read from the same KeyToolsProp.prop as DordaLiaConfig.
 */
public class ArchiveConfig extends AbstractConfig
{
	private Path configFile = null;

	public ArchiveConfig(Path path)
	{
		super(ConfigType.ARCHIVE);

		Path configPath = path.resolve("config");
		configFile = configPath.resolve("KeyToolsProp.prop");
		
		// Only the last path element is created, so the root must already exist; a failure here
		// only prints the trace, and a later save fails the same way.
		if (!Files.exists(configPath))
		{
			try
			{
				Files.createDirectory(configPath);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}

		Charset charset = Charset.forName("UTF-8");
		
		if (Files.exists(configFile))
		{
			try (BufferedReader in = Files.newBufferedReader(configFile, charset))
			{
				properties.load(in);
				markLoaded();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void save()
	{
		saveToFile();
		markLoaded();
	}

	private void saveToFile()
	{
		Charset charset = Charset.forName("UTF-8");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		Date date = new Date();
		if (configFile != null)
		{
			// save to file
			try (BufferedWriter out = Files.newBufferedWriter(configFile, charset))
			{
				properties.store(out, df.format(date));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}

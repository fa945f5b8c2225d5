package app.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Settings kept in a file of the start drive's config folder. The file is read once the runtime
 * config tells where that folder is; until then readers of awaitString wait.
 */
public abstract class DriveFileConfig extends AbstractConfig implements ConfigListener
{
	private final String fileName;
	private Path configFile = null;

	protected DriveFileConfig(ConfigType kind, String fileName)
	{
		super(kind);
		this.fileName = fileName;
	}

	@Override
	public void onConfigChanged(ConfigEvent event)
	{
		if (configFile == null)
			loadFrom(((Configuration) event.getSource()).getPath(RuntimeConfig.CONFIG_PATH_KEY));
	}

	/**
	 * Reads the file from the given config folder; a missing file keeps the defaults.
	 */
	protected void loadFrom(Path configPath)
	{
		if (configPath == null)
			return;
		configFile = configPath.resolve(fileName);
		if (Files.exists(configFile))
		{
			try (BufferedReader in = Files.newBufferedReader(configFile, StandardCharsets.UTF_8))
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

	@Override
	public void save()
	{
		if (configFile == null)
			return;
		try (BufferedWriter out = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8))
		{
			properties.store(out, null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

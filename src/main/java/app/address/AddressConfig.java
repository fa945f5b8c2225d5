package app.address;

import app.config.ConfigType;
import app.config.Configuration;
import app.config.DordaLiaConfig;
import app.config.DriveFileConfig;
import app.core.DriveManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Workshop address settings of the start drive (config/AddressProp.prop), a licensed feature. An
 * address file (*.padr) is a Java properties XML file with the workshop.calibration.* address keys
 * of the workshop config, its country under workshop.calibration.workshopCountry.
 */
public class AddressConfig extends DriveFileConfig
{
	public static final String LAST_ERROR_KEY = "address.last_error";

	private final boolean licensed;

	public AddressConfig(boolean licensed)
	{
		super(ConfigType.ADDRESSXML, "AddressProp.prop");
		this.licensed = licensed;
	}

	/**
	 * Imports an address file into the drive's address settings, which are returned. A file that
	 * cannot be read or is for another country than the workshop's changes nothing: the returned
	 * settings then hold only the error under address.last_error (READ_ERROR or WRONG_COUNTRY).
	 */
	public static Configuration load(Path addressFile)
	{
		Properties read = new Properties();
		String error = null;
		try (InputStream in = Files.newInputStream(addressFile))
		{
			read.loadFromXML(in);
			String workshopCountry = DriveManager.getInstance().getConfig(ConfigType.DORDALIA)
					.getStringOrDefault(DordaLiaConfig.COMMON_COUNTRY, "");
			if (!workshopCountry.equalsIgnoreCase(read.getProperty(DordaLiaConfig.WORKSHOP_COUNTRY, "")))
				error = "WRONG_COUNTRY";
		}
		catch (IOException e)
		{
			error = "READ_ERROR";
		}
		if (error != null)
		{
			AddressConfig failed = new AddressConfig(false);
			failed.setString(LAST_ERROR_KEY, error);
			return failed;
		}
		AddressConfig config = (AddressConfig) DriveManager.getInstance().getConfig(ConfigType.ADDRESSXML);
		config.properties.clear();
		config.properties.putAll(read);
		return config;
	}
}

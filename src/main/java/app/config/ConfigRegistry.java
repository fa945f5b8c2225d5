/*
 * Builds seven configurations at startup from one root path and the license state, and indexes
 * them by ConfigType for lookup through getConfig. Listeners are attached to the runtime
 * configuration before registration, so a RuntimeConfig save reaches the download, inspection and
 * address configurations.
 */
package app.config;

import app.address.AddressConfig;
import app.core.DriveManager;
import app.download.DownloadConfig;
import workshop.quickcheck.InspectionConfig;
import java.nio.file.Path;
import java.util.Hashtable;
import proxy.ProxySettings;

public class ConfigRegistry
{
	private Hashtable configs = new Hashtable();
	
	public ConfigRegistry(Path workshopkeyPath, DriveManager workshopKey)
	{
		boolean dordaLiaIsLicensed = workshopKey.getLicenseKey().isLicensed(21,2);
		RuntimeConfig confRuntime = new RuntimeConfig(workshopkeyPath);
		DordaLiaConfig confDordaLia = new DordaLiaConfig(workshopkeyPath);
		ProxySettings proxyConfiguration = new ProxySettings(workshopkeyPath);
		DownloadConfig confDownload = new DownloadConfig();
		InspectionConfig confInspection = new InspectionConfig();
		OnlineConfig confOnline = new OnlineConfig(workshopkeyPath);
		AddressConfig confAdr = new AddressConfig(dordaLiaIsLicensed);

		confRuntime.addListener(confDownload);
		confRuntime.addListener(confInspection);
		confRuntime.addListener(confAdr);
		
		register(confRuntime);
		register(confDordaLia);
		register(proxyConfiguration);
		register(confDownload);
		register(confInspection);
		register(confOnline);
		register(confAdr);
	}
	
	public Configuration getConfig(ConfigType kind)
	{
		return (Configuration)configs.get(kind);
	}

	/**
	 * Keys by the kind each configuration reports, so two instances of the same kind leave only
	 * the later one in the table.
	 */
	private void register(AbstractConfig conf)
	{
		configs.put(conf.getKind(), conf);
	}
}

/*
 * Holds paths derived from the root given to the constructor instead of from a file; the remaining
 * keys get values only when callers set them. save persists nothing and only notifies registered
 * listeners with a RUNTIME event, which is how the configurations that ConfigRegistry attaches
 * learn of changes.
 */
package app.config;

import java.nio.file.Path;
import java.nio.file.Paths;

public class RuntimeConfig extends AbstractConfig
{
	public static String ROOT_PATH_KEY = "runtime.root.path.workshopkey";
	public static String CONFIG_PATH_KEY = "runtime.root.path.workshopkey.config";
	public static String JASPER_PATH_KEY = "runtime.root.path.workshopkey.Jasper";
	public static String SUPPORT_PATH_KEY = "runtime.root.path.workshopkey.Support";
	public static String DOWNLOAD_PATH_KEY = "runtime.root.path.download";
	public static String SDCARD_PATH_KEY = "runtime.root.path.sdcard";
	public static String ARCHIVE_DB_PATH_KEY = "runtime.root.path.archive.db";
	public static String ARCHIVE_STORAGE_PATH_KEY = "runtime.root.path.archive.storage";
	public static String ARCHIVE_USING_PATH_KEY = "runtime.root.path.archive.using";

	public static final String PROGRAM_DATA_PATH_KEY = "runtime.path.programmdata";

	public static String SERIAL_KEY = "runtime.key.serial";
	public static String HW_SERIAL_KEY = "runtime.key.hw_serial";

	public RuntimeConfig(Path path)
	{
		super(ConfigType.RUNTIME);
		
		String root = path.toString();
		
		// setPath stores absolute paths, so a relative root such as data is resolved against the
		// working directory; the three subfolders are built from the same root string.
		setPath(ROOT_PATH_KEY, path);
		setPath(CONFIG_PATH_KEY, Paths.get(root, "config"));
		setPath(JASPER_PATH_KEY, Paths.get(root, "Jasper"));
		setPath(SUPPORT_PATH_KEY, Paths.get(root, "Support"));
		
		markLoaded();
	}

	@Override
	public void save()
	{
		notifyListeners();
	}
}

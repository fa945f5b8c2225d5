/*
 * Loads the main workshop settings from config/KeyToolsProp.prop under a given root, the same file
 * ArchiveConfig reads, and applies the stored country and language as the JVM default locale. If
 * the file is missing, the current default locale is written to a new file instead. The instance
 * is marked loaded at the end of the constructor, so awaitString does not block on it afterwards.
 * save rewrites the whole file from the in-memory properties, and since ArchiveConfig also
 * rewrites the whole file, whichever saves last determines its content.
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
import java.util.Locale;

public class DordaLiaConfig extends AbstractConfig
{
	/**
	 * Property keys stored in KeyToolsProp.prop; only the two common keys are interpreted by this
	 * class, to set the default locale, while the others are read and written by callers through
	 * the Configuration getters and setters.
	 */
	public static final String COMMON_COUNTRY = "workshopkey.common.country";
	public static final String COMMON_LANGUAGE = "workshopkey.common.language";
	public static final String WORKSHOP_FAX = "workshop.calibration.workshopFax";
	public static final String WORKSHOP_ADDRESS = "workshop.calibration.workshopAddress";
	public static final String WORKSHOP_ADDRESS2 = "workshop.calibration.workshopAddress2";
	public static final String WORKSHOP_PHONE = "workshop.calibration.workshopPhone";
	public static final String SEAL_NUMBER = "workshop.calibration.sealnumber";
	public static final String WORKSHOP_CITY = "workshop.calibration.workshopCity";
	public static final String WORKSHOP_EMAIL = "workshop.calibration.workshopEmail";
	public static final String WORKSHOP_COUNTRY = "workshop.calibration.workshopCountry";
	public static final String WORKSHOP_NAME = "workshop.calibration.workshopName";
	public static final String WORKSHOP_NAME2 = "workshop.calibration.workshopName2";
	public static final String NAME_AUTHORITY = "workshop.calibration.nameAuthority";
	public static final String WORKSHOP_ZIP = "workshop.calibration.workshopZip";
	public static final String CALIBRATION_OPTION1 = "workshop.calibration.option1";
	public static final String CALIBRATION_OPTION1B = "workshop.calibration.option1b";
	public static final String CALIBRATION_OPTION2 = "workshop.calibration.option2";
	public static final String CALIBRATION_OPTION3 = "workshop.calibration.option3";
	public static final String CALIBRATION_OPTION4 = "workshop.calibration.option4";
	public static final String CALIBRATION_OPTION5 = "workshop.calibration.option5";
	public static final String COM_PORT = "workshop.calibration.comPort";
	public static final String BLUETOOTH_ACTIVATED = "workshop.calibration.bluetooth.isActivated";
	public static final String ARCHIVE_PATH = "workshop.archive.path";
	public static final String QUICKCHECK_PATH = "workshop.quickcheck.path";
	public static final String ARCHIVE_TOKEN = "workshop.archive.token";
	public static final String WORKSHOP_ID = "workshop.id";
	public static final String LAST_CARD_ID = "workshop.lastcardid";
	public static final String VIEWER_EXPORT_PATH = "viewer.export.path";
	public static final String X_VALIDATION_PLATE = "option.dialog.xParameterValidationPlate";
	public static final String Y_VALIDATION_PLATE = "option.dialog.yParameterValidationPlate";
	public static final String UPDATE_ACTIVATED = "option.dialog.update.activated";
	public static final String EJECT_DRIVES_ACTIVATED = "option.dialog.ejectdrives.activated";
	public static final String INTERVENTION_E1 = "workshop.refference.procedure.intervention.E1";
	public static final String INTERVENTION_IP = "workshop.refference.procedure.intervention.IP";
	public static final String INTERVENTION_IPAI = "workshop.refference.procedure.intervention.IPAI";
	public static final String INTERVENTION_IC = "workshop.refference.procedure.intervention.IC";
	public static final String INTERVENTION_VP = "workshop.refference.procedure.intervention.VP";
	public static final String INTERVENTION_ICA = "workshop.refference.procedure.intervention.ICA";
	public static final String PROCEDURE_INSTRUMENT = "workshop.refference.procedure.instrument";
	
	/**
	 * Set once in the constructor to config/KeyToolsProp.prop under the root; saveToFile writes to
	 * this file.
	 */
	private Path configFile = null;

	public DordaLiaConfig(Path path)
	{
		super(ConfigType.DORDALIA);

		Path configPath = path.resolve("config");
		configFile = configPath.resolve("KeyToolsProp.prop");
		
		// The directory is created up front so that the first-run saveToFile below can create the
		// file inside it; a failure only prints a trace.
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
				
				// properties may overwrite the operating systems locale
				Locale locale = Locale.getDefault();
				// Each missing key falls back on its own to the current default: a file holding
				// only language de, read on a system whose locale is en_US, gives the locale
				// de_US.
				String country = properties.getProperty(COMMON_COUNTRY, locale.getCountry());
				String language = properties.getProperty(COMMON_LANGUAGE, locale.getLanguage());
				// Changing the default locale affects locale-sensitive code that runs after this
				// constructor anywhere in the JVM.
				Locale.setDefault(new Locale (language, country));
			}
			catch (IOException e)
			{
				// On a read error the locale is left unchanged and the instance still becomes
				// loaded, holding whatever entries load added before failing.
				e.printStackTrace();
			}
		}
		else
		{
			// properties are set to the same as the operating systems locale
			Locale locale = Locale.getDefault();
			
			// Seeding the new file with the current locale makes the next start restore this
			// locale even if the system default has changed.
			properties.setProperty(COMMON_COUNTRY, locale.getCountry());
			properties.setProperty(COMMON_LANGUAGE, locale.getLanguage());
			saveToFile();
		}
		// Runs on both branches and after read errors, so callers waiting in awaitString are
		// released as soon as construction finishes.
		markLoaded();
	}

	@Override
	public void save()
	{
		// Unlike ArchiveConfig.save, this leaves the ready latch alone, since the constructor
		// already released it, and notifies no listeners.
		saveToFile();
	}

	private void saveToFile()
	{
		Charset charset = Charset.forName("UTF-8");
		// The timestamp, to the minute, becomes the comment line that Properties.store writes
		// above the entries.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		Date date = new Date();
		if (configFile != null)
		{
			// save to file
			try (BufferedWriter out = Files.newBufferedWriter(configFile, charset))
			{
				// The writer opened above truncates the existing file, so the full property set,
				// including keys this class does not define, is rewritten each time.
				properties.store(out, df.format(date));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}

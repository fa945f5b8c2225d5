package license;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.regex.Pattern;

import app.config.ConfigType;
import app.config.Configuration;
import app.core.DriveManager;
import keys.KeyFormatException;
import keys.KeyIoException;

/**
 * The licence key of the start drive, built from its serial. It grants a feature only through a
 * validated licence.
 */
public class SerialKey
{
	private static final Pattern FORMAT = Pattern.compile("[A-Za-z0-9][A-Za-z0-9-]*");

	/** The program password, kept in the workshop config as "salt:SHA-256(salt + password)" in hex. */
	private static final String PASSWORD_KEY = "workshopkey.password";

	private final String key;

	/** A set password locks the program until it is given in this run. */
	private boolean unlocked = false;

	public SerialKey(String serial) throws KeyFormatException, KeyIoException, IOException
	{
		String trimmed = serial == null ? "" : serial.trim();
		if (!FORMAT.matcher(trimmed).matches())
			throw new KeyFormatException("Malformed serial: " + serial);
		key = trimmed;
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * The hardware serial is read from the start drive's device, which this platform does not
	 * offer.
	 */
	public String getHardwareSerial() throws SerialKeyException
	{
		throw new SerialKeyException("No hardware serial for key " + key);
	}

	/**
	 * No licence validates this key here, so it stays invalid.
	 */
	public boolean isInvalid()
	{
		return true;
	}

	/**
	 * True only for a feature of a validated licence; no licence grants a feature here.
	 */
	public boolean isLicensed(int module, int subModule)
	{
		return false;
	}

	public boolean isFeatureLicensed(int module, int subModule)
	{
		return isLicensed(module, subModule);
	}

	public boolean isPasswordSet()
	{
		return !passwordConfig().getStringOrDefault(PASSWORD_KEY, "").isEmpty();
	}

	public boolean isLocked()
	{
		return isPasswordSet() && !unlocked;
	}

	/**
	 * Checks the password and unlocks the program for this run.
	 */
	public void unlock(String password) throws SerialKeyException
	{
		String stored = passwordConfig().getStringOrDefault(PASSWORD_KEY, "");
		int colon = stored.indexOf(':');
		if (colon < 0 || !stored.substring(colon + 1).equals(hash(stored.substring(0, colon), password)))
			throw new SerialKeyException("Wrong password");
		unlocked = true;
	}

	public void setPassword(String password) throws SerialKeyException
	{
		if (isPasswordSet())
			throw new SerialKeyException("A password is already set");
		storePassword(password);
	}

	public void changePassword(String oldPassword, String newPassword) throws SerialKeyException
	{
		unlock(oldPassword);
		storePassword(newPassword);
	}

	public void removePassword() throws SerialKeyException
	{
		if (isLocked())
			throw new SerialKeyException("The password is locked");
		Configuration config = passwordConfig();
		config.setString(PASSWORD_KEY, "");
		config.save();
	}

	private void storePassword(String password) throws SerialKeyException
	{
		if (password == null || password.isEmpty())
			throw new SerialKeyException("Empty password");
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		String saltHex = HexFormat.of().formatHex(salt);
		Configuration config = passwordConfig();
		config.setString(PASSWORD_KEY, saltHex + ":" + hash(saltHex, password));
		config.save();
		unlocked = true;
	}

	private static String hash(String salt, String password) throws SerialKeyException
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return HexFormat.of().formatHex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new SerialKeyException(e.getMessage());
		}
	}

	private static Configuration passwordConfig()
	{
		return DriveManager.getInstance().getConfig(ConfigType.DORDALIA);
	}
}

package dialog;

import java.util.Vector;

import app.core.DriveManager;
import calibration.CalibrationRecord;
import card.workshop.CardDownloadListener;
import card.workshop.WorkshopCardManager;
import equipment.CardInfo;
import identification.Identification;

/**
 * The session that unlocks card-protected dialogs: it is unlocked while a workshop card has been
 * read, and locked again when the card is removed.
 */
public class DialogSession implements CardDownloadListener
{
	private static DialogSession instance = null;
	private static final Vector listeners = new Vector();
	private static final Vector licenseStateListeners = new Vector();
	private static boolean unlocked = false;

	/**
	 * Starts following the workshop card.
	 */
	public static synchronized void initialize()
	{
		if (instance == null)
		{
			instance = new DialogSession();
			WorkshopCardManager.addListener(instance);
			refresh();
		}
	}

	public static void register(DialogListener listener)
	{
		listeners.addElement(listener);
	}

	public static void addListener(LicenseStateListener listener)
	{
		licenseStateListeners.addElement(listener);
	}

	public static void removeListener(LicenseStateListener listener)
	{
		licenseStateListeners.removeElement(listener);
	}

	/**
	 * Takes the state from the workshop card now present.
	 */
	public static void refresh()
	{
		setUnlocked(WorkshopCardManager.hasIdentification());
	}

	public static boolean isUnlocked()
	{
		return unlocked;
	}

	/**
	 * Without the licensed feature a dialog is always editable, with it only while unlocked.
	 */
	public static boolean canEdit()
	{
		return !DriveManager.getInstance().getLicenseKey().isFeatureLicensed(21, 2) || unlocked;
	}

	private static void setUnlocked(boolean state)
	{
		boolean changed;
		synchronized (DialogSession.class)
		{
			changed = unlocked != state;
			unlocked = state;
		}
		if (changed)
		{
			DialogEvent event = new DialogEvent(DialogSession.class, state);
			for (Object listener : listeners.toArray())
				((DialogListener) listener).onDialogEvent(event);
			for (Object listener : licenseStateListeners.toArray())
			{
				if (state)
					((LicenseStateListener) listener).unlockLicensedPages();
				else
					((LicenseStateListener) listener).lockLicensedPages();
			}
		}
	}

	@Override
	public void onCardRemoved()
	{
		setUnlocked(false);
	}

	@Override
	public void onReadStarted()
	{
	}

	@Override
	public void onCardRead(CardInfo cardInfo)
	{
	}

	@Override
	public void onIdentificationRead(Identification identification)
	{
		setUnlocked(true);
	}

	@Override
	public void onCalibrationRecord(CalibrationRecord calibrationRecord, int pos)
	{
	}

	@Override
	public void onError(String message)
	{
	}

	@Override
	public void onReset()
	{
		setUnlocked(false);
	}
}

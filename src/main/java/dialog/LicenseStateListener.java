package dialog;

import java.util.EventListener;

/**
 * Told when the dialog session locks or unlocks the card-protected pages.
 */
public interface LicenseStateListener extends EventListener
{
	public void lockLicensedPages();

	public void unlockLicensedPages();
}

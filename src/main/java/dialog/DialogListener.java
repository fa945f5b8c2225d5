package dialog;

import java.util.EventListener;

/**
 * Told when the dialog session is locked or unlocked.
 */
public interface DialogListener extends EventListener
{
	public void onDialogEvent(DialogEvent event);
}

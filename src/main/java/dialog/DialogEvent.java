package dialog;

import java.util.EventObject;

/**
 * The dialog session changed; isUnlocked gives the new state.
 */
public class DialogEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final boolean unlocked;

	public DialogEvent(Object source, boolean unlocked)
	{
		super(source);
		this.unlocked = unlocked;
	}

	public boolean isUnlocked()
	{
		return unlocked;
	}
}

package tacho.app;

public interface CardCallback {
	public void onError(String message, short errorcode);
	/**
	 * Returns the PIN as characters, for the task that requests it.
	 */
	public char[] requestPin(Annex1bTask task);
}

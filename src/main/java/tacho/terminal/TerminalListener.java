/*
 * Four callbacks: ready, connected, an error with its code, and disconnected.
 */
package tacho.terminal;

public interface TerminalListener {
	public void onReady();

	public void onConnected();

	public void onError(String message, short errorCode);

	public void onDisconnected();
}

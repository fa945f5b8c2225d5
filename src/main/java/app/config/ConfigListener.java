/*
 * Callback that notifyListeners invokes with one ConfigEvent per registered listener.
 */
package app.config;

import java.util.EventListener;

public interface ConfigListener extends EventListener
{
	public void onConfigChanged(ConfigEvent event);
}

package app.module;

import app.common.ModuleContent;
import app.common.ModuleInfo;
import app.common.ModulePanel;

/**
 * Interface definition for modules that create their own gui.
 */
public interface Module extends ModuleInfo
{
	public ModulePanel createPanel();
	public ModuleContent createContent();
	/**
	 * ReminderModule always returns true here.
	 */
	public boolean isAvailable();
	public void refresh();
}

package app.common;

import javax.swing.ImageIcon;

/**
 * What the main window shows of a module: its name, button text, tool tip and icon. The target
 * is the name a module button selects.
 */
public interface ModuleInfo
{
	public String getModuleName();
	public ImageIcon getIcon();
	public String getText();
	public String getToolTip();

	public default String getTarget()
	{
		return getModuleName();
	}
}

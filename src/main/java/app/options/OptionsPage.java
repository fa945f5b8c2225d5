package app.options;

import app.config.ConfigType;
import app.config.Configuration;
import app.core.DriveManager;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

import java.awt.BorderLayout;

import javax.swing.Icon;

/**
 * Base of the pages of the options dialog. The content of a page is built by initPanel when the
 * page is first shown.
 */
public abstract class OptionsPage extends AbstractDialogPage implements PageListener
{
	private static final long serialVersionUID = 1L;

	/** The workshop settings (KeyToolsProp.prop). */
	protected Configuration configuration = DriveManager.getInstance().getConfig(ConfigType.DORDALIA);

	/** The download settings, holding the file naming scheme. */
	protected Configuration settings = DriveManager.getInstance().getConfig(ConfigType.DOWNLOAD);

	protected Configuration runtimeConfig = DriveManager.getInstance().getConfig(ConfigType.RUNTIME);

	/** A naming scheme can be chosen only where the download settings hold it. */
	protected boolean fileFormatsEnabled = settings != null;

	/** True once the content is built; a page never shown saves nothing. */
	protected boolean built = false;

	public OptionsPage(String title, Icon icon)
	{
		super(title, icon);
	}

	@Override
	public void lazyInitialize()
	{
		initPanel();
	}

	public void initPanel()
	{
		setLayout(new BorderLayout());
	}

	@Override
	public void pageEventFired(PageEvent e)
	{
	}
}

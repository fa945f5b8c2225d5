package app.common;

import java.awt.BorderLayout;

import filter.Filter;
import panels.LeftPanel;
import view.ReportComponent;

/**
 * A module's part of the main window's left area. A module that works on the archive shows there
 * the archive's containers its filter matches.
 */
public class ModulePanel extends LeftPanel
{
	private static final long serialVersionUID = 1L;

	private ReportComponent panelView = null;
	private final ModuleActions actions = new ModuleActions();

	public ModulePanel()
	{
	}

	/**
	 * The two flags are false in the one archive view the program builds, which has no behaviour
	 * behind them.
	 */
	public ModulePanel(Filter filter, String title, boolean flag1, boolean flag2)
	{
		panelView = new ReportComponent(filter, title);
		add(panelView, BorderLayout.CENTER);
		add(actions, BorderLayout.SOUTH);
	}

	/**
	 * Null for a module without an archive view.
	 */
	public ReportComponent getPanelView()
	{
		return panelView;
	}

	public ModuleActions getActions()
	{
		return actions;
	}

	/**
	 * Reads the archive view's containers again.
	 */
	public void prepare()
	{
		if (panelView != null)
			panelView.update();
	}
}

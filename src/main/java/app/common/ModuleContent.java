package app.common;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import panels.RightPanel;

/**
 * A module's content in the main window's right area: its function buttons on the left, its
 * content beside them.
 */
public class ModuleContent extends RightPanel
{
	private static final long serialVersionUID = 1L;

	private final FunctionPanel functionPanel = new FunctionPanel();
	private JComponent content = null;

	public ModuleContent()
	{
		add(functionPanel, BorderLayout.WEST);
	}

	public FunctionPanel getFunctionPanel()
	{
		return functionPanel;
	}

	public void setContent(JComponent newContent)
	{
		if (content != null)
			remove(content);
		content = newContent;
		add(content, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}

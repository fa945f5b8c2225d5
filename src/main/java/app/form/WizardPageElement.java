/*
 * Represents one page of a form: a border-layout panel with a grid bag content panel pinned to its
 * north edge. The page's elements stack in rows at the top, and leftover height stays empty below
 * them.
 */
package app.form;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A page of a form: its elements one below the other, at the top of the page.
 */
public class WizardPageElement extends FormElement.PanelElement {
	private final JPanel page = new JPanel(new BorderLayout());
	private final JPanel content = new JPanel(new GridBagLayout());
	private String title;

	public WizardPageElement(int number) {
		super("WIZARDPAGE");
		// The page number is the title until the definition sets one.
		title = Integer.toString(number);
		page.add(content, BorderLayout.NORTH);
	}

	@Override
	protected JComponent getPanel() {
		return page;
	}

	@Override
	protected JPanel getContent() {
		return content;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setClickListener(ElementListener listener) {
		// Stores the listener but registers no component, so the page itself reports no mouse
		// events.
		listenTo(listener);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		// Unlike cell, fills its whole cell in both directions without margins.
		return new GridBagConstraints[] { new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0) };
	}
}

/*
 * Shows a group of form elements inside a panel with a titled border; the title from the
 * definition becomes the border's text. Children added through addElement go straight into that
 * same bordered panel, each in its own row of its grid bag layout.
 */
package app.form;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A titled frame around elements, one below the other, as wide as the page.
 */
public class GroupBoxElement extends FormElement.PanelElement {
	private final TitledBorder border = new TitledBorder("");
	private final JPanel box = new JPanel(new GridBagLayout());

	public GroupBoxElement() {
		super("GROUPBOX");
		box.setBorder(border);
	}

	@Override
	protected JComponent getPanel() {
		return box;
	}

	@Override
	protected JPanel getContent() {
		return box;
	}

	@Override
	public void setTitle(String title) {
		border.setTitle(title);
	}

	@Override
	public String getTitle() {
		return border.getTitle();
	}

	@Override
	public void setClickListener(ElementListener listener) {
		listenTo(listener, box);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		// Spans three columns, as wide as a TextAreaElement's caption plus its two-column field,
		// and takes the extra width of the row.
		return new GridBagConstraints[] { cell(0, 3, 1.0, GridBagConstraints.HORIZONTAL) };
	}
}

/*
 * Pairs a caption label with a scrolling three-row text area whose text is the element's value,
 * reported under the definition's key prefix. The text area tracks the mandatory flag itself, so
 * isChecked is true only while it is mandatory, enabled and blank.
 */
package app.form;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import app.form.swing.LockableTextArea;

/**
 * A caption with a multi-line text beside it.
 */
public class TextAreaElement extends FormElement {
	private final JLabel titleLabel = new JLabel();
	private final LockableTextArea textArea = new LockableTextArea();
	private final JScrollPane scrollPane = new JScrollPane(textArea);

	public TextAreaElement() {
		super("TEXTAREA");
		textArea.setRows(3);
	}

	@Override
	public void setHighlight(boolean highlight) {
		// Only the caption is painted, and it is made opaque while highlighted.
		highlight(titleLabel, highlight, true);
	}

	@Override
	public boolean isChecked() {
		return textArea.isMissing();
	}

	@Override
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	@Override
	public String getTitle() {
		return titleLabel.getText();
	}

	@Override
	public void setClickListener(ElementListener listener) {
		// Both the caption and the text area report clicks, so a click anywhere on the text
		// selects the element.
		listenTo(listener, titleLabel, textArea);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		// For a child placed in row 2, the label sits in cell (0,2) without stretching and the
		// scroll pane in cells (1,2) to (2,2), taking all extra width.
		return new GridBagConstraints[] { cell(0, 1, 0.0, GridBagConstraints.NONE),
				cell(1, 2, 1.0, GridBagConstraints.HORIZONTAL) };
	}

	@Override
	public Component[] getComponents() {
		// The order must match getConstraints, because addElement pairs components and constraints
		// by index.
		return new Component[] { titleLabel, scrollPane };
	}

	@Override
	public void setValue(Object value) {
		// A null value clears the area instead of showing the word null.
		textArea.setText(value == null ? "" : value.toString());
	}

	@Override
	public Object getValue() {
		return textArea.getText();
	}

	@Override
	public Map getValueMap() {
		return valueMap(textArea.getText());
	}

	@Override
	public void setVisible(boolean visible) {
		titleLabel.setVisible(visible);
		// The scroll pane is hidden rather than the text area, so its frame and scroll bars vanish
		// too.
		scrollPane.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
		textArea.setEditable(editable);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		// Preset is always false here, so the area is never locked because it holds text.
		textArea.configure(mandatory, false);
	}

	@Override
	public void revalidate() {
		scrollPane.revalidate();
	}
}

/*
 * Wraps one switch check box as a form element, mapping the element's title, value, highlight,
 * mandatory and visibility calls onto that box.
 */
package app.form;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Map;

import app.form.swing.SwitchCheckBox;

/**
 * A single check box; its title is the box's text. The value is a Boolean.
 */
public class CheckBoxElement extends FormElement {
	private final SwitchCheckBox checkBox = new SwitchCheckBox();

	public CheckBoxElement() {
		super("CHECKBOX");
	}

	@Override
	public void applyProperty(FormProperty property) {
		super.applyProperty(property);
		// The default selection replaces whatever the box showed, so applying a property also
		// resets a ticked box.
		checkBox.setSelected(formProperty.getDefaultSelected());
	}

	@Override
	public void setHighlight(boolean highlight) {
		highlight(checkBox, highlight, false);
	}

	@Override
	public boolean isChecked() {
		// The missing test is left to the box, which setMandatory configures.
		return checkBox.isMissing();
	}

	@Override
	public void setTitle(String title) {
		checkBox.setText(title);
	}

	@Override
	public String getTitle() {
		return checkBox.getText();
	}

	@Override
	public void setClickListener(ElementListener listener) {
		listenTo(listener, checkBox);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		// One constraint for the one component that getComponents returns.
		return new GridBagConstraints[] { cell(0, 3, 1.0, GridBagConstraints.HORIZONTAL) };
	}

	@Override
	public Component[] getComponents() {
		return new Component[] { checkBox };
	}

	/**
	 * A String counts as ticked when it reads "true" in any case; null clears the box.
	 */
	@Override
	public void setValue(Object value) {
		if (value instanceof Boolean) {
			checkBox.setSelected((Boolean) value);
		} else {
			// Any non-Boolean goes through its text: "TRUE" ticks the box, while "yes" or the
			// Integer 1 leave it cleared.
			checkBox.setSelected(value != null && Boolean.parseBoolean(value.toString()));
		}
	}

	@Override
	public Object getValue() {
		return Boolean.valueOf(checkBox.isSelected());
	}

	@Override
	public Map getValueMap() {
		// Stored in upper case, so a ticked box gives "TRUE" and a clear one "FALSE".
		return valueMap(Boolean.toString(checkBox.isSelected()).toUpperCase());
	}

	@Override
	public void setVisible(boolean visible) {
		checkBox.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
		checkBox.setEnabled(editable);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		checkBox.configure(mandatory, false);
	}

	@Override
	public void revalidate() {
		checkBox.validate();
	}
}

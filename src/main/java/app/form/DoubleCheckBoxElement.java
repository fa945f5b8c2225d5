/*
 * Shows a caption and two independent check boxes as a form element. The pair's value travels as a
 * Properties with keys check1 and check2: setValue reads it, getValue writes it, and getValueMap
 * flattens it into two upper-case entries. Missing state is kept in this class rather than in the
 * boxes.
 */
package app.form;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;

import app.form.swing.SwitchCheckBox;

/**
 * A caption with two check boxes that are ticked independently, in the columns of the buttons of a
 * TrueFalseField. The value is a Properties with check1 and check2.
 */
public class DoubleCheckBoxElement extends FormElement {
	private final JLabel titleLabel = new JLabel();
	private final SwitchCheckBox firstBox = new SwitchCheckBox();
	private final SwitchCheckBox secondBox = new SwitchCheckBox();
	/**
	 * Only read by isChecked; the boxes themselves are not configured as mandatory here.
	 */
	private boolean mandatory = false;

	public DoubleCheckBoxElement() {
		super("DOUBLE_CHECKBOX");
	}

	@Override
	public void setHighlight(boolean highlight) {
		highlight(titleLabel, highlight, true);
	}

	/**
	 * A mandatory pair is missing while neither box is ticked.
	 */
	@Override
	public boolean isChecked() {
		return mandatory && !firstBox.isSelected() && !secondBox.isSelected();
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
		listenTo(listener, titleLabel, firstBox, secondBox);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		return new GridBagConstraints[] { cell(0, 1, 0.0, GridBagConstraints.HORIZONTAL),
				cell(1, 1, 0.0, GridBagConstraints.NONE), cell(2, 1, 1.0, GridBagConstraints.NONE) };
	}

	@Override
	public Component[] getComponents() {
		return new Component[] { titleLabel, firstBox, secondBox };
	}

	/**
	 * Accepts a Properties, or its toString form such as "{check1=true, check2=false}".
	 */
	@Override
	public void setValue(Object value) {
		try {
			Properties prop = null;
			if (value instanceof Properties) {
				prop = (Properties) value;
			} else if (value instanceof String) {
				prop = new Properties();
				// Turns the toString form into properties text: "{check1=true, check2=false}"
				// becomes check1=true and check2=false on separate lines, and key order does not
				// matter.
				prop.load(new StringReader(((String) value).replaceAll(", ", "\n").replace("{", "").replace("}", "")));
			}
			// Any other value, null included, leaves both boxes as they were.
			if (prop != null) {
				// A key absent from the properties parses as false, so that box is cleared.
				firstBox.setSelected(Boolean.parseBoolean(prop.getProperty("check1")));
				secondBox.setSelected(Boolean.parseBoolean(prop.getProperty("check2")));
			}
		} catch (Exception e1) {}
	}

	@Override
	public Object getValue() {
		Properties prop = new Properties();
		prop.put("check1", Boolean.toString(firstBox.isSelected()));
		prop.put("check2", Boolean.toString(secondBox.isSelected()));
		// The values are the strings "true" or "false", so this object's toString form can be fed
		// back into setValue.
		return prop;
	}

	@Override
	public Map getValueMap() {
		Map map = new HashMap();
		// With key prefix P the map holds P_1 and P_2, each "TRUE" or "FALSE".
		map.put(formProperty.getKeyPrefix() + "_1", Boolean.toString(firstBox.isSelected()).toUpperCase());
		map.put(formProperty.getKeyPrefix() + "_2", Boolean.toString(secondBox.isSelected()).toUpperCase());
		return map;
	}

	@Override
	public void setVisible(boolean visible) {
		titleLabel.setVisible(visible);
		firstBox.setVisible(visible);
		secondBox.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
		// The caption stays enabled; only the boxes are locked.
		firstBox.setEnabled(editable);
		secondBox.setEnabled(editable);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	@Override
	public void revalidate() {
		firstBox.validate();
		secondBox.validate();
	}
}

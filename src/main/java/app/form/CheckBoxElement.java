package app.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import app.form.swing.SwitchCheckBox;
import app.form.theme.ThemeStyles;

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
		checkBox.setSelected(formProperty.getDefaultSelected());
	}

	@Override
	public void setHighlight(boolean highlight) {
		if (listener != null) {
			checkBox.setBackground(highlight ? ThemeStyles.accentColor : ThemeStyles.backgroundColor);
			highlighted = highlight;
		}
	}

	@Override
	public boolean isChecked() {
		return checkBox.isMissing();
	}

	@Override
	public boolean isSupported() {
		return true;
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
		this.listener = listener;
		checkBox.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		return new GridBagConstraints[] { new GridBagConstraints(gridx, gridy, 3, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0) };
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
			checkBox.setSelected(value != null && Boolean.parseBoolean(value.toString()));
		}
	}

	@Override
	public Object getValue() {
		return Boolean.valueOf(checkBox.isSelected());
	}

	@Override
	public Map getValueMap() {
		Map map = new HashMap();
		map.put(formProperty.getKeyPrefix(), Boolean.toString(checkBox.isSelected()).toUpperCase());
		return map;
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
	public void addComponent(Component component) {
	}

	@Override
	public void addComponentAt(Component comp, GridBagConstraints constr) {
	}

	@Override
	public void revalidate() {
		checkBox.validate();
	}

	@Override
	public void setMinimumSize(Dimension dim) {
	}

	@Override
	public void setPreferredSize(Dimension dim) {
	}

	@Override
	public void setMaximumSize(Dimension dim) {
	}
}

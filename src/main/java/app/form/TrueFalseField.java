/*
 * Shows a title label and yes/no radio buttons that share one ButtonGroup. Its value travels as
 * Properties with radio1 for yes and radio2 for no, each holding true or false as text.
 * getValueMap exports the two flags upper-cased under prefix_1 and prefix_2. Yes starts selected,
 * and applyProperty then applies the property's default.
 */
package app.form;

import app.form.theme.ThemeStyles;
import app.form.swing.MandatoryRadioButton;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

public class TrueFalseField extends FormElement {
	/**
	 * A grouped radio button ignores setSelected(false) while it is the selection, so only a true
	 * call changes which button is chosen.
	 */
	private ButtonGroup radioGroup = new ButtonGroup();
	private JLabel titleLabel = new JLabel();
	private MandatoryRadioButton yesButton = new MandatoryRadioButton();
	private MandatoryRadioButton noButton;

	public TrueFalseField() {
		super("TRUE_FALSE");

		// Buttons stay transparent so the accent background shows only when setHighlight makes
		// them opaque.
		yesButton.setOpaque(false);
		yesButton.setBackground(ThemeStyles.accentColor);
		yesButton.setSelected(true);
		noButton = new MandatoryRadioButton();
		noButton.setOpaque(false);
		noButton.setBackground(ThemeStyles.accentColor);
		radioGroup.add(yesButton);
		radioGroup.add(noButton);
	}

	@Override
	public void applyProperty(FormProperty property) {
		super.applyProperty(property);

		// The default picks yes when true and no when false.
		yesButton.setSelected(formProperty.getDefaultSelected());
		// With a false default, the call above cannot clear yes; this call selects no, and the
		// group then clears yes.
		noButton.setSelected(!formProperty.getDefaultSelected());
	}
	
	@Override
	public void setHighlight(boolean highlight) {
		// Without a click listener the call does nothing and highlighted keeps its old value.
		if (listener != null) {
			if (highlight == true) {
				titleLabel.setBackground(ThemeStyles.accentColor);
				titleLabel.setOpaque(true);
				yesButton.setBackground(ThemeStyles.accentColor);
				yesButton.setOpaque(true);
				noButton.setBackground(ThemeStyles.accentColor);
				noButton.setOpaque(true);
			} else {
				titleLabel.setBackground(ThemeStyles.backgroundColor);
				titleLabel.setOpaque(false);
				yesButton.setBackground(ThemeStyles.backgroundColor);
				yesButton.setOpaque(false);
				noButton.setBackground(ThemeStyles.backgroundColor);
				noButton.setOpaque(false);
			}

			highlighted = highlight;
		}
	}

	@Override
	public boolean isChecked() {
		// This is a constant; the selection is not inspected.
		return false;
	}

	@Override
	public boolean isSupported() {
		return true;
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
		this.listener = listener;
		titleLabel.addMouseListener(this);
		yesButton.addMouseListener(this);
		noButton.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		// Title, yes and no sit in three adjacent columns, and only the last has horizontal
		// weight, so extra width goes to the right of no.
		GridBagConstraints[] constraints = new GridBagConstraints[3];
		constraints[0] = new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
		constraints[1] = new GridBagConstraints(gridx + 1, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		constraints[2] = new GridBagConstraints(gridx + 2, gridy, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		return constraints;
	}

	@Override
	public Component[] getComponents() {
		Component[] component = new Component[3];
		component[0] = titleLabel;
		component[1] = yesButton;
		component[2] = noButton;
		return component;
	}

	@Override
	public void setValue(Object value) {
		try {
			if (value instanceof String) {
				// The string form is what Properties.toString yields, e.g. "{radio1=true,
				// radio2=false}". Commas become line breaks and the braces are dropped so load can
				// read two lines. If both flags are true, no ends up selected; if both are false,
				// nothing changes.
				String propString = ((String)value).replaceAll(", ", "\n");
				propString = propString.replace("{","");
				propString = propString.replace("}","");
				Properties prop = new Properties();
				prop.load(new StringReader(propString));
				yesButton.setSelected(Boolean.parseBoolean(prop.getProperty("radio1")));
				noButton.setSelected(Boolean.parseBoolean(prop.getProperty("radio2")));
			} else if (value instanceof Properties) {
				Properties prop = (Properties)value;
				yesButton.setSelected(Boolean.parseBoolean(prop.getProperty("radio1")));
				noButton.setSelected(Boolean.parseBoolean(prop.getProperty("radio2")));
			}
		} catch (Exception e1) {}
	}

	@Override
	public Object getValue() {
		Properties prop = new Properties();
		// Flags are stored as strings so setValue's parseBoolean can read them back.
		prop.put("radio1", Boolean.toString(yesButton.isSelected()));
		prop.put("radio2", Boolean.toString(noButton.isSelected()));

		return prop;
	}

	@Override
	public Map getValueMap() {
		Map map = new HashMap();
		// e.g. prefix X with yes chosen gives X_1=TRUE and X_2=FALSE.
		map.put(formProperty.getKeyPrefix() + "_1", Boolean.toString(yesButton.isSelected()).toUpperCase());
		map.put(formProperty.getKeyPrefix() + "_2", Boolean.toString(noButton.isSelected()).toUpperCase());
		return map;
	}

	@Override
	public void setVisible(boolean visible) {
		titleLabel.setVisible(visible);
		yesButton.setVisible(visible);
		noButton.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
		// Editability maps to enabling the buttons, since they have no editable state.
		yesButton.setEnabled(editable);
		noButton.setEnabled(editable);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		yesButton.configure(mandatory, false, false);
		noButton.configure(mandatory, false, false);
	}
	
	@Override
	public void addComponent(Component component) {		
	}

	@Override
	public void revalidate() {
		yesButton.validate();
		noButton.validate();		
	}

	@Override
	public void addComponentAt(Component comp, GridBagConstraints constr) {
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

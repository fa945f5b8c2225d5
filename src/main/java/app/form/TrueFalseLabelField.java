/*
 * Draws a blank placeholder plus True and False captions in the same three-column layout as
 * TrueFalseField. Captions are looked up by TextField.labelKey first, then through the plain
 * getters, and blank results keep the current text. The field holds no value: setValue is ignored,
 * getValue returns null, and getValueMap exports the caption texts under prefix_1 and prefix_2.
 * refreshLabels repeats the caption lookup after the superclass refresh.
 */
package app.form;

import app.form.theme.ThemeStyles;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

public class TrueFalseLabelField extends FormElement {
	/**
	 * The placeholder fills the column that TrueFalseField uses for its title.
	 */
	private JLabel placeholderLabel = new JLabel("");
	private JLabel trueLabel = new JLabel("True");
	private JLabel falseLabel;

	public TrueFalseLabelField() {
		super("TRUE_FALSE_LABLE");

		trueLabel.setOpaque(false);
		trueLabel.setBackground(ThemeStyles.accentColor);
		falseLabel = new JLabel("False");
		falseLabel.setOpaque(false);
		falseLabel.setBackground(ThemeStyles.accentColor);
	}

	@Override
	public void applyProperty(FormProperty property) {
		super.applyProperty(property);
		
		// A null keyed label falls back to the plain getter. Null or whitespace-only text, e.g. "
		// ", keeps the current caption.
		String label = formProperty.getTrueLabelByKey(TextField.labelKey);
		if (label == null) {
			label = formProperty.getTrueLabel();
		}
		if ((label != null) && (label.trim().length() > 0)) {
			trueLabel.setText(label);			
		}

		// Same rule for the false caption.
		label = formProperty.getFalseLabelByKey(TextField.labelKey);
		if (label == null) {
			label = formProperty.getFalseLabel();
		}		
		if ((label != null) && (label.trim().length() > 0)) {
			falseLabel.setText(label);			
		}
	}

	@Override
	public void setHighlight(boolean highlight) {
		// Without a click listener the call does nothing and highlighted keeps its old value.
		if (listener != null) {
			if (highlight == true) {
				placeholderLabel.setBackground(ThemeStyles.accentColor);
				placeholderLabel.setOpaque(true);
				trueLabel.setBackground(ThemeStyles.accentColor);
				trueLabel.setOpaque(true);
				falseLabel.setBackground(ThemeStyles.accentColor);
				falseLabel.setOpaque(true);
			} else {
				placeholderLabel.setBackground(ThemeStyles.backgroundColor);
				placeholderLabel.setOpaque(false);
				trueLabel.setBackground(ThemeStyles.backgroundColor);
				trueLabel.setOpaque(false);
				falseLabel.setBackground(ThemeStyles.backgroundColor);
				falseLabel.setOpaque(false);
			}

			highlighted = highlight;
		}
	}

	@Override
	public boolean isChecked() {
		// This is a constant; there is no input to inspect.
		return false;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public void setTitle(String title) {
		// nothing to do here
	}

	@Override
	public String getTitle() {
		// The element has no title: setTitle ignores its argument and this returns null.
		return null;
	}

	@Override
	public void setClickListener(ElementListener listener) {
		this.listener = listener;
		placeholderLabel.addMouseListener(this);
		trueLabel.addMouseListener(this);
		falseLabel.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		GridBagConstraints[] constraints = new GridBagConstraints[3];
		// These constraints match TrueFalseField's, so captions line up with its columns.
		constraints[0] = new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
		constraints[1] = new GridBagConstraints(gridx + 1, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		constraints[2] = new GridBagConstraints(gridx + 2, gridy, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		return constraints;
	}

	@Override
	public Component[] getComponents() {
		Component[] component = new Component[3];
		component[0] = placeholderLabel;
		component[1] = trueLabel;
		component[2] = falseLabel;
		return component;
	}

	@Override
	public void setValue(Object value) {
		// nothing to do here
	}

	@Override
	public Object getValue() {
		// nothing to do here
		return null;
	}

	@Override
	public Map getValueMap() {
		Map map = new HashMap();
		// Exports the caption texts, e.g. prefix H with no configured labels gives H_1=True and
		// H_2=False.
		map.put(formProperty.getKeyPrefix() + "_1", trueLabel.getText());
		map.put(formProperty.getKeyPrefix() + "_2", falseLabel.getText());

		return map;
	}

	@Override
	public void setVisible(boolean visible) {
		placeholderLabel.setVisible(visible);
		trueLabel.setVisible(visible);
		falseLabel.setVisible(visible);
	}

	/**
	 * Labels take no input, so editability and mandatory state are ignored.
	 */
	@Override
	public void setEditable(boolean editable) {}

	@Override
	public void setMandatory(boolean mandatory) {}

	@Override
	public void addComponent(Component component) {
	}

	@Override
	public void revalidate() {
		trueLabel.validate();
		falseLabel.validate();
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
	
	@Override
	protected void refreshLabels() {
		super.refreshLabels();

		String label = formProperty.getTrueLabelByKey(TextField.labelKey);
		if (label == null) {
			label = formProperty.getTrueLabel();
		}
		if ((label != null) && (label.trim().length() > 0)) {
			trueLabel.setText(label);			
		}

		label = formProperty.getFalseLabelByKey(TextField.labelKey);
		if (label == null) {
			label = formProperty.getFalseLabel();
		}		
		if ((label != null) && (label.trim().length() > 0)) {
			falseLabel.setText(label);			
		}
		
	}
}

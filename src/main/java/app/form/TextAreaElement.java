package app.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import app.form.swing.LockableTextArea;
import app.form.theme.ThemeStyles;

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
		if (listener != null) {
			titleLabel.setBackground(highlight ? ThemeStyles.accentColor : ThemeStyles.backgroundColor);
			titleLabel.setOpaque(highlight);
			highlighted = highlight;
		}
	}

	@Override
	public boolean isChecked() {
		return textArea.isMissing();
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
		textArea.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		GridBagConstraints[] constraints = new GridBagConstraints[2];
		constraints[0] = new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		constraints[1] = new GridBagConstraints(gridx + 1, gridy, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
		return constraints;
	}

	@Override
	public Component[] getComponents() {
		return new Component[] { titleLabel, scrollPane };
	}

	@Override
	public void setValue(Object value) {
		textArea.setText(value == null ? "" : value.toString());
	}

	@Override
	public Object getValue() {
		return textArea.getText();
	}

	@Override
	public Map getValueMap() {
		Map map = new HashMap();
		map.put(formProperty.getKeyPrefix(), textArea.getText());
		return map;
	}

	@Override
	public void setVisible(boolean visible) {
		titleLabel.setVisible(visible);
		scrollPane.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
		textArea.setEditable(editable);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		textArea.configure(mandatory, false);
	}

	@Override
	public void addComponent(Component component) {
	}

	@Override
	public void addComponentAt(Component comp, GridBagConstraints constr) {
	}

	@Override
	public void revalidate() {
		scrollPane.revalidate();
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

package app.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A titled frame around elements, one below the other, as wide as the page.
 */
public class GroupBoxElement extends FormElement {
	private final TitledBorder border = new TitledBorder("");
	private final JPanel box = new JPanel(new GridBagLayout());

	public GroupBoxElement() {
		super("GROUPBOX");
		box.setBorder(border);
	}

	@Override
	public void setHighlight(boolean highlight) {
		highlighted = highlight;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public boolean isSupported() {
		return true;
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
		this.listener = listener;
		box.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		return new GridBagConstraints[] { new GridBagConstraints(gridx, gridy, 3, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0) };
	}

	@Override
	public Component[] getComponents() {
		return new Component[] { box };
	}

	@Override
	public void setValue(Object value) {
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public Map getValueMap() {
		return new HashMap();
	}

	@Override
	public void setVisible(boolean visible) {
		box.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public void setMandatory(boolean mandatory) {
	}

	@Override
	public void addComponent(Component component) {
		box.add(component);
	}

	@Override
	public void addComponentAt(Component comp, GridBagConstraints constr) {
		box.add(comp, constr);
	}

	@Override
	public void revalidate() {
		box.revalidate();
	}

	@Override
	public void setMinimumSize(Dimension dim) {
		box.setMinimumSize(dim);
	}

	@Override
	public void setPreferredSize(Dimension dim) {
		box.setPreferredSize(dim);
	}

	@Override
	public void setMaximumSize(Dimension dim) {
		box.setMaximumSize(dim);
	}
}

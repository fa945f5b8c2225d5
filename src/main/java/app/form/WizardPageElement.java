package app.form;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A page of a form: its elements one below the other, at the top of the page.
 */
public class WizardPageElement extends FormElement {
	private final JPanel page = new JPanel(new BorderLayout());
	private final JPanel content = new JPanel(new GridBagLayout());
	private String title;

	public WizardPageElement(int number) {
		super("WIZARDPAGE");
		title = Integer.toString(number);
		page.add(content, BorderLayout.NORTH);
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
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setClickListener(ElementListener listener) {
		this.listener = listener;
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		return new GridBagConstraints[] { new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0) };
	}

	@Override
	public Component[] getComponents() {
		return new Component[] { page };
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
		page.setVisible(visible);
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public void setMandatory(boolean mandatory) {
	}

	@Override
	public void addComponent(Component component) {
		content.add(component);
	}

	@Override
	public void addComponentAt(Component comp, GridBagConstraints constr) {
		content.add(comp, constr);
	}

	@Override
	public void revalidate() {
		page.revalidate();
	}

	@Override
	public void setMinimumSize(Dimension dim) {
		page.setMinimumSize(dim);
	}

	@Override
	public void setPreferredSize(Dimension dim) {
		page.setPreferredSize(dim);
	}

	@Override
	public void setMaximumSize(Dimension dim) {
		page.setMaximumSize(dim);
	}
}

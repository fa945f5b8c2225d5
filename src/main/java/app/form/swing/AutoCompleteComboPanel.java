/*
 * Wraps a DropdownBox combo and an error button in a two-column grid, with the combo stretching
 * across the width and the button fixed to its right. Clicking the error button runs
 * actionPerformed. That method forwards the event with this panel as its source, then consumes the
 * current selection. An item taken from the auto-completion set is removed from both the set and
 * the combo, and any other value clears the text. After configure, refreshState, setSelectedValue
 * and setEnabled, the error button's enabled state is matched to the combo's.
 */
package app.form.swing;

import com.jidesoft.swing.JideButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

public class AutoCompleteComboPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 5478679515134544967L;

	private DropdownBox comboBox = new DropdownBox();
	private JideButton errorButton;

	private ActionListener actionListener = null;
	/**
	 * Raw set whose elements must be CollatedString, because both the fill loop and
	 * actionPerformed cast them. Only the caller's reference is stored, so removals made in
	 * actionPerformed show up in the caller's set too.
	 */
	private TreeSet autoCompletionList = null;

	public AutoCompleteComboPanel() {
		initComponents();
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}
	
	public void addItemListener( ItemListener listener){		
		comboBox.addItemListener(listener);
	}

	/**
	 * The listener goes to the combo's editor text field rather than to the panel, so it receives
	 * the typed keys. This cast requires the editor component to be a JTextField.
	 */
	@Override
	public void addKeyListener( KeyListener listener){		
		((JTextField) comboBox.getEditor().getEditorComponent()).addKeyListener(listener);
	}

	/**
	 * A null set only clears the stored reference and leaves the combo's items as they are.
	 * Otherwise the items are replaced by an empty first entry followed by the set's elements in
	 * collation order.
	 */
	public void setAutoCompletionList(TreeSet autoCompletionList) {
		this.autoCompletionList = autoCompletionList;
		if (this.autoCompletionList != null) {
			this.comboBox.removeAllItems();
			this.comboBox.addItem(new CollatedString(""));
			for (CollatedString element : (TreeSet<CollatedString>) autoCompletionList) {
				this.comboBox.addItem(element);
			}
		}
	}

	public void configure(boolean isMandatory, boolean isPreset) {
		this.comboBox.configure(isMandatory, isPreset);

		this.updateErrorButton();
	}

	public void refreshState() {
		this.comboBox.refreshState();

		this.updateErrorButton();
	}

	public String getText() {
		return this.comboBox.getText();
	}

	public void setText(String text) {
		this.comboBox.setText(text);
	}

	public void setSelectedValue(CollatedString value) {
		this.comboBox.setSelectedItem(value);

		this.updateErrorButton();
	}

	public Object getSelectedValue() {
		return this.comboBox.getSelectedItem();
	}
	
	public JComboBox getComboBox() {
		return this.comboBox;
	}

	public void actionPerformed(ActionEvent e) {
		// Rewriting the source before forwarding lets the listener identify this panel rather than
		// the error button.
		e.setSource(this);

		/*
		 * forward the event (with this panel as source)
		 */

		if (this.actionListener != null) {
			actionListener.actionPerformed(e);
		}

		// the currently selected element
		CollatedString element = (CollatedString) this.comboBox
				.getSelectedItem();

		// Membership is decided by the TreeSet's ordering, that is by compareCollation, not by
		// equals. Example: with the set {"Berlin", "Paris"} and "Paris" selected, "Paris" leaves
		// both the set and the combo, and the text is cleared only once the set is empty.
		if (this.autoCompletionList != null
				&& this.autoCompletionList.contains(element)) {
			/*
			 * we had a selection from the list -> remove it from the list
			 */
			this.autoCompletionList.remove(element);
			this.comboBox.removeItem(element);

			// reset the selection
			if (this.autoCompletionList.isEmpty()) {
				this.comboBox.setText("");
			}
		} else if (this.autoCompletionList == null
				|| !this.autoCompletionList.contains(element)) {
			/*
			 * not in the list -> clear the input
			 */
			this.comboBox.setText("");
		}

	}

	public boolean isMissing() {
		return this.comboBox.isMissing();
	}

	public void addItem(CollatedString item) {
		this.comboBox.addItem(item);
	}

	public void setEnabled(boolean enabled) {
		this.comboBox.setEnabled(enabled);

		this.updateErrorButton();
	}

	protected void initComponents() {
		errorButton = new JideButton(IconProvider.getInstance().getIcon(IconKey.ERROR, IconSize.ID_ICON_SIZE_S));
		errorButton.addActionListener(this);

		this.setOpaque(false);

		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		this.setBorder(new EmptyBorder(0, 0, 0, 0));

		// The combo in column 0 takes all extra width (weightx 1.0), while the button in column 1
		// keeps its preferred size with a 5-pixel gap on its left.
		this.add(comboBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(errorButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						0, 5, 0, 0), 0, 0));
	}

	private void updateErrorButton() {
		if (this.comboBox.isEnabled()) {
			this.errorButton.setEnabled(true);
		} else {
			this.errorButton.setEnabled(false);
		}
	}

	public void removeItem(CollatedString element) {
		this.comboBox.removeItem(element);
	}
}

/*
 * Wizard page that uses a given panel as its entire content and fires JIDE navigation button
 * events chosen by its first-page and last-page flags. As a WildcardListener it repeats that
 * button setup whenever the content panel reports an action.
 */
package app.form.swing;

import com.jidesoft.wizard.DefaultWizardPage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

import app.i18n.Translation;
import app.i18n.Translations;
import app.report.details.WildcardListener;

public class WizardPage extends DefaultWizardPage implements WildcardListener {
	
	private static final long serialVersionUID = 9155237030218938607L;
	protected BasePanel2 pane;
	
	protected boolean firstPage = false, lastPage = false;
	
	protected Translation translation;
	
	public WizardPage(String title, String msg, BasePanel2 panel) {
		super(title, msg);
		
		pane = panel;
		
		translation = Translations.getInstance();
	}
	
	public BasePanel2 getPane() {
		return pane;
	}
	
	public JComponent createWizardContent() {
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new GridBagLayout());
		
		Insets insets = new Insets(0, 0, 0, 0);		
		// Weights of 1.0 and BOTH fill let the panel take all the space the wizard gives the
		// content.
		contentPane.add(pane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0,
				0));
		
		return contentPane;
	}
	
	public void setFirstPage(boolean value) {
		firstPage = value;
	}
	
	public void setLastPage(boolean value) {
		lastPage = value;
	}
	
	public boolean isFirstPage() {
		return firstPage;
	}
	
	public boolean isLastPage() {
		return lastPage;
	}
	
	/**
	 * The first-page flag is checked first, so a page marked both first and last gets the
	 * first-page events. Only the last-page branch sets a button text, taken from the translation
	 * key for the finish label.
	 */
	public void setupWizardButtons() {
		// event ids are JIDE button event ids, names are JIDE button names
		if (firstPage) {
			fireButtonEvent(3300, "FINISH");
			fireButtonEvent(3302, "BACK");
		} else if (lastPage) {
			fireButtonEvent(3299, "FINISH");
			fireButtonEvent(3303, "FINISH", translation.translate("WORKSHOP.BUTTON_TEXT_WIZARD_FINISH"));
			fireButtonEvent(3307, "FINISH");
			fireButtonEvent(3300, "NEXT");
		} else {
			fireButtonEvent(3300, "FINISH");
			fireButtonEvent(3299, "NEXT");
			fireButtonEvent(3299, "BACK");
			fireButtonEvent(3301, "NEXT");
			fireButtonEvent(3301, "BACK");
		}
	}

	/**
	 * An event of the content panel may change what the page offers, so the buttons are set up
	 * again.
	 */
	@Override
	public void onAction(ActionEvent e) {
		setupWizardButtons();
	}
}

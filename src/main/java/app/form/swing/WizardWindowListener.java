/*
 * Makes closing a wizard's window run the wizard's default Cancel action, with a CANCEL action
 * event whose source is the wizard.
 */
package app.form.swing;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;

import com.jidesoft.wizard.WizardDialog;

/**
 * Closing the window of a wizard does what its Cancel button does.
 */
public class WizardWindowListener extends WindowAdapter {

	private final WizardDialog wizard;

	public WizardWindowListener(WizardDialog wizard) {
		this.wizard = wizard;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		Action cancel = wizard.getDefaultCancelAction();
		// Without a cancel action, closing the window does nothing here.
		if (cancel != null) {
			cancel.actionPerformed(new ActionEvent(wizard, ActionEvent.ACTION_PERFORMED, "CANCEL"));
		}
	}
}

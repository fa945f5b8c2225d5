/*
 * Connects one wizard page to CertificationWizard: when the page closes it copies the page into
 * the certificate, and when it opens it reloads the page from it.
 */
package app.wizard;

import app.dialog.OptionDialogs;
import app.form.swing.WizardPage;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

class WizardPageListener implements PageListener {
	int tab = -1;
	CertificationWizard owner = null;
	WizardPage page = null;

	public WizardPageListener(CertificationWizard owner, WizardPage page, int tab) {
		this.tab = tab;
		this.owner = owner;
		this.page = page;
	}

	public void pageEventFired(PageEvent pageevent) {
		if (pageevent.getID() == PageEvent.PAGE_CLOSING) {
			owner.pushStepData(tab);
			// Only the NEXT button is checked; a true result from validateStep blocks closing and
			// shows the message, while a source with another name lets the page close.
			if( ((JButton)pageevent.getSource()).getName().equals( "NEXT" ) && owner.validateStep( tab ) ) {
                page.setAllowClosing(false);
				OptionDialogs.showMessageDialog(owner.owner,
						owner.translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_MSG"),
						owner.translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_TITLE"),
						JOptionPane.INFORMATION_MESSAGE );
            }
            else {
                page.setAllowClosing(true);
            }
        } else if (pageevent.getID() == PageEvent.PAGE_OPENED) {
            owner.pullStepData(tab);
        } else {
			System.err.println("Unknown: " + pageevent.getID() + " / " + tab );
        }
	}
}

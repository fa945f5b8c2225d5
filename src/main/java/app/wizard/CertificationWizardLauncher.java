/*
 * Shows CertificationWizard modally and keeps showing it again until the user confirms the
 * outcome, then returns the certificate only when the wizard was finished and the certificate
 * reports no modification, and null otherwise.
 */
package app.wizard;

import app.dialog.OptionDialogs;
import app.form.swing.AutoCompletion2;

import app.download.DownloadCertificate;

import com.jidesoft.swing.JideSwingUtilities;

import app.i18n.Translation;
import app.i18n.Translations;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CertificationWizardLauncher {

	public static DownloadCertificate showCertificationWizard( JFrame owner, DownloadCertificate downloadCertData, 
			AutoCompletion2 autoCompletion, boolean isNonDownloadCert, boolean defaultSelected) {
		DownloadCertificate downloadCertification = downloadCertData;
		boolean finishDialog = false;
		Translation translation = Translations.getDefault();
		int result = CertificationWizard.RESULT_CANCELLED;

		CertificationWizard wizardCertification = new CertificationWizard( owner, downloadCertification, autoCompletion, isNonDownloadCert, defaultSelected );
		wizardCertification.setModal(true);
		wizardCertification.setPreferredSize(new Dimension(700, 620));		
		wizardCertification.pack();

		JideSwingUtilities.globalCenterWindow( wizardCertification );
		while (finishDialog == false) {
			// setVisible blocks on the modal dialog until the finish or cancel action hides it.
			wizardCertification.setVisible(true);
			result = wizardCertification.getDialogResult();
			if (result == CertificationWizard.RESULT_AFFIRMED) {
				downloadCertification = wizardCertification.getCertification();
				if (!downloadCertification.isModified()) {
					finishDialog = true;
				} else {
					// After finish with a modified certificate, a result of 0 from the confirm
					// dialog reopens the wizard; any other result ends the loop and null is
					// returned.
					int dialogRetVal = OptionDialogs.showConfirmDialog(owner,
							translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_MSG"),
							translation.translate("WORKSHOP.CALIBRATION.MANDATORY_FIELDS_NOT_FILLED_TITLE"),
							JOptionPane.YES_NO_OPTION);
					if (dialogRetVal == 0) {
						finishDialog = false;
					} else {
						finishDialog = true;
					}
				}
			} else {
				// After cancel, a result of 1 reopens the wizard and any other result ends the
				// loop. The passed certificate has already been written by the cancel action, so
				// it holds the edits even when null is returned.
				int dialogRetVal = OptionDialogs.showConfirmDialog(
						owner,
						translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DATA_CHANGED_NOT_STORED_MSG"),
						translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DATA_CHANGED_NOT_STORED_TITLE"),
						JOptionPane.YES_NO_OPTION);
				if (dialogRetVal == 1) {
					finishDialog = false;
				} else {
					finishDialog = true;
				}
			}
		}
		
		if ((result == CertificationWizard.RESULT_AFFIRMED) && (!downloadCertification.isModified())) {
			return downloadCertification;
		}

		return null;
	}
}

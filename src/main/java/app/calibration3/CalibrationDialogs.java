/*
 * Runs the modal calibration wizard in a loop and, each time the user affirms it, registers the
 * inspection through OnlineReport, either online after a seal-number check or offline. The result
 * of that registration picks a confirmation dialog whose answer decides whether the wizard opens
 * again, the calibration is returned with its seal marked confirmed or unconfirmed, or null is
 * returned. Two local flags carry the decision between loop passes: finishDialog ends the loop and
 * saveCalibration chooses between returning the calibration and returning null.
 */
package app.calibration3;

import app.data.Calibration;

import app.dialog.OptionDialogs;

import app.i18n.Translation;

import app.i18n.Translations;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import app.form.swing.AutoCompletion2;

import workshop.report.OnlineReport;
import workshop.report.OnlineReport.OnlineResult;

public class CalibrationDialogs {
	
	/**
	 * Returns the wizard's calibration when it is to be stored, with sealNumberOK set to true
	 * after a successful registration or false when stored anyway, and null when the user closes
	 * without storing; isUpdate is used only by the offline save.
	 */
	public static Calibration showCalibrationWizard(JFrame owner, Calibration calibration, AutoCompletion2 autoCompletion, boolean isUpdate) {
		
		// Translate messages
		Translation translation = Translations.getTranslation();
		
		// Define variables incl. INIT
		boolean finishDialog = false, saveCalibration = false;
		int result = -1;

		// Create WIZARD Dialogbox
		CalibrationWizard wizardCalibration = new CalibrationWizard(owner, calibration, autoCompletion);
		// Being modal, setVisible(true) blocks until the wizard closes, which is why
		// getDialogResult can be read on the very next line.
		wizardCalibration.setModal(true);
		wizardCalibration.setPreferredSize(new Dimension(800, 700));
		
		wizardCalibration.pack();
		JideSwingUtilities.globalCenterWindow(wizardCalibration);
		    
		// Show dialog until it is finished or cancelled
		while (!finishDialog) {
			
			wizardCalibration.setVisible(true);
			result = wizardCalibration.getDialogResult();
			
			// Any result other than RESULT_AFFIRMED means the wizard was not finished. No reopens it;
			// any other answer ends the loop without saving.
			if (result != CalibrationWizard.RESULT_AFFIRMED ) {
				if (OptionDialogs.showConfirmDialog(owner, translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DATA_CHANGED_NOT_STORED_MSG"), translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DATA_CHANGED_NOT_STORED_TITLE"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
					finishDialog = false;
				}
				else {
					finishDialog = true;
				}
			}
			else if (result == CalibrationWizard.RESULT_AFFIRMED) {
    				
				// The calibration is taken from the wizard only on an affirmed result; a cancelled
				// pass leaves the parameter's value unchanged.
				calibration = wizardCalibration.getCalibrationData();
				autoCompletion = wizardCalibration.getAutoCompletion();
				
				// ## Register seal no ##
  				OnlineReport onlineReport = OnlineReport.getInstance();
  				
				// Card number, seal number and VIN are the three values the online seal check is
				// asked about.
				String cardid = calibration.getMeasurementSection().getCardNumber();
				String sealNo = calibration.getLimitSection().getSealNo();
				String vin    = calibration.getEnvironmentSection().getVin();			
  				OnlineResult onlineReportResult;
  		        // Online, the check result decides the save mode: ALL_OK saves a new inspection,
  		        // IS_UPDATE saves an update, and any other check result skips saving and is
  		        // handled below as the outcome. Offline, the caller's isUpdate flag chooses the
  		        // mode instead.
  		        if (onlineReport.isOnline()) {
  		        	    	// ## Check if seal no can be saved ##
        		        OnlineResult onlineResult = onlineReport.checkSealNo(cardid, sealNo, vin);
        		        
        		        // status is ALL_OK => save as new inspection
        		        if (onlineResult == OnlineResult.ALL_OK) {
        		            onlineReportResult = onlineReport.saveInspection(calibration, false);
        		        }
        		        // status is IS_UPDATE => save as update
        		        else if (onlineResult == OnlineResult.IS_UPDATE) {
        		            onlineReportResult = onlineReport.saveInspection(calibration, true);
        		        }
        		        else {
        		            onlineReportResult = onlineResult;
        		        }
        		    }
  		        else {
        		        // not online
        		    	onlineReportResult = onlineReport.saveInspectionOffline(calibration, isUpdate);
        		}
 	    			
        			// ## Inspection not saved ##
        			if (onlineReportResult != OnlineResult.ALL_OK && onlineReportResult != OnlineResult.NEW_WORKSHOP_ID) {
        				
        				// ## Seal number wrong? ##
        				if (onlineReportResult == OnlineResult.ERROR_SEALNO_WRONG) {
        					// Yes stores the calibration with an unconfirmed seal; any other
        					// answer reopens the wizard.
        					if (OptionDialogs.showConfirmDialog(owner, translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_PLOMBE_WRONG_MSG"), translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_PLOMBE_WRONG_TITLE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        						finishDialog = true;
        						saveCalibration = true;
        						calibration.setSealNumberOK(false);
        					}
        					
        					else {
        						finishDialog = false;
        					}
        				}
        				// ## Error saving the inspection online ##
        				else if (onlineReportResult == OnlineResult.ERROR_SAVEING_ONLINE_INSPECTION) {
        					// Yes reopens the wizard, No stores with an unconfirmed seal, anything
        					// else closes without storing.
        					int dialogResult = OptionDialogs.showConfirmDialog(owner, translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SERVER_ERROR_MSG"), translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SERVER_ERROR_TITLE"), JOptionPane.YES_NO_CANCEL_OPTION);
        					
        					// ## show wizard again ##
        					if (dialogResult == JOptionPane.YES_OPTION) {
        						finishDialog = false;
        					}
        					
        					// ## save calibration with seal number not confirmed ##
        					else if (dialogResult == JOptionPane.NO_OPTION) {
        						finishDialog = true;
        						saveCalibration = true;
        						calibration.setSealNumberOK(false);
						}
        					
        					// ## otherwise close without saving ##
        					else {
        						finishDialog = true;
        					}	
        				}
        				// ## Wrong workshop-ID ##
        				else if (onlineReportResult == OnlineResult.ERROR_WORKSHOPID_WRONG) {
        					int dialogResult = OptionDialogs.showConfirmDialog(owner, translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOPID_ERROR_MSG"), translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOPID_ERROR_TITLE"), JOptionPane.YES_NO_OPTION);
        					
        					// ## show wizard again ##
        					if (dialogResult == JOptionPane.YES_OPTION) {
        						finishDialog = false;
        					}
        					// ## save calibration with seal number not confirmed ##
        					else {
        						finishDialog = true;
        						saveCalibration = true;
        						calibration.setSealNumberOK(false);
        					}
        				}
        				// ## Server offline ##
        				else if (onlineReportResult == OnlineResult.ERROR_SERVER_OFFLINE) {
        					// OK reopens the wizard; Cancel or closing the dialog ends without
        					// storing.
        					int dialogResult = OptionDialogs.showConfirmDialog(owner, translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SERVER_OFFLINE_MSG"), translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SERVER_OFFLINE_TITLE"), JOptionPane.OK_CANCEL_OPTION);
        					
        					// ## show wizard again ##
    						if (dialogResult == JOptionPane.OK_OPTION) {
    							finishDialog = false;
    						}
    						
    						// ## otherwise close without saving ##
    						else {
    							finishDialog = true;
    						}
        				}
        				// ## Offline inspections expired ##
        				else if (onlineReportResult == OnlineResult.ERROR_OFFLINE_INSPECTIONS_EXPIRED) {
        					OptionDialogs.showMessageDialog(owner, translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_OFFLINE_INSPECTIONS_MSG"), translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_OFFLINE_INSPECTIONS_TITLE"), JOptionPane.INFORMATION_MESSAGE);
        					finishDialog = true;
        					saveCalibration = true;
        					calibration.setSealNumberOK(false);
        				}	
        			}
        			// ## Saved ##
        			else {
        				finishDialog = true;
        				saveCalibration = true;
        				calibration.setSealNumberOK(true);
        				
        				// isOnline is asked again so that an offline save is followed by a notice;
        				// the offline count is put into the translated text through String.format.
        				if (!onlineReport.isOnline()) {
        					OptionDialogs.showMessageDialog(owner, String.format(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_OFFLINE_REGISTER_INPOSSIBLE_MSG"), onlineReport.getOfflineCount()), translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_OFFLINE_REGISTER_INPOSSIBLE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
        				}
        			}	
			}
		}
    
		// Return calibration instance
		if (saveCalibration) {
			return calibration;
		}
		else {
			return null;
		}
	}
	
}

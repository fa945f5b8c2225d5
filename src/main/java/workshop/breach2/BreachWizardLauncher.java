/*
 * Opens the breach wizard for a vehicle's ReportData as a centered modal dialog. It loops until
 * the user either finishes the wizard or confirms leaving without storing. It returns a copy of
 * the data on finish and null otherwise.
 */
package workshop.breach2;

import app.dialog.OptionDialogs;
import app.i18n.Translation;
import app.i18n.Translations;
import app.ui.page.WorkshopPanel;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Dimension;

import javax.swing.JOptionPane;

public class BreachWizardLauncher
{

    public static ReportData showBreachWizard(final WorkshopPanel workshop, final ReportData dataModel)
    {
        final Translation translation = Translations.getInstance();
        // The wizard is built on dataModel itself, so its pages share the caller's instance; only
        // a finished result comes back as a separate copy.
        final BreachWizard wizard = new  BreachWizard(workshop.getQuickcheckTab(), dataModel);

        // Set dialog properties
        String title = translation.translate("WORKSHOP.CALIBRATION.BREACH_MODULENAME");
        final String vrn = dataModel.getVrn();
        final String vin = dataModel.getVin();
        final String date = dataModel.getDate();
        // Replaces the constructor's title with the form "module name: VRN / VIN - date".
        wizard.setTitle(title + ": " + vrn + " / " + vin + " - " + date);
        wizard.setModal(true);
        wizard.setPreferredSize(new Dimension(800, 450));
        wizard.pack();
        JideSwingUtilities.globalCenterWindow(wizard);

        // Show dialog; result 0 means finished, -1 cancelled
        boolean finishDialog = false;
        int result = -1;
        ReportData data = null;

        while (!finishDialog)
        {
            // Blocks until the Finish or Cancel action hides the dialog, because the dialog is
            // modal.
            wizard.setVisible(true);

            // Evaluate result of dialog
            result = wizard.getDialogResult();

            if (result == BreachWizard.RESULT_AFFIRMED)
            {
                // The copy is taken here, while the wizard still holds the finished state.
                data = wizard.copyReportData();
                finishDialog = true;
            }
            else
            {
                    // show change data warning dialog, "No" returns to the wizard
                    final String message = translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DATA_CHANGED_NOT_STORED_MSG");
                    title = translation.translate("WORKSHOP.CALIBRATION.MOD_CAL_DATA_CHANGED_NOT_STORED_TITLE");
                    // Any answer other than No ends the loop with data still null. No shows the
                    // same wizard again, still built on the same data model.
                    final int returnValue = OptionDialogs.showConfirmDialog(workshop.getFrame(), message,
                                                                            title, JOptionPane.YES_NO_OPTION);

                    if (returnValue == JOptionPane.NO_OPTION)
                    {
                        finishDialog = false;
                    }
                    else
                    {
                        finishDialog = true;
                    }
            }
        }

        // result holds the last dialog result, so a cancel confirmed with anything but No returns
        // null here.
        if (result == 0)
        {
            return data;
        }

        return null;
    }

}

/*
 * Starts the program on a prepared start drive, answers the licence message, and checks that the
 * main frame is showing, the licence key is invalid and EU support is on. It then clicks every
 * button inside a status-bar item and expects a label containing the version text to appear.
 */
package de.vdo.dordalia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.jidesoft.status.ButtonStatusBarItem;

import app.archive.EquipmentManager;
import app.core.DriveManager;
import app.i18n.Translations;
import support.Ui;

public class DordaLiaTest {

    @Test
    public void startShowsTheWindowAndTheLicenceMessageAndTheAboutDialog() throws Exception {
        Path startDrive = Ui.startDrive();
        DordaLia.main(new String[] {startDrive.toString()});

        // the licence is never valid here: the check says so, and no module is selected
        Ui.answer(Translations.translate("DORDALIA.LICENSE_INVALID"), JOptionPane.OK_OPTION);
        assertTrue(DordaLia.getMainFrame().isShowing());
        assertTrue(DriveManager.getInstance().getLicenseKey().isInvalid());
        assertTrue(EquipmentManager.isEuSupported());

        ButtonStatusBarItem about = Ui.find(ButtonStatusBarItem.class, b -> true);
        // Queued with invokeLater so the test thread can search for the label that the click
        // brings up.
        SwingUtilities.invokeLater(() -> {
            for (java.awt.Component c : about.getComponents()) {
                if (c instanceof javax.swing.AbstractButton) {
                    ((javax.swing.AbstractButton) c).doClick();
                }
            }
        });
        JLabel text = Ui.find(JLabel.class, l -> String.valueOf(l.getText()).contains(DordaLia.VERSION));
        assertFalse(text.getText().isEmpty());
    }
}

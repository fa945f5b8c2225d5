/*
 * Opens the options dialog on a start drive that is created once for the class, edits fields on
 * its pages and checks what reaches the drive's settings files. A local update server starts on
 * port 0 and serves release lists from a temp folder. Its port is then written into the drive's
 * UpdateProp.prop, so the dialog's update check reaches this server. Every test shares the one
 * static drive, so settings saved by one test remain for the next. Each test opens the dialog
 * through open(), and closeDialog cancels any dialog still showing. Every change to a Swing
 * component goes through edt, so it runs on the event dispatch thread before the next step.
 */
package app.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GridBagLayout;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.FolderChooser;

import app.core.DriveManager;
import app.format.FileFormatOption;
import app.i18n.Translations;
import app.options.CalibrationPage;
import app.options.ProtectionOptionsPage;
import app.options.WorkshopPage;
import de.epsilon.tools.Country;
import de.vdo.dordalia.DordaLia;
import license.SerialKey;
import license.SerialKeyException;
import server.UpdateServer;
import support.Ui;

/**
 * The options dialog as the Workshop and Reminder modules open it, on a copy of the start drive.
 */
public class OptionDialogTest {

    /**
     * The copy of the start drive that every test shares; read() loads settings files from its
     * config folder.
     */
    private static Path drive;
    /**
     * The folder the update server serves; the update test writes its release list and notes here.
     */
    private static Path releases;
    private static UpdateServer updateServer;
    /**
     * JUnit makes a new instance for each test, so this starts as null and open() shows a fresh
     * dialog.
     */
    private OptionDialog dialog;

    /**
     * UpdateProp.prop is written only after the server has started, because only then is its port
     * known.
     */
    @BeforeClass
    public static void start() throws Exception {
        drive = Ui.startDrive();
        DriveManager.create(drive);
        releases = Files.createTempDirectory("releases");
        updateServer = new UpdateServer(0, releases);
        updateServer.start();
        Files.writeString(drive.resolve("config/UpdateProp.prop"),
                "update.host=http://127.0.0.1:" + updateServer.getPort() + "/\n");
    }

    @AfterClass
    public static void stop() {
        updateServer.stop();
    }

    /**
     * Cancels on the event thread a dialog left open by a failing test, so the next test's open()
     * does not find a stale window.
     */
    @After
    public void closeDialog() throws Exception {
        if (dialog != null && dialog.isShowing())
            SwingUtilities.invokeAndWait(() -> dialog.getCancelButton().doClick());
    }

    @Test
    public void okSavesEachPageToItsSettingsFile() throws Exception {
        // With null, open() keeps the page the dialog opens on, and the workshop name field there
        // is found by its component name.
        open(null);
        JTextField name = Ui.find(JTextField.class, f -> "workshop.calibration.workshopName".equals(f.getName()));
        edt(() -> name.setText("Test Workshop"));

        // The same window stays open, so the edit on the first page is still pending when OK is
        // clicked.
        open(WorkshopPage.class);
        // The two combo boxes are told apart by the type of their selected item, since they have
        // no names.
        JComboBox<?> country = Ui.find(JComboBox.class, c -> c.getSelectedItem() instanceof Country);
        JComboBox<?> format = Ui.find(JComboBox.class, c -> c.getSelectedItem() instanceof FileFormatOption);
        // The format loop has no break, so if several entries have the value FR, the last one
        // stays selected.
        edt(() -> {
            country.setSelectedItem(Country.fromCode("AT"));
            for (int i = 0; i < format.getItemCount(); i++)
                if ("FR".equals(((FileFormatOption) format.getItemAt(i)).getValue()))
                    format.setSelectedIndex(i);
        });

        open(ProtectionOptionsPage.class);
        JCheckBox update = Ui.find(JCheckBox.class, b -> b.getText().equals(Translations.translate("OPTION.UPDATER_AUTO_UPDATE")));
        JCheckBox eject = Ui.find(JCheckBox.class, b -> b.getText().equals(Translations.translate("OPTION.EJECT_DRIVE_AUTO_EJECT")));
        edt(() -> {
            update.setSelected(true);
            eject.setSelected(false);
        });

        open(CalibrationPage.class);
        // The plate X spinner is the one in grid row 0 of its panel's GridBagLayout.
        JSpinner plateX = Ui.find(JSpinner.class, s -> ((GridBagLayout) s.getParent().getLayout()).getConstraints(s).gridy == 0);
        edt(() -> plateX.setValue(15));

        // This uses invokeLater, because OK opens a modal message and waiting on the click would
        // block the test thread until that message closed.
        SwingUtilities.invokeLater(() -> dialog.getOkButton().doClick());
        // the country changed: the change applies after a restart
        answer(Translations.translate("OPTION.MESSAGE_DIALOG_CHANGE_LANGUAGE_MESSAGE"));

        Properties workshop = read("KeyToolsProp.prop");
        assertEquals("Test Workshop", workshop.getProperty("workshop.calibration.workshopName"));
        assertEquals("AT", workshop.getProperty("workshopkey.common.country"));
        // the setup page hands the country on to the workshop address
        assertEquals("AT", workshop.getProperty("workshop.calibration.workshopCountry"));
        assertEquals("true", workshop.getProperty("option.dialog.update.activated"));
        assertEquals("false", workshop.getProperty("option.dialog.ejectdrives.activated"));
        // 15 / 25.4 × 72 = 42.52, and 43 is expected, so the value is rounded, not truncated.
        assertEquals("43", workshop.getProperty("option.dialog.xParameterValidationPlate")); // 15 mm in points
        // The naming format is saved to a separate file, DownloadProp.prop, and not with the
        // workshop settings.
        assertEquals("FR", read("DownloadProp.prop").getProperty("namingconvention"));
    }

    @Test
    public void archiveFolderChosenLinksTheArchive() throws Exception {
        Path archive = Files.createTempDirectory("archive");
        open(WorkshopPage.class);
        JButton browse = Ui.find(JButton.class, b -> b.getText().equals(Translations.translate("OPTION.BUTTON_ARCHIVE_FOLDER")));
        // The browse button opens a modal chooser, so the click is queued rather than awaited.
        SwingUtilities.invokeLater(browse::doClick);
        FolderChooser chooser = Ui.find(FolderChooser.class, c -> true);
        edt(() -> {
            chooser.setSelectedFile(archive.toFile());
            chooser.approveSelection();
        });

        // Finding the field that shows the chosen path comes before reading the file, so the page
        // has applied the choice first.
        Ui.find(JTextField.class, f -> archive.toString().equals(f.getText()));
        Properties workshop = read("KeyToolsProp.prop");
        assertEquals(archive.toString(), workshop.getProperty("workshop.archive.path"));
        // A non-empty token must be written both to the drive and to the archive folder's own
        // config, and the two copies must match.
        String token = workshop.getProperty("workshop.archive.token");
        assertFalse(token.isEmpty());
        assertEquals(token, load(archive.resolve("config/KeyToolsProp.prop")).getProperty("workshop.archive.token"));
    }

    @Test
    public void passwordSetOnThePageUnlocksOnlyWithItselfAfterARestart() throws Exception {
        open(ProtectionOptionsPage.class);
        // Both new-password fields get the same text, so the entry and its repeat agree.
        for (String field : new String[] {"PASSWORD_INPUT_NEW1", "PASSWORD_INPUT_NEW2"}) {
            JPasswordField input = Ui.find(JPasswordField.class, f -> field.equals(f.getName()));
            edt(() -> input.setText("secret"));
        }
        click("CMD_LOCK");
        // This acknowledges the success message that the lock command shows.
        Ui.answer(Translations.translate("OPTION.PASSWORD_SUCCESS_SET_MSG"), JOptionPane.OK_OPTION);
        String stored = read("KeyToolsProp.prop").getProperty("workshopkey.password");
        // The stored value must not contain the password in plain text.
        assertFalse(stored.contains("secret"));

        // A new SerialKey read from the drive's serial.txt stands for the key's state after a
        // restart.
        SerialKey restarted = new SerialKey(Files.readString(drive.resolve("serial.txt")));
        assertTrue(restarted.isLocked());
        // A wrong password must throw SerialKeyException and leave the key locked.
        try {
            restarted.unlock("wrong");
            fail("a wrong password unlocked");
        } catch (SerialKeyException expected) {
            assertTrue(restarted.isLocked());
        }
        restarted.unlock("secret");
        assertFalse(restarted.isLocked());
    }

    @Test
    public void autostartStartsTheProgramOfTheStartDrive() throws Exception {
        // Pointing user.home at an empty temp folder keeps the entry out of the real home whenever
        // XDG_CONFIG_HOME is unset.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // This follows the XDG base directory rule: use XDG_CONFIG_HOME, or ~/.config when that is
        // unset or empty.
        String configHome = System.getenv("XDG_CONFIG_HOME");
        Path entry = (configHome == null || configHome.isEmpty() ? Paths.get(System.getProperty("user.home"), ".config")
                : Paths.get(configHome)).resolve("autostart/DordaLia.desktop");
        // Any entry left from an earlier run is removed, so the check below sees only the new one.
        Files.deleteIfExists(entry);
        open(ProtectionOptionsPage.class);
        click("CMD_AUTOSTARTER_INSTALL");
        Ui.answer("autostart", JOptionPane.YES_OPTION);
        // This polls up to 100 times at 100 ms, about ten seconds, because the entry can appear
        // after the confirmation returns.
        for (int i = 0; i < 100 && !Files.exists(entry); i++)
            Thread.sleep(100);
        // The Exec line must start DordaLia from the start drive, with its path quoted.
        assertTrue(Files.readString(entry).contains("Exec=\"" + drive.resolve("DordaLia") + "\""));
        Files.delete(entry);
    }

    @Test
    public void checkNowOffersANewerVersionAndSaysWhenThereIsNone() throws Exception {
        Files.writeString(releases.resolve("notes.html"), "<b>Release 9.9</b>");
        // There are two release lines of semicolon-separated fields; the first check must offer
        // 9.9 and show its served notes.
        Files.writeString(releases.resolve("ver_workshopkey"), "0.9;old.html;old.sh;1\n9.9;notes.html;updater.sh;10\n");
        open(ProtectionOptionsPage.class);
        click("CMD_CHECK_FOR_UPDATES");
        JEditorPane notes = Ui.find(JEditorPane.class, p -> p.getText().contains("Release 9.9"));
        // The Cancel button is matched inside the window that shows the notes, by the
        // look-and-feel's cancel text, to decline the update.
        JButton cancel = Ui.find(JButton.class, b -> SwingUtilities.getWindowAncestor(b) == SwingUtilities.getWindowAncestor(notes)
                && b.getText().equals(UIManager.getString("OptionPane.cancelButtonText")));
        edt(cancel::doClick);

        // The list now holds only the running version, so the second check finds nothing newer and
        // says so.
        Files.writeString(releases.resolve("ver_workshopkey"), DordaLia.VERSION + ";notes.html;updater.sh;10\n");
        click("CMD_CHECK_FOR_UPDATES");
        answer(Translations.translate("UPDATE.NO_UPDATE_MSG"));
    }

    /** Opens the dialog when it is not open, then shows the page of the given class. */
    private void open(Class<? extends AbstractDialogPage> pageType) throws Exception {
        // A new dialog is shown only when none is showing, so one test can move between pages of
        // the same window.
        if (dialog == null || !dialog.isShowing()) {
            SwingUtilities.invokeLater(() -> OptionDialog.show(null));
            dialog = Ui.find(OptionDialog.class, d -> true);
        }
        if (pageType != null) {
            // Every page that is an instance of pageType is made current in turn, so the last
            // match wins.
            edt(() -> {
                for (int i = 0; i < dialog.getPageList().getPageCount(); i++)
                    if (pageType.isInstance(dialog.getPageList().getPage(i)))
                        dialog.getPageList().setCurrentPage(dialog.getPageList().getPage(i));
            });
            // Finding the page component before returning lets callers look up its fields next.
            Ui.find(pageType, p -> true);
        }
    }

    private void click(String command) throws Exception {
        // Only enabled buttons with this action command match. invokeLater leaves the test thread
        // free to answer any modal dialog the click opens.
        JButton button = Ui.find(JButton.class, b -> command.equals(b.getActionCommand()) && b.isEnabled());
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Answers OK to the program's message dialog, which shows its message as the title. */
    private static void answer(String message) throws Exception {
        // String.valueOf turns a null title into "null", so a pane without a title simply fails to
        // match.
        JideOptionPane pane = Ui.find(JideOptionPane.class, p -> String.valueOf(p.getTitle()).contains(message));
        // Setting the value closes the pane with OK as its answer.
        edt(() -> pane.setValue(JOptionPane.OK_OPTION));
    }

    /**
     * This waits until the action has run, and it must not be called from the event dispatch
     * thread itself.
     */
    private static void edt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /**
     * Loads one settings file from the shared drive's config folder.
     */
    private static Properties read(String configFile) throws Exception {
        return load(drive.resolve("config").resolve(configFile));
    }

    /**
     * Reading through a UTF-8 Reader avoids the ISO-8859-1 decoding that Properties.load uses for
     * an InputStream.
     */
    private static Properties load(Path file) throws Exception {
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        return properties;
    }
}

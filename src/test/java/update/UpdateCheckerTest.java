package update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import app.core.DriveManager;
import app.i18n.Translations;
import de.vdo.dordalia.DordaLia;
import server.UpdateServer;
import support.Ui;

/**
 * The update check as the options page starts it, with the update accepted. The program exits once
 * it has started the updater, so the check runs in a child JVM (the main method below).
 */
public class UpdateCheckerTest {

    @Test
    public void acceptedUpdateIsDownloadedAndItsUpdaterRuns() throws Exception {
        Path drive = Ui.startDrive();
        Path releases = Files.createTempDirectory("releases");
        Path marker = releases.resolve("updater-ran");
        Files.writeString(releases.resolve("ver_workshopkey"), "9.9;notes.html;updater.sh;100\n");
        Files.writeString(releases.resolve("notes.html"), "<b>Release 9.9</b>");
        Files.writeString(releases.resolve("updater.sh"), "echo ran > '" + marker + "'\n");
        UpdateServer server = new UpdateServer(0, releases);
        server.start();
        try {
            Files.writeString(drive.resolve("config/UpdateProp.prop"), "update.host=http://127.0.0.1:" + server.getPort() + "/\n");
            int exit = Ui.run(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"),
                    "-Djava.io.tmpdir=" + Files.createTempDirectory("updatetmp"),
                    UpdateCheckerTest.class.getName(), drive.toString());
            assertEquals(0, exit);
            assertTrue(Files.exists(marker));
        } finally {
            server.stop();
        }
    }

    /** The child JVM: checks for an update, accepts it and waits for the program to exit. */
    public static void main(String[] args) throws Exception {
        try {
            DriveManager.create(Paths.get(args[0]));
            SwingUtilities.invokeLater(() -> UpdateChecker.checkForUpdate(null,
                    Paths.get(args[0], "config", "UpdateProp.prop").toString(), DordaLia.VERSION, null, true));
            JButton ok = Ui.find(JButton.class, b -> "OK".equals(b.getText()));
            SwingUtilities.invokeLater(ok::doClick);
            Ui.answer(Translations.translate("UPDATE.START_MSG"), JOptionPane.OK_OPTION);
            Thread.sleep(30000);
        } finally {
            System.exit(3);
        }
    }
}

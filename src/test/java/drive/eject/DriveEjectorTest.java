/*
 * Runs the drive ejector tool in-process. The first test mounts a tmpfs on a temporary directory;
 * that needs root, and the test is skipped otherwise. It holds a file lock, starts the tool on
 * another thread, and checks the drive stays mounted while the lock is held and is unmounted after
 * release, answering the tool's dialogs by their resource-bundle messages. The second test calls
 * the tool without a drive and checks for the usage text on standard error and for no visible
 * window. Mount state is read from /proc/self/mounts.
 */
package drive.eject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import lock.FileLocker;

public class DriveEjectorTest {

    private final ResourceBundle bundle = ResourceBundle.getBundle("drive.eject.DriveEject");

    @Test
    public void waitsWhileTheProgramHoldsTheLockThenEjectsAndReports() throws Exception {
        Path drive = Files.createTempDirectory("downloadkey");
        // A non-zero exit from mount makes the test skip rather than fail.
        Assume.assumeTrue("needs tmpfs mounts (root)", run("mount", "-t", "tmpfs", "DOWNLOADKEY", drive.toString()) == 0);
        try {
            FileLocker programLock = new FileLocker();
            String lockFile = "eject-test-" + System.nanoTime() + ".lck";
            // The lock is taken under a unique file name, and the tool is pointed at the same name
            // through -f.
            FileLock held = programLock.lock(lockFile, 1);

            // Runs on a separate thread so the test can answer the tool's dialogs and release the
            // lock while the tool runs.
            Thread tool = new Thread(() -> DriveEjector.main(new String[] {"-f", lockFile, "-t", "20", drive.toString()}));
            tool.start();
            answer("EJECT_DRIVE.REQUEST", JOptionPane.YES_OPTION);

            // Gives the tool time to act; the drive must still be mounted while the lock is held.
            Thread.sleep(2000);
            assertTrue("ejected while the lock was held", isMounted(drive));

            programLock.unlock(held);
            answer("EJECT_DRIVE.SUCCESS", JOptionPane.OK_OPTION);
            // Waits at most ten seconds, then requires the tool to have finished and the drive to
            // be unmounted.
            tool.join(10000);
            assertFalse(tool.isAlive());
            assertFalse(isMounted(drive));
        } finally {
            // Unmounts in every case, so a failing test leaves no mount behind.
            if (isMounted(drive)) {
                run("umount", drive.toString());
            }
        }
    }

    @Test
    public void withoutDrivesPrintsUsageAndEjectsNothing() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard error is captured and restored in finally, even if main throws.
        System.setErr(new PrintStream(captured, true));
        try {
            DriveEjector.main(new String[] {"-f", "DordaLia.lck"});
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("No drive letters found"));
        assertEquals("no dialog shown", 0, countVisibleWindows());
    }

    private static int countVisibleWindows() {
        int n = 0;
        for (Window w : Window.getWindows()) {
            n += w.isVisible() ? 1 : 0;
        }
        return n;
    }

    private void answer(String key, int value) throws Exception {
        String message = bundle.getString(key);
        // Polls every 100 ms for up to 30 seconds. The search through visible windows and the
        // answer both run in one event-thread task.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            JOptionPane[] found = new JOptionPane[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isVisible()) {
                        find(w, message, found);
                    }
                }
                if (found[0] != null) {
                    found[0].setValue(value);
                }
            });
            if (found[0] != null) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no pane showing " + message);
    }

    private static void find(Container c, String message, JOptionPane[] found) {
        for (Component child : c.getComponents()) {
            // Matches the pane's message with equals. A matching pane is not searched further, and
            // a later match overwrites an earlier one.
            if (child instanceof JOptionPane && child.isShowing() && message.equals(((JOptionPane) child).getMessage())) {
                found[0] = (JOptionPane) child;
            } else if (child instanceof Container) {
                find((Container) child, message, found);
            }
        }
    }

    private static boolean isMounted(Path drive) throws Exception {
        // The second space-separated field of each mounts line is the mount point, compared with
        // the path string.
        return Files.readAllLines(Path.of("/proc/self/mounts")).stream().anyMatch(l -> l.split(" ")[1].equals(drive.toString()));
    }

    private static int run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is drained before waitFor so a full pipe cannot stall the process.
        p.getInputStream().readAllBytes();
        return p.waitFor();
    }
}

package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Assume;

import com.jidesoft.dialog.JideOptionPane;

/**
 * Test helpers: a copy of the shipped start drive, and finding and answering what the program
 * shows on screen.
 */
public final class Ui {

    private Ui() {
    }

    /** A copy of the built start drive (target/startkey) in a temporary folder. */
    public static Path startDrive() throws IOException {
        Path source = Paths.get("target", "startkey");
        Path target = Files.createTempDirectory("startkey");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path t = target.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(p, t, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        return target;
    }

    /** Waits up to 30 s for a showing component that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Class<T> type, Predicate<T> match) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            AtomicReference<T> found = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing()) {
                        search(w, type, match, found);
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing showing of " + type.getSimpleName());
    }

    /** Answers the option pane that shows the message (the program's option panes show it as their title). */
    public static void answer(String message, int value) throws Exception {
        JOptionPane pane = find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(message)
                || p instanceof JideOptionPane && String.valueOf(((JideOptionPane) p).getTitle()).contains(message));
        settle();
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
    }

    /** Types the PIN into the workshop card's PIN dialog, whose field must be visible, and confirms it. */
    public static void enterPin(String pin) throws Exception {
        JPasswordField field = find(JPasswordField.class, f -> f.getWidth() > 0);
        JButton ok = find(JButton.class, b -> "OK".equals(b.getName()));
        SwingUtilities.invokeAndWait(() -> {
            field.setText(pin);
            ok.doClick();
        });
    }

    /**
     * Lets a dialog that has just become visible finish showing: an option pane clears its value
     * when its shown event arrives, which would drop an answer given before.
     */
    public static void settle() throws Exception {
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> void search(Container c, Class<T> type, Predicate<T> match, AtomicReference<T> found) {
        if (type.isInstance(c) && c.isShowing() && match.test((T) c)) {
            found.set((T) c);
            return;
        }
        for (Component child : c.getComponents()) {
            if (child instanceof Container) {
                search((Container) child, type, match, found);
            } else if (type.isInstance(child) && child.isShowing() && match.test((T) child)) {
                found.set((T) child);
            }
        }
    }

    /**
     * A download key: a temporary folder mounted as a drive labelled DOWNLOADKEY, holding the start
     * drive's serial. The test is skipped where mounting is refused (not root).
     */
    public static Path downloadKey(Path startDrive) throws Exception {
        Path key = Files.createTempDirectory("downloadkey");
        Assume.assumeTrue("needs tmpfs mounts (root)", run("mount", "-t", "tmpfs", "DOWNLOADKEY", key.toString()) == 0);
        Files.copy(startDrive.resolve("serial.txt"), key.resolve("serial.txt"));
        return key;
    }

    /** Takes the download key away; nothing for none. */
    public static void unmount(Path key) throws Exception {
        if (key != null) {
            run("umount", "-l", key.toString());
        }
    }

    public static int run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        return p.waitFor();
    }
}

/*
 * Copies an eject tool into the temp directory and starts it as a separate process (runEjectTool),
 * and, as that tool's backend (main), parses the lock file, timeout and drive options and walks
 * the user through one dialog. The flow asks to eject, locks the file, ejects each drive with an
 * optional forced retry, and ends with a success or error pane. The worker thread blocks on one
 * semaphore per answering pane. A property-change listener on each pane releases that semaphore
 * when a button sets the pane's value. The lock is held across all ejects and released after the
 * drive loop.
 */
package drive.eject;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Semaphore;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import de.epsilon.tools.filesystemhelper.FileSystemHelper;

import lock.FileLocker;
import lock.FileLockException;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class DriveEjector {

    /**
     * Loaded in the constructor for the default locale; localize falls back to the key when a
     * lookup fails.
     */
    private ResourceBundle bundle = null;
    private FileLocker lockManager = new FileLocker();
    /**
     * Set only by a successful lockFile and handed back to the locker by unlockFile.
     */
    private FileLock fileLock;

    private JDialog dialog;
    /**
     * Tracks what is in the content pane so the next show can remove it before adding its
     * replacement.
     */
    private JComponent currentPane = null;

    private JOptionPane requestPane = null;
    private JPanel waitPanel = null;
    private JOptionPane waitingPane = null;
    private JOptionPane successPane = null;
    private JOptionPane errorPane = null;
    private JOptionPane workshopErrorPane = null;
    private JOptionPane ejectErrorPane = null;

    /**
     * Each semaphore starts with zero permits, so acquire blocks until that pane's listener
     * releases one for a real button press.
     */
    private Semaphore requestAnswer = new Semaphore(0);
    private Semaphore successAnswer = new Semaphore(0);
    private Semaphore errorAnswer = new Semaphore(0);
    private Semaphore workshopErrorAnswer = new Semaphore(0);
    private Semaphore ejectErrorAnswer = new Semaphore(0);

    private String fileName;
    private int timeout;
    private String[] drives;


    /**
     * Returns right after starting the process, without waiting for it. For example, with timeOut
     * 10 and drives "/media/e" and "/media/f", the command is the copied file's path followed by
     * "-f DordaLia.lck", "-t 10", "/media/e" and "/media/f".
     */
    public static void runEjectTool(Path sourcePath, String lockFile, int timeOut, String[] drives) throws IOException {

        // The copy keeps the source's file name.
        Path destinationPath = Paths.get(System.getProperty("java.io.tmpdir"), sourcePath.getFileName().toString());
        
        Path ret = destinationPath.toAbsolutePath();
        System.out.println(destinationPath.toAbsolutePath().toString());
        // REPLACE_EXISTING lets a copy left from an earlier launch be overwritten; the copy keeps
        // the launcher's execute permission.
        ret = Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        
        List command = new ArrayList();

        command.add(ret.toString());
        // Each option and its value go in as one argument, for example "-f DordaLia.lck" and
        // "-t 10". main trims the values it reads.
        command.add(String.format("-f %1$s", lockFile));
        command.add(String.format("-t %1$d", timeOut));
        // Drives go last as separate arguments, which main reads back with getArgs.
        command.addAll(Arrays.asList(drives));

        ProcessBuilder pb = new ProcessBuilder(command);
        // Process output goes to files under the temp directory, which are created if they do
        // not exist.
        Path outputPath = Paths.get(System.getProperty("java.io.tmpdir"), "ExampleVendor", "DordaLia");
        // createDirectories also creates any missing parent directories.
        if (!Files.exists(outputPath))
            Files.createDirectories(outputPath);

        pb.redirectErrorStream(true);
        pb.redirectError(outputPath.resolve("DriveEjectErr.txt").toFile());
        pb.redirectOutput(outputPath.resolve("DriveEjectOut.txt").toFile());
        // The process runs in the temp directory that holds the copy.
        pb.directory(ret.toAbsolutePath().getParent().toFile());

        // The returned Process is not kept; an IOException from start propagates to the caller.
        pb.start();
    }


    /**
     * Eject drive backend<br>
     * <br>
     * Parameter:<br>
     * -f lock file [REQUIRED]<br>
     * -t time out in s for loking [OPTIONAL]<br>
     * [REST]<br>
     * drives
     */
    public static void main(String[] args) {

        // Used in seconds when -t is absent.
        int timeout = 10;
        String file = null;
        String[] drives = null;

        Options options = createOptions();

        // Because -f is marked required, a missing -f makes parse throw a ParseException, which
        // the outer catch turns into usage output.
        CommandLineParser parser = new PosixParser();
        HelpFormatter formatter = new HelpFormatter();

        try {
            // A look-and-feel failure keeps the default look and feel.
            try {
                UIManager.setLookAndFeel(WindowsLookAndFeel.class.getName());
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                    | UnsupportedLookAndFeelException lafExp) {
                System.err.println("Look and feel not set: " + lafExp.getMessage());
            }
            // parse the command line arguments
            CommandLine line = parser.parse(options, args);

            // optional lock timeout
            if (line.hasOption("t")) {
                // A non-numeric value throws NumberFormatException, which is handled by the same
                // catch as parse errors.
                timeout = Integer.parseInt(line.getOptionValue("t").trim());
            }

            // get lock file
            file = line.getOptionValue("f").trim();

            // getArgs returns the arguments left after the options, which are the drive mount
            // points.
            drives = line.getArgs();

            // At least one drive is required, and each must be the absolute path of its mount
            // point, such as "/media/e". Anything else prints usage and returns before any dialog
            // is shown.
            if ((drives == null) || (drives.length <= 0)) {
                System.err.println("Parsing failed.  Reason: No drive letters found");
                formatter.printHelp("driveEject [OPTIONS] [DRIVE LETTERS]", options);
                return;
            } else {
                for (String d : drives) {
                    if (!Paths.get(d).isAbsolute()) {
                        System.err.println("Parsing failed. " + "Reason: Illegal DriveLetter " + d);
                        formatter.printHelp("driveEject [OPTIONS] [DRIVE LETTERS]", options);
                        return;
                    }
                }
                // runEjectFlow blocks this thread until the user has answered the last pane.
                DriveEjector driveEject = new DriveEjector(file, timeout, drives);
                driveEject.runEjectFlow();
            }
        } catch (ParseException | NumberFormatException exp) {
            System.err.println("Parsing failed.  Reason: " + exp.getMessage());
            formatter.printHelp("driveEject [OPTIONS] [DRIVE LETTERS]", options);
        }
    }


    /**
     * create command line options
     */
    private static Options createOptions() {
        // OptionBuilder keeps its settings in static state until create consumes them, so each
        // group of calls must end in create before the next group starts.
        Options options = new Options();

        OptionBuilder.withLongOpt("file");
        OptionBuilder.withDescription("try to lock the FILE");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(true);
        OptionBuilder.withArgName("FILE");
        options.addOption(OptionBuilder.create("f"));

        OptionBuilder.withLongOpt("timeout");
        OptionBuilder.withDescription("waits TIMEOUT second to lock the FILE.\n" + "default 10s");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withArgName("TIMEOUT");

        options.addOption(OptionBuilder.create("t"));
        return options;
    }


    /**
     * Builds every pane and listener up front. It puts the request pane into the dialog but leaves
     * the dialog hidden until askEject shows it.
     */
    public DriveEjector(String file, int timeout, String[] drives) {

        this.fileName = file;
        this.timeout = timeout;
        this.drives = drives;

        Locale actLocale = Locale.getDefault();
        // Looks up the bundle drive.eject.DriveEject for the default locale.
        bundle = ResourceBundle.getBundle(DriveEjector.class.getPackage().getName() + ".DriveEject", actLocale);

        // The dialog has no owner and is non-modal, so setVisible returns at once and the caller
        // waits on a semaphore instead.
        dialog = new JDialog((JDialog) null, localize("EJECT_DRIVE.TITLE"), false);
        dialog.setIconImage(
                IconProvider.getInstance().getIcon(IconKey.APPLICATION, IconSize.ID_ICON_SIZE_XXL).getImage());

        // Passing null options lets the look and feel supply the Yes/No buttons, so the pane's
        // value becomes an Integer such as JOptionPane.YES_OPTION.
        requestPane = new JOptionPane(localize("EJECT_DRIVE.REQUEST"), JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, null, null);
        requestPane.setInitialValue(null);
        requestPane.selectInitialValue();
        requestPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                // The listener counts only value changes on this pane while the dialog is visible.
                // Null (set by showOptionPane) and UNINITIALIZED_VALUE are ignored, so only a
                // button press releases a permit.
                if (dialog.isVisible() && (event.getSource() == requestPane)
                        && (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
                    Object val = event.getNewValue();
                    if ((val != null) && (val != JOptionPane.UNINITIALIZED_VALUE)) {
                        requestAnswer.release();
                    }
                }
            }
        });

        waitPanel = new JPanel();
        waitPanel.setLayout(new GridBagLayout());

        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);

        // The label sits in row 0 and the progress bar in row 1; both stretch horizontally with
        // weightx 1.
        waitPanel.add(new JLabel(localize("EJECT_DRIVE.WAIT")), new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));

        waitPanel.add(progress, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10), 0, 0));


        waitingPane = new JOptionPane(localize("EJECT_DRIVE.WAIT"), JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, null, null);
        waitingPane.setInitialValue(null);
        waitingPane.selectInitialValue();

        successPane = new JOptionPane(localize("EJECT_DRIVE.SUCCESS"), JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, null, null);
        successPane.setInitialValue(null);
        successPane.selectInitialValue();
        successPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                if (dialog.isVisible() && (event.getSource() == successPane)
                        && (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
                    Object val = event.getNewValue();
                    if ((val != null) && (val != JOptionPane.UNINITIALIZED_VALUE)) {
                        successAnswer.release();
                    }
                }
            }
        });
        // Has a single OK button; pressing it ends waitForErrorAck.
        errorPane = new JOptionPane(localize("EJECT_DRIVE.ERROR"), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
                null, null, null);
        errorPane.setInitialValue(null);
        errorPane.selectInitialValue();
        errorPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                if (dialog.isVisible() && (event.getSource() == errorPane)
                        && (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
                    Object val = event.getNewValue();
                    if ((val != null) && (val != JOptionPane.UNINITIALIZED_VALUE)) {
                        errorAnswer.release();
                    }
                }
            }
        });


        // Shown by askRetry when the lock could not be taken; Yes retries the lock.
        workshopErrorPane = new JOptionPane(localize("EJECT_DRIVE.ERROR_WAITING_DORDALIA"),
                JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null);
        workshopErrorPane.setInitialValue(null);
        workshopErrorPane.selectInitialValue();
        workshopErrorPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                if (dialog.isVisible() && (event.getSource() == workshopErrorPane)
                        && (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
                    Object val = event.getNewValue();
                    if ((val != null) && (val != JOptionPane.UNINITIALIZED_VALUE)) {
                        workshopErrorAnswer.release();
                    }
                }
            }
        });


        // askEjectAgain replaces this message for each drive by formatting the localized text with
        // the drive path.
        ejectErrorPane = new JOptionPane(localize("EJECT_DRIVE.ERROR_WAITING_EJECT_DRIVE"),
                JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null);
        ejectErrorPane.setInitialValue(null);
        ejectErrorPane.selectInitialValue();
        ejectErrorPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                if (dialog.isVisible() && (event.getSource() == ejectErrorPane)
                        && (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
                    Object val = event.getNewValue();
                    if ((val != null) && (val != JOptionPane.UNINITIALIZED_VALUE)) {
                        ejectErrorAnswer.release();
                    }
                }
            }
        });


        // Puts content in the dialog so that pack gives it a size before
        // setLocationRelativeTo(null) centers it on screen.
        showOptionPane(requestPane);

        dialog.setAlwaysOnTop(true);
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(null);
        // The close button does nothing, so every wait ends only through a pane button.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    }

    /**
     * Returns the key itself when the lookup fails, so a missing EJECT_DRIVE.TITLE shows as
     * "EJECT_DRIVE.TITLE".
     */
    private String localize(String key) {
        String retVal = key;
        try {
            retVal = bundle.getString(key);
        } catch (Exception e) {
        }

        return retVal;
    }


    /**
     * Swaps in a plain panel with no answer value; pack resizes the dialog to the new content.
     */
    private void showPane(JPanel newPane) {

        if (currentPane != null)
            dialog.getContentPane().remove(currentPane);
        dialog.getContentPane().add(newPane);
        dialog.pack();
        dialog.repaint();
        currentPane = newPane;

    }


    /**
     * Clearing the value first means an answer from an earlier showing of the same pane is gone.
     * The listener ignores the null, so the reset releases no permit.
     */
    private void showOptionPane(JOptionPane newPane) {

        if (currentPane != null)
            dialog.getContentPane().remove(currentPane);
        newPane.setValue(null);
        dialog.getContentPane().add(newPane);
        dialog.pack();
        dialog.repaint();
        currentPane = newPane;

    }


    /**
     * If the user declines the request, the dialog is closed with no further pane. If locking
     * fails, askRetry decides between another lock attempt and ending. A failed lock sets the
     * error flag, so declining the retry ends on the error pane. After the lock is taken, each
     * drive is ejected normally. A drive that fails is forced only if the user agrees. Only a
     * failed forced eject sets the error flag; a declined retry leaves it unset.
     */
    private void runEjectFlow() {

        boolean showErrorMessage = false;

        if (askEject()) {
            // Do Workflow
            boolean repeat = true;
            do {
                showErrorMessage = false;
                showWaitPanel();
                if (lockFile()) {
                    showErrorMessage = false;
                    for (String d : drives) {
                        if (!ejectDrive(d, false)) {
                            if (askEjectAgain(d)) {
                                // Eject again
                                showWaitPanel();
                                if (!ejectDrive(d, true)) {
                                    showErrorMessage = true;
                                }
                            }
                        }
                    }
                    // Released only after every drive has been tried, so the lock covers the whole
                    // eject loop.
                    unlockFile();
                    repeat = false;
                } else {
                    repeat = askRetry();
                    showErrorMessage = true;
                }
            } while (repeat);
            if (showErrorMessage) {
                waitForErrorAck();
            } else {
                // Eject successful
                waitForSuccess();
            }
        } 
        // Reached after the final acknowledgement, or directly when the request was declined.
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Blocks the calling thread until a button is pressed, so it must not run on the event
     * dispatch thread, where the releasing listener runs. Returns true only for Yes; an interrupt
     * returns false.
     */
    private boolean askEject() {
        showOptionPane(requestPane);
        dialog.setVisible(true);
        try {
            requestAnswer.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        Object obj = requestPane.getValue();
        // instanceof is already false for null; a non-Integer value counts as No.
        if ((obj != null) && (obj instanceof Integer)) {
            if (((Integer) obj).intValue() == JOptionPane.YES_OPTION) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sleeps half a second after showing the wait panel, so the panel stays up at least that long
     * before the blocking work starts.
     */
    private void showWaitPanel() {
        showPane(waitPanel);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * The dialog is already visible here; blocks until OK is pressed.
     */
    private void waitForSuccess() {
        showOptionPane(successPane);
        try {
            successAnswer.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks until OK on the error pane is pressed.
     */
    private void waitForErrorAck() {
        showOptionPane(errorPane);
        try {
            errorAnswer.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * Same blocking pattern as askEject, but on the lock-failure pane. Yes makes runEjectFlow try
     * the lock again.
     */
    private boolean askRetry() {
        showOptionPane(workshopErrorPane);
        dialog.setVisible(true);
        try {
            workshopErrorAnswer.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        Object obj = workshopErrorPane.getValue();
        if ((obj != null) && (obj instanceof Integer)) {
            if (((Integer) obj).intValue() == JOptionPane.YES_OPTION) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, the drive "/media/e" is substituted into the localized text's format
     * placeholder. If the key is missing, the key text is used and no path appears.
     */
    private boolean askEjectAgain(String d) {
        ejectErrorPane.setMessage(String.format(localize("EJECT_DRIVE.ERROR_WAITING_EJECT_DRIVE"), d));
        showOptionPane(ejectErrorPane);
        dialog.setVisible(true);
        try {
            ejectErrorAnswer.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        Object obj = ejectErrorPane.getValue();
        if ((obj != null) && (obj instanceof Integer)) {
            if (((Integer) obj).intValue() == JOptionPane.YES_OPTION) {
                return true;
            }
        }
        return false;
    }
    

    /**
     * forceEject is false on the first attempt and true only on the retry the user accepted.
     */
    private boolean ejectDrive(String d, boolean forceEject) {
        // A drive is named by its mount point.
        return FileSystemHelper.ejectDrive(Paths.get(d), forceEject);
    }

    
    /**
     * Waits up to timeout seconds for the lock. On FileLockException it prints the trace and
     * returns false, leaving fileLock unchanged.
     */
    private boolean lockFile() {
        try {
            fileLock = lockManager.lock(fileName, timeout);
            return true;
        } catch (FileLockException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Releases the lock taken by the last successful lockFile; a failure is printed and otherwise
     * ignored.
     */
    public void unlockFile() {

        try {
            lockManager.unlock(fileLock);

        } catch (FileLockException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Starts the program. It resolves the start drive, sets up the drive manager and equipment, then
 * builds the main frame with its three modules on the event thread and waits for that to finish.
 * If the drive manager cannot be created, or the container model throws FileLockException, it logs
 * and stops. A frame that was never built shuts the drive manager down. Only once the frame exists
 * does it queue start-up, start the online report and watch the drive.
 */
package de.vdo.dordalia;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import app.archive.EquipmentManager;
import app.config.ConfigType;
import app.core.DriveManager;
import app.core.SerialException;
import app.reminder.ReminderModule;
import app.viewer.ViewerModule;
import app.ui.page.WorkshopPanel;
import app.form.theme.ThemeStyles;
import dordalia.ui.ContainerModel;
import dordalia.ui.DordaLiaFrame;
import dordalia.ui.ModuleEntry;
import lock.FileLockException;
import proxy.ProxySettings;
import workshop.report.OnlineReport;

/**
 * The program's start. Its argument is the start drive (the folder holding serial.txt and
 * config/); without one the working directory is taken.
 */
public class DordaLia {

	public static final String VERSION = "1.0.0";

	private static final Logger logger = Logger.getLogger(DordaLia.class.getName());

	private static DordaLiaFrame mainFrame = null;

	public static JFrame getMainFrame() {
		return mainFrame;
	}

	public static void main(final String[] args) throws InterruptedException, InvocationTargetException {
		// A relative argument, or the default ".", resolves against the working directory.
		final Path startDrive = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath();
		final DriveManager driveManager;
		try {
			driveManager = DriveManager.create(startDrive);
		} catch (SerialException | IOException e) {
			logger.log(Level.SEVERE, "Start-up stopped: " + e.getMessage());
			return;
		}
		EquipmentManager.initialize(driveManager, true, false);
		driveManager.startServices();

		// invokeAndWait blocks until the lambda ends, so mainFrame is already set, or still null,
		// when it is checked below.
		SwingUtilities.invokeAndWait(() -> {
			ThemeStyles.applyUiFonts();
			final ContainerModel model;
			try {
				model = new ContainerModel();
			} catch (final FileLockException e) {
				logger.log(Level.SEVERE, "Start-up stopped: " + e.getMessage());
				// Returns from the lambda only, leaving mainFrame null so main shuts down after
				// it.
				return;
			}
			mainFrame = new DordaLiaFrame(model);
			model.addModule(new ModuleEntry(new WorkshopPanel(mainFrame), true));
			model.addModule(new ModuleEntry(new ReminderModule(mainFrame), false));
			model.addModule(new ModuleEntry(new ViewerModule(mainFrame), false));
			((ProxySettings) driveManager.getConfig(ConfigType.PROXY)).setCredentialsProvider(mainFrame);
			mainFrame.setVisible(true);
		});
		if (mainFrame == null) {
			driveManager.shutdown();
			return;
		}
		// Queued only after the frame has been built and made visible, so startUp runs on the
		// event thread with a shown frame.
		SwingUtilities.invokeLater(mainFrame::startUp);
		OnlineReport.start();
		driveManager.startDriveWatcher();
	}
}

/*
 * Main application window. The constructor only builds the layout: a left column holding the
 * module's left panel above the target panel, a right area, and a status bar along the bottom.
 * startUp must be called afterwards to register targets, check for updates and the license, and
 * start the drive status timers. Selecting a module through the listener callback swaps the left
 * and right panels. Closing the window ejects the configured drives, shuts down the drive manager
 * and the container model, and exits the JVM. The frame also asks the user for proxy credentials
 * when a caller needs them.
 */
package dordalia.ui;

import app.config.Configuration;
import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.archive.StatusIndicator;
import app.core.DriveManager;
import app.db3.DbType;
import app.dialog.OptionDialogs;
import app.form.theme.ThemeStyles;
import app.module.Module;
import card.workshop.WorkshopCardManager;
import app.i18n.Translation;
import app.i18n.Translations;
import licensing.LicenseChecker;
import drive.eject.DriveEjector;
import lock.FileLockException;
import license.SerialKey;
import proxy.CredentialsProvider;
import panels.LeftPanel;
import panels.ModuleSelectionListener;
import panels.RightPanel;
import panels.TargetPanel;
import update.UpdateChecker;
import workshop.report.OnlineReport;
import de.vdo.dordalia.DordaLia;

import com.jidesoft.status.ButtonStatusBarItem;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DordaLiaFrame extends JFrame implements ModuleSelectionListener, WindowListener, CredentialsProvider {

	private static final long serialVersionUID = 7655024453688587324L;
	private static final String CLASS_NAME = DordaLiaFrame.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Supplies the modules and receives the frame and the current module. It is set once in the
	 * constructor, before any other method uses it.
	 */
	private ContainerModel containerModel = null;

	private JPanel contentPanel = null;
	private LeftPanel leftPanel = null;
	private TargetPanel targetPanel = null;
	private RightPanel rightPanel = null;
	private StatusBar statusBar = null;
	private Translation translator = Translations.getInstance();
	/**
	 * The configuration objects and the license key are fetched once, when the frame is
	 * constructed, from the DriveManager singleton.
	 */
	private Configuration dordaLiaConfig = DriveManager.getInstance().getConfig(ConfigType.DORDALIA);
	private Configuration runtimeConfig = DriveManager.getInstance().getConfig(ConfigType.RUNTIME);
	private SerialKey environment = DriveManager.getInstance().getLicenseKey();
	/**
	 * The three drive indicators are created in createDriveStatusItems during construction.
	 * startStatusTimers schedules them later, so they are never null by the time startUp runs.
	 */
	private StatusIndicator archiveStatusItem;
	private StatusIndicator sdCardStatusItem;
	private StatusIndicator downloadStatusItem;

	public DordaLiaFrame(final ContainerModel dordaLiaContainerModel) {

		containerModel = dordaLiaContainerModel;

		initGuiComponents();

		setIconImage(IconProvider.getInstance().getIcon(IconKey.APPLICATION, IconSize.ID_ICON_SIZE_XXL).getImage());
	}

	/**
	 * Builds the whole layout. Panels are added to the frame only after initStatusBar has run,
	 * because the bottom row uses the statusBar field.
	 */
	private void initGuiComponents() {

		logger.entering(CLASS_NAME, "initGuiComponents");

		// The frame fills the usable screen area, which is the screen size minus the system
		// insets. For example, a 1920x1080 screen with a 40 px taskbar at the bottom gives a
		// 1920x1040 frame at position (0,0).
		final Insets insets = getToolkit().getScreenInsets(getGraphicsConfiguration());
		final Dimension size = getToolkit().getScreenSize();

		final int width = (int) size.getWidth() - insets.right - insets.left;
		final int height = (int) size.getHeight() - insets.top - insets.bottom;

		setLocation(0, 0);
		setSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));
		getContentPane().setBackground(ThemeStyles.paleGrayColor);

		//
		// create panels of
		//
		// left area
		// target panel
		// right area
		//

		targetPanel = new TargetPanel(this);
		leftPanel = new LeftPanel();
		rightPanel = new RightPanel();

		contentPanel = new JPanel();
		contentPanel.setOpaque(false);
		contentPanel.setLayout(new GridBagLayout());
		// The left panel takes all spare height in row 0, while the target panel in row 1 has
		// weighty 0 and only stretches horizontally. setLeftPanel reuses these same constraints so
		// a swapped panel lands in the same cell.
		contentPanel.add(leftPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		contentPanel.add(targetPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		initStatusBar();

		// Closing is handled entirely in windowClosing. Without DO_NOTHING_ON_CLOSE the frame
		// would be disposed before the drives are ejected and the model is closed.
		super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(this);

		setLayout(new GridBagLayout());

		final JPanel statusBarPanel = new JPanel();
		statusBarPanel.setBackground(ThemeStyles.paleGrayColor);
		statusBarPanel.setLayout(new GridBagLayout());
		// A Swing component can have only one parent, so adding statusBar to the frame below moves
		// it out of this panel.
		statusBarPanel.add(statusBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// contentPanel on first position
		add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// right panel on second position
		add(rightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// statusbar at bottom
		add(statusBar, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		logger.exiting(CLASS_NAME, "initGuiComponents");
	}

	public void setLeftPanel(final LeftPanel newLeftPanel) {

		logger.entering(CLASS_NAME, "setLeftPanel");

		// The old panel is removed first. Otherwise both panels would occupy grid cell (0,0) at
		// the same time.
		contentPanel.remove(leftPanel);
		leftPanel = newLeftPanel;
		contentPanel.add(leftPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// updateUI re-applies the look and feel to the newly inserted panel.
		leftPanel.updateUI();

		logger.exiting(CLASS_NAME, "setLeftPanel");
	}

	public void setRightPanel(final RightPanel newRightPanel) {

		logger.entering(CLASS_NAME, "setRightPanel");

		// Works like setLeftPanel, but on the frame's own grid at cell (1,0) instead of on
		// contentPanel.
		remove(rightPanel);
		rightPanel = newRightPanel;
		add(rightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		rightPanel.updateUI();

		logger.exiting(CLASS_NAME, "setRightPanel");
	}

	private void initStatusBar() {
		// status bar
		statusBar = new StatusBar();
		statusBar.setBorder(BorderFactory.createLineBorder(ThemeStyles.paleGrayColor, 1));
		statusBar.setOpaque(false);
		statusBar.setBackground(ThemeStyles.paleGrayColor);
		// Automatic separators are off, so each addSeparator call below is the only divider
		// between groups. The order of the add calls sets the left-to-right order of the items.
		statusBar.setAutoAddSeparator(false);
		final LabelStatusBarItem label = new LabelStatusBarItem();
		label.setPreferredSize(new Dimension(100, 30));
		label.setAlignment(SwingConstants.LEFT);
		label.setBackground(ThemeStyles.paleGrayColor);
		// The "vary" label absorbs the leftover width, while items added with "fix" keep their
		// preferred size.
		statusBar.add(label, "vary");
		statusBar.addSeparator();

		//
		// online report state
		//
		statusBar.add(OnlineReport.getStatusLabel());
		statusBar.addSeparator();

		// status items for drives (SD-Card and Archive and DOWNLOAD)
		createDriveStatusItems();
		statusBar.addSeparator();
		statusBar.add(WorkshopCardManager.getInstance().getProgressItem(), "fix");
		statusBar.addSeparator();

		addAboutButton();
	}

	private void createDriveStatusItems() {
		// Only the archive indicator gets a second icon, which is used for its out-of-sync state.
		archiveStatusItem = new StatusIndicator(IconProvider.getInstance().getIcon(IconKey.ARCHIVE, IconSize.ID_ICON_SIZE_S), IconProvider.getInstance().getIcon(IconKey.ARCHIVE_OUT_OF_SYNC, IconSize.ID_ICON_SIZE_S), DbType.DB_TYPE_ARCHIVE);
		sdCardStatusItem = new StatusIndicator(IconProvider.getInstance().getIcon(IconKey.SD_CARD, IconSize.ID_ICON_SIZE_S), DbType.DB_TYPE_SDCARD);
		downloadStatusItem = new StatusIndicator(IconProvider.getInstance().getIcon(IconKey.WORKSHOPKEY, IconSize.ID_ICON_SIZE_S), DbType.DB_TYPE_DOWNLOAD);
		statusBar.add(archiveStatusItem.getStatusItem(), "fix");
		statusBar.add(sdCardStatusItem.getStatusItem(), "fix");
		statusBar.add(downloadStatusItem.getStatusItem(), "fix");
	}

	private void startStatusTimers() {
		// A single java.util.Timer thread runs all three indicators every 500 ms, after a 500 ms
		// delay. These tasks run off the Swing event thread. The timer is not kept in a field, so
		// it keeps running until System.exit in windowClosing.
		final Timer t = new Timer();
		t.schedule(archiveStatusItem, 500, 500);
		t.schedule(sdCardStatusItem, 500, 500);
		t.schedule(downloadStatusItem, 500, 500);

	}

	private void addAboutButton() {
		final ButtonStatusBarItem buttonStatusBarItemAbout = new ButtonStatusBarItem();
		buttonStatusBarItemAbout.setIcon(IconProvider.getInstance().getIcon(IconKey.INFO, IconSize.ID_ICON_SIZE_S));
		buttonStatusBarItemAbout.setVisible(true);
		buttonStatusBarItemAbout.setBackground(ThemeStyles.paleGrayColor);

		// The frame is captured so the dialog can be centred on it from inside the anonymous
		// listener.
		final JFrame jFrame = this;
		buttonStatusBarItemAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final AboutDialog aboutDialog = new AboutDialog();
				aboutDialog.setPreferredSize(new Dimension(500, 480));
				aboutDialog.pack();
				aboutDialog.setLocationRelativeTo(jFrame);
				// Setting modal before setVisible makes setVisible block until the About dialog is
				// closed.
				aboutDialog.setModal(true);
				aboutDialog.setVisible(true);
			}
		});
		statusBar.add(buttonStatusBarItemAbout, "fix");
	}

	@Override
	public boolean newModuleButtonSelected(final String name) {

		logger.entering(CLASS_NAME, "newModuleButtonSelected");

		if (name == null) {
			logger.log(Level.INFO, "newModuleButtonSelected name is not set!");
			return false;
		}

		final ModuleEntry moduleEntry = containerModel.getModule(name);
		final Module module = moduleEntry.getModule();
		setLeftPanel(module.createPanel());
		setRightPanel(module.createContent());
		module.refresh();

		containerModel.setCurrentModule(module);

		logger.exiting(CLASS_NAME, "newModuleButtonSelected");

		return true;
	}

	private void addTargets() {
		// Iterates the TreeSet in its sorted order, so targets appear in the module order.
		for (final ModuleEntry m : containerModel.getModules()) {
			targetPanel.addModuleTarget(m.getModule());
		}
	}

	/**
	 * Selects the target of the first module flagged as default, in set order. Without a default
	 * it falls back to the set's first module. An empty set selects nothing.
	 */
	private void doTargetSelection() {

		logger.entering(CLASS_NAME, "doTargetSelection");

		boolean defaultTargetSet = false;

		for (final ModuleEntry m : containerModel.getModules()) {
			if (m.isDefault()) {
				targetPanel.selectTarget((m.getModule().getTarget()));
				defaultTargetSet = true;
				break;
			}
		}

		if (!defaultTargetSet) {
			final TreeSet temp = containerModel.getModules();
			if (!temp.isEmpty()) {
				// getModules returns a raw TreeSet here, so the element must be cast to
				// ModuleEntry.
				targetPanel.selectTarget((((ModuleEntry) temp.first()).getModule().getTarget()));
				defaultTargetSet = true;
			}
		}

		logger.exiting(CLASS_NAME, "doTargetSelection");
	}

	private void addAllTargets() {
		for (final ModuleEntry m : containerModel.getModules()) {
			targetPanel.addTarget(m.getModule().getTarget(), true);
		}
	}

	/**
	 * Runs only when the container model reports that it needs starting. The frame is registered
	 * with the model before the license check.
	 */
	public void startUp() {
		if (containerModel.needsStart()) {
			containerModel.setFrame(this);
			addTargets();
			checkForUpdate();
			LicenseChecker.check(environment, Translations.translate("DORDALIA"), this);
			// If the license key is invalid, module targets have been added but none is selected,
			// and the status timers never start.
			if (!environment.isInvalid()) {
				doTargetSelection();
				addAllTargets();
				startStatusTimers();
			}
			containerModel.setReady(false);
		}
	}

	private void checkForUpdate() {
		// Any value other than "true" (case-insensitive), including a missing key, leaves the
		// update check off.
		final boolean updateIsActivated = Boolean.parseBoolean(dordaLiaConfig.getStringOrDefault("option.dialog.update.activated", "false"));
		if (updateIsActivated) {
			// The update properties file is resolved inside the runtime configuration directory,
			// for example <config>/UpdateProp.prop.
			final String updatePath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.CONFIG_PATH_KEY).resolve("UpdateProp.prop").toString();
			// The checker's boolean result is ignored, so startUp continues the same way whether
			// or not an update was found.
			if (UpdateChecker.checkForUpdate(getRootPane(), updatePath, DordaLia.VERSION, IconProvider.getInstance().createIcon(IconKey.UPDATER, IconSize.ID_ICON_SIZE_L), false)) {}
			return;
		}
	}

	@Override
	public void windowOpened(final WindowEvent e) {
	}

	@Override
	public void windowIconified(final WindowEvent e) {
	}

	@Override
	public void windowDeiconified(final WindowEvent e) {
	}

	@Override
	public void windowDeactivated(final WindowEvent e) {
	}

	/**
	 * Runs the full shutdown: eject drives (enabled by default), hide the frame, shut down the
	 * drive manager, close the container model, then exit.
	 */
	@Override
	public void windowClosing(final WindowEvent e1) {

		logger.entering(CLASS_NAME, "windowClosing");

		try {
			if (dordaLiaConfig.getBooleanOrDefault("option.dialog.ejectdrives.activated", true)) {
				// Only non-null root, download and SD card paths are added, each as its string
				// form, in that order.
				final ArrayList drives = new ArrayList<>();
				Path path = runtimeConfig.getPath(RuntimeConfig.ROOT_PATH_KEY);
				if (path != null) {
					// A drive is named by its mount point, which is the path itself. A null path
					// adds nothing.
					drives.add(path.toString());
				}

				path = runtimeConfig.getPath(RuntimeConfig.DOWNLOAD_PATH_KEY);
				if (path != null) {
					drives.add(path.toString());
				}

				path = runtimeConfig.getPath(RuntimeConfig.SDCARD_PATH_KEY);
				if (path != null) {
					drives.add(path.toString());
				}

				// The eject tool lives under the root path. If the root path is null, no drive is
				// ejected even when download or SD card paths exist.
				final Path rootPath = runtimeConfig.getPath(RuntimeConfig.ROOT_PATH_KEY);
				if (rootPath != null) {
					final Path sourcePath = rootPath.resolve("DordaLia").resolve("EjectDevice.exe");

					try {
						DriveEjector.runEjectTool(sourcePath, "DordaLia.lck", 10, (String[]) drives.toArray(new String[0]));
					} catch (final IOException ex) {
						ex.printStackTrace();
					}
				}
			}

			//
			// close frame
			//
			setVisible(false);

			DriveManager.getInstance().shutdown();

			containerModel.close();

		} catch (final FileLockException ex) {
			ex.printStackTrace();
		}

		// This line always runs, whichever way the try block ends.
		System.exit(0);
	}

	@Override
	public void windowClosed(final WindowEvent e) {
	}

	@Override
	public void windowActivated(final WindowEvent e) {
	}

	@Override
	public PasswordAuthentication requestCredentials() {
		PasswordAuthentication result = null;
		final JPanel panel = new JPanel();
		final JLabel lblUser = new JLabel(translator.translate("DORDALIA.PROXY_AUTHENTICATION_USER"));
		final JLabel lblPassword = new JLabel(translator.translate("DORDALIA.PROXY_AUTHENTICATION_PASSWORD"));
		final JTextField user = new JTextField();
		final JPasswordField password = new JPasswordField();
		panel.setLayout(new GridBagLayout());
		panel.add(lblUser, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(user, new GridBagConstraints(1, 0, 1, 1, 0.8, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(lblPassword, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(password, new GridBagConstraints(1, 1, 1, 1, 0.8, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		final int choice = OptionDialogs.showOptionDialog(this, translator.translate("DORDALIA.PROXY_AUTHENTICATION_MESSAGE"), translator.translate("DORDALIA.PROXY_AUTHENTICATION"), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, panel);
		if (choice == JOptionPane.OK_OPTION) {
			// The password is taken as the char array from the password field, not as a String.
			result = new PasswordAuthentication(user.getText(), password.getPassword());
		}
		return result;
	}

}

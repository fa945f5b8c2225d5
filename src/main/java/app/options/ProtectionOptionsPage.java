/*
 * Builds an options page with up to four sections: updates, autostarter install, automatic drive
 * eject and password protection. Which sections appear depends on the constructor flags and the
 * update mode. The constructor stores those flags and creates the update and eject controls;
 * initPanel then stacks the sections as rows of one GridBag grid, with each section taking the
 * next free row index and returning the one after its last row. The page is the listener for its
 * own buttons, radios and password documents, and one shared counter stops nested events from
 * re-entering. After each button action, updatePasswordControls rebuilds the enabled state,
 * visibility and texts of the password controls from the key store's lock and password state, and
 * saveOptions writes the check box choices back to the inherited configuration.
 */
package app.options;

import app.config.ConfigType;
import app.config.RuntimeConfig;

import app.i18n.Translations;
import de.vdo.dordalia.DordaLia;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import de.vdo.autostarter.AutoStarter;

import license.SerialKey;
import license.SerialKeyException;

import app.core.DriveManager;
import app.form.theme.ThemeStyles;

import update.UpdateChecker;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One instance handles all of its own events: buttons are told apart by action command, password
 * fields by the "parent" property stored on their documents, and radio changes all lead to the
 * same refresh.
 */
public class ProtectionOptionsPage extends OptionsPage implements ItemListener, ActionListener, DocumentListener {
	private static final long serialVersionUID = -7560302586594082951L;
	/**
	 * These command strings are used as case labels in actionPerformed, so they must stay
	 * compile-time constants.
	 */
	private static final String unlockCommand = "CMD_UNLOCK";					// Command-String to unlock->remove
	private static final String lockCommand = "CMD_LOCK";						// Command-String to lock->set or change
	// Update
	private static final String checkUpdatesCommand = "CMD_CHECK_FOR_UPDATES"; // Command-String to check for updates
	private static final String autostarterInstallCommand = "CMD_AUTOSTARTER_INSTALL"; // Command-String to run the autostarter installation
	// Components & Controls
	private JPasswordField oldPasswordField, newPasswordField1, newPasswordField2, removePasswordField; // PW-Field-Components
	private JLabel oldPasswordLabel, newPassword1Label, newPassword2Label, passwordInputLabel; // PW-Field-Labels
	private JRadioButton removeRadio, changeRadio;								// Radio-Buttons
	private JButton setPasswordButton, removePasswordButton, checkUpdatesButton, autostarterButton;	// Password-, Update- and Autostarter-Buttons
	private JCheckBox autoUpdateCheckBox, ejectDriveCheckBox;					// Check-Boxes for Automatic Update and Drive-Eject
	// Control-Variables
	private String updateControl;
	/**
	 * The three flags choose which sections createPanel builds; passwordEnabled also tells
	 * updatePasswordControls whether the password controls exist at all.
	 */
	private boolean autostarterEnabled, passwordEnabled, driveEjectEnabled;		// States of Options/Properties
	private ButtonGroup passwordGroup;											// Radio-Button-Group
	/**
	 * Taken from DriveManager when the page is constructed; every lock, unlock, set, change and
	 * remove action and every state check on this page goes through this object.
	 */
	private SerialKey passwordStore;												// Object to store the Password
	/**
	 * Each handler raises this before doing its work and lowers it afterwards, so events fired by
	 * control changes made inside a handler, such as setSelected or setText, return at once
	 * instead of running the handler again.
	 */
	private Integer suppressDepth = 0; 											// Counter for recursive surrounding surpressions
	/**
	 * Handed to AutoStarter.install when the autostarter button is used.
	 */
	private Frame ownerFrame;													// Owner-Frame

	/**
	 * Constructor.
	 * 
	 * @param title         - Title of the Page
	 * @param icon          - Page-Icon
	 * @param ownerFrame    - Owner-Frame
	 * @param updateControl - Update-Control-Mode
	 * @param autoStart     - Autostarter-Options
	 * @param password      - Password Install/Change/Remove
	 * @param eject         - Eject Drive-Options
	 */
	public ProtectionOptionsPage(String title, Icon icon, Frame ownerFrame, String updateControl, boolean autoStart,
			boolean password, boolean eject) {
		super(title, icon);
		this.passwordStore = DriveManager.getInstance().getLicenseKey();
		this.ownerFrame = ownerFrame;
		this.updateControl = updateControl;
		this.autostarterEnabled = autoStart;
		this.passwordEnabled = password;
		this.driveEjectEnabled = eject;
		// Only the eject and update controls exist after this call; the password and autostarter
		// controls are created when their sections are built, so they stay null while their flag
		// is off.
		createComponents();
	}

	/**
	 * These three controls are created whatever the flags say, because setLicenseState and
	 * setUpdateControlsEnabled use them even when their sections are not shown.
	 */
	protected void createComponents() {
		// Eject Drive
		this.ejectDriveCheckBox = new JCheckBox(Translations.translate("OPTION.EJECT_DRIVE_AUTO_EJECT"));		
		// Update
		this.autoUpdateCheckBox = new JCheckBox(Translations.translate("OPTION.UPDATER_AUTO_UPDATE"));		
		this.checkUpdatesButton = new JButton(Translations.translate("OPTION.UPDATER_BUTTON_CHECK_UPDATES"));		
	}

	@Override
	public void initPanel() {
		super.initPanel();
		add(createPanel(this), BorderLayout.CENTER);
		// Sets the inherited built flag; saveOptions does nothing until it is set, because the
		// check boxes only get their stored values while the sections are built.
		this.built = true;
	}

	/**
	 * The order of the calls below is the order of the sections on screen. Each helper receives
	 * the next free grid row and returns the next one. For example, the update section fills rows
	 * 0 and 1 and returns 2, and the autostarter section then fills rows 2 and 3 and returns 4.
	 */
	private JPanel createPanel(AbstractDialogPage page) {
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.PAGE_AXIS));

		JPanel layoutPanel = new JPanel();
		layoutPanel.setLayout(new GridBagLayout());
		int y = 0;

		// The update section is left out only in the "NEVER" mode; in the other modes it is shown,
		// and setUpdateControlsEnabled decides whether its controls can be used.
		if (!isUpdateNever()) {
			y = addUpdaterSection(y, layoutPanel);
		}

		if (autostarterEnabled) {
			y = addAutostarterSection(y, layoutPanel);
		}
		
		if (driveEjectEnabled) {
			y = addEjectDriveSection(y, layoutPanel);
		}

		if (passwordEnabled) {
			y = addPasswordSection(y, layoutPanel);
		}

		optionsPanel.add(Box.createVerticalStrut(6));
		optionsPanel.add(layoutPanel);
		// The tall strut takes up the space below the grid, which keeps the sections near the top
		// of the page.
		optionsPanel.add(Box.createVerticalStrut(600));
		return optionsPanel;
	}


	private int addEjectDriveSection(int y, JPanel layoutPanel) {
		
		JPanel driveEjectPanel = new JPanel(new BorderLayout());
		driveEjectPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(new PartialGradientLineBorder(
						new Color[] { ThemeStyles.titleColor, UIDefaultsLookup.getColor("control") },
						3, 1), 
						Translations.translate("OPTION.BORDER_EJECT_DRIVE"), 
						TitledBorder.LEFT, TitledBorder.ABOVE_TOP),
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		
		// If the key is missing, the default "true" applies; any stored text other than a
		// case-insensitive "true" makes Boolean.parseBoolean return false, so the box starts
		// unchecked.
		this.ejectDriveCheckBox.setSelected(Boolean.parseBoolean(configuration.getStringOrDefault("option.dialog.ejectdrives.activated", "true")));
		
		// The titled panel holds no children; it only draws the section heading across all four
		// columns, and the check box goes in the row below.
		layoutPanel.add(driveEjectPanel, new GridBagConstraints(0, y++, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

		layoutPanel.add(this.ejectDriveCheckBox, new GridBagConstraints(0, y++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		
		return y;
	}
	
	private int addUpdaterSection(int y, JPanel layoutPanel) {
		JPanel autoUpdatePanel = new JPanel(new BorderLayout());
		autoUpdatePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(new PartialGradientLineBorder(
						new Color[] { ThemeStyles.titleColor, UIDefaultsLookup.getColor("control") },
						3, 1), 
						Translations.translate("OPTION.BORDER_UPDATER"), 
						TitledBorder.LEFT, TitledBorder.ABOVE_TOP),
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		
		// Unlike the eject option, automatic update defaults to off when the key is missing.
		this.autoUpdateCheckBox.setSelected(Boolean.parseBoolean(configuration.getStringOrDefault("option.dialog.update.activated", "false")));
		
		this.checkUpdatesButton.addActionListener(this);
		this.checkUpdatesButton.setActionCommand(checkUpdatesCommand);
		
		layoutPanel.add(autoUpdatePanel, new GridBagConstraints(0, y++, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

		// The check box and the button share one row: y is left unchanged here and moves on only
		// after the button is placed in columns 2–3.
		layoutPanel.add(this.autoUpdateCheckBox, new GridBagConstraints(0, y, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.checkUpdatesButton, new GridBagConstraints(2, y++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		return y;
	}

	private int addAutostarterSection(int y, JPanel layoutPanel) {
		
		JPanel autostartPanel = new JPanel(new BorderLayout());
		autostartPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(new PartialGradientLineBorder(
						new Color[] { ThemeStyles.titleColor, UIDefaultsLookup.getColor("control") },
						3, 1), 
						Translations.translate("OPTION.BORDER_AUTOSTARTER"), 
						TitledBorder.LEFT, TitledBorder.ABOVE_TOP),
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		
		// Created here rather than in createComponents, so the autostarter command can only be
		// fired while this section is shown.
		this.autostarterButton = new JButton(Translations.translate("OPTION.AUTOSTARTER_BUTTON_SET"));
		this.autostarterButton.addActionListener(this);
		this.autostarterButton.setActionCommand(autostarterInstallCommand);
		
		layoutPanel.add(autostartPanel, new GridBagConstraints(0, y++, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

		// The empty label fills columns 0–1, so the button sits in the right half, lined up with
		// the update button.
		layoutPanel.add(new JLabel(), new GridBagConstraints(0, y, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.autostarterButton, new GridBagConstraints(2, y++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		return y;
	}

	/**
	 * The section uses six rows: the heading, the two radios, the old-password and remove-password
	 * fields side by side, then the two new-password rows, and finally both buttons. Columns 0–1
	 * hold the set/change controls and columns 2–3 hold the unlock/remove controls.
	 */
	private int addPasswordSection(int y, JPanel layoutPanel) {
		// Built-In the Panel-Components
		JPanel passwordPanel = new JPanel(new BorderLayout());
		passwordPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(new PartialGradientLineBorder(
						new Color[] { ThemeStyles.titleColor, UIDefaultsLookup.getColor("control") },
						3, 1), 
						Translations.translate("OPTION.PASSWORD_HEADING"), 
						TitledBorder.LEFT, TitledBorder.ABOVE_TOP),
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		// Labels, Fields, Buttons and Radio-Buttons
		this.changeRadio = new JRadioButton(Translations.translate("OPTION.PASSWORD_CHANGE"));
		this.changeRadio.setName("PASSWORD_SET_CHANGE");
		this.oldPasswordLabel = new JLabel(Translations.translate("OPTION.PASSWORD_INPUT_OLD"));
		this.newPassword1Label = new JLabel(Translations.translate("OPTION.PASSWORD_INPUT_NEW1"));
		this.newPassword2Label = new JLabel(Translations.translate("OPTION.PASSWORD_INPUT_NEW2"));
		this.oldPasswordField = new JPasswordField();
		this.oldPasswordField.setName("PASSWORD_INPUT_OLD");
		// Each document stores its own field under "parent", so onDocumentChanged can tell which
		// field an event came from.
		this.oldPasswordField.getDocument().putProperty("parent", this.oldPasswordField);
		this.oldPasswordField.getDocument().addDocumentListener(this);
		this.newPasswordField1 = new JPasswordField();
		this.newPasswordField1.setName("PASSWORD_INPUT_NEW1");
		this.newPasswordField1.getDocument().putProperty("parent", this.newPasswordField1);
		this.newPasswordField1.getDocument().addDocumentListener(this);
		this.newPasswordField2 = new JPasswordField();
		this.newPasswordField2.setName("PASSWORD_INPUT_NEW2");
		this.newPasswordField2.getDocument().putProperty("parent", this.newPasswordField2);
		this.newPasswordField2.getDocument().addDocumentListener(this);
		this.setPasswordButton = new JButton(Translations.translate("OPTION.PASSWORD_BUTTON_SET"));

		this.removeRadio = new JRadioButton(Translations.translate("OPTION.PASSWORD_REMOVE"));
		this.removeRadio.setName("PASSWORD_REMOVE_UNLOCK");
		this.passwordInputLabel = new JLabel(Translations.translate("OPTION.PASSWORD_INPUT"));
		this.removePasswordField = new JPasswordField();
		this.removePasswordField.setName("PASSWORD_INPUT");
		this.removePasswordField.getDocument().putProperty("parent", this.removePasswordField);
		this.removePasswordField.getDocument().addDocumentListener(this);
		this.removePasswordButton = new JButton(Translations.translate("OPTION.PASSWORD_BUTTON_REMOVE"));
		// Create the Radio-Button-Group
		this.passwordGroup = new ButtonGroup();
		// Grouping makes the two radios mutually exclusive, so only one mode of the password
		// section is selected at a time.
		this.passwordGroup.add(removeRadio);
		this.passwordGroup.add(changeRadio);
		// Listener of Radio-Buttons and Button-Action-Commands
		this.removeRadio.addItemListener(this);
		this.changeRadio.addItemListener(this);
		this.removePasswordButton.addActionListener(this);		
		this.removePasswordButton.setActionCommand(unlockCommand);		
		this.setPasswordButton.addActionListener(this);
		this.setPasswordButton.setActionCommand(lockCommand);

		layoutPanel.add(passwordPanel, new GridBagConstraints(0, y++, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

		layoutPanel.add(this.changeRadio, new GridBagConstraints(0, y, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.removeRadio, new GridBagConstraints(2, y++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.oldPasswordLabel, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.oldPasswordField, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.passwordInputLabel, new GridBagConstraints(2, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.removePasswordField, new GridBagConstraints(3, y++, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.newPassword1Label, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.newPasswordField1, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.newPassword2Label, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.newPasswordField2, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.setPasswordButton, new GridBagConstraints(0, y, 2, 1, 0.5, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		layoutPanel.add(this.removePasswordButton, new GridBagConstraints(2, y++, 2, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

		// Only the radio selection is set here: a locked store selects remove/unlock, and every
		// other state selects set/change. The enabled states and texts are left to
		// updatePasswordControls.
		if (passwordStore.isLocked()) {
			this.removeRadio.setSelected(true);
		} else if (!passwordStore.isPasswordSet()) {
			this.changeRadio.setSelected(true);
		} else {
			this.changeRadio.setSelected(true);
		}

		return y;
	}

	/**
	 * Handles the change of radio-button-selection.
	 * 
	 * @param event - ItemEvent
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		// Check for Suppression
		synchronized (this.suppressDepth) {
			if (this.suppressDepth > 0)
				return;
			this.suppressDepth++;
		}
		// Update
		updatePasswordControls();
		// Release from Suppression
		synchronized (this.suppressDepth) {
			this.suppressDepth--;
		}
	}

	// Perform controlled actions and release single actions from the recursion
	// of multiple calls
	/**
	 * DocumemntListener for changes in textfields of the password-panel.
	 * 
	 * @param event - DocumentEvent
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
		// Check for Suppression
		synchronized (this.suppressDepth) {
			if (this.suppressDepth > 0)
				return;
			this.suppressDepth++;
		}
		// Update
		onDocumentChanged(event);
		// Release from Suppression
		synchronized (this.suppressDepth) {
			this.suppressDepth--;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		// Check for Suppression
		synchronized (this.suppressDepth) {
			if (this.suppressDepth > 0)
				return;
			this.suppressDepth++;
		}
		// Update
		onDocumentChanged(event);
		// Release from Suppression
		synchronized (this.suppressDepth) {
			this.suppressDepth--;
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		// Check for Suppression
		synchronized (this.suppressDepth) {
			if (this.suppressDepth > 0)
				return;
			this.suppressDepth++;
		}
		// Update
		onDocumentChanged(event);
		// Release from Suppression
		synchronized (this.suppressDepth) {
			this.suppressDepth--;
		}
	}

	/**
	 * Performs the appropriate actions for the commands set by the clicked buttons.
	 * 
	 * @param event - ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Check for Suppression
		synchronized (this.suppressDepth) {
			if (this.suppressDepth > 0)
				return;
			this.suppressDepth++;
		}
		// Perform Command-Actions
		switch (event.getActionCommand()) {
		case unlockCommand: // Unlock
			// When the store is locked, the entered text unlocks it. When it is not locked, the
			// button removes the password after a yes/no question, and the entered text must first
			// pass unlock; if unlock throws, removePassword is never reached and the remove error
			// dialog is shown.
			if (this.passwordStore.isLocked())
				try {
					passwordStore.unlock(new String(this.removePasswordField.getPassword()));
					// Message-Dialog
					JOptionPane.showMessageDialog(this, Translations.translate("OPTION.PASSWORD_SUCCESS_UNLOCK_MSG"),
							Translations.translate("OPTION.PASSWORD_SUCCESS_UNLOCK_HEAD"), JOptionPane.INFORMATION_MESSAGE);
				} catch (SerialKeyException e) {
					// Error-Dialog
					JOptionPane.showMessageDialog(this, Translations.translate("OPTION.PASSWORD_ERROR_UNLOCK_MSG"),
							Translations.translate("OPTION.PASSWORD_ERROR_UNLOCK_HEAD"), JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			else
				try {
					// Issue Question
					int result = JOptionPane.showConfirmDialog(this, Translations.translate("OPTION.PASSWORD_ASK_REMOVE_MSG"),
							Translations.translate("OPTION.PASSWORD_ASK_REMOVE_HEAD"), JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					// Choosing No, or closing the question dialog, leaves the store untouched and
					// shows no message.
					if (result == JOptionPane.YES_OPTION) {
						passwordStore.unlock(new String(this.removePasswordField.getPassword()));
						passwordStore.removePassword();
						// Message-Dialog
						JOptionPane.showMessageDialog(this, Translations.translate("OPTION.PASSWORD_SUCCESS_REMOVE_MSG"),
								Translations.translate("OPTION.PASSWORD_SUCCESS_REMOVE_HEAD"), JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (SerialKeyException e) {
					// Error-Dialog
					JOptionPane.showMessageDialog(this, Translations.translate("OPTION.PASSWORD_ERROR_REMOVE_MSG"),
							Translations.translate("OPTION.PASSWORD_ERROR_REMOVE_HEAD"), JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			break;
		case lockCommand: // Lock
			// With a password already set, it is changed from the old field's text to the first
			// new field's text; otherwise the first new field's text becomes the password. The
			// second new field only decides whether the button is enabled.
			if (this.passwordStore.isPasswordSet()) {
				try {
					passwordStore.changePassword(new String(this.oldPasswordField.getPassword()),
							new String(this.newPasswordField1.getPassword()));
					// Message-Dialog
					JOptionPane.showMessageDialog(this, Translations.translate("OPTION.PASSWORD_SUCCESS_CHANGE_MSG"),
							Translations.translate("OPTION.PASSWORD_SUCCESS_CHANGE_HEAD"), JOptionPane.INFORMATION_MESSAGE);
				} catch (SerialKeyException e) {
					// Error-Dialog
					JOptionPane.showMessageDialog(this, Translations.translate("OPTION.PASSWORD_ERROR_CHANGE_MSG"),
							Translations.translate("OPTION.PASSWORD_ERROR_CHANGE_HEAD"), JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			} else
				try {
					passwordStore.setPassword(new String(this.newPasswordField1.getPassword()));
					// Message-Dialog
					JOptionPane.showMessageDialog(this, Translations.translate("OPTION.PASSWORD_SUCCESS_SET_MSG"),
							Translations.translate("OPTION.PASSWORD_SUCCESS_SET_HEAD"), JOptionPane.INFORMATION_MESSAGE);
				} catch (SerialKeyException e) {
					// Error-Dialog
					JOptionPane.showMessageDialog(this, Translations.translate("OPTION.PASSWORD_ERROR_SET_MSG"),
							Translations.translate("OPTION.PASSWORD_ERROR_SET_HEAD"), JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			break;
		case checkUpdatesCommand:
			// The update and autostarter commands also fall through to the refresh below, so the
			// password controls are rebuilt after every button.
			runUpdateCheck();
			break;
		case autostarterInstallCommand:
			runAutostarterInstall();
			break;
		}
		// Update
		updatePasswordControls();
		// Release from Suppression
		synchronized (this.suppressDepth) {
			this.suppressDepth--;
		}
	}

	/**
	 * Handles data change within the password-text-fields.
	 * 
	 * @param event - DocumentEvent
	 */
	private void onDocumentChanged(DocumentEvent event) {
		// Edits to the old-password field match neither branch and enable or disable nothing. The
		// set button needs both new fields to be non-empty and equal: "ab" and "ab" enable it,
		// while "ab" and "a", or two empty fields, disable it.
		Object parentComp = event.getDocument().getProperty("parent");
		if (this.removePasswordField.equals(parentComp)) {
			this.removePasswordButton.setEnabled(this.removePasswordField.getPassword().length > 0);
		} else if (this.newPasswordField1.equals(parentComp) || this.newPasswordField2.equals(parentComp)) {
			if ((this.newPasswordField1.getPassword().length > 0)
					&& (this.newPasswordField2.getPassword().length > 0)
					&& new String(this.newPasswordField1.getPassword())
							.equals(new String(this.newPasswordField2.getPassword())))
				this.setPasswordButton.setEnabled(true);
			else
				this.setPasswordButton.setEnabled(false);
		}
	}

	/**
	 * Updates the password-controls.
	 */
	private void updatePasswordControls() {
		// Check if Password-Options should be Displayed
		if (!this.passwordEnabled)
			return;
		// Check the Password-State
		if (passwordStore.isLocked()) {
			this.changeRadio.setEnabled(false);
			this.removeRadio.setEnabled(true);
			this.removeRadio.setSelected(true);
		} else if (!passwordStore.isPasswordSet()) {
			this.changeRadio.setEnabled(true);
			this.removeRadio.setEnabled(false);
			this.changeRadio.setSelected(true);
		} else {
			this.changeRadio.setEnabled(true);
			this.removeRadio.setEnabled(true);
		}
		// Switch the Control in depending on the selected Radio-Button
		if (this.changeRadio.isSelected()) {
			// Old password
			if (passwordStore.isPasswordSet()) {
				this.oldPasswordField.setEnabled(true);
				this.oldPasswordLabel.setEnabled(true);
				this.oldPasswordField.setVisible(true);
				this.oldPasswordLabel.setVisible(true);
				this.changeRadio.setText(Translations.translate("OPTION.PASSWORD_CHANGE"));
				this.setPasswordButton.setText(Translations.translate("OPTION.PASSWORD_BUTTON_CHANGE"));
			} else {
				this.oldPasswordField.setEnabled(false);
				this.oldPasswordLabel.setEnabled(false);
				this.oldPasswordField.setVisible(false);
				this.oldPasswordLabel.setVisible(false);
				this.changeRadio.setText(Translations.translate("OPTION.PASSWORD_SET"));
				this.setPasswordButton.setText(Translations.translate("OPTION.PASSWORD_BUTTON_SET"));
			}
			// New password
			this.newPasswordField1.setEnabled(true);
			this.newPasswordField2.setEnabled(true);
			this.newPassword1Label.setEnabled(true);
			this.newPassword2Label.setEnabled(true);
			// Accept password
			if ((newPasswordField1.getPassword().length > 0) && (this.newPasswordField2.getPassword().length > 0)
					&& new String(this.newPasswordField1.getPassword())
							.equals(new String(this.newPasswordField2.getPassword())))
				this.setPasswordButton.setEnabled(true);
			else
				this.setPasswordButton.setEnabled(false);
			// Remove password
			this.removePasswordField.setEnabled(false);
			this.passwordInputLabel.setEnabled(false);
			this.removePasswordButton.setEnabled(false);
		} else if (this.removeRadio.isSelected()) {
			// Unlock or remove texts
			if (passwordStore.isLocked()) {
				this.removeRadio.setText(Translations.translate("OPTION.PASSWORD_UNLOCK"));
				this.removePasswordButton.setText(Translations.translate("OPTION.PASSWORD_BUTTON_UNLOCK"));
			} else {
				this.removeRadio.setText(Translations.translate("OPTION.PASSWORD_REMOVE"));
				this.removePasswordButton.setText(Translations.translate("OPTION.PASSWORD_BUTTON_REMOVE"));
			}
			// Old password
			this.oldPasswordField.setEnabled(false);
			this.oldPasswordLabel.setEnabled(false);
			// New password
			this.newPasswordField1.setEnabled(false);
			this.newPasswordField2.setEnabled(false);
			this.newPassword1Label.setEnabled(false);
			this.newPassword2Label.setEnabled(false);
			this.setPasswordButton.setEnabled(false);
			// Remove password
			this.removePasswordField.setEnabled(true);
			this.passwordInputLabel.setEnabled(true);
			// Unlock and remove both need some entered text before the button can be pressed.
			this.removePasswordButton.setEnabled(this.removePasswordField.getPassword().length > 0);
		}
	}

	/*
	 * ========================= Properties - Handling =========================
	 */
	/**
	 * Saves the properties -> editable by the user.
	 */
	public void saveOptions() {
		// Each shown section is saved on its own, so the configuration may be saved twice in one
		// call. Sections that are not shown leave their keys unchanged.
		if (!this.built)
			return;	
		if (!isUpdateNever() && autoUpdateCheckBox != null) {
			// Stored as "true" or "false", which is the form Boolean.parseBoolean expects when the
			// section is built again.
			this.configuration.setString("option.dialog.update.activated",
					(new Boolean(this.autoUpdateCheckBox.isSelected())).toString());
			this.configuration.save();
		}
		if (this.driveEjectEnabled && this.ejectDriveCheckBox != null) {
			this.configuration.setString("option.dialog.ejectdrives.activated",
					(new Boolean(this.ejectDriveCheckBox.isSelected())).toString());
			this.configuration.save();
		}
	}

	private void runUpdateCheck() {
		if(isUpdateNever()) { return; };
		// The update properties file is expected as UpdateProp.prop inside the runtime
		// configuration directory.
		String updatePropertiesFileName = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.CONFIG_PATH_KEY).resolve("UpdateProp.prop").toString(); 
		UpdateChecker.checkForUpdate(getRootPane(), updatePropertiesFileName, DordaLia.VERSION,
                IconProvider.getInstance().getIcon(IconKey.UPDATER, IconSize.ID_ICON_SIZE_L), true);
	}

	private void runAutostarterInstall() {
		// The path passed to the installer is the "DordaLia" entry under the runtime root path.
		String dordaLiaPath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.ROOT_PATH_KEY).resolve("DordaLia").toString();
		AutoStarter.install(ownerFrame, dordaLiaPath);
	}
	
	/**
	 * The update controls follow the update mode and the licence; the settings on this page can be
	 * changed only while the pages are editable.
	 */
	public void setLicenseState(boolean hasLicense, boolean isEditable) {
		// The check box ends up enabled only if the update mode allows it and the pages are
		// editable. The check-updates button follows only the update mode and the licence, and the
		// eject box follows only isEditable.
		setUpdateControlsEnabled(true, hasLicense);
		this.autoUpdateCheckBox.setEnabled(this.autoUpdateCheckBox.isEnabled() && isEditable);
		this.ejectDriveCheckBox.setEnabled(isEditable);
	}

	/**
	 * "ALWAYS" enables both update controls, "LIC" enables them only with a licence, and any other
	 * value, including "NEVER", disables them.
	 */
	public void setUpdateControlsEnabled(boolean availableNetwork, boolean licenseEnabled) {
		if(isUpdateAlways()) {
			this.autoUpdateCheckBox.setEnabled(true);
			this.checkUpdatesButton.setEnabled(true);
		} else if(isUpdateOnLicense()) {
			this.autoUpdateCheckBox.setEnabled(licenseEnabled);
			this.checkUpdatesButton.setEnabled(licenseEnabled);
		} else {
			this.autoUpdateCheckBox.setEnabled(false);
			this.checkUpdatesButton.setEnabled(false);
		}
	}

	private boolean isUpdateOnLicense() {
		// The comparison is exact and case-sensitive, so "lic" counts as none of the three modes.
		return this.updateControl.equals("LIC");
	}
	
	private boolean isUpdateAlways() {
		return this.updateControl.equals("ALWAYS");
	}
	
	private boolean isUpdateNever() {
		return this.updateControl.equals("NEVER");
	}

}

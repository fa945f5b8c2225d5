/*
 * Shows calibration quick-check results for each quick-check equipment item in a workshop session,
 * one item at a time, with back and forward navigation. onRefresh collects the matching equipment,
 * and loadEquipmentData then reads the item's first file into a DeviceMaster. It works out three
 * time limits, runs the breach checks and swaps in a new CheckPanel. The function-panel commands
 * use that CheckPanel's BreachChecking to print results, print per-breach procedure HTML, show the
 * signature dialog or build the breach report through the wizard. saveData sets which of those
 * commands are visible and enabled from the equipment list and the connection state.
 */
package workshop.quickcheck;

import activity.ActivityRecord;

import app.core.DriveManager;

import app.form.swing.BasePanel;
import app.form.swing.UniqueCounter;

import workshop.breach.item.BreachItem;

import app.card.CardNumbers;

import check.CheckPanel;
import app.ui.download.DownloadProgressPanel;

import workshop.breach.api.BreachChecking;
import workshop.breach.api.BreachCheckingFactory;

import app.form.theme.AnnexDescriptions;
import app.form.theme.DateFormats;
import app.form.theme.ThemeStyles;

import app.config.ConfigType;
import app.config.Configuration;

import app.archive.ConnectionStatus;

import device.DeviceMaster;

import app.report.api.ReportDispatcher;

import equipment.Equipment;
import equipment.EquipmentInfo;
import equipment.EquipmentType;

import view.RefreshEvent;

import app.i18n.Translations;

import vu.DeviceMasterFactory;

import app.ui.page.WorkshopPanel;

import blocks.OverviewBlock;

import app.data.OwnerDetails;

import app.report.PrintableReport;
import app.report.ReportExporter2;

import dordalia.ui.IconProvider;

import records.CardIWDataRecord;

import workshop.report.OnlineReport;
import workshop.report.ServiceAvailability;

import workshop.breach2.BreachWizardLauncher;
import workshop.breach2.ReportData;

import app.container.ContainerGroup;

import app.priterix.BaseDataPanel;
import app.priterix.MassmemorySignatureReport;
import app.priterix.SignaturePanel;

import download.technical.CalibrationRecord;
import download.technical.TechnicalDataBlock;

import identification.Identification;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel displays all relevant parameters for calibration check.
 */
public class QuickCheckWizard extends BasePanel implements ActionListener {

	private static final long serialVersionUID2 = 8962074903056841464L;

	public static final String PRINT_ACTIONS_COMMAND = "PRINT_ACTIONS";

	/**
	 * Set from the latest RefreshEvent; the navigation handlers do nothing while it is still null.
	 */
	private ContainerGroup workshopSession;
	/**
	 * Starts without check results and is replaced by a CheckPanel wrapping fresh BreachChecking
	 * each time loadEquipmentData succeeds; every print, signature and report command reads its
	 * BreachChecking.
	 */
	private CheckPanel checkPanel;
	private DownloadProgressPanel navigationPanel;
	private JPanel bottomPanel;
	private Locale locale = DateFormats.getInstance().getLocale();
	private Equipment currentEquipment = null;
	/**
	 * Raw list of the session's Equipment whose type is QUICKCKECK, in session order; currentIndex
	 * is a position in this list.
	 */
	private ArrayList quickCheckEquipment = new ArrayList();
	/**
	 * Replaced by a fresh InspectionConfig on every equipment load and in showPrintActions.
	 */
	private InspectionConfig calibrationSettings;
	/**
	 * Signature data providers keyed by the string of an equipment's first path; this class adds
	 * entries but never removes them, so each file's signature report is built once and reused.
	 */
	private Hashtable dataProviders = new Hashtable();
	private QuickCheckStore reportStorage;
	private int currentIndex = 0;
	/**
	 * Identity set through setWorkshopData; when present, exportReport takes the card number and
	 * holder from it instead of from activity records.
	 */
	private Identification workshopData = null;

	public QuickCheckWizard(WorkshopPanel parent) {
		super(parent);
		translation = Translations.getInstance();
		application = DriveManager.getInstance();

		// The CheckPanel built here has no BreachChecking; it is only a placeholder until the
		// first equipment load replaces it.
		reportStorage = QuickCheckStore.getInstance();
		checkPanel = new CheckPanel(this, translation);
		navigationPanel = new DownloadProgressPanel(this, null, translation);

		bottomPanel = ThemeStyles.createPanel();
	}

	@Override
	public void loadData() {
		// Used when no quick-check equipment exists: the whole panel is replaced by one centred,
		// bold, translated hint, and the navigation panel is not added.
		Insets insets = new Insets(0, 0, 0, 0);
		JPanel panel = ThemeStyles.createPanel();

		String labelText = ""; //$NON-NLS-1$
		labelText = "<html><center><b>" + translation.getText("WORKSHOP.CALIBRATION.INFO_TEXT_CHOOSE_QUICKCHECK") + "</b></html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		JLabel lable = new JLabel(labelText);
		lable.setHorizontalAlignment(SwingConstants.CENTER);

		panel.add(lable, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

		removeAll();
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		validate();
		repaint();
		
		// Resets navigation so that a later refresh or load starts again from the first item with
		// both buttons off.
		currentIndex = 0;
		navigationPanel.setBackEnabled(false);
		navigationPanel.setForwardEnabled(false);
	}

	@Override
	public void onActionPerformed(ActionEvent event) {
		// Handles the commands sent from the parent's function panel, whose visibility and enabled
		// state saveData sets; the navigation commands arrive through actionPerformed instead.
		String cmd = event.getActionCommand();

		if (cmd.equals("QUICKCHECK_WIZARD")) {
			exportReport();
		} else if (cmd.equals("PRINT")) {
			showPrintDialog();
		} else if (cmd.equals(PRINT_ACTIONS_COMMAND)) {
			showPrintActions();
		} else if (cmd.equals("SIGNATURE_CHECKING")) {
			showSignatureDialog(checkPanel.getBreachChecking(), true);
		}

	}

	@Override
	public void onRefresh(final RefreshEvent event) {
		// Rebuilds the quick-check list from scratch on every refresh, so equipment removed from
		// the session disappears from navigation.
		currentEquipment = null;
		quickCheckEquipment.clear();
		workshopSession = event.getContainer();
		ArrayList equipment = workshopSession.getEquipment();

		for (int i = 0; i < equipment.size(); i++) {
			Equipment tempEquipment = (Equipment) equipment.get(i);
			EquipmentInfo info = tempEquipment.getInfo();

			EquipmentType type = info.getType();
			if (type == EquipmentType.QUICKCKECK) {
				currentEquipment = tempEquipment;
				quickCheckEquipment.add(currentEquipment);
			}
		}

		// Always opens the first quick-check item; the loop's currentEquipment, which would be the
		// last match, is overwritten here. Progress is shown as a one-based position, for example
		// "1 of 3".
		if (quickCheckEquipment.size() > 0) {
			currentIndex = 0;
			currentEquipment = (Equipment)quickCheckEquipment.get(0);
			if(quickCheckEquipment.size() >= 1) {
				updateNavigationButtons();
			}
			navigationPanel.updateProgress(currentIndex + 1, quickCheckEquipment.size(), currentEquipment.getInfo().getTimestamp());
			loadEquipmentData(currentEquipment);
		} else {
			loadData();
		}
	}

	@Override
	public void saveData() {
		// All four quick-check commands are always shown; only their enabled state depends on the
		// data.
		parent.getFunctionPanel().setVisible("QUICKCHECK_WIZARD", true);
		parent.getFunctionPanel().setVisible("PRINT", true);
		parent.getFunctionPanel().setVisible("PRINT_ACTIONS", true);
		parent.getFunctionPanel().setVisible("SIGNATURE_CHECKING", true);

		parent.getFunctionPanel().setVisible("STR_CMD_STATISTIK", ReportDispatcher.isAvailable());
		parent.getFunctionPanel().setEnabled("STR_CMD_STATISTIK",
				(ReportDispatcher.isAvailable() && parent.getConnectionStatus() == ConnectionStatus.ONLINE));

		// The wizard is allowed when neither ServiceAvailability nor UniqueCounter is active, or
		// whenever the connection is online, and ReportDispatcher.checkStatus must also accept the
		// status. For example, offline with the service enabled leaves the wizard disabled.
		boolean enableWizard = (!ServiceAvailability.isEnabled() && !UniqueCounter.isActive()) || parent.getConnectionStatus() == ConnectionStatus.ONLINE;
		enableWizard = enableWizard && ReportDispatcher.checkStatus(parent.getConnectionStatus());
		boolean enableWizard1 = false;
		boolean enableWizard2 = false;

		// The print and signature commands need only one loaded quick-check item; the wizard also
		// needs enableWizard.
		if (quickCheckEquipment.size() > 0) {
			enableWizard1 = true;
			enableWizard2 = enableWizard;
		}

		parent.getFunctionPanel().setEnabled("QUICKCHECK_WIZARD", enableWizard2);
		parent.getFunctionPanel().setEnabled("PRINT", enableWizard1);
		parent.getFunctionPanel().setEnabled("PRINT_ACTIONS", enableWizard1);
		parent.getFunctionPanel().setEnabled("SIGNATURE_CHECKING", enableWizard1);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Receives the navigation panel's events, since the constructor passes this panel to
		// DownloadProgressPanel as its listener.
		if (cmd.equals(PRINT_ACTIONS_COMMAND)) {
			showPrintActions();
		} else if (cmd.equals("NAVIGATION_BACK")) {
			showPreviousEquipment();
		} else if (cmd.equals("NAVIGATION_FORWARD")) {
			showNextEquipment();
		}
		
	}

	/**
	 * Pass workshop data to calibration wizard.
	 */
	public void setWorkshopData(Identification workshopData) {
		// Reloading rebuilds the check panel for the current item when equipment is loaded, or
		// shows the hint when there is none.
		this.workshopData = workshopData;

		if (currentEquipment != null) {
			loadEquipmentData(currentEquipment);
		} else {
			loadData();
		}
	}

	/**
	 * Clear workshop data from calibration wizard.
	 */
	public void clearWorkshopData() {
		this.workshopData = null;
	}

	/**
	 * Returns the procedure HTML for one breach, with every $-delimited translation key replaced
	 * by its translated text; an IOException gives an empty string.
	 */
	public String buildProcedureHtml(BreachItem item, int manufacturerCode) {
		String workingProcedureURL = ""; //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		try {
			String breachId = null;
			// A positive numeric code becomes two uppercase hex digits, for example 8 gives "08"
			// and 26 gives "1A"; otherwise the item's string code is used as it stands.
			if (item.getNumericCode() > 0) {
				breachId = String.format("%1$02X", item.getNumericCode());
			} else {
				breachId = item.getStringCode();
			}

			if (breachId != null) {
				// Manufacturer codes 16 and 162 choose a code-specific file suffix for breach ids
				// 08, 09 and 31 only; all other cases load "<id>.html" from the procedures
				// resource folder.
				if (manufacturerCode != 16 && manufacturerCode != 162) {
					workingProcedureURL = "/de/vdo/dordalia/modules/workshop/quickcheck/procedures/" + breachId + ".html"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				} else if (manufacturerCode == 16) {
					if ((breachId.equals("08")) || (breachId.equals("09")) || (breachId.equals("31"))) {
						workingProcedureURL = "/de/vdo/dordalia/modules/workshop/quickcheck/procedures/" + breachId + "ACTIA" + ".html"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					} else {
						workingProcedureURL = "/de/vdo/dordalia/modules/workshop/quickcheck/procedures/" + breachId + ".html"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
				} else if (manufacturerCode == 162) {
					if ((breachId.equals("08")) || (breachId.equals("09")) || (breachId.equals("31"))) {
						workingProcedureURL = "/de/vdo/dordalia/modules/workshop/quickcheck/procedures/" + breachId + "SE5000" + ".html"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					} else {
						workingProcedureURL = "/de/vdo/dordalia/modules/workshop/quickcheck/procedures/" + breachId + ".html"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
				}
				// The resource is resolved against the CheckPanel class and read into sb in chunks
				// of up to 1024 chars; try-with-resources closes the reader before the token step
				// starts.
				try (InputStreamReader isr = new InputStreamReader(new BufferedInputStream(CheckPanel.class.getResourceAsStream(workingProcedureURL)))) {
				char[] cbuf = new char[1024];
				int offset = 0;
				int length = 1024;
				// Reads in chunks of 1024 chars to the end.
				while ((length = isr.read(cbuf, offset, cbuf.length)) > 0) {
					sb.append(cbuf, 0, length);
				}
				}
				// text between '$' signs is a translation key
				StringTokenizer st = new StringTokenizer(sb.toString(), "$"); //$NON-NLS-1$
				// Tokens alternate between literal text and keys, and state says whether the first
				// token is a key. For "A$KEY$B" state starts false, so A is copied, KEY is
				// translated and B is copied.
				boolean state = sb.toString().charAt(0) == '$';
				sb = new StringBuffer();
				while (st.countTokens() > 0) {
					String token = st.nextToken();
					if (state) {
						// Every key gets the "WORKSHOP.CALIBRATION." prefix before lookup, so the
						// files hold only the key suffix.
						String text = translation.getText("WORKSHOP.CALIBRATION." + token); //$NON-NLS-1$

						// For codes 162 and 16 the device name in the translated text is swapped.
						// The longer phrase is replaced first, and the third call turns the Geoloc
						// variant back, so that phrase keeps its original name.
						switch (manufacturerCode) {
						case 161:
							// bleibt so
							break;

						case 162:
							text = text.replaceAll("DTCO 1381", "SE5000"); //$NON-NLS-1$
							text = text.replaceAll("DTCO", "SE5000"); //$NON-NLS-1$
							text = text.replaceAll("SE5000 Geoloc", "DTCO Geoloc"); //$NON-NLS-1$
							break;
						case 16:
							text = text.replaceAll("DTCO 1381", "Smarttach"); //$NON-NLS-1$
							text = text.replaceAll("DTCO", "Smarttach"); //$NON-NLS-1$
							text = text.replaceAll("Smarttach Geoloc", "DTCO Geoloc"); //$NON-NLS-1$
							break;
						default:
							break;
						}
						sb.append(text);
					} else {
						sb.append(token);
					}
					state = !state;
				}
			}
		} catch (IOException e) {
			sb = new StringBuffer(""); //$NON-NLS-1$
		}
		return sb.toString();
	}

	public JComponent createProcedurePane(BreachItem item, int manufacturerCode) {
		JEditorPane area = new JEditorPane();
		area.setContentType("text/html");
		area.setText(buildProcedureHtml(item, manufacturerCode));
		area.setEditable(false);
		return area;
	}

	/**
	 * Builds one procedure HTML string per distinct breach string code, keeping the first item for
	 * each code and the collection's order; for example, codes A, B, A give two entries.
	 */
	public ArrayList buildActionList(Collection colEventsFaults, int manufacturerCode) {
		ArrayList actionList = new ArrayList();
		Hashtable breaches = new Hashtable();
		Iterator it = colEventsFaults.iterator();
		BreachItem breachItem = null;
		while (it.hasNext()) {
			breachItem = (BreachItem) it.next();
			String brCode = breachItem.getStringCode();
			if (!breaches.containsKey(brCode)) {
				breaches.put(brCode, breachItem);
				actionList.add(buildProcedureHtml(breachItem, manufacturerCode));
			}
		}
		return actionList;
	}

	/**
	 * Builds the same procedure list from plain string codes, wrapping each in a new BreachItem
	 * with its list position as the first argument; duplicate codes are not removed here.
	 */
	public ArrayList buildActionListFromCodes(ArrayList breachList, int manufacturerCode) {
		ArrayList actionList = new ArrayList();

		for (int i = 0; i < breachList.size(); i++) {
			String brCode = (String) breachList.get(i);
			BreachItem item = new BreachItem(i, 0, brCode, null, 0);
			actionList.add(buildProcedureHtml(item, manufacturerCode));
		}

		return actionList;
	}

	/**
	 * Display print dialog for quick check printing.
	 */
	protected void showPrintDialog() {

		// Needs a CheckPanel produced by loadEquipmentData, because the print model reads its
		// BreachChecking.
		BreachChecking breachCheckingIf = checkPanel.getBreachChecking();

		QuickCheckPrintDataModel quickCheckprintDataModel = new QuickCheckPrintDataModel(translation, breachCheckingIf);

		ReportExporter2.export(quickCheckprintDataModel, translation, parent.getFrame());
	}

	/**
	 * Display print dialog for driver action printing.
	 */
	protected void showPrintActions() {
		// The manufacturer code in the mass memory's technical data chooses the procedure file
		// variants and name replacements for every breach.
		DeviceMaster deviceMaster = checkPanel.getBreachChecking().getMassMemory();
		TechnicalDataBlock technicalDataBlock = deviceMaster.getTechnicalData();
		int manufacturerCode = technicalDataBlock.getManufacturerCode();

		calibrationSettings = new InspectionConfig();

		Collection colEventsFaults = checkPanel.getBreachChecking().getAllBreaches();
		ArrayList actionList = buildActionList(colEventsFaults, manufacturerCode);

		TachoCardData quickcheckPrintActionListDataModel = new TachoCardData(actionList);

		ReportExporter2.export(quickcheckPrintActionListDataModel, translation, parent.getFrame());

	}

	/**
	 * Show signature dialog.
	 */
	private void showSignatureDialog(final BreachChecking breachCheckingIf, boolean displayRequested) {

		// The same first-path string is the key used in loadEquipmentData, so the two methods
		// share one cache entry per file.
		Path[] fileNames = currentEquipment.getPaths();

		// Only the first file of the equipment is used, so getPaths must return at least one path.
		String fileName = fileNames[0].toString();

		BaseDataPanel dataProvider;

		// Creates the signature report only on first use for a file; its final constructor flag is
		// true when the mass memory reports no error.
		if (dataProviders.get(fileName) != null) {
			dataProvider = (BaseDataPanel) dataProviders.get(fileName);
		} else {
			SignaturePanel dataPanel = new SignaturePanel(false);
			dataProvider = new MassmemorySignatureReport(breachCheckingIf.getMassMemory(), dataPanel, breachCheckingIf.getMassMemory().getError() == null);

			dataProviders.put(fileName, dataProvider);
		}

		// Automatic calls pass false, so the dialog then opens only when the report is not OK; the
		// signature command passes true to always show it.
		if (dataProvider.isNotOk() || displayRequested) {

			final JPanel contentPanel = dataProvider.getPanel();
			final String iconUrl = dataProvider.getSignatureIcon();

			final String title = translation.getText("WORKSHOP.CALIBRATION.TISCOMPACT_II_SIGNATURE_CHECK_TITLE");

			final String message = translation.getText("WORKSHOP.CALIBRATION.TISCOMPACT_II_SIGNATURE_CHECK_MSG");

			final StandardDialog standardDialog = new StandardDialog() {

				private static final long serialVersionUID2 = 9133128052838985743L;

				public JComponent createBannerPanel() {

					BannerPanel bannerPanel = new BannerPanel(title, message, IconProvider.getInstance().getIcon(iconUrl));

					bannerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

					return bannerPanel;
				}

				// OK closes the dialog with RESULT_AFFIRMED. Print, which is both the root pane's
				// default button and the dialog's default action, exports the provider only when
				// it is a PrintableReport, with this dialog as owner.
				public ButtonPanel createButtonPanel() {
					ButtonPanel buttonPanel = new ButtonPanel();
					JButton buttonOK = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
					buttonOK.setAction(new AbstractAction("OK") { //$NON-NLS-1$
								private static final long serialVersionUID2 = 1;

								public void actionPerformed(ActionEvent e) {
									setDialogResult(RESULT_AFFIRMED);
									setVisible(false);
								}
							});
					final JDialog owner = this;
					JButton buttonPrint = new JButton(translation.getText("WORKSHOP.CALIBRATION.TISCOMPACT_II_PRINT"));
					buttonPrint.requestFocusInWindow();
					buttonPrint.setAction(new AbstractAction(translation.getText("WORKSHOP.CALIBRATION.TISCOMPACT_II_PRINT")) { //$NON-NLS-1$ 
								private static final long serialVersionUID2 = 2;

								public void actionPerformed(ActionEvent e) {
									if (dataProvider != null && dataProvider instanceof PrintableReport) {
										PrintableReport document = (PrintableReport) dataProvider;
										ReportExporter2.export(document, translation, owner);
									}
								}
							});
					buttonPanel.addButton(buttonOK, "AFFIRMATIVE");
					buttonPanel.addButton(buttonPrint, "ALTERNATIVE");
					buttonPanel.setSizeConstraint(1);
					buttonPanel.setBorder(BorderFactory.createLineBorder(Color.green, 2));
					buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
					getRootPane().setDefaultButton(buttonPrint);
					this.setDefaultAction(buttonPrint.getAction());
					return buttonPanel;
				}

				public JComponent createContentPanel() {
					contentPanel.setPreferredSize(new Dimension(550, 440));
					return contentPanel;
				}
			};
			// setVisible on the modal StandardDialog is expected to block until the user closes
			// it, and the content panel is forced to a 550 by 440 preferred size.
			standardDialog.pack();
			standardDialog.setLocationRelativeTo(contentPanel);
			standardDialog.setVisible(true);
		}
	}

	private void loadEquipmentData(Equipment equipment) {
		try {

			Path[] paths = equipment.getPaths();

			// The analysis reads only the first path, as an absolute file name; configure must run
			// before run so that the DeviceMaster is ready to process the file.
			String fileName = paths[0].toAbsolutePath().toFile().toString();

			DeviceMaster deviceMaster = DeviceMasterFactory.create(fileName);
			deviceMaster.configure();
			deviceMaster.run();

			calibrationSettings = new InspectionConfig();

			// Three lower time bounds are derived: one from the regulation settings, one from the
			// other check settings and one from the newest calibration record. setLimitations must
			// get them before runChecks so the checks use them.
			long limitationReg = computeLimitation(deviceMaster, equipment.getInfo().getTimestamp(), calibrationSettings.getRegulationCheckType(),
					calibrationSettings.getRegulationPeriod(), true);
			long limitationVDO = computeLimitation(deviceMaster, equipment.getInfo().getTimestamp(), calibrationSettings.getVdoCheckType(),
					calibrationSettings.getVdoPeriod(), false);
			long limitationVDOacceleration = getLastCalibrationLimit(deviceMaster);

			BreachChecking breachCheckingIf = BreachCheckingFactory.create(locale, deviceMaster, translation, calibrationSettings);

			breachCheckingIf.setLimitations(limitationReg, limitationVDO, limitationVDOacceleration);
			breachCheckingIf.runChecks();

			checkPanel = new CheckPanel(this, translation, breachCheckingIf);

			Insets insets = new Insets(10, 10, 10, 10);
			// Layout is rebuilt each time: navigation on row 0 with no vertical weight, the check
			// panel on row 1 taking all extra height, and the bottom panel on row 2.
			removeAll();
			add(navigationPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 6), 0, 0));
			add(checkPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			add(bottomPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
			validate();
			repaint();

			// The signature check runs automatically only the first time a file is loaded, because
			// showSignatureDialog fills the cache.
			if (dataProviders.get(paths[0].toString()) == null) {
				showSignatureDialog(checkPanel.getBreachChecking(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the largest calibration time divided by 1000 over all records, skipping records
	 * whose result is 4294967295. For example, records of 5000 and 9000 give 9, and no technical
	 * data or no records give 0.
	 */
	private long getLastCalibrationLimit(DeviceMaster deviceMaster) {
		long limitation = 0;
		// Check VDO
		if (deviceMaster.hasTechnicalData()) {
			TechnicalDataBlock technicalDataBlock = deviceMaster.getTechnicalData();
			CalibrationRecord[] calibrationRecords = technicalDataBlock.getCalibrationRecords();
			long oldCalibDate = 0;
			for (int i = 0; i < calibrationRecords.length; i++) {
				oldCalibDate = calibrationRecords[i].getCalibrationTime() / 1000;

				if (oldCalibDate != 4294967295L && oldCalibDate > limitation) {
					limitation = oldCalibDate;
				}
			}

		} else {
			limitation = 0;
		}

		return limitation;
	}

	/**
	 * Type 0 means no lower bound. Type 1 with regulation uses the last calibration; every other
	 * case subtracts the period from the inspection time. For example, inspection 1000 with period
	 * 300 gives 700, and period 1200 gives -200, which is clamped to 0.
	 */
	private long computeLimitation(DeviceMaster deviceMaster, long inspectionTime, long checkPeriodTypeEventsFaults, long checkPeriodEventsFaults, boolean regulation) {
		long limitation = 0;
		if (checkPeriodTypeEventsFaults == 0) {
			// Check for all Events and Faults logged
			limitation = 0;
		} else if (checkPeriodTypeEventsFaults == 1 && regulation) {
			// Check for last calibration
			limitation = getLastCalibrationLimit(deviceMaster);
		} else if (checkPeriodTypeEventsFaults == 1 && !regulation) {
			limitation = inspectionTime - checkPeriodEventsFaults;

		} else {
			// default
			limitation = inspectionTime - checkPeriodEventsFaults;
		}
		limitation = limitation < 0 ? 0 : limitation;
		return limitation;
	}

	private void exportReport() {
		try {
			String cardNumber = ""; //$NON-NLS-1$
			String cardHolder = ""; //$NON-NLS-1$
			DriveManager driveManager = DriveManager.getInstance();
			Configuration configIF = driveManager.getConfig(ConfigType.DORDALIA);
			BreachChecking breachCheckingIf = checkPanel.getBreachChecking();

			// The VIN read here becomes the key under which the finished report is saved.
			String vin = breachCheckingIf.getMassMemory().getOverviewBlock().getVin();

			DeviceMaster deviceMaster = breachCheckingIf.getMassMemory();
			OverviewBlock overviewBlock = deviceMaster.getOverviewBlock();
			TechnicalDataBlock technicalDataBlock = deviceMaster.getTechnicalData();

			int manufacturerCode = technicalDataBlock.getManufacturerCode();

			DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

			ReportData dataModel = new ReportData();

			dataModel.setDate(df.format(new Date(System.currentTimeMillis())));
			// The overview timestamp is multiplied by 1000 before formatting; formatDate returns
			// an empty string for a stored value of 4294967295.
			dataModel.setCalibrationDate(formatDate(overviewBlock.getTimestamp() * 1000L));

			dataModel.setNation(AnnexDescriptions.nationCode(overviewBlock.getRegistrationNation()));
			dataModel.setVrn(overviewBlock.getVrn());
			dataModel.setVin(overviewBlock.getVin());
			dataModel.setManufacturerCode(manufacturerCode);

			// Without workshop identity data, the card holder comes from the newest record of type
			// 2 in the activity day that holds the maximum downloadable period; if none is found,
			// both stay empty.
			if (workshopData != null) {
				cardNumber = CardNumbers.formatCardNumber(workshopData.getCardId());
				cardHolder = workshopData.getSurname() + ", " + workshopData.getFirstNames(); //$NON-NLS-1$
			} else {

				try {
					if (deviceMaster.hasActivity()) {
						long time = deviceMaster.getOverviewBlock().getMaxDownloadablePeriod();

						// back to the beginning of the day, since activities
						// are checked
						// only by day
						time -= time % 86400;
						ActivityRecord activitiesBlock = deviceMaster.getActivities(time);

						int noOfRecords = activitiesBlock.getRecordCount();

						// Walks from the last record towards the first and stops at the first
						// match, so the newest record of type 2 wins.
						for (int i = noOfRecords; i > 0; i--) {
							CardIWDataRecord cardIWDataRecord = activitiesBlock.getRecord(i - 1);

							if (cardIWDataRecord.getRecordType() == 2) {
								cardHolder = cardIWDataRecord.getSurname() + ", " + cardIWDataRecord.getFirstName(); //$NON-NLS-1$
								cardNumber = CardNumbers.formatCardNumber(cardIWDataRecord.getCardNumber());
								break;
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			String plombe = configIF.getStringOrDefault("workshop.calibration.sealnumber", ""); //$NON-NLS-1$

			dataModel.setPlome(plombe);

			// The two workshop name settings are joined with one space; missing values default to
			// empty strings.
			String name = configIF.getStringOrDefault("workshop.calibration.workshopName", "") //$NON-NLS-1$ //$NON-NLS-2$
					+ " " + configIF.getStringOrDefault("workshop.calibration.workshopName2", ""); //$NON-NLS-1$ //$NON-NLS-2$

			dataModel.setWorkshopName(name);

			String address = ""; //$NON-NLS-1$
			// Address takes the form "street, country-zip city"; for example, "Main St 1", "DE",
			// "12345" and "Town" give "Main St 1, DE-12345 Town".
			address += configIF.getStringOrDefault("workshop.calibration.workshopAddress", "") + ", "; //$NON-NLS-1$ //$NON-NLS-2$

			address += configIF.getStringOrDefault("workshop.calibration.workshopCountry", "") + "-"; //$NON-NLS-1$ //$NON-NLS-2$
			address += configIF.getStringOrDefault("workshop.calibration.workshopZip", "") + " "; //$NON-NLS-1$ //$NON-NLS-2$
			address += configIF.getStringOrDefault("workshop.calibration.workshopCity", ""); //$NON-NLS-1$ //$NON-NLS-2$

			dataModel.setWorkshopAddress(address);

			dataModel.setCardNumber(cardNumber);
			dataModel.setCardHolder(cardHolder);

			dataModel.addBreaches(breachCheckingIf);

			OnlineReport onlineReport = OnlineReport.getInstance();

			// Owner data is requested only when online and a workshop card identity is present,
			// since the request needs the card id and the VIN.
			if (onlineReport.isOnline() && workshopData != null) {
				// get owner data from the shop data as defined in the wsk card

				if (onlineReport.requestOwner(workshopData.getCardId(), dataModel.getVin())) {
					OwnerDetails ownerData = onlineReport.getCustomer();

					String owner = ""; //$NON-NLS-1$

					owner += ownerData.getCompany() + ", "; //$NON-NLS-1$
					owner += ownerData.getAddress() + ", "; //$NON-NLS-1$
					owner += ownerData.getCountry() + "-"; //$NON-NLS-1$
					owner += ownerData.getZip() + " "; //$NON-NLS-1$
					owner += ownerData.getCity() + " "; //$NON-NLS-1$

					dataModel.setOwner(owner);
				}
			}

			// The wizard returns null when no report is produced; only a non-null result is stored
			// under the VIN and the parent's card id and then shown.
			ReportData data = BreachWizardLauncher.showBreachWizard(parent, dataModel);

			if (data != null) {
				reportStorage.saveQuickcheck(vin, parent.getCardId(), data.toString());
				parent.showReport(data);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * One item disables both buttons; otherwise back is off at the first index and forward is off
	 * at the last. For example, index 1 of 3 enables both.
	 */
	private void updateNavigationButtons() {
		if (quickCheckEquipment.size() == 1) {
			navigationPanel.setBackEnabled(false);
			navigationPanel.setForwardEnabled(false);
		} else if (currentIndex == 0) {
			navigationPanel.setBackEnabled(false);
			navigationPanel.setForwardEnabled(true);
		} else if (currentIndex == quickCheckEquipment.size() - 1) {
			navigationPanel.setBackEnabled(true);
			navigationPanel.setForwardEnabled(false);
		} else {
			navigationPanel.setBackEnabled(true);
			navigationPanel.setForwardEnabled(true);
		}
	}

	private void showPreviousEquipment() {
		if (workshopSession != null) {
			// Relies on updateNavigationButtons having disabled back at index 0, because no bound
			// is checked here before the list lookup.
			--currentIndex;

			currentEquipment = (Equipment) quickCheckEquipment.get(currentIndex);
			updateNavigationButtons();
			navigationPanel.updateProgress(currentIndex + 1, quickCheckEquipment.size(), currentEquipment.getInfo().getTimestamp());
			loadEquipmentData(currentEquipment);
		}
	}

	private void showNextEquipment() {
		if (workshopSession != null) {
			// Relies on forward being disabled at the last index, because the index is raised
			// without a bound check.
			++currentIndex;

			currentEquipment = (Equipment) quickCheckEquipment.get(currentIndex);
			updateNavigationButtons();
			navigationPanel.updateProgress(currentIndex + 1, quickCheckEquipment.size(), currentEquipment.getInfo().getTimestamp());
			loadEquipmentData(currentEquipment);
		}
	}

	private String formatDate(long timeInMillis) {
		String retVal = "";
		DateFormat dfMedium = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
		// Dates equal to 4294967295000 milliseconds are shown as an empty string rather than
		// formatted in the default locale's medium style.
		if (timeInMillis != 4294967295000L) {
			retVal = dfMedium.format(new Date(timeInMillis));
		}
		return retVal;
	}

}

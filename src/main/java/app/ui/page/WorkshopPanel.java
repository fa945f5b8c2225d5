/*
 * Workshop module of the main frame: it shows a tabbed panel with quick check, mass memory
 * download, reports and, when the licence check passes, calibration tabs, with a row of function
 * buttons above them. It listens to card reader, archive status, online service, dialog and tab
 * change events. The shared fields cardInserted, cardId and connectionStatus decide what the
 * refresh methods load from the calibration, download certificate and quick check stores into the
 * report tab. Button clicks reach dispatchAction, which handles option, statistic and online
 * itself and routes every other command to the selected tab by its title. createPanel and
 * createContent build the views the handlers use, and refresh() turns on listener-driven rebuilds
 * and archive error dialogs.
 */
package app.ui.page;

import workshop.quickcheck.QuickCheckStore;

import app.data.Calibration;

import workshop.report.OnlineListener;

import app.config.ConfigType;

import filter.PdfAndDownloadFilter;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;
import dordalia.ui.DordaLiaFrame;

import app.common.FunctionPanel;
import app.common.ModuleContent;
import app.common.ModulePanel;

import app.calibration2.LastCalibrationDao;
import app.card.CardNumbers;
import app.core.DriveManager;
import app.db2.DownloadCertTable;
import app.db3.DbType;
import app.form.swing.AutoCompletion2;
import app.form.swing.CollatedString;
import app.form.swing.UniqueCounter;
import app.form.theme.ThemeStyles;
import app.module.AbstractModule;
import app.option.OptionDialog;
import app.dialog.OptionDialogs;
import app.report.ReportExporter2;
import app.report.PrintableReport;
import app.report.api.ParentWindow;
import app.report.api.ReportDispatcher;
import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.archive.StatusListener;
import app.workshop.report.ReportPanel;
import app.calibration2.WorkshopCalibrationPanel;
import app.db2.DownloadWizardPanel;
import workshop.quickcheck.QuickCheckWizard;
import workshop.breach2.ReportData;
import app.config.Configuration;
import workshop.report.OnlineReport;
import workshop.report.ServiceAvailability;
import workshop.report.ServiceException;

import card.workshop.CardDownloadListener;
import card.workshop.WorkshopCardManager;

import view.RefreshEvent;
import view.ReportComponent;
import app.refresh.Refreshable;

import equipment.CardInfo;
import equipment.EquipmentInfo;
import identification.Identification;
import calibration.CalibrationRecord;
import app.download.DownloadCertificate;
import dialog.DialogEvent;
import dialog.DialogListener;
import dialog.DialogSession;

import app.i18n.Translations;

/**
 * The panel is its own listener for button actions, tab changes, card events, archive status,
 * online status and dialog events, and is handed out as a ParentWindow, as printStatistic(this)
 * does.
 */
public class WorkshopPanel
		extends AbstractModule
		implements ActionListener, OnlineListener, ChangeListener, CardDownloadListener, Refreshable, DialogListener, StatusListener, ParentWindow {

	/**
	 * Action command ids of the function buttons; dispatchAction switches on them, so each value
	 * must be unique, and an id with no case of its own is passed on to the selected tab.
	 */
	public final static String inspectionWizardId = "INSPECTION_WIZARD";
	public final static String downloadWizardId = "DOWNLOAD_WIZARD";
	public final static String noneDownloadWizardId = "NONE_DOWNLOAD_WIZARD";
	public final static String quickcheckWizardId = "QUICKCHECK_WIZARD";
	public final static String printId = "PRINT";
	public final static String signatureCheckingId = "SIGNATURE_CHECKING";
	public final static String statistikId = "STR_CMD_STATISTIK";
	public final static String exportId = "EXPORT";
	public final static String printActionsId = "PRINT_ACTIONS";
	public final static String openExportFolderId = "OPEN_EXPORT_FOLDER";
	public final static String openReportFolderId = "OPEN_REPORT_FOLDER";
	public final static String onlinePartId = "ONLINE_PART";
	public final static String optionId = "OPTION";
	/**
	 * Also the cardId while no card is inserted, and the card key whose calibrations
	 * refreshCalibrations always loads.
	 */
	public final static String analogId = "ANALOG";

	private final static String workshopId = "WORKSHOP";

	/**
	 * Set by refreshSelectedTab and compared with the translated tab titles; while it is empty no
	 * tab matches, so tab commands are ignored.
	 */
	private String selectedTabTitle = "";
	private IconProvider iconSource = IconProvider.getInstance();
	private ModulePanel workshopPane = null;
	private ModuleContent functionPanels = null;
	private JPanel mainPanel = null;
	/**
	 * Created with the field, so the constructor can register the change listener before any tab
	 * exists.
	 */
	private JideTabbedPane tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);
	private DriveManager driveManager;

	/**
	 * Each tab is created once by buildTabs and then kept; all four are null until then.
	 */
	private WorkshopCalibrationPanel calibrationTab;
	private ReportPanel reportTab;
	private QuickCheckWizard quickcheckTab;
	private DownloadWizardPanel massMemoryTab;

	private OnlineReport onlineService = null;
	private LastCalibrationDao lastCalibrationDao = null;
	private DownloadCertTable downloadStore = null;
	private QuickCheckStore quickcheckStore = null;

	/**
	 * Set by onIdentificationRead and reset by onError and onCardRemoved; the refresh methods and
	 * the online button read both fields.
	 */
	private boolean cardInserted = false;
	private String cardId = analogId;
	/**
	 * Archive status; only onStatusChanged for DB_TYPE_ARCHIVE changes it after construction, and
	 * it gates every refresh method and the visibility of the statistic button.
	 */
	private ConnectionStatus connectionStatus;

	/**
	 * Set only by refresh(). Rebuilds and error dialogs from listeners are suppressed until then.
	 */
	private boolean active = false;

	/**
	 * Listeners are registered here, so status, card and dialog callbacks can arrive before
	 * createContent has run. That is why several handlers check for null tabs or panels.
	 */
	public WorkshopPanel(DordaLiaFrame container) {
		super(container);

		tabbedPane.addChangeListener(this);
		tabbedPane.setBoldActiveTab(true);

		translation = Translations.getInstance();
		lastCalibrationDao = LastCalibrationDao.getInstance();
		downloadStore = DownloadCertTable.getInstance();
		quickcheckStore = QuickCheckStore.getInstance();
		onlineService = OnlineReport.getInstance();
		onlineService.addListener(this);

		driveManager = DriveManager.getInstance();

		DialogSession.register(this);

		WorkshopCardManager.addListener(this);
		EquipmentManager.addListener(this);
		// The status is OFFLINE only when all three checks fail; if any one passes, the archive
		// status is asked from EquipmentManager.
		if(!ReportDispatcher.isAvailable() && !UniqueCounter.isActive() && !ServiceAvailability.isEnabled()) {
			connectionStatus = ConnectionStatus.OFFLINE;
		}
		else connectionStatus = EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE);
	}

	/**
	 * Null until buildTabs has run.
	 */
	public WorkshopCalibrationPanel getCalibrationTab() {
		return calibrationTab;
	}

	/**
	 * The calibration tab: its entries hand their focus changes to it.
	 */
	public FocusListener getFocusListener() {
		return calibrationTab;
	}

	public ReportPanel getReportTab() {
		return reportTab;
	}

	public QuickCheckWizard getQuickcheckTab() {
		return quickcheckTab;
	}

	public DownloadWizardPanel getMassMemoryTab() {
		return massMemoryTab;
	}

	/**
	 * Lets this module stand in as the ParentWindow, with the main frame as its window.
	 */
	@Override
	public JFrame getFrame() {
		return container;
	}

	@Override
	public String getModuleName() {
		return workshopId;
	}

	@Override
	public ImageIcon getIcon() {
		return iconSource.getIcon(IconKey.WORKSHOP, IconSize.ID_ICON_SIZE_XL);
	}

	/**
	 * The module panel is built once and reused, but prepare() runs on every call, so getPanelView
	 * and showReport prepare it again each time.
	 */
	@Override
	public ModulePanel createPanel() {
		if(workshopPane == null) {
			workshopPane = new ModulePanel(new PdfAndDownloadFilter(), getText(), false, false);
			workshopPane.getPanelView().addListener(this);
		}
		workshopPane.prepare();
		return workshopPane;
	}

	/**
	 * Order matters: functionPanels must exist before buttons are added and before buildTabs,
	 * which attaches mainPanel only when functionPanels is set; the three reloads then write into
	 * the report tab that buildTabs created. Each call replaces functionPanels with a new
	 * ModuleContent.
	 */
	@Override
	public ModuleContent createContent() {
		this.functionPanels = new ModuleContent();
		configureFunctionPanel();
		buildTabs();
		refreshSelectedTab();
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickcheck();
		return functionPanels;
	}

	@Override
	public String getText() {
		return translation.getText("WORKSHOP.MODUL_TEXT");
	}

	@Override
	public String getToolTip() {
		return translation.getText("WORKSHOP.MODUL_TOOLTIP");
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Null before createContent has run.
	 */
	public FunctionPanel getFunctionPanel() {
		if(this.functionPanels != null) {
			return this.functionPanels.getFunctionPanel();
		} else {
			return null;
		}
	}

	/**
	 * Goes through createPanel, so the first call builds the module panel and every call prepares
	 * it again.
	 */
	public ReportComponent getPanelView() {
		return createPanel().getPanelView();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
	    dispatchAction(event);
	}

	/**
	 * Only these two command strings change the online button icon; any other command is ignored,
	 * and before createContent there is no button to update.
	 */
	@Override
	public void onStatusChanged(ActionEvent event) {
		String cmd = event.getActionCommand();

		if(cmd.equals("STR_CMD_ONLINE_SERVER_ONLINE")) {
			System.out.println("Server online");

			if(this.functionPanels != null) {
				functionPanels.getFunctionPanel().setIcon(onlinePartId, iconSource.getIcon(IconKey.ONLINE, IconSize.ID_ICON_SIZE_XXL));
			}
		}
		else if(cmd.equals("STR_CMD_ONLINE_SERVER_OFFLINE")) {
			System.out.println("Server offline");

			if(this.functionPanels != null) {
				functionPanels.getFunctionPanel().setIcon(onlinePartId, iconSource.getIcon(IconKey.OFFLINE, IconSize.ID_ICON_SIZE_XXL));
			}
		}
	}

	/**
	 * Reacts only to the workshop tabs and only after createContent, because it writes to the
	 * function panel.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if(e.getSource().equals(tabbedPane) && functionPanels != null) {
			int count = tabbedPane.getTabCount();
			int selection = tabbedPane.getSelectedIndex();

			// A selection of -1 occurs when the pane has no selected tab, and then nothing is
			// reset.
			if(count > 0 && selection >= 0) {
				FunctionPanel functionPanel = functionPanels.getFunctionPanel();
				// Each tab switch first disables and hides every tab-specific button and keeps
				// only option and online enabled; the statistic button is not touched and keeps
				// what configureFunctionPanel set.
				functionPanel.setEnabled(inspectionWizardId, false);
				functionPanel.setEnabled(downloadWizardId, false);
				functionPanel.setEnabled(noneDownloadWizardId, false);
				functionPanel.setEnabled(quickcheckWizardId, false);
				functionPanel.setEnabled(printId, false);
				functionPanel.setEnabled(signatureCheckingId, false);
				functionPanel.setEnabled(exportId, false);
				functionPanel.setEnabled(printActionsId, false);
				functionPanel.setEnabled(openExportFolderId, false);
				functionPanel.setEnabled(openReportFolderId, false);

				functionPanel.setEnabled(optionId, true);
				functionPanel.setEnabled(onlinePartId, true);

				functionPanel.setVisible(inspectionWizardId, false);
				functionPanel.setVisible(downloadWizardId, false);
				functionPanel.setVisible(noneDownloadWizardId, false);
				functionPanel.setVisible(quickcheckWizardId, false);
				functionPanel.setVisible(printId, false);
				functionPanel.setVisible(signatureCheckingId, false);
				functionPanel.setVisible(exportId, false);
				functionPanel.setVisible(printActionsId, false);
				functionPanel.setVisible(openExportFolderId, false);
				functionPanel.setVisible(openReportFolderId, false);

				functionPanel.setVisible(optionId, true);

				// The icon is read from the service's current state rather than from the last
				// status event.
				if(onlineService.isOnline()) {
					functionPanel.setIcon(onlinePartId, iconSource.getIcon(IconKey.ONLINE, IconSize.ID_ICON_SIZE_XXL));
				} else {
					functionPanel.setIcon(onlinePartId, iconSource.getIcon(IconKey.OFFLINE, IconSize.ID_ICON_SIZE_XXL));
				}

				refreshSelectedTab();
			}
		}
	}

	/**
	 * Comes from the report view listener added in createPanel; refreshAllTabs needs the tabs to
	 * exist.
	 */
	@Override
	public void onRefresh(RefreshEvent event) {
		refreshAllTabs(event);
	}

	public boolean isCardInserted() {
		return cardInserted;
	}

	public String getCardId() {
		return cardId;
	}

	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * Exports the report with the main frame as owner, then shows its equipment description in the
	 * report view; when the report has no print settings the view's info is left as it was.
	 */
	public void showReport(PrintableReport document) {
		ReportExporter2.export(document, translation, container);
		EquipmentInfo equipmentInfo = document.getPrintSettings();
		if(equipmentInfo != null) {
			createPanel().getPanelView().setInfo(equipmentInfo.getDescription(true));
		}
	}

	/**
	 * A download certificate the mass memory tab has just stored: it is printed, as the reports
	 * tab does after editing one, and the reports tab's certificates are read again.
	 */
	public void addDownload(DownloadCertificate downloadCertificate) {
		showReport(downloadCertificate);
		refreshDownloadCerts();
	}

	/**
	 * Can be called again without harm: each tab is created, loaded and titled only once, so later
	 * calls from onIdentificationRead, onDialogEvent and onStatusChanged add only what is missing.
	 * It is synchronized, so two callers cannot both see a null tab and add it twice.
	 */
	private synchronized void buildTabs() {
		if(mainPanel == null) {
			mainPanel = ThemeStyles.createPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}

		// Quick check, mass memory and reports are appended as indices 0, 1 and 2; calibration is
		// inserted at index 1, giving quick check, calibration, mass memory, reports when it is
		// licensed.
		if(quickcheckTab == null) {
			quickcheckTab = new QuickCheckWizard(this);
			quickcheckTab.loadData();
			tabbedPane.add(quickcheckTab);
			tabbedPane.setTitleAt(tabbedPane.indexOfComponent(quickcheckTab), translation.getText("WORKSHOP.QUICKCHECK_TAB"));
		}

		if(massMemoryTab == null) {
			massMemoryTab = new DownloadWizardPanel(this);
			massMemoryTab.loadData();
			tabbedPane.add(massMemoryTab);
			tabbedPane.setTitleAt(tabbedPane.indexOfComponent(massMemoryTab), translation.getText("WORKSHOP.MASSMEMORY_TAB"));
		}

		if(reportTab == null) {
			reportTab = new ReportPanel(this);
			reportTab.loadData();
			tabbedPane.add(reportTab);
			tabbedPane.setTitleAt(tabbedPane.indexOfComponent(reportTab), translation.getText("WORKSHOP.REPORT_TAB"));
		}

		// The calibration tab is always created and loaded, so onCalibrationRecord and the focus
		// listener have an object, but it enters the pane only when the licence check passes.
		if(calibrationTab == null) {
			calibrationTab = new WorkshopCalibrationPanel(this);
			calibrationTab.loadData();
			if(driveManager.getLicenseKey().isLicensed(21, 2)) {
				tabbedPane.add(calibrationTab, 1);
				tabbedPane.setTitleAt(tabbedPane.indexOfComponent(calibrationTab), translation.getText("WORKSHOP.CALIBRATION_TAB"));
			}
		}
		else if(tabbedPane.indexOfComponent(calibrationTab) == -1) {
			if(driveManager.getLicenseKey().isLicensed(21, 2)) {
				tabbedPane.add(calibrationTab, 1);
				tabbedPane.setTitleAt(tabbedPane.indexOfComponent(calibrationTab), translation.getText("WORKSHOP.CALIBRATION_TAB"));
			}
		}

		// When functionPanels is not built yet, the panel is attached on the later call from
		// createContent.
		if(functionPanels != null) {
			functionPanels.setContent(mainPanel);
		}
	}

	/**
	 * Every button gets this panel as listener, so clicks arrive in actionPerformed; the tab
	 * buttons start disabled, and only option and online start enabled unconditionally.
	 */
	private void configureFunctionPanel() {
		FunctionPanel functionPanel = this.functionPanels.getFunctionPanel();

		functionPanel.addButton(inspectionWizardId, 1, this, iconSource.getIcon(IconKey.PRINT_INSPECTION_REPORT, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(inspectionWizardId, null);
		functionPanel.setTooltip(inspectionWizardId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_INSPECTION"));
		functionPanel.setEnabled(inspectionWizardId, false);
		functionPanel.setVisible(inspectionWizardId, true);

		functionPanel.addButton(downloadWizardId, 1, this, iconSource.getIcon(IconKey.PRINT_DOWNLOADCERT_OK, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(downloadWizardId, null);
		functionPanel.setTooltip(downloadWizardId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_DOWNLOAD"));
		functionPanel.setEnabled(downloadWizardId, false);
		functionPanel.setVisible(downloadWizardId, true);

		functionPanel.addButton(noneDownloadWizardId, 1, this, iconSource.getIcon(IconKey.PRINT_DOWNLOADCERT_NON, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(noneDownloadWizardId, null);
		functionPanel.setTooltip(noneDownloadWizardId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_NONE_DOWNLOAD"));
		functionPanel.setEnabled(noneDownloadWizardId, false);
		functionPanel.setVisible(noneDownloadWizardId, true);

		functionPanel.addButton(quickcheckWizardId, 1, this, iconSource.getIcon(IconKey.PRINT_QUICKCHECK_REPORT, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(quickcheckWizardId, null);
		functionPanel.setTooltip(quickcheckWizardId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_QUICKCHECK"));
		functionPanel.setEnabled(quickcheckWizardId, false);
		functionPanel.setVisible(quickcheckWizardId, true);

		functionPanel.addButton(printId, 1, this, iconSource.getIcon(IconKey.PRINT_QUICKCHECK_ANALYSIS, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(printId, null);
		functionPanel.setTooltip(printId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_PRINT"));
		functionPanel.setEnabled(printId, false);
		functionPanel.setVisible(printId, true);

		functionPanel.addButton(printActionsId, 1, this, iconSource.getIcon(IconKey.PRINT_ACTIONS, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(printActionsId, null);
		functionPanel.setTooltip(printActionsId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_PRINT_ACTIONS"));
		functionPanel.setEnabled(printActionsId, false);
		functionPanel.setVisible(printActionsId, true);

		functionPanel.addButton(signatureCheckingId, 1, this, iconSource.getIcon(IconKey.SIGNATURE_UNKNOWN, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(signatureCheckingId, null);
		functionPanel.setTooltip(signatureCheckingId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_SIGNATURE_CHECK"));
		functionPanel.setEnabled(signatureCheckingId, false);
		functionPanel.setVisible(signatureCheckingId, true);

		functionPanel.addButton(statistikId, 1, this, iconSource.getIcon(IconKey.STATISTIC, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(statistikId, null);
		functionPanel.setTooltip(statistikId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_GV212"));
		// The statistic button is enabled from the dispatcher's availability but shown only if the
		// archive was ONLINE when the buttons were built.
		functionPanel.setEnabled(statistikId, ReportDispatcher.isAvailable());
		functionPanel.setVisible(statistikId, connectionStatus == ConnectionStatus.ONLINE);

		// The button is first added with the online icon and then set to the service's current
		// state just below.
		functionPanel.addButton(onlinePartId, 0, this, iconSource.getIcon(IconKey.ONLINE, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(onlinePartId, null);
		functionPanel.setTooltip(onlinePartId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_ONLINE"));
		functionPanel.setEnabled(onlinePartId, true);
		functionPanel.setVisible(onlinePartId, true);

		if(onlineService.isOnline()) {
			functionPanel.setIcon(onlinePartId, iconSource.getIcon(IconKey.ONLINE, IconSize.ID_ICON_SIZE_XXL));
		} else {
			functionPanel.setIcon(onlinePartId, iconSource.getIcon(IconKey.OFFLINE, IconSize.ID_ICON_SIZE_XXL));
		}

		functionPanel.addButton(optionId, 0, this, iconSource.getIcon(IconKey.OPTION, IconSize.ID_ICON_SIZE_XXL));
		functionPanel.setMenu(optionId, null);
		functionPanel.setTooltip(optionId, translation.getText("WORKSHOP.BUTTON_TOOLTIP_OPTION"));
		functionPanel.setEnabled(optionId, true);
		functionPanel.setVisible(optionId, true);
	}

	/**
	 * The command must not be null, since a switch on a null String throws NullPointerException.
	 */
	private void dispatchAction(ActionEvent event) {
		switch(event.getActionCommand()) {
			case optionId: {
				OptionDialog.show(container);
				break;
			}

			case statistikId: {
				// Statistic rows are kept for two years, one inspection interval: older ones are
				// removed before the statistic is printed (handlers that keep everything ignore it).
				Calendar retention = Calendar.getInstance();
				retention.add(Calendar.YEAR, -2);
				// Milliseconds are turned into whole seconds by integer division:
				// 1,000,000,000,999 ms gives a limit of 1,000,000,000. Cleanup runs only if
				// hasActivity reports rows for that limit, while the statistic is always printed.
				long limit = retention.getTimeInMillis() / 1000;
				if(ReportDispatcher.hasActivity(limit)) {
					ReportDispatcher.cleanup(limit);
				}
				ReportDispatcher.printStatistic(this);
				break;
			}

			case onlinePartId: {
				// The online part needs an inserted card with a non-empty id; otherwise only the
				// no-card message is shown.
				if(cardInserted && cardId.length() > 0) {
					String url = null;

					// When Desktop is not supported at all the case ends without a dialog; only
					// missing BROWSE support gets the browser message.
					if(Desktop.isDesktopSupported()) {
						Desktop desktop = Desktop.getDesktop();

						if(desktop.isSupported(Desktop.Action.BROWSE)) {
							 try {
								 // A null link opens nothing and shows nothing; building the URI
								 // can throw URISyntaxException and browse can throw IOException,
								 // and both end in the generic dialog below.
								 url = onlineService.requestBrowserLink(cardId);
								 if(url != null) {
									URI uri = new URI(url);
									desktop.browse(uri);
								 }
							 } catch (ServiceException ex) {
								 ex.printStackTrace();
								 String workshopid;
								 String details;
								 // Error code 9 leads to a workshop id check, 10 to the inactive
								 // card message, and any other code to a dialog carrying the full
								 // stack trace as details.
								 switch(ex.getErrorCode()) {
									 case 9:
										 // The same default is used for the comparison, so a
										 // missing workshop.id gives the no-id message and any set
										 // value the invalid-id message.
										 workshopid = driveManager.getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "########");
										 if(workshopid.equals("########")) {
											 OptionDialogs.showMessageDialog(container,
													 translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_NO_WORKSHOPID"),
													 translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_TITLE"),
													 2
											 );
										 }
										 else {
											OptionDialogs.showMessageDialog(container,
												 translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_INVALID_WORKSHOPID"),
												 translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_TITLE"),
												 2
											 );
										 }
										 break;

									 case 10:
										OptionDialogs.showMessageDialog(container,
											translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_INACTIVE_WORKSHOPCARD"),
											translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_TITLE"),
											2
										);
										break;

									 default:
										// The stack trace is printed into a StringWriter so its
										// text can be shown as the dialog's details.
										StringWriter sw = new StringWriter();
										PrintWriter w = new PrintWriter(sw);
										ex.printStackTrace(w);
										details = sw.toString();

										OptionDialogs.showOptionDialog(
											container,
											translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_UNKOWN1"),
											translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_TITLE"),
											3,
											2,
											translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_INFO"),
											details
										);
										break;
								 }
							 } catch (IOException | URISyntaxException ex) {
								 ex.printStackTrace();
								 StringWriter sw = new StringWriter();
								 PrintWriter w = new PrintWriter(sw);
								 ex.printStackTrace(w);
								 String details = sw.toString();

								 OptionDialogs.showOptionDialog(
									container,
									translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_UNKOWN2"),
									translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_TITLE"),
									3,
									2,
									translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_INFO"),
									details
								 );
							 }
						}
						else {
							OptionDialogs.showMessageDialog(container,
								translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_NO_BROWSER_CONFIGURED"),
								translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_TITLE"),
								2
							);
						}
					}
				}
				else {
					OptionDialogs.showMessageDialog(container,
						translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_NO_WORKSHOPCARD_INSERTED"),
						translation.getText("WORKSHOP.ONLINE.ERROR_MESSAGE_TITLE"),
						2
					);
				}
				break;
			}

			default: {
				// Routing compares the stored title with freshly translated titles; a calibration
				// tab that is not in the pane is never selected, and a command that matches no tab
				// is dropped.
				if(selectedTabTitle.equals(translation.getText("WORKSHOP.CALIBRATION_TAB"))) {
					calibrationTab.onActionPerformed(event);
				} else if(selectedTabTitle.equals(translation.getText("WORKSHOP.REPORT_TAB"))) {
					reportTab.onActionPerformed(event);
				} else if(selectedTabTitle.equals(translation.getText("WORKSHOP.MASSMEMORY_TAB"))) {
					massMemoryTab.onActionPerformed(event);
				} else if(selectedTabTitle.equals(translation.getText("WORKSHOP.QUICKCHECK_TAB"))) {
					quickcheckTab.onActionPerformed(event);
				}
			}
		}
	}

	/**
	 * Runs each tab's own refresh and then the same reloads as createContent; the tabs are used
	 * without null checks, so buildTabs must have run first.
	 */
	private void refreshAllTabs(RefreshEvent event) {
		calibrationTab.onRefresh(event);
		quickcheckTab.onRefresh(event);
		massMemoryTab.onRefresh(event);
		reportTab.onRefresh(event);
		refreshSelectedTab();
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickcheck();
	}


	/**
	 * Records the title of the selected tab, which dispatchAction uses for routing. It then sets
	 * whether the shared report view is shown and calls saveData on the newly selected tab. It
	 * does nothing while no tab is selected or the module panel does not exist yet.
	 */
	private void refreshSelectedTab() {
		int selection = tabbedPane.getSelectedIndex();
		if(selection < 0) return;
		selectedTabTitle = tabbedPane.getTitleAt(selection);
		// The title is recorded before this check, so routing in dispatchAction works even before
		// createPanel has built the report view.
		if(workshopPane == null) return;
		if(selectedTabTitle.equals(translation.getText("WORKSHOP.CALIBRATION_TAB"))) {
			workshopPane.getPanelView().setVisible(false);

			if(calibrationTab != null) {
				calibrationTab.saveData();
			}
		}
		else if(selectedTabTitle.equals(translation.getText("WORKSHOP.REPORT_TAB"))) {
			workshopPane.getPanelView().setVisible(true);

			if(reportTab != null) {
				reportTab.saveData();
			}
		}
		else if(selectedTabTitle.equals(translation.getText("WORKSHOP.MASSMEMORY_TAB"))) {
			// On the mass memory tab the report view is shown only while a card is inserted.
			if(cardInserted) {
				workshopPane.getPanelView().setVisible(true);
			} else {
				workshopPane.getPanelView().setVisible(false);
			}

			if(massMemoryTab != null) {
				massMemoryTab.saveData();
			}
		}
		else if(selectedTabTitle.equals(translation.getText("WORKSHOP.QUICKCHECK_TAB"))) {
			workshopPane.getPanelView().setVisible(true);

			if(quickcheckTab != null) {
				quickcheckTab.saveData();
			}
		}
	}

	/**
	 * If any of the licence, dispatcher, service or archive checks fails, the report tab keeps its
	 * previous calibrations. The list holds the analog calibrations first and then the card's, so
	 * 2 analog and 3 card records give 5 entries in that order; it stays null when both lookups
	 * return null.
	 */
	private void refreshCalibrations() {
		if(driveManager.getLicenseKey().isLicensed(21, 2) && ReportDispatcher.checkStatus(connectionStatus)) {
			if(ServiceAvailability.isAvailable(connectionStatus) && UniqueCounter.isArchiveUsable(connectionStatus)) {
				ArrayList<Calibration> lastCalibrations = null;

				// calibrations stored under the analog id
				ArrayList<String> analogCal = lastCalibrationDao.findByCardId(analogId);
				if(analogCal != null) {
					if(lastCalibrations == null) {
						lastCalibrations = new ArrayList<Calibration>();
					}

					for(int i = 0; i < analogCal.size(); i++) {
						Calibration tempCalibration = new Calibration();
						tempCalibration.deserialize(analogCal.get(i));
						lastCalibrations.add(tempCalibration);
					}
				}

				// plus those of the inserted workshop card
				if(cardInserted) {
						// The lookup uses the formatted card number, while cardId keeps the id as
						// it came from the card.
						ArrayList<String> lastCal = lastCalibrationDao.findByCardId(CardNumbers.formatCardNumber(cardId));
						if(lastCal != null) {
							if(lastCalibrations == null) {
								lastCalibrations = new ArrayList<Calibration>();
							}

							for(int i = 0; i < lastCal.size(); i++) {
								Calibration tempCalibration = new Calibration();
								tempCalibration.deserialize(lastCal.get(i));
								lastCalibrations.add(tempCalibration);
							}
						}
				}

				// Passed on even when null, so the report tab must accept a null list.
				reportTab.setCalibrations(lastCalibrations);
			}

		}
	}

	/**
	 * Under the same checks, an inserted card loads its certificates, a null result from the store
	 * being passed on as a null list; without a card the report tab's certificates are cleared.
	 */
	private void refreshDownloadCerts() {
		if(driveManager.getLicenseKey().isLicensed(21, 2) && ReportDispatcher.checkStatus(connectionStatus)) {
			if(ServiceAvailability.isAvailable(connectionStatus) && UniqueCounter.isArchiveUsable(connectionStatus)) {
				if(cardInserted) {
					ArrayList<DownloadCertificate> downloadCert = null;
					ArrayList<String> download = downloadStore.findDataByCardId(CardNumbers.formatCardNumber(cardId));
					if(download != null) {
						downloadCert = new ArrayList<DownloadCertificate>();
						for(int i = 0; i <download.size(); i++) {
							// Each certificate starts from the same two arguments and gets its
							// content from the stored string.
							DownloadCertificate tempDownloadCert = new DownloadCertificate(false, null);
							tempDownloadCert.deserialize(download.get(i));
							downloadCert.add(tempDownloadCert);
						}
					}

					reportTab.setDownloadCerts(downloadCert);
				}
				else
					reportTab.clearDownloadCerts();
			}
		}
	}

	/**
	 * Quick checks are not filtered by card: every stored quick check is loaded under the same
	 * checks as the other reloads.
	 */
	private void refreshQuickcheck() {
		if(driveManager.getLicenseKey().isLicensed(21, 2) && ReportDispatcher.checkStatus(connectionStatus)) {
			if(ServiceAvailability.isAvailable(connectionStatus) && UniqueCounter.isArchiveUsable(connectionStatus)) {
				ArrayList<ReportData> quickcheckCert = null;
				ArrayList<String> quickcheck = quickcheckStore.getAllQuickchecks();
				if(quickcheck != null) {
					quickcheckCert = new ArrayList<ReportData>();
					for(int i = 0; i <quickcheck.size(); i++) {
						ReportData tempQuickcheck = new ReportData(quickcheck.get(i));
						quickcheckCert.add(tempQuickcheck);
					}
				}
				reportTab.setQuickChecks(quickcheckCert);
			}
		}
	}

	/**
	 * When a card read starts, the card's user names are added to the technician names used for
	 * autocompletion; the set is a TreeSet, so a name equal under its ordering to one already
	 * there is not added again.
	 */
	@Override
	public void onReadStarted() {
		ArrayList<String> cardNames = WorkshopCardManager.getUserNames();
		TreeSet<Object> userNames = AutoCompletion2.getInstance().getTechNames();

		for(String cardName : cardNames) {
			CollatedString element = new CollatedString(cardName);
			userNames.add(element);
		}
	}

	@Override
	public void onReset() {
	}

	/**
	 * Handled like a card removal: card state falls back to the analog id and the tabs' card data
	 * is cleared. The reloads are skipped while reportTab is null, because they write into it.
	 */
	@Override
	public void onError(String errorMessage) {
		cardInserted = false;
		cardId = analogId;

		if(calibrationTab != null) calibrationTab.clearCalibrationPanels();
		if(massMemoryTab != null) massMemoryTab.clearWorkshopData();
		if(quickcheckTab != null) quickcheckTab.clearWorkshopData();
		refreshSelectedTab();
		if(reportTab == null) return;
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickcheck();
	}

	@Override
	public void onCardRemoved() {
		cardInserted = false;
		cardId = analogId;

		if(calibrationTab != null) calibrationTab.clearCalibrationPanels();
		if(massMemoryTab != null) massMemoryTab.clearWorkshopData();
		if(quickcheckTab != null) quickcheckTab.clearWorkshopData();
		refreshSelectedTab();
		if(reportTab == null) return;
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickcheck();
	}

	@Override
	public void onCardRead(CardInfo cardInfo) {
	}

	/**
	 * The position is stored on the record before the calibration tab receives it; calibrationTab
	 * is used without a null check, so the tabs must exist.
	 */
	@Override
	public void onCalibrationRecord(CalibrationRecord calibrationRecord, int pos) {
		calibrationRecord.setIndex(pos);
		calibrationTab.addCalibrationPanel(calibrationRecord, pos);
	}

	/**
	 * The raw card id is saved as workshop.lastcardid and written to the configuration at once,
	 * and buildTabs makes sure the tabs exist before they receive the identification.
	 */
	@Override
	public void onIdentificationRead(Identification identification) {
		cardInserted = true;
		cardId = identification.getCardId();
		Configuration configIF = driveManager.getConfig(ConfigType.DORDALIA);
		configIF.setString("workshop.lastcardid", cardId);
		configIF.save();

		buildTabs();
		// The three setters share one try, so an exception in the mass memory tab skips the quick
		// check and calibration setters, while the selected-tab refresh and the reloads below
		// still run.
		try {
			massMemoryTab.setWorkshopData(identification);
			quickcheckTab.setWorkshopData(identification);
			calibrationTab.setIdentification(identification);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		refreshSelectedTab();
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickcheck();
	}

	/**
	 * Only after refresh(); it re-runs buildTabs, which inserts a calibration tab that can now be
	 * added.
	 */
	@Override
	public void onDialogEvent(DialogEvent event) {
		if(this.active) {
			buildTabs();
		}
	}

	/**
	 * Reloads the report tab's calibrations, certificates and quick checks; when the checks pass
	 * this needs reportTab to exist.
	 */
	@Override
	public void dispose() {
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickcheck();
	}

	/**
	 * Only a real change of the archive status counts. The new status is stored even while
	 * inactive, so later reloads use it; once active, the tabs are rebuilt, the lists reloaded and
	 * the selected tab refreshed last. It shares buildTabs' lock because both are synchronized on
	 * this panel.
	 */
	@Override
	synchronized public void onStatusChanged(DbType dbTypeId, ConnectionStatus status) {
		if(dbTypeId == DbType.DB_TYPE_ARCHIVE && connectionStatus != status) {
			connectionStatus = status;

			if(this.active) {
				buildTabs();
				refreshCalibrations();
				refreshDownloadCerts();
				refreshQuickcheck();
				refreshSelectedTab();
			}
		}
	}

	/**
	 * Archive errors are shown only after refresh(); the file name, built with the manager's
	 * naming scheme, is put into the translated info text through String.format, so that text
	 * needs a matching format specifier.
	 */
	@Override
	public void onError(EquipmentInfo equipmentInfo, Throwable e) {
		if(this.active) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter w = new PrintWriter(sw);
			e.printStackTrace(w);
			String details = sw.toString();
			String info = String.format(translation.getText("WORKSHOP.ARCHIVE.ERROR_MESSAGE_INFO"), equipmentInfo.getFileName(EquipmentManager.getFilenameScheme()));

			OptionDialogs.showOptionDialog(
				container,
				translation.getText("WORKSHOP.ARCHIVE.ERROR_MESSAGE_ARCHIVE"),
				translation.getText("WORKSHOP.ARCHIVE.ERROR_MESSAGE_TITLE"),
				3,
				2,
				info,
				details
			);
		}
	}

	/**
	 * The flag is only ever set to true; nothing in this class clears it again.
	 */
	@Override
	public void refresh() {
		this.active = true;
	}
}

/*
 * Lists the archive's vehicle unit and card downloads in a module panel. When one is chosen,
 * onRefresh parses it and fills a tabbed pane with one panel per view, keeping the reports list
 * parallel so that tab i maps to reports.get(i). Each tab switch runs stateChanged, which enables
 * or disables the print and export buttons for that tab's report. actionPerformed passes the
 * selected report to the PDF printer or the spreadsheet exporter. createPanel and createContent
 * build their parts only on the first call and return the same objects afterwards.
 */
package app.viewer;

import app.common.FunctionPanel;
import app.common.ModuleContent;
import app.common.ModulePanel;
import app.form.theme.ThemeStyles;
import app.module.AbstractModule;
import app.priterix.ControlCardSignatureReport;
import app.priterix.MassmemorySignatureReport;
import app.priterix.SignatureDetailsPanel;
import app.priterix.SignaturePanel;
import app.refresh.Refreshable;
import app.report.ExportableReport;
import app.report.PrintableReport;
import app.report.ReportExporter;
import app.report.ReportExporter2;
import card.CardDataInterface;
import cardreader.CardParserFactory;
import decoding.DecodingException;
import device.DeviceMaster;
import dordalia.ui.DordaLiaFrame;
import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;
import equipment.Equipment;
import equipment.EquipmentType;
import filter.TypeFilter;
import panels.EventsFaultsPanel;
import panels.OverspeedingPanel;
import ui.overview.OverviewController;
import ui.panels.JPanelOverviewCommonData;
import view.RefreshEvent;
import viewer.eventsandfaults.EventsAndFaultsCardReport;
import vu.DeviceMasterFactory;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Download viewer module: the left area lists the vehicle unit and card downloads of the archive
 * and the download key. The chosen download is parsed and each of its reports gets a tab; the
 * function buttons print and export the report on the selected tab.
 */
public class ViewerModule extends AbstractModule implements ActionListener, ChangeListener, Refreshable
{
	private static final Logger logger = Logger.getLogger(ViewerModule.class.getName());

	private static final String MODULE_NAME = "VIEWER";
	public static final String PRINT_ACTION = "VIEWER_PRINT";
	public static final String EXPORT_ACTION = "VIEWER_EXPORT";
	/** The program shows all times in UTC. */
	private static final String TIME_ZONE = "UTC";

	private IconProvider resources = IconProvider.getInstance();
	private ModulePanel viewerPane = null;
	private ModuleContent tabs = null;
	private JideTabbedPane tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);
	/** The report of each tab, in tab order; null for a tab that has nothing to print. */
	private ArrayList<PrintableReport> reports = new ArrayList<PrintableReport>();

	public ViewerModule(DordaLiaFrame container)
	{
		super(container);
		tabbedPane.setBoldActiveTab(true);
		// Every change of the selected tab goes through stateChanged, so the function buttons
		// always match the selected tab's report.
		tabbedPane.addChangeListener(this);
	}

	@Override
	public String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	public ImageIcon getIcon() {
		return resources.getIcon(IconKey.VIEWER, IconSize.ID_ICON_SIZE_XL);
	}

	@Override
	public String getText() {
		return translation.translate("VIEWER.MODUL_TEXT");
	}

	@Override
	public String getToolTip() {
		return translation.translate("VIEWER.MODUL_TOOLTIP");
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * The download list is created once and read again on every call.
	 */
	@Override
	public ModulePanel createPanel()
	{
		if (viewerPane == null)
		{
			// The filter limits the list to vehicle unit downloads and the four card types, which
			// are the only ones onRefresh knows how to open.
			viewerPane = new ModulePanel(new TypeFilter(EquipmentType.MASSMEMORY, EquipmentType.DRIVER_CARD,
					EquipmentType.WORKSHOP_CARD, EquipmentType.CONTROL_CARD, EquipmentType.COMPANY_CARD), getText(), false, false);
			// Registers this module with the list's view, which is how a choice in the list
			// arrives at onRefresh.
			viewerPane.getPanelView().addListener(this);
		}
		viewerPane.prepare();
		return viewerPane;
	}

	@Override
	public ModuleContent createContent()
	{
		if (tabs == null)
		{
			tabs = new ModuleContent();
			FunctionPanel functionPanel = tabs.getFunctionPanel();
			// Both buttons deliver their action command to actionPerformed of this module.
			functionPanel.addButton(PRINT_ACTION, 1, this, resources.getIcon(IconKey.PRINT, IconSize.ID_ICON_SIZE_XXL),
					translation.translate("VIEWER.BUTTON.PRINT.TOOLTIP"));
			functionPanel.addButton(EXPORT_ACTION, 1, this, resources.getIcon(IconKey.EXPORT, IconSize.ID_ICON_SIZE_XXL),
					translation.translate("VIEWER.BUTTON.EXPORT.TOOLTIP"));
			JPanel panel = ThemeStyles.createPanel();
			panel.setLayout(new GridBagLayout());
			panel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			tabs.setContent(panel);
			// onRefresh may already have filled the tabs while stateChanged still skipped the
			// buttons because tabs was null; this call brings the buttons in line with the current
			// tab.
			stateChanged(null);
		}
		return tabs;
	}

	/**
	 * A download was chosen in the list: the newest of its container is opened.
	 */
	@Override
	public void onRefresh(RefreshEvent event)
	{
		// Tabs and reports are cleared together so that tab indices and report indices stay
		// aligned.
		tabbedPane.removeAll();
		reports.clear();
		// Only the first equipment of the chosen container, and only its first path, are opened.
		Equipment equipment = (Equipment) event.getContainer().getEquipment().get(0);
		String file = equipment.getPaths()[0].toString();
		try
		{
			// Vehicle unit downloads go through the device master; every other type is parsed as a
			// card, using the stored timestamp and type.
			if (equipment.getInfo().getType() == EquipmentType.MASSMEMORY)
				openVuDownload(file);
			else
				openCardDownload(file, equipment.getInfo().getTimestamp(), equipment.getInfo().getType());
		}
		catch (Exception e)
		{
			// A failure is only logged, and tabs added before it stay in place. For example, if
			// the overspeeding report fails, the events tab remains.
			logger.log(Level.WARNING, "The download could not be read: " + file, e);
		}
		// This runs after any failure too, so the buttons follow whichever tab is selected now, or
		// become disabled when no tab was added.
		stateChanged(null);
	}

	private void openVuDownload(String file) throws Exception
	{
		// The device master is configured and run before any panel or report is built on it.
		DeviceMaster deviceMaster = DeviceMasterFactory.create(file);
		deviceMaster.configure();
		deviceMaster.run();
		EventsFaultsPanel eventsPanel = new EventsFaultsPanel(translation, false);
		addTab(translation.translate("VIEWER.EVENTS_AND_FAULTS"), eventsPanel,
				new EventsAndFaultsReport(translation, deviceMaster, eventsPanel, TIME_ZONE));
		OverspeedingPanel overspeedingPanel = new OverspeedingPanel(translation);
		addTab(translation.translate("VIEWER.OVERSPEEDING"), overspeedingPanel,
				new OverspeedingReport(translation, deviceMaster, overspeedingPanel, TIME_ZONE));
		SignaturePanel signaturePanel = new SignaturePanel(false);
		addTab(translation.translate("VIEWER.TITLE_SIGNATURE_CHECKING"), signaturePanel,
				new MassmemorySignatureReport(deviceMaster, signaturePanel, deviceMaster.getError() == null));
	}

	/**
	 * Only driver and workshop cards hold events and faults.
	 */
	private void openCardDownload(String file, long timestamp, EquipmentType type) throws Exception
	{
		CardDataInterface card = CardParserFactory.create(file, timestamp);
		boolean parsingOK = true;
		try
		{
			// A DecodingException does not stop the tabs from being built; it only sets parsingOK
			// to false for the signature report. Any other exception goes up to onRefresh.
			card.prepare();
		}
		catch (DecodingException e)
		{
			parsingOK = false;
		}
		JPanelOverviewCommonData overviewPanel = new JPanelOverviewCommonData(translation);
		// The overview tab has no report, so print and export are disabled while it is selected.
		// Its title is the controller's title key, used without translating it here.
		addTab(new OverviewController(translation, card, overviewPanel).getTitleKey(), overviewPanel, null);
		if (type == EquipmentType.DRIVER_CARD || type == EquipmentType.WORKSHOP_CARD)
		{
			EventsFaultsPanel eventsPanel = new EventsFaultsPanel(translation, true);
			addTab(translation.translate("VIEWER.EVENTS_AND_FAULTS"), eventsPanel,
					new EventsAndFaultsCardReport(translation, card, eventsPanel, TIME_ZONE));
		}
		SignatureDetailsPanel signaturePanel = new SignatureDetailsPanel();
		addTab(translation.translate("VIEWER.TITLE_SIGNATURE_CHECKING"), signaturePanel,
				new ControlCardSignatureReport(card, signaturePanel, parsingOK));
	}

	private void addTab(String title, JComponent panel, PrintableReport report)
	{
		// The report is added before the tab. Adding the first tab selects it and fires
		// stateChanged, which would otherwise find index 0 outside the list and disable both
		// buttons.
		reports.add(report);
		tabbedPane.addTab(title, panel);
	}

	/**
	 * Print needs a report on the selected tab, export one that can be exported.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (tabs != null)
		{
			PrintableReport report = getSelectedReport();
			tabs.getFunctionPanel().setEnabled(PRINT_ACTION, report != null);
			// instanceof is false for null, so a tab without a report also disables export.
			tabs.getFunctionPanel().setEnabled(EXPORT_ACTION, report instanceof ExportableReport);
		}
	}

	private PrintableReport getSelectedReport()
	{
		int index = tabbedPane.getSelectedIndex();
		// Returns null for index -1, which is what an empty tabbed pane gives.
		return index >= 0 && index < reports.size() ? reports.get(index) : null;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// The print and export buttons are enabled only when stateChanged found a matching report,
		// so the report passed on here is not null, and for export it is an ExportableReport.
		PrintableReport report = getSelectedReport();
		if (PRINT_ACTION.equals(event.getActionCommand()))
			ReportExporter2.export(report, translation, container);
		else if (EXPORT_ACTION.equals(event.getActionCommand()))
			ReportExporter.exportToExcel((ExportableReport) report, translation);
	}

	@Override
	public void refresh()
	{
	}
}

/*
 * Builds the reminder screen: one tab showing the configured download and renewal periods above
 * two card lists, plus print, escape and option buttons. createContent runs buildUi, loadPeriods
 * and refreshLists in that order, because the later steps write into the labels, panels and
 * function panel that buildUi creates. refreshLists builds a ReminderReport that fills the two
 * scroll panels, and it shows a MessagePanel in place of any list that is empty. Button clicks
 * reach printReminders, processEscape and openOptions through a ReminderActionListener.
 * processEscape records the chosen card in CardEscapeStore and then rebuilds the lists.
 */
package app.reminder;

import app.archive.EquipmentManager;
import app.common.FunctionPanel;
import app.common.ModuleContent;
import app.config.ConfigType;
import app.config.Configuration;
import app.container.CardContainer;
import app.container.ContainerGroup;
import app.core.DriveManager;
import filter.NewestCardFilter;
import filter.NewestWorkshopCardFilter;
import app.form.theme.ThemeStyles;
import app.i18n.Translations;
import app.module.AbstractModule;
import app.option.OptionDialog;
import app.report.ReportExporter2;
import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;
import dordalia.ui.DordaLiaFrame;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Reminder Module
 *
 */
public class ReminderModule extends AbstractModule
{
	/**
	 * The AbstractModule constructor calls getModuleName before this class's instance fields are
	 * set, which works only because this is a compile-time constant.
	 */
	private static final String MODULE_NAME = "REMINDER";
	/**
	 * These strings are both the button ids passed to addButton and the commands
	 * ReminderActionListener switches on, so each must stay unique and the same in both places.
	 */
	public static final String PRINT_ACTION = "REMINDER_PRINT";
	public static final String ESCAPE_ACTION = "REMINDER_ESCAPE";
	public static final String OPTION_ACTION = "OPTION";
	
	private IconProvider resources = IconProvider.getInstance();
	private ReminderActionListener actionListener = null;
	/**
	 * Shown in the period labels and passed to ReminderReport; loadPeriods overwrites both values
	 * from the configuration, falling back to these same numbers.
	 */
	private int downloadPeriod = 21; // default until loaded from the configuration
	private int renewalPeriod = 28; // default until loaded from the configuration
	/**
	 * Report of the last refresh; it is null before createContent and whenever both lists are
	 * empty, and in those cases printReminders does nothing.
	 */
	private ReminderReport summary = null;
	private JPanel contentArea;
	private JLabel downloadLabel = null; // use setText() method to change the option text
	private JLabel renewalLabel = null; // use setText() method to change the option text
	/**
	 * Created once in buildUi and reused on every refresh; the report fills them, and each is
	 * shown only when its list has entries.
	 */
	private ReminderScrollPanel downloadPanel = null;
	private ReminderScrollPanel renewalPanel = null;
	/**
	 * Content returned by createContent; its function panel holds the three buttons that
	 * refreshLists enables and disables.
	 */
	private ModuleContent tabs = null;
	
	public ReminderModule(DordaLiaFrame container)
	{
		super(container);
		// Replaces the translation the AbstractModule constructor looked up for this module with
		// the default one, which is why every key here carries the full "REMINDER." prefix.
		translation = Translations.getDefault();
		actionListener = new ReminderActionListener(this);
	}
	
	@Override
	public String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	public ImageIcon getIcon() {
		return resources.getIcon(IconKey.REMINDER, IconSize.ID_ICON_SIZE_XL);
	}
	
	@Override
	public String getText() {
		return translation.translate("REMINDER.MODUL_TEXT");
	}
	
	@Override
	public String getToolTip() {
		return translation.translate("REMINDER.MODUL_TOOLTIP");
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public ModuleContent createContent() {
		// Each call builds a fresh UI and report; refreshLists needs the panels and buttons made
		// by buildUi and the periods set by loadPeriods.
		buildUi();
		loadPeriods();
		refreshLists();
		return tabs;
	}
	
	public void printReminders()
	{
		if (summary != null)
			ReportExporter2.export(summary, translation, container);
	}
	
	private void buildUi()
	{
		tabs = new ModuleContent();
		// Buttons are added before any list is built so that refreshLists can switch them on or
		// off.
		registerButtons();
		
		downloadPanel = new ReminderScrollPanel(translation.translate("REMINDER.DOWNLOAD_DISPLAY_TITLE"));
		renewalPanel = new ReminderScrollPanel(translation.translate("REMINDER.RENEWAL_DISPLAY_TITLE"));
		JPanel reminderPriodPanel = buildPeriodPanel();
		contentArea = ThemeStyles.createPanel();
		JPanel contentPanel = ThemeStyles.createPanel();
		contentPanel.setBorder(ThemeStyles.etchedBorder());
		// The period panel has vertical weight 0, so the content area below it takes all extra
		// height.
		contentPanel.add(reminderPriodPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2,4,2,4), 0, 0));
		contentPanel.add(contentArea, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2,4,2,4), 0, 0));
		
		JideTabbedPane tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);
		tabbedPane.setBoldActiveTab(true);
		tabbedPane.add(translation.translate("REMINDER.TAB_TITLE"), contentPanel);
		
		JPanel panel = ThemeStyles.createPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(tabbedPane,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		tabs.setContent(panel);
	}
	
	private JPanel buildPeriodPanel()
	{
		JPanel reminderPriodPanel = new JPanel();
		downloadLabel = new JLabel();
		renewalLabel = new JLabel();
		
		reminderPriodPanel.setLayout(new GridBagLayout());
		reminderPriodPanel.setOpaque(false);
		reminderPriodPanel.setBorder( ThemeStyles.titledBorder(translation.translate("REMINDER.OPTION_REMINDER_VEHICLE_CARD")));
		// Until loadPeriods runs, these labels show the default periods, e.g. the translated text
		// followed by " 21".
		String strCardReminderDownload = translation.translate( "REMINDER.CARD_REMINDER_PERIOD_DOWNLOAD" ) + " " + Long.toString( downloadPeriod );
		downloadLabel.setText(strCardReminderDownload);
		String strCardReminderRenewal = translation.translate( "REMINDER.CARD_REMINDER_PERIOD_RENEWAL") + " " + Long.toString( renewalPeriod );
		renewalLabel.setText(strCardReminderRenewal);
		reminderPriodPanel.add(downloadLabel,
			new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0,0, 0, 0 ), 0, 0 ) );
		reminderPriodPanel.add(renewalLabel,
			new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets( 0,0, 0, 0 ), 0, 0 ) );
		
		return reminderPriodPanel;
	}
	
	private void loadPeriods()
	{
		DriveManager driveManager = DriveManager.getInstance();
		Configuration config = driveManager.getConfig(ConfigType.DORDALIA);
		// Missing configuration keys fall back to the same defaults the fields start with, 21 and
		// 28.
		downloadPeriod = config.getIntOrDefault("tiscompact.reminder.cardDownload", 21);
		renewalPeriod = config.getIntOrDefault("tiscompact.reminder.cardRenewal", 28);
		
		// The label texts are rewritten because buildPeriodPanel built them from the default
		// values.
		String strCardReminder = translation.translate("REMINDER.CARD_REMINDER_PERIOD_DOWNLOAD") + " " + Long.toString( downloadPeriod );
		downloadLabel.setText(strCardReminder);
		String strCardReminderRenewal = translation.translate("REMINDER.CARD_REMINDER_PERIOD_RENEWAL") + " " + Long.toString( renewalPeriod );
		renewalLabel.setText(strCardReminderRenewal);
	}
	
	private void refreshLists()
	{
		JPanel actDownloadDataPanel = new JPanel();
		JPanel actRenewalDataPanel = new JPanel();
		// A new report is built on every refresh, filling the reused scroll panels with the
		// current periods.
		summary = new ReminderReport(translation, downloadPanel, renewalPanel, downloadPeriod, renewalPeriod);
		
		// Clearing first lets a repeated refresh, such as the one after an escape, replace the old
		// lists rather than add to them.
		contentArea.removeAll();
		contentArea.updateUI();
		// An empty download list is replaced by a message panel; a non-empty one enables print and
		// escape.
		if (summary.getDownloadCount() == 0)
		{
			actDownloadDataPanel = new MessagePanel(translation.translate("REMINDER.DOWNLOAD_DISPLAY_TITLE"),
				translation.translate("REMINDER.NO_DATA_TO_DOWNLOAD_DISPLAY_MESSAGE")
				);
		}
		else
		{
			actDownloadDataPanel = downloadPanel;
			tabs.getFunctionPanel().setButtonEnabled(PRINT_ACTION, true);
			tabs.getFunctionPanel().setButtonEnabled(ESCAPE_ACTION, true);
		}
		
		if (summary.getRenewalCount() == 0)
		{
			actRenewalDataPanel = new MessagePanel(translation.translate("REMINDER.RENEWAL_DISPLAY_TITLE"),
				translation.translate("REMINDER.NO_DATA_TO_RENEWAL_DISPLAY_MESSAGE")
				);
		}
		else
		{
			actRenewalDataPanel = renewalPanel;
			tabs.getFunctionPanel().setButtonEnabled(PRINT_ACTION, true);
			tabs.getFunctionPanel().setButtonEnabled(ESCAPE_ACTION, true);
		}
		// The buttons are disabled only when both lists are empty, and summary is dropped then so
		// printing does nothing.
		if (summary.getRenewalCount() == 0 && summary.getDownloadCount() == 0)
		{
			tabs.getFunctionPanel().setButtonEnabled(PRINT_ACTION, false);
			tabs.getFunctionPanel().setButtonEnabled(ESCAPE_ACTION, false);
			summary = null;
		}
		
		// Both rows have the same weights, so the download and renewal areas share the height
		// equally.
		contentArea.add(actDownloadDataPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		contentArea.add(actRenewalDataPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		contentArea.updateUI();
	}

	private void registerButtons()
	{
		FunctionPanel functionPanel = tabs.getFunctionPanel();
		functionPanel.addButton(PRINT_ACTION, 1, 
				actionListener, resources.getIcon(IconKey.PRINT, IconSize.ID_ICON_SIZE_XXL),
				translation.translate("REMINDER.BUTTON.PRINT.TOOLTIP")
		);
		functionPanel.addButton(ESCAPE_ACTION, 1, 
				actionListener, resources.getIcon(IconKey.WORKSHOPCARD_ESCAPE, IconSize.ID_ICON_SIZE_XXL),
				translation.translate("REMINDER.BUTTON.ESCAPE.TOOLTIP")
		);
		functionPanel.addButton(OPTION_ACTION, 0,
				actionListener, resources.getIcon(IconKey.OPTION, IconSize.ID_ICON_SIZE_XXL),
				translation.translate("REMINDER.BUTTON.OPTION.TOOLTIP")
		);
	}
	
	public void openOptions() {
		OptionDialog.show(container);
	}
	
	public void processEscape()
	{
		// Workshop cards are offered only when the last download timestamp is below the expiry and
		// no escape was stored after that download; with timestamp 100, expiry 200 and escape date
		// -1 the card is offered, while an escape date of 150 would hide it.
		Collection cardDownloads = EquipmentManager.queryContainers(new NewestWorkshopCardFilter());
		CardEscapeStore reminderdb = CardEscapeStore.getInstance();
		// The set orders entries by locale-aware comparison of their text, and entries whose text
		// compares equal are kept only once.
		TreeSet<CardEntry> list = new TreeSet<CardEntry>(new Comparator()
		{
			Collator collator = Collator.getInstance();
			
			public int compareEntries(CardEntry o1, CardEntry o2) {
				return collator.compare(o1.toString(), o2.toString());
				}

				@Override
				public int compare(Object o1, Object o2) {
					return compareEntries((CardEntry)o1, (CardEntry)o2);
				}
		});
		
		for (Iterator i = cardDownloads.iterator(); i.hasNext();)
		{
			ContainerGroup cardDownload = (ContainerGroup)i.next();
			CardContainer cardInfo = (CardContainer)cardDownload.getContainer();
			long lastDownloadDate = cardInfo.getTimestamp();
			long expiryDate = cardInfo.getExpiry();
			// getEscapeDate returns -1 when the card was never escaped, when no database is
			// registered, or when the query fails, so such a card counts as not escaped whenever
			// its timestamp is at least zero.
			long escapeDate = reminderdb.getEscapeDate(cardInfo.getCardNumber());
			
			boolean downloadNeeded = lastDownloadDate < expiryDate;
			boolean escaped = escapeDate > lastDownloadDate;
			if (downloadNeeded && !escaped)
				list.add(new CardEntry(cardInfo));
		}

		// Driver cards are offered whenever no escape was stored after their last download, with
		// no check on the expiry date.
		cardDownloads = EquipmentManager.queryContainers(new NewestCardFilter());
		for (Iterator i = cardDownloads.iterator(); i.hasNext();)
		{
			ContainerGroup cardDownload = (ContainerGroup)i.next();
			CardContainer cardInfo = (CardContainer)cardDownload.getContainer();
			long lastDownloadDate = cardInfo.getTimestamp();
			long escapeDate = reminderdb.getEscapeDate(cardInfo.getCardNumber());
			
			boolean escaped = escapeDate > lastDownloadDate;
			if (!escaped)
				list.add(new CardEntry(cardInfo));
		}
		
        // The dialog shows the sorted entries as choices and returns the chosen one, or null when
        // it is cancelled.
        Object obj = JideOptionPane.showInputDialog(
        	container,
        	translation.translate("REMINDER.ESCAPE.MESSAGE"),
            translation.translate("REMINDER.ESCAPE.TITLE"),
            JideOptionPane.PLAIN_MESSAGE,
            null, // no icon
            list.toArray(), // content is CardEntry Object array
            0);
        if (obj != null)
        {
        	// Stores the current time in whole seconds for the chosen card. That card then stays
        	// off the lists until its download timestamp exceeds the stored value, and the lists
        	// are rebuilt straight away.
        	reminderdb.setEscapeDate( ((CardEntry)obj).getCardNumber(), System.currentTimeMillis() / 1000);
        	System.out.println(obj);
        	refreshLists();
        }
	}
	
	@Override
	public void refresh()
	{
	}
}

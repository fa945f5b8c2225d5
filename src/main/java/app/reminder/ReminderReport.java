package app.reminder;

import app.card.CardNumbers;
import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.container.CardContainer;
import app.container.ContainerGroup;
import app.archive.EquipmentManager;
import app.core.DriveManager;
import equipment.EquipmentInfo;
import filter.NewestCardFilter;
import filter.NewestWorkshopCardFilter;
import app.i18n.Translation;
import app.report.FormatterBase;
import app.report.PrintableReport;
import app.table.DateCellRenderer;
import app.table.ReportTableModel;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.table.TableCellRenderer;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

/**
 * This class produces the download and renewal reminder tables.
 * 
 * The class constructor builds two {@link ReportTableModel}
 * objects using a call to
 * {@link #buildTables(boolean, boolean)}.
 * <p>
 * {@link #buildTables(boolean, boolean)} constructs and returns a list of 2
 * {@link ReportTableModel} (tables). The first is a list of
 * card containers which will need to be downloaded. The second is a list of
 * card containers which will require renewal. The specific criteria used to
 * classify the cards is detailed in the JavaDoc of
 * {@link #buildTables(boolean, boolean)}.
 * </p>
 * <p>
 * {@link #getDownloadCount() } (and {@link #getRenewalCount()}) return the
 * number of containers in the table for download (correspondingly, renewal).
 * </p>
 * <p>
 * {@link #getDataSource()} returns an empty data source; the table data is
 * passed to the report as parameters by {@link #getExtraParameters()}.
 * </p>
 * 
 */
public class ReminderReport extends FormatterBase implements PrintableReport {

	/**
	 * Starts at -1 so that the first isExportable call after construction or prepareData raises it
	 * to 0 and returns true; later calls return false.
	 */
	int callCount = -1;
	
	// Table panels for detail view.
	ReminderScrollPanel downloadPanel;
	ReminderScrollPanel renewalPanel;
	
	
	// The number of cards/containers in the table for the Download and Renewal
	// panels.
	int downloadCount = 0;
	int renewalCount = 0;
	
	// Local instance of the icon provider (containing the icons required).
	IconProvider iconSet = IconProvider.getInstance();
	// Translation object - used to look up words in the correct language.
	Translation translation2;
	
	// The number of days used to find container download/renewal reminders.
	long downloadWindowDays = 21;
	long renewalWindowDays = 28;
	
	/**
	 * Constructor for ReminderReport.
	 * 
	 * @param translation - The Application-specific Translation object.
	 * @param jPanelReminderDownload - The panel for the Download table.
	 * @param jPanelReminderRenewal - The panel for the Renewal table.
	 * @param reminderCardDownload - The reminder window for Download.
	 * @param reminderCardRenewal - The reminder window for Renewal.
	 */
	public ReminderReport (Translation translation,
			ReminderScrollPanel jPanelReminderDownload,
			ReminderScrollPanel jPanelReminderRenewal,
			int reminderCardDownload, int reminderCardRenewal) {
		super (translation);

		// The field defaults are always overwritten here, so the windows in effect are the ones
		// passed in.
		downloadWindowDays = reminderCardDownload;
		renewalWindowDays = reminderCardRenewal;
		
		downloadPanel = jPanelReminderDownload;
		renewalPanel = jPanelReminderRenewal;
		
		// Must be assigned before buildTables, which reads translation2 for the UI column
		// headings.
		translation2 = translation;
		
		// Fills the on-screen panels and sets downloadCount and renewalCount, so both panels must
		// exist before construction.
		buildTables(false, true);
	}

	/**
	 * This is the sole 'large' method in this class.
	 * The card containers are parsed to determine which should be listed for
	 * 'download' and which for 'renewal'.
	 * 
	 * The string representing the identity of each listed container includes
	 * the name of the card holder (first name and surname) and the formatted
	 * card number.
	 * 
	 * <p>
	 * <h1>Download Reminders</h1>
	 * Only containers whose expiry date lies after their last download date
	 * and which have not been escaped since their last download are
	 * considered. A container is listed if its last download date lies before
	 * the reminder date (today minus the download window) plus one week.
	 * </p>
	 * 
	 * <p>
	 * <h1>Renewal Reminders</h1>
	 * Only containers which have not been escaped since their last download
	 * are considered. A container is listed if the number of days until its
	 * expiry date is less than the renewal window.
	 * </p>
	 * 
	 * <p>
	 * The entries are placed into a 2D array, each row containing 6 values,
	 * which together with the column headings forms an instance of
	 * {@link ReportTableModel}.
	 * 
	 * If either the download or renewal lists contain no items, the detail
	 * panels are not filled.
	 * </p>
	 * 
	 * <p>
	 * The fields of each item in the detail data tables are as follows;
	 * 		<ul>
	 * 		<li>Identification - The full name of the card holder.</li>
	 * 		<li>Card Number - The formatted card number.</li>
	 * 		<li>Last Download date (Downloads) - The date of the container's
	 * 				last download.</li>
	 * 		<li>Issuing Date (Renewals) - The issuing date of the card.</li>
	 * 		<li>Next Download date (Downloads) - The last download date plus
	 * 				the download window.</li>
	 * 		<li>Expiry Date (Renewals) - The expiry date of the card.</li>
	 * 		<li>Download since (Downloads) - The days since the reminder date,
	 * 				empty if negative.</li>
	 * 		<li>Renewal In (Renewals) - The days left before expiry.</li>
	 * 		<li>Status - An icon depending on the number of days.</li>
	 * 		</ul>
	 * </p>
	 * 
	 * @param isPrintData - Used to inform the method that data is required for
	 *            exporting, not direct display to the UI. Display-specific
	 *            settings are not required.
	 * @param isUIData - Determines whether the data displayed on the UI will be
	 *            set or not.
	 * @return An array of two {@link ReportTableModel}. If no data was found,
	 *         the tables have 0 rows. Specific position of data in the
	 *         array;;;A[0]=Download, A[1]=Renewal.
	 */
	private ReportTableModel[] buildTables (boolean isPrintData, boolean isUIData) {
		// Number of columns in each table.
		int icons = 6;

		// The table data.
		Object tableData[][];
		Object tableData2[][];
		tableData = null;
		tableData2 = null;

		// Data used only for printing/export of data.
		String tableHeader[] = new String[icons];
		String tableHeader2[] = new String[icons];
		boolean downloadFound = true;
		boolean renewalFound = true;

		// Return variable. [A0]==download, [A1]==renewal.
		ReportTableModel tables[];

		long lastDownloadDate = Long.MAX_VALUE;
		long cardExpiryDate = Long.MIN_VALUE;

		// The days before now() that the user must be warned to download if
		// the card hasn't been escaped/downloaded;
		long reminderDateCardDownload = System.currentTimeMillis() / 1000
				- downloadWindowDays * 86400;
		// Timestamps here are in seconds since the epoch; they are multiplied by 1000 when turned
		// into a Date, which takes milliseconds.
		long todaysDate = System.currentTimeMillis() / 1000;
		long aContainersNextDownloadDate = 0;
		// Variables to aid in parsing/construction of container
		// download/renewal lists.
		ContainerGroup containerGroup;
		ArrayList downloadEntries =
				new ArrayList();
		ArrayList renewalEntries =
				new ArrayList();

		// Construct the single-depth string array containing column headings
		// for both tables.
		if (!isPrintData) {
			tableHeader[0] = translation2.translate("REMINDER.IDENTIFICATION");
			tableHeader[1] = translation2.translate("REMINDER.CARD_NUMBER");
			tableHeader[2] = translation2.translate("REMINDER.LAST_DOWNLOAD");
			tableHeader[3] = translation2.translate("REMINDER.NEXT_DOWNLOAD");
			tableHeader[4] = translation2.translate("REMINDER.DOWNLOAD_SINCE");
			tableHeader2[0] = translation2.translate("REMINDER.IDENTIFICATION");
			tableHeader2[1] = translation2.translate("REMINDER.CARD_NUMBER");
			tableHeader2[2] = translation2.translate("REMINDER.ISSUING_DATE");
			tableHeader2[3] = translation2.translate("REMINDER.EXPIRY_DATE");
			tableHeader2[4] = translation2.translate("REMINDER.RENEWAL_IN");
		} else {
			// Export headings are fixed keys rather than translated text, because
			// JRTableModelDataSource matches report fields by column name. Column 5 gets a heading
			// only on this path.
			tableHeader[0] = "IDENTIFICATION";
			tableHeader[1] = "CARD_NUMBER";
			tableHeader[2] = "LAST_DOWNLOAD";
			tableHeader[3] = "NEXT_DOWNLOAD";
			tableHeader[4] = "DOWNLOAD_SINCE";
			tableHeader[5] = "RATING";
			tableHeader2[0] = "IDENTIFICATION";
			tableHeader2[1] = "CARD_NUMBER";
			tableHeader2[2] = "ISSUING_DATE";
			tableHeader2[3] = "EXPIRY_DATE";
			tableHeader2[4] = "RENEWAL_IN";
			tableHeader2[5] = "RATING";
		}

		// Obtain the container groups to check for download reminders.
		Collection containerGroups = EquipmentManager
				.queryContainers(new NewestWorkshopCardFilter());

		CardEscapeStore reminderdb = CardEscapeStore.getInstance();

		Iterator iterator = containerGroups.iterator();

		long escapeDate = 0;
		class TableEntryDownload {
			public String identification;
			public String cardNumber;
			public Date lastDownload;
			public Date nextDownload;
			public String downloadSince;
			public String status;
			
			public TableEntryDownload() {
				identification = null;
				cardNumber = null;
				lastDownload = null;
				nextDownload = null;
				downloadSince = null;
				status = null;		
			}
		}
		
		// Take each container in turn and determine whether it needs to be
		// downloaded.
		while (iterator.hasNext()) {
			containerGroup = (ContainerGroup)iterator.next();
			CardContainer theCardContainer = (CardContainer) containerGroup.getContainer();
			// Only containers whose expiry lies after their last download are checked for download
			// reminders.
			if (theCardContainer.getExpiry() > theCardContainer.getTimestamp()) {
				lastDownloadDate = theCardContainer.getTimestamp();
				// Determine if the card has been escaped (even if not
				// downloaded, may not appear in this reminder list).
				escapeDate = reminderdb.getEscapeDate(theCardContainer
						.getCardNumber());

				// A container escaped at or after its last download is skipped.
				if (escapeDate < lastDownloadDate) {
					// The next download date is the last download plus the full window. The entry
					// is listed only if the last download lies before the reminder date plus one
					// week (604800 s). With a 21-day window, the reminder date is now minus 21
					// days, so any container last downloaded more than 14 days ago is listed.
					aContainersNextDownloadDate =
							lastDownloadDate + (downloadWindowDays * 86400);
					// If the last download lies before the reminder date plus
					// one week, add to list.
					if (lastDownloadDate < 604800 + reminderDateCardDownload) {
						// Construct the entry and add it to the array list.
						TableEntryDownload entry =
								new TableEntryDownload();
						entry.identification =
								theCardContainer.getFirstName() + ", "
										+ theCardContainer.getSurname();
						entry.cardNumber =
								CardNumbers
										.formatCardNumber(theCardContainer
												.getCardNumber());
						entry.lastDownload =
								new Date(lastDownloadDate * 1000);
						entry.nextDownload =
								new Date(aContainersNextDownloadDate * 1000);

						// Whole days from the last download to the reminder date. It is negative
						// while the container is still inside the window, e.g. a last download 16
						// days ago with a 21-day window gives about -5.
						long daysSinceReminderDate =
								roundDownToMultiple(reminderDateCardDownload,
										86400)
										- roundDownToMultiple(lastDownloadDate,
												86400);
						daysSinceReminderDate /= 86400;
						// A negative number of days leaves the cell empty.
						if (daysSinceReminderDate >= 0) {
							entry.downloadSince =
									Long.toString(daysSinceReminderDate);
						} else {
							entry.downloadSince = "";
						}
						// The sign of the day count picks the icon: 0 is today, negative is
						// upcoming, positive is overdue.
						entry.status = statusIcon(daysSinceReminderDate);
						// This entry should be added to the table of
						// containers requiring download.
						downloadEntries.add(entry);
					}
				}
			}
		}

		// Get renewal reminder data.
		containerGroups = EquipmentManager
				.queryContainers(new NewestCardFilter());
		iterator = containerGroups.iterator();

		class TableEntryRenewal {
			public String identification;
			public String cardNumber;
			public Date issuingDate;
			public Date expiryDate;
			public String renewalIn;
			public String status;
			
			public TableEntryRenewal() {
				identification = null;
				cardNumber = null;
				issuingDate = null;
				expiryDate = null;
				renewalIn = null;
				status = null;	
			}
		}
		
		// Take each container in turn and determine whether it needs to be
		// renewed.
		while (iterator.hasNext()) {
			containerGroup = (ContainerGroup)iterator.next();
			CardContainer theCardContainer = (CardContainer) containerGroup.getContainer();

			// Renewal checks use a different filter from download checks and have no
			// expiry-versus-download condition; only the escape rule applies.
			lastDownloadDate = theCardContainer.getTimestamp();
			// Determine if the card has been escaped (if so, ignore it
			// completely);
			escapeDate = reminderdb.getEscapeDate(theCardContainer
					.getCardNumber());
			// Construct data for display in the UI.
			if (escapeDate < lastDownloadDate) {
				// Already expired cards give a negative day count, which is always below the
				// window, so they stay listed.
				cardExpiryDate = theCardContainer.getExpiry();
				// Overdue cards have negative number of days
				long daysUntilRenewal =
						roundDownToMultiple(cardExpiryDate, 86400)
								- roundDownToMultiple(todaysDate, 86400);
				daysUntilRenewal /= 86400;
				// If a card is not close to expiry, do not add to the list.
				if (daysUntilRenewal < renewalWindowDays) {
					// Construct the entry and add it to the array list.
					TableEntryRenewal entry =
							new TableEntryRenewal();
					entry.identification =
							theCardContainer.getFirstName() + ", "
									+ theCardContainer.getSurname();
					entry.cardNumber =
							CardNumbers
									.formatCardNumber(theCardContainer
											.getCardNumber());
					// The issue date is stored in seconds; the 1000L multiplier keeps the product
					// in long arithmetic.
					entry.issuingDate =
							new Date(theCardContainer.getIssue() * 1000L);
					entry.expiryDate = new Date(cardExpiryDate * 1000);

					// Determine how long until card must be renewed.
					if (daysUntilRenewal < renewalWindowDays) {
						entry.renewalIn = Long.toString(daysUntilRenewal);
					} else {
						entry.renewalIn = "";
					}
					// Negated so the icon scale matches downloads. For example, 0 days left gives
					// the today icon, 5 days left gives -5 (upcoming), and 3 days past expiry
					// gives 3 (overdue).
					entry.status = statusIcon(-daysUntilRenewal);
					// This entry should be added to the table of containers
					// requiring renewal.
					renewalEntries.add(entry);
				}
			}
		}
		
		// Counts are refreshed on every buildTables call, including the export call from
		// getExtraParameters.
		downloadCount = downloadEntries.size();
		renewalCount = renewalEntries.size();

		// Fill the download table data.
		if (downloadEntries.size() > 0) {
			// The column count is always 6 whatever the number of rows. An empty list gives a
			// 0-row model and clears the found flag.
			tableData = new Object[downloadEntries.size()][icons];
			for (int i = 0; i < downloadEntries.size(); i++) {
				// Get the structured data from the list.
				TableEntryDownload entry = (TableEntryDownload) downloadEntries.get(i);
				if (!isPrintData) {
					tableData[i][0] = entry.identification;
					tableData[i][1] = entry.cardNumber;
					tableData[i][2] = entry.lastDownload;
					tableData[i][3] = entry.nextDownload;
					tableData[i][4] = entry.downloadSince;
					// The UI table holds icons from getIcon, while the export path holds getImage
					// results for the report.
					tableData[i][5] = iconSet.getIcon(entry.status);
				} else {
					tableData[i][0] = entry.identification;
					tableData[i][1] = entry.cardNumber;
					tableData[i][2] = entry.lastDownload;
					tableData[i][3] = entry.nextDownload;
					tableData[i][4] = entry.downloadSince;
					tableData[i][5] = iconSet.getImage(entry.status);
				}
			}
		} else {
			// The table is empty, do not show detail.
			tableData = new Object[0][icons];
			downloadFound = false;
		}
		if (renewalEntries.size() > 0) {
			tableData2 = new Object[renewalEntries.size()][icons];
			for (int i = 0; i < renewalEntries.size(); i++) {
				// Get the structured data from the list.
				TableEntryRenewal entry = (TableEntryRenewal) renewalEntries.get(i);
				if (!isPrintData) {
					tableData2[i][0] = entry.identification;
					tableData2[i][1] = entry.cardNumber;
					tableData2[i][2] = entry.issuingDate;
					tableData2[i][3] = entry.expiryDate;
					tableData2[i][4] = entry.renewalIn;
					tableData2[i][5] = iconSet.getIcon(entry.status);
				} else {
					tableData2[i][0] = entry.identification;
					tableData2[i][1] = entry.cardNumber;
					tableData2[i][2] = entry.issuingDate;
					tableData2[i][3] = entry.expiryDate;
					tableData2[i][4] = entry.renewalIn;
					tableData2[i][5] = iconSet.getImage(entry.status);
				}
			}
		} else {
			// The table is empty, do not show detail.
			tableData2 = new Object[0][icons];
			renewalFound = false;
		}

		// Column/header renderers to determine how data (particularly dates)
		// are formatted.
		TableCellRenderer[] tableCellRenderers = new TableCellRenderer[icons];
		TableCellRenderer[] tableCellRenderers2 = new TableCellRenderer[icons];
		int[] tableColumnWidths = new int[icons];
		// Only the two date columns of each table get a renderer; all other columns keep null
		// renderers and a width of -1.
		for (int i = 0; i < icons; i++) {
			tableCellRenderers[i] = null;
			tableCellRenderers2[i] = null;
			tableColumnWidths[i] = -1;
		}

		// Renderers for the date columns.
		tableCellRenderers[2] = new DateCellRenderer(2, 3, this.formatter
				.getLocale());
		tableCellRenderers[3] = new DateCellRenderer(2, 3, this.formatter
				.getLocale());
		tableCellRenderers2[2] = new DateCellRenderer(2, 3, this.formatter
				.getLocale());
		tableCellRenderers2[3] = new DateCellRenderer(2, 3, this.formatter
				.getLocale());

		// Add the data to each of the table models.
		tables = new ReportTableModel[2];
		tables[0] = new ReportTableModel(tableData, tableHeader);
		tables[1] = new ReportTableModel(tableData2, tableHeader2);

		// Call the table functions
		if (isUIData) {
			// Panels are filled only when the table has rows, since selectRow(0) needs a first
			// row.
			if (downloadFound) {
				downloadPanel.showTable(tables[0], 50,
						true, 3, true, tableCellRenderers, tableColumnWidths,
						30);
				downloadPanel.selectRow(0);
			}
			if (renewalFound) {
				renewalPanel.showTable(tables[1], 50,
						true, 4, true, tableCellRenderers2, tableColumnWidths,
						30);
				renewalPanel.selectRow(0);
			}
		}

		return tables;
	}

	/**
	 * The argument is a signed day count. Zero maps to the today icon, negative to the next-days
	 * icon and positive to the overdue icon. The result is an icon URL string used as the status
	 * key.
	 */
	private String statusIcon (long daysSinceReminderDate) {
		String icon = "";
		if (daysSinceReminderDate == 0) {
			icon = iconSet.getIconUrl(IconKey.REMINDER_TODAY, IconSize.ID_ICON_SIZE_M);
		} else if (daysSinceReminderDate < 0){
			icon = iconSet.getIconUrl(IconKey.REMINDER_NEXT_DAYS, IconSize.ID_ICON_SIZE_M);
		} else {
			icon = iconSet.getIconUrl(IconKey.REMINDER_OVERDUE, IconSize.ID_ICON_SIZE_M);
		}
		return icon;
	}

	public int getDownloadCount () {
		return downloadCount;
	}

	public int getRenewalCount () {
		return renewalCount;
	}

	@Override
	public Path getReportPath () {
		return DriveManager.getInstance()
				.getConfig(ConfigType.RUNTIME)
				.getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("Reminder.jasper");
	}

	@Override
	public EquipmentInfo getPrintSettings () {
		return null;
	}

	@Override
	public JRDataSource getDataSource () {
		return new JREmptyDataSource();
	}
	
	@Override
	public java.util.Map getExtraParameters () {
		// Rebuilds both tables from current container data for export, with fixed headings and
		// without touching the panels.
		ReportTableModel listdata[] = buildTables(true, false);
		java.util.Map params = new java.util.HashMap();
		// Add the Data source.
		if(listdata[0].getRowCount()>0) {
			JRTableModelDataSource seldata = new JRTableModelDataSource(
					listdata[0]);
			params.put("ReminderList", seldata);
		}
		if(listdata[1].getRowCount()>0) {
			JRTableModelDataSource seldata2 = new JRTableModelDataSource(
					listdata[1]);
			params.put("RenewalList", seldata2);
		}
		// The print date uses medium date and short time in the formatter's locale.
		DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.SHORT, formatter.getLocale());
		// Insert the 'Date printed' into the single-page footer.
		params.put("Date", sdf.format(new Date(System.currentTimeMillis())));
		return params;
	}

	@Override
	public boolean isExportable () {
		// Returns true once per prepareData cycle; every further call returns false until
		// prepareData resets the counter.
		this.callCount++;
		return this.callCount < 1;
	}

	@Override
	public boolean isReady () {
		return true;
	}

	@Override
	public void prepareData () {
		// "Reset" call counter. Allow one to 'exportable'.
		this.callCount = -1;
	}

	@Override
	public JasperReport getReport () throws JRException {
		// The compiled report is loaded from disk on every call, using the runtime Jasper path.
		return (JasperReport)JRLoader.loadObject(this.getReportPath().toFile());
	}

	@Override
	public void setPrintEnabled (boolean print) {
		// Not used by this report.
	}

	@Override
	public void setLoading (boolean export) {
		// Not used by this report.
	}

	@Override
	public int getPageCount () {
		// Single-page report.
		return 1;
	}

}

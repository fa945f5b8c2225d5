/*
 * Drives the mass-memory download step of the calibration wizard. onRefresh keeps only the
 * mass-memory equipment from the refreshed container and shows the newest entry. loadReport parses
 * that entry's download file into a table of company locks, and the back and forward buttons
 * reload the table for other entries. When the user picks the download or no-download command,
 * saveDownload exports the rows ticked for export as ZIP files, fills a DownloadCertificate from
 * the parsed data, the table selection, the technician card and the workshop configuration, then
 * hands it to the certification wizard before storing it. tableData, cardNumbers and reportReader
 * are shared state: loadReport rebuilds them together, and the save and export code reads them by
 * the same row index.
 */
package app.db2;

import app.archive.ConnectionStatus;
import app.card.CardNumbers;
import app.config.ConfigType;
import app.config.Configuration;
import app.container.ContainerGroup;
import app.core.DriveManager;
import app.data.VehicleData;
import app.dialog.OptionDialogs;
import device.DeviceMaster;
import blocks.CompanyLockBlock;
import blocks.OverviewBlock;
import vu.DeviceMasterFactory;
import download.technical.TechnicalDataBlock;
import equipment.Equipment;
import equipment.EquipmentInfo;
import equipment.EquipmentType;
import view.RefreshEvent;
import app.form.swing.AutoCompletion2;
import app.form.swing.BasePanel;
import app.form.swing.UniqueCounter;
import app.form.theme.DateFormats;
import app.form.theme.ThemeStyles;
import app.i18n.Translations;
import app.report.api.ReportDispatcher;
import app.download.CompanyLockInfo;
import app.download.DownloadCertificate;
import app.table.EditableTableModel;
import app.ui.download.DownloadProgressPanel;
import app.ui.download.ExportCompanyLocksPanel;
import app.ui.page.WorkshopPanel;
import app.wizard.CertificationWizardLauncher;
import identification.Identification;
import workshop.report.OnlineReport;
import workshop.report.ServiceAvailability;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The calibration wizard panel for mass memory downloads
 *
 *
 */
public class DownloadWizardPanel extends BasePanel implements ActionListener
{
	private static final long serialVersionUID = -730394715292419634L;

    /**
     * Holds the navigation bar and the company lock table; it is built once in the constructor and
     * put back on screen by showEquipment.
     */
    private JPanel topPanel = ThemeStyles.createPanel();

    private DownloadProgressPanel navigationPanel = null;

    private JPanel bottomPanel = ThemeStyles.createPanel();

    /**
     * One row per distinct company lock card plus a final row for downloads without a lock. The
     * columns are name, address, report flag, export flag and export hash; the hash column has no
     * header.
     */
    private Object[][] tableData = null;

    private ExportCompanyLocksPanel tablePanel = null;

    /**
     * Card numbers in the same order as the tableData rows, so row i belongs to entry i; the final
     * entry is NO_COMPANY_LOCK.
     */
    private ArrayList cardNumbers = null;

    /**
     * Parsed download of the equipment currently shown. It is set to null when its file cannot be
     * read, which makes a save with download return early.
     */
    private DeviceMaster reportReader = null;

    /**
     * Technician identification from the inserted card; null until setWorkshopData is called, and
     * null again after clearWorkshopData.
     */
    private Identification workshopData = null;

    private Equipment currentEquipment = null;

    /**
     * Only the mass-memory equipment from the last refresh, in container order; currentIndex and
     * the navigation index into this list.
     */
    private ArrayList equipmentList = new ArrayList();

    private DownloadCertificate downloadData = null;

    private ContainerGroup equipmentResult = null;

    /**
     * True when the certificate is to be created without a download; set by the function commands
     * and by onRefresh.
     */
    private boolean noDownload = true;

    private int currentIndex = 0;

    private AutoCompletion2 configManager;

    private DownloadCertTable downloadStore;
    
    /**
     * SHA-1 instance shared by saveDownload and exportSelectedLocks. Each use resets it first, so
     * data from an earlier hash never mixes into the next one.
     */
    private MessageDigest digest;

	/**
	 * Create the import wizard panel
	 *
	 * @param parent
	 *                  the workshop panel
	 */
	public DownloadWizardPanel(WorkshopPanel parent)
	{
		super(parent);

		try{
		    // If SHA-1 is unavailable, the exception is only printed and digest stays null.
		    digest = MessageDigest.getInstance("SHA-1");
		}
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

		translation = Translations.getInstance();
		application = DriveManager.getInstance();

        configManager = AutoCompletion2.getInstance();

		downloadStore = DownloadCertTable.getInstance();

		tablePanel = new ExportCompanyLocksPanel(translation);
		// This panel is the navigation listener, so the back and forward buttons arrive in
		// actionPerformed.
		navigationPanel = new DownloadProgressPanel(this, null, translation);

        topPanel.add(navigationPanel, new GridBagConstraints(0, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 6, 2, 6), 0, 0));

        // The table row gets all the vertical weight, so it takes the space left under the
        // navigation bar.
        topPanel.add(tablePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(10, 10, 10, 10), 0, 0));
	}

	/**
	 * Load the basic content (context sensitive translation)
	 */
	@Override
	public void loadData()
	{
	    Insets insets = new Insets(0, 0, 0, 0);
	    JPanel panel = ThemeStyles.createPanel();
	    String labelText = "";

	    // Shows only an instruction label. With a card inserted it asks the user to choose a
	    // download; otherwise it asks the user to insert a card.
	    if (parent.isCardInserted()) {
	        labelText = "<html><center><b>" + translation.getText("WORKSHOP.CALIBRATION.INFO_TEXT_CHOOSE_DOWNLOAD")
	            + "</b></html>";
	    }
	    else {
	        labelText = "<html><center><b>" + translation.getText("WORKSHOP.CALIBRATION.INFO_TEXT_INSERT_CARD")
	        + "</b></html>";
	    }

	    JLabel lable = new JLabel(labelText);
	    lable.setHorizontalAlignment(SwingConstants.CENTER);
	    panel.add(lable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
	            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

	    // Replacing all children hides topPanel and the table until showEquipment adds them back.
	    removeAll();
        add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		validate();
		repaint();

        // Resetting the index and disabling both buttons keeps navigation from running while no
        // equipment is shown.
        currentIndex = 0;
		navigationPanel.setBackEnabled(false);
		navigationPanel.setForwardEnabled(false);
	}

	@Override
	public void onActionPerformed(ActionEvent data) {
        // Function panel commands; both build a certificate through saveDownload and differ only
        // in the noDownload flag they set first.
        String cmd = data.getActionCommand();
        if ( cmd.equals("DOWNLOAD_WIZARD") ) {
            noDownload = false;
            saveDownload();
        } else if ( cmd.equals("NONE_DOWNLOAD_WIZARD") ){
            noDownload = true;
            saveDownload();
        }
    }

	/**
	 * Collect the mass memory equipment and show the last one
	 *
	 * @param data
	 *                  the equipment event
	 */
	@Override
	public void onRefresh(RefreshEvent data) {
	    // Without a card, nothing is collected and the instruction label is shown.
	    if (parent.isCardInserted()) {
	        currentEquipment = null;
	        equipmentList.clear();
	        currentIndex = 0;
	        EquipmentInfo equipmentInfo = null;
	        equipmentResult = data.getContainer();
	        // This local list shadows the field: the loop reads the container's full equipment
	        // list and copies the mass-memory entries into this.equipmentList.
	        ArrayList equipmentList = equipmentResult.getEquipment();
	        
			for (int i=0; i<equipmentList.size();i++ ){
				Equipment tempEquipment = (Equipment)equipmentList.get(i);
				equipmentInfo = tempEquipment.getInfo();
				EquipmentType equipmentType = equipmentInfo.getType();
				// currentEquipment ends as the last mass-memory entry, which is the one shown
				// first.
				if (equipmentType == EquipmentType.MASSMEMORY) {
		            currentEquipment = tempEquipment;
		            this.equipmentList.add(currentEquipment);
		        }
			}
		// Equipmentliste hat nur mehr Massenspeicher enthalten
	        if ( this.equipmentList.size() > 0 ) {
	            noDownload = false;
	            showEquipment(currentEquipment);
	        }
	        else {
	            // With no mass-memory equipment the panel falls back to the instruction label, and
	            // saveData then leaves only the no-download command enabled.
	            noDownload = true;
	            loadData();
	        }
	    }
	    else {
	        loadData();
	    }
	}

	/**
	 * Listens for the Navigation-Buttons to perform an action
	 *
	 * @param e
	 *            the event
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		// Commands from the navigation buttons of DownloadProgressPanel.
		if (cmd.equals("NAVIGATION_BACK")) {
			goBack();
		}
		else if (cmd.equals("NAVIGATION_FORWARD")) {
			goForward();
		}
	}

	/**
	 * Prepare the function menu on the left of the panel
	 */
	@Override
	public void saveData()
	{
        // Both wizard commands are always visible; only their enabled state depends on the checks
        // below.
        parent.getFunctionPanel().setVisible("DOWNLOAD_WIZARD", true);
        parent.getFunctionPanel().setVisible("NONE_DOWNLOAD_WIZARD", true);
        parent.getFunctionPanel().setVisible("STR_CMD_STATISTIK", ReportDispatcher.isAvailable());
        parent.getFunctionPanel().setEnabled("STR_CMD_STATISTIK", ReportDispatcher.isAvailable() && (parent.getConnectionStatus() == ConnectionStatus.ONLINE));

        // The wizard is allowed when the service is disabled and no UniqueCounter is active, or
        // when the connection is online. The result must also pass ReportDispatcher.checkStatus
        // for the current connection.
        boolean enableWizard = (!ServiceAvailability.isEnabled() && !UniqueCounter
                .isActive())
                || (parent.getConnectionStatus() == ConnectionStatus.ONLINE);

        enableWizard = enableWizard && ReportDispatcher.checkStatus(parent.getConnectionStatus());
        
        // Wizard with download
        boolean enableWizard1 = false;
        // Wizard without download
        boolean enableWizard2 = false;
        // Without a card both commands stay disabled. With a card, the no-download wizard follows
        // enableWizard, and the download wizard also needs at least one mass-memory entry.
        if (parent.isCardInserted()) {
            enableWizard2 = enableWizard;
            if (equipmentList.size() > 0) {
                enableWizard1 = enableWizard;
            }
        }

        parent.getFunctionPanel().setEnabled("DOWNLOAD_WIZARD", enableWizard1);
        parent.getFunctionPanel().setEnabled("NONE_DOWNLOAD_WIZARD", enableWizard2);
	}

	/**
	 * Stores the technician identification that saveDownload uses, then redraws: the current
	 * equipment if a card is inserted and one is known, otherwise the instruction label.
	 */
	public void setWorkshopData(Identification workshopData) {
	    this.workshopData = workshopData;
	    if (parent.isCardInserted() && currentEquipment != null) {
	        showEquipment(currentEquipment);
	    }
	    else {
	        loadData();
	    }
	}

	/**
	 * Drops the technician identification, so later certificates carry no technician name or card,
	 * and shows the instruction label.
	 */
	public void clearWorkshopData() {
	    workshopData = null;
	    loadData();
	}

	private void showEquipment(Equipment equipment) {
	    // Only the first path of the equipment is read.
	    Path[] path = equipment.getPaths();
	    Path fileName = path[0];
	    EquipmentInfo equipmentInfo = equipment.getInfo();
	    // Always starts at the last entry, so the progress shows size of size (for example 3 of
	    // 3), and only back is enabled when there are several entries.
	    currentIndex = equipmentList.size() - 1;
	    updateNavigation();
	    navigationPanel.updateProgress(equipmentList.size(), equipmentList.size(),
	            equipmentInfo.getTimestamp());
	    // The table is rebuilt before topPanel goes back on screen, so the new rows appear as soon
	    // as it is shown.
	    loadReport(fileName);
	    Insets insets = new Insets(0, 0, 0, 0);

	    removeAll();
	    add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
	            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
	    add(bottomPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
	            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
	    validate();
	    repaint();
	}

	@SuppressWarnings("unchecked")   
	private void loadReport(Path storeFileName) {
	    String cardnumber;
	    HashMap companyLockList = new HashMap();
	    cardNumbers = new ArrayList();
	    if ( storeFileName != null ) {
	        try {
	            // The reader is created, configured and run in this order before its overview
	            // block is read.
	            reportReader = DeviceMasterFactory.create(storeFileName.toAbsolutePath().toString());
	            reportReader.configure();
	            reportReader.run();
	        } catch (IOException ex) {
	            // On a read failure the table is emptied and reportReader is cleared, so a later
	            // save with download returns early.
	            ex.printStackTrace();
	            reportReader = null;
	            tableData = new Object[0][5];
	            tablePanel.setTableModel(new EditableTableModel(tableData, new String[4], new boolean[4]));
	            return;
	        }
	        OverviewBlock overviewBlock = reportReader.getOverviewBlock();

	        CompanyLockBlock[] companyLocks = overviewBlock.getCompanyLocks();
	        // Local holder for one table row before it is copied into tableData.
	        class CompanyInfo {
	            public String name;
	            public String address;
	            public boolean report;
	            public boolean export;
	        };
	        CompanyInfo companyInfo;

	        // Alle Werkstattkarten durchsuchen
	        int rowSize = companyLocks.length;
	        // Walks the locks from last to first and groups them by the first 14 characters of the
	        // card number. The first block met in each group, which is the last one in the array,
	        // supplies the name, the address and the card number stored in cardNumbers. Example:
	        // locks A1, B1, A2, where A1 and A2 share 14 characters, give rows A2, B1 and the
	        // unknown row, with A2 pre-ticked.
	        for (int i=rowSize-1;i>=0;i-- ) {
	            cardnumber = companyLocks[i].getCardNumber();
	            companyInfo = (CompanyInfo) companyLockList.get(cardnumber.substring(0, 14));
	            // Werkstattkarte noch nicht gefunden. Hinzufügen
	            if ( companyInfo == null ) {
	                companyInfo = new CompanyInfo();
	                companyLockList.put(cardnumber.substring(0, 14), companyInfo);
	                cardNumbers.add(cardnumber);
	                companyInfo.name = companyLocks[i].getCompanyName();
	                companyInfo.address = companyLocks[i].getCompanyAddress();
	                // Erste gefundene Karte wird für Export gekennzeichnet
	                if ( i == rowSize - 1 ) {
	                    // Only the lock at the end of the array can be pre-ticked; it always
	                    // starts a new group because it is visited first.
	                    companyInfo.report = true;
	                    companyInfo.export = true;
	                }
	            }
	        }

	        // Zusätzlicher Eintrag ohne Werkstattkarte
	        companyInfo = new CompanyInfo();
	        companyInfo.name = translation
	                .getText("WORKSHOP.CALIBRATION.UNKNOWN");
	        companyInfo.address = translation
	                .getText("WORKSHOP.CALIBRATION.UNKNOWN");
	        // The pseudo card number keeps cardNumbers and the map in step; its 14-character
	        // prefix serves as the map key, just as for a real card.
	        cardnumber = "NO_COMPANY_LOCK";
	        cardNumbers.add(cardnumber);
	        companyLockList.put(cardnumber.substring(0, 14), companyInfo);
	        String[] colHeaders = new String[4];
	        colHeaders[0] = translation
	                .getText("WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_NAME");
	        colHeaders[1] = translation
	                .getText("WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_ADDRESS");
	        colHeaders[2] = translation
	                .getText("WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_REPORT");
	        colHeaders[3] = translation
	                .getText("WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_EXPORT");

	        // Daten der gefundenen Karten in einem Array abspeichern
	        tableData = new Object[companyLockList.size()][colHeaders.length + 1];
	        // tableData has one more column than there are headers; the extra column holds the
	        // export hash that exportSelectedLocks fills in.
	        boolean[] tableEditable = new boolean[colHeaders.length];

	        // Moeglichkeit der Auswahl
	        for (int i=0; i<colHeaders.length;i++ ) {
	            // Only the report and export columns, indices 2 and 3, are editable; name and
	            // address are read-only.
	            tableEditable[i] = false;
	            if ( i > 1)
	                tableEditable[i] = true;
	        }

	        // Daten zum Darstellen der Tabelle
	        for (int i=0;i<companyLockList.size();i++ ) {
	            // Rows follow the cardNumbers order, so row i matches cardNumbers entry i when
	            // saving and exporting.
	            companyInfo = (CompanyInfo) companyLockList.get(((String) cardNumbers.get(i))
                        .substring(0, 14));
	            if ( companyInfo != null) {
                    tableData[i][0] = companyInfo.name;
                    tableData[i][1] = companyInfo.address;
                    // The flags are stored boxed as Boolean; saveDownload compares them through
                    // toString and exportSelectedLocks against Boolean.TRUE.
                    tableData[i][2] = companyInfo.report;
                    tableData[i][3] = companyInfo.export;
                    // Column 4 starts empty and stays empty unless the row is exported.
                    tableData[i][4] = "";
	            }
	            else {
	                // A row without a map entry is shown blank and unticked.
	                tableData[i][0] = "";
                    tableData[i][1] = "";
                    tableData[i][2] = Boolean.FALSE;
                    tableData[i][3] = Boolean.FALSE;
                    tableData[i][4] = "";
	            }
	        }

	        EditableTableModel tvs = new EditableTableModel(tableData, colHeaders, tableEditable);
	        tablePanel.setTableModel(tvs);
	    }
	}

	/**
	 * Builds and saves a certificate. With a download it needs reportReader and collects the
	 * report-ticked rows; without one, the certificate carries an empty company lock list.
	 */
	private void saveDownload() {
        // Count of report-ticked rows; selectedCompanyLock ends as the last ticked row index and
        // is used only when exactly one row is ticked.
        int selectedCompanyLocks = 0;
        int selectedCompanyLock = -1;
        boolean defaultSelected = false;

        if ( !noDownload && reportReader == null )
            return;
        // Exporting runs before the rows are collected because it writes each exported row's hash
        // into column 4, which the CompanyLockInfo below copies.
        if ( !noDownload )
            exportSelectedLocks();

        // Zwischenspeicher der ausgewählten Eigner
	    ArrayList companyLockDataList = new ArrayList();

        if ( !noDownload ) {
            // Alle Eigner auswerten
            for (int i=0; i<tableData.length;i++) {
                // Eigner ausgewählt
                if (tableData[i][2].toString().equals("true")) {
                    selectedCompanyLocks++;
                    selectedCompanyLock = i;
                    // Ticking the NO_COMPANY_LOCK row marks the certificate as having the default
                    // selection.
                    if (((String)cardNumbers.get(i)).equals("NO_COMPANY_LOCK")) {
                        defaultSelected = true;
                    }
                    // Werkstattkarte hinzufügen
                    companyLockDataList.add(new CompanyLockInfo((String)
                            tableData[i][0], (String) tableData[i][1],
                            (String) cardNumbers.get(i),
                            (String)tableData[i][4]));
                }
            }
        }
        downloadData = new DownloadCertificate(noDownload, companyLockDataList);
	    if (! noDownload) {
	        // The file digest covers the whole download data, unlike the per-row export hashes.
	        digest.reset();
	        digest.update(reportReader.getData());
	        downloadData.getDealerInfo().setFileDigest(toHex(digest.digest()));
	        downloadData.getDealerInfo().setAllDataDownloaded(true);
	        if ( reportReader.hasOverview() ) {
	            // Overview seconds become milliseconds and are cut to a whole day. For example,
	            // 90000 s gives 90000000 ms; subtracting 90000000 % 86400000 = 3600000 leaves
	            // 86400000 ms, the start of that day in UTC.
	            downloadData.setDownloadDate(roundDown(reportReader.getOverviewBlock().getTimestamp() * 1000L, 86400000L));
	            downloadData.getDealerInfo().setOriginalDownloadDate(new Date(roundDown(reportReader.getOverviewBlock().getTimestamp() * 1000L, 86400000L)));
	            downloadData.getProductInfo().setVrn(reportReader.getOverviewBlock().getVrn());
	            downloadData.getProductInfo().setVin(reportReader.getOverviewBlock().getVin());
	        }
	        if( reportReader.hasTechnicalData() ) {
	            TechnicalDataBlock technicalData = reportReader.getTechnicalData();
	            downloadData.getExportData().setModel(technicalData.getPartNumber());
	            downloadData.getExportData().setApprovalMark(technicalData.getApprovalNumber());
	            // Manufacturing time is read as seconds and converted to milliseconds before it is
	            // formatted as a date.
	            downloadData.getExportData().setDateOfManufacturing( DateFormats.getInstance().formatDate(
	                    technicalData.getManufacturingTime() * 1000L));
	            downloadData.getExportData().setManufacturer(technicalData.getManufacturer());
	            downloadData.getExportData().setSerialNumber(Long.toString(technicalData.getSerialNumber()));
	        }
	        // Wenn nur ein Eigner zum Export ausgewählt wurde => Ort + Name
	        // wird Überschrieben
	        if (selectedCompanyLocks == 1 ) {
	            // Es ist keine Werkstattkarte vorhanden
	            if (defaultSelected) {
	                downloadData.setDefaultSelected(defaultSelected);
	                downloadData.getProductInfo().setCustomerName("");
	                downloadData.getProductInfo().setCustomerAddress("");
	                downloadData.getProductInfo().setCustomerCardDetails("");
	            }
	            // Es gibt eine gültige Werkstattkarte
	            else {
	                // Here selectedCompanyLock is the only ticked row, so its name, its address
	                // and the full card number become the customer details.
	                downloadData.getProductInfo().setCustomerName(
	                        tableData[selectedCompanyLock][0].toString());
	                downloadData.getProductInfo().setCustomerAddress(
	                        tableData[selectedCompanyLock][1].toString());
	                downloadData.getProductInfo().setCustomerCardDetails((String)
	                        cardNumbers.get(selectedCompanyLock));
	            }
	        }
	        // Mehr als 1 Eigner wurde ausgewählt
	        else if (selectedCompanyLocks > 1 ){
	            // Es ist keine Werkstattkarte vorhanden
	            if (defaultSelected) {
	                // With several ticked rows the customer fields stay unset, unless the default
	                // row is among them; in that case they are cleared.
	                downloadData.setDefaultSelected(defaultSelected);
	                downloadData.getProductInfo().setCustomerName("");
	                downloadData.getProductInfo().setCustomerAddress("");
	                downloadData.getProductInfo().setCustomerCardDetails("");
	            }
	        }
	        OnlineReport onlineReport = OnlineReport.getInstance();
            // Vehicle make and model are filled only when the report service is online, technician
            // data is present and the owner request for that card and VIN succeeds. The && chain
            // skips the request when an earlier condition fails.
            if ( onlineReport.isOnline() && workshopData != null
                    && onlineReport.requestOwner(workshopData.getCardId(),
                            downloadData.getProductInfo().getVin()) )
            {
                VehicleData vehicleData = onlineReport.getVehicle();
                downloadData.getProductInfo().setVehicleManufacturer(vehicleData.getManufacturer());
                downloadData.getProductInfo().setVehicleModel(vehicleData.getVehicleType());
            }
	    }
	    // Kein Download vorhanden
	    else {
	        // No digest, download date, vehicle or technical data is set in this mode.
	        downloadData.getDealerInfo().setAllDataDownloaded(false);
	    }

	    // Werkstattdaten hinzufügen
	    if ( workshopData != null ) {
	        // The card id is formatted by CardNumbers, and the name is written as surname, comma,
	        // first names.
	        downloadData.getWorkshopInfo().setTechnicianCardNumber(
	                CardNumbers.formatCardNumber(workshopData.getCardId()));
	        downloadData.getWorkshopInfo().setTechnicianName(workshopData.getSurname() +
	                ", " + workshopData.getFirstNames());
	    }

	    // The count is zero in no-download mode.
	    downloadData.getProductInfo().setSelectedCompanyLocks(selectedCompanyLocks);
	    // Werkstattdaten aus der Config - Datei lesen
	    Configuration configIF = application.
	            getConfig(ConfigType.DORDALIA);
        // Siegelnummer
	    downloadData.getWorkshopInfo().setWorkshopApproval(configIF.getStringOrDefault(
	            "workshop.calibration.sealnumber", ""));

        // Adressgeneration
	    String address = "";
        // The address is assembled as address, comma, country, dash, zip, space, city. For example
        // X, Y, 123 and Z give "X, Y-123 Z", and with every key unset the separators remain as ",
        // - ".
        address += configIF.getStringOrDefault("workshop.calibration." +
                "workshopAddress", "") + ", ";
        address += configIF.getStringOrDefault("workshop.calibration." +
                "workshopCountry", "") + "-";
        address += configIF.getStringOrDefault("workshop.calibration." +
                "workshopZip", "") + " ";
        address += configIF.getStringOrDefault("workshop.calibration." +
                "workshopCity", "");
        downloadData.getWorkshopInfo().setWorkshopAddress(address);

        // Namengeneration
        String name = configIF.getStringOrDefault("workshop.calibration." +
                "workshopName", "") + " " +
                configIF.getStringOrDefault("workshop.calibration." +
                "workshopName2", "");
        // Name and second name are joined by one space, so two unset keys give a single space.
        downloadData.getWorkshopInfo().setWorkshopName(name);

	    // Wenn ein Eigner ausgewählt wurde
	    if ( (selectedCompanyLocks > 0 && !noDownload) || noDownload ) {
	        // The wizard opens only in no-download mode or when at least one row is ticked for the
	        // report; otherwise nothing is saved. Its last argument is true in no-download mode
	        // and the default-row flag otherwise.
	        downloadData = CertificationWizardLauncher
	                .showCertificationWizard(parent.getFrame(), downloadData,
                            configManager, noDownload, noDownload?true:
                            defaultSelected);

	        // Dialog wurde nicht abgebrochen
	        if ( downloadData != null ) {
	            // The certificate returned by the wizard goes to the report dispatcher, then to
	            // the local certificate table keyed by VIN and technician card, then to the
	            // parent's download list; finally the auto-completion data is saved.
	            ReportDispatcher.save(downloadData, parent.getConnectionStatus());

	            String downloadValues = downloadData.serialize();
	            String vin = downloadData.getProductInfo().getVin();
	            String cardid = downloadData.getWorkshopInfo().getTechnicianCardNumber();

	            downloadStore.saveCert(vin, cardid, "", downloadValues);
	            parent.addDownload(downloadData);

	            configManager.saveAll();
	        }
	    }
	}

	/**
	 * Rounds down to a multiple of basis by removing the remainder; for example, 200 with basis 60
	 * gives 180.
	 */
	private long roundDown(long value, long basis) {
	    return (value - (value % basis));
	}

	/**
	 * Enables the buttons by position: a single entry disables both, the first index enables only
	 * forward, the last only back, and any middle index both. goBack and goForward rely on this to
	 * stay inside the list.
	 */
	private void updateNavigation() {
	    if (equipmentList.size() == 1) {
            navigationPanel.setBackEnabled(false);
            navigationPanel.setForwardEnabled(false);
        }
        else if (currentIndex == 0) {
            navigationPanel.setBackEnabled(false);
            navigationPanel.setForwardEnabled(true);
        }
        else if (currentIndex == equipmentList.size() - 1) {
            navigationPanel.setBackEnabled(true);
            navigationPanel.setForwardEnabled(false);
        }
        else {
            navigationPanel.setBackEnabled(true);
            navigationPanel.setForwardEnabled(true);
        }
	}

	/**
	 * Go back to the previous equipment
	 */
	private void goBack()
	{
		if (equipmentList.size() > 0) {
            // Back is disabled at index 0 by updateNavigation, which keeps this decrement inside
            // the list.
            currentIndex--;
            currentEquipment = (Equipment) equipmentList.get(currentIndex);
            EquipmentInfo equipmentInfo = currentEquipment.getInfo();

            // Progress is shown one-based; for example, index 1 of 3 entries shows 2 of 3.
            navigationPanel.updateProgress(currentIndex + 1, equipmentList.size(),
                    equipmentInfo.getTimestamp());
            updateNavigation();

            Path[] path = currentEquipment.getPaths();
            // Only the reader and the table are rebuilt for the new entry's first file; the panel
            // layout is left as it is.
            loadReport(path[0]);
        }
	}

	/**
	 * Go forward to the next equipment
	 */
	private void goForward()
	{
		if (equipmentList.size() > 0) {
            // Forward is disabled at the last index by updateNavigation, which keeps this
            // increment inside the list.
            currentIndex++;
            currentEquipment = (Equipment) equipmentList.get(currentIndex);
            EquipmentInfo equipmentInfo = currentEquipment.getInfo();

            navigationPanel.updateProgress(currentIndex + 1, equipmentList.size(),
                    equipmentInfo.getTimestamp());
            updateNavigation();

            Path[] path = currentEquipment.getPaths();
            loadReport(path[0]);
        }
	}

    /**
     * Writes one ZIP per export-ticked row into a chosen directory and stores each row's SHA-1 in
     * column 4. Returns false when no row is ticked or a write fails.
     */
    private boolean exportSelectedLocks() {
        boolean extractMassMemrory = false;
        for (int i=0; i<tableData.length; i++) {
            if ( tableData[i][3].equals(Boolean.TRUE)) {
                extractMassMemrory = true;
            }
        }
        if ( extractMassMemrory == true ) {
            Configuration config = DriveManager.getInstance().
                    getConfig(ConfigType.DORDALIA);
            // The last used directory is kept in the configuration; the user's home directory is
            // the default when none is stored yet.
            String exportPath = config.getStringOrDefault(
                    "workshop.quickcheck.path", System.getProperty("user.home"));
            
            // Cancelling the chooser returns an empty path, which fails the exists check, so
            // nothing is exported and the configuration is not saved.
            exportPath = chooseDirectory(exportPath);
            
            File fileDir = new File(exportPath);

            if ( fileDir.exists() ) {
                // save last used directory
                config.setString("workshop.quickcheck.path",
                        fileDir.getAbsolutePath());

                config.save();

                // Alle Karten auswerten
                for (int i=0; i<tableData.length; i++) {
                    // Prints each row's name, address, card number and flags to standard output.
                    System.out.println(tableData[i][0] + " " + tableData[i][1] + " " +
                        (String) cardNumbers.get(i) + " " + tableData[i][2] + " " +
                        tableData[i][3]);
                    if ( tableData[i][3].equals(Boolean.TRUE)) {                        
                    	// Werkstattgeräteblock aus Report holen damit weitere Informationen extrahiert werden können
                    	OverviewBlock overviewBlock = reportReader.getOverviewBlock();
                        CompanyLockBlock[] companyLocks = overviewBlock.getCompanyLocks();
                        // Liste um die WS-Card Block des zu exportierenden Werkstattgerätes zu sammeln
                        ArrayList temp = new ArrayList();
                        // Alle Karten nochmal Auswerten
                        for (int j=0; j<companyLocks.length;j++) {
                        	// Heraussuchen der WS-Card Blöcke des zu exportierenden Gerätes
                            if (companyLocks[j].getCardNumber().startsWith(
                                    ((String) cardNumbers.get(i)).substring(0, 14)))
                            {
                                // Blocks are matched by the card's 14-character prefix, the same
                                // grouping that loadReport used.
                                temp.add(companyLocks[j]);
                            }
                        }
                        // Holen des reduzierten Download-Files in Array
                        byte[] data = reportReader.extractData((CompanyLockBlock[])
                                temp.toArray(new CompanyLockBlock[1]));
                        // Errechnen des SHA-1 Hashwertes auf die reduzierte Downloaddatei
                        digest.reset();
                        // extractData returns a reduced download holding only this card's blocks;
                        // the hash of that data, not of the full file, becomes the row's column 4
                        // value.
                        digest.update(data);
                        tableData[i][4] = toHex(digest.digest());

                        // Output ZIP file
                        DateFormat df = new SimpleDateFormat("yyyyMMdd");
                        
                        // Zur Generierung des Dateinamens die interessanten 
                        // Informationen heraus suchen
	                    String zipFileName = "DL_EXPORT_" +
	                            overviewBlock.getVin() +
	                            "_" + df.format(new Date(roundDown(
	                            	overviewBlock.getTimestamp() * 1000L, 86400000L)))
	                            + "_" + overviewBlock.getVrn() + "_" +
	                            tableData[i][0].toString().toUpperCase();

	                    // The file name is DL_EXPORT_ followed by VIN, day as yyyyMMdd, VRN and
	                    // the upper-cased company name, joined by underscores. Spaces and each
	                    // character in this set become underscores, so a company "a/b c" ends the
	                    // name with "A_B_C".
	                    String invalidChars = " <>?\":|\\/*";
	                    for (int x=0; x<invalidChars.length();x++) {
	                    	// Ersetzen der Zeichen nicht erlaubt in einem Dateinamen
	                        zipFileName = zipFileName.replace(
	                                invalidChars.charAt(x), '_');
	                    }
                        File file = new File(fileDir, zipFileName +
                                ".zip");

                        try {
                            // createNewFile leaves an existing file in place, and FileOutputStream
                            // then overwrites its content.
                            file.createNewFile();
                            // Create ZIP
                            try (ZipOutputStream zip =
                                new ZipOutputStream(new FileOutputStream(file))) {
                            // defaultmethod
                            zip.setMethod(ZipOutputStream.DEFLATED);
                            // get currentEquipment
                            Path[] filePath = currentEquipment.getPaths();
                            // The single entry is named after the shown equipment's first file but
                            // holds the reduced data.
                            ZipEntry entry = new ZipEntry(filePath[0].getFileName().
                                    toString());
                            zip.putNextEntry(entry);
                            zip.write(data);
                            zip.close();
                            }
                        }
                        catch (IOException e) {
	                    	e.printStackTrace();
	                    	// A failed write shows an error dialog with the message and the path,
	                    	// and sets the result to false; the loop still goes on with later
	                    	// rows.
	                    	String msg = translation.getText(
	                                "WORKSHOP.CALIBRATION.DIALOG.ERROR_MESSAGE") +
	                                "\n" + e.getLocalizedMessage() +
	                                "\n" + file.getAbsolutePath().toString();

	                        OptionDialogs.showMessageDialog(
	                                parent.getFrame(),
	                                msg,
	                                translation.getText(
	                                        "WORKSHOP.CALIBRATION.DIALOG." +
	                                		"ERROR_TITLE"),
	                                JOptionPane.ERROR_MESSAGE);
	                        extractMassMemrory = false;

	                    }
	                }
	            }
	        }
        }
        return extractMassMemrory;
    }
    
    /**
     * Opens a directory-only chooser starting at the given path. Returns the chosen absolute path,
     * or an empty string when the dialog is not approved.
     */
    private String chooseDirectory(String fileName) {
        JFileChooser fc = new JFileChooser();
        
        String title = "EXPORT_DL_DIR_TITLE";

        // default selected fileName
        String selectedFile = fileName;

        int approvedButton = -1;

        title = translation.getText("WORKSHOP.CALIBRATION.EXPORT_DL_DIR_TITLE");

        // Set fileselection  mode (file or directory)
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // Disable multiple selection
        fc.setMultiSelectionEnabled(false);

        // Set Title of dialog
        fc.setDialogTitle(title);

        // Set default selected File
        fc.setSelectedFile(new File(selectedFile));

        fc.setCurrentDirectory(new File(selectedFile));

        // The approve button carries the translated label.
        approvedButton = fc.showDialog(null, translation.getText(
                "WORKSHOP.CALIBRATION.EXPORT_DL_DIR_OK"));

        if (approvedButton == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile().getAbsolutePath();
        } else {
            selectedFile = "";
        }

        return selectedFile;
    }
    
    /**
     * Writes two upper-case hex digits per byte, negative bytes included, so a 20-byte SHA-1
     * becomes 40 characters; for example, bytes 10 and -1 give "0AFF".
     */
    private String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i < data.length; i++) {
            sb.append(String.format("%1$02X", data[i]));
        }
        return sb.toString();
    }
}

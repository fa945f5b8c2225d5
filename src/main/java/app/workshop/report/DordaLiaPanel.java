/*
 * Shows one report summary in the workshop report list and reopens that report when it is clicked.
 * Each of the four constructors picks a mode, keeps the matching model object and builds a header.
 * For a calibration, download certificate or inspection the header is a title, an icon and a grid
 * of label/value rows; for stored equipment it is one hyperlink button per path. onClick branches
 * on that mode. For the three report modes it writes the workshop settings from the DORDALIA
 * configuration onto the model, runs the matching wizard and, if the wizard returns a result,
 * stores it and shows it through the parent; for a file it opens the path with the desktop's
 * default program.
 */
package app.workshop.report;

import workshop.breach2.BreachWizardLauncher;
import workshop.breach2.ReportData;
import workshop.quickcheck.QuickCheckStore;

import app.calibration2.LastCalibrationDao;
import app.calibration2.VinVrnDao;

import app.data.CalibrationReport;
import app.data.Calibration;

import app.form.swing.AutoCompletion2;
import app.form.swing.CollapsibleAlertPane;
import app.form.swing.MouseTarget;
import app.form.swing.UniqueCounter;

import equipment.Equipment;
import equipment.EquipmentInfo;
import equipment.EquipmentType;

import app.config.Configuration;
import app.config.ConfigType;

import app.core.DriveManager;

import app.calibration3.CalibrationDialogs;

import app.db2.DownloadCertTable;

import app.download.DownloadCertificate;

import app.form.theme.ThemeStyles;

import app.i18n.Translation;

import app.report.api.ReportDispatcher;

import app.ui.page.WorkshopPanel;

import app.wizard.CertificationWizardLauncher;

import com.jidesoft.swing.JideButton;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class DordaLiaPanel extends CollapsibleAlertPane implements MouseTarget, ActionListener {

    private static final long serialVersionUID = 5983024481693768776L;

    /**
     * Action command set on every file button; actionPerformed ignores events that carry any other
     * command.
     */
    private static final String BUTTON_CLICKED_COMMAND = "BUTTON_CLICKED";
    
    /**
     * Mode values for the mode field. Each constructor sets exactly one of them, and onClick
     * treats any value other than the first three as a file panel.
     */
    private static final int MODE_CALIBRATION = 0;
    private static final int MODE_DOWNLOAD_CERT = 1;
    private static final int MODE_INSPECTION = 2;
    private static final int MODE_FILE = 3;
     
     
    /**
     * Set by the constructor that ran and not changed anywhere else in this class. Only the model
     * field for that mode is filled; the other model fields keep their null defaults.
     */
    private int mode = MODE_CALIBRATION;

    /**
     * Used in calibration mode; replaced by the wizard's result after each edit the wizard
     * returns.
     */
    private Calibration calibration = null;
    /**
     * Store for the serialized last calibration, called with the analog flag, VIN and card number
     * as well as the text.
     */
    private LastCalibrationDao lastCalibrationDao = LastCalibrationDao.getInstance();
    private Equipment equipment = null;
    
    /**
     * Used in download-certificate mode; replaced by the wizard's result after each edit the
     * wizard returns.
     */
    private DownloadCertificate downloadCertificate = null;
    /**
     * Certificate table into which returned certificates are saved by VIN and technician card
     * number.
     */
    private DownloadCertTable reportArchive = DownloadCertTable.getInstance();
    private VinVrnDao vinVrnDao = VinVrnDao.getInstance();
    
    /**
     * Used in inspection mode. Unlike the other modes, the wizard's result is not assigned back
     * here, so each click starts the wizard from this same object.
     */
    private ReportData inspection = null;
    private QuickCheckStore inspectionLog = QuickCheckStore.getInstance();

    private WorkshopPanel parent;
    
    private AutoCompletion2 autoCompletion;
    
    /**
     * Last button created by setFileHeader. It is null until then, and stays null when the
     * equipment has no paths. onClick opens its text as a file, and actionPerformed falls back to
     * it when the event source is not a JideButton.
     */
    private JideButton fileButton = null;

    /**
     * Builds a file panel for stored equipment: the title comes from the equipment type and
     * timestamp, and one button is added per path. Any exception while building is printed and the
     * panel is still returned, possibly with only part of its header.
     */
    public DordaLiaPanel(WorkshopPanel parent,
            Translation translation,
            Equipment equipment) {
        super(translation);
        
        this.mode = MODE_FILE;
        this.equipment = equipment;
        this.parent = parent;
        
        this.autoCompletion = AutoCompletion2.getInstance();

        EquipmentInfo info = equipment.getInfo();
        EquipmentType type = info.getType();
        
        try {
            // Kept expanded and not collapsible, so the header rows added next stay visible; the
            // other constructors do the same before building their headers.
            super.setCollapsed(false);
            super.setCollapsible(false);
            
            setFileHeader(type, info.getTimestamp());
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    
    /**
     * Builds a calibration panel from the last saved calibration. It keeps the object returned by
     * clone() instead of the argument itself, and onClick writes the workshop fields into that
     * kept object.
     */
    public DordaLiaPanel(WorkshopPanel parent,
            Translation translation,
            Calibration lastCalibration) {
        super(translation);
        
        this.mode = MODE_CALIBRATION;
        this.calibration = (Calibration)lastCalibration.clone();
        this.parent = parent;
        
        this.autoCompletion = AutoCompletion2.getInstance();

        try {
            super.setCollapsed(false);
            super.setCollapsible(false);
            
            initCalibrationHeader();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    
    /**
     * Builds a download-certificate panel. The certificate is kept as passed, not cloned as in the
     * calibration constructor.
     */
    public DordaLiaPanel(WorkshopPanel parent,
            Translation translation,
            DownloadCertificate downloadCert) {
        super(translation);
        
        this.mode = MODE_DOWNLOAD_CERT;
        this.downloadCertificate = downloadCert;
        this.parent = parent;

        this.autoCompletion = AutoCompletion2.getInstance();

        try {
            super.setCollapsed(false);
            super.setCollapsible(false);
            
            initDownloadCertHeader();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
 
    /**
     * Builds an inspection panel around the given report data, kept as passed.
     */
    public DordaLiaPanel(WorkshopPanel parent,
            Translation translation,
            ReportData quickcheck) {
        super(translation);
        
        this.mode = MODE_INSPECTION;
        this.inspection = quickcheck;
        this.parent = parent;
        
        this.autoCompletion = AutoCompletion2.getInstance();

        try {
            super.setCollapsed(false);
            super.setCollapsible(false);
            
            initInspectionHeader();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
 
    

    /**
     * While the pointer is over the panel, the hand cursor marks the whole panel as clickable;
     * onExit restores the default cursor.
     */
    @Override
    public void onEnter() {
        setCursor(handCursor);
        
    }



    @Override
    public void onExit() {
        setCursor(defaultCursor);
        
    }

    /**
     * Each click first copies the workshop settings from the DORDALIA configuration onto the
     * current report, replacing any values it already had. Only then does it open the matching
     * editor.
     */
    @Override
    public void onClick() {
        // Exactly one branch runs per click, chosen by the mode fixed at construction; the final
        // else covers the file mode.
        if (mode == MODE_CALIBRATION) {
            System.out.println("Update calibration");

            // Settings are read fresh on every click, so a change to the workshop configuration
            // appears the next time the wizard opens.
            Configuration configIF = DriveManager.getInstance().getConfig(ConfigType.DORDALIA);
            
            calibration.getMeasurementSection().setSeal(configIF.getStringOrDefault("workshop.calibration.sealnumber", ""));

            // The two name parts are joined with a space and then trimmed. "X" and "" give "X "
            // and then "X"; two empty parts give " " and then "".
            String name =   configIF.getStringOrDefault("workshop.calibration.workshopName", "") + " "
                          + configIF.getStringOrDefault("workshop.calibration.workshopName2", "");
            calibration.getMeasurementSection().setCompany(name.trim());

            calibration.getMeasurementSection().setCountry(configIF.getStringOrDefault("workshop.calibration.workshopCountry", "")); 
            calibration.getMeasurementSection().setZip(configIF.getStringOrDefault("workshop.calibration.workshopZip", "")); 
            calibration.getMeasurementSection().setCity(configIF.getStringOrDefault("workshop.calibration.workshopCity", "")); 
            calibration.getMeasurementSection().setAddress(configIF.getStringOrDefault("workshop.calibration.workshopAddress", "")); 
            // The second address line is always cleared here, because no setting feeds it.
            calibration.getMeasurementSection().setAddress2("");
            calibration.getMeasurementSection().setPhone(configIF.getStringOrDefault("workshop.calibration.workshopPhone", ""));
            calibration.getMeasurementSection().setFax(configIF.getStringOrDefault("workshop.calibration.workshopFax", ""));     
            calibration.getMeasurementSection().setEmail(configIF.getStringOrDefault("workshop.calibration.workshopEmail", "")); 

            // If the wizard returns null, nothing below runs: nothing is saved or shown, but the
            // workshop fields written above stay on the kept calibration.
            Calibration temp = CalibrationDialogs.showCalibrationWizard(parent.getFrame(), calibration, autoCompletion, true);
            if (temp != null) {
                
                // assign a serial number if the report has none yet
                String reportSerialNo = temp.getLimitSection().getReportSerialNo();
                if (reportSerialNo == null || reportSerialNo.isEmpty()) {
                    // The counter picks the analog or digital report series from temp.isAnalog().
                    // The serial is set before anything is saved, so the dispatched report, the
                    // stored last calibration and the id handed to the parent all carry the same
                    // number.
                    reportSerialNo = UniqueCounter.formatNumber((temp.isAnalog()) ? UniqueCounter.ReportType.REPORT_ANALOG : UniqueCounter.ReportType.REPORT_DIGITAL, reportSerialNo);
                    temp.getLimitSection().setReportSerialNo(reportSerialNo);
                }

                // Order after acceptance: dispatch the report, serialize it and store it as the
                // last calibration, show it, save the autocompletion entries, record the VIN with
                // its VRN, and finally pass the serial number on as the calibration id.
                calibration = temp;
                ReportDispatcher.save(calibration, parent.getConnectionStatus());
                String calibrationValues = calibration.serialize();
                // The DAO receives the analog flag, the environment VIN and the measurement card
                // number alongside the serialized text.
                lastCalibrationDao.saveCalibration(calibration.isAnalog(),
                        calibration.getEnvironmentSection().getVin(),
                        calibration.getMeasurementSection().getCardNumber(),
                        calibrationValues); 
                
                parent.showReport(new CalibrationReport(calibration, translation));
                autoCompletion.saveAll();
                // VIN and VRN both come from the environment section of the saved calibration.
                vinVrnDao.saveVinVrn(calibration.getEnvironmentSection().getVin(), calibration.getEnvironmentSection().getVrn());
                // The id passed on is the serial number read from the limit section, which is the
                // one assigned above if the report had none.
                parent.createPanel().getActions().setCalibrationId(calibration.getLimitSection().getReportSerialNo());
            }
                     
        } else if (mode == MODE_DOWNLOAD_CERT) {
            System.out.println("Update download certificate");
            
            Configuration configIF = DriveManager.getInstance().getConfig(ConfigType.DORDALIA);
            
            // The seal-number setting fills the certificate's workshop approval field.
            String plombe = configIF.getStringOrDefault("workshop.calibration.sealnumber", "");
            downloadCertificate.getWorkshopInfo().setWorkshopApproval(plombe);
            
            String name = configIF.getStringOrDefault("workshop.calibration.workshopName", "") + " "
                        + configIF.getStringOrDefault("workshop.calibration.workshopName2", "");
            downloadCertificate.getWorkshopInfo().setWorkshopName(name.trim());

            // Built as address, ", ", country, "-", zip, " ", city: parts A, C, Z, T give "A, C-Z
            // T". With every setting empty the result is ", - ", since the separators are always
            // added.
            String address =  "";
            address += configIF.getStringOrDefault("workshop.calibration.workshopAddress", "") + ", ";
            address += configIF.getStringOrDefault("workshop.calibration.workshopCountry", "") + "-";
            address += configIF.getStringOrDefault("workshop.calibration.workshopZip", "") + " ";
            address += configIF.getStringOrDefault("workshop.calibration.workshopCity", "");
            downloadCertificate.getWorkshopInfo().setWorkshopAddress(address);            
            
            
            // The non-download and default-selected flags of the current certificate are passed
            // through to the wizard. A null result means no changes, and nothing is saved or shown.
            DownloadCertificate tempDownloadCert = CertificationWizardLauncher.showCertificationWizard(parent.getFrame(), downloadCertificate, autoCompletion, downloadCertificate.isNonDownloadCert(), downloadCertificate.isDefaultSelected());
            // A null result means the certificate is neither saved nor shown, but the workshop
            // fields written above stay on it.
            if (tempDownloadCert != null) {
                downloadCertificate = tempDownloadCert;
                // Saved the same way as a calibration: dispatched first, then stored in the
                // certificate table by VIN and workshop card, under which the list finds it again.
                ReportDispatcher.save(downloadCertificate, parent.getConnectionStatus());
                String downloadValues = downloadCertificate.serialize();
                reportArchive.saveCert(downloadCertificate.getProductInfo().getVin(),
                        downloadCertificate.getWorkshopInfo().getTechnicianCardNumber(),
                        "",
                        downloadValues); 
                parent.showReport(downloadCertificate);
                autoCompletion.saveAll();
            }
            // Runs whether or not the wizard returned a result, so the icon follows the current
            // certificate's non-download flag: DL_NON_CERT_PDF when it is set, DL_CERT_PDF
            // otherwise.
            icon = iconForType(downloadCertificate.isNonDownloadCert() ? EquipmentType.DL_NON_CERT_PDF : EquipmentType.DL_CERT_PDF);
            setIcon(icon);
            
        } else if (mode == MODE_INSPECTION) {
            System.out.println("Update inspection report");

            Configuration configIF = DriveManager.getInstance().getConfig(ConfigType.DORDALIA);
            
            // Same settings and address format as the certificate branch, written through the
            // report data's own setters.
            String plombe = configIF.getStringOrDefault("workshop.calibration.sealnumber", "");
            inspection.setPlome(plombe);
            
            String name = configIF.getStringOrDefault("workshop.calibration.workshopName", "") + " "
                        + configIF.getStringOrDefault("workshop.calibration.workshopName2", "");
            inspection.setWorkshopName(name);

            String address =  "";
            address += configIF.getStringOrDefault("workshop.calibration.workshopAddress", "") + ", ";
            address += configIF.getStringOrDefault("workshop.calibration.workshopCountry", "") + "-";
            address += configIF.getStringOrDefault("workshop.calibration.workshopZip", "") + " ";
            address += configIF.getStringOrDefault("workshop.calibration.workshopCity", "");
            inspection.setWorkshopAddress(address);

            // Unlike the other wizards, this one receives the parent panel itself rather than its
            // frame.
            ReportData data = BreachWizardLauncher.showBreachWizard(parent, inspection);
            if (data != null) {
                // The log entry is keyed by the VIN of the inspection object passed in and by the
                // parent's card id. The wizard's result is stored as its toString() text.
                String vin = inspection.getVin();
                inspectionLog.saveQuickcheck(vin, parent.getCardId(), data.toString());
                parent.showReport(data);
            }
            
        } else {
            // Opens the path shown on fileButton, the last button added by setFileHeader, with the
            // desktop's program for it.
            try {
                Desktop.getDesktop().open(new File(fileButton.getText()));
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only file buttons set this command, so other action events reaching this listener are
        // ignored.
        if (e.getActionCommand().equals(BUTTON_CLICKED_COMMAND)) {
            // Without desktop support a click on a file button does nothing.
            if (java.awt.Desktop.isDesktopSupported()) {
                try {
                    // open the file of the button that was clicked
                    Object source = e.getSource();
                    // Each button's text is a path, so the text of the clicked button names the
                    // file. If the source is not a JideButton, the last created button is used.
                    JideButton button = (source instanceof JideButton) ? (JideButton) source : fileButton;
                    File myFile = new File(button.getText());
                    java.awt.Desktop.getDesktop().open(myFile);
                    
                } catch (IOException ex) {
                    // A file that cannot be opened only prints a stack trace; no message reaches
                    // the user.
                    ex.printStackTrace();
                }
            } 
        }
    }
    
    
    private void setFileHeader(EquipmentType typ, long timestamp) {
        // The timestamp is in seconds, and multiplying by 1000 gives the milliseconds Date
        // expects: 90 becomes 90000 ms, one and a half minutes after the epoch.
        Date date = new Date(timestamp*1000L);
        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // Formatted in UTC with a medium date and a short time, so the shown time does not depend
        // on the local time zone.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The type title is followed by " / " and the date. For a type that titleForType does not
        // map, the title starts with " / ".
        String title = titleForType(typ) + " / " + df.format(date);
        setTitle(title);

        Insets insets = new Insets(2,4,2,4);
        
        icon = iconForType(typ);
        setIcon(icon);
              
        // Row index for the buttons: path k goes into row k of column 0, so the paths stack top to
        // bottom in iteration order. With two paths, fileButton ends as the second button.
        int i = 0;
        for (Path paths : equipment.getPaths()) {
        
            fileButton = new JideButton(paths.toString(), null);
            fileButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
            fileButton.setOpaque(false);
            fileButton.setHorizontalAlignment(SwingConstants.LEADING);
            fileButton.setRequestFocusEnabled(true);
            fileButton.setFocusable(true);
            fileButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Both the listener and the command are needed, because actionPerformed opens a file
            // only for BUTTON_CLICKED.
            fileButton.addActionListener(this);
            fileButton.setActionCommand(BUTTON_CLICKED_COMMAND);
            add(fileButton, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, 
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                    insets, 0, 0));
        }

    }

    private void initCalibrationHeader() {
        
        // getOldTimeValue is treated as seconds, like the file timestamp, and is formatted in UTC.
        Date date = new Date(calibration.getOldTimeValue()*1000L);
        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        setTitle(translation.get("WORKSHOP.REPORTS.LAST_CALIBRATION") + ": " + calibration.getEnvironmentSection().getVrn() + " / " +  calibration.getEnvironmentSection().getVin() + " / " + df.format(date));

        // A bottom inset of 9 spaces the data rows further apart than the file buttons, which use
        // 2.
        Insets insets = new Insets(2,4,9,4);
       
        icon = workshopCardIcon();
        setIcon(icon);
     
        JLabel lblWorkshop = new JLabel();
        JLabel lblTechnician = new JLabel();
        JLabel lblVehilce = new JLabel();
        JLabel lblOwner = new JLabel();
        JLabel lblTacho = new JLabel();

        lblWorkshop.setText(translation.get("WORKSHOP.REPORTS.WORKSHOP_DATA"));
        lblTechnician.setText(translation.get("WORKSHOP.REPORTS.TECHNICAN_DATA"));
        lblVehilce.setText(translation.get("WORKSHOP.REPORTS.VEHICLE_DATA"));
        lblOwner.setText(translation.get("WORKSHOP.REPORTS.OWNER_DATA"));
        lblTacho.setText(translation.get("WORKSHOP.REPORTS.TACHO_DATA"));

        JLabel lblWorkshopData = new JLabel();
        JLabel lblTechnicianData = new JLabel();
        JLabel lblVehilceData = new JLabel();
        JLabel lblOwnerData = new JLabel();
        JLabel lblTachoData = new JLabel();
        
        lblWorkshopData.setText(calibration.getMeasurementSection().getCompany());
        lblTechnicianData.setText(calibration.getMeasurementSection().getTechnicianName());
        lblVehilceData.setText(calibration.getEnvironmentSection().getSummary());
        lblOwnerData.setText(calibration.getWeightSection().getName());
        lblTachoData.setText(calibration.getEnvironmentSection().getTacho().getTachoNumber());

        // Four-column grid of label/value pairs: workshop and owner in row 0, technician and
        // tachograph in row 1, vehicle in row 2.
        add(lblWorkshop, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblWorkshopData, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblOwner, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblOwnerData, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblTechnician, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblTechnicianData, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblTacho, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblTachoData, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblVehilce, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblVehilceData, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        
        
        // Filler in row 3, spanning all four columns with BOTH fill, placed below the data rows.
        JPanel panelFill = ThemeStyles.createPanel();
        add(panelFill, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                insets, 0, 0));

    }
    
    private void initDownloadCertHeader() {
        
        // The date may be null, and then the title ends with an empty date part. It is formatted
        // as a date only, in the default time zone, unlike the UTC date-time of the other headers.
        Date date = downloadCertificate.getDealerInfo().getOriginalDownloadDate();
        DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        setTitle(translation.get("WORKSHOP.REPORTS.DOWNLOAD_CERT") + ": "
                + downloadCertificate.getProductInfo().getVehicleManufacturer() + " / "
                + downloadCertificate.getProductInfo().getVrn() + " / "
                + (date != null? df.format(date):""));

        Insets insets = new Insets(2,4,9,4);
        iconForType(downloadCertificate.isNonDownloadCert() ? EquipmentType.DL_NON_CERT_PDF : EquipmentType.DL_CERT_PDF);
        // The icon is chosen by isNonDownloadCert() of the certificate.
        icon = downloadCertIcon(downloadCertificate.isNonDownloadCert());
        setIcon(icon);
        
        // Same label layout as the calibration header, filled from the certificate's workshop,
        // product and export sections.
        JLabel lblWorkshop = new JLabel();
        JLabel lblTechnician = new JLabel();
        JLabel lblVehilce = new JLabel();
        JLabel lblOwner = new JLabel();
        JLabel lblTacho = new JLabel();

        lblWorkshop.setText(translation.get("WORKSHOP.REPORTS.WORKSHOP_DATA"));
        lblTechnician.setText(translation.get("WORKSHOP.REPORTS.TECHNICAN_DATA"));
        lblVehilce.setText(translation.get("WORKSHOP.REPORTS.VEHICLE_DATA"));
        lblOwner.setText(translation.get("WORKSHOP.REPORTS.OWNER_DATA"));
        lblTacho.setText(translation.get("WORKSHOP.REPORTS.TACHO_DATA"));

        JLabel lblWorkshopData = new JLabel();
        JLabel lblTechnicianData = new JLabel();
        JLabel lblVehilceData = new JLabel();
        JLabel lblOwnerData = new JLabel();
        JLabel lblTachoData = new JLabel();
        
        lblWorkshopData.setText(downloadCertificate.getWorkshopInfo().getWorkshopName());
        lblTechnicianData.setText(downloadCertificate.getWorkshopInfo().getTechnicianName());
        lblVehilceData.setText(downloadCertificate.getProductInfo().getVehicleSummary());
        lblOwnerData.setText(downloadCertificate.getProductInfo().getCustomerName());
        lblTachoData.setText(downloadCertificate.getExportData().getSerialNumber());

        add(lblWorkshop, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblWorkshopData, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblOwner, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblOwnerData, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblTechnician, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblTechnicianData, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblTacho, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblTachoData, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblVehilce, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblVehilceData, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));


        JPanel panelFill = ThemeStyles.createPanel();
        add(panelFill, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                insets, 0, 0));
    }
    
    private void initInspectionHeader() {
        
        // The title joins the VRN, the VIN and the text returned by getDate(), with no date
        // formatting.
        setTitle(translation.get("WORKSHOP.REPORTS.QUICKCHECK") + ": " + inspection.getVrn() + " / " +  inspection.getVin() + " /" +  inspection.getDate());

        Insets insets = new Insets(2,4,9,4);
       
        icon = inspectionIcon();
        setIcon(icon);
        
        // Only three label/value rows, all in columns 0 and 1; the filler below still spans four
        // columns.
        JLabel lblWorkshop = new JLabel();
        JLabel lblTechnician = new JLabel();
        JLabel lblVehilce = new JLabel();
        
        lblWorkshop.setText(translation.get("WORKSHOP.REPORTS.WORKSHOP_DATA"));
        lblTechnician.setText(translation.get("WORKSHOP.REPORTS.TECHNICAN_DATA"));
        lblVehilce.setText(translation.get("WORKSHOP.REPORTS.VEHICLE_DATA"));

        
        JLabel lblWorkshopData = new JLabel();
        JLabel lblTechnicianData = new JLabel();
        JLabel lblVehilceData = new JLabel();
        
        lblWorkshopData.setText(inspection.getWorkshopName());
        // Card holder and card number are joined with " / "; string concatenation shows a null
        // part as "null".
        lblTechnicianData.setText(inspection.getCardHolder() + " / " + inspection.getCardNumber());
        lblVehilceData.setText(inspection.getVin() + " / " + inspection.getVrn());

        add(lblWorkshop, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblWorkshopData, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblTechnician, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblTechnicianData, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));
        
        add(lblVehilce, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        add(lblVehilceData, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                insets, 0, 0));

        JPanel panelFill = ThemeStyles.createPanel();
        add(panelFill, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                insets, 0, 0));
    }
    
    
    /**
     * Both the plain and the _RU variant of each report type map to the same XL icon. Any other
     * type yields null, which callers pass straight to setIcon.
     */
    private ImageIcon iconForType(EquipmentType typ) {
        IconProvider iconHandling = IconProvider.getInstance();
    
        ImageIcon ret = null;
        switch (typ) {
            case INSP_PDF:
            case INSP_PDF_RU:
                ret = iconHandling.getIcon(IconKey.INSPECTION_REPORT, IconSize.ID_ICON_SIZE_XL);
                break;
                
            case DL_CERT_PDF:
            case DL_CERT_PDF_RU:
                ret = iconHandling.getIcon(IconKey.DOWNLOADCERT_OK, IconSize.ID_ICON_SIZE_XL);
                break;
                
            case DL_NON_CERT_PDF:
            case DL_NON_CERT_PDF_RU:
                ret = iconHandling.getIcon(IconKey.DOWNLOADCERT_NON, IconSize.ID_ICON_SIZE_XL);
                break;

            case REP_PDF:
            case REP_PDF_RU:
                ret = iconHandling.getIcon(IconKey.CALIBRATION_REPORT, IconSize.ID_ICON_SIZE_XL);
                break;

            default:
                break;
            
        }
            
            
        return ret;
    }
    
    /**
     * Icon for the calibration header.
     */
    private ImageIcon workshopCardIcon() {
        IconProvider iconHandling = IconProvider.getInstance();
        return iconHandling.getIcon(IconKey.WORKSHOPCARD, IconSize.ID_ICON_SIZE_XL);
    }
    
    private ImageIcon inspectionIcon() {
        IconProvider iconHandling = IconProvider.getInstance();
        return iconHandling.getIcon(IconKey.INSPECTION_REPORT, IconSize.ID_ICON_SIZE_XL);
    }
    
    /**
     * Returns the same icons that iconForType gives for DL_NON_CERT_PDF and DL_CERT_PDF.
     */
    private ImageIcon downloadCertIcon(boolean isNonDownloadCert) {
        IconProvider iconHandling = IconProvider.getInstance();
        if (isNonDownloadCert) {
            return iconHandling.getIcon(IconKey.DOWNLOADCERT_NON, IconSize.ID_ICON_SIZE_XL);
        } else {
            return iconHandling.getIcon(IconKey.DOWNLOADCERT_OK, IconSize.ID_ICON_SIZE_XL);
        }
    }

    /**
     * Translated title for each report type, with the plain and _RU variants sharing one key; any
     * other type gives "".
     */
    private String titleForType(EquipmentType typ) {
        String title = "";

        switch (typ) {
        case INSP_PDF:
        case INSP_PDF_RU:
            title = translation.get("WORKSHOP.REPORTS.RPT_INSP_PDF");
            break;
            
        case DL_CERT_PDF:
        case DL_CERT_PDF_RU:
            title = translation.get("WORKSHOP.REPORTS.RPT_DL_CERT_PDF");
            break;
            
        case DL_NON_CERT_PDF:
        case DL_NON_CERT_PDF_RU:
            title = translation.get("WORKSHOP.REPORTS.RPT_DL_NON_CERT_PDF");
            break;
            
        case REP_PDF: 
        case REP_PDF_RU:
            title = translation.get("WORKSHOP.REPORTS.RPT_REP_PDF");
            break;
            
        default:
            break;
    
        }

        return title;
    }

}

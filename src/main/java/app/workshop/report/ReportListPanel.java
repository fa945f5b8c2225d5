package app.workshop.report;

import app.data.Calibration;

import app.download.DownloadCertificate;

import app.form.swing.TranslatedPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;

import app.ui.page.WorkshopPanel;
import app.i18n.Translation;
import equipment.Equipment;
import workshop.breach2.ReportData;
import app.form.theme.ThemeStyles;

/**
 * Representation of all report available for printing and selections.
 */
public class ReportListPanel extends TranslatedPanel
{
    /**
     * A section panel stacked above the report panel.
     */
    private static final long serialVersionUID = -9084196127561753645L;

    private WorkshopPanel     parent;

    /**
     * Top-to-bottom order is fixed by layoutPanels: calibrations, download certs, quick checks,
     * reports, then the spacer.
     */
    private JPanel            calibrationPanel = ThemeStyles.createPanel();
    private JPanel            downloadCertPanel = ThemeStyles.createPanel();
    private JPanel            quickCheckPanel = ThemeStyles.createPanel();
    private JPanel            reportPanel      = ThemeStyles.createPanel();
    private JPanel            spacerPanel      = ThemeStyles.createPanel();

    /**
     * Every row in every section uses 2 px above and below and 4 px left and right.
     */
    private Insets            rowInsets        = new Insets(2, 4, 2, 4);

    /**
     * These hold the row panels currently shown. Each list is cleared together with its section
     * panel, so it always matches that panel's children.
     */
    private ArrayList         calibrationReports = new ArrayList();             //<DordaLiaPanel> 
    private ArrayList         equipmentReports   = new ArrayList();             //<DordaLiaPanel> 
    private ArrayList         downloadCertReports = new ArrayList();             //<DordaLiaPanel> 
    private ArrayList         quickCheckReports = new ArrayList();               //<DordaLiaPanel>

    /** 
     * Default Class Constructor.
     *
     * @param parent   A reference to the application parent panel.
     * @param translation system translation reference.
     */
    public ReportListPanel(WorkshopPanel parent, Translation translation)
    {
        super(translation);
        this.parent = parent;

        layoutPanels();
        // A transparent panel lets the scroll viewport's background show through.
        setOpaque(false);

    }
    
    /**
     * Display calibration
     * 
     * @param calibrations
     */
    public void setCalibrations(ArrayList calibrations)
    {
        // Rows restart at 0 for each call, because the section is emptied first. Repeated calls
        // therefore replace rows instead of appending.
        int currentRow = 0;
        // Clear old reports
        calibrationReports.clear();
        calibrationPanel.removeAll();

        // If calibrations not null then create visible library reports
        if (calibrations != null)
        {
            // Every element must be a Calibration, or the cast throws. A null or empty list leaves
            // the section without rows.
            for (int i=0; i < calibrations.size(); i++)
            {
                Calibration lastCalibration = (Calibration) calibrations.get(i);
                DordaLiaPanel report = new DordaLiaPanel(parent, translation, lastCalibration);
                calibrationReports.add(report);
                // A row weight of 0.0 keeps rows at their preferred height. Free space goes to the
                // spacer, not to the gaps between rows.
                calibrationPanel.add(report, new GridBagConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, rowInsets, 0, 0));
            }
            
        }

    }
    
    
    /**
     * Display Download Cert
     * 
     * @param downloadCert
     */
    public void setDownloadCerts(ArrayList downloadCert)
    {
        int currentRow = 0;
        // Clear old reports
        downloadCertReports.clear();
        downloadCertPanel.removeAll();

        // If download certs not null then create visible library reports
        if (downloadCert != null)
        {
            // Every element must be a DownloadCertificate, or the cast throws.
            for (int i=0; i < downloadCert.size(); i++)
            {
                DownloadCertificate lastDownload = (DownloadCertificate) downloadCert.get(i);
                DordaLiaPanel report = new DordaLiaPanel(parent, translation, lastDownload);
                downloadCertReports.add(report);
                downloadCertPanel.add(report, new GridBagConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, rowInsets, 0, 0));
            }
        }
    }
    
    
    /**
     * Display QuickCheck
     * 
     * @param quickcheck
     */
    public void setQuickChecks(ArrayList quickcheck)
    {
        int currentRow = 0;
        // Clear old reports
        quickCheckReports.clear();
        quickCheckPanel.removeAll();

        // If QuickChecks not null then create visible library reports
        if (quickcheck != null)
        {
            // Every element must be a quick check ReportData, or the cast throws.
            for (int i=0; i < quickcheck.size(); i++)
            {
                ReportData quickCheck = (ReportData) quickcheck.get(i);
                DordaLiaPanel quickCheckReport = new DordaLiaPanel(parent, translation, quickCheck);
                quickCheckReports.add(quickCheckReport);
                quickCheckPanel.add(quickCheckReport, new GridBagConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, rowInsets, 0, 0));
            }
        }
    }
    

    /**
     * @param data
     */
    public void setEquipment(ArrayList data)
    {
        int currentRow = 0;
        // Clear old reports
        equipmentReports.clear();
        reportPanel.removeAll();

        // If equipment not null then create visible library reports
        if (data != null )
        {
            // Every element must be an Equipment, or the cast throws.
            for (int i=0; i < data.size(); i++)
            {   
                Equipment currentEquipment = (Equipment) data.get(i);
                DordaLiaPanel report = new DordaLiaPanel(parent, translation, currentEquipment);
                equipmentReports.add(report);
                reportPanel.add(report, new GridBagConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, rowInsets, 0, 0));
            }
        }

        // Only this setter validates its own section. ReportPanel validates and repaints the whole
        // list after each call.
        reportPanel.validate();
        reportPanel.repaint();
    }
    
    /**
    * clear calibrations
    */
    public void clearCalibrations()
    {
        // No revalidation happens here. ReportPanel validates and repaints after calling this.
        calibrationReports.clear();
        calibrationPanel.removeAll();
    }
    
    /**
    * clear DownloadCert
    */
    public void clearDownloadCerts()
    {
        downloadCertReports.clear();
        downloadCertPanel.removeAll();
    }
    
    /**
    * clear QuickChecks
    */
    public void clearQuickChecks()
    {
        quickCheckReports.clear();
        quickCheckPanel.removeAll();
    }
    
    /**
    * clear Equipment
    */
    public void clearEquipment()
    {
        equipmentReports.clear();
        reportPanel.removeAll();
    }
    
    /**
     * Adds the section panels and a bottom spacer to this panel.
     */
    private void layoutPanels()
    {
        // Create top level panels
        Insets insets = new Insets(0,0,0,0);
        // Sections get weighty 0.0, so they pack against the top edge.
        add(calibrationPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        add(downloadCertPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        add(quickCheckPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        add(reportPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        // The spacer takes all leftover height (weighty 1.0). Without it, GridBagLayout would
        // centre the sections vertically.
        add(spacerPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

    }

}

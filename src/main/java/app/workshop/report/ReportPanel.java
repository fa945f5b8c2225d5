/*
 * Shows the workshop's printable reports: either a centred info message or a scrollable
 * ReportListPanel with four sections (calibrations, download certificates, quick checks and PDF
 * equipment). The four lists are held here and pushed into the shared reportList whenever one
 * changes. Each setter or clear method then puts contentPanel back as this panel's only child.
 * onRefresh refills only the equipment list from the event's container and falls back to
 * loadData's message when all four lists are empty. saveData sets the enabled and visible state of
 * the statistik function item.
 */
package app.workshop.report;

import app.form.swing.BasePanel;

import app.i18n.Translations;

import equipment.Equipment;
import equipment.EquipmentInfo;
import equipment.EquipmentType;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.ui.page.WorkshopPanel;
import app.core.DriveManager;
import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.container.ContainerGroup;
import app.form.theme.ThemeStyles;
import app.report.api.ReportDispatcher;
import view.RefreshEvent;
import workshop.report.ServiceAvailability;
import app.form.swing.UniqueCounter;

/**
 * Display list of reports that can be executed
 */
public class ReportPanel extends BasePanel
{
    private static final long   serialVersionUID = 8962074903056841464L;

    /**
     * Created once in the constructor and used as the scroll pane's view; every setter and clear
     * method rebuilds one of its sections instead of making a new list panel.
     */
    private ReportListPanel     reportList;
    private JPanel              contentPanel     = ThemeStyles.createPanel();
    /**
     * Set either by the filtering in onRefresh or by setReports; setReports stores the caller's
     * list itself, so later clear() calls empty that same list object.
     */
    private ArrayList           reports          = new ArrayList();               // list of report
    private ArrayList           calibrations     = new ArrayList();               // list of calibration
    private ArrayList           downloadCerts    = new ArrayList();               // list of DownloadCert
    private ArrayList           quickChecks      = new ArrayList();               // list of QuickCheck
    /**
     * This initial instance is replaced in the constructor, once reportList exists to be its view.
     */
    private JScrollPane         scrollPane       = new JScrollPane();

    /**
     * Default Class Constructor.
     * 
     * @param parent
     *            A reference to the application parent.
     */
    public ReportPanel(WorkshopPanel parent)
    {
        super(parent);
        // translation must be assigned before reportList is built on the next line, because
        // ReportListPanel receives it and passes it to every row it creates.
        translation = Translations.getInstance();
        application = DriveManager.getInstance();
        reportList = new ReportListPanel(parent, translation);

        scrollPane = new JScrollPane(reportList);
        scrollPane.setBorder(null);
        // The viewport and scroll pane are left transparent so the themed panel background shows
        // behind the report rows.
        scrollPane.getViewport().setOpaque(false);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().add(reportList);
        Insets insets = new Insets(0, 0, 0, 0);
        // contentPanel is assembled only here; later methods reattach it to this panel rather than
        // rebuilding it.
        contentPanel.removeAll();
        contentPanel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));

        contentPanel.validate();
        contentPanel.repaint();

    }

    /**
     * Shows an info text asking to choose a vehicle or to insert a card.
     * 
     * @see app.form.swing.BasePanel#loadData()
     */
    @Override
    public void loadData()
    {
        Insets insets = new Insets(0, 0, 0, 0);
        JPanel panel = ThemeStyles.createPanel();
        String labelText = "";
        // Text choice: with a card inserted the user is asked to choose a vehicle, otherwise to
        // insert a card.
        if (parent.isCardInserted())
            labelText = "<html><center><b>" + translation.translate("WORKSHOP.REPORTS.INFO_TEXT_CHOOSE_VEHICLE")
                    + "</b></html>";
        else
            labelText = "<html><center><b>" + translation.translate("WORKSHOP.REPORTS.INFO_TEXT_INSERT_CARD")
                    + "</b></html>";
        JLabel lable = new JLabel(labelText);
        lable.setHorizontalAlignment(JLabel.CENTER);

        panel
                .add(lable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, insets, 0, 0));

        // Replaces whatever is shown, including contentPanel, with the message; reportList and its
        // sections keep their contents for the next time contentPanel is shown.
        removeAll();
        add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));

        validate();
        repaint();
    }

    @Override
    public void onActionPerformed(ActionEvent event)
    {
        String cmd = event.getActionCommand();
        // PRINT only writes to standard output; no other command is handled.
        if (cmd.equals("PRINT"))
        {
            System.out.println("Print");
        }
    }

    /**
     * Collects the PDF report equipment of the changed container and shows the report list.
     * 
     * @param event
     *            the event naming the chosen container
     */
    @Override
    public void onRefresh(RefreshEvent event)
    {
        // Only the equipment list is rebuilt from the event; calibrations, downloadCerts and
        // quickChecks keep what their setters last stored.
        reports.clear();
        ContainerGroup equipmentContainer = event.getContainer();
        ArrayList equipment = equipmentContainer.getEquipment();
        for (int i = 0; i < equipment.size(); i++)
        {
            Equipment currentEquipment = (Equipment) equipment.get(i);
            EquipmentInfo info = currentEquipment.getInfo();
            EquipmentType type = info.getType();

            // The EU and Russia checks are independent, so both sets of types can be listed
            // together. Each equipment has a single type and the two case groups share no value,
            // so an item is added at most once.
            if ((EquipmentManager.isEuSupported()) == true )
            {
                switch (type)
                {
                    case INSP_PDF:
                    case DL_CERT_PDF:
                    case DL_NON_CERT_PDF:
                    case REP_PDF:
                        reports.add(currentEquipment);
                        break;
                    default: // do nothing
                        break;
                }
            }
            
            if ((EquipmentManager.isRussiaSupported()) == true )
            {
                switch (type)
                {
                    case INSP_PDF_RU:
                    case DL_CERT_PDF_RU:
                    case DL_NON_CERT_PDF_RU:
                    case REP_PDF_RU:
                        reports.add(currentEquipment);
                        break;
                    default: // do nothing
                        break;
                }
            }
        }

        // Example: a container with no PDF equipment but two stored calibrations still shows the
        // list, with an empty equipment section. Only when all four lists are empty does the info
        // message replace it.
        if (reports.size() <= 0 && calibrations.size() <= 0 && downloadCerts.size() <= 0 && quickChecks.size() <= 0 )
        {
            loadData();
        }
        else
        {
            // All four sections are rebuilt, so rows from earlier calls are dropped and recreated
            // from the current lists.
            reportList.setEquipment(reports);
            reportList.setCalibrations(calibrations);
            reportList.setDownloadCerts(downloadCerts);
            reportList.setQuickChecks(quickChecks);

            reportList.validate();
            reportList.repaint();

            // The list gets a 10 pixel margin, while loadData's message uses none.
            Insets insets = new Insets(10, 10, 10, 10);
            removeAll();
            add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, insets, 0, 0));

            validate();
            repaint();
        }

    }

    /**
     * Updates the enabled and visible state of the statistik function item.
     * 
     * @see app.form.swing.BasePanel#saveData()
     */
    @Override
    public void saveData()
    {
        // If statistik not ready & not available & no unique counter then disable/invisible it
        if (ReportDispatcher.isAvailable() == false && 
                ((ServiceAvailability.isEnabled() | UniqueCounter.isActive()) == false))
        {
            // Disable Statistik
            parent.getFunctionPanel().setEnabled("STR_CMD_STATISTIK", false);
            // Hidden and disabled only when the dispatcher is unavailable and neither the service
            // nor the unique counter is on. The | operator evaluates both of those checks every
            // time.
            parent.getFunctionPanel().setVisible("STR_CMD_STATISTIK", false);
        }
        else
        {
            // Statistik is visible only when online
            boolean enable = (parent.getConnectionStatus() == ConnectionStatus.ONLINE);

            // Enable Statistik if available
            parent.getFunctionPanel().setEnabled("STR_CMD_STATISTIK", ReportDispatcher.isAvailable());
            // Visibility follows the connection and enabling follows the dispatcher. Example:
            // dispatcher unavailable, unique counter active and ONLINE gives a visible but
            // disabled item.
            parent.getFunctionPanel().setVisible("STR_CMD_STATISTIK", enable);

        }
    }

    /**
     * @param lastCalibrations
     */
    public void setCalibrations(ArrayList lastCalibrations)
    {
        // A non-null list replaces the stored one by reference; null empties the stored list
        // instead, so the calibration section ends up empty.
        if (lastCalibrations != null)
        {
            calibrations = lastCalibrations;
        }
        else
        {
            calibrations.clear();
        }

        // ReportListPanel casts every element to Calibration, so the list must hold only that type
        // or the cast throws.
        reportList.setCalibrations(calibrations);

        reportList.validate();
        reportList.repaint();

        Insets insets = new Insets(10, 10, 10, 10);
        // Unlike onRefresh, every setter and clear method shows contentPanel even when all lists
        // are empty, replacing any info message from loadData.
        removeAll();
        add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        validate();
        repaint();
    }

    /**
     * @param downloadCert
     */
    public void setDownloadCerts(ArrayList downloadCert)
    {
        if (downloadCert != null)
        {
            downloadCerts = downloadCert;
        }
        else
        {
            downloadCerts.clear();
        }

        // ReportListPanel casts every element to DownloadCertificate when it builds the rows.
        reportList.setDownloadCerts(downloadCerts);

        reportList.validate();
        reportList.repaint();

        Insets insets = new Insets(10, 10, 10, 10);
        removeAll();
        add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        validate();
        repaint();
    }

    /**
     * @param reports
     */
    public void setReports(ArrayList reports)
    {
        if (reports != null)
        {
            this.reports = reports;
        }
        else
        {
            this.reports.clear();
        }

        // The equipment section revalidates and repaints itself; the calls that follow also lay
        // out the whole list panel.
        reportList.setEquipment(this.reports);

        reportList.validate();
        reportList.repaint();

        Insets insets = new Insets(10, 10, 10, 10);
        removeAll();
        add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        validate();
        repaint();
    }
    
    /**
     * @param quickcheck
     */
    public void setQuickChecks(ArrayList quickcheck)
    {
        if (quickcheck != null)
        {
            quickChecks = quickcheck;
        }
        else
        {
            quickChecks.clear();
        }

        // Elements must be quick check ReportData objects for the cast in ReportListPanel.
        reportList.setQuickChecks(quickChecks);

        reportList.validate();
        reportList.repaint();

        Insets insets = new Insets(10, 10, 10, 10);
        removeAll();
        add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        validate();
        repaint();
    }
    
    /**
     * clear calibrations
     */
    public void clearCalibrations()
    {
        // Empties the stored list and removes the section's rows, but other sections and the
        // visible contentPanel stay in place.
        calibrations.clear();

        reportList.clearCalibrations();

        reportList.validate();
        reportList.repaint();

        Insets insets = new Insets(10, 10, 10, 10);
        removeAll();
        add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        validate();
        repaint();
    }
    
    /**
     * clear DownloadCert
     */
    public void clearDownloadCerts()
    {
        downloadCerts.clear();

        reportList.clearDownloadCerts();

        reportList.validate();
        reportList.repaint();

        Insets insets = new Insets(10, 10, 10, 10);
        removeAll();
        add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        validate();
        repaint();
    }
    
    /**
     * clear Reports
     */
    public void clearReports()
    {
        // If reports came from setReports, this clears the caller's list too, since the same
        // object is held.
        reports.clear();

        reportList.clearEquipment();

        reportList.validate();
        reportList.repaint();

        Insets insets = new Insets(10, 10, 10, 10);
        removeAll();
        add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        validate();
        repaint();
    }
    
    /**
     * clear QuickChecks
     */
    public void clearQuickChecks()
    {
        // The next onRefresh will not bring quick checks back; only setQuickChecks refills this
        // section.
        quickChecks.clear();

        reportList.clearQuickChecks();

        reportList.validate();
        reportList.repaint();

        Insets insets = new Insets(10, 10, 10, 10);
        removeAll();
        add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        validate();
        repaint();
    }
}

/*
 * Builds the workshop calibration page: a scrolling column that holds an analog entry panel, a CTC
 * entry panel, and one collapsible panel for each calibration record added from outside. Focus
 * events and the panels' own selection decide which panel is active. When the inspection wizard
 * command fires, the selected panel's data is turned into a Calibration object, which is
 * pre-filled from workshop configuration, the workshop identification, country-specific defaults
 * and, when online, owner data. That object goes through the calibration wizard, and a confirmed
 * result is numbered, saved, stored as the last calibration and shown as a report. Record panels
 * must be added only after loadData or clearCalibrationPanels has reset the grid row counter.
 */
package app.calibration2;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.calibration3.CalibrationDialogs;
import app.card.CardNumbers;
import app.config.ConfigType;
import app.config.Configuration;
import app.container.ContainerGroup;
import app.container.VehicleContainer;
import filter.ContainerFilter;
import filter.Filter;
import filter.SortingFilter;
import filter.TypeFilter;
import app.core.DriveManager;
import app.data.CalibrationReport;
import app.data.Calibration;
import app.data.OwnerDetails;
import app.data.VehicleData;
import equipment.Equipment;
import equipment.EquipmentType;
import app.form.swing.AutoCompletion2;
import app.form.swing.BasePanel;
import app.form.swing.UniqueCounter;
import app.form.theme.AnnexDescriptions;
import app.form.theme.ThemeStyles;
import identification.Identification;
import app.i18n.Translations;
import app.listener.ConnectionListener;
import app.listener.RefreshRegistry;
import calibration.CalibrationRecord;
import app.report.api.ReportDispatcher;
import view.RefreshEvent;
import app.ctc.CtcData;
import app.ui.focus.DelegatingFocusField;
import app.ui.page.WorkshopPanel;
import workshop.report.OnlineReport;
import workshop.report.ServiceAvailability;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyVetoException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WorkshopCalibrationPanel extends BasePanel implements FocusListener, ConnectionListener {
    private static final long serialVersionUID = -7180671687293601103L;

    /**
     * Replaced in the constructor by a scroll pane that wraps contentPanel, so this first instance
     * is never added to the page.
     */
    private JScrollPane scrollPane = new JScrollPane();
    private JPanel contentPanel = ThemeStyles.createPanel();
    private AnalogCalibrationPanel analogPanel = null;
    private CtcCalibrationPanel ctcPanel = null;
    /**
     * Maps an Integer position to its CalibrationRecordPanel, iterated in ascending key order. A
     * repeated position replaces the map entry, but the earlier panel stays in contentPanel and is
     * no longer reached by the activation loops or findSelectedPanel.
     */
    private TreeMap calibrationPanels = new TreeMap();
    private LastCalibrationDao lastCalibrationDao;
    private VinVrnDao vinVrnDao;
    private AutoCompletion2 autoCompletion;

    /**
     * Workshop identification passed into createCalibration for record panels; it supplies the
     * workshop location, card number and workshop code of digital calibrations and stays null
     * until setIdentification is called.
     */
    private Identification identification = null;
    /**
     * Bottom filler with weighty 1 and BOTH fill, so it takes all spare vertical space and keeps
     * the other panels packed at the top; it is removed and re-added after every new record panel
     * so that it stays last.
     */
    private JPanel placeholderPanel = ThemeStyles.createPanel();
    /**
     * Next free GridBag row in contentPanel. After loadData or clearCalibrationPanels it is 2,
     * because the analog and CTC panels take rows 0 and 1 and the placeholder sits at row 2
     * without advancing it.
     */
    private int nextGridRow = 0;

    /**
     * Starts with the analog panel active and expanded and the CTC panel inactive, so the wizard
     * command works on analog input until another panel is activated.
     */
    public WorkshopCalibrationPanel(WorkshopPanel parent) {
        super(parent);

        this.translation = Translations.getInstance();
        // Registers the frame and translations with the refresh registry and adds this panel as a
        // listener, which gives it the onRefresh callback.
        RefreshRegistry.register(parent.getFrame(), this.translation);
        RefreshRegistry.getInstance().addListener(this);

        this.application = DriveManager.getInstance();
        this.lastCalibrationDao = LastCalibrationDao.getInstance();
        this.vinVrnDao = VinVrnDao.getInstance();
        this.autoCompletion = AutoCompletion2.getInstance();

        this.analogPanel = new AnalogCalibrationPanel(parent, translation);
        this.analogPanel.setActive(true);
        this.ctcPanel = new CtcCalibrationPanel(parent, translation);
        this.ctcPanel.setActive(false);

        // An expand request can be vetoed; a veto is only printed and the analog panel keeps its
        // current state.
        try {
            this.analogPanel.setCollapsed(false);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }

        this.scrollPane = new JScrollPane(contentPanel);
        this.scrollPane.setBorder(null);
        this.scrollPane.getViewport().setOpaque(false);
        this.scrollPane.getViewport().setBackground(Color.WHITE);
        this.scrollPane.setOpaque(false);
        this.scrollPane.getViewport().add(contentPanel);

        // The scroll pane fills the whole cell (weights 1/1, BOTH), so the content column scrolls
        // instead of growing the page.
        this.add(this.scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void loadData() {
        // The inspection wizard button is enabled only when all three status checks accept the
        // parent's current connection status. The method never disables it; saveData does that.
        if (ReportDispatcher.checkStatus(this.parent.getConnectionStatus()) &&
                ServiceAvailability.isAvailable(this.parent.getConnectionStatus()) &&
                UniqueCounter.isArchiveUsable(this.parent.getConnectionStatus())) {
            this.parent.getFunctionPanel().setEnabled("INSPECTION_WIZARD", true);
        }

        // Rebuilds the column from scratch in the order analog, CTC, placeholder and resets
        // nextGridRow. Record panels added earlier are removed from the view, but they stay in
        // calibrationPanels until clearCalibrationPanels runs.
        Insets insets = new Insets(10, 10, 10, 10);
        this.analogPanel.setActive(true);

        this.nextGridRow = 0;
        this.contentPanel.removeAll();
        this.contentPanel.add(this.analogPanel, new GridBagConstraints(0, this.nextGridRow++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        this.contentPanel.add(this.ctcPanel, new GridBagConstraints(0, this.nextGridRow++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // The placeholder row does not advance nextGridRow, so addCalibrationPanel can remove it
        // and put the first record panel at row 2.
        this.contentPanel.add(this.placeholderPanel, new GridBagConstraints(0, this.nextGridRow, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    /**
     * Handles only the INSPECTION_WIZARD command. Any exception, including one thrown while the
     * calibration is built or saved, is printed, and the wizard result is dropped.
     */
    @Override
    public void onActionPerformed(ActionEvent event) {
        try {
            String cmd = event.getActionCommand();
            CalibrationRecord calibrationRecord = null;

            if (cmd.equals("INSPECTION_WIZARD")) {
                // Priority order: the analog panel first, then the CTC panel, then the first
                // selected record panel by position. If nothing is selected, the command does
                // nothing.
                if (analogPanel.isSelected()) {
                    createCalibration(true, null, null);
                }
                else if (ctcPanel.isSelected()) {
                    CtcData ctcData = ctcPanel.getCtcData();
                    // A CTC panel with no data yields null and opens no wizard.
                    if (ctcData != null) {
                        createCtcCalibration(true, ctcData);
                    }
                }
                else {
                    // Record panels always go through the digital branch of createCalibration,
                    // together with the stored identification.
                    CalibrationRecordPanel tempData = findSelectedPanel();
                    if (tempData != null) {
                        calibrationRecord = tempData.getCalibrationRecord();
                        createCalibration(false, calibrationRecord, identification);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(RefreshEvent event) {
    }

    /**
     * Runs on leaving the page. It clears the analog entry and recomputes the function buttons.
     * Statistics is shown whenever the dispatcher is available, but it is enabled only if the
     * three status checks pass and the status is exactly ONLINE. If any check fails, both buttons
     * are disabled.
     */
    @Override
    public void saveData() {
        this.analogPanel.reset();
        this.parent.getFunctionPanel().setVisible("STR_CMD_STATISTIK", ReportDispatcher.isAvailable());
        this.parent.getFunctionPanel().setVisible("INSPECTION_WIZARD", true);

        ConnectionStatus archiveStatus = this.parent.getConnectionStatus();
        if (ReportDispatcher.checkStatus(archiveStatus) && ServiceAvailability.isAvailable(archiveStatus) && UniqueCounter.isArchiveUsable(archiveStatus)) {
            // Reads the connection status a second time instead of reusing archiveStatus, so the
            // comparison uses whatever the parent reports at this moment.
            boolean enableStatistic = (this.parent.getConnectionStatus() == ConnectionStatus.ONLINE);
            this.parent.getFunctionPanel().setEnabled("STR_CMD_STATISTIK", enableStatistic);
            this.parent.getFunctionPanel().setEnabled("INSPECTION_WIZARD", ReportDispatcher.checkStatus(archiveStatus));
        }
        else {
            this.parent.getFunctionPanel().setEnabled("STR_CMD_STATISTIK", false);
            this.parent.getFunctionPanel().setEnabled("INSPECTION_WIZARD", false);
        }
    }

    /**
     * Must be called before a record panel's wizard is started; otherwise createCalibration gets a
     * null identification.
     */
    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    /**
     * Appends a record panel below the existing ones and keys it by pos. It assumes loadData or
     * clearCalibrationPanels has set nextGridRow to 2 beforehand. Any exception is printed, and
     * the panel may then be only partly added.
     */
    public void addCalibrationPanel(CalibrationRecord calibrationRecord, int pos) {
        try {
            if (ReportDispatcher.checkStatus(this.parent.getConnectionStatus()) &&
                    ServiceAvailability.isAvailable(this.parent.getConnectionStatus()) &&
                    UniqueCounter.isArchiveUsable(this.parent.getConnectionStatus())) {
                this.parent.getFunctionPanel().setEnabled("INSPECTION_WIZARD", true);
            }

            // The record panel shares the parent, translations and auto-completion with the rest
            // of the page.
            CalibrationRecordPanel tempData = new CalibrationRecordPanel(this.parent, this.translation, this.autoCompletion);
            tempData.setRecord(calibrationRecord);
            this.calibrationPanels.put(new Integer(pos), tempData);

            Insets insets = new Insets(5, 10, 0, 10);
            // The placeholder is taken out first so that the new panel can take the next row and
            // the placeholder goes back below it.
            contentPanel.remove(this.placeholderPanel);
            contentPanel.add(tempData, new GridBagConstraints(0, this.nextGridRow++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

            // nextGridRow is 3 only for the first record after a reset (it goes from 2 to 3
            // above). That panel is therefore expanded and becomes the only active one, and later
            // records (rows 4, 6 and so on, since each placeholder takes a row in between) stay as
            // the panel creates them.
            if (this.nextGridRow == 3) {
                tempData.setCollapsed(false);
                tempData.setActive(true);
                this.analogPanel.setActive(false);
                this.ctcPanel.setActive(false);
            }

            // Incrementing here leaves the placeholder's row empty once it is moved again.
            // GridBagLayout gives empty rows no height, so these gaps do not show.
            contentPanel.add(this.placeholderPanel, new GridBagConstraints(0, this.nextGridRow++, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
            contentPanel.revalidate();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops all record panels and rebuilds the base column with analog active and CTC inactive. It
     * uses insets of 5/10/0/10, whereas loadData uses 10 on every side, so the spacing differs
     * depending on which method built the column last.
     */
    public void clearCalibrationPanels() {
        try {
            if (ReportDispatcher.checkStatus(this.parent.getConnectionStatus()) &&
                    ServiceAvailability.isAvailable(this.parent.getConnectionStatus()) &&
                    UniqueCounter.isArchiveUsable(this.parent.getConnectionStatus())) {
                this.parent.getFunctionPanel().setEnabled("INSPECTION_WIZARD", true);
            }

            // Only the map is cleared here; the removeAll below takes the record panels out of the
            // view.
            this.calibrationPanels.clear();
            this.analogPanel.setActive(true);
            this.ctcPanel.setActive(false);

            Insets insets = new Insets(5, 10, 0, 10);
            this.nextGridRow = 0;
            contentPanel.removeAll();
            contentPanel.add(this.analogPanel, new GridBagConstraints(0, this.nextGridRow++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            contentPanel.add(this.ctcPanel, new GridBagConstraints(0, this.nextGridRow++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            contentPanel.add(this.placeholderPanel, new GridBagConstraints(0, this.nextGridRow, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
            contentPanel.revalidate();
            // validate after revalidate makes the new layout take effect right away instead of on
            // the next repaint cycle.
            this.validate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads CTC data into the CTC panel, expands it and makes it the only active panel, so the
     * next wizard command goes to createCtcCalibration unless another panel is selected first.
     */
    @Override
    public void showCtcData(CtcData ctcData) {
        this.ctcPanel.setCtcData(ctcData);

        try {
            this.ctcPanel.setCollapsed(false);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }

        this.ctcPanel.setActive(true);
        this.analogPanel.setActive(false);

        // The isEmpty guard only skips the loop; iterating an empty values collection would do
        // nothing either way.
        if (!this.calibrationPanels.isEmpty()) {
            for (CalibrationRecordPanel tempData : (Collection<CalibrationRecordPanel>) this.calibrationPanels.values()) {
                tempData.setActive(false);
            }
        }
    }

    /**
     * Whichever DelegatingFocusField owns the focused component becomes the only active panel.
     * Every other panel, the analog, CTC and record panels alike, is deactivated first.
     */
    @Override
    public void focusGained(FocusEvent e) {
        // Focus landed directly on a panel that delegates focus.
        if (e.getSource() instanceof DelegatingFocusField) {
            this.analogPanel.setActive(false);
            this.ctcPanel.setActive(false);

            if (!this.calibrationPanels.isEmpty()) {
                for (CalibrationRecordPanel tempData : (Collection<CalibrationRecordPanel>) this.calibrationPanels.values()) {
                    tempData.setActive(false);
                }
            }

            ((DelegatingFocusField) e.getSource()).setActive(true);
        }
        else {
            // Otherwise the code walks up the parent chain, starting from the component's parent,
            // to the nearest DelegatingFocusField ancestor. If none is found, for example for a
            // component outside any calibration panel, nothing changes.
            Container compParent = e.getComponent().getParent();
            while (compParent != null && !(compParent instanceof DelegatingFocusField)) {
                compParent = compParent.getParent();
            }

            if (compParent != null) {
                this.analogPanel.setActive(false);
                this.ctcPanel.setActive(false);

                if (!this.calibrationPanels.isEmpty()) {
                    for (CalibrationRecordPanel tempData : (Collection<CalibrationRecordPanel>) this.calibrationPanels.values()) {
                        tempData.setActive(false);
                    }
                }

                ((DelegatingFocusField) compParent).setActive(true);
            }
        }
    }

    /**
     * Activation changes only when focus is gained, so the last active panel stays active until
     * another panel receives focus.
     */
    @Override
    public void focusLost(FocusEvent e) {
    }

    /**
     * Returns the first selected record panel in ascending position order, or null when no record
     * panel is selected or none exist.
     */
    private CalibrationRecordPanel findSelectedPanel() {
        if (!this.calibrationPanels.isEmpty()) {
            for (CalibrationRecordPanel tempData : (Collection<CalibrationRecordPanel>) this.calibrationPanels.values()) {
                if (tempData.isSelected()) {
                    return tempData;
                }
            }
        }

        return null;
    }

    /**
     * Builds a Calibration, runs the wizard and saves the result. isAnalog false needs a non-null
     * calibrationRecord and workshopData. With isAnalog true, both are ignored and the data comes
     * from the analog panel.
     */
    private void createCalibration(boolean isAnalog, CalibrationRecord calibrationRecord, Identification workshopData) {
        // The country-specific branches below use the JVM default locale, not the configured
        // workshop country.
        Locale locale = Locale.getDefault();

        // Workshop name, address and contact fields come from configuration, with an empty string
        // as the default for each key. Both paths fill them before the analog/digital split.
        Configuration configIF = application.getConfig(ConfigType.DORDALIA);
        Calibration calibration = new Calibration(isAnalog);

        // Workshop identification
        calibration.getMeasurementSection().setSeal(configIF.getStringOrDefault("workshop.calibration.sealnumber", ""));
        calibration.getMeasurementSection().setNameAuthority(configIF.getStringOrDefault("workshop.calibration.nameAuthority", ""));
        // The two name parts are joined with a space and trimmed, so a missing second part leaves
        // no trailing space: "Garage" and "" give "Garage".
        String name = configIF.getStringOrDefault("workshop.calibration.workshopName", "") + " " +
                configIF.getStringOrDefault("workshop.calibration.workshopName2", "");
        calibration.getMeasurementSection().setCompany(name.trim());
        calibration.getMeasurementSection().setCountry(configIF.getStringOrDefault("workshop.calibration.workshopCountry", ""));
        calibration.getMeasurementSection().setZip(configIF.getStringOrDefault("workshop.calibration.workshopZip", ""));
        calibration.getMeasurementSection().setCity(configIF.getStringOrDefault("workshop.calibration.workshopCity", ""));
        calibration.getMeasurementSection().setAddress(configIF.getStringOrDefault("workshop.calibration.workshopAddress", ""));
        calibration.getMeasurementSection().setAddress2("");
        calibration.getMeasurementSection().setPhone(configIF.getStringOrDefault("workshop.calibration.workshopPhone", ""));
        calibration.getMeasurementSection().setFax(configIF.getStringOrDefault("workshop.calibration.workshopFax", ""));
        calibration.getMeasurementSection().setEmail(configIF.getStringOrDefault("workshop.calibration.workshopEmail", ""));
        calibration.getMeasurementSection().setOption1(configIF.getStringOrDefault("workshop.calibration.option1", ""));
        calibration.getMeasurementSection().setOption2(configIF.getStringOrDefault("workshop.calibration.option2", ""));

        if (!isAnalog) {
            System.out.println("Create new digital calibration");

            // Picks the calibration time from the first usable record time: newTime, then oldTime,
            // then nextCalDate moved back two years, and otherwise the current time. A time counts
            // as usable when it is non-zero and its seconds are not 4294967295 (all 32 bits set).
            long calDate = System.currentTimeMillis();
            long oldTime = calibrationRecord.getOldTime();
            long newTime = calibrationRecord.getNewTime();
            long nextCalDate = calibrationRecord.getNextCalDate();

            if (newTime != 0L && newTime / 1000L != 4294967295L) {
                calDate = newTime;
            }
            else if (oldTime != 0L && oldTime / 1000L != 4294967295L) {
                calDate = oldTime;
            }
            else if (nextCalDate != 0L && nextCalDate / 1000L != 4294967295L) {
                // The year is shifted in UTC so that the local time zone does not move the result
                // across a day boundary. For a nextCalDate in year Y, the result keeps the same
                // month, day and time in year Y-2. Because Calendar is lenient by default, a 29
                // February that lands in a non-leap year becomes 1 March.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(nextCalDate);
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 2);
                calDate = calendar.getTimeInMillis();
            }

            // Millisecond times are stored as whole seconds. The next calibration date is passed
            // on even when it is 0 or was skipped as unusable above.
            calibration.setOldTimeValue(calDate / 1000L);
            calibration.setNextCalibrationDate(nextCalDate / 1000L);

            calibration.getLimitSection().setReason(calibrationRecord.getSetting1().intValue());
            calibration.getStatisticsSection().setL(calibrationRecord.getSetting2().intValue());
            calibration.getStatisticsSection().setTyreSize(calibrationRecord.getWildcard());
            calibration.getStatisticsSection().setWidthAndK(calibrationRecord.getValueA().intValue(), calibrationRecord.getValueB().intValue());

            // Inserts " / " before the last two characters, so "0319" becomes "03 / 19" and a
            // two-character value "19" becomes " / 19". Values shorter than two characters are
            // kept as they are.
            String dateTacho = calibrationRecord.getTachoDate();
            if (dateTacho.length() >= 2) {
                dateTacho = dateTacho.substring(0, dateTacho.length() - 2) + " / " + dateTacho.substring(dateTacho.length() - 2);
            }

            calibration.getEnvironmentSection().getTacho().setOdometerBefore(calibrationRecord.getStartDate().longValue());
            calibration.getEnvironmentSection().getTacho().setOdometer(calibrationRecord.getEndDate().longValue());

            calibration.getEnvironmentSection().getTacho().setSpeedRange(calibrationRecord.getSetting3().intValue());
            calibration.getEnvironmentSection().getTacho().setTachoNumber(calibrationRecord.getSetting4());
            calibration.getEnvironmentSection().getTacho().setTachoType(calibrationRecord.getSetting5());

            // Tacho manufacturer, brand and brand list all come from the record's card type code.
            calibration.getEnvironmentSection().getTacho().setManufacturer(AnnexDescriptions.manufacturerName(calibrationRecord.getCardType()));
            calibration.getEnvironmentSection().getTacho().setBrand(AnnexDescriptions.manufacturerBrand(calibrationRecord.getCardType()));
            calibration.getEnvironmentSection().getTacho().setBrands(AnnexDescriptions.manufacturerNames(calibrationRecord.getCardType().intValue()));

            calibration.getEnvironmentSection().getTacho().setTachoManufacturingDate(dateTacho);

            // Manufacturer code 0xA1 marks the limit section as a VDO DTCO. The analog path uses
            // the same code for the sensor manufacturer.
            if (calibrationRecord.getCardType().intValue() == 0xA1) {
                calibration.getLimitSection().setVdoDtco(true);
            }

            calibration.getEnvironmentSection().setVin(calibrationRecord.getVin().trim());
            calibration.getEnvironmentSection().setVrn(calibrationRecord.getVrn().trim());
            calibration.getEnvironmentSection().getTacho().setData(220L);

            // Same two-character split as the tacho date above.
            String dateSensor = calibrationRecord.getSensorDate();
            if (dateSensor.length() >= 2) {
                dateSensor = dateSensor.substring(0, dateSensor.length() - 2) + " / " + dateSensor.substring(dateSensor.length() - 2);
            }

            calibration.getEnvironmentSection().getSensor().setSerialNo(calibrationRecord.getSensorValue());
            calibration.getEnvironmentSection().getSensor().setManufacturer(AnnexDescriptions.manufacturerName(calibrationRecord.getManufacturerCode()));
            calibration.getEnvironmentSection().getSensor().setManufacturingDate(dateSensor);

            // Workshop identification
            calibration.getMeasurementSection().setWorkshopLocation(workshopData.getAddressLine() + ", " + workshopData.getCityName());
            // The card identification is reformatted here. This card number is also the key sent
            // to the online owner lookup and used when the last calibration is stored.
            calibration.getMeasurementSection().setCardNumber(CardNumbers.formatCardIdentification(workshopData.getCardNumber()));
            calibration.getMeasurementSection().setWorkshopCode(workshopData.getWorkshopCode());

            // Speed triples (min/mid/max) differ by country: BE uses 20/100/180, PT 40/80/180, CH
            // and all other countries 20/80/180. AT sets no speeds in this path and only fills its
            // report field.
            switch (locale.getCountry()) {
                case "AT":
                    // AT - Besonderheit: in TEXTFIELD_P3_E18 gehört laut Konfiguration der City Name (Ort)
                    calibration.getReportDetails().setValue("TEXTFIELD_P3_E18", configIF.getStringOrDefault("workshop.calibration.workshopCity", ""));
                    break;

                // BE also copies the record's wildcard into both first-axle report fields.
                case "BE":
                    calibration.getResultSection().setSpeedMin(20.0);
                    calibration.getResultSection().setSpeedMid(100.0);
                    calibration.getResultSection().setSpeedMax(180.0);

                    calibration.getReportDetails().setValue("WILDCARD_AXIS_L1_1", calibrationRecord.getWildcard());
                    calibration.getReportDetails().setValue("WILDCARD_AXIS_R1_1", calibrationRecord.getWildcard());
                    break;

                case "PT":
                    calibration.getResultSection().setSpeedMin(40.0);
                    calibration.getResultSection().setSpeedMid(80.0);
                    calibration.getResultSection().setSpeedMax(180.0);
                    break;

                case "CH":
                    // The vehicle container is matched on the untrimmed VIN and VRN and on the
                    // current time in seconds.
                    VehicleContainer vehicleInfo = new VehicleContainer(calibrationRecord.getVin(), calibrationRecord.getVrn(), System.currentTimeMillis() / 1000L);
                    Filter filterParameter = new TypeFilter(true, new EquipmentType[]{EquipmentType.MASSMEMORY});
                    SortingFilter filter = new ContainerFilter(filterParameter, vehicleInfo);
                    // Looks up stored mass-memory equipment for this vehicle. The file name of
                    // each match goes into the limit section.
                    Collection files = EquipmentManager.queryContainers(filter);

                    for (ContainerGroup containerGroup : (Collection<ContainerGroup>) files) {
                        for (Equipment equipment : (ArrayList<Equipment>) containerGroup.getEquipment()) {
                            // only the first path of each equipment is taken
                            Path[] paths = equipment.getPaths();
                            if (paths.length > 0) {
                                Path p = paths[0];
                                calibration.getLimitSection().addFileName(p.getFileName().toString());
                            }
                        }
                    }

                    calibration.getResultSection().setSpeedMin(20.0);
                    calibration.getResultSection().setSpeedMid(80.0);
                    calibration.getResultSection().setSpeedMax(180.0);
                    break;

                // The default branch gives every country not listed above the same speeds as CH,
                // without the file lookup.
                default:
                    calibration.getResultSection().setSpeedMin(20.0);
                    calibration.getResultSection().setSpeedMid(80.0);
                    calibration.getResultSection().setSpeedMax(180.0);
            }
        }
        else {
            System.out.println("Create new analog calibration");

            // Both times are set to the same current instant. The card number is fixed to
            // "ANALOG", so the later owner lookup and the last-calibration store use that literal
            // for every analog calibration.
            long calDate = System.currentTimeMillis();

            calibration.setOldTimeValue(calDate / 1000L);
            calibration.setNextCalibrationDate(calDate / 1000L);
            calibration.getMeasurementSection().setCardNumber("ANALOG");

            // Workshop identification
            calibration.getMeasurementSection().setWorkshopLocation(this.parent.createPanel().getActions().getWorkshopLocation());

            // Vehicle information
            calibration.getEnvironmentSection().setVin(this.analogPanel.getVin());
            calibration.getEnvironmentSection().setVrn(this.analogPanel.getVrn());

            // Sensor information
            calibration.getEnvironmentSection().getSensor().setManufacturer(AnnexDescriptions.manufacturerName(0xA1));

            // In the analog path only BE sets speeds (20/90/180). Every other country leaves the
            // result speeds as Calibration initialises them.
            switch (locale.getCountry()) {
                case "AT":
                    // AT - Besonderheit: in TEXTFIELD_P3_E18 gehört laut Konfiguration der City Name (Ort)
                    calibration.getReportDetails().setValue("TEXTFIELD_P3_E18", configIF.getStringOrDefault("workshop.calibration.workshopCity", ""));
                    break;

                case "BE":
                    calibration.getResultSection().setSpeedMin(20.0);
                    calibration.getResultSection().setSpeedMid(90.0);
                    calibration.getResultSection().setSpeedMax(180.0);
                    break;

                default:
            }
        }

        // The owner lookup runs only when the online report service is online and requestOwner
        // accepts the card number and VIN. Otherwise the weight section and the vehicle
        // manufacturer and type keep their defaults.
        OnlineReport onlineReport = OnlineReport.getInstance();
        if (onlineReport.isOnline() && onlineReport.requestOwner(calibration.getMeasurementSection().getCardNumber(), calibration.getEnvironmentSection().getVin())) {
            OwnerDetails ownerData = onlineReport.getCustomer();
            VehicleData vehicleData = onlineReport.getVehicle();

            // Owner identification
            calibration.getWeightSection().setCompany(ownerData.getCompany());
            calibration.getWeightSection().setName(ownerData.getName());
            calibration.getWeightSection().setAddress(ownerData.getAddress());
            calibration.getWeightSection().setPhone(ownerData.getPhone());
            calibration.getWeightSection().setFax(ownerData.getFax());
            calibration.getWeightSection().setEmail(ownerData.getEmail());
            calibration.getWeightSection().setZip(ownerData.getZip());
            calibration.getWeightSection().setCity(ownerData.getCity());
            calibration.getWeightSection().setCountry(ownerData.getCountry());

            // Vehicle information
            calibration.getEnvironmentSection().setManufacturer(vehicleData.getManufacturer());
            calibration.getEnvironmentSection().setVehicleType(vehicleData.getVehicleType());
        }

        // The wizard returns the edited calibration, or null when it is cancelled. On null nothing
        // is numbered, saved or shown.
        calibration = CalibrationDialogs.showCalibrationWizard(this.parent.getFrame(), calibration, this.autoCompletion, false);
        if (calibration != null) {
            String reportSerialNo = calibration.getLimitSection().getReportSerialNo();
            // A serial number is created only when the wizard left it null or empty. The report
            // type follows the calibration's analog flag, so an existing number is kept unchanged.
            if (reportSerialNo == null || reportSerialNo.isEmpty()) {
                reportSerialNo = UniqueCounter.formatNumber((calibration.isAnalog() ? UniqueCounter.ReportType.REPORT_ANALOG : UniqueCounter.ReportType.REPORT_DIGITAL), reportSerialNo);
                calibration.getLimitSection().setReportSerialNo(reportSerialNo);
            }

            // Saving happens after numbering, so the dispatcher, the serialized copy and the
            // calibration id set at the end all carry the same serial number.
            ReportDispatcher.save(calibration, this.parent.getConnectionStatus());
            String calibrationValues = calibration.serialize();
            // Stores the serialized calibration as the last one, keyed by the analog flag, VIN and
            // card number.
            this.lastCalibrationDao.saveCalibration(calibration.isAnalog(), calibration.getEnvironmentSection().getVin(), calibration.getMeasurementSection().getCardNumber(), calibrationValues);

            this.parent.showReport(new CalibrationReport(calibration, this.translation));
            this.autoCompletion.saveAll();
            // Auto-completion entries and the VIN/VRN pair are saved only for confirmed
            // calibrations.
            this.vinVrnDao.saveVinVrn(calibration.getEnvironmentSection().getVin(), calibration.getEnvironmentSection().getVrn());
            this.parent.createPanel().getActions().setCalibrationId(calibration.getLimitSection().getReportSerialNo());
        }
    }

    /**
     * Turns CTC data into a Calibration and then follows the same owner lookup, wizard and save
     * sequence as createCalibration. It applies no country-specific defaults and leaves the
     * option1 and option2 fields unset. The only caller passes isAnalog true, so the serial number
     * uses the analog report type unless the wizard changes the flag.
     */
    private void createCtcCalibration(boolean isAnalog, CtcData ctcData) {
        System.out.println("Create new CTC calibration");

        Configuration configIF = application.getConfig(ConfigType.DORDALIA);
        Calibration calibration = new Calibration(isAnalog);

        // As in the analog path, the old time and the next calibration date both start at the
        // current instant, in seconds.
        long calDate = System.currentTimeMillis();
        calibration.setOldTimeValue(calDate / 1000L);
        calibration.setNextCalibrationDate(calDate / 1000L);

        // Workshop identification
        calibration.getMeasurementSection().setSeal(configIF.getStringOrDefault("workshop.calibration.sealnumber", ""));
        calibration.getMeasurementSection().setNameAuthority(configIF.getStringOrDefault("workshop.calibration.nameAuthority", ""));
        String name = configIF.getStringOrDefault("workshop.calibration.workshopName", "") + " " +
                configIF.getStringOrDefault("workshop.calibration.workshopName2", "");
        calibration.getMeasurementSection().setCompany(name.trim());
        calibration.getMeasurementSection().setCountry(configIF.getStringOrDefault("workshop.calibration.workshopCountry", ""));
        calibration.getMeasurementSection().setZip(configIF.getStringOrDefault("workshop.calibration.workshopZip", ""));
        calibration.getMeasurementSection().setCity(configIF.getStringOrDefault("workshop.calibration.workshopCity", ""));
        calibration.getMeasurementSection().setAddress(configIF.getStringOrDefault("workshop.calibration.workshopAddress", ""));
        calibration.getMeasurementSection().setAddress2("");
        calibration.getMeasurementSection().setPhone(configIF.getStringOrDefault("workshop.calibration.workshopPhone", ""));
        calibration.getMeasurementSection().setFax(configIF.getStringOrDefault("workshop.calibration.workshopFax", ""));
        calibration.getMeasurementSection().setEmail(configIF.getStringOrDefault("workshop.calibration.workshopEmail", ""));

        // CTC values are mapped onto statistics fields; the tyre size field receives the CTC
        // serial number.
        calibration.getStatisticsSection().setL(ctcData.getTachoType().intValue());
        calibration.getStatisticsSection().setTyreSize(ctcData.getSerialNumber());
        calibration.getStatisticsSection().setWidthAndK(ctcData.getSpeed1().intValue(), ctcData.getSpeed2().intValue());
        calibration.getStatisticsSection().setPulses(ctcData.getPulses().intValue());
        calibration.getStatisticsSection().setFactor(ctcData.getFactor().floatValue());

        calibration.getEnvironmentSection().getTacho().setTachoType(ctcData.getDriverCard());
        calibration.getEnvironmentSection().getTacho().setTachoNumber(ctcData.getCardNumber());
        calibration.getEnvironmentSection().setVin(ctcData.getVin().trim());
        calibration.getEnvironmentSection().setVrn(ctcData.getVrn().trim());

        // The result speeds are taken from the CTC limits and narrowed to int before they are
        // passed on.
        calibration.getResultSection().setSpeedMin(ctcData.getMaxLimit().intValue());
        calibration.getResultSection().setSpeedMid(ctcData.getLimit().intValue());
        calibration.getResultSection().setSpeedMax(ctcData.getLimit().intValue());
        calibration.getResultSection().setFactor(ctcData.getFactor2().floatValue());
        calibration.getResultSection().setMultiplier(ctcData.getPulseRate().intValue());

        // The card number is fixed to "ANALOG", as in the analog path, so the owner lookup and the
        // last-calibration key use that literal.
        calibration.getMeasurementSection().setCardNumber("ANALOG");
        calibration.getMeasurementSection().setWorkshopLocation(this.parent.createPanel().getActions().getWorkshopLocation());

        OnlineReport onlineReport = OnlineReport.getInstance();
        if (onlineReport.isOnline() && onlineReport.requestOwner(calibration.getMeasurementSection().getCardNumber(), calibration.getEnvironmentSection().getVin())) {
            OwnerDetails ownerData = onlineReport.getCustomer();
            VehicleData vehicleData = onlineReport.getVehicle();

            // Owner identification
            calibration.getWeightSection().setCompany(ownerData.getCompany());
            calibration.getWeightSection().setName(ownerData.getName());
            calibration.getWeightSection().setAddress(ownerData.getAddress());
            calibration.getWeightSection().setPhone(ownerData.getPhone());
            calibration.getWeightSection().setFax(ownerData.getFax());
            calibration.getWeightSection().setEmail(ownerData.getEmail());
            calibration.getWeightSection().setZip(ownerData.getZip());
            calibration.getWeightSection().setCity(ownerData.getCity());
            calibration.getWeightSection().setCountry(ownerData.getCountry());

            // Vehicle information
            calibration.getEnvironmentSection().setManufacturer(vehicleData.getManufacturer());
            calibration.getEnvironmentSection().setVehicleType(vehicleData.getVehicleType());
        }

        // The wizard step and the save sequence after it match createCalibration: a null result
        // skips everything, and a missing serial number is generated before anything is stored.
        calibration = CalibrationDialogs.showCalibrationWizard(this.parent.getFrame(), calibration, this.autoCompletion, false);
        if (calibration != null) {
            String reportSerialNo = calibration.getLimitSection().getReportSerialNo();
            if (reportSerialNo == null || reportSerialNo.isEmpty()) {
                reportSerialNo = UniqueCounter.formatNumber((calibration.isAnalog() ? UniqueCounter.ReportType.REPORT_ANALOG : UniqueCounter.ReportType.REPORT_DIGITAL), reportSerialNo);
                calibration.getLimitSection().setReportSerialNo(reportSerialNo);
            }

            ReportDispatcher.save(calibration, this.parent.getConnectionStatus());
            String calibrationValues = calibration.serialize();
            this.lastCalibrationDao.saveCalibration(calibration.isAnalog(), calibration.getEnvironmentSection().getVin(), calibration.getMeasurementSection().getCardNumber(), calibrationValues);

            this.parent.showReport(new CalibrationReport(calibration, this.translation));
            this.autoCompletion.saveAll();
            this.vinVrnDao.saveVinVrn(calibration.getEnvironmentSection().getVin(), calibration.getEnvironmentSection().getVrn());
            this.parent.createPanel().getActions().setCalibrationId(calibration.getLimitSection().getReportSerialNo());
        }
    }
}

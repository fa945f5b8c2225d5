/*
 * Shows the event and fault records of a vehicle unit download in a table with a detail panel, and
 * supplies the same rows to a Jasper report for printing or .xls export. The constructor merges
 * event and fault records into one array, builds the table and hands it to the panel, adding
 * itself as selection listener so that each selected row fills the card, similar-count and purpose
 * fields. setPrintEnabled and setLoading set the flags that getExtraParameters passes to
 * buildTables to rebuild the wide table, and that same pass stores the header data getDataSource
 * returns.
 */
package app.viewer;

import app.card.CardNumbers;
import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import device.DeviceMaster;
import app.form.theme.AnnexDescriptions;
import app.report.OverviewReport;
import app.report.ExportableReport;

import translation.EventFaultType;
import app.i18n.Translation;

import equipment.EquipmentInfo;

import errors.DeviceDataException;

import records.VuEventFaultRecord;
import records.VuEventRecord;
import records.VuFaultRecord;

import calendar.LocalizedCalendar;

import java.nio.file.Path;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import dordalia.ui.IconProvider;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import blocks.OverviewBlock;

import panels.EventsFaultsPanel;

import table.NumericCellRenderer;
import app.table.ReportTableModel;

import vu.EventsFaultsData;

public class EventsAndFaultsReport extends OverviewReport implements ListSelectionListener, ExportableReport {

    /**
     * Header data for the report: the buildPrintData map plus two subheadlines, wrapped as the
     * single row of a map data source. It is replaced by every print or export pass of buildTables
     * and is null before the first one.
     */
    protected JRDataSource dataSource;


    /**
     * Built from the event records and the fault records, passed to concatArrays in that order;
     * the row number shown in column 0 minus one is the index into this array.
     */
    private VuEventFaultRecord[] eventsAndFaults;

    protected EventsFaultsPanel eventsFaultsPanel;

    protected EventsFaultsData eventsFaultsData;

    /**
     * Zone for the table calendars and the subheadline dates; TimeZone.getTimeZone falls back to
     * GMT for an id it does not know.
     */
    protected TimeZone timeZone;

    /**
     * Set by buildFileName; stays null when there is no overview block or reading it throws.
     */
    private String fileName = null;

    /**
     * Set through setPrintEnabled and setLoading; getExtraParameters passes them to buildTables to
     * choose the print or export layout.
     */
    private boolean printing = false, exporting = false;


    /**
     * Panel, zone and translation must be stored before loadEventsAndFaults runs, since it builds
     * the table and fills the panel through them.
     */
    public EventsAndFaultsReport(Translation translationInterface, DeviceMaster deviceMaster, EventsFaultsPanel jPanelEventsFaultsEventsFaultData, String timeZoneId) {
        super(translationInterface, deviceMaster);



        this.eventsFaultsPanel = jPanelEventsFaultsEventsFaultData;
        this.timeZone = TimeZone.getTimeZone(timeZoneId);
        this.translation = translationInterface;



        eventsFaultsData = deviceMaster.getEventsFaultsData();



        // If the file name cannot be built, the exception is only printed and the file name
        // stays null. The records are loaded and the panel is filled either way.
        try {
            buildFileName(deviceMaster);
        } catch (DeviceDataException ex) {

            ex.printStackTrace();
        }
        loadEventsAndFaults();

    }

    /**
     * Registered through addSelectionListener in buildTables; each selection change refreshes the
     * detail fields from the newly selected row.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        updateDetailPanel();
    }

    /**
     * Copies both record arrays element by element into arrays of the common supertype, so
     * concatArrays receives two arrays with the same element type, then builds the view table,
     * which also fills the panel.
     */
    protected void loadEventsAndFaults() {
        VuEventRecord[] events = eventsFaultsData.getEventRecords();

        VuEventFaultRecord[] eventsCasted = new VuEventFaultRecord[events.length];

        for (int i = 0; i < events.length; i++)
            eventsCasted[i] = events[i];

        VuFaultRecord[] faults = eventsFaultsData.getFaultRecords();

        VuEventFaultRecord[] faultsCasted = new VuEventFaultRecord[faults.length];

        for (int i = 0; i < faults.length; i++)
            faultsCasted[i] = faults[i];

        // The array cast succeeds only if concatArrays returns an array whose runtime component
        // type is VuEventFaultRecord or a subtype; otherwise Java throws ClassCastException here.
        this.eventsAndFaults = (VuEventFaultRecord[]) concatArrays(eventsCasted, faultsCasted);

        // Called for its side effect: with setDataValues true the model goes into the panel, and
        // the returned model is not kept.
        this.getTable();

    }

    /**
     * Builds the six-column view table and, as a side effect, installs it in the panel, adds this
     * listener and selects the first row.
     */
    public ReportTableModel getTable() {

        return buildViewTables(false, true)[0];

    }

    /**
     * View layout unless print is true; export is always off on this path.
     */
    public ReportTableModel[] buildViewTables(boolean print, boolean setDataValues) {

        return buildTables(print, false, setDataValues);

    }

    /**
     * Export layout when export is true; print stays off, so the symbol column holds null rather
     * than an image.
     */
    public ReportTableModel[] buildExportTables(boolean export, boolean setDataValues) {

        return buildTables(false, export, setDataValues);


    }

    /**
     * Builds one table model in one of three layouts: view, when neither flag is set, with six
     * translated headers; print or export, with twenty columns whose headers are report field
     * names. Print and export passes also replace dataSource. With setDataValues the model is also
     * pushed into the panel.
     */
    public ReportTableModel[] buildTables(boolean print, boolean export, boolean setDataValues) {

        int colSize = 6;

        // Print and export share the twenty columns; only the row number and symbol cells differ
        // between them.
        if (print || export)
            colSize = 20;

        String[] colHeaders = new String[colSize];
        if (!export && !print) {
            colHeaders[0] = " ";
            colHeaders[1] = translation.translate("SYMBOL");
            colHeaders[2] = translation.translate("BEGIN_TIME");
            colHeaders[3] = translation.translate("END_TIME");
            colHeaders[4] = translation.translate("DESCRIPTION");
            colHeaders[5] = translation.translate("CODE");

        } else {
            // JRTableModelDataSource exposes these column names as report fields, so they must
            // match the template's field names character for character.
            colHeaders[0] = " ";
            colHeaders[1] = "eventFaultSymbol";
            colHeaders[2] = "eventFaultBeginTime";
            colHeaders[3] = "eventFaultEndTime";
            colHeaders[4] = "eventFaultDescription";
            colHeaders[5] = "eventFaultType";
            colHeaders[6] = "eventFaultSimiliarEventNumber";
            colHeaders[7] = "eventFaultRecordPurpose";
            colHeaders[8] = "cardIssuingMemberstateDriverSlotBegin";
            colHeaders[9] = "getFullCardNumberIdentificationDriverSlotBegin";
            colHeaders[10] = "getFullCardOwnerIdentificationDriverSlotBegin";
            colHeaders[11] = "getCardIssuingMemberstateDriverSlotEnd";
            colHeaders[12] = "getFullCardNumberIdentificationDriverSlotEnd";
            colHeaders[13] = "getFullCardOwnerIdentificationDriverSlotEnd";
            colHeaders[14] = "getCardIssuingMemberstateCodriverSlotBegin";
            colHeaders[15] = "getFullCardNumberIdentificationCodriverSlotBegin";
            colHeaders[16] = "getFullCardOwnerIdentificationCodriverSlotBegin";
            colHeaders[17] = "getCardIssuingMemberstateCodriverSlotEnd";
            colHeaders[18] = "getFullCardNumberIdentificationCodriverSlotEnd";
            colHeaders[19] = "getFullCardOwnerIdentificationCodriverSlotEnd";
        }

        Object values[][];

        if (eventsAndFaults != null && eventsAndFaults.length > 0) {

            values = new Object[eventsAndFaults.length][colSize];
            ImageIcon icon = null;

            for (int i = 0; i < eventsAndFaults.length; i++) {

                // View rows hold a calendar object and the icon itself rather than plain values,
                // for the panel's table to show.
                if (!export && !print) {
                    values[i][0] = Integer.toString(i + 1);
                    values[i][1] = IconProvider.getInstance().getIcon(EventFaultType.fromCode(eventsAndFaults[i].getEventFaultType()).getIconName());
                    // Record times are seconds since the epoch; multiplying by 1000L gives
                    // milliseconds in long arithmetic, so 1000 s becomes 1,000,000 ms.
                    values[i][2] = new LocalizedCalendar(new java.util.Date(eventsAndFaults[i].getBeginTime() * 1000L), 0, formatter.getLocale(), timeZone);
                    values[i][3] = new LocalizedCalendar(new java.util.Date(eventsAndFaults[i].getEndTime() * 1000L), 0, formatter.getLocale(), timeZone);
                    values[i][4] = bcdHelper.getDescription(eventsAndFaults[i].getEventFaultType());
                    // Two-digit uppercase hex of the type code: 5 gives "05", 26 gives "1A".
                    values[i][5] = String.format("%02X", eventsAndFaults[i].getEventFaultType());
                } else {

                    // Only printing fills the row number and an image; in export mode column 0 is
                    // left null and column 1 is set to null.
                    if (print) {

                        values[i][0] = Integer.toString(i + 1);
                        icon = IconProvider.getInstance().getIcon(EventFaultType.fromCode(eventsAndFaults[i].getEventFaultType()).getIconName());

                        // An icon with no height has nothing to draw, so the cell stays null
                        // rather than handing the report an empty image.
                        if (icon.getIconHeight() <= 0) {
                            values[i][1] = null;

                        } else {

                            java.awt.Image image = icon.getImage();

                            values[i][1] = image;
                        }
                    } else {

                        values[i][1] = null;

                    }

                    // Print and export rows carry plain Dates, leaving their formatting to the
                    // report.
                    values[i][2] = new java.util.Date(eventsAndFaults[i].getBeginTime() * 1000L);
                    values[i][3] = new java.util.Date(eventsAndFaults[i].getEndTime() * 1000L);
                    values[i][4] = bcdHelper.getDescription(eventsAndFaults[i].getEventFaultType());
                    values[i][5] = String.format("%02X", eventsAndFaults[i].getEventFaultType());

                    // only event records count similar events
                    if (eventsAndFaults[i] instanceof VuEventRecord) {
                        values[i][6] = Integer.toString(((VuEventRecord) eventsAndFaults[i]).getSimilarEventsNumber());
                    } else {
                        values[i][6] = "0";
                    }

                    values[i][7] = valueOrEmpty(bcdHelper.getRecordPurpose(eventsAndFaults[i].getRecordPurposeCode()));

                    // Each of the four card slots, driver and codriver at begin and end, fills
                    // three columns (nation, card number, number with owner) only when
                    // isFilledValue accepts its card number; otherwise all three get empty
                    // strings, so no card cell is left null.
                    if (isFilledValue(eventsAndFaults[i].getCardNumberDriverSlotBegin())) {
                        values[i][8] = AnnexDescriptions.nationCode(eventsAndFaults[i].getCardNationDriverSlotBegin());
                        values[i][9] = CardNumbers.formatCardNumber(eventsAndFaults[i].getCardNumberDriverSlotBegin());
                        values[i][10] = CardNumbers.formatCardNumberWithOwner(eventsAndFaults[i].getCardNumberDriverSlotBegin(), deviceMaster, true);

                    } else {
                        values[i][8] = "";
                        values[i][9] = "";
                        values[i][10] = "";
                    }
                    if (isFilledValue(eventsAndFaults[i].getCardNumberDriverSlotEnd())) {
                        values[i][11] = AnnexDescriptions.nationCode(eventsAndFaults[i].getCardNationDriverSlotEnd());
                        values[i][12] = CardNumbers.formatCardNumber(eventsAndFaults[i].getCardNumberDriverSlotEnd());
                        values[i][13] = CardNumbers.formatCardNumberWithOwner(eventsAndFaults[i].getCardNumberDriverSlotEnd(), deviceMaster, true);

                    } else {
                        values[i][11] = "";
                        values[i][12] = "";
                        values[i][13] = "";
                    }
                    if (isFilledValue(eventsAndFaults[i].getCardNumberCodriverSlotBegin())) {
                        values[i][14] = AnnexDescriptions.nationCode(eventsAndFaults[i].getCardNationCodriverSlotBegin());
                        values[i][15] = CardNumbers.formatCardNumber(eventsAndFaults[i].getCardNumberCodriverSlotBegin());
                        values[i][16] = CardNumbers.formatCardNumberWithOwner(eventsAndFaults[i].getCardNumberCodriverSlotBegin(), deviceMaster, true);

                    } else {
                        values[i][14] = "";
                        values[i][15] = "";
                        values[i][16] = "";
                    }
                    if (isFilledValue(eventsAndFaults[i].getCardNumberCodriverSlotEnd())) {
                        values[i][17] = AnnexDescriptions.nationCode(eventsAndFaults[i].getCardNationCodriverSlotEnd());
                        values[i][18] = CardNumbers.formatCardNumber(eventsAndFaults[i].getCardNumberCodriverSlotEnd());
                        values[i][19] = CardNumbers.formatCardNumberWithOwner(eventsAndFaults[i].getCardNumberCodriverSlotEnd(), deviceMaster, true);

                    } else {
                        values[i][17] = "";
                        values[i][18] = "";
                        values[i][19] = "";
                    }

                }

            }
        } else {
            // Without records the table gets ten rows of empty strings; updateDetailPanel skips
            // these because their row number cell is empty.
            values = new Object[10][colSize];
            for (int i = 0; i < colSize; i++) {
                for (int k = 0; k < 10; k++) {
                    values[k][i] = "";
                }
            }
        }

        // Every column starts with no renderer and size -1; then column 5, the hex code, gets a
        // numeric renderer and column 0 gets size 0.
        TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
        int[] columnSizes = new int[colSize];

        for (int i = 0; i < colSize; i++) {
            tableCellRenderers[i] = null;
            columnSizes[i] = (-1);

        }

        tableCellRenderers[5] = new NumericCellRenderer();
        columnSizes[0] = 0;

        ReportTableModel[] tvs = new ReportTableModel[]{new ReportTableModel(values, colHeaders)};

        if (setDataValues) {


            // The listener is added before selectRow(0), so selecting the first row can already
            // fill the detail fields.
            eventsFaultsPanel.setTableValues(tvs[0], 2, true, tableCellRenderers, columnSizes);
            eventsFaultsPanel.addSelectionListener(this);
            eventsFaultsPanel.selectRow(0);
        }

         if (print || export) {


            // buildPrintData supplies the base header map; the subheadlines add the earliest and
            // latest record times, and that one map becomes the only row of the data source.
            java.util.Hashtable printData = this.buildPrintData();

            printData.put("Subheadline1", formatDateBoundary(0));
            printData.put("Subheadline2", formatDateBoundary(1));
            Object[] data = {printData};
            dataSource = new JRMapArrayDataSource(data);
        }

        return tvs;
    }

    /**
     * Reads column 0 of the selected row, turns the one-based row number into an index, and copies
     * the record's four card slots, similar-event count and purpose into the panel. A slot whose
     * card number isFilledValue rejects is blanked, so values from a previously selected row do
     * not stay visible.
     */
    protected void updateDetailPanel() {

        Object obj = eventsFaultsPanel.getSelectedValue(0);

        // Non-string values and the blank rows of a download without records are ignored; a
        // string is taken as the one-based row number.
        if (obj instanceof String && !((String) obj).isEmpty()) {
            int eventId = Integer.parseInt((String) obj) - 1;
            // A row number past the end of the array leaves the panel unchanged.
            if (eventId < eventsAndFaults.length) {

                VuEventFaultRecord vuEventFaultRecord = eventsAndFaults[eventId];

                if (isFilledValue(vuEventFaultRecord.getCardNumberDriverSlotBegin())) {

                    eventsFaultsPanel.setDriverBeginCardHolder(CardNumbers.formatCardNumberWithOwner(vuEventFaultRecord.getCardNumberDriverSlotBegin(), deviceMaster, true));
                    eventsFaultsPanel.setDriverBeginCardNation(AnnexDescriptions.nationCode(vuEventFaultRecord.getCardNationDriverSlotBegin()));
                    eventsFaultsPanel.setDriverBeginCardNumber(CardNumbers.formatCardNumber(vuEventFaultRecord.getCardNumberDriverSlotBegin()));

                }
                else {

                    eventsFaultsPanel.setDriverBeginCardHolder("");
                    eventsFaultsPanel.setDriverBeginCardNation("");
                    eventsFaultsPanel.setDriverBeginCardNumber("");

                }

                if (isFilledValue(vuEventFaultRecord.getCardNumberDriverSlotEnd())) {

                    eventsFaultsPanel.setDriverEndCardHolder(CardNumbers.formatCardNumberWithOwner(vuEventFaultRecord.getCardNumberDriverSlotEnd(), deviceMaster, true));
                    eventsFaultsPanel.setDriverEndCardNation(AnnexDescriptions.nationCode(vuEventFaultRecord.getCardNationDriverSlotEnd()));
                    eventsFaultsPanel.setDriverEndCardNumber(CardNumbers.formatCardNumber(vuEventFaultRecord.getCardNumberDriverSlotEnd()));
                }
                else {

                    eventsFaultsPanel.setDriverEndCardHolder("");
                    eventsFaultsPanel.setDriverEndCardNation("");
                    eventsFaultsPanel.setDriverEndCardNumber("");

                }

                if (isFilledValue(vuEventFaultRecord.getCardNumberCodriverSlotBegin())) {

                    eventsFaultsPanel.setCodriverBeginCardHolder(CardNumbers.formatCardNumberWithOwner(vuEventFaultRecord.getCardNumberCodriverSlotBegin(), deviceMaster, true));
                    eventsFaultsPanel.setCodriverBeginCardNation(AnnexDescriptions.nationCode(vuEventFaultRecord.getCardNationCodriverSlotBegin()));
                    eventsFaultsPanel.setCodriverBeginCardNumber(CardNumbers.formatCardNumber(vuEventFaultRecord.getCardNumberCodriverSlotBegin()));

                } else {

                    eventsFaultsPanel.setCodriverBeginCardHolder("");
                    eventsFaultsPanel.setCodriverBeginCardNation("");
                    eventsFaultsPanel.setCodriverBeginCardNumber("");

                }

                if (isFilledValue(vuEventFaultRecord.getCardNumberCodriverSlotEnd())) {

                    eventsFaultsPanel.setCodriverEndCardHolder(CardNumbers.formatCardNumberWithOwner(vuEventFaultRecord.getCardNumberCodriverSlotEnd(), deviceMaster, true));
                    eventsFaultsPanel.setCodriverEndCardNation(AnnexDescriptions.nationCode(vuEventFaultRecord.getCardNationCodriverSlotEnd()));
                    eventsFaultsPanel.setCodriverEndCardNumber(CardNumbers.formatCardNumber(vuEventFaultRecord.getCardNumberCodriverSlotEnd()));
                } else {
                    eventsFaultsPanel.setCodriverEndCardHolder("");
                    eventsFaultsPanel.setCodriverEndCardNation("");
                    eventsFaultsPanel.setCodriverEndCardNumber("");
                }

                // Fault records have no similar-events count, so "0" is shown, as in column 6 of
                // the export rows.
                if (vuEventFaultRecord instanceof VuEventRecord)
                    eventsFaultsPanel.setSimilarEventsNumber(Integer.toString(((VuEventRecord) vuEventFaultRecord).getSimilarEventsNumber()));
                else
                    eventsFaultsPanel.setSimilarEventsNumber("0");

                eventsFaultsPanel.setRecordPurpose(bcdHelper.getRecordPurpose(vuEventFaultRecord.getRecordPurposeCode()));
            }
        }
    }

    /**
     * Builds EXP_nation_VRN_yyyyMMdd_HHmm_ViewerEventsAndFaultsMass.xls from the overview block
     * and the current time. Each character of the set space, <, >, ?, ", :, |, \, / and * then
     * becomes an underscore, so a VRN "AB 12/3" ends up as "AB_12_3".
     */
    private void buildFileName(DeviceMaster deviceMaster) throws DeviceDataException {

        OverviewBlock overview = deviceMaster.getOverview();

        if (overview != null) {

            java.text.DateFormat df = new java.text.SimpleDateFormat("yyyyMMdd_HHmm");
            this.fileName = "EXP_" + overview.getRegistrationNation() + "_" +
                    overview.getVrn() + "_" + df.format(new java.util.Date(System.currentTimeMillis())) + "_"
                    + "ViewerEventsAndFaultsMass" + ".xls";
            // replace characters that are not allowed in file names
            String str = " <>?\":|\\/*";
            for (int x = 0; x < str.length(); x++)
                this.fileName = this.fileName.replace(str.charAt(x), '_');

        }

    }

    /**
     * Returns the earliest (0) or latest (any other value) time over all records, as a medium date
     * and short time in the report locale and zone. Earliest takes each record's smaller time and
     * skips 0; latest takes the larger and skips 4294967295. For records {100, 200} and {0, 50},
     * earliest is 100 because 0 is skipped, and latest is 200.
     */
    protected String formatDateBoundary(int dateRange) {
        int noOfDatasets = eventsAndFaults.length - 1;
        long compDateVal = 0;
        long actDateValStart = 0;
        long actDateValEnd = 0;
        long actDateVal = 0;

        if (dateRange == 0) {

            // earliest time, ignoring zero values
            compDateVal = Long.MAX_VALUE;
            while (noOfDatasets >= 0) {
                actDateValStart = eventsAndFaults[noOfDatasets].getBeginTime();
                actDateValEnd = eventsAndFaults[noOfDatasets].getEndTime();
                if (actDateValStart < actDateValEnd)
                    actDateVal = actDateValStart;
                else
                    actDateVal = actDateValEnd;
                if (actDateVal < compDateVal && actDateVal != 0)
                    compDateVal = actDateVal;
                noOfDatasets--;
            }
        } else {
            // latest time, ignoring 0xFFFFFFFF values
            compDateVal = Long.MIN_VALUE;
            while (noOfDatasets >= 0) {
                actDateValStart = eventsAndFaults[noOfDatasets].getBeginTime();
                actDateValEnd = eventsAndFaults[noOfDatasets].getEndTime();
                if (actDateValStart > actDateValEnd)
                    actDateVal = actDateValStart;
                else
                    actDateVal = actDateValEnd;
                if (actDateVal > compDateVal && actDateVal != 4294967295L)
                    compDateVal = actDateVal;
                noOfDatasets--;
            }
        }

        // A bound still at its start value means no record contributed, as with an empty array, so
        // the subheadline stays blank.
        if (compDateVal == Long.MAX_VALUE || compDateVal == Long.MIN_VALUE)
            return "";

        java.text.DateFormat df = java.text.SimpleDateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, formatter.getLocale());
        df.setTimeZone(timeZone);
        return df.format(new java.util.Date(compDateVal * 1000L));

    }

    /**
     * Resolves the compiled template under the configured Jasper directory; its fields are the
     * print and export column headers.
     */
    @Override
    public Path getReportPath() {

        return DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("ViewerEventsAndFaultsMass.jasper");

    }

    /**
     * No equipment settings are supplied for this report.
     */
    @Override
    public EquipmentInfo getPrintSettings() {

        return null;
    }

    @Override
    public JRDataSource getDataSource() {
        return this.dataSource;
    }

    /**
     * Counts isExportable calls since the last prepareData, starting from -1.
     */
    int iterationCount = -1;

    // true only on the first call after prepareData()
    @Override
    public boolean isExportable() {

        // From -1, the first call makes it 0 and returns true; the second makes it 1, and every
        // later call returns false until prepareData resets it.
        iterationCount++;
        if (iterationCount < 1)
            return true;
        else
            return false;
    }

    /**
     * The data is loaded in the constructor, so this is true from the start.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Resets the counter so the next isExportable call returns true again.
     */
    @Override
    public void prepareData() {
        iterationCount = -1;
    }

    /**
     * Rebuilds the table in the layout chosen by the flags without touching the panel. In print or
     * export mode this pass also replaces dataSource, so getDataSource returns the header data of
     * the latest such call. The model reaches the template as the sub data source
     * EventsAndFaultsList.
     */
    @Override
    public Map getExtraParameters() {
        ReportTableModel tvs = this.buildTables(printing, exporting, false)[0];
        JRTableModelDataSource eventsAndFaults = new JRTableModelDataSource(tvs);
        java.util.Map params = new java.util.HashMap();

        params.put("EventsAndFaultsList", eventsAndFaults);

        return params;

    }

    /**
     * Null when no overview block was available or reading it failed.
     */
    @Override
    public String getExportFileName() {
        return this.fileName;
    }

    /**
     * Stores the flag getExtraParameters uses to select the print layout with images.
     */
    @Override
    public void setPrintEnabled(boolean print) {
        this.printing = print;
    }

    /**
     * Stores the flag getExtraParameters uses to select the export layout.
     */
    @Override
    public void setLoading(boolean export) {
        this.exporting = export;
    }

    /**
     * The report is always reported as a single page.
     */
    @Override
    public int getPageCount() {
        return 1;
    }
}

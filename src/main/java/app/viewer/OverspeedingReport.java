/*
 * Shows the overspeeding records of a vehicle unit download in a table with a detail panel, and
 * supplies the same rows to a Jasper report for printing or .xls export. The constructor loads the
 * records and builds the eight-column view table, handing it to the panel with itself as selection
 * listener; each selected row fills the card fields together with download-wide overspeeding
 * counters. getExtraParameters rebuilds the table in the nine-column print or export layout chosen
 * by setPrintEnabled and setLoading, and that same pass stores the header data getDataSource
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

import records.VuOverspeedingRecord;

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

import panels.OverspeedingPanel;

import table.NumericCellRenderer;
import app.table.ReportTableModel;

import vu.EventsFaultsData;

public class OverspeedingReport extends OverviewReport implements ListSelectionListener, ExportableReport {

    /**
     * Header data for the report, replaced by every print or export pass of buildTables and null
     * before the first one.
     */
    protected JRDataSource dataSource;


    protected OverspeedingPanel overspeedingPanel;

    protected EventsFaultsData overspeedingData;

    /**
     * Table rows in order; the row number in column 0 minus one indexes this array. A null array
     * is handled as no records.
     */
    protected VuOverspeedingRecord[] overspeedingRecords;

    protected TimeZone timeZone;

    /**
     * Set by buildFileName; stays null when there is no overview block or reading it throws.
     */
    private String fileName = null;

    private boolean printing = false, exporting = false;


    /**
     * Panel and zone must be stored before loadRecords runs, since building the table fills the
     * panel and formats times with them.
     */
    public OverspeedingReport(Translation translationInterface, DeviceMaster deviceMaster, OverspeedingPanel jPanelEventsFaultsOverspeeding, String timeZoneId) {

        super(translationInterface, deviceMaster);

        this.overspeedingPanel = jPanelEventsFaultsOverspeeding;
        this.timeZone = TimeZone.getTimeZone(timeZoneId);

        overspeedingData = deviceMaster.getEventsFaultsData();

        // If the file name cannot be built, the exception is only printed and the file name
        // stays null. The records are loaded and the panel is filled either way.
        try {
            buildFileName(deviceMaster);
        } catch (DeviceDataException ex) {
            ex.printStackTrace();

        }
        loadRecords();

    }

    /**
     * Rereads the records from the stored data, then builds the view table and pushes it into the
     * panel.
     */
    public void loadRecords() {

        overspeedingRecords = overspeedingData.getOverspeedingRecords();
        this.getTable();

    }

    public ReportTableModel getTable() {

        return buildViewTables(false, true)[0];

    }

    public ReportTableModel[] buildViewTables(boolean print, boolean setDataValues) {

        return buildTables(print, false, setDataValues);

    }

    public ReportTableModel[] buildExportTables(boolean export, boolean setDataValues) {

        return buildTables(false, export, setDataValues);

    }

    /**
     * Builds one table model: view layout with eight translated headers, or, when print or export
     * is set, nine columns named after report fields. Print and export passes also replace
     * dataSource, and setDataValues pushes the model into the panel.
     */
    public ReportTableModel[] buildTables(boolean print, boolean export, boolean setDataValues) {

        int colSize = 8;

        // Print and export add column 8, holding the card of each record.
        if (print || export)
            colSize = 9;

        String[] colHeaders = new String[colSize];
        if (!print && !export) {
            colHeaders[0] = " ";
            colHeaders[1] = translation.translate("SYMBOL");
            colHeaders[2] = translation.translate("BEGIN_TIME");
            colHeaders[3] = translation.translate("END_TIME");
            colHeaders[4] = translation.translate("DESCRIPTION");
            colHeaders[5] = translation.translate("MAX_SPEED_VALUE");
            colHeaders[6] = translation.translate("AVERAGE_SPEED_VALUE");
            colHeaders[7] = translation.translate("SIMILAR");
        } else {
            colHeaders[0] = " ";
            colHeaders[1] = "overspeedingFaultSymbol";
            colHeaders[2] = "overspeedingBeginTime";
            colHeaders[3] = "overspeedingEndTime";
            colHeaders[4] = "overspeedingDescription";
            colHeaders[5] = "overspeedingMaxSpeedValue";
            colHeaders[6] = "overspeedingAverageSpeedValue";
            colHeaders[7] = "overspeedingSimiliarEventNumber";
            colHeaders[8] = "overspeedingCardNumberSlot1Begin";
        }

        Object values[][];

        if (overspeedingRecords != null && overspeedingRecords.length > 0) {

            values = new Object[overspeedingRecords.length][colSize];
            ImageIcon icon = null;

            for (int i = 0; i < overspeedingRecords.length; i++) {

                // Every row is first filled in view form; print and export then overwrite columns
                // 1 to 3 and add column 8. Column 0 keeps the row number in export mode too.
                values[i][0] = Integer.toString(i + 1);
                values[i][1] = IconProvider.getInstance().getIcon(EventFaultType.fromCode(overspeedingRecords[i].getEventType()).getIconName());
                values[i][2] = new LocalizedCalendar(new java.util.Date(overspeedingRecords[i].getBeginTime() * 1000L), 0, formatter.getLocale(), timeZone);
                values[i][3] = new LocalizedCalendar(new java.util.Date(overspeedingRecords[i].getEndTime() * 1000L), 0, formatter.getLocale(), timeZone);
                values[i][4] = bcdHelper.getDescription(overspeedingRecords[i].getEventType());
                values[i][5] = Integer.toString(overspeedingRecords[i].getMaxSpeed());
                values[i][6] = Integer.toString(overspeedingRecords[i].getAverageSpeed());
                values[i][7] = Integer.toString(overspeedingRecords[i].getSimilarEventsNumber());

                if (print || export) {

                    if (print) {

                        icon = IconProvider.getInstance().getIcon(EventFaultType.fromCode(overspeedingRecords[i].getEventType()).getIconName());

                        // An icon with no height has nothing to draw, so the cell stays null.
                        if (icon.getIconHeight() <= 0) {
                            values[i][1] = null;
                        } else {
                            java.awt.Image image = icon.getImage();
                            values[i][1] = image;
                        }
                    } else {
                        values[i][1] = null;
                    }

                    // Print and export rows carry plain Dates; the times are seconds, multiplied
                    // by 1000L into milliseconds.
                    values[i][2] = new java.util.Date(overspeedingRecords[i].getBeginTime() * 1000L);
                    values[i][3] = new java.util.Date(overspeedingRecords[i].getEndTime() * 1000L);

                    if (isFilledValue(overspeedingRecords[i].getCardNumber())) {
                        // Nation and owner-qualified card number share one cell, joined by " / ".
                        values[i][8] = AnnexDescriptions.nationCode(overspeedingRecords[i].getCardNation()) + " / " + CardNumbers.formatCardNumberWithOwner(overspeedingRecords[i].getCardNumber(), deviceMaster, false);

                    } else {
                        values[i][8] = "";
                    }

                }

            }
        } else {
            // Without records the table gets ten rows of empty strings, so the panel shows an
            // empty grid.
            values = new Object[10][colSize];
            for (int i = 0; i < colSize; i++) {
                for (int k = 0; k < 10; k++) {
                    values[k][i] = "";
                }
            }
        }

        TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
        int[] columnSizes = new int[colSize];

        for (int i = 0; i < colSize; i++) {
            tableCellRenderers[i] = null;
            columnSizes[i] = (-1);

        }

        // Columns 5 to 7, the two speeds and the similar count, get numeric renderers; column 0
        // gets size 0 and all others -1.
        tableCellRenderers[5] = new NumericCellRenderer();
        tableCellRenderers[6] = new NumericCellRenderer();
        tableCellRenderers[7] = new NumericCellRenderer();





        columnSizes[0] = 0;

        ReportTableModel[] tvs = new ReportTableModel[]{new ReportTableModel(values, colHeaders)};

        if (setDataValues) {


            // The listener is added before selectRow(0), so selecting the first row can already
            // fill the detail fields.
            overspeedingPanel.setTableValues(tvs[0], 3, true, tableCellRenderers, columnSizes);
            overspeedingPanel.addSelectionListener(this);
            overspeedingPanel.selectRow(0);

        }

        if (print || export) {


            // buildPrintData supplies the base header map; the subheadlines add the earliest and
            // latest record times.
            java.util.Hashtable printData = this.buildPrintData();

            printData.put("Subheadline1", formatDateBoundary(0));
            printData.put("Subheadline2", formatDateBoundary(1));
            Object[] data = {printData};
            dataSource = new JRMapArrayDataSource(data);
        }

        return tvs;
    }

    /**
     * Copies the selected record's card into the panel, or blanks it when isFilledValue rejects
     * the number, and then sets the overspeeding counters.
     */
    protected void updateDetailPanel() {

        Object obj = overspeedingPanel.getSelectedValue(0);

        if (obj instanceof String) {

            String str = (String) obj;
            try {
                // The blank rows of a download without records hold "", which makes parseInt
                // throw; the catch below then leaves the panel unchanged.
                int eventId = Integer.parseInt(str) - 1;


                if (eventId < overspeedingRecords.length) {

                    VuOverspeedingRecord vuOverspeedingRecord = overspeedingRecords[eventId];


                    if (isFilledValue(vuOverspeedingRecord.getCardNumber())) {

                        overspeedingPanel.setCardIdentification(CardNumbers.formatCardNumberWithOwner(vuOverspeedingRecord.getCardNumber(), deviceMaster, false));
                        overspeedingPanel.setCardNation(AnnexDescriptions.nationCode(vuOverspeedingRecord.getCardNation()));

                    }

                    else {

                        overspeedingPanel.setCardIdentification("");
                        overspeedingPanel.setCardNation("");
                    }


                    // These three values come from the download-wide data, not from the selected
                    // record, so they are the same for every row; times are passed on in
                    // milliseconds.
                    overspeedingPanel.setFirstOverspeedSince(formatDateTime(overspeedingData.getFirstOverspeedSince() * 1000L));
                    overspeedingPanel.setLastOverspeedControlTime(formatDateTime(overspeedingData.getLastOverspeedControlTime() * 1000L));
                    overspeedingPanel.setNumberOfOverspeedSince(Integer.toString(overspeedingData.getNumberOfOverspeedSince()));
                }

            } catch (NumberFormatException e1) {
                // the selected row holds no record number
            }

        }

    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        updateDetailPanel();
    }

    protected String formatDateBoundary(int dateRange) {
        // A null record array gives -1, so both loops are skipped and an empty string is returned.
        int noOfDatasets = overspeedingRecords == null ? -1 : overspeedingRecords.length - 1;
        long compDateVal = 0;
        long actDateValStart = 0;
        long actDateValEnd = 0;
        long actDateVal = 0;
        // Earliest (0) takes each record's smaller time and skips 0; latest takes the larger and
        // skips 4294967295. Records {100, 200} and {0, 50} give 100 and 200.
        if (dateRange == 0) {

            // earliest time, ignoring zero values
            compDateVal = Long.MAX_VALUE;
            while (noOfDatasets >= 0) {
                actDateValStart = overspeedingRecords[noOfDatasets].getBeginTime();
                actDateValEnd = overspeedingRecords[noOfDatasets].getEndTime();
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
                actDateValStart = overspeedingRecords[noOfDatasets].getBeginTime();
                actDateValEnd = overspeedingRecords[noOfDatasets].getEndTime();
                if (actDateValStart > actDateValEnd)
                    actDateVal = actDateValStart;
                else
                    actDateVal = actDateValEnd;
                if (actDateVal > compDateVal && actDateVal != 4294967295L)
                    compDateVal = actDateVal;
                noOfDatasets--;
            }
        }



        if (compDateVal == Long.MAX_VALUE || compDateVal == Long.MIN_VALUE)
            return "";

        java.text.DateFormat df = java.text.SimpleDateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, formatter.getLocale());
        df.setTimeZone(timeZone);
        return df.format(new java.util.Date(compDateVal * 1000L));

    }

    /**
     * Builds EXP_nation_VRN_yyyyMMdd_HHmm_ViewerOverspeeding.xls, then replaces each character of
     * the set space, <, >, ?, ", :, |, \, / and * with an underscore, so "AB 12/3" becomes
     * "AB_12_3".
     */
    private void buildFileName(DeviceMaster deviceMaster) throws DeviceDataException {

        OverviewBlock overview = deviceMaster.getOverview();

        if (overview != null) {

            java.text.DateFormat df = new java.text.SimpleDateFormat("yyyyMMdd_HHmm");
            this.fileName = "EXP_" + overview.getRegistrationNation() + "_" +
                    overview.getVrn() + "_" + df.format(new java.util.Date(System.currentTimeMillis())) + "_"
                    + "ViewerOverspeeding" + ".xls";
            // replace characters that are not allowed in file names
            String str = " <>?\":|\\/*";
            for (int x = 0; x < str.length(); x++)
                this.fileName = this.fileName.replace(str.charAt(x), '_');

        }

    }

    @Override
    public Path getReportPath() {

        // Resolves the compiled template under the configured Jasper directory; its fields are the
        // print and export column headers.
        return DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("ViewerOverspeeding.jasper");

    }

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

        // The first call after a reset reaches 0 and returns true; every later call returns false
        // until prepareData sets -1 again.
        iterationCount++;
        if (iterationCount < 1)
            return true;
        else
            return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void prepareData() {
        // Resets the counter so the next isExportable call returns true.
        iterationCount = -1;
    }

    @Override
    public Map getExtraParameters() {
        // Rebuilds the table in the flagged layout without touching the panel; in print or export
        // mode this also replaces dataSource.
        ReportTableModel tvs = this.buildTables(printing, exporting, false)[0];
        JRTableModelDataSource overspeeding = new JRTableModelDataSource(tvs);
        java.util.Map params = new java.util.HashMap();

        // The model reaches the template as the sub data source OverSpeedingList.
        params.put("OverSpeedingList", overspeeding);

        return params;
    }

    @Override
    public String getExportFileName() {
        // Null when no overview block was available or reading it failed.
        return this.fileName;
    }

    @Override
    public void setPrintEnabled(boolean print) {
        this.printing = print;
    }

    @Override
    public void setLoading(boolean export) {
        // Stores the flag getExtraParameters uses to select the export layout.
        this.exporting = export;
    }

    @Override
    public int getPageCount() {
        return 1;
    }
}

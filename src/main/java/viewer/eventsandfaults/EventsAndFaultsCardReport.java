/*
 * Turns the card's event and fault records into a table for the screen, printing and spreadsheet
 * export. The constructor joins the event records and fault records into one array, builds the
 * export file name and fills the panel through refresh. buildTableViews is the one place rows are
 * made: on screen it gives six columns of icons and localized calendars, and for print or export
 * it gives seven columns of images, Dates and registration text, plus Jasper parameters. The print
 * and export flags set from outside choose which form getExtraParameters produces.
 */
package viewer.eventsandfaults;

import app.card.CardNumbers;
import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.report.CardReport;
import app.report.ExportableReport;

import cardrecords.CardEventFaultRecord;

import card.CardDataInterface;

import app.i18n.Translation;
import translation.EventFaultType;

import equipment.EquipmentInfo;

import calendar.LocalizedCalendar;

import errors.CardDataException;

import app.card.ef.EfIdentification;

import card.CardHolderIdentification;

import app.form.theme.AnnexDescriptions;

import panels.EventsFaultsPanel;

import dordalia.ui.IconProvider;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import app.table.ReportTableModel;
import table.NumericCellRenderer;

public class EventsAndFaultsCardReport extends CardReport implements ListSelectionListener, ExportableReport {

    /**
     * Starts as an empty array, so a failed card read in the constructor leaves zero records (or
     * events only) rather than null.
     */
    protected CardEventFaultRecord[] cardEventFaults = new CardEventFaultRecord[0];
    /**
     * Set only by a print or export build; null until one has run.
     */
    protected JRDataSource dataSource;
    protected EventsFaultsPanel eventsFaultsPanel;
    protected TimeZone timeZone;
    private Hashtable parameters;
    private String exportFileName = null;
    /**
     * Set through setPrintEnabled and setLoading, and read only by getExtraParameters.
     */
    private boolean print = false;
    private boolean export = false;

    public EventsAndFaultsCardReport(Translation translation, CardDataInterface cardDataInterface, EventsFaultsPanel eventsFaultsPanel, String timeZoneId) {
        super(translation, cardDataInterface);
        this.eventsFaultsPanel = eventsFaultsPanel;
        
        timeZone = TimeZone.getTimeZone(timeZoneId);
        
        try {
            cardEventFaults = cardDataInterface.getEventsData().getEventRecords();
            
            CardEventFaultRecord[] tempCardFaults = cardDataInterface.getFaultsData().getFaultRecords();

            // Events come first and faults after them; the 1-based numbers in table column 0 index
            // this joined array, and onEventSelected relies on that order.
            cardEventFaults = (CardEventFaultRecord[]) concatArrays(cardEventFaults, tempCardFaults);
            
            buildExportFileName(cardDataInterface);
            
            refresh();
        }
        catch (CardDataException ex) {
            // refresh still runs after a failed read, so the panel shows whatever was loaded, or
            // the blank padding rows.
            ex.printStackTrace();
            // Keeps getExportFileName from returning null when the name could not be built.
            if (exportFileName == null) {
                exportFileName = "";
            }
            refresh();
        }
    }
    
    protected void refresh() {
        getTableView();
    }

    /**
     * Screen form: not for print, and pushes the model into the panel; only the single model in
     * the array is used.
     */
    public ReportTableModel getTableView() {
        return getTableViews(false, true)[0];
    }

    public ReportTableModel[] getTableViews(boolean print, boolean setDataValues) {
        return buildTableViews(print, false, setDataValues);
    }

	public ReportTableModel[] getExportTableViews(boolean export,
			boolean setDataValues) {
		return buildTableViews(false, export, setDataValues);
	}
    
	public ReportTableModel[] buildTableViews(boolean print,
			boolean export, boolean setDataValues) {
        Object[][] values = null;
        // The seventh column, nation and vehicle registration, exists only in print and export
        // output.
        int colSize = 6;
        if(print || export){
        	colSize = 7;
        }
        String[] colHeaders = new String[colSize];
        colHeaders[0] = " ";
        colHeaders[1] = translation.translate("SYMBOL");
        colHeaders[2] = translation.translate("BEGIN_TIME");
        colHeaders[3] = translation.translate("END_TIME");
        colHeaders[4] = translation.translate("DESCRIPTION");
        colHeaders[5] = translation.translate("CODE");
        
        // For print or export the headers become fixed field names instead of translated text,
        // because a JRTableModelDataSource exposes each column under its header name.
        if(print || export){
            colHeaders[0] = " ";
            colHeaders[1] = "eventFaultSymbol";
            colHeaders[2] = "eventFaultBeginTime";
            colHeaders[3] = "eventFaultEndTime";
            colHeaders[4] = "eventFaultDescription";
            colHeaders[5] = "eventFaultType";
            colHeaders[6] = "vehicleRegistrationNumber";
        }
        
        if ( 
            cardEventFaults != null &&
            cardEventFaults.length > 0
        ) {
            // A first pass counts the usable records so the row array can be sized exactly.
            int count = 0;

            for (int i=0; i<cardEventFaults.length; i++) {
                // A record whose begin and end times are both zero is treated as an empty slot and
                // gets no row.
                if ( cardEventFaults[i].getBeginTime() != 0 || 
                     cardEventFaults[i].getEndTime() != 0 
                ) {
                    count++;
                }
            }

            javax.swing.ImageIcon icon = null;

            values = new Object[count][colSize];

            count = 0;

            for (int i=0; i<cardEventFaults.length; i++) {
                if ( cardEventFaults[i].getBeginTime() != 0 || 
                     cardEventFaults[i].getEndTime() != 0 
                ) {
                    // Holds the record's position in the joined array, not the row number: if the
                    // second of three records is empty, the rows read "1" and "3".
                    values[count][0] = Integer.toString(i+1);

                    // 0xffffffff marks a time that is not set
                    if (!print && !export) {
                        values[count][1] = 
                            IconProvider.getInstance().getIcon(
                                EventFaultType.fromCode(cardEventFaults[i].getEventType()).getIconName()
                            );
                            // An unset begin time falls back to the end time; if both are unset,
                            // the begin value is used anyway.
                            if (cardEventFaults[i].getBeginTime() != 0xffffffffL){
                                values[count][2] = new LocalizedCalendar(new java.util.Date(1000 * cardEventFaults[i].getBeginTime()), 0, formatter.getLocale(), timeZone);
                            }
                            else if (cardEventFaults[i].getEndTime() != 0xffffffffL){
                                values[count][2] = new LocalizedCalendar(new java.util.Date(1000 * cardEventFaults[i].getEndTime()), 0, formatter.getLocale(), timeZone);
                            }
                            else{
                                values[count][2] = new LocalizedCalendar(new java.util.Date(1000 * cardEventFaults[i].getBeginTime()), 0, formatter.getLocale(), timeZone);
                            }
                            if (cardEventFaults[i].getEndTime() != 0xffffffffL){
                                values[count][3] = new LocalizedCalendar(new java.util.Date(1000 * cardEventFaults[i].getEndTime()), 0, formatter.getLocale(), timeZone);
                            }
                            else{
                                // On screen a missing end time shows as an empty string.
                                values[count][3] = "";
                            }
                    }
                    else {
                    	// print/export: render no LocalizedCalendar but java.util.Date only!
                        if(print){
                            // Printing needs an AWT Image rather than a Swing icon; an icon whose
                            // height is not positive gives no image.
                            icon = IconProvider.getInstance().getIcon(
                                EventFaultType.fromCode(cardEventFaults[i].getEventType()).getIconName()
                            );
                            if (icon.getIconHeight() <= 0)
                                values[count][1] = null;
                            else {
                                java.awt.Image image = icon.getImage();
                                values[count][1] = image;
                            }
                        }else{
                            // Export output carries no symbol.
                            values[count][1] = null;
                        }
                        // Card times are seconds, so they are multiplied by 1000 for Date:
                        // 1,000,000,000 s becomes 1,000,000,000,000 ms.
                        if (cardEventFaults[i].getBeginTime() != 0xffffffffL)
                            values[count][2] = new java.util.Date(1000 * (long)cardEventFaults[i].getBeginTime());
                        else if (cardEventFaults[i].getEndTime() != 0xffffffffL)
                            values[count][2] = new java.util.Date(1000 * (long)cardEventFaults[i].getEndTime());
                        else
                            values[count][2] = new java.util.Date(1000 * (long)cardEventFaults[i].getBeginTime());
                        if (cardEventFaults[i].getEndTime() != 0xffffffffL)
                            values[count][3] = new java.util.Date(1000 * (long)cardEventFaults[i].getEndTime());
                        else {
                            // Print and export use null where the screen uses an empty string.
                            values[count][3] = null;
                        }
                    }
                    values[count][4] = bcdHelper.getDescription(cardEventFaults[i].getEventType());
                    // The event type as two upper-case hex digits, e.g. 10 gives "0A".
                    values[count][5] = String.format("%02X",(int)cardEventFaults[i].getEventType());
                    if(print || export){
                        values[count][6] = AnnexDescriptions.nationCode(cardEventFaults[i].getNationCode()) + " / " + cardEventFaults[i].getVehicleRegistration();
                    }
                    count++;
                }
            }
        }

        // With no usable record the table still gets ten rows of empty strings; onEventSelected
        // skips them because their text is blank.
        if (values == null || values.length == 0) {
            values = new Object[10][colSize];

            for (int i=0; i<colSize; i++) {
                for (int k=0; k<10; k++) {
                    values[k][i] = "";
                }
            }
        }

        // Every column starts with no renderer and size -1; only the code column and the
        // row-number column are then set.
        TableCellRenderer[] tableCellRenderers = new TableCellRenderer[colSize];
        int[]               columnSizes        = new int[colSize];
        
        for (int i=0; i<colSize; i++) {
            tableCellRenderers[i] = null;
            columnSizes[i]        = -1;
        }
        
        tableCellRenderers[5] = new NumericCellRenderer();
        columnSizes[0]        = 0;

        ReportTableModel[] tvs = { 
            new ReportTableModel(values, colHeaders)
        };
        
        // Only when asked does the model go to the panel, with this object listening for
        // selections and the first row selected.
        if(setDataValues){
            eventsFaultsPanel. 
                setTableValues(
                    tvs[0], 
                    2,
                    true,
                    tableCellRenderers, 
                    columnSizes
                );
        
        
            eventsFaultsPanel.
                addSelectionListener(this);
        
        
            eventsFaultsPanel. 
                selectRow(0);
        }
        
        // The superclass map is extended with the oldest and latest record dates and wrapped as a
        // single-record data source for the report header.
        if(print || export){
            // create jasper parameters
            parameters = super.buildCardPrintData();

            parameters.put("Subheadline1",formatDateBoundary(0));
            parameters.put("Subheadline2",formatDateBoundary(1));

            Object data[] = { parameters };

            dataSource = new  JRMapArrayDataSource(data);
        }

        return tvs;
    }

    /**
     * Reads column 0 of the selected row, turns it back into an index in the joined array and
     * shows that record's nation and registration; blank padding rows are skipped and non-numeric
     * text is only logged.
     */
    protected void onEventSelected() {
        try
        {
            Object object = eventsFaultsPanel.getSelectedValue(0);
            
            if (object instanceof String) 
            {
                String text = (String) object;
                
                if ( text.trim().length() > 0 ) 
                {
                    int eventId = Integer.parseInt(text) - 1;
                    
                    if (eventId < cardEventFaults.length) 
                    {
                        CardEventFaultRecord event = cardEventFaults[eventId];
                        
                        eventsFaultsPanel.setNationText( AnnexDescriptions.nationCode(event.getNationCode()));
                        eventsFaultsPanel.setVehicleRegistrationText( event.getVehicleRegistration());
                    }
                }
            }
         }
         catch (NumberFormatException ex ) 
        {
            ex.printStackTrace();
         }
    }
    
    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
    	onEventSelected();
    }
    
    /**
     * Gives the oldest date for 0 and the latest for any other value, scanning the records from
     * last to first. The oldest takes each record's smaller time and ignores zero, so a record
     * with begin 0 and end 500 adds nothing. The latest takes the larger time and ignores
     * 0xffffffff, so begin 500 with end 0xffffffff adds nothing.
     */
    private String formatDateBoundary(int dateRange){
        int noOfDatasets = cardEventFaults.length - 1;
        long compDateVal = 0;
        long actDateVal = 0;
        long actDateValStart = 0;
        long actDateValEnd = 0;
        
        if(dateRange == 0){ // find oldest date
            compDateVal = Long.MAX_VALUE;
            while (noOfDatasets >= 0){
                actDateValStart = cardEventFaults[noOfDatasets].getBeginTime();
                actDateValEnd = cardEventFaults[noOfDatasets].getEndTime();
                // choose the SMALLER of both
                if (actDateValStart < actDateValEnd){
                    actDateVal = actDateValStart;
                } else {
                    actDateVal = actDateValEnd;
                }
                // if the date is smaller AND NOT 0x00000000L, then use it as the oldest value
                if (actDateVal < compDateVal && actDateVal != 0){
                    compDateVal = actDateVal;
                }
                noOfDatasets--;
            }
        } else { // find latest date
            compDateVal = Long.MIN_VALUE;
            while (noOfDatasets >= 0){
                actDateValStart = cardEventFaults[noOfDatasets].getBeginTime();
                actDateValEnd = cardEventFaults[noOfDatasets].getEndTime();
                // choose the GREATER of both
                if (actDateValStart > actDateValEnd){
                    actDateVal = actDateValStart;
                } else {
                    actDateVal = actDateValEnd;
                }
                // if the date is greater AND NOT 4294967295 [0xffffffffL], then use it as the latest value
                if (actDateVal > compDateVal && actDateVal != 0xffffffffL){
                    compDateVal = actDateVal;
                }
                noOfDatasets--;
            }
        }
        // An untouched sentinel means no record qualified, including an empty array, and the
        // subheadline is left blank.
        if (compDateVal == Long.MAX_VALUE || compDateVal == Long.MIN_VALUE) {
            return "";
        }
        DateFormat df = null;
        // Medium date and short time in the formatter's locale, shown in the report's time zone.
        df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, formatter.getLocale());
        df.setTimeZone(timeZone);
        return df.format(new Date(compDateVal * 1000));
    }
    
    private void buildExportFileName(CardDataInterface cardDataInterface) throws CardDataException{
        EfIdentification efIdentification = cardDataInterface.getEfIdentification();
        // No zone is set, so the stamp uses the JVM default zone, not the report's timeZone.
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
        
        exportFileName = "";
        if(efIdentification != null){
            exportFileName = "EXP_" + efIdentification.getHolderSurname() + "_" + 
                            efIdentification.getHolderFirstNames() + "_" +
                            CardNumbers.formatEfIdentification(efIdentification) + "_" +
                            df.format(new Date(System.currentTimeMillis())) + "_" +
                            "ViewerEventsAndFaultsCard" + ".xls";
            
            String str = " <>?\":|\\/*";
            for (int x = 0; x < str.length(); x++) {
                exportFileName = exportFileName.replace(str.charAt(x), '_');
            }
        }
        
        CardHolderIdentification efWorkshopIdentification = cardDataInterface.getWorkshopIdentification();
        if(efWorkshopIdentification != null){
            exportFileName = "EXP_" + efWorkshopIdentification.getHolderSurname() + "_" + 
                            efWorkshopIdentification.getHolderFirstNames() + "_" +
                            CardNumbers.formatCardIdentification(efWorkshopIdentification) + "_" +
                            df.format(new Date(System.currentTimeMillis())) + "_" +
                            "ViewerEventsAndFaultsCard" + ".xls";
            
            String str = " <>?\":|\\/*";
            for (int x = 0; x < str.length(); x++) {
                exportFileName = exportFileName.replace(str.charAt(x), '_');
            }
        }
    }

	@Override
	public Path getReportPath() {
		// The compiled template is looked up under the Jasper directory from the runtime
		// configuration.
		return DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve(
				"ViewerEventsAndFaultsCard.jasper");
	}

	@Override
	public EquipmentInfo getPrintSettings() {
		return null;
	}

	@Override
	public JRDataSource getDataSource() {
		return dataSource;
	}
	
	int rowIndex = -1;
	// true only on the first call after prepareData()
	@Override
	public boolean isExportable() {
		// Goes -1→0 on the first call, which returns true, and 0→1 on the next, which returns
		// false.
		rowIndex++;
		return rowIndex < 1;
	}

	@Override
	public boolean isReady() {
		return true;
	}
	
	@Override
	public void prepareData() {
		// Must be called before each export so isExportable allows exactly one pass again.
		rowIndex = -1;
	}	
	
	@Override
	public Map getExtraParameters() {
		// Builds the rows again in the current print or export form without touching the panel,
		// and in those forms also renews dataSource and parameters. The rows are handed over as
		// the sub-data source "EventsAndFaultsCardList".
		ReportTableModel tvs[] = 
				buildTableViews(print, export, false);
		JRTableModelDataSource EventsAndFaultsDS = new JRTableModelDataSource(tvs[0]);
		Map extraParameterMap = new HashMap();
		extraParameterMap.put("EventsAndFaultsCardList", EventsAndFaultsDS);
		return extraParameterMap;
	}

	@Override
	public String getExportFileName() {
		return exportFileName;
	}

	@Override
	public void setPrintEnabled(boolean value) {
		print = value;
		
	}

	@Override
	public void setLoading(boolean value) {
		// Stores the value as the export flag, which getExtraParameters passes as buildTableViews'
		// export argument.
		export = value;
	}

	@Override
	public int getPageCount() {
		// All output is reported as a single page.
		return 1;
	}
}

/*
 * Reads a UTF-16 text export whose first four lines name the format, its version, the header line
 * index and the data start line. It cuts each data line into fixed-width columns, taking the
 * widths from the header line. A background thread then turns each row into a Calibration,
 * serialises it with InspectionRequest and hands the string to OfflineReportStore. parseFile must
 * run before start, because start launches the worker only when rows exist. The rows list and the
 * cancelled flag are shared between the calling thread and the worker.
 */
package workshop.report;

import app.config.ConfigType;
import app.config.Configuration;
import app.core.DriveManager;
import app.data.Calibration;
import card.workshop.WorkshopCardManager;
import identification.Identification;

import java.awt.Component;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * The single worker Thread is created in the constructor, so start can launch it only once per
 * instance; a second Thread.start would throw IllegalThreadStateException.
 */
public class DordaLiaExporter implements Runnable 
{
	/**
	 * ERROR_GENERAL is the starting value and is returned when an exception escapes parsing or the
	 * data start line is negative.
	 */
	public enum ParseResult
	{
	    PARSING_OK,
	    ERROR_GENERAL,
	    ERROR_WRONG_FILE_FORMAT,
	    ERROR_WRONG_FILE_VERSION;
	    
	    /**
	     * Returns a separate copy of the constants array, so callers can change it freely.
	     */
	    public static ParseResult[] copyValues() 
	    {
	        return values().clone();
	    }
	}
	/**
	 * Any other declared version yields ERROR_WRONG_FILE_VERSION.
	 */
	private static final int SUPPORTED_FILE_VERSION		  = 1;	
			
	/**
	 * Set from the FILEVERSION line even when that version is rejected, so getFileVersion reports
	 * what the file declared; stays 0 if no parse got that far.
	 */
	private int           fileVersion            = 0;
    /**
     * One list of trimmed column strings per data line; filled by loadRows and read by the worker
     * in run.
     */
    private ArrayList<ArrayList<String>> rows    = new ArrayList<>();
    private OfflineReportStore sink;
    private Thread        worker;    
    private ProgressDialog progress;
    
    /**
     * Written by the calling thread in start and polled by the worker loop, hence volatile.
     */
    private volatile Boolean cancelled           = false;
    
    /**
     * Read once at construction; when null, buildCalibrationData returns null for every row and
     * nothing is saved.
     */
    private Identification config                = null;
    /**
     * Used only by splitLine, so it splits the preamble and header lines; data lines are cut by
     * width instead.
     */
    private String        separator              = "\t";
    private String		  workshopId;    
    
    public DordaLiaExporter (Component owner)
    {    	
        config = WorkshopCardManager.getIdentification();
        sink = new OfflineReportStore();        
     	progress    = new ProgressDialog (owner);
     	// The default is used both when the key is absent and when it is configured as an empty
     	// string.
     	workshopId = DriveManager.getInstance().getConfig(ConfigType.DORDALIA).getStringOrDefault("workshop.id", "########");
     	if (workshopId.isEmpty())
     		workshopId = "########";
     	worker = new Thread(this);
     	worker.setName("DordaLia - KipasData");
    }  
  
    public void start ()
    {
        // With no parsed rows, no thread is started and no dialog is shown.
        if (rows.size() > 0)
        {            
            worker.start ();          
            
            // The return code is read only after showDialog returns.
            progress.showDialog();
            
            // return code 2: the user cancelled the export
            if (progress.getReturnCode() == 2)
            {
                cancelled = true;
                try
                {
                    // Waits at most one second; the worker sees the flag only after finishing its
                    // current row.
                    worker.join(1000);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
            }         
        }     
    }
    
    public ParseResult parseFile (File csvFile)
    {   
        ParseResult   result              = ParseResult.ERROR_GENERAL;     
        int           dataStartLine       = -1;
        int           headerLine          = -1;
        ArrayList<String> token           = null;
        int[]         rowWidth            = null;     
        
        rows.clear();
                
        try
        {
        	// A read or decoding failure lands in the catch below and leaves ERROR_GENERAL.
        	List<String> lines = Files.readAllLines(csvFile.toPath(), Charset.forName("UTF-16"));
        	
            // check file signature
        	token = splitLine(lines.get(0));
            if (token != null && token.size() > 0 && token.get(0).equalsIgnoreCase("KIPASDATAEXPORT"))
            {
                // read file version
            	token = splitLine(lines.get(1));
                if (token != null && token.size() > 0 && token.get(0).equalsIgnoreCase("FILEVERSION"))
                {
                	// A missing or non-numeric second token throws, and the result becomes
                	// ERROR_GENERAL rather than ERROR_WRONG_FILE_FORMAT.
                	fileVersion = Integer.parseInt(token.get(1));
                    if (fileVersion == SUPPORTED_FILE_VERSION)
                    {                      
                        // read header line number
                    	token = splitLine(lines.get(2));
                        if (token != null && token.size() > 0 && token.get(0).equalsIgnoreCase("HEADER_LINE"))
                        {                            
                            // Both line numbers are zero-based indexes into lines.
                            headerLine = Integer.parseInt(token.get(1));
                            // read data start line number
                            token = splitLine(lines.get(3));
                            if(token != null && token.size() > 0  && token.get(0).equalsIgnoreCase("DATASTART_LINE"))
                            {
                                dataStartLine = Integer.parseInt(token.get(1));
                                token = splitLine(lines.get(headerLine));
                                // Each header token's trimmed length becomes its column's width,
                                // e.g. header "VIN\tVRN" gives widths {3, 3}.
                                rowWidth = new int[token.size()];
                                for (int i = 0; i < token.size(); i++)
                                    rowWidth[i] = token.get(i).length();                                
                                // lines.get(headerLine) has already succeeded here, so in practice
                                // only a negative data start line is rejected, leaving
                                // ERROR_GENERAL.
                                if (headerLine > -1 && dataStartLine > -1)
                                {
                                	loadRows (lines, headerLine, dataStartLine, rowWidth);
                                    
                                    // parsing finished
                                    result = ParseResult.PARSING_OK;
                                }
                            }
                            else
                                result = ParseResult.ERROR_WRONG_FILE_FORMAT;                            
                        }
                        else
                            result = ParseResult.ERROR_WRONG_FILE_FORMAT;
                    }
                    else
                        result = ParseResult.ERROR_WRONG_FILE_VERSION;
                }
                else
                    result = ParseResult.ERROR_WRONG_FILE_FORMAT;
            }
            else 
            	result = ParseResult.ERROR_WRONG_FILE_FORMAT;
        }
        catch (Exception ex)
        {
            ex.printStackTrace ();        
        }
        return result;
    }
    
    /**
     * Version read by the last parseFile that reached the FILEVERSION line, or 0.
     */
    public int getFileVersion()
    {
    	return fileVersion;    	
    }
    
    @Override
    public void run() 
    {        
    	int errorCount = 0;
        try
        {            
            // The range is 0 to rows.size(), while setValue receives the row index, so the last
            // value shown is size - 1.
            progress.setMinimum(0);
            progress.setMaximum(rows.size());
            
            // One request builder serves all rows.
            InspectionRequest parser = new InspectionRequest(3);        	
            
            for (int i = 0; i < rows.size(); i++)
            {
            	try
            	{	  
            		// A null result (row too short or no identification) saves nothing, but
            		// progress still advances.
            		Calibration calibrationData = buildCalibrationData(i);
                
            		if (calibrationData != null)
            		{ 
            			String json = parser.getSaveRequest(workshopId, calibrationData);
            			sink.save(json);            		
            		}
                
            		progress.setValue (i);

            		// Checked after the current row is saved and reported, so a cancelled export
            		// keeps every row handled so far.
            		if (cancelled) break;
            	}
            	catch (Exception ex)
            	{
            		// A failing row, e.g. an unparsable date, is logged and skipped, and the loop
            		// goes on with the next row.
            		ex.printStackTrace();
            		++errorCount;
            	}                
            }            
        }
        catch (Exception ex)
        {
            ex.printStackTrace ();
        }          
        
        // Reached whether the loop finished, was cancelled or failed, so the dialog always closes.
        progress.close();
    }
    
    private ArrayList<String> splitLine (String line)
    {
        // With returnDelims false, adjacent separators collapse and empty fields vanish: "A\t\tB"
        // gives [A, B].
        StringTokenizer token = new StringTokenizer(line, separator, false);
        ArrayList<String> tokens = new ArrayList<>();
        while (token.hasMoreTokens())
            tokens.add (token.nextToken().trim());
        return tokens;
    }
    
    /**
     * Each column takes its width in characters and then skips one separator character. With
     * widths {3, 3}, stringEnd goes -1 to 3 (substring 0..3), then stringStart is 4 and stringEnd
     * becomes 7 (substring 4..7). A line too short for all widths throws
     * StringIndexOutOfBoundsException, which parseFile reports as ERROR_GENERAL.
     */
    private void loadRows (List data, int headerLine, int dataStartLine, int[] lineWidth)
    {
        int x = 0,
            stringStart = 0,
            stringEnd = -1;
        
        String fileLine, token;
        ArrayList<String> tokens;        
        // read data rows, skipping the last two lines
        for (int i = dataStartLine; i < data.size() - 2; i++)
        {
        	// The raw list is cast per element, since loadRows takes an untyped List.
        	fileLine = (String) data.get(i);
        	stringStart = 0;
            stringEnd = -1;
            tokens = new ArrayList<>();
            for (x = 0; x < lineWidth.length; x++)
            {
                stringEnd += lineWidth[x] + 1;
                token = fileLine.substring(stringStart, stringEnd);
                tokens.add (token.trim());
                stringStart = stringEnd + 1;
            }
            rows.add (tokens);        	
        }    	
    }
    
    /**
     * Workshop fields are read from the DORDALIA configuration on every call. Missing keys
     * become empty strings.
     */
    private Calibration buildCalibrationData(int index) throws Exception
    {
    	Calibration calibrationData = null;
        String  workshopPlomeNo;
        
        DriveManager driveManager = DriveManager.getInstance();              
        Configuration configuration = driveManager.getConfig(ConfigType.DORDALIA);
        
    	workshopPlomeNo			= configuration.getStringOrDefault("workshop.calibration.sealnumber", "");
		String workshopName 	= configuration.getStringOrDefault("workshop.calibration.workshopName", "");
		String workshopCountry 	= configuration.getStringOrDefault("workshop.calibration.workshopCountry", "");
		String workshopZip 		= configuration.getStringOrDefault("workshop.calibration.workshopZip", "");
        String workshopCity 	= configuration.getStringOrDefault("workshop.calibration.workshopCity", "");
        String workshopStreet 	= configuration.getStringOrDefault("workshop.calibration.workshopAddress", "");
        String workshopPhone 	= configuration.getStringOrDefault("workshop.calibration.workshopPhone", "");
        String workshopFax 		= configuration.getStringOrDefault("workshop.calibration.workshopFax", "");
        String workshopEmail 	= configuration.getStringOrDefault("workshop.calibration.workshopEmail", "");                 
        
        // Skip rows with fewer than 21 columns
        if (config != null && rows.get(index).size() > 20)
        {              
        	String vin 				= rows.get(index).get(1);
        	String vrn 				= rows.get(index).get(2);
        	String manufacturer 	= rows.get(index).get(3);
        	String type_ 			= rows.get(index).get(4);
        	// Two adjacent columns are joined with no separator, e.g. "Main" + "St 5" gives
        	// "MainSt 5"; the owner address below is built the same way.
        	String ownerCompany 	= rows.get(index).get(5) + rows.get(index).get(6);
        	// The literal CARARRANGEMENT in column 7, in any case, yields an empty owner name.
        	String ownerName 		= rows.get(index).get(7).equalsIgnoreCase("CARARRANGEMENT") ? "" : rows.get(index).get(7);
        	String ownerAddress 	= rows.get(index).get(8) + rows.get(index).get(9);
        	String ownerZip 		= rows.get(index).get(10);
        	String ownerCity 		= rows.get(index).get(11);
        	String ownerCountry 	= rows.get(index).get(12);
        	String ownerPhone 		= rows.get(index).get(13);
        	String ownerFax 		= rows.get(index).get(14);
        	String ownerMail 		= rows.get(index).get(15);
        	String techName 		= rows.get(index).get(16);
        	
        	String workshopCardAddress = config.getCardAddress();
        	String techCardNumber = config.getCardId();        	
        	// Card IDs of 16 or more characters are cut to their first 14; IDs of 15 characters or
        	// fewer are kept as they are.
        	if ((techCardNumber.length() > 14) && (techCardNumber.length() >= 16))
        		techCardNumber = config.getCardId().substring(0, 14);

        	long inspDate = 0;        	
        	int reason = 0;
        	String date = rows.get(index).get(18);                
            // Column 18 is read as UTC and converted to epoch seconds, e.g. "1970-01-02 00:00:00"
            // gives 86400. A ParseException propagates to the per-row catch in run.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date convDate = format.parse(date);
            inspDate = convDate.getTime()/1000;
                        
            String tachoSerialNo 		= rows.get(index).get(19);
            String tachoProductKey 		= rows.get(index).get(20);
            String tachoBrand	 		= "";
            String sensorManufacturer 	= "";
            String sensorSerialNo 		= "";
            // True only when column 20 is exactly "1"; the same column also supplies the tacho
            // product key.
            boolean isAnalog 			= rows.get(index).get(20).equals("1");            
 
            calibrationData = new Calibration (isAnalog);
            
            calibrationData.getEnvironmentSection().setVin(vin.trim());
            calibrationData.getEnvironmentSection().setVrn(vrn.trim());
            calibrationData.getEnvironmentSection().setManufacturer(manufacturer);
            calibrationData.getEnvironmentSection().setVehicleType(type_);
        
            calibrationData.getWeightSection().setCompany(ownerCompany);
            calibrationData.getWeightSection().setName(ownerName);
            calibrationData.getWeightSection().setAddress(ownerAddress);
            calibrationData.getWeightSection().setZip(ownerZip);
            calibrationData.getWeightSection().setCity(ownerCity);
            calibrationData.getWeightSection().setCountry(ownerCountry);
            calibrationData.getWeightSection().setPhone(ownerPhone);
            calibrationData.getWeightSection().setFax(ownerFax);
            calibrationData.getWeightSection().setEmail(ownerMail);

            calibrationData.getMeasurementSection().setCompany(workshopName);
            calibrationData.getMeasurementSection().setSeal(workshopPlomeNo);
            calibrationData.getMeasurementSection().setCardNumber(techCardNumber);
            calibrationData.getMeasurementSection().setAddress(workshopCardAddress);
            calibrationData.getMeasurementSection().setTechnicianName(techName);
            calibrationData.getMeasurementSection().setStreet(workshopStreet);
            calibrationData.getMeasurementSection().setZip(workshopZip);
            calibrationData.getMeasurementSection().setCity(workshopCity);
            calibrationData.getMeasurementSection().setCountry(workshopCountry);
            calibrationData.getMeasurementSection().setPhone(workshopPhone);
            calibrationData.getMeasurementSection().setFax(workshopFax);
            calibrationData.getMeasurementSection().setEmail(workshopEmail);    

            calibrationData.setOldTimeValue(inspDate);
            // The report serial, remarks, reason, tacho brand and sensor fields are filled with
            // the fixed values declared above, not from the row.
            calibrationData.getLimitSection().setReportSerialNo("#######");
            calibrationData.getLimitSection().setRemarks("");
            calibrationData.getLimitSection().setReason(reason);
            calibrationData.getEnvironmentSection().getTacho().setBrand(tachoBrand);
            calibrationData.getEnvironmentSection().getTacho().setTachoType(tachoProductKey);
            calibrationData.getEnvironmentSection().getTacho().setTachoNumber(tachoSerialNo);
            calibrationData.getEnvironmentSection().getSensor().setManufacturer(sensorManufacturer);
            calibrationData.getEnvironmentSection().getSensor().setSerialNo(sensorSerialNo);    
        }
        return calibrationData;
    }
}

/*
 * Turns raw numeric codes into display text. Nation and region ids become short codes, and
 * equipment, card, calibration, activity, slot, event and purpose ids become resource-bundle keys
 * that are then resolved to localized text. A single lazily created instance holds the shared
 * bundle, so setLocale changes the language for every caller of getInstance. Most lookups index a
 * fixed key array by the numeric id, while event types go through a table filled once in the
 * constructor. Manufacturer lookups are static and return fixed, unlocalized strings.
 */
package app.form.theme;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class AnnexDescriptions
{
  /**
   * Indexed directly by the numeric nation id, so order matters: id 0 maps to the empty code and
   * id 3 to "AND". Ids 55 and above fall outside the array and are handled separately by
   * nationCode.
   */
  public final static String[] nationCodes = {  "","A", "AL", "AND", "ARM","AZ", "B", "BG", "BIH","BY", "CH", "CY", "CZ", 
    "D","DK", "E", "EST","F", "FIN", "FL", "FR","UK", "GE", "GR",  "H","HR", "I", "IRL",
    "IS", "KZ", "L","LT", "LV", "M", "MC","MD", "MK", "N", "NL", 
    "P", "PL", "RO","RSM", "RUS","S","SK", "SLO", "TM", "TR", "UA", 
    "V", "YU", "MNE","SRB", "UZ"
   };
  
  /**
   * Indexed by region id; entry 0 is never returned because regionCode only accepts ids from 1 to
   * 17.
   */
  private final static String[] regionCodes = { "","AN", "AR","AST", "C", "CAT", "CL", "CM", "CV", "EXT", "G", "IB", "IC",
    "LR", "M",  "MU", "NA",  "PV" };  
  /**
   * Position equals the equipment type id. Shared by equipmentTypeName and cardTypeName, which
   * differ only in how they treat id 0 and out-of-range ids.
   */
  private final static String[] equipmentTypes = { "RESERVED", "DRIVER_CARD", "WOKSHOP_CARD","CONTROL_CARD","COMPANY_CARD","MANUFACTURING_CARD",
    "VEHICLE_UNIT","MOTION_SENSOR" };
  
  /**
   * Like the key arrays below, each entry is a bundle key whose position is the numeric value it
   * describes, resolved through lookupKey; inserting or reordering entries shifts every following
   * mapping.
   */
  private final static String[] calibrationPurposes = {"RESERVED", "ACTIVATION", "INITIAL_INSTALLATION","INSTALLATION","CALIBRATION","VRN_ENTRY",
   "IMS_OFF"};
  
  private final static String[] placeEntryTypes = {"PLACE_BEGIN_INSERTION", "PLACE_END_WITHDRAWAL", "PLACE_BEGIN_MANUALLY","PLACE_END_MANUALLY", 
    "PLACE_BEGIN_TIME_VU","PLACE_END_TIME_VU"};
  
  private final static String[] conditionTypes = {"RESERVED", "VU_NOT_NECESSARY_START", "VU_NOT_NECESSARY_END", "FERRY_TRAIN"};
  
  
  private final static String[] activityTypes = {"BREAK_REST", "AVAILABILITY", "WORK", "DRIVING"};
  
  public final static String[] cardInsertionStates = {"INSERTED", "NOT_INSERTED"};
  
  /**
   * drivingStatusName reads the same numeric value through this array or through
   * manualEntryStates, depending on the card state.
   */
  public final static String[] drivingStatuses = {"SINGLE", "CREW"};
  
  public final static String[] manualEntryStates = {"UNKNOWN", "MANUAL_ENTRY"};
  
  /**
   * Seven keys for purpose ids 0 to 6; getRecordPurpose falls back to the RFU key for higher ids.
   */
  private final static String[] eventPurposes = {"EVENT_PURPOSE_01", "EVENT_PURPOSE_02", "EVENT_PURPOSE_03","EVENT_PURPOSE_04","EVENT_PURPOSE_05","EVENT_PURPOSE_06","EVENT_PURPOSE_07",};
  
  /**
   * Assigning this field directly does not reload the bundle; only setLocale keeps the two in
   * step.
   */
  public Locale locale = Locale.getDefault();
  /**
   * Loaded with the default locale when the instance is built. Every localized lookup below reads
   * it, and setLocale replaces it.
   */
  protected ResourceBundle bundle = ResourceBundle.getBundle("de.vdo.dordalia.resources.annex1B.annex1BValueDescriptions", locale);

  /**
   * Created on the first getInstance call and reused afterwards, so bundle and locale are shared
   * by all callers.
   */
  private static AnnexDescriptions instance = null;
  
  /**
   * Keys are Integer event codes and values are bundle keys. Codes absent here give an empty text
   * in getDescription.
   */
  private Hashtable eventTypeTexts = new Hashtable();
  
  
  public static final AnnexDescriptions getInstance()
  {
    if( instance == null )
      instance = new AnnexDescriptions();
    
    return instance;
  }

  
  /**
   * Private so instances come only from getInstance; the event table is filled here, once per
   * instance.
   */
  private AnnexDescriptions()
  {
      initEventTypeTexts();
  }
  
  private void initEventTypeTexts()
  {
     
    // EventType text keys
    eventTypeTexts.put(new Integer(0x00), "EVENT_COMMON");
    // Hashtable.put replaces the entry stored just above under the same key, so code 0x00 resolves
    // to EVENT_NO_ADD_INFORMATION.
    eventTypeTexts.put(new Integer(0x00), "EVENT_NO_ADD_INFORMATION");  // 00
    eventTypeTexts.put(new Integer(0x01), "EVENT_INVALID_CARD");//01
    eventTypeTexts.put(new Integer(0x02), "EVENT_CARD_CONFLICT");//02
    eventTypeTexts.put(new Integer(0x03), "EVENT_TIME_OVERLAP");//03
    eventTypeTexts.put(new Integer(0x04), "EVENT_DRIVING_WITHOUT_CARD");//04
    eventTypeTexts.put(new Integer(0x05), "EVENT_INSERTING_CARD_WHILE_DRIVING");//05
    eventTypeTexts.put(new Integer(0x06), "EVENT_LAST_STEP_NOT_FINISHED");//06
    eventTypeTexts.put(new Integer(0x07), "EVENT_OVERSPEEDING");//07
    eventTypeTexts.put(new Integer(0x08), "EVENT_POWER_INTERRUPTION");//08
    eventTypeTexts.put(new Integer(0x09), "EVENT_DATA_ERROR");//09
    eventTypeTexts.put(new Integer(0x0a), "EVENT_VEHICLE_MOTION_CONFLICT");//0A
    
    
    // Each block of codes starts at a multiple of 0x10 with the same no-additional-information
    // key. Several keys are shared across blocks, such as EVENT_CASE_OPENED for 0x17 and 0x24.
    eventTypeTexts.put(new Integer(0x10), "EVENT_NO_ADD_INFORMATION");//10
    eventTypeTexts.put(new Integer(0x11), "EVENT_AUTH_FAILED_SENSOR");//11
    eventTypeTexts.put(new Integer(0x12), "EVENT_AUTH_FAILED_CONTROLL_CARD");//12
    eventTypeTexts.put(new Integer(0x13), "EVENT_CHANGES_SENSOR");//13
    eventTypeTexts.put(new Integer(0x14), "EVENT_INTEGRITY_ERROR_CARD");//14
    eventTypeTexts.put(new Integer(0x15), "EVENT_INTEGRITY_ERROR_USERDATA");//15
    eventTypeTexts.put(new Integer(0x16), "EVENT_INTERNAL_DATATRANSMISSIN_ERROR");//16
    eventTypeTexts.put(new Integer(0x17), "EVENT_CASE_OPENED");//17
    eventTypeTexts.put(new Integer(0x18), "EVENT_HARDWARE_MANIPULATION");//18

  
    eventTypeTexts.put(new Integer(0x20), "EVENT_NO_ADD_INFORMATION");//20
    eventTypeTexts.put(new Integer(0x21), "EVENT_AUTH_FAILED"); //21
    eventTypeTexts.put(new Integer(0x22), "EVENT_INTEGRITY_MEMORY_DATA");//22
    eventTypeTexts.put(new Integer(0x23), "EVENT_INTERNAL_DATATRANSMISSIN_ERROR");//23
    eventTypeTexts.put(new Integer(0x24), "EVENT_CASE_OPENED");//24
    eventTypeTexts.put(new Integer(0x25), "EVENT_HARDWARE_MANIPULATION");//25
    
    eventTypeTexts.put(new Integer(0x30), "EVENT_NO_ADD_INFORMATION");//30
    eventTypeTexts.put(new Integer(0x31), "EVENT_INTERNAL_VU_ERROR"); //31
    
    eventTypeTexts.put(new Integer(0x32), "EVENT_PRINTER_ERROR"); //32
    eventTypeTexts.put(new Integer(0x33), "EVENT_DISPLAY_ERROR");   //33
    eventTypeTexts.put(new Integer(0x34), "EVENT_ERROR_DOWNLOADING");//34
    eventTypeTexts.put(new Integer(0x35), "EVENT_SENSOR_FAULT");  //35
    
    eventTypeTexts.put(new Integer(0x40), "EVENT_NO_ADD_INFORMATION");//40
    
    
      // manufacturer specific events
      
    eventTypeTexts.put(new Integer(0x85), "EVENT_IMS_ERROR"); //85
  }

  /**
   * Returns the text corresponding to a key
   * @param key The key to search for     
   * @return The text which corresponding to a key, or the key itself if none is found
   */
  public String getText( String key )
  {
    // Any lookup failure, such as a key missing from the bundle, is swallowed so the raw key is
    // shown instead. The other methods call bundle.getString directly and let
    // MissingResourceException propagate.
    try // first try to get String from key...
    {
      return bundle.getString( key );
    }
    catch( Exception ex )
    {
    }
    
    return key;
  }

  /**
   * Allows someone to set the locale 
   * @param locale New locale to set.
   */
  public void setLocale(Locale locale) 
  {
    this.locale = locale;

    // Text already returned is not updated by the new bundle, so callers must fetch it again after
    // a locale change.
    bundle = ResourceBundle.getBundle("de.vdo.dordalia.resources.annex1B.annex1BValueDescriptions", this.locale);
  }
  
 
  
  /**
   * Returns the nation code corresponding to a nation code Id.
   * @param nationNumeric Nation code Id.
   * @return The nation code corresponding to a country code Id.
   */
  public static String nationCode( int nationNumeric )
  {
		// Ids inside the array map by position; 0xFD, 0xFE and 0xFF are group codes; any other id,
		// for example 60, yields "NA". For example, 17 gives "F" and 253 gives "EC".
		String retVal = "NA";
		if( nationNumeric < nationCodes.length )
			retVal = nationCodes[nationNumeric];      
		else if( nationNumeric == 0xfd )
			retVal = "EC"; // EC Commissiom/EC Parlament
		else if( nationNumeric == 0xfe )
			retVal = "EUR"; // Europe
		else if( nationNumeric == 0xff )
			retVal = "WLD"; // Worldwide    
		
    return retVal;
  }  
  
  
  /**
   * Returns the region code corresponding to a region Id.
   * @param regionId Region Id 
   * @return The region code, or an empty string for an unknown region Id.
   */
  public static String regionCode( int regionId )
  {
    // Id 0, negative ids and ids of 18 or more all give the empty string; id 5 gives "CAT".
    String retVal = "";
    
    if( regionId > 0 && regionId < regionCodes.length )
      retVal = regionCodes[regionId];
      
    return retVal;
  }
  
	
  /**
   * Returns the region name corresponding to a region Id.
   * @param regionId Region Id 
   * @return The region name corresponding to a region Id.
   */
  public String regionName( int regionId )
  {
    String retVal = regionCode(regionId);
    
    // An empty code skips the lookup, so unknown regions return "" instead of throwing; region 5
    // looks up REGION_CAT.
    if( retVal.length() > 0 )
      retVal = bundle.getString("REGION_"+retVal);
      
    return retVal;
  }
  
  
	/**
	 * Returns the nation name corresponding to a nation code Id.
	 * 
	 * @param nationNumeric Nation code Id.
	 * @return The nation name corresponding to a nation code Id.
	 */
	public String nationName( int nationNumeric )
	{
    String retVal = nationCode( nationNumeric );
    
    // Only nation id 0 yields an empty code here. Every other id, including unmapped ones that
    // become "NA", is looked up as NATION_ plus the code, e.g. NATION_NA.
    if( retVal.length() > 0 )
      retVal = bundle.getString("NATION_"+retVal);
      
		return retVal;
	}


  /**
   * Returns the string corresponding to a equipment ID code.
   * 
   * @param equipmentType equipment type id
   * @return The text corresponding an equipment ID.
   */
  public String equipmentTypeName( int equipmentType )
  {
    // Ids 0 to 7 use the array entry, id 0 giving RESERVED; 8 and above resolve the RFU key.
    String retVal = "RFU";
    
    if( equipmentType < equipmentTypes.length )
      retVal = equipmentTypes[equipmentType];
      
    retVal = bundle.getString(retVal);  
    
    return retVal;
  }
  

  /**
   * Returns the string corresponding to a card type ID code.
   * 
   * @param cardType card type id
   * @return The text corresponding a card type ID.
   */
  public String cardTypeName( int cardType )
  {
    // Unlike equipmentTypeName, id 0 and ids of 8 or more both resolve the NO_CARD key; id 1
    // resolves DRIVER_CARD.
    String retVal = "NO_CARD";
    
    if( cardType < equipmentTypes.length && cardType > 0 )
      retVal = equipmentTypes[cardType];
      
    retVal = bundle.getString(retVal);  
    
    return retVal;
  }

  
  public static String[] manufacturerNames( int manufacturerCode )
  {
	// Returns null for every code other than 161, which yields a two-element array; callers must
	// handle the null.
	String[] retVal = null;
	switch (manufacturerCode) 
	{
	  case 161:
		  retVal = new String[]{"Northwind Vehicle Systems Ltd","Northwind Instruments"};
	break;
	}
	   
	return retVal;
  }
  
  public static String manufacturerBrand(int manufacturerCode)
  {
  // Empty for every code except 161.
  String retVal = "";
  switch (manufacturerCode)
  {
    case 161:
      retVal = "NWI";
  }
  return retVal;    
  }
  
  public static String manufacturerName( int manufacturerCode )
  {
    // The initial value is overwritten on every path, because the default branch covers all codes
    // not listed.
    String retVal = "NA";
    switch( manufacturerCode )
    {
      case 0x0:
        retVal = "No information available";
      break;
      case 0x1:
        retVal = "Reserved value";
      break;
      
      case 16:
        retVal = "Actia S.A.";
      break;
      case 18:
        retVal = "Austria Card Plastikkarten und Ausweissysteme GmbH";
      break;
      
      case 19: 
        retVal = "Agencija za komercijalnu djelatnost d.o.o (AKD)";
      break;
      
      case 32:
        retVal = "CETIS d.d.";
      break;  
      
      case 33: 
        retVal = "certSIGN";
      break;
      
      case 34: 
        retVal = "RUE Cryptotech";
      break;
      
      case 41: 
        retVal = "DVLA";
      break;
      
      case 48: 
        retVal = "Morpho BV (formerly Sdu Identification B.V. - Ensched\u00e9/Sdu B.V.)";
      break;
      
      case 50:
        retVal = "intellic GmbH (formerly EFKON AG.)";
      break;  
      
      case 56:
        retVal = "F\u00e1brica Nacional de Moneda y Timbre";
      break;  
      
      case 64:
        retVal = "Giesecke & Devrient GmbH";
      break;  
      
      case 67:
        retVal = "Giesecke & Devrient GB Ltd.";
      break;  
      
      case 68:
        retVal = "Giesecke & Devrient sa/nv";
      break;  
      
      case 69:
        retVal = "GrafoCARD";
      break;  
      
      case 72:
        retVal = "Hungarian Banknote Printing Co. Ltd.";
      break;  
      
      case 80:
        retVal = "Imprimerie Nationale";
      break;  
      
      case 81:
        retVal = "Imprensa Nacional-Casa da Moeda, SA";
      break;  
      
      case 82:
        retVal = "InfoCamere S.C.p.A";
      break; 
      
      case 83:
        retVal = "intellic GmbH";
      break;  
      
      case 129:
        retVal = "Morpho e-documents(formerly Sagem Orga formerly ORGA Kartensysteme GmbH)";
      break;  
      
      case 130:
        retVal = "ORGA Zelenograd ZAO";
      break;  
      
      case 136:
        retVal = "Asseco Czech Republic a.s.(formerly PVT a.s.)";
      break;  
      
      case 137:
        retVal = "Polska Wytw\u00f3rnia Papier\u00f3w Wartosciowych S.A.-PWPWS.A.";
      break; 
      
      case 161:
        retVal = "Northwind Vehicle Systems Ltd";
      break; 
      
      case 162: 
        retVal = "Stoneridge Electronics AB";
      break;  
      
      case 163: 
        retVal = "Gemalto (formerly Schlumberger SEMA, Axalto)";
      break; 
      
      case 164: 
        retVal = "3M Security Printing and Systems Ltd.";
      break; 
      
      case 165: 
        retVal = "STMicroelectronics - Incard Division";
      break;
      
      case 166: 
        retVal = "ST\u00c1TN\u00cd TISK\u00c1RNA CENIN, st\u00e1tn\u00ed podnik";
      break;
      
      case 171:
        retVal = "T-Systems International GmbH";
      break;
      
      case 172:
        retVal = "Tr\u00fcb AG";
      break;  
      
      case 173:
        retVal = "Tr\u00fcb Baltic AS";
      break;
      
      case 174: 
        retVal = "TEMPEST a.s.";
      break; 
      
      case 175: 
        retVal = "Trueb - DEMAX PLC";
      break; 
      
      case 216: 
        retVal = "Union of Chambers and Commodity Exchanges of Turkey - TOBB";
      break;
      
      // Unknown codes come back as their decimal value, for example 200 gives "200".
      default: retVal = Integer.toString(manufacturerCode); 
    }
    return retVal;
  }  

  
  public String calibrationPurposeName( int calibrationPurpose )
  {
    // Calibration purpose 4 resolves the CALIBRATION key; 7 or more returns an empty string
    // without a lookup.
    return lookupKey(calibrationPurposes,calibrationPurpose);
  }

  
  public String driverSlotName( int slot )
  {
    String retVal = "";
    // Only 0 and 1 are named slots; any other value resolves the UNKNOWN key rather than returning
    // an empty string.
    if( slot == 0x00 )
        retVal = "DRIVER";
      else if( slot == 0x01 )
        retVal = "CODRIVER";
      else 
        retVal = "UNKNOWN";
      
      retVal = bundle.getString(retVal);
      
      return retVal;    
  }
  
  public String manualEntryName( int manualEntry )
  {
    String retVal = "";
    // Values other than 0 and 1 are shown as plain numbers, with no bundle lookup.
    if( manualEntry == 0 )
      retVal = bundle.getString("NO_ENTRY");
    else if( manualEntry == 1 )
      retVal = bundle.getString("MANUAL_ENTRIES");
    else
      retVal = Integer.toString(manualEntry);
    
    return retVal;
  }
  
  public String placeEntryTypeName( int placeEntryType)
  {
    return lookupKey(placeEntryTypes,placeEntryType);
  }

  public String conditionTypeName( int condType)
  {
    return lookupKey(conditionTypes,condType);
  }

  public String activityTypeName( int activityType)
  {
    // Values 0 to 3 map in order from BREAK_REST to DRIVING; 4 or more returns an empty string.
    return lookupKey(activityTypes,activityType);
  }
  
  public String cardInsertionName( int cardState )
  {
    return lookupKey(cardInsertionStates,cardState);
  }
  
  public String drivingStatusName( int drivingStatus, int cardState )
  {
    // A card state of 0 reads drivingStatus as single or crew; any other state reads the same
    // value as unknown or manual entry. So 1 gives CREW in the first case and MANUAL_ENTRY in the
    // second.
    if( cardState == 0 )
    return lookupKey(drivingStatuses,drivingStatus);
    
    return lookupKey(manualEntryStates,drivingStatus);
  }

  /**
   * 
   * @param eventType eventType number
   * @return the name of the given eventType
   */
  public String getDescription( int eventType )
  {
    // The code is boxed to match the Integer keys of the table. Missing codes give "" without
    // touching the bundle, while mapped keys go straight to getString.
    String retVal = (String)eventTypeTexts.get(new Integer(eventType));
    
    if( retVal != null && retVal.length() > 0 )
      retVal = bundle.getString(retVal);
    else
      retVal = "";
        
    return retVal;
  }
  
  public String getRecordPurpose(int purposeId)
  {
    String retVal = "RFU";
      // Ids 0 to 6 pick EVENT_PURPOSE_01 to EVENT_PURPOSE_07; higher ids resolve the RFU key.
      if( purposeId < eventPurposes.length )
        retVal = eventPurposes[purposeId];
        
    retVal = bundle.getString(retVal);
      
      return retVal;
  }
  
  private String lookupKey(String[] keyArray, int index )
  {
    String retVal = "";
    // An index at or past the end returns "" with no bundle lookup, so callers see blank text
    // instead of an exception.
    if( index < keyArray.length )
      retVal = bundle.getString(keyArray[index]);
    
    return retVal;
  }
  
}

package workshop.report;

import app.data.Calibration;
import app.data.OwnerDetails;
import app.data.VehicleData;

/**
 * Builds and parses the JSON messages for one kind of server call, chosen once by requestType.
 * Parse methods store their results in fields read back through the getters.
 */
public class InspectionRequest {

	public static final int TYPE_LINK          = 0;
	public static final int TYPE_CHECK_SEAL    = 1;
	public static final int TYPE_OWNER         = 2;
	public static final int TYPE_SAVE          = 3;
	
	public static final int LEVEL_BASIC        = 1;
	public static final int LEVEL_ADVANCED     = 2;
	public static final int LEVEL_FULL         = 3;	
	public static final int LEVEL_EXTENDED     = 4;
	public static final int LEVEL_MAXIMUM      = 5;
	public static final int LEVEL_CUSTOM       = 6;
	public static final int LEVEL_SPECIAL      = 7;
	public static final int LEVEL_LEGACY       = 8;
	public static final int LEVEL_DEFAULT      = 9;

	/**
	 * Sent as "version" in every request.
	 */
	private static final double VERSION     = 3.0;
	
	/**
	 * Fixed at construction. Each get...Request method returns null for any type but its own, and
	 * parseResponse picks the parser from it.
	 */
	private int requestType = -1;  
	private AppContext service;	
	private int errorCode = 0;
	
	private String url = null;
	private boolean updateAvailable = false;
	private boolean verified = false;
	private boolean saved = false;

	private String workshopId = null;
	private VehicleData vehicle = null;
	private OwnerDetails customer = null;
	private String wildcard = null;
	
	/**
	 * Returns null if building the JSON throws.
	 */
	private String buildLinkJson(String workshopid, String cardid) {
		
		String result = null;
		
		try {
			result = new h.b()
					.do_()
					.a("version").a(new Double(VERSION))
					.a("cardid").a((Object) cardid)
					.a("workshopid").a((Object) workshopid)
					.a("function").a((Object) "getlink")
					.for_()
					.toString();
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Resets errorCode and url first. On h.e, errorCode is read from the "error" key. If the
	 * constructor itself threw, jsonResponse is still null, the inner catch absorbs that, and
	 * errorCode stays 0.
	 */
	private boolean parseLinkResponse(String response) {

		h.g_2 jsonResponse = null;
		
		errorCode = 0;
		url = null;

		try {
			jsonResponse = new h.g_2(response);
			
			url = jsonResponse.if__2("url");
			return true;
		} catch (h.e e) {
			try {
				errorCode = jsonResponse.char_("error");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	
	private String buildSealCheckJson(String workshopid, String cardid, String sealno, String vin) {
		
		String result = null;
		
		try {
			result = new h.b()
					.do_()
					.a("version").a(new Double(VERSION))
					.a("cardid").a((Object) cardid)
					.a("workshopid").a((Object) workshopid)
					.a("function").a((Object) "checkseal")
					.a("sealno").a((Object) sealno)
					.a("vin").a((Object) vin)
					.for_()
					.toString();
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * verified and updateAvailable start false and become true only when the response says so.
	 * Returns true whenever no h.e is thrown.
	 */
	private boolean parseSealCheckResponse(String response) {

		h.g_2 jsonResponse = null;
		
		errorCode = 0;
		// jsonObject = {"verified":true,"update":false}
		
		updateAvailable = false;
		verified = false;

		try {
			jsonResponse = new h.g_2(response);
			
			if (jsonResponse.b("verified")) {
				verified = true;
			}
			if (jsonResponse.b("update")) {
				updateAvailable = true;
			}
			
			return true;
		} catch (h.e e) {
			try {
				errorCode = jsonResponse.char_("error");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	private String buildOwnerJson(String workshopid, String cardid, String vin) {
		
		String result = null;
		
		try {
			result = new h.b()
					.do_()
					.a("version").a(new Double(VERSION))
					.a("cardid").a((Object) cardid)
					.a("workshopid").a((Object) workshopid)
					.a("function").a((Object) "getowner")
					.a("vin").a((Object) vin)
					
					.for_()
					.toString();
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only errorCode is reset here. vehicle, customer and wildcard keep their earlier values until
	 * replaced.
	 */
	private boolean parseOwnerResponse(String response) {

		h.g_2 jsonResponse = null;
		
		errorCode = 0;
		
		try {
			jsonResponse = new h.g_2(response);
			
			h.g_2 jsonVehicle = (h.g_2) jsonResponse.e("vehicle"); 
			h.g_2 jsonOwner   = (h.g_2) jsonResponse.e("owner"); 
			wildcard = jsonResponse.if__2("wildcard");
			
			vehicle = new VehicleData();
			vehicle.setManufacturer( jsonVehicle.if__2("manufacturer") );
			vehicle.setVehicleType( jsonVehicle.if__2("type") );
			vehicle.setVin( jsonVehicle.if__2("vin") );
			vehicle.setVrn( jsonVehicle.if__2("vrn") );

			// Owner parsing is left to AppContext.
			customer = service.parseOwner(jsonOwner);

			return true;
		} catch (h.e e) {
			try {
				errorCode = jsonResponse.char_("error");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Produces the layout parseInspection reads back: top-level version, cardid, workshopid and
	 * function, then the vehicle, owner, workshop, inspection and device objects, with sensor
	 * nested inside device. Returns null if any getter or step throws.
	 */
	private String buildSaveJson(String workshopid, String wildcard, Calibration calibration) {

		String result = null;
		
		try {
			service = AppContext.getInstance();

			result = "";
			
			h.f jsonOwner = service.ownerToJson(calibration.getWeightSection());
 
			// Every do_() is closed by a for_(). Sensor is opened inside device, so two for_()
			// calls follow the sensor fields before wildcard is added.
			result = new h.b()
					.do_()
					
					.a("version").a(new Double(VERSION))
					.a("cardid").a((Object) calibration.getMeasurementSection().getCardNumber())
					.a("workshopid").a((Object) workshopid)
					.a("function").a((Object) "saveinspection")

					// vehicle
					.a("vehicle").do_()
					.a("vin").a((Object) calibration.getEnvironmentSection().getVin())
					.a("vrn").a((Object) calibration.getEnvironmentSection().getVrn())
					.a("manufacturer").a((Object) calibration.getEnvironmentSection().getManufacturer())
					.a("type").a((Object) calibration.getEnvironmentSection().getVehicleType())
					.for_()
					
					// owner
					.a("owner").a(jsonOwner)
					
					// workshop
					.a("workshop").do_()
					.a("company").a((Object) calibration.getMeasurementSection().getCompany())
					.a("plombe").a((Object) calibration.getMeasurementSection().getSeal())
					.a("name").a((Object) calibration.getMeasurementSection().getTechnicianName())
					.a("address").a((Object) calibration.getMeasurementSection().getAddress())
					.a("cardaddress").a((Object) calibration.getMeasurementSection().getAddress())
					.a("zip").a((Object) calibration.getMeasurementSection().getZip())
					.a("city").a((Object) calibration.getMeasurementSection().getCity())
					.a("country").a((Object) calibration.getMeasurementSection().getCountry2())
					.a("phone").a((Object) calibration.getMeasurementSection().getPhone())
					.a("fax").a((Object) calibration.getMeasurementSection().getFax())
					.a("email").a((Object) calibration.getMeasurementSection().getEmail())
					.for_()
					
					// inspection
					.a("inspection").do_()
					.a("date").a(calibration.getOldTimeValue())
					.a("sealno").a((Object) calibration.getLimitSection().getSealNo())
					.a("certificate").a((Object) calibration.getLimitSection().getCertificate())
					.a("reason").a(calibration.getLimitSection().getReason())
					.for_()
					
					// device
					.a("device").do_()
					.a("manufacturer").a((Object) calibration.getEnvironmentSection().getTacho().getManufacturer())
					.a("type").a((Object) calibration.getEnvironmentSection().getTacho().getTachoType())
					.a("serialno").a((Object) calibration.getEnvironmentSection().getTacho().getTachoNumber())
					
					// sensor
					.a("sensor").do_()
					.a("manufacturer").a((Object) calibration.getEnvironmentSection().getSensor().getManufacturer())
					.a("serialno").a((Object) calibration.getEnvironmentSection().getSensor().getSerialNo())
					.for_()
					
					.for_()
					
					.a("wildcard").a((Object) wildcard)
					.for_()
					.toString();
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns true for a well-formed reply; whether it was saved is read through isSaved.
	 */
	private boolean parseSaveResponse(String response) {

		h.g_2 jsonResponse = null;

		errorCode = 0;
		saved = false;
		workshopId = null;
		
		try {
			jsonResponse = new h.g_2(response);
			if (jsonResponse.b("saved")) {
				saved = true;
			}
			// workshopId is taken only when c("workshopid") is false; otherwise it stays null.
			if (!jsonResponse.c("workshopid")) {
				workshopId = jsonResponse.if__2("workshopid");
			}
			return true;
		} catch (h.e e) {
			try {
				errorCode = jsonResponse.char_("error");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	
	public InspectionRequest(int requestType) {
		this.requestType = requestType;
		this.service = AppContext.getInstance();
	}
	
	public String getLinkRequest( String workshopid, String cardid ) {
		if (requestType == InspectionRequest.TYPE_LINK) {
			
			String result = buildLinkJson(workshopid, cardid);
			
			return result;
		}
		return null;
	}
	
	public String getOwnerRequest( String workshopid, String cardid, String param ) {
		if (requestType == InspectionRequest.TYPE_OWNER) {
			
			String result = buildOwnerJson(workshopid, cardid, param);
			
			return result;
		}
		return null;
	}
	
	public String getSealCheckRequest( String workshopid, String cardid, String sealno, String vin ) {
		if (requestType == InspectionRequest.TYPE_CHECK_SEAL) {
			
			String result = buildSealCheckJson(workshopid, cardid, sealno, vin);
			
			return result;
		}
		return null;
	}
	
	public String getSaveRequest( String workshopid, Calibration calibration) {
		
		if (requestType == InspectionRequest.TYPE_SAVE) {
			
			// The save request always sends an empty wildcard.
			String result = buildSaveJson(workshopid, "", calibration);
			
			return result;
		}
		return null;
	}
	
	/**
	 * An unknown requestType yields false without reading the response.
	 */
	public boolean parseResponse( String response ) {

		switch (requestType) {
			case TYPE_LINK:
				return parseLinkResponse(response);
			case TYPE_CHECK_SEAL:
				return parseSealCheckResponse(response);
			case TYPE_OWNER:
				return parseOwnerResponse(response);
			case TYPE_SAVE:
				return parseSaveResponse(response);
			
		}
		return false;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isVerified() {
		return this.verified;
	}

	public boolean isUpdateAvailable() {
		return this.updateAvailable;
	}

	public OwnerDetails getCustomer() {
		return this.customer;
	}
	
	public String getWildcard() {
		return this.wildcard;
	}
	
	public VehicleData getVehicle() {
		return this.vehicle;
	}

	public String getWorkshopId() {
		return workshopId;
	}
	
	public boolean isSaved() {
		return this.saved;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Reads a document in the buildSaveJson layout. Any exception is printed. One thrown before
	 * the report is created returns null, and a later one returns the report partly filled.
	 */
	public Calibration parseInspection(String jsonString) {
		
		Calibration inspection = null;
		
		try {
			h.g_2 json = new h.g_2(jsonString);
			h.g_2 jsonvehicle = (h.g_2) json.e("vehicle");
			OwnerDetails customer = service.parseOwner( (h.g_2) json.e("owner") );
			h.g_2 jsonworkshop = (h.g_2) json.e("workshop");
			h.g_2 jsoninspection = (h.g_2) json.e("inspection");
			h.g_2 jsondevice = (h.g_2) json.e("device");	
			h.g_2 jsonsensor = (h.g_2) jsondevice.e("sensor");	
	
			// Vehicle, valrotix and sensor data go to the environment section and the owner to
			// the weight section. Workshop data and card id go to the measurement section, and
			// seal, certificate and reason to the limit section.
			inspection = new Calibration();
			
			// The single "date" value fills both the old time value and the next calibration date.
			inspection.setOldTimeValue( jsoninspection.for__2( "date" ));
			inspection.setNextCalibrationDate( jsoninspection.for__2( "date" ));
	
			// environment
			inspection.getMeasurementSection().setCardNumber(json.if__2( "cardid" ));
			
			// VIN and VRN are trimmed; all other strings are stored as read.
			inspection.getEnvironmentSection().setVin( jsonvehicle.if__2( "vin" ).trim());
			inspection.getEnvironmentSection().setVrn( jsonvehicle.if__2( "vrn" ).trim());
			inspection.getEnvironmentSection().setManufacturer( jsonvehicle.if__2( "manufacturer" ));
			inspection.getEnvironmentSection().setVehicleType( jsonvehicle.if__2( "type" ));
	
			// weight
			inspection.getWeightSection().copyFrom(customer);
			
			// measurement
			inspection.getMeasurementSection().setCompany( jsonworkshop.if__2( "company" ));
			inspection.getMeasurementSection().setSeal( jsonworkshop.if__2( "plombe" ));
			inspection.getMeasurementSection().setTechnicianName( jsonworkshop.if__2( "name" ));
			inspection.getMeasurementSection().setAddress( jsonworkshop.if__2( "address" ));
			inspection.getMeasurementSection().setZip( jsonworkshop.if__2( "zip" ));
			inspection.getMeasurementSection().setCity( jsonworkshop.if__2( "city" ));
			inspection.getMeasurementSection().setCountry( jsonworkshop.if__2( "country" ));
			inspection.getMeasurementSection().setPhone( jsonworkshop.if__2( "phone" ));
			inspection.getMeasurementSection().setFax( jsonworkshop.if__2( "fax" ));
			inspection.getMeasurementSection().setEmail( jsonworkshop.if__2( "email" ));
	
			// parameter
			inspection.getLimitSection().setSealNo( jsoninspection.if__2( "sealno" ));
			inspection.getLimitSection().setCertificate( jsoninspection.if__2( "certificate" ));
			inspection.getLimitSection().setReason( jsoninspection.char_( "reason" ));
			
			// environment
			inspection.getEnvironmentSection().getTacho().setManufacturer( jsondevice.if__2( "manufacturer" ));
			inspection.getEnvironmentSection().getTacho().setTachoType( jsondevice.if__2( "type" ));
			inspection.getEnvironmentSection().getTacho().setTachoNumber( jsondevice.if__2( "serialno" ));
			
			inspection.getEnvironmentSection().getSensor().setManufacturer( jsonsensor.if__2( "manufacturer" ));
			inspection.getEnvironmentSection().getSensor().setSerialNo( jsonsensor.if__2( "serialno" ));
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inspection;
	}
}

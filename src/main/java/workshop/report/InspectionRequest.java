/*
 * Builds JSON request strings for four remote operations (link lookup, seal check, owner lookup,
 * saving an inspection) and parses each JSON reply into fields that the getters expose. An
 * instance is bound to one request type at construction: each get...Request method returns JSON
 * only when the type matches and null otherwise, and parseResponse sends the reply to the parser
 * for that same type. The expected order is to build the request, send it elsewhere, pass the
 * reply to parseResponse, then read the getters and getErrorCode. Every parser clears errorCode
 * first, and most also clear their own result fields. parseInspection separately turns a saved
 * inspection's JSON back into a Calibration.
 */
package workshop.report;

import app.data.Calibration;
import app.data.OwnerDetails;
import app.data.VehicleData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;
import org.json.JSONStringer;

public class InspectionRequest {

	/**
	 * Request types; the constructor stores one in requestType, and that value picks both the
	 * builder that may run and the parser used by parseResponse.
	 */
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
	 * Sent as the "version" number in every request this class builds.
	 */
	private static final double VERSION     = 3.0;
	
	/**
	 * -1 matches no TYPE constant; the constructor always overwrites it.
	 */
	private int requestType = -1;  
	/**
	 * Supplies owner conversion in both directions (parseOwner for replies, ownerToJson for the
	 * save request); set in the constructor and again in buildSaveJson.
	 */
	private AppContext service;	
	/**
	 * 0 after a reply that parsed; otherwise it holds the reply's "error" value when one could be
	 * read.
	 */
	private int errorCode = 0;
	
	private String url = null;
	private boolean updateAvailable = false;
	private boolean verified = false;
	private boolean saved = false;

	/**
	 * Set only by parseSaveResponse, and only when the reply carries a non-null "workshopid".
	 */
	private String workshopId = null;
	private VehicleData vehicle = null;
	private OwnerDetails customer = null;
	private String wildcard = null;
	
	/**
	 * Produces one flat object with the keys version, cardid, workshopid and function set to
	 * "getlink".
	 */
	private String buildLinkJson(String workshopid, String cardid) {
		
		String result = null;
		
		try {
			result = new JSONStringer()
					.object()
					.key("version").value(new Double(VERSION))
					.key("cardid").value(cardid)
					.key("workshopid").value(workshopid)
					.key("function").value("getlink")
					.endObject()
					.toString();
			
		} catch (Exception e) {
			// Any exception from the writer gives null rather than partial text, so a caller sees
			// the same null as for a wrong request type.
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Resets errorCode and url first. On JSONException, errorCode is read from the "error" key. If the
	 * constructor itself threw, jsonResponse is still null, the inner catch absorbs that, and
	 * errorCode stays 0.
	 */
	private boolean parseLinkResponse(String response) {

		// Declared outside the try so the catch can still read the "error" key from an object that
		// parsed.
		JSONObject jsonResponse = null;
		
		errorCode = 0;
		url = null;

		try {
			jsonResponse = new JSONObject(response);
			
			// A reply without "url" makes getString throw, which sends it to the error path; for
			// example {"error":5} leaves url null, sets errorCode to 5 and returns false.
			url = jsonResponse.getString("url");
			return true;
		} catch (JSONException e) {
			try {
				errorCode = jsonResponse.getInt("error");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Same shape as the link request, with function "checkseal" plus sealno and vin.
	 */
	private String buildSealCheckJson(String workshopid, String cardid, String sealno, String vin) {
		
		String result = null;
		
		try {
			result = new JSONStringer()
					.object()
					.key("version").value(new Double(VERSION))
					.key("cardid").value(cardid)
					.key("workshopid").value(workshopid)
					.key("function").value("checkseal")
					.key("sealno").value(sealno)
					.key("vin").value(vin)
					.endObject()
					.toString();
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * verified and updateAvailable start false and become true only when the response says so.
	 * Returns true whenever no JSONException is thrown.
	 */
	private boolean parseSealCheckResponse(String response) {

		JSONObject jsonResponse = null;
		
		errorCode = 0;
		// jsonObject = {"verified":true,"update":false}
		
		updateAvailable = false;
		verified = false;

		try {
			jsonResponse = new JSONObject(response);
			
			// getBoolean throws when the key is missing, so {"verified":true} with no "update"
			// leaves verified true but returns false and goes to the error path.
			if (jsonResponse.getBoolean("verified")) {
				verified = true;
			}
			if (jsonResponse.getBoolean("update")) {
				updateAvailable = true;
			}
			
			return true;
		} catch (JSONException e) {
			try {
				errorCode = jsonResponse.getInt("error");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Flat request with function "getowner" and the vehicle's vin.
	 */
	private String buildOwnerJson(String workshopid, String cardid, String vin) {
		
		String result = null;
		
		try {
			result = new JSONStringer()
					.object()
					.key("version").value(new Double(VERSION))
					.key("cardid").value(cardid)
					.key("workshopid").value(workshopid)
					.key("function").value("getowner")
					.key("vin").value(vin)
					
					.endObject()
					.toString();
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	private boolean parseOwnerResponse(String response) {

		JSONObject jsonResponse = null;
		
		errorCode = 0;
		
		try {
			jsonResponse = new JSONObject(response);
			
			// get returns a plain Object; a value that is not an object raises ClassCastException,
			// which the JSONException catch does not handle, so it reaches the caller.
			JSONObject jsonVehicle = (JSONObject) jsonResponse.get("vehicle"); 
			JSONObject jsonOwner   = (JSONObject) jsonResponse.get("owner"); 
			// vehicle, customer and wildcard are not cleared first, so after a failed parse they
			// may hold values from an earlier reply or a partly filled VehicleData.
			wildcard = jsonResponse.getString("wildcard");
			
			vehicle = new VehicleData();
			vehicle.setManufacturer( jsonVehicle.getString("manufacturer") );
			vehicle.setVehicleType( jsonVehicle.getString("type") );
			vehicle.setVin( jsonVehicle.getString("vin") );
			vehicle.setVrn( jsonVehicle.getString("vrn") );

			// service turns the nested owner object into OwnerDetails.
			customer = service.parseOwner(jsonOwner);

			return true;
		} catch (JSONException e) {
			try {
				errorCode = jsonResponse.getInt("error");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Writes the nested save request: top-level ids, then vehicle, owner, workshop, inspection and
	 * device objects, with sensor nested inside device.
	 */
	private String buildSaveJson(String workshopid, String wildcard, Calibration calibration) {

		String result = null;
		
		try {
			// Refreshes service before ownerToJson is used below.
			service = AppContext.getInstance();

			result = "";
			
			// JSONStringer writes a JSONString's own text as is, so the owner object is embedded
			// exactly as ownerToJson renders it.
			JSONString jsonOwner = service.ownerToJson(calibration.getWeightSection());
 
			// Every object() is closed by an endObject(). Sensor is opened inside device, so two endObject()
			// calls follow the sensor fields before wildcard is added.
			result = new JSONStringer()
					.object()
					
					.key("version").value(new Double(VERSION))
					.key("cardid").value(calibration.getMeasurementSection().getCardNumber())
					.key("workshopid").value(workshopid)
					.key("function").value("saveinspection")

					// vehicle
					.key("vehicle").object()
					.key("vin").value(calibration.getEnvironmentSection().getVin())
					.key("vrn").value(calibration.getEnvironmentSection().getVrn())
					.key("manufacturer").value(calibration.getEnvironmentSection().getManufacturer())
					.key("type").value(calibration.getEnvironmentSection().getVehicleType())
					.endObject()
					
					// owner
					.key("owner").value(jsonOwner)
					
					// workshop
					.key("workshop").object()
					.key("company").value(calibration.getMeasurementSection().getCompany())
					.key("plombe").value(calibration.getMeasurementSection().getSeal())
					.key("name").value(calibration.getMeasurementSection().getTechnicianName())
					.key("address").value(calibration.getMeasurementSection().getAddress())
					.key("cardaddress").value(calibration.getMeasurementSection().getAddress())
					.key("zip").value(calibration.getMeasurementSection().getZip())
					.key("city").value(calibration.getMeasurementSection().getCity())
					.key("country").value(calibration.getMeasurementSection().getCountry2())
					.key("phone").value(calibration.getMeasurementSection().getPhone())
					.key("fax").value(calibration.getMeasurementSection().getFax())
					.key("email").value(calibration.getMeasurementSection().getEmail())
					.endObject()
					
					// inspection
					.key("inspection").object()
					.key("date").value(calibration.getOldTimeValue())
					.key("sealno").value(calibration.getLimitSection().getSealNo())
					.key("certificate").value(calibration.getLimitSection().getCertificate())
					.key("reason").value(calibration.getLimitSection().getReason())
					.endObject()
					
					// device
					.key("device").object()
					.key("manufacturer").value(calibration.getEnvironmentSection().getTacho().getManufacturer())
					.key("type").value(calibration.getEnvironmentSection().getTacho().getTachoType())
					.key("serialno").value(calibration.getEnvironmentSection().getTacho().getTachoNumber())
					
					// sensor
					.key("sensor").object()
					.key("manufacturer").value(calibration.getEnvironmentSection().getSensor().getManufacturer())
					.key("serialno").value(calibration.getEnvironmentSection().getSensor().getSerialNo())
					.endObject()
					
					.endObject()
					
					.key("wildcard").value(wildcard)
					.endObject()
					.toString();
			
		} catch (Exception e) {
			// Any exception while reading the calibration or writing the JSON gives null.
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns true for a well-formed reply; whether it was saved is read through isSaved.
	 */
	private boolean parseSaveResponse(String response) {

		// Returns true for a reply that parsed; the outcome is read back through isSaved and
		// getWorkshopId.
		JSONObject jsonResponse = null;

		errorCode = 0;
		saved = false;
		workshopId = null;
		
		try {
			jsonResponse = new JSONObject(response);
			// A missing "saved" key throws, so the reply is handled as an error reply.
			if (jsonResponse.getBoolean("saved")) {
				saved = true;
			}
			// isNull is true both for an absent key and for JSON null, and in both cases
			// workshopId stays null.
			if (!jsonResponse.isNull("workshopid")) {
				workshopId = jsonResponse.getString("workshopid");
			}
			return true;
		} catch (JSONException e) {
			try {
				errorCode = jsonResponse.getInt("error");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * The type is not checked; a value outside the TYPE constants makes every get...Request return
	 * null and parseResponse return false.
	 */
	public InspectionRequest(int requestType) {
		this.requestType = requestType;
		this.service = AppContext.getInstance();
	}
	
	/**
	 * Returns null unless this instance was created with TYPE_LINK.
	 */
	public String getLinkRequest( String workshopid, String cardid ) {
		if (requestType == InspectionRequest.TYPE_LINK) {
			
			String result = buildLinkJson(workshopid, cardid);
			
			return result;
		}
		return null;
	}
	
	/**
	 * param is sent under the "vin" key; returns null unless the type is TYPE_OWNER.
	 */
	public String getOwnerRequest( String workshopid, String cardid, String param ) {
		if (requestType == InspectionRequest.TYPE_OWNER) {
			
			String result = buildOwnerJson(workshopid, cardid, param);
			
			return result;
		}
		return null;
	}
	
	/**
	 * Returns null unless the type is TYPE_CHECK_SEAL.
	 */
	public String getSealCheckRequest( String workshopid, String cardid, String sealno, String vin ) {
		if (requestType == InspectionRequest.TYPE_CHECK_SEAL) {
			
			String result = buildSealCheckJson(workshopid, cardid, sealno, vin);
			
			return result;
		}
		return null;
	}
	
	public String getSaveRequest( String workshopid, Calibration calibration) {
		
		if (requestType == InspectionRequest.TYPE_SAVE) {
			
			// The request always carries an empty wildcard.
			String result = buildSaveJson(workshopid, "", calibration);
			
			return result;
		}
		return null;
	}
	
	public boolean parseResponse( String response ) {

		// Uses the type fixed at construction; an unknown type falls through to false without
		// touching any field.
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

	/**
	 * 0 also when an error reply carried no readable "error" key.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Reads the layout that buildSaveJson writes and does not depend on requestType. A failure
	 * before the Calibration is created returns null; a failure after that returns the partly
	 * filled object, because the catch only prints.
	 */
	public Calibration parseInspection(String jsonString) {
		
		Calibration inspection = null;
		
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONObject jsonvehicle = (JSONObject) json.get("vehicle");
			OwnerDetails customer = service.parseOwner( (JSONObject) json.get("owner") );
			JSONObject jsonworkshop = (JSONObject) json.get("workshop");
			JSONObject jsoninspection = (JSONObject) json.get("inspection");
			JSONObject jsondevice = (JSONObject) json.get("device");	
			JSONObject jsonsensor = (JSONObject) jsondevice.get("sensor");	
	
			// Vehicle, valrotix and sensor data go to the environment section and the owner to
			// the weight section. Workshop data and card id go to the measurement section, and
			// seal, certificate and reason to the limit section.
			inspection = new Calibration();
			
			// The one "date" value sets both the old time value and the next calibration date.
			inspection.setOldTimeValue( jsoninspection.getLong( "date" ));
			inspection.setNextCalibrationDate( jsoninspection.getLong( "date" ));
	
			// environment
			inspection.getMeasurementSection().setCardNumber(json.getString( "cardid" ));
			
			// Only vin and vrn are trimmed of surrounding whitespace.
			inspection.getEnvironmentSection().setVin( jsonvehicle.getString( "vin" ).trim());
			inspection.getEnvironmentSection().setVrn( jsonvehicle.getString( "vrn" ).trim());
			inspection.getEnvironmentSection().setManufacturer( jsonvehicle.getString( "manufacturer" ));
			inspection.getEnvironmentSection().setVehicleType( jsonvehicle.getString( "type" ));
	
			// weight
			inspection.getWeightSection().copyFrom(customer);
			
			// measurement
			inspection.getMeasurementSection().setCompany( jsonworkshop.getString( "company" ));
			inspection.getMeasurementSection().setSeal( jsonworkshop.getString( "plombe" ));
			inspection.getMeasurementSection().setTechnicianName( jsonworkshop.getString( "name" ));
			inspection.getMeasurementSection().setAddress( jsonworkshop.getString( "address" ));
			inspection.getMeasurementSection().setZip( jsonworkshop.getString( "zip" ));
			inspection.getMeasurementSection().setCity( jsonworkshop.getString( "city" ));
			inspection.getMeasurementSection().setCountry( jsonworkshop.getString( "country" ));
			inspection.getMeasurementSection().setPhone( jsonworkshop.getString( "phone" ));
			inspection.getMeasurementSection().setFax( jsonworkshop.getString( "fax" ));
			inspection.getMeasurementSection().setEmail( jsonworkshop.getString( "email" ));
	
			// parameter
			inspection.getLimitSection().setSealNo( jsoninspection.getString( "sealno" ));
			inspection.getLimitSection().setCertificate( jsoninspection.getString( "certificate" ));
			// reason is read as an int; a non-numeric value throws, leaving the rest of the limit
			// and device fields unset.
			inspection.getLimitSection().setReason( jsoninspection.getInt( "reason" ));
			
			// environment
			inspection.getEnvironmentSection().getTacho().setManufacturer( jsondevice.getString( "manufacturer" ));
			inspection.getEnvironmentSection().getTacho().setTachoType( jsondevice.getString( "type" ));
			inspection.getEnvironmentSection().getTacho().setTachoNumber( jsondevice.getString( "serialno" ));
			
			// Sensor values come from the object nested inside device, matching where
			// buildSaveJson writes them.
			inspection.getEnvironmentSection().getSensor().setManufacturer( jsonsensor.getString( "manufacturer" ));
			inspection.getEnvironmentSection().getSensor().setSerialNo( jsonsensor.getString( "serialno" ));
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inspection;
	}
}

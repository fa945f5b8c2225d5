/*
 * Holds the identifying data of a vehicle unit: manufacturer, model, serial number, approval mark,
 * cab location, manufacturing date and plaque visibility. It can produce a one-line summary, a
 * blank-field check, equality, properties text and a template map. fromProperties reads the same
 * "tacho." keys that toProperties writes. Strings are stored as given, including null.
 */
package app.download;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class VehicleUnit {
	/**
	 * Defaults to visible, but this default does not survive fromProperties when its key is
	 * absent, because the parsed value then becomes false.
	 */
	private boolean plaqueVisible = true;
	private String approvalMark ="";
	private String dateOfManufacturing="";
	private String locationInCab="";
	private String manufacturer="";
	private String model="";
	private String serialNumber="";
	
	public String summary() {
		String retVal = "";
		if (manufacturer != null && manufacturer.trim().length() != 0) retVal = manufacturer;
		// Separators are appended unconditionally, so blank fields leave empty slots: manufacturer
		// "X", blank model, serial "123" and blank mark give "X /  / 123 / ". Cab location and
		// manufacturing date never appear.
		retVal = retVal + " / ";
		if (model != null && model.trim().length() != 0) retVal = retVal + model;
		retVal = retVal + " / ";
		if (serialNumber != null && serialNumber.trim().length() != 0) retVal = retVal + serialNumber;
		retVal = retVal + " / ";
		if (approvalMark != null && approvalMark.trim().length() != 0) retVal = retVal + approvalMark;
		
		return retVal;
	}
	
	public String getApprovalMark() {
		return approvalMark;
	}
	
	/**
	 * Stores the argument as the approval mark, whatever the parameter is called.
	 */
	public void setApprovalMark(String vuLocationInCab) {
		this.approvalMark = vuLocationInCab;
	}
	
	public String getLocationInCab() {
		return locationInCab;
	}
	
	public void setLocationInCab(String vuLocationInCab) {
		this.locationInCab = vuLocationInCab;
	}
	
	public String getManufacturer() {
		return manufacturer;
	}
	
	public void setManufacturer(String vuManufacturer) {
		this.manufacturer = vuManufacturer;
	}
	
	public String getDateOfManufacturing() {
		return dateOfManufacturing;
	}
	
	public void setDateOfManufacturing(String vuDateOfManufacturing) {
		this.dateOfManufacturing = vuDateOfManufacturing;
	}
	
	public String getModel() {
		return model;
	}
	
	public void setModel(String vuModel) {
		this.model = vuModel;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	
	public void setSerialNumber(String vuSerialNumber) {
		this.serialNumber = vuSerialNumber;
	}
	
	public boolean isPlaqueVisible() {
		return plaqueVisible;
	}
	
	public void setPlaqueVisible(boolean isVisible) {
		this.plaqueVisible = isVisible;
	}
	
	public boolean hasBlankField() {
		// Covers the six string fields; the plaque flag is never considered.
		return isBlank(manufacturer) || isBlank(model) || isBlank(locationInCab) || isBlank(dateOfManufacturing) || isBlank(approvalMark) || isBlank(serialNumber);
	}

    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VehicleUnit other = (VehicleUnit) obj;
		// Every field, the plaque flag included, must match exactly; no trimming is done here.
		if (model == null) {
			if (other.model != null)
				return false;
		} else if (!model.equals(other.model))
			return false;
		if (manufacturer == null) {
			if (other.manufacturer != null)
				return false;
		} else if (!manufacturer.equals(other.manufacturer))
			return false;
		if (dateOfManufacturing == null) {
			if (other.dateOfManufacturing != null)
				return false;
		} else if (!dateOfManufacturing.equals(other.dateOfManufacturing))
			return false;
		if (locationInCab == null) {
			if (other.locationInCab != null)
				return false;
		} else if (!locationInCab.equals(other.locationInCab))
			return false;
		if (approvalMark == null) {
			if (other.approvalMark != null)
				return false;
		} else if (!approvalMark.equals(other.approvalMark))
			return false;
		if (plaqueVisible != other.plaqueVisible)
			return false;
		if (serialNumber == null) {
			if (other.serialNumber != null)
				return false;
		} else if (!serialNumber.equals(other.serialNumber))
			return false;
		return true;
	}

	public String toProperties() {
		String property = "";
		// Assigns rather than appends, so the text starts fresh with the plaque line. Values are
		// not escaped.
		property = "tacho.visibilityOfPlaque="+Boolean.toString(plaqueVisible) + "\n";
		property = property + "tacho.vuApprovalMark="+approvalMark + "\n";
		property = property + "tacho.vuDateOfManufacturing="+dateOfManufacturing + "\n";
		property = property + "tacho.vuLocationInCab="+locationInCab + "\n";
		property = property + "tacho.vuManufacturer="+manufacturer + "\n";
		property = property + "tacho.vuModel="+model + "\n";
		property = property + "tacho.vuSerialNumber="+serialNumber + "\n";
		return property;
	}
	
	public void fromProperties (String property) {
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			properties.load(reader);
			// Boolean.parseBoolean returns true only for "true" in any case; a missing key or any
			// other text gives false.
			plaqueVisible = Boolean.parseBoolean(properties.getProperty("tacho.visibilityOfPlaque"));
			// Missing string keys set the field to null rather than keeping "".
			approvalMark = properties.getProperty("tacho.vuApprovalMark");
			dateOfManufacturing = properties.getProperty("tacho.vuDateOfManufacturing");
			locationInCab = properties.getProperty("tacho.vuLocationInCab");
			manufacturer = properties.getProperty("tacho.vuManufacturer");
			model = properties.getProperty("tacho.vuModel");
			serialNumber = properties.getProperty("tacho.vuSerialNumber");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Map toMap() {
		Map map = new HashMap();
		map.put("VEHICLE_UNIT_MANUFACTURER", manufacturer);
		map.put("VEHICLE_UNIT_MODEL", model);
		map.put("VEHICLE_UNIT_SERIAL_NUMBER", serialNumber);
		map.put("VEHICLE_UNIT_LOCATION_CAB", locationInCab);
		map.put("VEHICLE_UNIT_DATE_MANUFACTURING", dateOfManufacturing);
		map.put("VEHICLE_UNIT_APPROVAL_MARK", approvalMark);
		// The flag is exported as "TRUE" or "FALSE".
		map.put("VEHICLE_UNIT_VISIBILITY_PLAQUE", Boolean.toString(plaqueVisible).toUpperCase());
		return map;		
	}
	
	private boolean isBlank(String value) {
		return ((value == null || value.trim().length() == 0)?true:false);
	}
}

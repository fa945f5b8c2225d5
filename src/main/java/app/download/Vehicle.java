/*
 * Holds a vehicle's manufacturer, model, VIN and registration number as strings and moves them
 * between properties text, XML and a string map. fromProperties reads exactly the four keys that
 * toProperties writes, so the two round-trip. equals and hasBlankField give the comparison and
 * completeness checks for that data.
 */
package app.download;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import xml.XmlEscaper;
import xml.XmlWriter;

class Vehicle {
	String manufacturer = "";
	String model = "";
	String vin = "";
	String vrn = "";
	
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Vehicle other = (Vehicle) obj;
		if (manufacturer == null) {
			if (other.manufacturer != null)
				return false;
		} else if (!manufacturer.equals(other.manufacturer))
			return false;
		if (model == null) {
			if (other.model != null)
				return false;
		} else if (!model.equals(other.model))
			return false;
		if (vin == null) {
			if (other.vin != null)
				return false;
		} else if (other.vin == null || !vin.trim().equals(other.vin.trim()))
			return false;
		if (vrn == null) {
			if (other.vrn != null)
				return false;
		} else if (!vrn.equals(other.vrn))
			return false;
		return true;
	}
	
	public boolean hasBlankField() {
		return isBlank(vin) || isBlank(vrn) || isBlank(manufacturer) || isBlank(model);
	}

	public String toProperties() {
		String property = "";
		// Values are written as they are, without escaping, and the keys match those read in
		// fromProperties.
		property = property +"vehicle.vehicleManufacturer="+manufacturer+"\n";     
		property = property +"vehicle.vehicleModel="+model+"\n";
		property = property +"vehicle.vin="+vin+"\n";
		property = property +"vehicle.vrn="+vrn+"\n";
		return property;
	}

	public void fromProperties(String property) {
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			properties.load(reader);
			// A key missing from the text sets the field to null, replacing its "" default. If
			// load throws, the trace is printed and the fields keep their previous values.
			manufacturer = properties.getProperty("vehicle.vehicleManufacturer");     
			model = properties.getProperty("vehicle.vehicleModel");
			vin = properties.getProperty("vehicle.vin");
			vrn = properties.getProperty("vehicle.vrn");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String toXml() {
		XmlWriter xmlStream = new XmlWriter();
		// The VEHICLE element wraps four children in a fixed order (VIN, VRN, manufacturer,
		// model), and each value is XML-escaped before it is written.
		xmlStream.writeElement("", "VEHICLE");
		xmlStream.writeElement(XmlEscaper.escape(vin), "VIN");
		xmlStream.closeElement("", "VIN");
		xmlStream.writeElement(XmlEscaper.escape(vrn), "VRN");
		xmlStream.closeElement("", "VRN");
		xmlStream.writeElement(XmlEscaper.escape(manufacturer), "VEHICLE_MANUFACTURER");
		xmlStream.closeElement("", "VEHICLE_MANUFACTURER");
		xmlStream.writeElement(XmlEscaper.escape(model), "VEHICLE_MODEL");
		xmlStream.closeElement("", "VEHICLE_MODEL");
		xmlStream.closeElement("", "VEHICLE");
		return xmlStream.toXml();
	}

	
	public Map toMap() {
		Map map = new HashMap();
		map.put("VIN",vin);
		map.put("VRN",vrn);
		map.put("VEHICLE_MANUFACTURER", manufacturer);
		map.put("VEHICLE_MODEL", model);
		return map;		
	}
	
	private boolean isBlank(String value) {
		// Null and whitespace-only strings both count as blank.
		return ((value == null || value.trim().length() == 0)?true:false);
	}
}

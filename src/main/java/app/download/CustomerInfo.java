/*
 * Holds a customer's name, address and card details as three strings and converts them to
 * properties text, back from that text, or into a map keyed for report fields. Equality compares
 * all three values, but completeness needs only the name and address.
 */
package app.download;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class CustomerInfo{
	String address = "";
	String cardDetails = "";
	String name = "";
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CustomerInfo other = (CustomerInfo) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (cardDetails == null) {
			if (other.cardDetails != null)
				return false;
		} else if (!cardDetails.equals(other.cardDetails))
			return false;
		return true;
	}

	/**
	 * Card details play no part, so a customer with a name and address but no card counts as
	 * complete; values that are only whitespace count as missing.
	 */
	public boolean isIncomplete(){
		boolean retVal = name==null || name.trim().length()==0
							|| address==null || address.trim().length()==0;
		return retVal;
	}

	public String toProperties(){
		String property = "";
		// Only the address is escaped, so a multi-line address comes back from a Properties load
		// as one value.
		property += "customer.compAddress=" + (address == null ? null : address.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")) + "\n";
		property += "customer.compCardDetails=" + cardDetails + "\n";
		property += "customer.compName=" + name +"\n";		
		return property;
	}	
	
	public void loadProperties (String property){
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			properties.load(reader);
			// Keys absent from the text leave these fields null rather than empty.
			address = properties.getProperty("customer.compAddress");
			cardDetails = properties.getProperty("customer.compCardDetails");
			name = properties.getProperty("customer.compName" );		
		} catch (IOException e) {
			e.printStackTrace();
		}		

	}
	
	public Map toMap(){
		Map map = new HashMap();
		map.put("CUSTOMER_NAME", name);
		map.put("CUSTOMER_ADDRESS", address);
		map.put("CUSTOMER_CARD_DETAILS", cardDetails);
		return map;		
	}
	



}

/*
 * Holds a workshop's and technician's identifying strings, with copy, equality, a required-field
 * check, and a properties-text round trip. toProperties escapes each value so that Properties.load
 * in fromProperties reads it back unchanged, and both methods use the same keys. hasMissingField
 * applies a locale-dependent rule to the certificate number.
 */
package app.download;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

class Workshop {
	public String certificateNumber = "";
	public String technicianCardNumber = "";
	public String technicianName = "";
	public String workshopAddress = "";
	public String workshopApproval = "";
	public String workshopCity = "";
	public String workshopName = "";
	public String workshopZip = "";
	
	@Override
	protected Object clone() {
		// Builds a new instance field by field instead of calling super.clone, so the class does
		// not need Cloneable. Sharing the String references is harmless because strings are
		// immutable.
		Workshop retVal = new Workshop();
		retVal.workshopName = workshopName;
		retVal.workshopAddress = workshopAddress;
		retVal.workshopZip = workshopZip;
		retVal.workshopCity = workshopCity;
		retVal.workshopApproval = workshopApproval; 
		retVal.technicianCardNumber = technicianCardNumber;
		retVal.technicianName = technicianName;
		retVal.certificateNumber = certificateNumber;
		return retVal;
	}

    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Workshop other = (Workshop) obj;
		// All eight fields must match exactly.
		if (workshopAddress == null) {
			if (other.workshopAddress != null)
				return false;
		} else if (!workshopAddress.equals(other.workshopAddress))
			return false;
		if (workshopName == null) {
			if (other.workshopName != null)
				return false;
		} else if (!workshopName.equals(other.workshopName))
			return false;
		if (workshopCity == null) {
			if (other.workshopCity != null)
				return false;
		} else if (!workshopCity.equals(other.workshopCity))
			return false;
		if (workshopZip == null) {
			if (other.workshopZip != null)
				return false;
		} else if (!workshopZip.equals(other.workshopZip))
			return false;
		if (workshopApproval == null) {
			if (other.workshopApproval != null)
				return false;
		} else if (!workshopApproval.equals(other.workshopApproval))
			return false;
		if (technicianCardNumber == null) {
			if (other.technicianCardNumber != null)
				return false;
		} else if (!technicianCardNumber.equals(other.technicianCardNumber))
			return false;
		if (technicianName == null) {
			if (other.technicianName != null)
				return false;
		} else if (!technicianName.equals(other.technicianName))
			return false;
		if (certificateNumber == null) {
			if (other.certificateNumber != null)
				return false;
		} else if (!certificateNumber.equals(other.certificateNumber))
			return false;
		return true;
	}

	public String toProperties() {
		String property = "";
		property = property +"workshop.certificateNumber="+escapeValue(certificateNumber) + "\n";
		// The key is spelled with a lowercase "n" in "Cardnumber", the same spelling
		// fromProperties reads.
		property = property +"workshop.technicianCardnumber="+escapeValue(technicianCardNumber) + "\n";
		property = property +"workshop.technicianName="+escapeValue(technicianName) + "\n";
		property = property +"workshop.workshopAddress="+escapeValue(workshopAddress) + "\n";
		property = property +"workshop.workshopApproval="+escapeValue(workshopApproval) + "\n";
		property = property +"workshop.workshopCity="+escapeValue(workshopCity) + "\n";
		property = property +"workshop.workshopName="+escapeValue(workshopName) + "\n";
		property = property +"workshop.workshopZip="+escapeValue(workshopZip) + "\n";
		return property;
	}

	private static String escapeValue(String value) {
		// String.valueOf turns a null field into the text "null", which is written and later read
		// back as that four-letter string.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Backslashes are doubled first so that Properties.load does not treat them as escape
			// starts; for example, "a\b" is written as "a\\b".
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (i == 0 && (c == ' ' || c == '\t' || c == '\f')) {
				sb.append('\\').append(c);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public void fromProperties(String property) {
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			properties.load(reader);
			// load undoes the escaping from toProperties. Absent keys set the field to null.
			certificateNumber = properties.getProperty("workshop.certificateNumber");
			technicianCardNumber = properties.getProperty("workshop.technicianCardnumber");
			technicianName = properties.getProperty("workshop.technicianName");
			workshopAddress = properties.getProperty("workshop.workshopAddress");
			workshopApproval = properties.getProperty("workshop.workshopApproval");
			workshopCity = properties.getProperty("workshop.workshopCity");
			workshopName = properties.getProperty("workshop.workshopName");
			workshopZip = properties.getProperty("workshop.workshopZip");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean hasMissingField() {
		boolean retVal = false;
		// Each check is ORed into the result, so every listed field is evaluated. City and zip are
		// not required.
		retVal |= (isBlank(workshopName));
		retVal |= (isBlank(workshopAddress));
		retVal |= (isBlank(workshopApproval));
		retVal |= (isBlank(technicianCardNumber));
		retVal |= (isBlank(technicianName));
		// the certificate number is not checked for the Swiss locale
		if (!Locale.getDefault().getCountry().equalsIgnoreCase("CH")) {
			retVal |= (isBlank(certificateNumber));
		}
		return retVal;
	}
	
	private boolean isBlank(String value) {
		return ((value == null || value.trim().length() == 0)?true:false);
	}

}

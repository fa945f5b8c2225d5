/*
 * Wraps one Workshop record, exposing its fields through getters and setters and building two
 * summary strings joined with " / ". Saving, loading and the completeness check are handed to
 * Workshop, and getReportParameters supplies the WORKSHOP_* values that DownloadCertificate merges
 * into its report map.
 */
package app.download;

import java.util.HashMap;
import java.util.Map;

public class WorkshopInfo
{
	/**
	 * Created once here and never reassigned in this class; every accessor reads and writes this
	 * single record.
	 */
	Workshop workshopFields = new Workshop();

	public WorkshopInfo()
	{
	}
	
	/**
	 * The separator is always written, even when a part is blank, so the card number stays in the
	 * second slot: name "Tech" with card "123" gives "Tech / 123", and both blank give " / ".
	 */
	public String getTechnicianDetails()
	{
		String retVal = "";
		
		if (workshopFields.technicianName != null &&
				workshopFields.technicianName.trim().length() != 0) {
			retVal += workshopFields.technicianName;
		}
		retVal += " / ";
		if (workshopFields.technicianCardNumber != null &&
				workshopFields.technicianCardNumber.trim().length() != 0)
		{
			retVal += workshopFields.technicianCardNumber;
		}
		
		return retVal;
	}
	
	/**
	 * Three parts with two fixed separators; with the address blank, name "Name" and approval
	 * "Approval" give "Name /  / Approval".
	 */
	public String getWorkshopDetails()
	{
		String retVal = "";
		
		if (workshopFields.workshopName != null &&
				workshopFields.workshopName.trim().length() != 0)
		{
			retVal += workshopFields.workshopName;
		}
		retVal += " / ";
		if (workshopFields.workshopAddress != null &&
				workshopFields.workshopAddress.trim().length() != 0) {
			retVal += workshopFields.workshopAddress;
		}
		retVal += " / ";
		if (workshopFields.workshopApproval != null &&
				workshopFields.workshopApproval.trim().length() != 0)
		{
			retVal += workshopFields.workshopApproval;
		}
		return retVal;
	}
	
	public String getCertificateNumber()
	{
		return workshopFields.certificateNumber;
	}
	
	public void setCertificateNumber(String certificateNumber)
	{
		workshopFields.certificateNumber = certificateNumber;
	}
	
	public String getTechnicianCardNumber()
	{
		return workshopFields.technicianCardNumber;
	}
	
	public void setTechnicianCardNumber(String technicianCardnumber)
	{
		workshopFields.technicianCardNumber = technicianCardnumber;
	}
	
	public String getTechnicianName()
	{
		return workshopFields.technicianName;
	}
	
	public void setTechnicianName(String technicianName)
	{
		workshopFields.technicianName = technicianName;
	}
	
	public String getWorkshopAddress()
	{
		return workshopFields.workshopAddress;
	}
	
	public void setWorkshopAddress(String workshopAddress)
	{
		workshopFields.workshopAddress = workshopAddress;
	}
	
	public String getWorkshopApproval()
	{
		return workshopFields.workshopApproval;
	}
	
	public void setWorkshopApproval(String workshopApproval)
	{
		workshopFields.workshopApproval = workshopApproval;
	}
	
	public String getWorkshopCity()
	{
		return workshopFields.workshopCity;
	}
	
	public void setWorkshopCity(String workshopCity)
	{
		workshopFields.workshopCity = workshopCity;
	}
	
	public String getWorkshopName()
	{
		return workshopFields.workshopName;
	}
	
	public void setWorkshopName(String workshopName)
	{
		workshopFields.workshopName = workshopName;
	}
	
	public String getWorkshopZip()
	{
		return workshopFields.workshopZip;
	}
	
	public void setWorkshopZip(String workshopZip)
	{
		workshopFields.workshopZip = workshopZip;
	}
	
	public String serialize()
	{
		String property = "";
		// The trailing newline keeps the text that DownloadCertificate appends next on its own
		// line.
		property += workshopFields.toProperties() + "\n";
		return property;
	}
	
	/**
	 * Receives the whole certificate properties text; Workshop reads only its own keys from it.
	 */
	public void deserialize(String property)
	{
		workshopFields.fromProperties(property);
	}
	
	/**
	 * Reports missing workshop fields, which DownloadCertificate.isModified treats as unfinished
	 * data.
	 */
	public boolean isModified()
	{
		return workshopFields.hasMissingField();
	}
	
	/**
	 * City and zip are not passed to the report, and blank or null values are passed as they are,
	 * without the filtering that the summary methods apply.
	 */
	public Map getReportParameters()
	{
		Map map = new HashMap();
		map.put("WORKSHOP_NAME", workshopFields.workshopName);
		map.put("WORKSHOP_ADDRESS", workshopFields.workshopAddress);
		map.put("WORKSHOP_APPROVAL", workshopFields.workshopApproval);
		map.put("WORKSHOP_CARDNUMBER", workshopFields.technicianCardNumber);
		map.put("WORKSHOP_TECHNICIAN_NAME", workshopFields.technicianName);
		map.put("WORKSHOP_CERTIFICATE_NUMBER", workshopFields.certificateNumber);
		return map;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		// Two instances are equal when their Workshop records are equal, or when both records are
		// null.
		WorkshopInfo other = (WorkshopInfo) obj;
		if (this.workshopFields == null)
		{
			if (other.workshopFields != null) return false;
		} else if (!this.workshopFields.equals(other.workshopFields))
			return false;
		return true;
	}
}

/*
 * Bundles a customer record, a vehicle record and a count of selected company locks for one
 * report. The summaries and accessors read and write the two records directly. toProperties
 * concatenates both records' text with the lock count, and loadProperties hands that same text to
 * each record so it can pick out its own keys. toMap merges both records into one map for report
 * fields.
 */
package app.download;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ReportData {

	/**
	 * Counts toward completeness only; equals ignores it.
	 */
	private int selectedCompanyLocks = 0;

	CustomerInfo customer = new CustomerInfo();
	Vehicle vehicle = new Vehicle();

	public String getCustomerSummary(){
		String retVal="";
		// Blank parts are left empty but the separators stay, so name "A", a blank address and
		// card "X" give "A /  / X".
		if(customer.name != null && customer.name.trim().length() != 0) retVal = customer.name;
		retVal += " / ";
		if(customer.address != null && customer.address.trim().length() != 0) retVal += customer.address;
		retVal += " / ";
		if(customer.cardDetails != null && customer.cardDetails.trim().length() != 0) retVal += customer.cardDetails;
		return retVal;
	}

	public String getVehicleSummary(){
		String retVal="";
		if(vehicle.vrn != null && vehicle.vrn.trim().length() != 0) retVal = vehicle.vrn;
		retVal += " / ";
		if(vehicle.vin != null && vehicle.vin.trim().length() != 0) retVal += vehicle.vin;
		retVal += " / ";
		if(vehicle.manufacturer != null && vehicle.manufacturer.trim().length() != 0) retVal += vehicle.manufacturer;
		retVal += " / ";
		if(vehicle.model != null && vehicle.model.trim().length() != 0) retVal += vehicle.model;
		return retVal;
	}

	/**
	 * These accessors pass straight through to the customer and vehicle fields without trimming,
	 * so a null set here shows up as an empty part in the summaries.
	 */
	public String getCustomerAddress() { return customer.address; }
	public void setCustomerAddress(String compAddress) { customer.address = compAddress; }

	public String getCustomerCardDetails() { return customer.cardDetails; }
	public void setCustomerCardDetails(String compCardDetails) { customer.cardDetails = compCardDetails; }

	public String getCustomerName() { return customer.name; }
	public void setCustomerName(String compName) { customer.name = compName; }

	public String getVehicleManufacturer() {return vehicle.manufacturer;}
	public void setVehicleManufacturer(String vehicleManufacturer) {vehicle.manufacturer = vehicleManufacturer;}

	public String getVehicleModel() {return vehicle.model;}
	public void setVehicleModel(String vehicleModel) {vehicle.model = vehicleModel;}

	public String getVin() {return vehicle.vin;}
	public void setVin(String vin) {vehicle.vin = vin;}

	public String getVrn() {return vehicle.vrn;}
	public void setVrn(String vrn) {vehicle.vrn = vrn;}

	public void setSelectedCompanyLocks(int selectedCompanyLocks){this.selectedCompanyLocks = selectedCompanyLocks;}
	public int getSelectedCompanyLocks(){return selectedCompanyLocks;}


	public boolean isIncomplete(){
		// AND of Customer Details + # Company Codes
		// OR Vehicle Details
		boolean customerIncomplete = customer.isIncomplete();
		boolean atMostOneCompanyLock = selectedCompanyLocks <= 1;
		boolean vehicleHasBlankField = vehicle.hasBlankField();
		boolean ret =   (customer.isIncomplete() && selectedCompanyLocks <= 1)
						|| vehicle.hasBlankField();
		
		// Missing customer details are tolerated once more than one company lock is selected,
		// while a blank vehicle field makes the report incomplete regardless; for example, an
		// incomplete customer with 2 locks and a full vehicle gives false.
		ret = customerIncomplete && atMostOneCompanyLock;
		ret = ret || vehicleHasBlankField;		
		return ret;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReportData other = (ReportData) obj;
		if (customer == null) {
			if (other.customer != null)
				return false;
		} else if (!customer.equals(other.customer))
			return false;
		if (vehicle == null) {
			if (other.vehicle != null)
				return false;
		} else if (!vehicle.equals(other.vehicle))
			return false;
		
		return true;
	}
	
	/* ------------------------------------------------------------------------------------------
	 * Save and load values.
	 */
	public String toProperties() {
		String property = "";
		// The extra newline adds a blank line between sections, which Properties.load skips.
		property += customer.toProperties() + "\n";
		property += vehicle.toProperties() + "\n";
		property += "customervehicle.selectedCompanyLocks=" + Integer.toString(selectedCompanyLocks) + "\n";		
		
		return property;
	}
	public void loadProperties(String property){
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			properties.load(reader);
			this.selectedCompanyLocks = Integer.parseInt(properties.getProperty("customervehicle.selectedCompanyLocks"));
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// Each record reads only its own keys from the whole string and ignores the rest.
		customer.loadProperties(property);
		vehicle.fromProperties(property);
	}

	public Map toMap(){
		Map map = new HashMap();
		// Customer entries are added last, so they replace any vehicle entry that has the same
		// key.
		map.putAll(vehicle.toMap());
		map.putAll(customer.toMap());
		return map;
	}

}

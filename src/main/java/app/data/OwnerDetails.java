/*
 * Wraps a CustomerInfo that holds an owner's contact data: each getter and setter reads or writes
 * one of its fields, and property text, map output and cloning are handed on to it. It also builds
 * a one-line display text from name, zip and city, and can copy contact fields from another
 * instance.
 */
package app.data;

import java.util.Map;

public class OwnerDetails {

	private CustomerInfo customerInfo = new CustomerInfo();

    /**
     * A default instance sets the flag to true; the other constructor and setAnalog write the
     * given value instead.
     */
    public OwnerDetails() {
    	customerInfo.flag = true;
    }

    public OwnerDetails(boolean analogue) {
    	
    	customerInfo.flag = analogue;
    }
    
    public void setAnalog(boolean analogue) {
    	
    	customerInfo.flag = analogue;
    }

    
	public String getCompany() {
		return this.customerInfo.company;
	}
	
	public void setCompany(String company) {
		this.customerInfo.company = company;
	}
	
	public String getName() {
		return this.customerInfo.name;
	}
	
	public void setName(String name) {
		this.customerInfo.name = name;
	}
	
	
	public String getAddress() {
		return this.customerInfo.address;

	}
	
	public void setAddress(String address) {
		this.customerInfo.address = address;
	}
	
	public String getZip() {
		return this.customerInfo.zip;
	}
	
	public void setZip(String zip) {
		this.customerInfo.zip = zip;
	}
	
	public String getCity() {
		return this.customerInfo.city;
	}
	
	public void setCity(String city) {
		this.customerInfo.city = city;
	}
	
	public String getCountry() {
		return this.customerInfo.country;
	}
	
	public void setCountry(String country) {
		this.customerInfo.country = country;
	}

	public String getPhone() {
		return this.customerInfo.phone;
	}

	public void setPhone(String phone) {
		this.customerInfo.phone = phone;
	}

	public String getFax() {
		return this.customerInfo.fax;
	}

	public void setFax(String fax) {
		this.customerInfo.fax = fax;
	}

	public String getEmail() {
		return this.customerInfo.email;
	}

	public void setEmail(String email) {
		this.customerInfo.email = email;
	}

	
	public String getVat() {
		return this.customerInfo.vat;
	}

    
	public void setVat(String vatNo) {
		this.customerInfo.vat = vatNo;
	}

	
	
	public String getOwnerNumber() {
		return this.customerInfo.ownerNumber;
	}

	public void setOwnerNumber(String no) {
		this.customerInfo.ownerNumber = no;
	}
	
	
    /**
     * convert all known data to a property string
     *
     * @return properties
     */
    public String getProperties() {
    	return customerInfo.toPropertyString();
    }

    /**
     * set  data  from property string
     *
     */
    public void loadProperties(String properties) {
    	customerInfo.fromPropertyString(properties);
    }

    
    /**
     * return all know informations related to this client
     * @return Map of key value pairs
     */
    public Map toMap() {
    	return customerInfo.toMap();
    }
	
	// shows a short version od the address
	public String getDisplayAddress() {
		String retVal = "";
		
		// A null or blank name or zip is skipped, and the values that are kept are appended
		// untrimmed. Example: name A, zip 1000 and city Town give "A / 1000 / Town"; with a blank
		// name the result is "1000 / Town", and with a null city it is "A / 1000".
		if(this.customerInfo.name != null && this.customerInfo.name.trim().length() != 0) {
			retVal = this.customerInfo.name;
		} 
		
		// The city appears only together with a non-blank zip, so a blank zip drops the city too
		// and leaves just the name or an empty string.
		if(this.customerInfo.zip != null && this.customerInfo.zip.trim().length() != 0) {
			if(retVal.trim().length() > 0) {
				retVal += " / ";
			}
			retVal += this.customerInfo.zip + (this.customerInfo.city != null ? " / " + this.customerInfo.city : "");
		}

		return retVal;
	}
	
	
    /**
     * clone cuurent data object
     */
    public Object clone() {
    	// The default constructor sets the flag on a CustomerInfo that is then replaced, so the
    	// copy's flag is whatever CustomerInfo.clone carries over.
    	OwnerDetails retval = new OwnerDetails();
    	retval.customerInfo = (CustomerInfo) this.customerInfo.clone();
    	return retval;
    }
	
    
    /**
     * copy data from another customer
     * customer must not be NULL
     * @param customer
     */
    public void copyFrom(OwnerDetails customer) {
    	
    	// Copies nine contact fields; the VAT number, owner number and flag keep their current
    	// values in this object.
    	this.setCompany(customer.getCompany());
    	this.setName(customer.getName());
    	this.setAddress(customer.getAddress());
    	this.setZip(customer.getZip());
    	this.setCity(customer.getCity());
    	this.setCountry(customer.getCountry());
    	this.setPhone(customer.getPhone());
    	this.setFax(customer.getFax());
    	this.setEmail(customer.getEmail());   	    	
    }
	
}

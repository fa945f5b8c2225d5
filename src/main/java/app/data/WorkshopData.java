package app.data;

import app.core.DriveManager;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * Holds appliable workshop data
 *
 */
public class WorkshopData implements Serializable, Cloneable {
    private static final long classVersion = -8912023807941011351L;
    /**
     * All state lives in this WorkshopInfo. reset and clone swap the whole object.
     */
    private WorkshopInfo workshopDetails = new WorkshopInfo();

    /**
     * Creates a new WorkshopData context in digital mode.
     */
    public WorkshopData() {
        this.workshopDetails.analog = false;
    }

    /**
     * Creates a new Workshopdata context with the selected operation mode.
     * @param analog True, if the workshopdata need to be in analog mode.
     */
    public WorkshopData(boolean analog) {
        this.workshopDetails.analog = analog;
    }

    /**
     * Sets the analog flag of the workshopdata context.
     * @param analog True, if the workshopdata need to be in analog mode.
     */
    public void setAnalog(boolean analog) {
        this.workshopDetails.analog = analog;
    }

    /**
     * Returns the cloned workshopdata context.
     * @return A cloned context.
     */
    public Object clone() {
        // The digital default set by this constructor is dropped along with its WorkshopInfo. The
        // copy's state, analog flag included, is whatever the WorkshopInfo clone carries.
        WorkshopData retVal = new WorkshopData();
        retVal.workshopDetails = (WorkshopInfo) this.workshopDetails.clone();

        return retVal;
    }

    /**
     * Returns the technician full name.
     * @return The technician name.
     */
    public String getTechnicianName() {
        return this.workshopDetails.technicianName;
    }

    /**
     * Sets the technician name
     * @param technicianName A String containing the technicianname.
     */
    public void setTechnicianName(String technicianName) {
        this.workshopDetails.technicianName = technicianName;
    }

    /**
     * Returns the technician tachocard number.
     * In analog mode the last configured card id, cut to 14 characters, is returned if one is set.
     * @return The technician card number.
     */
    public String getCardNumber() {
        // In analog mode, the last card id from the DORDALIA configuration wins over the
        // stored number, with "" passed as fallback. An empty id falls back to the stored number,
        // which setCardNumber makes "ANALOG" in this mode.
        String result = "";

        if (this.workshopDetails.analog) {
            app.config.Configuration config = DriveManager.getInstance()
                                                          .getConfig(app.config.ConfigType.DORDALIA);

            String lastTechnicianCardId = config.getStringOrDefault(
                    "workshop.lastcardid", "");

            if (!lastTechnicianCardId.equals("")) {
                int end = lastTechnicianCardId.length();

                // Cut to at most 14 characters: a 16-character id keeps its first 14, and a
                // 10-character id is kept whole.
                if (end >= 14) {
                    end = 14;
                }

                result = lastTechnicianCardId.substring(0, end);
            } else {
                result = this.workshopDetails.cardNumber;
            }
        } else {
            result = this.workshopDetails.cardNumber;
        }

        return result;
    }

    /**
     * Sets the technician card number. The technician card number is automatically
     * set to ANALOG if the workshopdata context is in analog mode.
     * @param cardNumber A String containing the card number.
     */
    public void setCardNumber(String cardNumber) {
        // The argument is ignored in analog mode. The flag is checked at call time, so set the
        // mode first; switching it later does not change the stored number.
        if (this.workshopDetails.analog) {
            this.workshopDetails.cardNumber = "ANALOG";
        } else {
            this.workshopDetails.cardNumber = cardNumber;
        }
    }

    /**
     * Returns the workshop approval as String
     * @return The workshop approval.
     */
    public String getWorkshopApproval() {
        return this.workshopDetails.workshopApproval;
    }

    /**
     * Sets the workshop approval
     * @param workshopApproval The workshop approval as String.
     */
    public void setWorkshopApproval(String workshopApproval) {
        this.workshopDetails.workshopApproval = workshopApproval;
    }

    /**
     * Returns the workshop qualification as String.
     * @return The workshop qualification. 
     */
    public String getWorkshopQualification() {
        return this.workshopDetails.workshopQualification;
    }

    /**
     * Sets the workshop qualification
     * @param workshopQualification The workshop qualificatin as String.
     */
    public void setWorkshopQualification(String workshopQualification) {
        this.workshopDetails.workshopQualification = workshopQualification;
    }

    /**
     * Returns the technician authorisation number.
     * @return The technician authorisation number.
     */
    public String getTechnicianAuthorisationNo() {
        return this.workshopDetails.technicianAuthNo;
    }

    /**
     * Sets the technician authorisation number
     * @param technicianAuthorisationNo A String containing the authorisation number
     */
    public void setTechnicianAuthorisationNo(String technicianAuthorisationNo) {
        this.workshopDetails.technicianAuthNo = technicianAuthorisationNo;
    }
    
    /**
     * Returns the company.
     * @return The company.
     */
    public String getCompany() {
    	return this.workshopDetails.company;
    }
    
    /**
     * Sets the company.
     * @param company The company.
     */
    public void setCompany(String company) {
    	this.workshopDetails.company = company;
    }
    
    /**
     * Returns the seal.
     * @return The Seal number.
     */
    public String getSeal() {
    	return this.workshopDetails.sealNumber;
    }
    
    /**
     * Sets the seal number.
     */
    public void setSeal(String plome) {
    	this.workshopDetails.sealNumber =plome;
    }
    
    /**
     * Returns the workshop address.
     * @return The address.
     */
    public String getAddress() {
    	return this.workshopDetails.workshopCardAddress;
    }
    
    /**
     * Sets the workshop address.
     * @param address The address.
     */
    public void setAddress(String address) {
    	this.workshopDetails.workshopCardAddress = address;
    }
    
    /**
     * Returns the complete address.
     * @return the complete address.
     */
    public String getAddress2() {
    	return this.workshopDetails.address;
    }
    
    /**
     * Sets the complete address.
     * @param address complete address.
     */
    public void setAddress2(String address) {
    	this.workshopDetails.address = address;
    }
    
    /**
     * Returns the street.
     * @return The street as string.
     */
    public String getStreet() {
    	return this.workshopDetails.street;
    }
    
    /**
     * Sets the street.
     * @param street The street as string.
     */
    public void setStreet(String street) {
    	this.workshopDetails.street = street;
    }
    
    /**
     * Returns the Zip.
     * @return The Zip.
     */
    public String getZip() {
    	return this.workshopDetails.zip;
    }
    
    /**
     * Sets the Zip.
     * @param zip The zip.
     */
    public void setZip(String zip) {
    	this.workshopDetails.zip = zip;
    }
    
    /**
     * Returns the city.
     * @return The city.
     */
    public String getCity() {
    	return this.workshopDetails.city;
    }
    
    /**
     * Sets the city.
     * @param city The city.
     */
    public void setCity(String city) {
    	this.workshopDetails.city = city;
    }
    
    /**
     * Returns the country.
     * @return The country.
     */
    public String getCountry2() {
    	return this.workshopDetails.country;
    }
    
    /**
     * Sets the country.
     * @param country The country.
     */
    public void setCountry(String country) {
    	this.workshopDetails.country = country;
    }
    
    /**
     * Returns the phone number.
     * @return The phone number.
     */
    public String getPhone() {
    	return this.workshopDetails.phone;
    }
    
    /**
     * Sets the phone number.
     * @param phone The phone number.
     */
    public void setPhone(String phone) {
    	this.workshopDetails.phone = phone;
    }
    
    /**
     * Returns the fax.
     * @return The fax.
     */
    public String getFax() {
    	return this.workshopDetails.fax;
    }
    
    /**
     * Sets the fax.
     * @param fax The fax.
     */
    public void setFax(String fax) {
    	this.workshopDetails.fax = fax;
    }
    
    /**
     * Returns the email.
     * @return The email.
     */
    public String getEmail() {
    	return this.workshopDetails.email;
    }
    
    /**
     * Sets the email.
     * @param email The email.
     */
    public void setEmail(String email) {
    	this.workshopDetails.email = email;
    }
    
    public void setNameAuthority(String nameAuthority) {
    	this.workshopDetails.nameAuthority = nameAuthority;
    }

    public void setOption1(String option) {
    	this.workshopDetails.option1 = option;
    }

    public void setOption2(String option) {
    	this.workshopDetails.option2 = option;
    }

    /**
     * Sets where the workshop is, e.g. "street, city".
     */
    public void setWorkshopLocation(String location) {
    	this.workshopDetails.workshopLocation = location;
    }

    public void setWorkshopCode(String code) {
    	this.workshopDetails.workshopCode = code;
    }

    /**
     * Resets the Workshop Context.
     */
    public void reset() {
        // The new WorkshopInfo does not take over the analog flag set through the constructor or
        // setAnalog.
        this.workshopDetails = null;
        this.workshopDetails = new WorkshopInfo();
    }

    /**
     * Serializes this context to a property String.
     * @return The serialized property String.
     */
    public String toPropertyString() {
        return this.workshopDetails.toPropertyString();
    }

    /**
     * Deserializes a workshop context based on a serialized property String.
     * @param property The serialized property string.
     */
    public void loadProperties(String property) {
        this.workshopDetails.fromPropertyString(property);
    }

    /**
     * Returns a Map containing this context data.
     * @return The Map containing this context data.
     */
    public Map toMap() {
        return this.workshopDetails.toMap();
    }

    /**
     * Returns a displayabe summary of this context.
     * The format is <code>technicianName / cardNumber</code>
     * @return The context summary as String
     */
    public String getDisplayName() {
        // Uses the stored card number, not getCardNumber, so the configured last card id is not
        // shown here.
        String retVal = "";

        if ((this.workshopDetails.technicianName != null) &&
                (this.workshopDetails.technicianName.trim().length() != 0)) {
            retVal = this.workshopDetails.technicianName;
        }

        if ((this.workshopDetails.cardNumber != null) &&
                (this.workshopDetails.cardNumber.trim().length() != 0)) {
            String country = Locale.getDefault().getCountry();

            // ANALOG is left out only when the JVM default locale country is GB or IE; elsewhere
            // it is shown. Example: name "Tech" with card "ANALOG" gives "Tech" in GB and "Tech /
            // ANALOG" in DE.
            if (!this.workshopDetails.cardNumber.equals("ANALOG") ||
                    !(country.equals("GB") || country.equals("IE"))) {
                if (retVal.trim().length() > 0) {
                    retVal += " / ";
                }

                retVal += this.workshopDetails.cardNumber;
            }
        }

        return retVal;
    }

    /**
     * Returns a displayable summary of seal and company.
     * The format is <code>seal / company</code>.
     * @return String containing the context summary.
     */
    public String getSealAndCompany() {
        String retVal = "";

        // Seal and company are tested untrimmed, so a blank-only seal is kept, while the separator
        // depends on the trimmed result. Seal " " and company "C" give " C".
        if ((this.workshopDetails.sealNumber != null) &&
                (this.workshopDetails.sealNumber.length() != 0)) {
            retVal = this.workshopDetails.sealNumber;
        }

        if ((this.workshopDetails.company != null) &&
                (this.workshopDetails.company.length() != 0)) {
            if (retVal.trim().length() > 0) {
                retVal += " / ";
            }

            retVal += this.workshopDetails.company;
        }

        return retVal;
    }
    
    @Override
    public int hashCode() {
	    // Depends only on the WorkshopInfo hash: null details give 31, otherwise 31 plus its hash
	    // code.
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((this.workshopDetails == null) ? 0 : this.workshopDetails.hashCode());
	    return result;
    }
}

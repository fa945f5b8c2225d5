/*
 * Records the outcome of a download: the original and supplied dates, flags for what data was
 * obtained and what can be shown or printed, a reason text, a digest and an addToRegister flag.
 * toProperties writes these as key=value lines and loadProperties reads them back. equals compares
 * every field but treats dates as equal when they fall on the same day. isReasonRequired combines
 * the flags with the reason to decide whether a reason still has to be entered.
 */
package app.download;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

class DownloadInfo{
	Date dateOfOriginalDownload = null;
	Date dateOfSuppliedDownload = new Date();
	String digest = "";

	/**
	 * Starts true while the other data flags start false; loadProperties overwrites all of them,
	 * and a key missing from the text yields false.
	 */
	boolean allDataDownloaded = true;
	boolean hasDataSupplied = false;
	boolean anyDataDownloaded = false;
	boolean printPossible = false;
	boolean displayDataPossible = false;
	String reason = "";

	boolean addToRegister = true;


	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadInfo other = (DownloadInfo) obj;
		if (reason == null) {
			if (other.reason != null)
				return false;
		} else if (!reason.equals(other.reason))
			return false;
		// The supplied date is compared only when both sides have supplied data, so it may differ
		// freely when none was supplied.
		if (other.hasDataSupplied!=hasDataSupplied)
			return false;
		if(hasDataSupplied){
			if (dateOfSuppliedDownload == null) {
				if (other.dateOfSuppliedDownload != null)
					return false;
			} else if (!datesEqual(dateOfSuppliedDownload, other.dateOfSuppliedDownload, true))
				return false;
		}
		if (!datesEqual(dateOfOriginalDownload, other.dateOfOriginalDownload, true))
			return false;
		if (other.displayDataPossible!=displayDataPossible)
			return false;
		if (other.printPossible!=printPossible)
			return false;
		if (other.anyDataDownloaded!=anyDataDownloaded)
			return false;
		if (other.allDataDownloaded!=allDataDownloaded)
			return false;
		if (other.addToRegister!=addToRegister)
			return false;
		if (digest == null) {
			if (other.digest != null)
				return false;
		} else if (!other.digest.equals(digest))
			return false;

		return true;
	}

	/* ------------------------------------------------------------------------------------------
	 * Save and load values.
	 */
	public String toProperties() {
		String property = "";
		// getDateInstance formats a date without a time of day, so a saved and reloaded date comes
		// back at midnight local time.
		DateFormat df = DateFormat.getDateInstance();
		try{
			// When the date is null or cannot be formatted, the key is still written, with an
			// empty value.
			property += "download.dateOfOriginalDownload=" + df.format(dateOfOriginalDownload) + "\n";
		}catch(Exception e){ property += "download.dateOfOriginalDownload=" + "\n"; }
		try{
			property += "download.dateOfSuppliedDownload=" + df.format(dateOfSuppliedDownload) + "\n";
		}catch(Exception e){ property += "download.dateOfSuppliedDownload=" + "\n"; }
		property += "download.isAllDataDownloaded=" + Boolean.toString(allDataDownloaded) + "\n";
		property += "download.hasDataSupplied=" + Boolean.toString(hasDataSupplied) + "\n";
		property += "download.isAnyDataDownload=" + Boolean.toString(anyDataDownloaded) + "\n";
		property += "download.isPrintPossible=" + Boolean.toString(printPossible) + "\n";
		property += "download.isDisplayDataPossible=" + Boolean.toString(displayDataPossible) + "\n";
		property += "download.reason=" + reason + "\n";
		property += "download.digest=" + digest + "\n";
		property += "download.addToRegister=" + Boolean.toString(addToRegister) + "\n";

		return property;
	}
	public void loadProperties(String property){
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);
			properties.load(reader);			

			DateFormat df = DateFormat.getDateInstance();
			// A missing or unparsable date is ignored, and the field keeps its previous value.
			try{ dateOfOriginalDownload = df.parse(properties.getProperty("download.dateOfOriginalDownload"));}catch(Exception e){}
			try{ dateOfSuppliedDownload = df.parse(properties.getProperty("download.dateOfSuppliedDownload"));}catch(Exception e){}
			allDataDownloaded =  Boolean.parseBoolean(properties.getProperty("download.isAllDataDownloaded"));
			hasDataSupplied =  Boolean.parseBoolean(properties.getProperty("download.hasDataSupplied"));
			anyDataDownloaded =  Boolean.parseBoolean(properties.getProperty("download.isAnyDataDownload"));
			printPossible =  Boolean.parseBoolean(properties.getProperty("download.isPrintPossible"));
			displayDataPossible = Boolean.parseBoolean(properties.getProperty("download.isDisplayDataPossible"));
			reason = properties.getProperty("download.reason");
			// Only the digest has a default; a missing reason becomes null, which isReasonRequired
			// treats as blank.
			digest = properties.getProperty("download.digest", "");
			addToRegister =  Boolean.parseBoolean(properties.getProperty("download.addToRegister"));


		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when neither all nor any data was downloaded and the reason is null, empty or
	 * whitespace; for example, both flags false with reason "  " gives true.
	 */
	public boolean isReasonRequired(){
		// Is the reason field empty and all data not downloaded and no data downloaded
		return !allDataDownloaded && !anyDataDownloaded && isBlank(reason);
	}

	/* ------------------------------------------------------------------------------------------
	 * Utility Methods
	 */
	/**
	 * A string is blank if it is null or its length is zero or it contains only whitespace.
	 * @param value
	 * @return true if it is null, its length is zero or it contains only whitespace
	 */
	private boolean isBlank(String value){
		return (value == null || value.trim().length()==0);
	}

	/**
	 * Check if 2 dates are equal, potentially ignoring a time component.
	 * 
	 * @param date1
	 * @param date2
	 * @param normalizeDate true if a time component should be ignored
	 * @return if the dates are equal
	 */
	private boolean datesEqual(Date date1, Date date2, boolean normalizeDate){
		boolean retVal;

		if(date1 == null && date2 == null){
			retVal=true;
		}else if((date1 == null && date2 != null) || (date1 != null && date2 == null)){
			retVal=false;
		}else{
			// Subtracting the remainder of the epoch milliseconds by one day (86,400,000) rounds
			// each time down to midnight UTC; for example, 90,000,000 minus 3,600,000 gives
			// 86,400,000, the same value as any other time on that UTC day.
			if(normalizeDate){
				// At the start of the day
				long date1Val = date1.getTime() - (date1.getTime() % (1000 * 60 * 60 * 24));
				long date2Val = date2.getTime() - (date2.getTime() % (1000 * 60 * 60 * 24));
				retVal = date1Val == date2Val;				
			}else{
				retVal = date1.getTime() != date2.getTime();				
			}
		}
		return retVal; 
	}
}

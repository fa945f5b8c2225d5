/*
 * Wraps a DownloadInfo record and exposes its download flags, dates, reason and file digest
 * through accessors that read and write that one shared instance. The headline and title texts are
 * derived from the "all" and "any" download flags and translated through the Translation obtained
 * at construction. Persistence goes through toProperties and fromProperties, which hand the
 * properties text to DownloadInfo. toMap flattens the same state into string entries, turning
 * booleans into "TRUE" or "FALSE".
 */
package app.download;

import app.i18n.Translation;
import app.i18n.Translations;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalibrationDownloadInfo {
	Translation messages;
	
	/**
	 * Created once per instance and never replaced, so every accessor, toMap and equals operate on
	 * this same record.
	 */
	DownloadInfo data = new DownloadInfo();
	
	public CalibrationDownloadInfo() {
        messages = Translations.getInstance();
	}
	
	public String getHeadline() {
		// Only the case where neither flag is set selects the non-downloadable key, so all=false
		// with any=true still yields the downloadable headline.
		String headline = ((!isAllDataDownloaded() && !isAnyDataDownloaded())?"WORKSHOP.CALIBRATION.MOD_DL_CERT_NON_DOWNLOADABLE":"WORKSHOP.CALIBRATION.MOD_DL_CERT_DOWNLOADABLE");
		return messages.translate(headline);
	}
		
	public String reasonOrEmpty()
	{
		// A reason made only of whitespace, such as "  ", counts as absent and yields "" instead
		// of the raw value.
		if (data.reason != null && data.reason.trim().length() > 0)
		{
			return data.reason;
		}
		else
		{
			return "";
		}
	}

	public String getTitleMessage()
	{
		String retVal = "";
		
		// "All" is tested before "any", so all=true together with any=true gives the
		// fully-possible message rather than the partial one.
		if (data.allDataDownloaded)
		{
			retVal = messages.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_TITLE_MSG_POSSIBLE");
		}
		else if (data.anyDataDownloaded)
		{
			retVal = messages.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_TITLE_MSG_PARTIAL_POSSIBLE");
		}
		else
		{
			retVal = messages.translate("WORKSHOP.CALIBRATION.MOD_DL_CERT_TITLE_MSG_NOT_POSSIBLE");
		}
		return retVal;
	}
	
	public boolean isAllDataDownloaded() {
		return data.allDataDownloaded;
	}

	public void setAllDataDownloaded(boolean isAllDataDownloaded) {
		this.data.allDataDownloaded = isAllDataDownloaded;
	}
	
	public boolean isDataSupplied() {
		return data.hasDataSupplied;
	}

	public void setDataSupplied(boolean hasDataSupplied) {
		this.data.hasDataSupplied = hasDataSupplied;
	}

	public boolean isAnyDataDownloaded() {
		return data.anyDataDownloaded;
	}

	public void setAnyDataDownloaded(boolean isAnyDataDownload) {
		this.data.anyDataDownloaded = isAnyDataDownload;
	}

	public boolean isReasonRequired() {
		return data.isReasonRequired();
	}

	public boolean isPrintPossible() {
		return data.printPossible;
	}

	public void setPrintPossible(boolean isPrintPossible) {
		this.data.printPossible = isPrintPossible;
	}

	public boolean isDisplayPossible() {
		return data.displayDataPossible;
	}

	public void setDisplayPossible(boolean isDisplayDataPossible) {
		this.data.displayDataPossible = isDisplayDataPossible;
	}
	
	public boolean isAddToRegister() {
		return data.addToRegister;
	}

	public void setAddToRegister(boolean addToRegister) {
		this.data.addToRegister = addToRegister;
	}

	public Date getOriginalDownloadDate() {
		return data.dateOfOriginalDownload;
	}

	public void setOriginalDownloadDate(Date dateOfOriginalDownload) {
		this.data.dateOfOriginalDownload = dateOfOriginalDownload;
	}

	public Date getSuppliedDownloadDate() {
		return data.dateOfSuppliedDownload;
	}

	public void setSuppliedDownloadDate(Date dateOfSuppliedDownload) {
		this.data.dateOfSuppliedDownload = dateOfSuppliedDownload;
	}
	
	public String getReason() {
		return data.reason;
	}

	public void setReason(String reason) {
		this.data.reason = reason;
	}
	
	public String toProperties() {
		String property = "";
		// A newline is appended after DownloadInfo's text, so the output always ends in a line
		// break.
		property = property + data.toProperties()+"\n";
		return property;
	}

	public void fromProperties (String property) {
		data.loadProperties(property);
	}

	public void setFileDigest(String digest) {
		this.data.digest = digest;
	}

	public String getFileDigest() {
		return data.digest;
	}

	public Map toMap() {
		Map map = new HashMap();
		// Dates are formatted in the medium style of the default locale, so the same date renders
		// differently under different locales.
		DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
		
		map.put("REC_DOWNLOAD_DATA_SUPPLIED", Boolean.toString(data.hasDataSupplied).toUpperCase());
		// The supplied date is formatted only when the supplied flag is set; the original date
		// below is instead guarded by a null check, and its key is left out of the map when no
		// date is present.
		if (data.hasDataSupplied)
		{
			map.put("REC_DOWNLOAD_DATE_SUPPLIED_STR", df.format(data.dateOfSuppliedDownload));
		}
		if (data.dateOfOriginalDownload != null)
		{
			map.put("REC_DOWNLOAD_DATE_ORIGINAL_STR", df.format(data.dateOfOriginalDownload));
		}
		map.put("REC_DOWNLOAD_REASON", data.reason);
		map.put("REC_DOWNLOAD_ALL", Boolean.toString(data.allDataDownloaded).toUpperCase());
		map.put("REC_DOWNLOAD_ANY", Boolean.toString(data.anyDataDownloaded).toUpperCase());
		map.put("REC_DOWNLOAD_DISPLAY", Boolean.toString(data.displayDataPossible).toUpperCase());
		map.put("REC_DOWNLOAD_PRINT", Boolean.toString(data.printPossible).toUpperCase());
		map.put("FILE_DIGEST",data.digest);
		// The headline is translated text, not a key, so it uses the same flag rule as
		// getHeadline.
		map.put("DOWNLOAD_HEADLINE", getHeadline());
		map.put("ADD_DOWNLOADACTIVITY_TO_REGISTER", Boolean.toString(data.addToRegister).toUpperCase());
		return map;		
	}
	
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CalibrationDownloadInfo other = (CalibrationDownloadInfo) obj;
		// Equality depends only on the wrapped DownloadInfo; the Translation reference plays no
		// part.
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		return true;
	}
}

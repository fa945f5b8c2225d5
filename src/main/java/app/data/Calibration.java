/*
 * Holds one calibration record as nine section objects plus a WildcardFieldSet of report details,
 * along with epoch-second timestamps, a reason code, an analog flag, a seal flag and a statistic
 * id. serialize writes the header keys and each section's property text into one string.
 * deserialize reads the headers with Properties, hands that same string to each section's loader,
 * and then pushes the parsed analog flag into the sections. getData flattens the headers,
 * formatted dates and each section's map into one report map. The statistic id also serves as the
 * ReportSource index.
 */
package app.data;

import app.report.details.WildcardFieldSet;
import app.report.api.ReportSource;
import app.report.api.ReportType;
import app.calibration.fields.CalibrationSettings;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class Calibration implements Serializable, Cloneable, ReportSource {
	private static final long serialVersionUID = 1L;
	/**
	 * Calibration time in seconds since the epoch, defaulting to construction time; getData
	 * multiplies it by 1000 to build a Date.
	 */
	long oldTimeValue = System.currentTimeMillis() / 1000L;
	/**
	 * Also in epoch seconds; it is written under the key nextCalibrationDateUTS and read back as 0
	 * when that key is absent.
	 */
	long nextCalibrationDate = System.currentTimeMillis() / 1000L;
	
	boolean analog = false;
	boolean sealNumberOK = false;
	int reason = 0;

	private VehicleData environmentSection;
	private OwnerDetails weightSection;
	private WorkshopData measurementSection;
	private DeviceCalibration resultSection;
	private CalibrationReport2 limitSection;
	private TyreInfo statisticsSection;
	private ImsData adjustmentSection;
	private InstallationSettings dateSection;
	private AgbDevice summarySection;
        private WildcardFieldSet reportDetails;
	/**
	 * Stays -1 until setIndex or deserialize sets it; getCount returns it.
	 */
	private int statisticID = -1;
	
	public Calibration() {
		this(false);
	}

	/**
	 * The settings bundle for the mode is loaded before any section is constructed; TyreInfo is
	 * the one section built without the mode.
	 */
	public Calibration(boolean isAnalog) {
		analog = isAnalog;
		CalibrationSettings.loadBundle(isAnalog);
		environmentSection = new VehicleData(isAnalog);
		weightSection = new OwnerDetails(isAnalog);
		measurementSection = new WorkshopData(isAnalog);
		resultSection = new DeviceCalibration(isAnalog);
		limitSection = new CalibrationReport2(isAnalog);
		statisticsSection = new TyreInfo();
		adjustmentSection = new ImsData(isAnalog);
		dateSection = new InstallationSettings(isAnalog);
		summarySection = new AgbDevice(isAnalog);
                reportDetails = new WildcardFieldSet(isAnalog);
	}
	
        public WildcardFieldSet getReportDetails() {
            return reportDetails;
        }
        
	public ArrayList getReportItems() {
	    return reportDetails.getPanels();
	}
	
	public boolean isComplete() {
	    return reportDetails.hasPanels();
	}
	
	public WorkshopData getMeasurementSection() {
		return measurementSection;
	}

	public OwnerDetails getWeightSection() {
		return weightSection;
	}

	public DeviceCalibration getResultSection() {
		return resultSection;
	}

	public VehicleData getEnvironmentSection() {
		return environmentSection;
	}

	public TyreInfo getStatisticsSection() {
		return statisticsSection;
	}

	public CalibrationReport2 getLimitSection() {
		return limitSection;
	}

	public ImsData getAdjustmentSection() {
		return adjustmentSection;
	}

	public InstallationSettings getDateSection() {
		return dateSection;
	}

	public AgbDevice getSummarySection() {
		return summarySection;
	}
	
	public boolean isAnalog() {
		return analog;
	}

	/**
	 * @return the sealNumberOK
	 */
	public boolean isSealNumberOK() {
		return sealNumberOK;
	}

	/**
	 * @param sealNumberOK the sealNumberOK to set
	 */
	public void setSealNumberOK(boolean sealNumberOK) {
		this.sealNumberOK = sealNumberOK;
	}

	
	public void setOldTimeValue(long uts) {
		oldTimeValue = uts;
	}
	
	public long getOldTimeValue() {
		return oldTimeValue;
	}
	
	public void setNextCalibrationDate(long uts) {
		nextCalibrationDate = uts;
	}
	
	public long getNextCalibrationDate() {
		return nextCalibrationDate;
	}
	
	@Override
	public Object clone() {
		// The constructor reloads the bundle and builds fresh sections, and each of these is then
		// replaced by the clone of this object's matching section.
		Calibration retVal = new Calibration(analog);
		
		retVal.measurementSection = (WorkshopData)measurementSection.clone();
		retVal.weightSection = (OwnerDetails)weightSection.clone();
		retVal.resultSection =( DeviceCalibration)resultSection.clone();
		retVal.limitSection = (CalibrationReport2)limitSection.clone();
		retVal.statisticsSection = (TyreInfo)statisticsSection.clone();
		retVal.environmentSection = (VehicleData)environmentSection.clone();
		retVal.adjustmentSection = (ImsData)adjustmentSection.clone();
		retVal.dateSection = (InstallationSettings)dateSection.clone();
		retVal.summarySection = (AgbDevice)summarySection.clone();

		retVal.oldTimeValue = oldTimeValue;
		retVal.nextCalibrationDate = nextCalibrationDate;
		retVal.reason = reason;
		retVal.analog = analog;
		retVal.sealNumberOK = sealNumberOK;
		
                retVal.reportDetails = reportDetails.clone();
		retVal.statisticID = statisticID;
		
		return retVal;
	}
	
	/**
	 * Each header becomes one key=value line, e.g. a new object gives statisticID=-1. Each
	 * section's text is followed by a newline, and the report details come last with none.
	 * deserialize feeds this whole text to Properties.load, so a key repeated by two sections
	 * keeps only its last value there.
	 */
	public String serialize() {
		String property = "";
		property += "oldTimeValue=" + Long.toString(oldTimeValue) + "\n";
		property += "nextCalibrationDateUTS=" + Long.toString(nextCalibrationDate) + "\n";
		property += "reason=" + Integer.toString(reason) + "\n";
		property += "isAnalog=" + Boolean.toString(analog) + "\n";
		property += "sealNumberOK=" + Boolean.toString(sealNumberOK) + "\n";
		property += "statisticID=" + Integer.toString(statisticID) + "\n";
		property += measurementSection.toPropertyString() + "\n";
		property += weightSection.getProperties() + "\n";
		property += resultSection.toPropertyString() + "\n";
		property += limitSection.toProperties() + "\n";
		property += statisticsSection.toProperties() + "\n";
		property += environmentSection.toPropertyString() + "\n";
		property += adjustmentSection.toProperties() + "\n";
		property += dateSection.toPropertyString() + "\n";
		property += summarySection.toProperties() + "\n";
                property += reportDetails.toText();
		
		return property;
	}
	
	public void deserialize(String property) {
	    try {
                // Properties.load treats a backslash as an escape, so doubling every backslash
                // keeps a path such as C:\data literal. property is reassigned, so the section
                // loaders below also receive the doubled text.
                property = property.replace("\\", "\\\\");
		Properties properties = new Properties();
		StringReader reader = new StringReader(property);
		properties.load(reader);
		
		// A missing oldTimeValue or reason makes the parse throw NumberFormatException. Loading
		// then stops with the earlier fields already updated and the later ones keeping their old
		// values.
		oldTimeValue = Long.parseLong(properties.getProperty("oldTimeValue"));
		nextCalibrationDate = Long.parseLong(properties.getProperty("nextCalibrationDateUTS", "0"));
		reason = Integer.parseInt(properties.getProperty("reason"));
		analog = Boolean.parseBoolean(properties.getProperty("isAnalog"));
                sealNumberOK = Boolean.parseBoolean(properties.getProperty("sealNumberOK"));

		measurementSection.loadProperties(property);
		weightSection.loadProperties(property);
		resultSection.fromPropertyString(property);
		limitSection.loadProperties(property);
		statisticsSection.loadProperties(property);
		environmentSection.loadProperties(property);
		adjustmentSection.fromProperties(property);
		dateSection.fromPropertyString(property);
		summarySection.loadProperties(property);
		
		// Sections are told the parsed mode after loading, because the object may have been
		// constructed for the other mode.
		measurementSection.setAnalog(analog);
		weightSection.setAnalog(analog);
		resultSection.setAnalog(analog);
		limitSection.setAnalog(analog);
		environmentSection.setAnalog(analog);
		adjustmentSection.setAnalog(analog);
		dateSection.setAnalog(analog);		
		summarySection.setAnalog(analog);
		
                // A fresh field set is built for the parsed mode and filled from the parsed
                // Properties rather than from the raw string.
                reportDetails = new WildcardFieldSet(analog);
                reportDetails.loadValues(properties);
		
		// This is parsed last, so a missing statisticID throws only after every section has
		// loaded, and the old id is kept.
		statisticID = Integer.parseInt(properties.getProperty("statisticID"));
	    } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
	    }
	}

	@Override
	public Map getData() {
		Map map = new HashMap();
		DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		map.put("IsAnalog", Boolean.toString(analog).toUpperCase());

		Date currentDate = new Date(System.currentTimeMillis());
		Date calDate = new Date(oldTimeValue*1000);
		Date nextCalDate = new Date(nextCalibrationDate*1000);
		
		map.put("NEXT_CAL_DATE", df.format(nextCalDate));
		map.put("CALIBRATION_DATE", df.format(calDate));
		// The _LONG entries hold Long milliseconds rather than text, so map values are of mixed
		// types.
		map.put("CALIBRATION_DATE_LONG", calDate.getTime());
		
		map.put("CURRENT_DATE", df.format(currentDate));
		map.put("CURRENT_DATE_LONG", currentDate.getTime());
		
		// putAll runs in this order, so a key from a later section, or from the report details
		// last, overwrites the same key from an earlier one.
		map.putAll(measurementSection.toMap());
		map.putAll(weightSection.toMap());
		map.putAll(resultSection.toMap());
		map.putAll(limitSection.toMap());
		map.putAll(statisticsSection.toMap());
		map.putAll(environmentSection.toMap());
		map.putAll(adjustmentSection.toMap());
		map.putAll(dateSection.toMap());
		map.putAll(summarySection.toMap());
                map.putAll(reportDetails.getValues());
		
		return map;
	}

	@Override
	public int getCount() {
		return statisticID;
	}

	@Override
	public void setIndex(int id) {
		statisticID = id;		
	}

	@Override
	public ReportType getReportType() {
		return ReportType.CALIBRATION_REPORT;
	}
}

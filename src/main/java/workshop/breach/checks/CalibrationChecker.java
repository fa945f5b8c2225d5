/*
 * Checks a device's calibration records for breaches and adds each one as a BreachItem to a set
 * shared with the caller. The constructor takes the records from the DeviceMaster, or an empty
 * array when there are none, reads limits from InspectionConfig and adopts the caller's TreeSet.
 * checkCalibrations keeps type-4 records whose calibration or end time falls after endOfPeriod. It
 * sorts them, reports runs of closely spaced calibrations and passes each consecutive pair to
 * checkCalibrationPair. getBreaches returns that same shared set.
 */
package workshop.breach.checks;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.TreeSet;

import device.DeviceMaster;
import workshop.breach.item.BreachItem;
import workshop.quickcheck.InspectionConfig;
import app.i18n.Translation;

public class CalibrationChecker {
    private download.technical.CalibrationRecord[] records;
    private TreeSet breaches;
    private int minCount;
    private long maxGapSeconds;
    private float toleranceL;
    private float toleranceK;
    private Translation translator;
    private long endOfPeriod;
    
    /**
     * Class constructor
     * @param translation Message translation object
     *
     * */
    public CalibrationChecker(Translation translation, DeviceMaster deviceMaster, TreeSet breachListEvents, long endOfPeriod, InspectionConfig inspectionConfig) {
	// Every default set here is overwritten below from inspectionConfig, and breaches is replaced
	// by the caller's set.
	this.breaches = new TreeSet();
	this.minCount = 2;
	this.maxGapSeconds = 15552000L;
	this.toleranceL = 0.02F;
	this.toleranceK = 0.06F;
	this.translator = translation;
	if ((deviceMaster != null) && (deviceMaster.hasTechnicalData()))
	    this.records = deviceMaster.getTechnicalData().getCalibrationRecords();
				else
	    this.records = new download.technical.CalibrationRecord[0];
			// Days become seconds in long arithmetic, so 180 days gives 180 × 24 × 3600 =
			// 15552000; percentages become fractions, so 6 gives 0.06.
			this.maxGapSeconds = (inspectionConfig.getCalibrationPeriodDays() * 24L * 3600L);
			this.minCount = inspectionConfig.getMaxCalibrationCount();
			this.toleranceK = (inspectionConfig.getKTolerancePercent() / 100.0F);
			this.toleranceL = (inspectionConfig.getLTolerancePercent() / 100.0F);
			this.breaches = breachListEvents;
	this.endOfPeriod = endOfPeriod;
    }
    
    /**
     *
     * Checks the calibration records for a set of rules
     *
     * */
    public void checkCalibrations() {
	TreeSet reCalibrations = new TreeSet();
	for (int i = 0; i < this.records.length; i++) {
	    // Times are divided by 1000 so they share units with maxGapSeconds and are compared
	    // directly with endOfPeriod.
	    if (this.records[i].getRecordType().intValue() == 4) {
		CalibrationRecord item = new CalibrationRecord();
		item.startTime = (this.records[i].getStartTime() / 1000L);
		item.calibrationTime = (this.records[i].getCalibrationTime() / 1000L);
		item.endTime = (this.records[i].getEndTime() / 1000L);
		// A calibration or end time of 0 or 4294967295 falls back to the start time.
		if ((item.calibrationTime == 0L) || (item.calibrationTime == 4294967295L))
		    item.calibrationTime = item.startTime;
		if ((item.endTime == 0L) || (item.endTime == 4294967295L))
		    item.endTime = item.startTime;
		item.kFactor = this.records[i].getKFactor();
		// Integer division, so an L factor of 6400 is stored as 800; the pair check compares these
		// reduced values.
		item.lFactor = (this.records[i].getLFactor().intValue() / 8);
		item.index = i;
		if ((item.calibrationTime > this.endOfPeriod) || (item.endTime > this.endOfPeriod))
		    reCalibrations.add(item);
				}
			}
	// Runs are scanned in start-time order but measured between end times, and each record within
	// maxGapSeconds of the previous end extends the run. For example, with minCount 2, three ends
	// 30 days apart count 1, 2 and 3, and the final check reports one BR5 breach.
	long lastCalibrationDate = 0L;
	Iterator it = reCalibrations.iterator();
	int calCount = 0;
	// Reset value; the next in-gap record lowers it to the previous end time, which marks where
	// the run began.
	long startCalibrationDate = 1099511627775L;
	int kOld = -1;
	int lOld = -1;
	while (it.hasNext()) {
	    CalibrationRecord item = (CalibrationRecord) it.next();
	    if (item.endTime - lastCalibrationDate <= this.maxGapSeconds) {
		if (startCalibrationDate > lastCalibrationDate)
		    startCalibrationDate = lastCalibrationDate;
		calCount++;
	    } else {
		if (calCount > this.minCount)
		    addCalibrationSeriesBreach(startCalibrationDate, lastCalibrationDate, calCount);
		startCalibrationDate = 1099511627775L;
		calCount = 1;
	    }
	    // The pair check is skipped for the first record, where kOld is -1, and whenever the
	    // previous k factor is not positive.
	    if (kOld > 0)
		checkCalibrationPair(true, lastCalibrationDate, item.endTime, item.kFactor, kOld, item.lFactor, lOld);
	    lastCalibrationDate = item.endTime;
	    kOld = item.kFactor;
	    lOld = item.lFactor;
	}
	// Closes the final run, which the loop's else branch never reaches.
	if (calCount > this.minCount)
	    addCalibrationSeriesBreach(startCalibrationDate, lastCalibrationDate, calCount);
    }
    
    /**
     *
     * Check the calibration pair for nominal calibration
     * @param createBreaches True to create breach entries in a breach list
     * @param lastCalibrationDate Date of last calibration
     * @param oldDate Current calibration date
     * @param k New k factor
     * @param kOld Old k factor
     * @param l New L factor
     * @param lOld Old L factor
     */
    public boolean checkCalibrationPair(boolean createBreaches, long lastCalibrationDate, long oldDate, int k, int kOld, int l, int lOld) {
	float deltaK = 0.0F;
	float deltaL = 0.0F;
	int minL = 0; int maxL = 0; int minK = 0; int maxK = 0;
	deltaK = (float) k / kOld;
	deltaL = (float) l / lOld;
	float dummyDeltaK = deltaK;
	// Clamps the K ratio to 0.92–1.08 and mirrors it, so L is expected to move opposite to K. With
	// k 8400, kOld 8000 (ratio 1.05) and toleranceL 0.02, an lOld of 1000 allows an L of about 930
	// to 970.
	if (Math.abs(deltaK) < 0.92D)
	    dummyDeltaK = 0.92F;
				else if (Math.abs(deltaK) > 1.08D)
	    dummyDeltaK = 1.08F;
	// minK and maxK only feed the breach text; the K test checks the ratio against 1 + toleranceK
	// alone.
	minK = (int)(kOld * (1.0F - this.toleranceK));
	maxK = (int)(kOld * (1.0F + this.toleranceK));
	dummyDeltaK = 2.0F - dummyDeltaK;
	maxL = (int)(lOld * (dummyDeltaK + this.toleranceL));
	minL = (int)(lOld * (dummyDeltaK - this.toleranceL));
	// Out-of-range pairs return here, so a pair that is out of range and also unchanged gets the
	// out-of-range text; true is returned only if both tests pass.
	if ((Math.abs(deltaK) > 1.0F + this.toleranceK) || (l > maxL) || (l < minL)) {
	    if (createBreaches)
		addCalibrationBreach(lastCalibrationDate, oldDate, kOld, k, lOld, l, minK, maxK, Math.abs(100.0F * (1.0F - deltaK)), minL, maxL, Math.abs(100.0F * (1.0F - deltaL)), false);
	    return false;
	}
	if ((k == kOld) || (l == lOld)) {
	    if (createBreaches)
		addCalibrationBreach(lastCalibrationDate, oldDate, kOld, k, lOld, l, minK, maxK, Math.abs(100.0F * (1.0F - deltaK)), minL, maxL, Math.abs(100.0F * (1.0F - deltaL)), true);
	    return false;
	}
	return true;
    }
	/**
	 *
	 * Add a breach entry
	 * @param kOld k-factor of the previous calibration
	 * @param identical True if k or l factor did not change
	 *
	 * */
    private void addCalibrationBreach(long lastCalibrationDate, long calibrationDate, int kOld, int k, int lOld, int l, int kMin, int kMax, float deltaK, int lMin, int lMax, float deltaL, boolean identical) {
	// The deltas arrive as percentage changes and are formatted with two decimals in the default
	// locale.
	NumberFormat nf = NumberFormat.getNumberInstance();
	String descr = "";
	String shortDescr = "";
	String title = "";
	if (identical) {
	    descr = this.translator.translate("WORKSHOP.CALIBRATION.BREACH_511_DESCR");
	    shortDescr = this.translator.translate("WORKSHOP.CALIBRATION.BREACH_511_SHORT");
	    title = this.translator.translate("WORKSHOP.CALIBRATION.BREACH_51_TITLE");
	} else {
	    descr = this.translator.translate("WORKSHOP.CALIBRATION.BREACH_51_DESCR");
	    shortDescr = this.translator.translate("WORKSHOP.CALIBRATION.BREACH_51_SHORT");
	    title = this.translator.translate("WORKSHOP.CALIBRATION.BREACH_51_TITLE");
	}
	nf.setMinimumFractionDigits(2);
	nf.setMaximumFractionDigits(2);
	descr = BreachItem.fillTemplate(descr, 0L, lastCalibrationDate, calibrationDate, Integer.toString(kOld), Integer.toString(k), nf.format(deltaK), Integer.toString(lOld), Integer.toString(l), nf.format(deltaL), Integer.toString(kMin), Integer.toString(kMax), Integer.toString(lMin), Integer.toString(lMax), false);
	// The breach is recorded at the newer calibration's time under code BR51, with the 511 texts
	// used when identical is true.
	BreachItem breachItem = new BreachItem(calibrationDate, "BR51", title, shortDescr, descr);
	this.breaches.add(breachItem);
    }
    
    /**
     * Returns all breaches found during checking
     *
     * @return found breaches
     *
     * */
    public TreeSet getBreaches() {
		return this.breaches;
    }

	/**
	 *
	 *
	 * Add a calibration series breach due to too many calibrations in sequence
	 *
	 * @param startCalibrationDate Start date of series
	 * @param lastCalibrationDate End date of series
	 * @param calCount Count of calibrations in series
	 *
	 * */
	private void addCalibrationSeriesBreach(long startCalibrationDate, long lastCalibrationDate, int calCount) {
		String descr = this.translator.translate("WORKSHOP.CALIBRATION.BREACH_5_DESCR");
		String shortDescr = this.translator.translate("WORKSHOP.CALIBRATION.BREACH_5_SHORT");
		String title = this.translator.translate("WORKSHOP.CALIBRATION.BREACH_5_TITLE");
		descr = BreachItem.formatText(descr, 0L, startCalibrationDate, lastCalibrationDate, Integer.toString(calCount), "", "");
		// The short text receives calCount as its numeric argument, whereas the description
		// receives 0.
		shortDescr = BreachItem.formatText(shortDescr, calCount, startCalibrationDate, lastCalibrationDate, Integer.toString(calCount), "", "");
		BreachItem breachItem = new BreachItem(startCalibrationDate, "BR5", title, shortDescr, descr);
		this.breaches.add(breachItem);
	}
}

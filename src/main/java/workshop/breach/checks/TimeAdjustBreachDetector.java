/*
 * Flags clusters of vehicle unit time adjustments as BR6 breaches. The constructor takes the
 * adjustment records and reads the gap and count limits from the inspection config.
 * detectTimeAdjusts keeps adjustments after the period start in a sorted set and groups
 * consecutive items whose new date value lies within the gap of the one before. It adds one breach
 * to the caller's set for each group whose count exceeds the limit.
 */
package workshop.breach.checks;

import java.util.Iterator;
import java.util.TreeSet;

import device.DeviceMaster;
import download.records.TimeAdjustRecord;
import app.i18n.Translation;
import workshop.breach.item.BreachItem;
import workshop.quickcheck.InspectionConfig;

public class TimeAdjustBreachDetector {
    private TreeSet breaches = new TreeSet();
    private TimeAdjustRecord[] timeAdjusts;
    /**
     * Replaced in the constructor by the configured number of days times 24 times 3600; for
     * example, 180 days gives 15,552,000.
     */
    private long maxAdjustGapMillis = 180 * 24 * 3600; // max difference in seconds between two time adjustments
    /**
     * A group must exceed this count, not just reach it.
     */
    private int minAdjustCount = 2;

    private Translation translation;
    private long periodStartTime;

    public TimeAdjustBreachDetector(Translation translation, DeviceMaster deviceMaster, TreeSet breachListEvents, long endOfPeriod, InspectionConfig inspectionConfig) {
        this.translation = translation;
        if (deviceMaster.hasEventsAndFaults())
            timeAdjusts = deviceMaster.getEventsFaultsData().getTimeAdjustments();
        else
            timeAdjusts = new TimeAdjustRecord[0];

        maxAdjustGapMillis = inspectionConfig.getTimeAdjustPeriodDays() * 24L * 3600L;
        minAdjustCount = inspectionConfig.getTimeAdjustLimit();

        this.breaches = breachListEvents;
        this.periodStartTime = endOfPeriod;
    }

    public TreeSet getBreaches() {
        return breaches;
    }

    public void detectTimeAdjusts() {
        // Only adjustments strictly after the period start are kept. Items are ordered by
        // CalibrationStamp's comparison, and items comparing equal are kept once.
        TreeSet tempTimeAdjusts = new TreeSet();
        for (int i = 0; i < timeAdjusts.length; i++) {
            CalibrationStamp item = new CalibrationStamp();
            item.timestamp = timeAdjusts[i].getNewDateValue();
            item.index = i;
            if (item.timestamp > periodStartTime)
                tempTimeAdjusts.add(item);
        }

        Iterator it = tempTimeAdjusts.iterator();

        long lastnewDatevalue = 0;
        int calCount = 0;
        // Sentinel above any 32-bit time, so the first minimum comparison in a group takes the
        // earlier value.
        long startnewDatevalue = 0xffffffffffL;

        while (it.hasNext()) {
            CalibrationStamp item = (CalibrationStamp) it.next();

            // calCount counts gaps, not adjustments. Each adjustment within the gap of its
            // predecessor adds 1 and pulls the group start back to that predecessor. For example,
            // with limit 2, a gap of 180 days and adjustments at days 10, 20, 30 and 40, the first
            // item, whose time exceeds the gap, goes through the else branch and opens the run.
            // The next three add 1 each, and calCount 3 > 2 gives one breach from day 10 to day
            // 40.
            if (item.timestamp - lastnewDatevalue <= maxAdjustGapMillis) {
                if (startnewDatevalue > lastnewDatevalue)
                    startnewDatevalue = lastnewDatevalue;
                calCount++;
            } else {
                // A gap that is too large closes the group and reports it if it is large enough;
                // the item that broke the group becomes the previous value and so opens the next
                // group.
                if (calCount > minAdjustCount)
                    addBreach(startnewDatevalue, lastnewDatevalue, calCount);
                startnewDatevalue = 0xffffffffffL;
                calCount = 0;
            }
            lastnewDatevalue = item.timestamp;
        }
        // Reports the final group, which no later gap closes.
        if (calCount > minAdjustCount)
            addBreach(startnewDatevalue, lastnewDatevalue, calCount);
    }

    private void addBreach(long startnewDatevalue, long lastnewDatevalue, int calCount) {
        String descr = translation.translate("WORKSHOP.CALIBRATION.BREACH_6_DESCR");
        String shortDescr = translation.translate("WORKSHOP.CALIBRATION.BREACH_6_SHORT");
        String title = translation.translate("WORKSHOP.CALIBRATION.BREACH_6_TITLE");

        descr = BreachItem.formatText(descr, 0, startnewDatevalue, lastnewDatevalue, Integer.toString(calCount), "", "");
        // Only the short text receives calCount as its numeric argument.
        shortDescr = BreachItem.formatText(shortDescr, calCount, startnewDatevalue, lastnewDatevalue, Integer.toString(calCount), "", "");

        // Dated at the group's first adjustment.
        BreachItem breachItem = new BreachItem(startnewDatevalue, "BR6", title, shortDescr, descr);
        breaches.add(breachItem);
    }
}

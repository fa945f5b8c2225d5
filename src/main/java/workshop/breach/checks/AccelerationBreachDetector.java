/*
 * Flags sudden speed changes in the detailed speed data as acceleration breaches. The constructor
 * copies the speed blocks into a sorted set and reads the limit from the inspection config.
 * detectAccelerationBreaches then walks all blocks in set order as one continuous series, computes
 * the change between consecutive samples and adds a BR7 breach item to the caller's set for each
 * step beyond the limit.
 */
package workshop.breach.checks;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.TreeSet;

import device.DeviceMaster;
import download.speed.SpeedBlock;
import app.i18n.Translation;
import workshop.breach.item.BreachItem;
import workshop.quickcheck.InspectionConfig;

public class AccelerationBreachDetector {
    /**
     * Ordered by SpeedBlock's comparison, so blocks are processed in that order whatever the array
     * order was.
     */
    private TreeSet speedBlocks = new TreeSet();
    protected TreeSet breaches = new TreeSet();
    protected TreeSet reservedBreaches = new TreeSet();
    protected Translation translation;
    /**
     * This default is replaced by the configured value in the constructor.
     */
    float accelerationLimit = 10;
    DeviceMaster deviceMaster;
    private long periodStartTime;

    public AccelerationBreachDetector(Translation translation, DeviceMaster deviceMaster, TreeSet breachListEvents, long endOfPeriod, InspectionConfig inspectionConfig) {
        this.translation = translation;
        this.deviceMaster = deviceMaster;
        accelerationLimit = inspectionConfig.getAccelerationLimit();
        // The caller's set replaces the field's own set, so breaches land directly in the caller's
        // collection.
        this.breaches = breachListEvents;
        this.periodStartTime = endOfPeriod;

        if (deviceMaster.hasDetailedSpeed()) {
            SpeedBlock[] detailedSpeedBlocks = deviceMaster.getDetailedSpeed().getSpeedBlocks();
            for (int i = 0; i < detailedSpeedBlocks.length; i++)
                speedBlocks.add(detailedSpeedBlocks[i]);
        }
    }

    public void detectAccelerationBreaches() {
        if (speedBlocks.isEmpty())
            return;

        Iterator it = speedBlocks.iterator();
        // Seeds the previous speed with the first sample, so the first comparison has a change of
        // 0.
        SpeedBlock speedBlock = (SpeedBlock) speedBlocks.first();

        long blockBeginDate = speedBlock.getBeginDate();
        int lastSpeedValue = speedBlock.getSpeedValues()[0];
        float dV = 0.0f;
        float a1 = 0.0f;

        // The iterator has not been advanced yet, so the first pass handles the first block;
        // lastSpeedValue carries across blocks, so a jump between the end of one block and the
        // start of the next is also checked.
        do {

            speedBlock = (SpeedBlock) it.next();
            blockBeginDate = speedBlock.getBeginDate();

            int speedValues[] = speedBlock.getSpeedValues();

            for (int i = 0; i < speedValues.length; i++) {
                dV = speedValues[i] - lastSpeedValue;
                // Sample time is taken as blockBeginDate + i, one sample per second, so the km/h
                // step divided by 3.6 is m/s². For example, 30 to 70 km/h gives dV 40 and a1 of
                // about 11.11, above a limit of 10, while 70 to 40 gives about -8.33 and is not
                // flagged. A step is recorded only when its sample time is at or after
                // periodStartTime.
                a1 = dV / 3.6f;

                // dV / dT with speed values in km/h and dT in seconds
                if (a1 > accelerationLimit
                        || a1 < -accelerationLimit) {
                    // skip noise: speed values of 200 km/h and above are faulty
                    if (lastSpeedValue < 200 && speedValues[i] < 200 && blockBeginDate + i + 1 > periodStartTime)
                        addSpeedBreach(blockBeginDate + i, lastSpeedValue, speedValues[i], a1);
                }
                lastSpeedValue = speedValues[i];
            }

        } while (it.hasNext());
    }

    private void addSpeedBreach(long utcBreachTime, int lastSpeedValue, int newSpeedValue, float a1) {
        // Formats the acceleration with two decimals and a unit suffix, for example 11.111 becomes
        // "11.11 m/s²".
        NumberFormat nf = new DecimalFormat("###.00 m/s\u00B2");
        String descr = translation.translate("WORKSHOP.CALIBRATION.BREACH_7_DESCR");
        String shortDescr = translation.translate("WORKSHOP.CALIBRATION.BREACH_7_SHORT");
        String title = translation.translate("WORKSHOP.CALIBRATION.BREACH_7_TITLE");

        descr = BreachItem.formatSpeedLimitText(descr, 0, utcBreachTime, 0, nf.format(a1),
                Integer.toString(lastSpeedValue), Integer.toString(newSpeedValue),
                Float.toString(accelerationLimit), true);
        shortDescr = BreachItem.formatSpeedText(shortDescr, 0, utcBreachTime, 0, nf.format(a1),
                Integer.toString(lastSpeedValue), Integer.toString(newSpeedValue),
                true);
        // The item is dated at the sample that shows the jump.
        BreachItem breachItem = new BreachItem(utcBreachTime, "BR7", title, shortDescr, descr);
        breaches.add(breachItem);
    }
}

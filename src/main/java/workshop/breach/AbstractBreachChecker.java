/*
 * Base for breach checks over a downloaded mass memory. It owns three sorted breach sets that
 * subclasses fill in runChecks, and the getters return them filtered by per-group start limits.
 * The limits from setLimitations are read by subclasses when they build their detectors and are
 * applied again when the getters filter, so they should be set before runChecks. Getters return
 * new sets and leave the stored sets unchanged.
 */
package workshop.breach;

import device.DeviceMaster;
import app.i18n.Translation;
import app.i18n.Translations;
import workshop.breach.api.BreachChecking;
import workshop.breach.item.BreachItem;
import workshop.quickcheck.InspectionConfig;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public abstract class AbstractBreachChecker implements BreachChecking {
    /**
     * These are TreeSets without a comparator: elements must be mutually comparable, and items
     * that compare equal are stored once.
     */
    protected TreeSet registrationBreaches = new TreeSet();
    protected TreeSet vuBreaches = new TreeSet();
    protected TreeSet accelerationBreaches = new TreeSet();
    /**
     * Lower time bounds per group; a value of 0 together with the fixed upper bound means no
     * filtering.
     */
    protected long registrationLimit = 0;
    protected long vuLimit = 0;
    protected long accelerationLimit = 0;
    /**
     * Starts true and is only ANDed, so a single false report keeps it false for good.
     */
    protected boolean parsingOk = true;
    protected DeviceMaster massMemory;
    protected InspectionConfig inspectionConfig;
    protected Translation translation = Translations.getInstance();

    public AbstractBreachChecker(DeviceMaster massmemoryDownload, Translation translation, InspectionConfig inspectionConfig) {
        this.massMemory = massmemoryDownload;
        this.inspectionConfig = inspectionConfig;
    }

    @Override
    public Collection getAllBreaches() {
        // Merging into one TreeSet means a registration item and a VU item that compare equal
        // appear only once.
        TreeSet breaches = new TreeSet();
        breaches.addAll(getRegistrationBreaches());
        breaches.addAll(getVuBreaches());
        return breaches;
    }

    @Override
    public Collection getRegistrationBreaches() {
        return filterBreaches(registrationBreaches, registrationLimit, 0xffffffffL);
    }

    @Override
    public Collection getVuBreaches() {
        // Acceleration breaches are reported as VU breaches, with each group filtered by its own
        // limit.
        Collection ret = filterBreaches(vuBreaches, vuLimit, 0xffffffffL);
        ret.addAll(filterBreaches(accelerationBreaches, accelerationLimit, 0xffffffffL));
        return ret;
    }

    @Override
    public DeviceMaster getMassMemory() {
        return massMemory;
    }

    @Override
    public void setLimitations(long limitationReg, long limitationVDO, long limitationVDOacceleration) {
        registrationLimit = limitationReg;
        vuLimit = limitationVDO;
        accelerationLimit = limitationVDOacceleration;
    }

    @Override
    public void updateParsingStatus(boolean parsingOK) {
        parsingOk &= parsingOK;
    }

    @Override
    public boolean isParsingOk() {
        return parsingOk;
    }

    @Override
    public abstract void runChecks();

    /**
     * Keeps items whose UTC time lies in the inclusive range from utcStarttime to utcEndtime; for
     * example, with start 1000 an item at 999 is dropped and one at 1000 is kept. A start of 0
     * with the end 0xffffffff copies the whole set without checking items.
     */
    private Collection filterBreaches(TreeSet data, long utcStarttime, long utcEndtime) {
        long totalLimitation = utcStarttime;
        TreeSet processedItem = new TreeSet();
        Iterator it = data.iterator();
        if (totalLimitation == 0 && utcEndtime == 0xffffffffL)
            processedItem.addAll(data);
        else {
            while (it.hasNext()) {
                BreachItem item = (BreachItem) it.next();
                if (item.getUtcTime() < totalLimitation || item.getUtcTime() > utcEndtime)
                    continue;
                processedItem.add(item);
            }
        }
        return processedItem;
    }
}

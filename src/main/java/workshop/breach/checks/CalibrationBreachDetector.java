/*
 * Detects breaches in the vehicle unit's event and fault records. The constructor reads thresholds
 * from the inspection config, takes the event and fault arrays (empty when none were downloaded)
 * and collects calibration card numbers from the technical data. detectBreaches passes each event
 * and fault record to addBreach, which sorts the record into a per-category set and counts it.
 * Afterwards a category's whole set is copied into the caller's breach set only when its count
 * exceeds that category's limit. The record type selects both the category and the translation
 * keys for titles and texts.
 */
package workshop.breach.checks;

import java.util.Hashtable;
import java.util.Locale;
import java.util.TreeSet;

import app.card.CardNumbers;
import device.DeviceMaster;
import download.technical.CalibrationRecord;
import records.VuEventRecord;
import records.VuFaultRecord;
import app.i18n.Translation;
import workshop.breach.item.BreachItem;
import workshop.quickcheck.InspectionConfig;

public class CalibrationBreachDetector {
    private DeviceMaster massMemory;

    /**
     * There is one set and one counter per category; in detectBreaches the counter decides whether
     * the matching set is published.
     */
    private TreeSet powerLossBreaches = new TreeSet();
    private TreeSet durationBreaches = new TreeSet();
    private TreeSet tamperBreaches = new TreeSet();
    private TreeSet gnssBreaches = new TreeSet();
    private TreeSet calibrationEventBreaches = new TreeSet();
    private TreeSet sensorBreaches = new TreeSet();
    private TreeSet storageBreaches = new TreeSet();
    private TreeSet sensorFaultBreaches = new TreeSet();

    /**
     * Caller-owned output set, which receives the published categories.
     */
    private TreeSet breaches;

    private int powerLossCount = 0;
    private int durationCount = 0;
    private int tamperCount = 0;
    private int gnssCount = 0;
    private int calibrationCount = 0;
    private int sensorCount = 0;
    private int storageCount = 0;
    private int sensorFaultCount = 0;

    private VuEventRecord[] eventRecords;
    private VuFaultRecord[] faultRecords;
    private VuFaultRecord[] extraFaultRecords;
    private int powerLossThreshold = 0;
    private int eventLimit = 0;
    private int tamperLimit = 0;
    private int gnssLimit = 0;
    private int calibrationLimit = 0;
    private int sensorLimit = 0;
    private int storageLimit = 0;
    private int sensorFaultLimit = 0;
    /**
     * Lower time bound in seconds; records that both begin and end before it are ignored.
     */
    private long periodStartTime = 0xffffffffL;

    private static final long ITALY_TIME_OFFSET = 1471228928;
    private static final long OTHER_TIME_OFFSET = -1352509440;

    /**
     * Card numbers from calibrations at or after the period start, each keyed by itself so it is
     * stored once.
     */
    Hashtable cardNumbers = new Hashtable();

    /**
     * Type 8 events whose end minus begin is shorter than this are not counted.
     */
    long minBreachDuration = 300; // minimal breach duration of event type 8
    Translation translation; // for texts and breachtexts

    public CalibrationBreachDetector(Translation translation, DeviceMaster massMemory, TreeSet breachList, long endOfPeriod, InspectionConfig inspectionConfig) {
        this.translation = translation;
        this.massMemory = massMemory;
        this.breaches = breachList;

        powerLossThreshold = 0;
        // get the breach thresholds
        eventLimit = inspectionConfig.getEventLimit();
        tamperLimit = inspectionConfig.getTamperLimit();
        gnssLimit = inspectionConfig.getGnssLimit();
        sensorLimit = inspectionConfig.getSensorLimit();
        storageLimit = inspectionConfig.getStorageLimit();
        sensorFaultLimit = inspectionConfig.getSensorFaultLimit();
        calibrationLimit = inspectionConfig.getCalibrationLimit();

        this.periodStartTime = endOfPeriod;
        minBreachDuration = inspectionConfig.getMinBreachDuration();

        // Without events and faults, both arrays are empty and detectBreaches adds nothing from
        // them.
        if (massMemory.hasEventsAndFaults()) {
            eventRecords = massMemory.getEventsFaultsData().getEventRecords();
            faultRecords = massMemory.getEventsFaultsData().getFaultRecords();
            extraFaultRecords = massMemory.getEventsFaultsData().getExtraFaults();
        } else {
            eventRecords = new VuEventRecord[0];
            faultRecords = new VuFaultRecord[0];
        }
        collectCalibrationCards();
    }

    /**
     * Takes each calibration record's date from the first valid value among last calibration, next
     * calibration and validity time. calDate is in milliseconds, hence the division by 1000 before
     * it is compared with the period start.
     */
    private void collectCalibrationCards() {
        if (!massMemory.hasTechnicalData())
            return;
        CalibrationRecord[] calibrations = massMemory.getTechnicalData().getCalibrationRecords();

        long calDate = 0;
        String cardNumber = "";

        for (int i = 0; i < calibrations.length; i++) {
            if (isValidDate(calibrations[i].getLastCalibrationTime().longValue()))
                calDate = calibrations[i].getLastCalibrationTime().longValue();
            else if (isValidDate(calibrations[i].getNextCalibrationTime().longValue()))
                calDate = calibrations[i].getNextCalibrationTime().longValue();
            else if (isValidDate(calibrations[i].getValidityTime().longValue()))
            {
                calDate = calibrations[i].getValidityTime().longValue();
                // The validity time is shifted by a constant that depends on the default locale's
                // country.
                if (Locale.getDefault().getCountry().equals("IT"))
                    calDate = calDate - ITALY_TIME_OFFSET; // subtract different default offset
                else
                    calDate = calDate - OTHER_TIME_OFFSET; // subtract different default offset
            }
            if (calDate / 1000 >= periodStartTime) {
                cardNumber = calibrations[i].getCardNumber();
                if (isValidCardNumber(cardNumber))
                    cardNumbers.put(cardNumber, cardNumber);
            }
        }
    }

    private boolean isValidCardNumber(String cardNumber) {
        boolean retVal = cardNumber.length() > 0;
        String tempCardNumber = cardNumber.trim();
        int i = 0;
        while (retVal && i < tempCardNumber.length()) {
            retVal = tempCardNumber.charAt(i) != (char) 0xff && tempCardNumber.charAt(i) != (char) 0xfffd;
            i++;
        }
        return retVal;
    }

    private boolean isValidDate(long date) {
        // Accepts positive millisecond values below 0xffffffff seconds times 1000.
        return date > 0 && date < 0xffffffffL * 1000L;
    }

    public void detectBreaches() {
        int namingConvention = 0;

        // Event and fault indices both start at 0, so idx alone does not tell an event item from a
        // fault item.
        for (int i = 0; i < eventRecords.length; i++)
            addBreach(i, eventRecords[i].getEventFaultType(), eventRecords[i].getBeginTime(), eventRecords[i].getEndTime(), eventRecords[i].getCardNumberDriverSlotBegin());

        for (int i = 0; i < faultRecords.length; i++)
            addBreach(i, faultRecords[i].getEventFaultType(), faultRecords[i].getBeginTime(), faultRecords[i].getEndTime(), faultRecords[i].getCardNumberDriverSlotBegin());

        // Each category is all or nothing: with tamperLimit 2, three type 9 records publish all
        // three items, while two publish none. Duration events (type 8) are tested against
        // eventLimit.
        if (durationCount > eventLimit)
            breaches.addAll(durationBreaches);
        if (tamperCount > tamperLimit)
            breaches.addAll(tamperBreaches);
        if (gnssCount > gnssLimit)
            breaches.addAll(gnssBreaches);
        if (sensorCount > sensorLimit)
            breaches.addAll(sensorBreaches);
        if (storageCount > storageLimit)
            breaches.addAll(storageBreaches);
        if (sensorFaultCount > sensorFaultLimit)
            breaches.addAll(sensorFaultBreaches);
        if (calibrationCount > calibrationLimit)
            breaches.addAll(calibrationEventBreaches);

        if (namingConvention == 2) {
            for (int i = 0; i < extraFaultRecords.length; i++)
                addBreach(i, extraFaultRecords[i].getEventFaultType(), extraFaultRecords[i].getBeginTime(), extraFaultRecords[i].getEndTime(), extraFaultRecords[i].getCardNumberDriverSlotBegin());
            if (powerLossCount > powerLossThreshold)
                breaches.addAll(powerLossBreaches);
        }
    }

    public TreeSet getBreaches() {
        return breaches;
    }

    /**
     * Maps one record to a category, counts it and builds a BreachItem whose texts come from
     * translation keys built from the breach code. Records of any other type, and type 8 records
     * shorter than minBreachDuration, produce nothing.
     */
    private void addBreach(int idx, int eventFaultType, long eventFaultBeginTime, long eventFaultEndTime, String cardNumber) {
        String title = "";
        String shortDescr = "";
        String descr = "";
        String replacement = "";
        String breachType = "";
        String cardOwner = CardNumbers.formatCardNumberWithOwner(cardNumber, massMemory, true);
        TreeSet breachList = breaches;

        // skip entries lying completely before the period start
        if (eventFaultBeginTime < periodStartTime && eventFaultEndTime < periodStartTime)
            return;

        if (eventFaultType == 7)
        {
            powerLossCount++;
            breachList = powerLossBreaches;
            breachType = "12";
        } else if (eventFaultType == 8 && eventFaultEndTime - eventFaultBeginTime >= minBreachDuration)
        {
            durationCount++;
            breachList = durationBreaches;
            breachType = "2";
        } else if (eventFaultType == 9)
        {
            tamperCount++;
            breachList = tamperBreaches;
            breachType = "3";
        } else if (eventFaultType == 10)
        {
            gnssCount++;
            breachList = gnssBreaches;
            breachType = "11";
        } else if (eventFaultType == 49)
        {
            sensorCount++;
            breachList = sensorBreaches;
            breachType = "10";
        } else if (eventFaultType == 53)
        {
            storageCount++;
            breachList = storageBreaches;
            breachType = "4";
        } else if (eventFaultType == 133)
        {
            sensorFaultCount++;
            breachList = sensorFaultBreaches;
            breachType = "13";
        }
        else if (eventFaultType >= 16 && eventFaultType <= 47) // calibration events
        {
            // Every type from 16 to 47 counts as a calibration event under breach code 1; only the
            // replacement text differs.
            breachList = calibrationEventBreaches;

            if (eventFaultType >= 25 && eventFaultType <= 31) {
                calibrationCount++;
                breachType = "1";
                replacement = translation.translate("WORKSHOP.CALIBRATION.EVT_1X_DESCR");
            } else if (eventFaultType >= 38 && eventFaultType <= 47) {
                calibrationCount++;
                breachType = "1";
                replacement = translation.translate("WORKSHOP.CALIBRATION.EVT_2X_DESCR");
            } else {
                calibrationCount++;
                breachType = "1";
                // The remaining calibration types use a key built from the hex type, for example
                // type 16 gives "WORKSHOP.CALIBRATION.EVT_10_DESCR" and type 33 gives
                // "WORKSHOP.CALIBRATION.EVT_21_DESCR".
                replacement = translation.translate("WORKSHOP.CALIBRATION.EVT_" + Integer.toHexString(eventFaultType) + "_DESCR");
            }
        }

        if (breachType.length() > 0) {
            // Keys follow the form WORKSHOP.CALIBRATION.BREACH_<code>_<part>, so a type 9 record
            // uses "WORKSHOP.CALIBRATION.BREACH_3_TITLE".
            shortDescr = translation.translate("WORKSHOP.CALIBRATION.BREACH_" + breachType + "_SHORT");
            title = translation.translate("WORKSHOP.CALIBRATION.BREACH_" + breachType + "_TITLE");
            descr = translation.translate("WORKSHOP.CALIBRATION.BREACH_" + breachType + "_DESCR");

            // An end time of 0xffffffff selects the DESCR2 suffix; any other end time selects
            // DESCR1.
            if (eventFaultEndTime != 0xffffffffL)
                descr += " " + translation.translate("WORKSHOP.CALIBRATION.BREACH_" + breachType + "_DESCR1");
            else
                descr += " " + translation.translate("WORKSHOP.CALIBRATION.BREACH_" + breachType + "_DESCR2");

            // A card clause is added only for a non-empty card number that is not all 0xFF: DESCR5
            // when the formatted owner text equals the number itself, DESCR4 otherwise.
            if (cardNumber.length() > 0 && isNonEmptyValue(cardNumber)) {
                if (cardNumber.equals(cardOwner))
                    descr += " " + translation.translate("WORKSHOP.CALIBRATION.BREACH_" + breachType + "_DESCR5");
                else
                    descr += " " + translation.translate("WORKSHOP.CALIBRATION.BREACH_" + breachType + "_DESCR4");
            }
            // This runs after the card clause was chosen, so the clause stays even when the owner
            // is cleared and the number is shown as "n / a".
            if (!isValidCardNumber(cardOwner)) {
                cardOwner = "";  // clear if invalid
                cardNumber = "n / a";
            }
            shortDescr = BreachItem.formatText(shortDescr, 0, eventFaultBeginTime, eventFaultEndTime, cardOwner, replacement, cardNumber);
            descr = BreachItem.formatText(descr, 0, eventFaultBeginTime, eventFaultEndTime, cardOwner, replacement, cardNumber);

            // The item stores the record's own type and the card number, which may by now have
            // been replaced.
            BreachItem breachItem = new BreachItem(idx, eventFaultBeginTime, eventFaultEndTime, "BR" + breachType, title, shortDescr, descr, eventFaultType, cardNumber);
            breachList.add(breachItem);
        }
    }

    protected boolean isNonEmptyValue(String value) {
        // a value made up only of 0xFF characters is considered unused
        int i = 0;
        if (value.length() > 0 && value.charAt(0) == 0xff)
            while (i < value.length() && value.charAt(i) == 0xff)
                i++;
        return i < value.length();
    }
}

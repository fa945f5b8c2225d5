/*
 * Each test writes a vehicle unit download as text, loads it into a DeviceMaster (configure, then
 * run), and creates a BreachChecking through the factory with the test's InspectionConfig. It then
 * sets the limits, runs the checks and flattens the breaches to "string code/numeric code" entries
 * whose order the assertions compare. JUnit makes a new instance per test, so config settings made
 * in one test do not reach another. Changing a limit or an input entry shows where a rule starts
 * to report a breach.
 */
package workshop.breach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import app.i18n.Translations;
import device.DeviceMaster;
import workshop.breach.api.BreachChecking;
import workshop.breach.api.BreachCheckingFactory;
import workshop.breach.checks.CalibrationChecker;
import workshop.breach.item.BreachItem;
import workshop.quickcheck.InspectionConfig;

/**
 * The breach rules on vehicle unit downloads made for each: a breach above its limit, none at or
 * below it.
 */
public class BreachCheckerTest {

    /**
     * Period start used as T + 30 below.
     */
    private static final long T = 1706781600L; // 2024-02-01T10:00:00Z

    private final InspectionConfig config = new InspectionConfig();

    /**
     * The first limit acts as the period start in epoch seconds, as the tests use it: 0, or T + 30
     * to leave out an event begun at T.
     */
    private List<String> codes(String download, long registrationLimit) {
        return codes(download, registrationLimit, 0);
    }

    private List<String> codes(String download, long registrationLimit, long accelerationLimit) {
        // Header with the download time and the three part flags switched on, followed by the
        // test's own entries.
        DeviceMaster deviceMaster = new DeviceMaster(("format=vu-download/1\noverview.downloadTime=2024-03-01T10:15:00Z\n"
                + "eventsAndFaults=true\ndetailedSpeed=true\ntechnicalData=true\n" + download).getBytes(StandardCharsets.UTF_8));
        // configure must run before run so the parts are set up before the download is read.
        deviceMaster.configure();
        deviceMaster.run();
        BreachChecking checking = BreachCheckingFactory.create(Locale.getDefault(), deviceMaster, Translations.getInstance(), config);
        checking.setLimitations(registrationLimit, 0, accelerationLimit);
        checking.runChecks();
        List<String> ret = new ArrayList<>();
        // getAllBreaches gives untyped items, so each is cast to BreachItem.
        for (Object item : checking.getAllBreaches()) {
            ret.add(((BreachItem) item).getStringCode() + "/" + ((BreachItem) item).getNumericCode());
        }
        return ret;
    }

    @Test
    public void eventsAndFaultsCountAgainstTheirLimitsWithinThePeriod() {
        // Events are code, begin and end; the fault has "open" in place of an end.
        String download = "event.1=9,2024-02-01T10:00:00Z,2024-02-01T10:01:00Z,\n"
                + "event.2=9,2024-02-02T10:00:00Z,2024-02-02T10:01:00Z,\n"
                + "event.3=8,2024-02-02T11:00:00Z,2024-02-02T11:02:00Z,\n"
                + "fault.1=49,2024-02-03T10:00:00Z,open,\n";
        // With the tamper limit at 1, the two code 9 events are above it and both are reported as
        // BR3/9, together with BR10/49 for the fault.
        config.setString("inspection.limit.tamper", "1");
        assertEquals(List.of("BR3/9", "BR3/9", "BR10/49"), codes(download, 0));
        // With tamper at 2 and sensor at 1, no count is above its limit, so the list is empty.
        config.setString("inspection.limit.tamper", "2");
        config.setString("inspection.limit.sensor", "1");
        assertEquals(List.of(), codes(download, 0));
        // an event begun before the period start is not reported
        config.setString("inspection.limit.tamper", "1");
        // With the period starting at T + 30, event.1 (begun at T) drops out and a single BR3/9
        // remains.
        assertEquals(List.of("BR3/9"), codes(download, T + 30));
    }

    @Test
    public void tooManyCalibrationsInASeries() {
        // Calibration entries of the same kind a month apart; the fifth and sixth fields hold
        // values such as 8000 and 25600.
        String two = "calibration.1=4,2023-01-01T00:00:00Z,2023-01-01T00:00:00Z,,8000,25600,,\n"
                + "calibration.2=4,2023-02-01T00:00:00Z,2023-02-01T00:00:00Z,,8200,24960,,\n";
        String three = two + "calibration.3=4,2023-03-01T00:00:00Z,2023-03-01T00:00:00Z,,8400,24368,,\n";
        assertEquals(List.of(), codes(two, 0));
        // Two calibrations give nothing; adding a third in the series yields one BR5/0.
        assertEquals(List.of("BR5/0"), codes(three, 0));
    }

    @Test
    public void kAndLMustChangeTogetherWithinTolerance() {
        // In the passing case, 8000 to 8200 is +2.5% and 25600 to 24960 falls by the same factor
        // (25600 / 24960 ≈ 1.0256). 8000 to 9000 is +12.5%, but 25600 / 22400 ≈ 1.143, so that
        // pair is BR51. Changing only the second value also gives BR51.
        String jump = "calibration.1=4,2023-01-01T00:00:00Z,2023-01-01T00:00:00Z,,8000,25600,,\n"
                + "calibration.2=4,2023-09-01T00:00:00Z,2023-09-01T00:00:00Z,,9000,22400,,\n";
        assertEquals(List.of("BR51/0"), codes(jump, 0));
        assertEquals(List.of("BR51/0"), codes(jump.replace("9000,22400", "8000,24000"), 0));
        assertEquals(List.of(), codes(jump.replace("9000,22400", "8200,24960"), 0));
        // the same pair check without breaches, as the tyre calibration page asks it
        CalibrationChecker pair = new CalibrationChecker(null, null, null, 0L, config);
        assertTrue(pair.checkCalibrationPair(false, 0L, 0L, 8200, 8000, 3120, 3200));
        assertFalse(pair.checkCalibrationPair(false, 0L, 0L, 8000, 8000, 3120, 3200));
    }

    @Test
    public void abnormalAcceleration() {
        // Samples one second apart: a step of 40 km/h between neighbours gives BR7, while steps of
        // 10 give nothing.
        assertEquals(List.of("BR7/0"), codes("speed.1=2024-02-20T12:00:00Z,50 50 90 90\n", 0));
        assertEquals(List.of(), codes("speed.1=2024-02-20T12:00:00Z,50 60 70 80\n", 0));
    }

    @Test
    public void accelerationLaterInABlockBegunBeforeThePeriodIsReported() {
        // the block begins at 12:00:00, the period at 12:00:01, the jump comes at 12:00:03
        assertEquals(List.of("BR7/0"), codes("speed.1=2024-02-20T12:00:00Z,50 50 50 90\n", 0, 1708430401L));
    }

    @Test
    public void tooManyTimeAdjustmentsInARow() {
        // Three time adjustments in January give nothing; a fourth gives BR6/0.
        String three = "timeAdjust.1=2024-01-01T00:00:00Z\ntimeAdjust.2=2024-01-10T00:00:00Z\ntimeAdjust.3=2024-01-20T00:00:00Z\n";
        assertEquals(List.of(), codes(three, 0));
        assertEquals(List.of("BR6/0"), codes(three + "timeAdjust.4=2024-01-30T00:00:00Z\n", 0));
    }

    @Test
    public void timeAdjustmentsOneSecondApartOutOfOrderAreBothCounted() {
        // Entries 1 and 2 are listed out of time order and one second apart, yet the four together
        // still yield BR6/0.
        String four = "timeAdjust.1=2024-01-01T00:00:01Z\ntimeAdjust.2=2024-01-01T00:00:00Z\n"
                + "timeAdjust.3=2024-01-10T00:00:00Z\ntimeAdjust.4=2024-01-20T00:00:00Z\n";
        assertEquals(List.of("BR6/0"), codes(four, 0));
    }
}

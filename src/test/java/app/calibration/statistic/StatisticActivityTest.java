package app.calibration.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import app.archive.ConnectionStatus;
import app.data.Calibration;
import app.report.api.ReportDispatcher;
import app.ui.page.WorkshopPanel;
import support.Statistics;

/**
 * The activity register of a workshop in Italy: the activities ticked on each calibration are
 * stored, numbered one after the other when the register is printed, and printed for the chosen
 * days; calibrations without an activity are left out.
 */
public class StatisticActivityTest {

    private static WorkshopPanel module;

    @BeforeClass
    public static void openTheModule() throws Exception {
        module = Statistics.open("IT");
    }

    @Test
    public void everyActivityOfEveryCalibrationIsNumberedAndPrinted() throws Exception {
        save("WDB9066351S000201", -2, "CHECKBOX_ACTIVITY1", "CHECKBOX_ACTIVITY5");
        save("WDB9066351S000202", -1, "CHECKBOX_ACTIVITY2");
        save("WDB9066351S000203", -1);

        String text = Statistics.print(module, StatisticPeriodDialog.class, Statistics.month(-3).getTime(), new Date());

        assertTrue(text, text.contains("VRN 201") && text.contains("VRN 202"));
        assertFalse(text, text.contains("VRN 203"));
        Map<Object, List<Object>> numbers = new HashMap<>();
        for (Object[] row : ActivityStatisticTable.getInstance().getRowsBetween(0, Long.MAX_VALUE)) {
            numbers.put(row[ReportColumn.VRN.ordinal()], Arrays.asList(row).subList(ReportColumn.ACTIVITY_NUMBER0.ordinal(), ReportColumn.ACTIVITY_NUMBER9.ordinal() + 1));
        }
        assertEquals(Arrays.asList(1L, null, null, null, 2L, null, null, null), numbers.get("VRN 201"));
        assertEquals(Arrays.asList(null, 3L, null, null, null, null, null, null), numbers.get("VRN 202"));
        assertFalse(numbers.containsKey("VRN 203"));
    }

    /** A digital calibration months ago with the activities ticked on the register page. */
    private static void save(String vin, int months, String... activities) {
        Calibration calibration = Statistics.calibration(vin, Statistics.month(months).getTimeInMillis() / 1000);
        for (String activity : activities) {
            calibration.getReportDetails().setValue(activity, "true");
        }
        ReportDispatcher.save(calibration, ConnectionStatus.ONLINE);
    }
}

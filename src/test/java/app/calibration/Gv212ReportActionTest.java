package app.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import app.archive.ConnectionStatus;
import app.report.api.ReportDispatcher;
import app.ui.page.WorkshopPanel;
import support.Statistics;

/**
 * The statistic of a workshop in GB: each calibration handed to the dispatcher is stored, the
 * statistic button prints one section a month for the months the user chooses, and calibrations
 * older than the retention period are removed.
 */
public class Gv212ReportActionTest {

    private static WorkshopPanel module;

    @BeforeClass
    public static void openTheModule() throws Exception {
        module = Statistics.open("GB");
    }

    @Test
    public void theMonthlyStatisticHoldsTheCalibrationsUpToTheLastChosenMonth() throws Exception {
        Calendar first = Statistics.month(-3);
        Calendar last = Statistics.month(-1);
        ReportDispatcher.save(Statistics.calibration("WDB9066351S000101", first.getTimeInMillis() / 1000), ConnectionStatus.ONLINE);
        ReportDispatcher.save(Statistics.calibration("WDB9066351S000102", last.getTimeInMillis() / 1000), ConnectionStatus.ONLINE);
        // the months are chosen at some time of day, as the month boxes keep it
        first.set(Calendar.HOUR_OF_DAY, 13);
        last.set(Calendar.HOUR_OF_DAY, 13);

        String text = Statistics.print(module, PeriodDialog.class, first.getTime(), last.getTime());

        assertTrue(text, text.contains("WDB9066351S000101") && text.contains("WDB9066351S000102"));
    }

    @Test
    public void calibrationsOlderThanTwoYearsAreRemovedBeforeTheStatisticIsPrinted() throws Exception {
        Calendar old = Statistics.month(-25);
        Calendar kept = Statistics.month(-23);
        ReportDispatcher.save(Statistics.calibration("WDB9066351S000103", old.getTimeInMillis() / 1000), ConnectionStatus.ONLINE);
        ReportDispatcher.save(Statistics.calibration("WDB9066351S000104", kept.getTimeInMillis() / 1000), ConnectionStatus.ONLINE);

        Statistics.print(module, PeriodDialog.class, old.getTime(), kept.getTime());

        assertEquals(Arrays.asList("WDB9066351S000104"), vins(old, kept));
    }

    @Test
    public void calibrationsAreStoredOnlyWhileTheArchiveIsOnline() throws Exception {
        assertFalse(ReportDispatcher.checkStatus(ConnectionStatus.OFFLINE));
        assertTrue(ReportDispatcher.checkStatus(ConnectionStatus.ONLINE));
        Calendar day = Statistics.month(-2);
        ReportDispatcher.save(Statistics.calibration("WDB9066351S000105", day.getTimeInMillis() / 1000), ConnectionStatus.SCANNING);

        assertEquals(Arrays.asList(), vins(day, day));
    }

    /** The VINs of the stored calibrations of the months from one day to the other. */
    private static List<Object> vins(Calendar from, Calendar to) throws Exception {
        return Arrays.stream(StatisticTable.getInstance().selectByPeriod(from.getTimeInMillis() / 1000 - 86400 * 20, to.getTimeInMillis() / 1000 + 86400 * 10))
                .map(row -> row[StatisticColumn.VIN.ordinal()]).collect(Collectors.toList());
    }
}

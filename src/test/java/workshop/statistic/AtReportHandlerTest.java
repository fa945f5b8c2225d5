package workshop.statistic;

import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import app.archive.ConnectionStatus;
import app.data.Calibration;
import app.report.api.ReportDispatcher;
import app.ui.page.WorkshopPanel;
import support.Statistics;

/**
 * The statistic of a workshop in Austria: each calibration handed to the dispatcher is stored
 * with its customer, and the statistic button prints the calibrations of the chosen days.
 */
public class AtReportHandlerTest {

    private static WorkshopPanel module;

    @BeforeClass
    public static void openTheModule() throws Exception {
        module = Statistics.open("AT");
    }

    @Test
    public void theStatisticHoldsTheSavedCalibrationsOfThePeriod() throws Exception {
        save("WDB9066351S000301", -2, "Spedition Nord");
        save("WDB9066351S000302", -1, "Bau Wien");

        String text = Statistics.print(module, PeriodDialog.class, Statistics.month(-3).getTime(), new Date());

        assertTrue(text, text.contains("WDB9066351S000301") && text.contains("Spedition Nord"));
        assertTrue(text, text.contains("WDB9066351S000302") && text.contains("Bau Wien"));
    }

    private static void save(String vin, int months, String customer) {
        Calibration calibration = Statistics.calibration(vin, Statistics.month(months).getTimeInMillis() / 1000);
        calibration.getWeightSection().setCompany(customer);
        ReportDispatcher.save(calibration, ConnectionStatus.ONLINE);
    }
}

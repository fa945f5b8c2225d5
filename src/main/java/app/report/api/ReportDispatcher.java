/*
 * Routes report calls to one handler chosen lazily from the default locale's country and kept in a
 * static field that every method shares. Only checkStatus and isAvailable trigger that choice.
 * Until one of them has run, printStatistic, save, hasActivity and cleanup do nothing. When no
 * country matches, each call returns a neutral result: true for checkStatus, false for isAvailable
 * and hasActivity, and no action for the rest.
 */
package app.report.api;

import app.archive.ConnectionStatus;
import app.calibration.Gv212ReportAction;
import app.calibration.statistic.StatisticActivity;
import java.util.Locale;
import workshop.statistic.AtReportHandler;

public class ReportDispatcher {
    private static ReportHandler handler = null;

    public static boolean checkStatus(ConnectionStatus archiveStatus) {
        init();
        if (handler != null) {
            return handler.checkStatus(archiveStatus);
        }
        // With no handler for this locale, the status check passes.
        return true;
    }

    public static boolean isAvailable() {
        init();
        return handler != null;
    }

    public static void printStatistic(ParentWindow parent) {
        if (handler != null) {
            handler.printReport(parent);
        }
    }

    public static void save(ReportSource value, ConnectionStatus archiveStatus) {
        if (handler != null) {
            // Only an ONLINE archive gets the value; any other status drops it silently.
            if (archiveStatus == ConnectionStatus.ONLINE) {
                handler.save(value);
            }
        }
    }

    public static boolean hasActivity(long date) {
        if (handler != null) {
            return handler.hasData(date);
        }
        return false;
    }

    public static void cleanup(long date) {
        if (handler != null) {
            handler.cleanup(date);
        }
	}

    // Picks the country specific handler for the default locale
    private static void init() {
        // Selection happens once. When the country matches no case, handler stays null and init
        // tries again on each later call.
        if (handler == null) {
            Locale locale = Locale.getDefault();
            switch (locale.getCountry()) {
                case "GB":
                case "IE":
                    handler = new Gv212ReportAction();
                    break;
                case "IT":
                    handler = new StatisticActivity();
                    break;
                case "AT":
                    handler = new AtReportHandler();
                    break;
            }
        }
    }
}

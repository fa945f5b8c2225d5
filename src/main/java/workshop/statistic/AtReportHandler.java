/*
 * Implements the report handler chosen for the AT locale, on top of ActivityStatistic. It saves
 * values to the table, tells whether any row predates a given date, and prints a report for a
 * period picked in PeriodDialog. Printing turns the picked days into an inclusive range of
 * seconds, queries the rows, wraps them in StatisticReportData and exports them, then shows a
 * success or error message. cleanup does nothing, and checkStatus always passes.
 */
package workshop.statistic;

import app.archive.ConnectionStatus;
import app.dialog.OptionDialogs;
import app.i18n.Translation;
import app.i18n.Translations;
import app.report.ReportExporter2;
import app.report.api.ParentWindow;
import app.report.api.ReportHandler;
import app.report.api.ReportSource;

import com.jidesoft.swing.JideSwingUtilities;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JOptionPane;

public class AtReportHandler extends ReportHandler {

    private Translation messages = Translations.getDefault();

    private ActivityStatistic statistic;

    @Override
    protected void init() {
        // Runs from the ReportHandler constructor; statistic has no initializer, so this
        // assignment survives.
        statistic = ActivityStatistic.getInstance();
    }

    @Override
    public void save(ReportSource value) {
        try {
            // SQL errors are only printed, and the caller is not told that the save failed.
            statistic.save(value);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean hasData(long date) {
        int count = 0;
        try {
            // On an SQL error count stays 0, so the method reports that no data exists.
            count += statistic.countBefore(date);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return count>0;
    }

    @Override
    public void cleanup(long date) {
    }

    @Override
    public void printReport(ParentWindow parent) {
        PeriodDialog dialog = new PeriodDialog();
        dialog.pack();
        dialog.setResizable(false);
        JideSwingUtilities.globalCenterWindow(dialog);
        dialog.setVisible(true);

        // Any result other than OK skips the query, the export and both messages.
        if (dialog.getDialogResult() == JOptionPane.OK_OPTION) {
            boolean error = false;
            long begin = dialog.getBegin();
            long end = dialog.getEnd();
            // Truncates to local midnight at 86400 s per day.
            begin = begin - ((begin + TimeZone.getDefault().getOffset(begin * 1000) / 1000) % (24 * 3_600));
            // Same truncation for end. With a +3600 s offset, an end of 90000 gives (90000+3600) %
            // 86400 = 7200, so end becomes 82800, which is local midnight.
            end = end - ((end + TimeZone.getDefault().getOffset(end * 1000) / 1000) % (24 * 3_600));
            // Query end is the start of the day after the selected end date
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(end * 1000);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            // queryRows compares with <=, so the bound is the last second before this next
            // midnight.
            long end2 = calendar.getTimeInMillis() / 1000 - 1;
            StatisticReportData printData = new StatisticReportData();
            try {
                // The report gets the truncated end rather than end2, so it shows the selected end
                // day. The print time is the current time in seconds.
                printData.setData(statistic.queryRows(begin, end2), System.currentTimeMillis() / 1000, begin, end);
                ReportExporter2.export(printData, messages, parent.getFrame());
            } catch (SQLException e1) {
                e1.printStackTrace();
                error = true;
            }
            // Only an SQLException counts as failure; any other exception from the query or the
            // export propagates, and then neither message is shown.
            if (error)
                OptionDialogs.showMessageDialog(parent.getFrame(), messages.getString("WORKSHOP.CALIBRATION.STATISTIC.ERROR_MESSAGE"), messages.getString("WORKSHOP.CALIBRATION.STATISTIC.ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
            else
                OptionDialogs.showMessageDialog(parent.getFrame(), messages.getString("WORKSHOP.CALIBRATION.STATISTIC.OK_MESSAGE"), messages.getString("WORKSHOP.CALIBRATION.STATISTIC.OK_TITLE"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public boolean checkStatus(ConnectionStatus archiveStatus) {
        return true;
    }

}

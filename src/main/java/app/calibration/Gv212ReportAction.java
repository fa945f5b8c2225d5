/*
 * Connects the statistics table to the report framework. save, hasData and cleanup pass straight
 * to StatisticTable and only print an SQLException, so hasData answers false when the count fails.
 * printReport asks for a period, widens it to whole UTC months, loads the rows and passes them
 * through Gv212Report to the exporter, then shows a success or error message. init sets the table
 * that every other method uses, so it has to run first.
 */
package app.calibration;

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

public class Gv212ReportAction
  extends ReportHandler
{
  private Translation translator = Translations.getDefault();
  private StatisticTable table;
  
  @Override
  protected void init()
  {
    this.table = StatisticTable.getInstance();
  }
  
  @Override
  public void save(ReportSource value)
  {
    try
    {
      this.table.save(value);
    }
    catch (SQLException e1)
    {
      e1.printStackTrace();
    }
  }
  
  @Override
  public boolean hasData(long date)
  {
    int count = 0;
    try
    {
      count += this.table.countBefore(date);
    }
    catch (SQLException e1)
    {
      e1.printStackTrace();
    }
    return count > 0;
  }
  
  @Override
  public void cleanup(long date)
  {
    try
    {
      this.table.deleteBefore(date);
    }
    catch (SQLException e1)
    {
      e1.printStackTrace();
    }
  }
  
  @Override
  public void printReport(ParentWindow parent)
  {
    PeriodDialog dialog = new PeriodDialog();
    dialog.pack();
    
    JideSwingUtilities.globalCenterWindow(dialog);
    dialog.setVisible(true);
    
    long begin;
    // A cancelled dialog ends here, with no export and no message.
    if (dialog.getDialogResult() == PeriodDialog.RESULT_AFFIRMED)
    {
      boolean error = false;
      begin = dialog.getPeriodBegin();
      long end = dialog.getPeriodEnd();
      // Drops the time of day, 86400 being the seconds in a day; for example, 17 May 15:00 UTC
      // becomes 17 May 00:00.
      end -= end % 86400L;
      
      Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      currentDate.setTimeInMillis(end * 1000L);   
      // This moves end to the first day of the month after it, so the whole last month is
      // included. For example, an end of 17 May becomes 1 June.
      currentDate.set(Calendar.DATE, 1);
      currentDate.add(Calendar.MONTH, 1);
      end = currentDate.getTimeInMillis() / 1000L;
      
      currentDate.setTimeInMillis(begin * 1000L);
      // Moves begin back to UTC midnight of the first day of its month, so that the month ends
      // splitByMonth counts from it meet end.
      currentDate.set(Calendar.DATE, 1);
      begin = currentDate.getTimeInMillis() / 1000L;
      begin -= begin % 86400L;
      
      Gv212Report printData = new Gv212Report();
      try
      {
        // With end on the first day after the last month, the end <= periodEnd test in
        // splitByMonth covers each month. For a choice of 10 March to 17 May, begin is 1 March and
        // end is 1 June, which gives March, April and May.
        printData.splitByMonth(this.table.selectByPeriod(begin, end), System.currentTimeMillis() / 1000L, begin, end);
        ReportExporter2.export(printData, this.translator, parent.getFrame());
      }
      catch (SQLException e1)
      {
        e1.printStackTrace();
        error = true;
      }
      // Only an SQLException from the load or the export sets error.
      if (error) {
        OptionDialogs.showMessageDialog(parent.getFrame(), 
          this.translator.translate("WORKSHOP.CALIBRATION.GV212.ERROR_MESSAGE"), 
          this.translator.translate("WORKSHOP.CALIBRATION.GV212.ERROR_TITLE"), 
          0);
      } else {
        OptionDialogs.showMessageDialog(parent.getFrame(), 
          this.translator.translate("WORKSHOP.CALIBRATION.GV212.OK_MESSAGE"), 
          this.translator.translate("WORKSHOP.CALIBRATION.GV212.OK_TITLE"), 
          1);
      }
    }
  }
  
  @Override
  public boolean checkStatus(ConnectionStatus status)
  {
    // Enabled only while the connection status is ONLINE.
    return status == ConnectionStatus.ONLINE;
  }
}

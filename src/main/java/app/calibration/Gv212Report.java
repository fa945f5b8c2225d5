/*
 * Groups statistics rows by calendar month and feeds them to a compiled JasperReports template as
 * one record per month. The caller first runs splitByMonth, which appends one PeriodData per whole
 * UTC month to the shared periods list. getDataSource then turns each entry into a map holding the
 * print date, the month start and a nested data source of that month's rows. Timestamps are kept
 * as seconds since the epoch and multiplied by 1000 only when Date objects are built. prepareData
 * resets the counter that lets isExportable answer true once per pass.
 */
package app.calibration;

import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import equipment.EquipmentInfo;
import app.report.PrintableReport;

import java.io.File;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.ListOfArrayDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

public class Gv212Report implements PrintableReport {
  
  /**
   * Starts at -1, so the first isExportable call after creation or after prepareData raises it to
   * 0 and answers true; later calls answer false.
   */
  private int passCounter = -1;
  
  class PeriodData {
    List rows = null;
    long printDate;
    long periodStart;
    
  }
  
  /**
   * Only splitByMonth fills this, with one entry per month in date order; calling it again appends
   * more months after the existing ones.
   */
  private ArrayList periods = new ArrayList();

  /**
   * Walks dataSet once with a single index shared across months, so the rows must be sorted by the
   * Date at position 11. A month takes rows while they fall in [begin, end) and stops at the first
   * row that doesn't. Example: periodBegin at 00:00 UTC on 10 March and periodEnd on 1 June give
   * months starting 1 March, 1 April and 1 May, and the loop stops when end reaches 1 July. A
   * month with no rows still gets an empty PeriodData, and an empty dataSet gives no months at
   * all.
   */
  public void splitByMonth(Object[][] dataSet, long printDate, long periodBegin, long periodEnd)  {
    
    int i = 0;
    if (dataSet.length > 0) {
      
      Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                  
      // get start date of first month
      currentDate.setTimeInMillis(periodBegin * 1000);   
      currentDate.set(Calendar.DATE, 1);
      
      
      long begin = currentDate.getTimeInMillis() / 1000;
      
      
      // get start date of next month
      currentDate.add(Calendar.MONTH, 1);
      
      long end = currentDate.getTimeInMillis() / 1000;
      
      while (end <= periodEnd) {
        PeriodData bilanData = new PeriodData();
        bilanData.printDate = printDate;
        bilanData.periodStart = begin;
        bilanData.rows = new ArrayList();
        for (; i < dataSet.length; i++) {
          long date = ((Date)dataSet[i][11]).getTime() / 1000;
          if (date < end && date >= begin) {                  
            bilanData.rows.add(dataSet[i]);
          } else {
            break;
          }
        }
        periods.add(bilanData);
        currentDate.add(Calendar.MONTH, 1);
        begin = end;       
        end = currentDate.getTimeInMillis() / 1000;
      }
    }
  }
    

  @Override
  public Path getReportPath() {
    return  DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("GV212.jasper");
  }
  

  @Override
  public EquipmentInfo getPrintSettings() {
    return null;
  }
  

  @Override
  public JRDataSource getDataSource() {
    
    Object[] data = new Object[periods.size()];
    for (int i = 0; i < periods.size(); i++) {
    
      Map map = new HashMap();
      PeriodData bilanData = (PeriodData)periods.get(i);
      DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
      df.setTimeZone(TimeZone.getTimeZone("UTC"));
      map.put("DateOfPrint", new Date(bilanData.printDate * 1000));
      map.put("StartPeriod", new Date(bilanData.periodStart * 1000));
      
  
      
      if (bilanData.rows != null) {
        // COLUMN_NAMES names each position of a row array, so the template reads position 11 as
        // DATE.
        ListOfArrayDataSource data1 = new ListOfArrayDataSource(bilanData.rows, COLUMN_NAMES);
        
        map.put("GV212Data", data1);
      }
      data[i] = map;
    }

    
    return new JRMapArrayDataSource(data);
  }
  
  /**
   * Must follow the value order of each data set row, because splitByMonth reads the date at
   * position 11.
   */
  private String[] COLUMN_NAMES = new String[] {
      "GV212ID",
      "VIN",
      "VEHICLE_TYPE",
      "IS_ANALOG",
      "EVIDANCE_OF_TAMPERING",
      "TCO_TYPE",
      "TCO_SERIAL",
      "INSPECTION_TYPE",
      "INSPECTION_TYPE2",
      "W_VALUE",
      "L_VALUE",
      "DATE",
      "TECHNICIAN",
      "INVOICE"};


  @Override
  public Map getExtraParameters() {
    Map params = new HashMap();
    String jasperReportPath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).toString();    
    // The trailing separator lets the template append a file name directly.
    params.put("VDO_LOGO_DIR", jasperReportPath + File.separator);
    return params;
  }
  

  @Override
  public boolean isExportable() {
    passCounter++;
    return passCounter < 1;
  }
  

  @Override
  public boolean isReady() {
    return true;
  }
  

  @Override
  public void setPrintEnabled(boolean print) {
  }
  

  @Override
  public void prepareData() {
    passCounter = -1;
  }
  

  @Override
  public void setLoading(boolean export) {
  }
  

  @Override
  public int getPageCount() {
    return 1;
  }
  

  @Override
  public JasperReport getReport() throws JRException {
    return (JasperReport)JRLoader.loadObject(getReportPath().toFile());
  }
}

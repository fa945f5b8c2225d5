/*
 * Builds the vehicle overview parameters that device-based reports print and loads the compiled
 * report they are filled from, reading every value from the OverviewBlock of the DeviceMaster
 * given at construction.
 */
package app.priterix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import device.DeviceMaster;
import blocks.OverviewBlock;
import app.report.PrintableReport;
import app.form.theme.AnnexDescriptions;

public abstract class DeviceReportBase extends BaseDataPanel implements PrintableReport
{
  private DeviceMaster deviceMaster = null;
	public DeviceReportBase(DeviceMaster deviceMaster)
  {
    this.deviceMaster = deviceMaster;
  }
	
	/**
   * Erzeugt die für den Report benötigten Daten in einer Hashtable.
   * 
   * @return Hashtable
   */
  @SuppressWarnings("unchecked")
  public Hashtable buildDevicePrintData()
  { Hashtable printData = new Hashtable();
    // The block is fetched anew on each call; a null deviceMaster fails here with
    // NullPointerException.
    OverviewBlock overviewBlock = deviceMaster.getOverviewBlock();
    DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM
                                              ,DateFormat.SHORT
                                            , formatter.getLocale());
    printData.put("Date",sdf.format(new Date(System.currentTimeMillis())));
	  printData.put("VrnNation", AnnexDescriptions.nationCode(overviewBlock.getRegistrationNation()));  
    printData.put("Vrn", overviewBlock.getVrn());
    printData.put("Vin", overviewBlock.getVin());
    // Block times are in seconds; multiplying by 1000L gives epoch milliseconds, so 86400 becomes
    // 86400000. CurrentDateTime and DownloadingTime both come from getTimestamp and so always hold
    // the same text.
    printData.put("CurrentDateTime", formatDateTime(overviewBlock.getTimestamp()*1000L));
    // The downloadable period bounds go through formatTime, which prints the date only, without
    // the time of day.
    printData.put("MinDownloadablePeriod", formatTime(overviewBlock.getMinDownloadablePeriod()*1000L));
    printData.put("MaxDownloadablePeriod", formatTime(overviewBlock.getMaxDownloadablePeriod()*1000L));
    printData.put("CompanyName", overviewBlock.getCompanyName());
    printData.put("DownloadingTime", formatDateTime(overviewBlock.getTimestamp()*1000L));
    return printData;
  }

  /**
   * Loads the compiled report from getReportPath in the same way as the card reports.
   */
  @Override
  public JasperReport getReport() throws JRException
  { return (JasperReport)JRLoader.loadObject(getReportPath().toFile());
  }

}

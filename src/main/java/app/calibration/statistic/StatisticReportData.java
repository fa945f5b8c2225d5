/*
 * Turns statistic rows into a one-page Jasper report. fillData stores the print date and the
 * period in seconds since the epoch. It then expands each row into one 16-field record per
 * non-null activity number, tagged with a fixed type code. getDataSource wraps the period dates
 * and those records, named by fieldNames, in a single map for the compiled StatisticIT.jasper
 * template in the runtime Jasper directory; getExtraParameters adds the logo directory.
 * prepareData and isExportable together allow exactly one export pass.
 */
package app.calibration.statistic;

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

public class StatisticReportData implements PrintableReport
{
	/**
	 * Position i names record[i] as built in addRecord, so ACTIVITY_ID is the activity number and
	 * TECHNICIAN comes from row column 32; keep this order in step with addRecord.
	 */
	private String[] fieldNames = {
		    "ACTIVITY_ID", "ACTIVITY_TYPE", "DATE",
		    "TCO_BRAND", "TCO_APPROVAL", "TCO_SERIAL",
		    "ODOMETER", "VRN", "VEHICLE_CATEGORY", "VEHICLE_MANUFACTURER",
		    "L_VALUE", "TYRE_TYPE", "W_VALUE", "K_VALUE", "MAX_SPEED",
		    "TECHNICIAN"
	};
	// номер текущей страницы (в данном случае печатается только одна страница,
	// но формально нельзя обойтись без этого объекта)
	private int pageIndex = -1;
	// дата формирования отчёта
	private long printDate;
	// начало периода отчёта
	private long periodBegin;
	// конец периода отчёта
	private long periodEnd;
	// список записей
	private List records = new ArrayList();
	
	/**
	 * Nothing is added for a null activityId. The record copies row columns 17 to 20 and 23 to 32
	 * and skips 21 and 22, so of the three odometer columns only the combined value at 23 reaches
	 * the report.
	 */
	private void addRecord(List printData, Object[] data, String activityType, Object activityId)
	{
		if(activityId != null){
			Object[] record = new Object[16];

			record[0] = activityId;
			record[1] = activityType;
			record[2] = data[17];
			record[3] = data[18];
			record[4] = data[19];
			record[5] = data[20];
			record[6] = data[23];
			record[7] = data[24];
			record[8] = data[25];
			record[9] = data[26];
			record[10] = data[27];
			record[11] = data[28];
			record[12] = data[29];
			record[13] = data[30];
			record[14] = data[31];
			record[15] = data[32];

			printData.add(record);
		}
	}
	
	/**
	 * records is never cleared, so calling fillData twice appends the second data set after the
	 * first.
	 */
	public void fillData(Object[][] dataSet, long printDate, long periodBegin, long periodEnd)
	{
		this.printDate = printDate;
		this.periodBegin = periodBegin;
		this.periodEnd = periodEnd;

		for (int i = 0; i < dataSet.length; i++) {
			// A row with non-null values only in columns 9 and 12 yields two records, tagged PM
			// and TA, that share the same date, vehicle and technician fields.
			StatisticReportData.this.addRecord(records, dataSet[i], "PM", dataSet[i][9]);
			StatisticReportData.this.addRecord(records, dataSet[i], "MT", dataSet[i][10]);
			StatisticReportData.this.addRecord(records, dataSet[i], "AT", dataSet[i][11]);
			StatisticReportData.this.addRecord(records, dataSet[i], "TA", dataSet[i][12]);
			StatisticReportData.this.addRecord(records, dataSet[i], "CT", dataSet[i][13]);
			StatisticReportData.this.addRecord(records, dataSet[i], "RT", dataSet[i][14]);
			StatisticReportData.this.addRecord(records, dataSet[i], "RK", dataSet[i][15]);
			// Only an Integer equal to 3 in column 33 tags column 16 as ID. A Long 3 or any other
			// value tags it TD, and a null there throws NullPointerException.
			if (dataSet[i][33].equals(new Integer(3))) {
	           StatisticReportData.this.addRecord(records, dataSet[i], "ID", dataSet[i][16]);
	        } else {
	           StatisticReportData.this.addRecord(records, dataSet[i], "TD", dataSet[i][16]);
	        }
		}
	}
	
	public Path getReportPath()
	{
		return DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("StatisticIT.jasper");
	}

	public EquipmentInfo getPrintSettings()
	{
		return null;
	}

	public JRDataSource getDataSource()
	{
		Object[] data = new Object[1];
		Map map = new HashMap();

		DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The stored seconds are multiplied by 1000 because Date takes milliseconds.
		map.put("DateOfPrint", new Date(printDate * 1000));
		map.put("StartPeriod", new Date(periodBegin * 1000));
		map.put("EndePeriod", new Date(periodEnd * 1000));

		// указатель на набор данных для заполнения строк таблиц
		ListOfArrayDataSource data1 = new ListOfArrayDataSource(records, fieldNames);
		// записывваем набор данных в параметр Data
		map.put("Data", data1);

		data[0] = map;
		// The outer source holds exactly one map, so the report's main band runs once and reads
		// the table rows from the Data parameter.
		return new JRMapArrayDataSource(data);
	}

	public Map getExtraParameters()
	{
		final Map params = new HashMap();
		/* Логотип загружается из каталога отчётов, поэтому путь к нему передаётся в отчёт */
		String jasperReportPath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
		params.put("VDO_LOGO_DIR", jasperReportPath + File.separator);
		return params;
	}

	public boolean isExportable()
	{
		// печатать БУДЕМ в любом случае
		// увеличиваем счётчик страниц
		pageIndex++;

		// After prepareData sets -1, the first call raises the index to 0 and returns true, and
		// the second raises it to 1 and returns false. This allows one page per prepareData.
		return pageIndex < 1;
	}

	public boolean isReady()
	{
		return true;
	}

	public void prepareData()
	{
		pageIndex = -1;
	}

	public JasperReport getReport() throws JRException
	{
		// Loads the compiled report from the getReportPath file on every call; a JRException from
		// the loader passes straight to the caller.
		return (JasperReport) JRLoader.loadObject(getReportPath().toFile());
	}

	public void setPrintEnabled(boolean print) {}
	
	public void setLoading(boolean export) {}
	
	public int getPageCount()
	{
		return 1;
	}
}

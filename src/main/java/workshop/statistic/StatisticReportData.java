/*
 * Adapts rows from ActivityStatistic.queryRows to a one-page JasperReports export. setData stores
 * the print time and period in epoch seconds and appends the rows. getDataSource then offers a
 * single record that holds the three dates and a nested data source over the rows, with fields
 * named by position from columnNames. isExportable returns true once after each prepareData. The
 * compiled report and the logo directory both come from the runtime config's jasper path.
 */
package workshop.statistic;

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

public class StatisticReportData implements PrintableReport {

    /**
     * Values are matched to these names by position, so the array has to follow ActivityColumn
     * order. The report's field names come from here, not from ActivityColumn.
     */
    private String[] columnNames = new String[]{"ID", "VEHICLE_WORKING_SHEET_NUMBER", "CUSTOMER_COMPANY", "CUSTOMER_ADDRESS", "CUSTOMER_COUNTRY", "CUSTOMER_ZIP", "CUSTOMER_CITY", "VEHICLE_MANUFACTURER", "VIN", "W_VALUE", "L_VALUE", "DATE_CALIBRATION", "DATE_INSTALLATION"};
    /**
     * Starts at -1 so that the first isExportable call moves it to 0; prepareData resets it.
     */
    private int rowIndex = -1;
    private long printDate;
    private long periodBegin;
    private long periodEnd;

    private List rows = new ArrayList();

    /**
     * Rows are appended rather than replaced, so a second call adds to the earlier rows while the
     * three dates are overwritten.
     */
    public void setData(Object[][] dataSet, long printDate, long periodBegin, long periodEnd) {
        this.printDate = printDate;
        this.periodBegin = periodBegin;
        this.periodEnd = periodEnd;
        for (int i = 0; i < dataSet.length; i++) {
            rows.add(dataSet[i]);
        }

    }

    @Override
    public Path getReportPath() {
        Path jasperPath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY);
        return jasperPath.resolve("StatisticAT.jasper");
    }

    @Override
    public EquipmentInfo getPrintSettings() {
        // No equipment-specific print settings are supplied.
        return null;
    }

    @Override
    public JRDataSource getDataSource() {

        Object[] data = new Object[1];

        Map map = new HashMap();

        DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Seconds become milliseconds for Date; a period start of 86400 s becomes new
        // Date(86400000).
        map.put("DateOfPrint", new Date(printDate*1000));
        map.put("StartPeriod", new Date(periodBegin*1000));
        map.put("EndePeriod", new Date(periodEnd*1000));

        // Each row array is read by field name through columnNames, so the field DATE_CALIBRATION
        // maps to index 11 of a row.
        ListOfArrayDataSource data1 = new ListOfArrayDataSource(rows, columnNames);
        map.put("Data", data1);

        data[0] = map;

        // A single map means the outer report iterates exactly one record.
        JRMapArrayDataSource dataSource = new JRMapArrayDataSource(data);
        return dataSource;
    }

    @Override
    public Map getExtraParameters() {

        Map params = new HashMap();

        Path jasperPath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY);
        String jasperReportPath = jasperPath.toString();
        // A trailing separator is added so the value ends in a path separator.
        params.put("VDO_LOGO_DIR", jasperReportPath + File.separator);
        return params;
    }

    @Override
    public boolean isExportable() {
        // The first call after prepareData moves rowIndex from -1 to 0 and returns true. Later
        // calls return false until the next reset.
        rowIndex++;
        return (rowIndex < 1);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void prepareData() {
        rowIndex = -1;
    }

    @Override
    public JasperReport getReport() throws JRException {
        // Loads the compiled StatisticAT.jasper from the runtime jasper directory on every call.
        return (JasperReport) JRLoader.loadObject(getReportPath().toFile());
    }

    @Override
    public void setPrintEnabled(boolean print) {

    }

    @Override
    public void setLoading(boolean export) {

    }

    @Override
    public int getPageCount() {
        // Always reports one page.
        return 1;
    }

}

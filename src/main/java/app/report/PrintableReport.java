package app.report;

import java.nio.file.Path;
import java.util.Map;

import equipment.EquipmentInfo;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Basic services to print a report (Jasper report)
 * - load report and prepare data
 * - show loading attribute
 */
public interface PrintableReport
{
	/**
	 * @return The path of the Jasper report
	 */
	Path getReportPath();

	/**
	 * @return The Jasper report object
	 */
	JasperReport getReport() throws JRException;

	/**
	 * @return Equipment Informations
	 */
	EquipmentInfo getPrintSettings();

	/**
	 * @return The datasource of the Jasper report
	 */
	JRDataSource getDataSource();

	/**
	 * @return If the report is exportable
	 */
	boolean isExportable();

	/**
	 * @param loading The new loading value
	 */
	void setLoading(boolean loading);

	/**
	 * @return A map with the extra parameters for the Jasper report
	 */
	Map getExtraParameters();

	/**
	 * @param enabled The new print enabled value
	 */
	void setPrintEnabled(boolean enabled);

	/**
	 * @return True if the report is ready
	 */
	boolean isReady();

	/**
	 * Preparing the data to print
	 */
	void prepareData();

	/**
	 * @brief return the calculated page count of this document
	 */
	int getPageCount();
}

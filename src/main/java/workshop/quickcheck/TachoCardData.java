/*
 * Wraps a list of procedure texts as a Jasper data source, one map per entry under the key
 * Procedure, with the print time as the only parameter. The list is stored by reference and read
 * when getDataSource runs, so changes made to it before then reach the report.
 */
package workshop.quickcheck;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.form.theme.DateFormats;
import app.report.PrintableReport;
import equipment.EquipmentInfo;

/**
 * The working procedures of the breaches found, for printing (QuickCheckActions.jasper): one row
 * per procedure, field Procedure holding its HTML; parameter Date.
 */
public class TachoCardData implements PrintableReport
{
	/**
	 * Entries go into the rows as they are, with no cast or conversion.
	 */
	private ArrayList procedures;
	private int pageIndex = -1;

	public TachoCardData(ArrayList procedures)
	{
		this.procedures = procedures;
	}

	@Override
	public Path getReportPath()
	{
		return DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("QuickCheckActions.jasper");
	}

	@Override
	public JasperReport getReport() throws JRException
	{
		return (JasperReport) JRLoader.loadObject(getReportPath().toFile());
	}

	@Override
	public EquipmentInfo getPrintSettings()
	{
		return null;
	}

	@Override
	public JRDataSource getDataSource()
	{
		ArrayList<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		// An empty list gives a report with no rows.
		for (Object procedure : procedures)
		{
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("Procedure", procedure);
			rows.add(row);
		}
		return new JRMapCollectionDataSource(rows);
	}

	@Override
	public Map getExtraParameters()
	{
		Map params = new HashMap();
		// Date is the time of printing.
		params.put("Date", DateFormats.getInstance().formatDateTime(System.currentTimeMillis()));
		return params;
	}

	/**
	 * True once after prepareData: the procedures are one report.
	 */
	@Override
	public boolean isExportable()
	{
		// First call after prepareData moves -1 to 0 and returns true; the next moves to 1 and
		// returns false.
		pageIndex++;
		return pageIndex < 1;
	}

	@Override
	public void prepareData()
	{
		pageIndex = -1;
	}

	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public void setLoading(boolean loading)
	{
	}

	@Override
	public void setPrintEnabled(boolean enabled)
	{
	}

	@Override
	public int getPageCount()
	{
		// One page whatever the number of procedures.
		return 1;
	}
}

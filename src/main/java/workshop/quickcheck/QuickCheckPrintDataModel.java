/*
 * Turns the breaches of one BreachChecking into a Jasper data source of maps, one map per item in
 * the order getAllBreaches iterates, and adds vehicle and time parameters from the download's
 * overview block. The rows are built anew on each getDataSource call, so they show the checker's
 * breaches at that moment.
 */
package workshop.quickcheck;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import app.i18n.Translation;
import app.report.PrintableReport;
import blocks.OverviewBlock;
import equipment.EquipmentInfo;
import workshop.breach.api.BreachChecking;
import workshop.breach.item.BreachItem;

/**
 * The breach analysis of a quick check download for printing (QuickCheckAnalysis.jasper): one row
 * per breach with Time, Code, Title, ShortDescription and Description; parameters Vin, Vrn,
 * DownloadTime and Date.
 */
public class QuickCheckPrintDataModel implements PrintableReport
{
	private BreachChecking breachChecking;
	/**
	 * -1 means no poll since prepareData; isExportable advances it before testing.
	 */
	private int pageIndex = -1;

	public QuickCheckPrintDataModel(Translation translation, BreachChecking breachChecking)
	{
		this.breachChecking = breachChecking;
	}

	@Override
	public Path getReportPath()
	{
		return DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).resolve("QuickCheckAnalysis.jasper");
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
		for (Iterator it = breachChecking.getAllBreaches().iterator(); it.hasNext();)
		{
			// Every element must be a BreachItem; anything else makes this cast throw
			// ClassCastException.
			BreachItem item = (BreachItem) it.next();
			Map<String, Object> row = new HashMap<String, Object>();
			// Breach times are seconds; times 1000 gives the milliseconds the formatter takes,
			// e.g. 60 s becomes 60000 ms.
			row.put("Time", DateFormats.getInstance().formatDateTime(item.getUtcTime() * 1000L));
			row.put("Code", item.getStringCode());
			row.put("Title", item.getTitle());
			row.put("ShortDescription", item.getShortDescription());
			row.put("Description", item.getDescription());
			rows.add(row);
		}
		return new JRMapCollectionDataSource(rows);
	}

	@Override
	public Map getExtraParameters()
	{
		Map params = new HashMap();
		OverviewBlock overview = breachChecking.getMassMemory().getOverviewBlock();
		// Without an overview block, Vin, Vrn and DownloadTime are left out and only Date is
		// passed.
		if (overview != null)
		{
			params.put("Vin", overview.getVin());
			params.put("Vrn", overview.getVrn());
			params.put("DownloadTime", DateFormats.getInstance().formatDateTime(overview.getTimestamp() * 1000L));
		}
		// Date is the time of printing, not of the download.
		params.put("Date", DateFormats.getInstance().formatDateTime(System.currentTimeMillis()));
		return params;
	}

	/**
	 * True once after prepareData: the analysis is one report.
	 */
	@Override
	public boolean isExportable()
	{
		// First call after prepareData moves -1 to 0 and returns true; the next moves to 1 and
		// returns false, and so on.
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
		return 1;
	}
}

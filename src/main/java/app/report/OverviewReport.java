package app.report;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import blocks.OverviewBlock;
import device.DeviceMaster;
import app.form.theme.AnnexDescriptions;
import app.i18n.Translation;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public abstract class OverviewReport extends ReportBase implements PrintableReport
{
	/**
	 * @brief Construct a new OverviewReport object
	 */
	public OverviewReport(Translation translation, DeviceMaster deviceMaster)
	{
		super(translation, deviceMaster);
	}

	/**
	 * Builds the print data of the overview block
	 *
	 * @return Hashtable printdata
	 */
	public Hashtable buildPrintData()
	{
		// result table
		Hashtable printData		= new Hashtable();

		// current download data
		OverviewBlock overviewBlock = deviceMaster.getOverviewBlock();

		//Date & Time
		DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, this.formatter.getLocale());
		// Date is the print time, not a value from the download. The overview block times below
		// are seconds and are cast to long before the multiplication by 1000, since e.g.
		// 1,700,000,000 s times 1000 would overflow an int.
		printData.put("Date", sdf.format(new Date(System.currentTimeMillis())));

		//VRN nation
		printData.put("VrnNation", AnnexDescriptions.nationCode(overviewBlock.getRegistrationNation()));
		//VRN
		printData.put("Vrn", overviewBlock.getVrn());
		//VIN
		printData.put("Vin", overviewBlock.getVin());

		//Date and Time
		printData.put("CurrentDateTime", formatDateTime((long)overviewBlock.getTimestamp() * 1000));

		//min. downloadable period
		printData.put("MinDownloadablePeriod", formatPeriod((long)overviewBlock.getMinDownloadablePeriod() * 1000));
		//max. downloadable period
		printData.put("MaxDownloadablePeriod", formatPeriod((long)overviewBlock.getMaxDownloadablePeriod() * 1000));

		//company name
		printData.put("CompanyName", overviewBlock.getCompanyName());

		//last downloading
		printData.put("DownloadingTime", formatDateTime((long)overviewBlock.getTimestamp() * 1000));

		return printData;
	}

	@Override
	public JasperReport getReport() throws JRException
	{
		// Loads the compiled report from disk on every call; nothing is cached.
		return (JasperReport) JRLoader.loadObject(this.getReportPath().toFile());
	}
}

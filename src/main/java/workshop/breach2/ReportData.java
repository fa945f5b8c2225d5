/*
 * Stores one breach report as string key/value properties. Vehicle, owner, workshop and card
 * fields go through typed accessors, while addBreaches flattens breach tallies into indexed keys
 * that getBreachCounts reads back. The same object acts as a PrintableReport for JasperReports: it
 * locates the compiled report by locale, feeds fields through ReportDataSource and allows one
 * export between prepareData calls. toString and the String constructor turn the whole table into
 * properties text and back.
 */
package workshop.breach2;

import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.report.PrintableReport;
import equipment.EquipmentInfo;
import equipment.EquipmentType;
import equipment.ExportRequest;
import workshop.breach.api.BreachChecking;
import workshop.breach.item.BreachItem;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Report data for the breach PDF report, kept as properties.
 */
public class ReportData extends Properties implements PrintableReport
{
    private static final long serialVersionUID = 6128037785615199433L;

    public ReportData()
    {
        super();
        initProperties();
    }

    /**
     * Rebuilds an instance from properties text such as toString produces. The P1 keys from
     * initProperties are not preset here, and a read error is printed and keeps whatever was
     * already loaded.
     */
    public ReportData(final String data)
    {
        super();

        try
        {
            load(new StringReader(data));
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    public void setManufacturerCode(final int anInt)
    {
        setProperty("manufacturerCode", Integer.toString(anInt));
    }

    public int getManufacturerCode()
    {
       // Throws NumberFormatException if the code was never set, because getProperty then returns
       // null.
       return Integer.parseInt(getProperty("manufacturerCode"));
    }

    public void setDate(final String aString)
    {
        setProperty("date", aString);
    }

    public String getDate()
    {
        return getProperty("date");
    }

    public void setCalibrationDate(String aString)
    {
    	setProperty("calibrationDate", aString);
    }

    public String getCalibrationDate()
    {
    	return getProperty("calibrationDate");
    }

    public void setNation(final String aString)
    {
        setProperty("nation", aString);
    }

    public String getNation()
    {
        return getProperty("nation");
    }

    public void setVrn(final String aString)
    {
        setProperty("vrn", aString);
    }

    public String getVrn()
    {
        return getProperty("vrn");
    }

    public void setVin(final String aString)
    {
        setProperty("vin", aString);
    }

    public String getVin()
    {
        return getProperty("vin");
    }

    public void setOwner(final String aString)
    {
        setProperty("owner", aString);
    }

    public String getOwner()
    {
        return getProperty("owner");
    }

    public void setPlome(final String aString)
    {
        setProperty("plome", aString);
    }

    public String getPlome()
    {
        return getProperty("plome");
    }

    public void setWorkshopName(final String aString)
    {
        setProperty("workshopName", aString);
    }

    public String getWorkshopName()
    {
        return getProperty("workshopName");
    }

    public void setWorkshopStreet(final String aString)
    {
        setProperty("workshopStreet", aString);
    }

    public String getWorkshopStreet()
    {
        return getProperty("workshopStreet");
    }

    public void setWorkshopAddress(final String aString)
    {
        setProperty("workshopAddress", aString);
    }

    public String getWorkshopAddress()
    {
        return getProperty("workshopAddress");
    }

    public void setCardNumber(final String aString)
    {
        setProperty("cardNumber", aString);
    }

    public String getCardNumber()
    {
        return getProperty("cardNumber");
    }

    public void setCardHolder(final String aString)
    {
        setProperty("cardHolder", aString);
    }

    public String getCardHolder()
    {
        return getProperty("cardHolder");
    }

    public void addBreaches(final BreachChecking breachCheckingIf)
    {
        // counter ends as the highest index used, so breach.count stays -1 when there are no
        // breaches.
        int counter = -1;
        final Collection col = breachCheckingIf.getAllBreaches();
        final Iterator breach = col.iterator();
        setProperty("breach.count", ""+counter);

        while(breach.hasNext())
        {
            final BreachItem item = (BreachItem)breach.next();
            String breachId = null;

            // numeric codes are shown as hex, otherwise the name is used as id
            if (item.getNumericCode() > 0)
            {
                // Uppercase hex with at least two digits: 10 gives 0A and 300 gives 12C. Codes of
                // zero or less use the string code instead.
                breachId = String.format("%1$02X", item.getNumericCode());
            }
            else
            {
                breachId = item.getStringCode();
            }

            // A repeated id raises the tally stored at its index. Tracing codes 10, 10, 255: the
            // first 10 sets breach.id.0=0A and breach.count.0=1. The second 10 raises
            // breach.count.0 to 2. Then 255 sets breach.id.1=FF, breach.count.1=1 and
            // breach.count=1.
            if (containsKey("breach.idname." + breachId))
            {

                final String current = getProperty("breach.index." + breachId);
                int numberOfBreaches = Integer.parseInt(getProperty("breach.count." + current));
                numberOfBreaches++;
                setProperty("breach.count." + current, ""+numberOfBreaches);
            }
            else
            {
                counter++;
                setProperty("breach.count", ""+counter);
                setProperty("breach.idname." + breachId, breachId);
                setProperty("breach.index." + breachId, ""+counter);
                setProperty("breach.id." + counter, breachId);
                setProperty("breach.count." + counter, "1");
            }
        }
    }

    /**
     * Walks indices 0 to breach.count inclusive, following each id to its index and then to its
     * tally, and returns a map from id to Integer count. A breach.count of -1 gives an empty
     * table; an absent breach.count throws NumberFormatException.
     */
    public Hashtable getBreachCounts()
    {
        final Hashtable breachList = new Hashtable();

        final int count = Integer.parseInt(getProperty("breach.count"));

        for (int i = 0; i <= count; ++i)
        {
            final String breachId = getProperty("breach.id." + i);
            final String index = getProperty("breach.index." + breachId);
            final String noOfBreaches = getProperty("breach.count." + index);
            breachList.put(breachId, Integer.parseInt(noOfBreaches));
        }

        return breachList;
    }

    @Override
    public String toString()
    {
        final StringWriter writer = new StringWriter();

        try
        {
            // Even with a null comment, Properties.store writes a timestamp comment line, which
            // load skips.
            store(writer, null);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

        return writer.toString();
    }

    private void initProperties()
    {
        // Only the no-argument constructor presets these four keys.
        setProperty("P1.1", "");
        setProperty("P1.2", "");
        setProperty("P1.3", "");
        setProperty("P1.4", "");
    }

    @Override
    public Path getReportPath()
    {
        Path jasperPath =  DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY);
        Locale locale = Locale.getDefault();
        // Tries a country-specific file first, such as BreachReportDE.jasper for a locale whose
        // country is DE. If that file is missing it falls back to BreachReport.jasper. A locale
        // with no country looks up BreachReport.jasper directly.
        String filename = "BreachReport" +  locale.getCountry().toString() + ".jasper";
        Path reportPath = jasperPath.resolve(filename);
        if (!Files.exists(reportPath))
        {
            filename = "BreachReport.jasper";
            reportPath = jasperPath.resolve(filename);
        }
        return reportPath;
    }

    @Override
    public JasperReport getReport() throws JRException
    {
        // Deserializes the compiled report from the resolved file; a missing or unreadable file
        // surfaces as JRException.
        return (JasperReport)JRLoader.loadObject( getReportPath().toFile());
    }

    @Override
    public EquipmentInfo getPrintSettings()
    {
        // The timestamp is in whole seconds since the epoch; the VIN and VRN identify the export.
        return new ExportRequest(EquipmentType.INSP_PDF, System.currentTimeMillis()/1000, getVin(), getVrn());
    }

    @Override
    public JRDataSource getDataSource()
    {
        // Each call gets a fresh data source with its own row counter, reading this live table
        // rather than a copy.
        return new ReportDataSource(this);
    }

    /**
     * Counts isExportable calls since the last prepareData. It starts at -1, so one export is
     * allowed even before prepareData is called.
     */
    int pageIndex = -1;

    @Override
    public boolean isExportable()
    {
        // The counter is incremented before the test. After prepareData, the first call sees 0 and
        // returns true, and every later call returns false, matching the single page from
        // getPageCount.
        pageIndex ++;
        return pageIndex < 1;
    }

    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public void prepareData()
    {
        pageIndex = -1;
    }

    @Override
    public Map getExtraParameters()
    {
        final String jasperReportPath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
        final Map params = new HashMap();
        // The directory value ends with a separator.
        params.put("VDO_LOGO_DIR", jasperReportPath + File.separator);
        return params;
    }

    /**
     * No flag is stored; neither printing nor loading state changes this report.
     */
    @Override
    public void setPrintEnabled(boolean print) {
    }

    @Override
    public void setLoading(boolean export)
    {
    }

    @Override
    public int getPageCount() {
        return 1;
    }
}

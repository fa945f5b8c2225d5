/*
 * Builds a download or non-download certificate as a Jasper report from product, dealer,
 * vehicle-unit and workshop data, and turns all of it into one properties text and back. Printing
 * runs as a loop: prepareData resets currentIndex to -1, and each isExportable call advances it
 * and reports whether another page is due. getPrintSettings and getDataSource read the company
 * lock at currentIndex, so they belong after an isExportable call that returned true. For download
 * certificates outside DE and AT there is one page per selected company lock; otherwise there is a
 * single page.
 */
package app.download;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import equipment.EquipmentInfo;
import equipment.EquipmentType;
import equipment.ExportRequest;
import app.report.PrintableReport;
import app.report.api.ReportSource;
import app.report.api.ReportType;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

public class DownloadCertificate implements PrintableReport, ReportSource {
	private ReportData productInfo;
	private CalibrationDownloadInfo dealerInfo;
	private VehicleUnit exportData;
	private WorkshopInfo workshopInfo;
	private String authorityAddress = "";
	/**
	 * Defaults to the creation time in milliseconds; setDownloadDate or deserialize replace it.
	 */
	private long downloadDate = System.currentTimeMillis();
	private String fileName = "";
	private boolean nonDownloadCert;
	private boolean defaultSelected = false;
	/**
	 * Template directory, read from the runtime config when the certificate is built and saved by
	 * serialize, so a restored certificate looks in the saved directory.
	 */
	private String jasperReportPath = null;
	/**
	 * Country of the default locale at construction time; "DE" or "AT" switches getPrintSettings
	 * and isExportable to single-page, no-company-name behaviour.
	 */
	private String downloadCertCountry = "";
	/**
	 * Raw list whose entries are cast to CompanyLockInfo and read by currentIndex; serialize calls
	 * size() on it, so it has to be non-null.
	 */
	private ArrayList companyLockInfo = null;

	/**
	 * The nested data objects start empty; the template path and the country are fixed here and
	 * can only change through deserialize.
	 */
	public DownloadCertificate(boolean isNonDownloadCert, ArrayList companyLockInfo) {
		nonDownloadCert = isNonDownloadCert;
		this.companyLockInfo = companyLockInfo;
		productInfo = new ReportData();
		workshopInfo = new WorkshopInfo();
		exportData = new VehicleUnit();
		dealerInfo = new CalibrationDownloadInfo();
		jasperReportPath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME)
				.getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
		Locale locale = Locale.getDefault();
		downloadCertCountry = locale.getCountry();
	}

	public ReportData getProductInfo() {
		return productInfo;
	}

	public VehicleUnit getExportData() {
		return exportData;
	}

	public CalibrationDownloadInfo getDealerInfo() {
		return dealerInfo;
	}

	public WorkshopInfo getWorkshopInfo() {
		return workshopInfo;
	}

	public String getAuthorityAddress() {
		return authorityAddress;
	}

	public void setAuthorityAddress(String authorityAddress) {
		this.authorityAddress = authorityAddress;
	}

	public boolean isNonDownloadCert() {
		return nonDownloadCert;
	}

	public boolean isDefaultSelected() {
		return defaultSelected;
	}

	public void setDefaultSelected(boolean selected) {
		this.defaultSelected = selected;
	}

	public String getFileName() {
		return fileName;
	}

	public long getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(long downloadDate) {
		this.downloadDate = downloadDate;
	}

	/**
	 * Writes one key=value line per field in the form that deserialize reads back. Company locks
	 * are written as a count followed by keys with an index suffix, so two locks give
	 * noCompanyLockInfo=2 and then companyName0 through digest1. The nested objects append their
	 * own properties text after that.
	 */
	public String serialize() {
		String property = "";
		property += "isNonDownloadCert=" + Boolean.toString(nonDownloadCert)
				+ "\n";
		property += "isDefaultSelected=" + Boolean.toString(defaultSelected)
				+ "\n";
		// Escaped so that backslashes and line breaks in the address survive Properties.load.
		property += "authorityAddress=" + escapeValue(authorityAddress) + "\n";
		property += "downloadDate=" + Long.toString(downloadDate) + "\n";
		property += "fileName=" + escapeValue(fileName) + "\n";
		property += "jasperReportPath=" + escapeValue(jasperReportPath) + "\n";
		property += "downloadCertCountry=" + downloadCertCountry + "\n";

		property += "noCompanyLockInfo="
				+ Integer.toString(companyLockInfo.size()) + "\n";
		for (int i = 0; i < companyLockInfo.size(); i++) {
			property += "companyName"
					+ i + "="
					+ ((CompanyLockInfo) companyLockInfo.get(i))
							.getCompanyName() + "\n";
			property += "companyAddress"
					+ i + "="
					+ ((CompanyLockInfo) companyLockInfo.get(i))
							.getCompanyAddress() + "\n";
			property += "companyCardNumber"
					+ i + "="
					+ ((CompanyLockInfo) companyLockInfo.get(i))
							.getCompanyCardNumber() + "\n";
			property += "digest"
					+ i + "="
					+ ((CompanyLockInfo) companyLockInfo.get(i))
							.getDigest() + "\n";
		}

		property += productInfo.toProperties() + "\n";
		property += dealerInfo.toProperties() + "\n";
		property += exportData.toProperties() + "\n";
		property += workshopInfo.serialize() + "\n";
		property += "statisticID=" + Integer.toString(statisticId) + "\n";
		return property;
	}

	/**
	 * Backslashes are doubled first so the backslashes added for \r and \n are not doubled again.
	 * For example, a value "a", newline, "b" becomes a\nb, which Properties.load reads back as the
	 * original two lines. String.valueOf turns a null value into the text "null".
	 */
	private static String escapeValue(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\r", "\\r")
				.replace("\n", "\\n");
	}

	/**
	 * Parses the text once for its own keys and hands the same raw text to each nested object,
	 * which picks out its own keys. Missing boolean keys read as false. A missing or non-numeric
	 * downloadDate, noCompanyLockInfo or statisticID throws NumberFormatException, which is
	 * printed and ends the load, so the fields after it keep their earlier values.
	 */
	public void deserialize(String property) {
		try {
			Properties properties = new Properties();
			StringReader reader = new StringReader(property);

			properties.load(reader);

			nonDownloadCert = Boolean.parseBoolean(properties
					.getProperty("isNonDownloadCert"));
			defaultSelected = Boolean.parseBoolean(properties
					.getProperty("isDefaultSelected"));
			authorityAddress = properties
					.getProperty("authorityAddress");
			downloadDate = Long.parseLong(properties
					.getProperty("downloadDate"));
			fileName = properties.getProperty("fileName");
			jasperReportPath = properties
					.getProperty("jasperReportPath");
			// Defaults to "" when absent, which sends getPrintSettings and isExportable down their
			// non-DE/AT branches.
			downloadCertCountry = properties.getProperty(
					"downloadCertCountry", "");

			int noCompanyLockInfo = Integer.parseInt(properties
					.getProperty("noCompanyLockInfo"));
			// The list is replaced rather than appended to, so loading twice does not duplicate
			// locks.
			this.companyLockInfo = new ArrayList();
			for (int i = 0; i < noCompanyLockInfo; i++) {

				String companyName = properties
						.getProperty("companyName"
								+ i);
				String companyAddress = properties
						.getProperty("companyAddress"
								+ i);
				String companyCardNumber = properties
						.getProperty("companyCardNumber"
								+ i);
				String digest = properties.getProperty("digest"
						+ i);

				CompanyLockInfo data = new CompanyLockInfo(companyName,
						companyAddress, companyCardNumber, digest);

				companyLockInfo.add(data);
			}

			productInfo.loadProperties(property);
			dealerInfo.fromProperties(property);
			exportData.fromProperties(property);
			workshopInfo.deserialize(property);
			statisticId = Integer.parseInt(properties
					.getProperty("statisticID"));
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * True while any part still lacks data: an incomplete product, missing workshop fields, a
	 * required reason, or a blank vehicle-unit field.
	 */
	public boolean isModified() {
		return productInfo.isIncomplete() || workshopInfo.isModified()
				|| dealerInfo.isReasonRequired() || exportData.hasBlankField();
	}

	/**
	 * ACTUAL_DATE is the print-time date in the locale's medium format, while DOWNLOAD_DATE_LONG
	 * passes the stored milliseconds unformatted. Because putAll runs in order, a key found in
	 * several maps takes the value from the later map, so workshop parameters come last and win.
	 */
	@Override
	public Map getData() {
		Map map = new HashMap();
		DateFormat df = SimpleDateFormat.getDateInstance(
				SimpleDateFormat.MEDIUM, Locale.getDefault());
		map.put("DOWNLOAD_AUTHORITY", authorityAddress);
		map.put("ACTUAL_DATE", df.format(new Date(System.currentTimeMillis())));
		map.put("DOWNLOAD_DATE_LONG", Long.valueOf(downloadDate));
		map.putAll(productInfo.toMap());
		map.putAll(dealerInfo.toMap());
		map.putAll(exportData.toMap());
		map.putAll(workshopInfo.getReportParameters());
		return map;
	}

	@Override
	public Path getReportPath() {
		// Uses the locale at print time, not the saved downloadCertCountry.
		Locale locale = Locale.getDefault();
		// Tries the country-specific template first, e.g. DownloadCertDE.jasper, then falls back
		// to DownloadCert.jasper, and returns null if neither file exists.
		File reportTemplate = new File(jasperReportPath, "DownloadCert"
				+ locale.getCountry().toString() + ".jasper");
		if (!reportTemplate.exists()) {
			reportTemplate = new File(jasperReportPath,
					"DownloadCert" + ".jasper");
			if (!reportTemplate.exists())
				reportTemplate = null;
		}
		return reportTemplate == null ? null : reportTemplate.toPath();
	}

	@Override
	public JasperReport getReport() throws JRException {
		Path reportPath = getReportPath();
		// A missing template becomes a JRException here instead of a null passed to JRLoader.
		if (reportPath == null)
			throw new JRException("Report template not found in " + jasperReportPath);
		JasperReport jasperReport = (JasperReport) JRLoader
				.loadObject(reportPath.toFile());

		return jasperReport;
	}

	/**
	 * Each export file is labelled with the current time in whole seconds, the VIN and the VRN.
	 * For download certificates outside DE and AT, a fifth part is added: the company name of the
	 * current lock when currentIndex is below the selected lock count and the card is not
	 * "NO_COMPANY_LOCK", and the product's customer name otherwise.
	 */
	@Override
	public EquipmentInfo getPrintSettings() {
		ExportRequest pdfInfo = null;
		if (nonDownloadCert) {
			if (downloadCertCountry.equals("DE")
					|| downloadCertCountry.equals("AT")) {
				pdfInfo = new ExportRequest(EquipmentType.DL_NON_CERT_PDF,
						System.currentTimeMillis() / 1000L,
						getProductInfo().getVin(), getProductInfo().getVrn());
			} else {
				pdfInfo = new ExportRequest(EquipmentType.DL_NON_CERT_PDF,
						System.currentTimeMillis() / 1000L,
						getProductInfo().getVin(), 
						getProductInfo().getVrn());
			}
		} else if (downloadCertCountry.equals("DE")
				|| downloadCertCountry.equals("AT")) {

			pdfInfo = new ExportRequest(EquipmentType.DL_CERT_PDF,
					System.currentTimeMillis() / 1000L,
					getProductInfo().getVin(), getProductInfo().getVrn());

		} else if (currentIndex < getProductInfo()
				.getSelectedCompanyLocks()
				&& !((CompanyLockInfo) companyLockInfo.get(currentIndex))
						.getCompanyCardNumber().equals("NO_COMPANY_LOCK")) {

			pdfInfo = new ExportRequest(EquipmentType.DL_CERT_PDF,
					System.currentTimeMillis() / 1000L,
					getProductInfo().getVin(), getProductInfo().getVrn(),
					((CompanyLockInfo) companyLockInfo.get(currentIndex))
							.getCompanyName());
		} else {
			pdfInfo = new ExportRequest(EquipmentType.DL_CERT_PDF,
					System.currentTimeMillis() / 1000L,
					getProductInfo().getVin(), getProductInfo().getVrn(),
					getProductInfo().getCustomerName());
		}
		return pdfInfo;
	}

	@Override
	public JRDataSource getDataSource() {

		Map printData = getData();

		// The customer fields from getData are replaced only when more than one company lock is
		// selected and the current lock holds a real card. With three selected locks, each of the
		// three pages then shows its own company's name, address, card and digest; with a single
		// lock, the product's customer data stays.
		if ((getProductInfo().getSelectedCompanyLocks() > 1)
				&& !((CompanyLockInfo) companyLockInfo.get(currentIndex))
						.getCompanyCardNumber().equals("NO_COMPANY_LOCK")) {
			printData.put("CUSTOMER_NAME",
					((CompanyLockInfo) companyLockInfo.get(currentIndex))
							.getCompanyName());
			printData.put("CUSTOMER_ADDRESS",
					((CompanyLockInfo) companyLockInfo.get(currentIndex))
							.getCompanyAddress());
			printData.put("CUSTOMER_CARD_DETAILS",
					((CompanyLockInfo) companyLockInfo.get(currentIndex))
							.getCompanyCardNumber());
			printData.put("EXPORT_DIGEST",
					((CompanyLockInfo) companyLockInfo.get(currentIndex))
							.getDigest());
		}

		// One map gives one record, so each isExportable round prints one page.
		Object[] data = new Object[] { printData };
		return new JRMapArrayDataSource(data);
	}

	/**
	 * Page cursor: -1 before the first isExportable call, then the zero-based index of the lock
	 * being printed.
	 */
	int currentIndex = -1;

	// Advances to the next company lock; certificates without company locks export a single page.
	@Override
	public boolean isExportable() {
		// With two selected locks on a download certificate outside DE and AT, successive calls
		// return true, true and false as the index reaches 0, 1 and 2; in every other case only
		// the first call after prepareData returns true.
		if (!nonDownloadCert && !downloadCertCountry.equals("DE")
				&& !downloadCertCountry.equals("AT")) {
			currentIndex++;
			return currentIndex < getProductInfo()
					.getSelectedCompanyLocks();
		} else {
			currentIndex++;
			return currentIndex < 1;
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setPrintEnabled(boolean enabled) {
	}

	@Override
	public void prepareData() {
		// Rewinds the cursor so the next print loop starts again at the first lock.
		currentIndex = -1;
	}

	@Override
	public Map getExtraParameters() {
		Map params = new HashMap();
		return params;
	}

	@Override
	public void setLoading(boolean loading) {
	}

	@Override
	public int getPageCount() {
		return 1;
	}

	@Override
	public int getCount() {
		// Returns the statistic id set by setIndex, which serialize saves as statisticID.
		return statisticId;
	}

	@Override
	public void setIndex(int id) {
		statisticId = id;
	}

	@Override
	public ReportType getReportType() {
		return nonDownloadCert ? ReportType.NON_DOWNLOAD_CERTIFICAT
				: ReportType.DOWNLOAD_CERTIFICAT;
	}

	/**
	 * Stays -1 until setIndex or deserialize assign it.
	 */
	private int statisticId = -1;
}

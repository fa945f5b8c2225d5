/*
 * Supplies a printable Jasper report for one calibration. It picks the "Agb" template or the
 * "CalibrationEU" template from the environment section's 57b/57d flags, feeds the report one
 * record built from the calibration's data, and puts the subreports into the parameter map.
 * pageIndex is shared state between prepareData, isExportable and getExtraParameters: prepareData
 * resets it, each isExportable call moves it forward, and getExtraParameters passes its current
 * value as LOOP. Because of this, the order in which the caller makes these calls decides which
 * page value each pass sees.
 */
package app.data;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import app.core.DriveManager;
import app.config.ConfigType;
import app.config.RuntimeConfig;
import equipment.EquipmentInfo;
import equipment.ExportRequest;
import equipment.EquipmentType;
import app.report.PrintableReport;
import app.report2.CalibrationReports;
import app.i18n.Translation;

public class CalibrationReport implements PrintableReport {

	private Calibration	calibration;
	private String reportDirectory = null;
	private Translation			translation = null;
	private Locale				locale = null;

	/**
	 * Creates a report for the given calibration.
	 */
	public CalibrationReport( Calibration calibration, Translation translation ) {
		this.calibration = calibration;
		// The report directory is read from the runtime config once, here, and kept for the
		// subreport lookups; getReportPath and getExtraParameters read the same setting again each
		// time they run.
		this.reportDirectory = DriveManager.getInstance().getConfig( ConfigType.RUNTIME ).getPath( RuntimeConfig.JASPER_PATH_KEY ).toString();
		this.translation = translation;
		// The JVM default locale is taken once, at construction; changing it later does not affect
		// isExportable or getPageCount.
		this.locale = Locale.getDefault();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see app.report.PrintableReport#getReportPath()
	 */
	@Override
	public Path getReportPath() {
		// The Agb template is used only when 57d is set and 57b is not; when both are set, the
		// calibration template wins. getExtraParameters and getReportPath test the same condition.
		if ((!calibration.getEnvironmentSection().isCalibration57b()) && calibration.getEnvironmentSection().isCalibration57d()) {
			return DriveManager.getInstance().getConfig( ConfigType.RUNTIME ).getPath( RuntimeConfig.JASPER_PATH_KEY ).resolve("Agb.jasper");
		}
		return DriveManager.getInstance().getConfig( ConfigType.RUNTIME ).getPath( RuntimeConfig.JASPER_PATH_KEY ).resolve("CalibrationEU.jasper");
	}

	/* (non-Javadoc)
	 * @see app.report.PrintableReport#getPrintSettings()
	 */
	@Override
	public EquipmentInfo getPrintSettings() {
		return new ExportRequest( EquipmentType.REP_PDF,  calibration.getOldTimeValue(), calibration.getEnvironmentSection().getVin(), calibration.getEnvironmentSection().getVrn());
	}

	@Override
	public JRDataSource getDataSource() {
		// A one-element array gives the report exactly one record, the value from
		// calibration.getData().
		Object[] data = { calibration.getData() };

		return new JRMapArrayDataSource(data);
	}

	/**
	 * -1 means no export pass yet; the first isExportable call after prepareData moves it to 0.
	 */
	int pageIndex = -1;

	@Override
	public boolean isExportable() {
		boolean ret = false;
		// The increment comes before the test, so the first call checks page 0. Example: for
		// country "AT" the calls give 0 true, 1 true, 2 false; for any other country they give 0
		// true, 1 false.
		pageIndex++;
		if (locale.getCountry().equals("AT")) {
			ret = pageIndex < 2;
		} else {
			ret = pageIndex < 1;
		}
		return ret;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * @return the params
	 */
	@Override
	public Map getExtraParameters() {
		Map params = new HashMap();
		// Each subreport below is loaded in its own try block, so a failure is printed and only
		// that parameter key is left out.
		if (calibration.getEnvironmentSection().isCalibration57b()) {
			try {
				File reportTemplate = CalibrationReports.getCompiledReportFile(reportDirectory,"CalibrationSubreport");
				// A null template file leaves the key out silently, with no exception.
				if (reportTemplate != null) {
					JasperReport subReport = (JasperReport) JRLoader.loadObject( reportTemplate );
					// Paths.get with an empty second part resolves to the report directory itself.
					CalibrationReports.embedSystemFonts(subReport, Paths.get(reportDirectory, ""));
					params.put("SUBREPORT_PARAMETER_CALIBRATION_SUBREPORT", subReport);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The M1N1 and 57d subreports are compiled at call time, not loaded from a precompiled
			// file.
			if (calibration.getEnvironmentSection().isM1n1()) {
				try {
					JasperReport subReport =CalibrationReports.compileM1N1Report(reportDirectory);
					CalibrationReports.embedSystemFonts(subReport, Paths.get(reportDirectory, ""));
					params.put("SUBREPORT_PARAMETER_M1_N1", subReport);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (calibration.getEnvironmentSection().isCalibration57d()) {
				try {
					JasperReport subReport =CalibrationReports.compile57dReport(reportDirectory);
					CalibrationReports.embedSystemFonts(subReport, Paths.get(reportDirectory, ""));
					params.put("SUBREPORT_PARAMETER_57d", subReport);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The wildcard subreport is added only for a complete calibration.
			if (calibration.isComplete()) {
				try {
					File reportTemplate = CalibrationReports.getCompiledReportFile(reportDirectory,"Wildcard");
					if (reportTemplate != null) {
						JasperReport subReport = (JasperReport) JRLoader.loadObject( reportTemplate );
						CalibrationReports.embedSystemFonts(subReport, Paths.get(reportDirectory, ""));
						params.put("SUBREPORT_PARAMETER_WILDCARD", subReport);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// LOOP holds pageIndex as it stands at this call, so it depends on how many
			// isExportable calls came first. When neither 57b nor 57d is set, LOOP is not added at
			// all.
			params.put("LOOP",  pageIndex );
		}  else if ((!calibration.getEnvironmentSection().isCalibration57b()) && calibration.getEnvironmentSection().isCalibration57d()) {
			try {
				File reportTemplate = CalibrationReports.getCompiledReportFile(reportDirectory,"AgbSubreport");
				if (reportTemplate != null) {
					JasperReport subReport = (JasperReport) JRLoader.loadObject( reportTemplate );
					CalibrationReports.embedSystemFonts(subReport, Paths.get(reportDirectory, ""));
					params.put("SUBREPORT_PARAMETER_AGB_SUBREPORT", subReport);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (calibration.isComplete()) {
				try {
					File reportTemplate = CalibrationReports.getCompiledReportFile(reportDirectory,"Wildcard");
					if (reportTemplate != null) {
						JasperReport subReport = (JasperReport) JRLoader.loadObject( reportTemplate );
						CalibrationReports.embedSystemFonts(subReport, Paths.get(reportDirectory, ""));
						params.put("SUBREPORT_PARAMETER_WILDCARD", subReport);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			params.put("LOOP",  pageIndex );
		}
    	// The logo directory is added in every case, even when neither calibration branch ran.
    	String jasperReportPath = DriveManager.getInstance().getConfig( ConfigType.RUNTIME ).getPath( RuntimeConfig.JASPER_PATH_KEY ).toString();
    	// The directory is passed with a trailing separator appended.
    	params.put("VDO_LOGO_DIR",  jasperReportPath + File.separator  );
		return params;
	}

	@Override
	public void prepareData() {
		// This must run before a new series of isExportable calls, or the page count keeps
		// climbing from the last run.
		pageIndex = -1;
	}

	@Override
	public JasperReport getReport() throws JRException {
		if ((!calibration.getEnvironmentSection().isCalibration57b()) && calibration.getEnvironmentSection().isCalibration57d()) {
			// The seal-number check result and the translation are passed to whichever template is
			// compiled.
			return CalibrationReports.compileAgbReport(reportDirectory, calibration.isSealNumberOK(), translation);
		} else {
			return CalibrationReports.compileCalibrationReport(reportDirectory, calibration.isSealNumberOK(), translation);
		}
	}

	@Override
	public void setPrintEnabled(boolean print) {
	}

	@Override
	public void setLoading(boolean export) {
	}

	@Override
	public int getPageCount() {
		// The country is compared here without regard to case. "CH" gives 3 pages; every other
		// country gives 1.
		if(locale.getCountry().equalsIgnoreCase("CH")){
			return 3;
		}
		return 1;
	}
}

/*
 * Exports a report to an Excel file through Swing dialogs. exportToExcel reads the export folder
 * from configuration, creates it if needed, lets the user confirm a file name through
 * chooseExportFile and asks before overwriting. It then fills the Jasper report with standard
 * locale, subreport and date-format parameters plus the document's own extras. The result is
 * written with the XLS exporter, and success or failure is reported in a message box.
 */
package app.report;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import app.config.ConfigType;
import app.config.Configuration;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.form.theme.DateFormats;
import app.i18n.Translation;
import app.i18n.Translations;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

public class ReportExporter
{
	/**
	 * Default export folder, built from the user's home directory with two subfolders.
	 */
	private static final String DEFAULT_EXPORT_PATH = Paths.get(System.getProperty("user.home"), "DordaLia", "Export").toString();

	public static void exportToExcel(ExportableReport document, Translation translation)
	{
		String fileName = null;

		document.setLoading(true);
		document.setPrintEnabled(false);
		try
		{
			Configuration config = DriveManager.getInstance().getConfig(ConfigType.DORDALIA);

			fileName = config.getStringOrDefault("viewer.export.path", DEFAULT_EXPORT_PATH);
			// An empty configured path is replaced by the default and saved back, so later exports
			// start there too.
			if (fileName.equals(""))
			{
				fileName = DEFAULT_EXPORT_PATH;
				config.setString("viewer.export.path",fileName);
				config.save();
			}
			File fileDir = new File(fileName);
			if (!fileDir.exists())
			{
				// If it fails, the chooser still opens at the proposed name.
				fileDir.mkdirs();
			}

			// The proposed file is the document's export file name inside the export folder. The
			// dialog below can change it.
			fileName = new File(fileName, document.getExportFileName()).getPath();
			boolean writeFile = true;
			fileName = chooseExportFile(fileName,translation);
			// chooseExportFile returns an empty string on cancel, and this check turns that into
			// writeFile false.
			if ((fileName != null) && (fileName.trim().length() > 0))
			{
				File file = new File(fileName);
				if (file.exists())
				{
					// ask before overwriting an existing file
					int result = JOptionPane.showConfirmDialog(null,
							translation.translate("EXPORT_EXISTS_MSG"),
							translation.translate("EXPORT_EXISTS_TITLE"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE);
					// Any answer but Yes, including closing the dialog, skips the export.
					writeFile = (result == JOptionPane.YES_OPTION);
				}
			}
			else
			{
				writeFile = false;
			}

			if (writeFile)
			{
				// Jasper report path
				Configuration configRuntime = DriveManager.getInstance().getConfig(ConfigType.RUNTIME);
				// This runtime Jasper folder is passed as SUBREPORT_DIR, with a trailing separator
				// added below, so subreports resolve relative to it.
				String jasperReportPath = configRuntime.getPath(RuntimeConfig.JASPER_PATH_KEY).toString();

				JasperReport jasperReport = document.getReport();

				Map parameters = new HashMap();
				parameters.put("REPORT_RESOURCE_BUNDLE", Translations.getResourceBundle());
				parameters.put("REPORT_LOCALE", Translations.getResourceBundle().getLocale());
				parameters.put("SUBREPORT_DIR", jasperReportPath + File.separator);
				parameters.put("FormatDateTimeShort", DateFormats.getInstance().getDateTimeLongFormat());
				parameters.put("FormatDateTimeMedium", DateFormats.getInstance().getDateTimeFormat());
				parameters.put("FormatDate", DateFormats.getInstance().getDateFormat());
				// These are added last, so an extra parameter with the same key as a standard one
				// replaces it.
				parameters.putAll(document.getExtraParameters());

				// fill the report with the document data
				JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, document.getDataSource());

				// export result to Microsoft Excel
				jasperPrint.setProperty("net.sf.jasperreports.export.xls.white.page.background", "false");
				String outputFile = fileName;

				JRXlsExporter exporter = new JRXlsExporter();

				// set standard output parameters
				exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT,        jasperPrint);
				exporter.setParameter(JRXlsExporterParameter.OUTPUT_FILE_NAME,    outputFile.toString());

				// set required parameters
				exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.TRUE);
				// Puts one page on each sheet and detects cell types from the values, instead of
				// writing all cells as text.
				exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);

				// export report to MS Excel
				try
				{
					// A JRException here shows the failure dialog. Any other exception, including
					// a failure while filling, falls to the outer catch, which shows the same
					// message.
					exporter.exportReport();

					// successful finished
					JOptionPane.showMessageDialog(
							null,
							translation.translate("MSG_EXPORT_SUCCESSFUL"),
							translation.translate("EXPORT_INFORMATION"),
							JOptionPane.INFORMATION_MESSAGE);
				}
				catch (JRException e1)
				{
					// export wasn't successful
					JOptionPane.showMessageDialog (
							null,
							translation.translate("MSG_EXPORT_FAILED"),
							translation.translate("EXPORT_ATTENTION"),
							JOptionPane.ERROR_MESSAGE);

					e1.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			// an error occurred while saving
			JOptionPane.showMessageDialog (
					null,
					translation.translate("MSG_EXPORT_FAILED"),
					translation.translate("EXPORT_ATTENTION"),
					JOptionPane.ERROR_MESSAGE);

			e.printStackTrace();
		}
	}

	/**
	 * opens dialog for export file selection and returns the chosen file name, or empty string, if dialog was cancelled
	 */
	private static String chooseExportFile(String filename, Translation translation)
	{
		// local attributes
		JFileChooser fc = new JFileChooser();
		String selectedFile = filename;
		int approvedButton = JFileChooser.ERROR_OPTION;
		String title = translation.translate("EXPORT_DL_FILE_TITLE");

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle(title);
		// Preselects the proposed path, so the dialog opens in the export folder with the default
		// name.
		fc.setSelectedFile(new File(selectedFile));

		approvedButton = fc.showDialog(null, translation.translate("EXPORT_DL_FILE_OK"));

		if (approvedButton == JFileChooser.APPROVE_OPTION)
		{
			selectedFile = fc.getSelectedFile().getAbsolutePath();
		}
		else
		{
			// Cancel, closing the dialog or an error all give an empty string.
			selectedFile = "";
		}
		return selectedFile;
	}
}

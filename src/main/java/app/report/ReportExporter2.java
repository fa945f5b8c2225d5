package app.report;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import app.archive.EquipmentManager;
import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.form.theme.DateFormats;
import app.i18n.Translation;
import app.i18n.Translations;
import equipment.EquipmentInfo;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Prints a report. Each run the report allows (isExportable) fills its Jasper template once; a run
 * with print settings is saved as PDF under the name they give and handed to the archive. All runs
 * are then shown together in a viewer, from where they are printed or saved.
 */
public class ReportExporter2
{
	/**
	 * Errors are shown in a dialog instead of being thrown.
	 */
	public static void export(PrintableReport document, Translation translation, Component parent)
	{
		document.setLoading(false);
		document.setPrintEnabled(true);
		document.prepareData();
		try
		{
			String jasperReportPath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME)
					.getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
			JasperPrint shown = null;
			while (document.isExportable())
			{
				Map parameters = new HashMap();
				parameters.put("REPORT_RESOURCE_BUNDLE", Translations.getResourceBundle());
				parameters.put("REPORT_LOCALE", Translations.getResourceBundle().getLocale());
				parameters.put("SUBREPORT_DIR", jasperReportPath + File.separator);
				parameters.put("FormatDateTimeShort", DateFormats.getInstance().getDateTimeLongFormat());
				parameters.put("FormatDateTimeMedium", DateFormats.getInstance().getDateTimeFormat());
				parameters.put("FormatDate", DateFormats.getInstance().getDateFormat());
				// The extra parameters come before the data source: some reports build their data
				// while giving them.
				parameters.putAll(document.getExtraParameters());
				JasperPrint print = JasperFillManager.fillReport(document.getReport(), parameters, document.getDataSource());

				EquipmentInfo settings = document.getPrintSettings();
				if (settings != null)
				{
					Path pdf = Files.createTempDirectory("report").resolve(settings.getFileName(EquipmentManager.getFilenameScheme()));
					JasperExportManager.exportReportToPdfFile(print, pdf.toString());
					EquipmentManager.addEquipment(settings, pdf, true);
				}

				if (shown == null)
				{
					shown = print;
				}
				else
				{
					for (JRPrintPage page : print.getPages())
					{
						shown.addPage(page);
					}
				}
			}
			if (shown != null)
			{
				JasperViewer viewer = new JasperViewer(shown, false);
				viewer.setLocationRelativeTo(parent);
				viewer.setVisible(true);
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parent,
					translation.translate("MSG_PRINT_FAILED"),
					translation.translate("EXPORT_ATTENTION"),
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
}

package app.report;

/**
 * A report that can also be saved as a spreadsheet (ReportExporter.exportToExcel).
 */
public interface ExportableReport extends PrintableReport
{
	/**
	 * @return The file name proposed for the export, without folder
	 */
	String getExportFileName();
}

/*
 * Data a report handler saves, with its count, index and report type.
 */
package app.report.api;

import java.util.Map;

public interface ReportSource {

	Map getData();

	int getCount();

	void setIndex(int index);

	ReportType getReportType();

}

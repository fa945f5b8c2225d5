package app.calibration.statistic;

import app.archive.ConnectionStatus;
import app.calibration2.LastCalibrationDao;
import app.db2.DownloadCertTable;
import app.dialog.OptionDialogs;
import app.i18n.Translation;
import app.i18n.Translations;
import app.report.ReportExporter2;
import app.report.api.ParentWindow;
import app.report.api.ReportHandler;
import app.report.api.ReportSource;

import com.jidesoft.swing.JideSwingUtilities;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JOptionPane;

public class StatisticActivity extends ReportHandler
{
	private Translation translator = Translations.getTranslation();
	private ActivityStatisticTable statisticRepository;

	protected void init()
	{
		statisticRepository = ActivityStatisticTable.getInstance();
	}
	
	public void save(ReportSource value)
	{
		try {
			statisticRepository.save(value);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * An SQLException is printed and treated as no data.
	 */
	public boolean hasData(long date)
	{
		int count = 0;
		try {
			count += statisticRepository.countBefore(date);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return count > 0;
	}

	/**
	 * Старые данные не удаляются.
	 */
	public void cleanup(long date)
	{

	}

	public void printReport(ParentWindow parent)
	{
		StatisticPeriodDialog dialog = new StatisticPeriodDialog();
		dialog.pack();
		JideSwingUtilities.globalCenterWindow(dialog);
		dialog.setVisible(true);
		
		// Both tables are cleared and the parent is disposed only after the report has been exported.
		if(dialog.getDialogResult() == StatisticPeriodDialog.RESULT_AFFIRMED){
			// если диалог выбора периода завершился успешно продолжаем построение отчёта
			boolean error = false;
			// получаем период построения отчёта
			long begin = dialog.getBeginDate();
			long end = dialog.getEndDate();
			// преобразуем полученный период в отсчёты от полуночи
			begin = startOfLocalDay(begin);
			end = startOfLocalDay(end);
			// для построения отчёта мы будем использовать полуоткрытый интервал
			// таким образом конец периода нужно сместить к следующим суткам
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(end * 1000);
			// UTC has no daylight saving, so this always adds exactly 86400 s. getRowsBetween
			// compares with <=, so end 950400 gives end2 1036799, the last second of the end day.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			long end2 = calendar.getTimeInMillis() / 1000 - 1;
			// создаём объект, хранящий данные
			StatisticReportData printData = new StatisticReportData();
			try {
				// The report shows end, not end2, so the printed period ends on the selected day.
				printData.fillData(statisticRepository.getRowsBetween(begin, end2), System.currentTimeMillis() / 1000, begin, end);
				ReportExporter2.export(printData, translator, parent.getFrame());
                        //очищаем таблицы
                        LastCalibrationDao.getInstance().clearTable();
                        DownloadCertTable.getInstance().clearTable();
                        parent.dispose();
			} catch (SQLException e1) {
				e1.printStackTrace();
				// Only an SQLException reaches the error dialog; anything else thrown propagates
				// past both dialogs.
				error = true;
			}

			if(error) {
				OptionDialogs.showMessageDialog(
					parent.getFrame(),
					translator.translate("WORKSHOP.CALIBRATION.STATISTIC.ERROR_MESSAGE"),
					translator.translate("WORKSHOP.CALIBRATION.STATISTIC.ERROR_TITLE"),
					JOptionPane.ERROR_MESSAGE
				);
			} else {
				OptionDialogs.showMessageDialog(
					parent.getFrame(),
					translator.translate("WORKSHOP.CALIBRATION.STATISTIC.OK_MESSAGE"),
					translator.translate("WORKSHOP.CALIBRATION.STATISTIC.OK_TITLE"),
					JOptionPane.INFORMATION_MESSAGE
				);
			}
		}
	}

	private static long startOfLocalDay(long seconds)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	public boolean checkStatus(ConnectionStatus archiveStatus)
	{
		// Reports are only handled while the archive is ONLINE.
		return archiveStatus == ConnectionStatus.ONLINE;
	}
}

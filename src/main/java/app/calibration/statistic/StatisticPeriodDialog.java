/*
 * Asks the user for a report period with two date pickers inside a JIDE StandardDialog, whose
 * OK/Cancel panel supplies the dialog result. createContentPanel builds the pickers and stores
 * them in fields, and getBeginDate and getEndDate read those fields. The content panel must
 * therefore exist before either getter is called. Both pickers are limited to dates from the first
 * day of 1985 to the last day of the current year, and the getters return whole seconds since the
 * epoch.
 */
package app.calibration.statistic;

import app.i18n.Translation;
import app.i18n.Translations;

import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.combobox.DefaultDateModel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatisticPeriodDialog extends StandardDialog
{
	private static final long serialVersionUID = -5157451037177337127L;

	private DateExComboBox beginDateBox;
	private DateExComboBox endDateBox;

	private Translation translator = Translations.getTranslation();

	public StatisticPeriodDialog()
	{
		super();

		this.setPreferredSize(new Dimension(500, 230));
		this.setTitle(translator.translate("WORKSHOP.CALIBRATION.STATISTIC.HEADING"));
	}

	/**
	 * Returning null leaves the dialog without a banner area above the content.
	 */
	public JComponent createBannerPanel()
	{
		return null;
	}

	public ButtonPanel createButtonPanel()
	{
		return createOKCancelButtonPanel();
	}

	public JComponent createContentPanel()
	{
		JPanel content = new JPanel();
		JPanel periodSelection = new JPanel();
		beginDateBox = createDateBox(true);
		endDateBox = createDateBox(false);
		JLabel labelPeriodBegin = new JLabel(translator.translate("WORKSHOP.CALIBRATION.STATISTIC.PERIODE_BEGIN"));
		JLabel labelPeriodEnd = new JLabel(translator.translate("WORKSHOP.CALIBRATION.STATISTIC.PERIODE_END"));
		periodSelection.setLayout(new GridBagLayout());
		// The label column gets weight 0.2 and the picker column 0.3, so extra width is shared
		// between them in a 2 to 3 ratio.
		periodSelection.add(labelPeriodBegin,
				new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0,
						       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						       new Insets(2, 4, 2, 4), 0, 0));
		periodSelection.add(beginDateBox,
				new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0,
						       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						       new Insets(2, 4, 2, 4), 0, 0));
		periodSelection.add(labelPeriodEnd,
				new GridBagConstraints(0, 1, 1, 1, 0.2, 0.0,
						       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						       new Insets(2, 4, 2, 4), 0, 0));
		periodSelection.add(endDateBox,
				new GridBagConstraints(1, 1, 1, 1, 0.3, 0.0,
						       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						       new Insets(2, 4, 2, 4), 0, 0));
		content.setLayout(new GridBagLayout());
		content.add(periodSelection,
				new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
						       GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						       new Insets(2, 4, 2, 4), 0, 0));
		// This empty panel has both weights at 1.0 and BOTH fill, so it takes all spare height and
		// keeps the two period rows at the top of the 230-pixel-high dialog.
		content.add(new JPanel(),
				new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0,
						       GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						       new Insets(2, 4, 2, 4), 0, 0));

		return content;
	}
	
	private DateExComboBox createDateBox(boolean lastYear)
	{
		DefaultDateModel model = new DefaultDateModel();
		Calendar currentDate = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
		// getActualMaximum gives 365 or 366 depending on the year, so the upper limit is the last
		// day of the current year, with the time of day taken from now.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
		model.setMaxDate(calendar);
		calendar.set(Calendar.YEAR, 1985);
		// Reusing the same Calendar, the lower limit becomes the first day of 1985, again with the
		// current time of day.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
		model.setMinDate(calendar);
		DateExComboBox dateExComboBox = new DateExComboBox(model);
		// The begin picker is created with the flag set, so it opens ten years before today, while
		// the end picker opens on today.
		if (lastYear) {
			currentDate.add(Calendar.YEAR, -10);
		}
		dateExComboBox.setCalendar(currentDate);
		dateExComboBox.setLocale(Locale.getDefault());
		// Hiding the None button removes that way of clearing a picker; the getters call getTime
		// on getDate's result without a null check.
		dateExComboBox.setShowNoneButton(false);
		dateExComboBox.setShowTodayButton(true);
		return dateExComboBox;
	}

	public long getBeginDate()
	{
		// Integer division drops the milliseconds: 1,700,000,000,999 ms becomes 1,700,000,000 s.
		return beginDateBox.getDate().getTime() / 1000;
	}

	public long getEndDate()
	{
		return endDateBox.getDate().getTime() / 1000;
	}
}

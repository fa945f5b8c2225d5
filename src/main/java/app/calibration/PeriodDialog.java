/*
 * Lets the user pick a begin month and an end month for a statistics period, and returns both as
 * seconds since the epoch. The JIDE StandardDialog framework asks for the banner, content and
 * button panels. createContentPanel builds two month combo boxes, presets the begin box to a year
 * back and the end box to now, and stores both in fields. getPeriodBegin and getPeriodEnd read
 * those fields, so they work only after the content panel exists. Their results use the same
 * seconds unit that StatisticTable.selectByPeriod compares against.
 */
package app.calibration;

import app.i18n.Translation;
import app.i18n.Translations;

import com.jidesoft.combobox.MonthExComboBox;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PeriodDialog extends StandardDialog {
	private static final long serialVersionUID = 651145043486188602L;
	/**
	 * Both boxes are created in createContentPanel and stay null until it runs.
	 */
	private MonthExComboBox periodBegin;
	private MonthExComboBox periodEnd;
	
	private Translation messages = Translations.getInstance();

	public PeriodDialog() {
	    setPreferredSize(new Dimension(500,230)); 			// initial size 500 x 230 points
	    setTitle(messages.translate("WORKSHOP.CALIBRATION.GV212.HEADING"));
	}

	public JComponent createBannerPanel() {
		return null;
	}

	public ButtonPanel createButtonPanel() {
		return createOKCancelButtonPanel();
	}

	public JComponent createContentPanel() {

		JPanel content = new JPanel();
		JPanel periodSelection= new JPanel();
		
		// Passing true moves the begin preset back one year; the end box keeps the current date.
		periodBegin = createPeriodBox(true);
		periodEnd = createPeriodBox(false);

		JLabel labelPeriodBegin = new JLabel( messages.translate("WORKSHOP.CALIBRATION.GV212.PERIODE_BEGIN"));
		JLabel labelPeriodEnd = new JLabel( messages.translate("WORKSHOP.CALIBRATION.GV212.PERIODE_END"));
		
		
		periodSelection.setLayout(new GridBagLayout());
	    // gridy goes up after each box, so each label shares a row with its box: begin on row 0,
	    // end on row 1.
	    int gridy = 0;
		periodSelection.add(labelPeriodBegin,  new GridBagConstraints(0, gridy, 1, 1, 0.2, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		periodSelection.add(periodBegin,  new GridBagConstraints(1, gridy++, 1, 1, 0.3, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		
		periodSelection.add(labelPeriodEnd,  new GridBagConstraints(0, gridy, 1, 1, 0.2, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		periodSelection.add(periodEnd,  new GridBagConstraints(1, gridy++, 1, 1, 0.3, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

		content.setLayout(new GridBagLayout());
		content.add(periodSelection, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		// This empty filler has weighty 1.0 and takes all spare height, which keeps the period
		// fields at the top instead of centring them vertically.
		content.add(new JPanel(), new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
		return content;

	}

	
	/**
	 * Starts from the current date, shown as abbreviated month and year. The none button is
	 * hidden, so the user cannot clear the box.
	 */
	private MonthExComboBox createPeriodBox(boolean lastYear) {
		Calendar currentDate = Calendar.getInstance();
		MonthExComboBox dateExComboBox = new MonthExComboBox();
        if( lastYear ) {
        	currentDate.add(Calendar.YEAR, -1);
        }
		dateExComboBox.setCalendar(currentDate);
		dateExComboBox.setFormat(new SimpleDateFormat("MMM yyyy"));
		dateExComboBox.setLocale(Locale.getDefault());
		dateExComboBox.setShowNoneButton(false);
		dateExComboBox.setShowTodayButton(true);
		return dateExComboBox;
	}

	public long getPeriodBegin() {
		// Dividing the milliseconds by 1000 truncates to whole seconds, e.g. 1,700,000,123,456 ms
		// gives 1,700,000,123.
		return periodBegin.getDate().getTime()/1000;
	}

	public long getPeriodEnd() {
		return periodEnd.getDate().getTime()/1000;
	}
}

package app.ui.download;

import app.form.theme.ThemeStyles;

import app.ui.page.StepPanel;

import app.i18n.Translation;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A step panel that shows a single large line such as "3/10" followed by a date, beside its back
 * and forward buttons. Its selection is removed.
 */
public class DownloadProgressPanel extends StepPanel {
	private JLabel downloadCountLabel = null;
	private JPanel contentPanel = null;
	private DateFormat dateFormat = null;

	private static final long SERIAL_VERSION = 2760279797813829816L;
	
	public DownloadProgressPanel(ActionListener actionListener, ItemListener itemListener, Translation translation) {
		super(actionListener, itemListener, translation);
		contentPanel = ThemeStyles.createPanel();
		dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		// The timestamps passed to updateProgress are UTC seconds. Formatting in UTC keeps the
		// shown time from shifting with the local zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		downloadCountLabel = new JLabel();
		downloadCountLabel.setFont(new Font("Arial", Font.BOLD, 34));
		downloadCountLabel.setHorizontalAlignment(SwingConstants.CENTER);
		downloadCountLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		buildLayout();
	}
	
	private void buildLayout() {
		// The selection is removed from the layout and hidden. The back and forward buttons stay,
		// they step through the downloads.
		this.remove(this.selectionPanel);
		this.setSelectionVisible(false);
		
		this.contentPanel.add(downloadCountLabel, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)); 
		// Anchor 18 is NORTHWEST and fill 2 is HORIZONTAL, so the counter stretches across the
		// width but not down.
		this.add(this.contentPanel, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * Updates the progress of the download.
	 * 
	 * @param index              The current download.
	 * @param numberOfDownloads  The total number of downloads to do.
	 * @param timestamp          The date in seconds (UTC).
	 */
	public void updateProgress( int index, int numberOfDownloads, long timestamp ) {
		// Date expects milliseconds, so seconds are multiplied by 1000. For example, 1200 s
		// becomes 1200000 ms.
		Date date = new Date( timestamp * 1000L );
		downloadCountLabel.setText( index + "/" + numberOfDownloads + " " + dateFormat.format( date ) );
	}
}

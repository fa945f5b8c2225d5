/*
 * Shows the results of parsing and signature checking in read-only text fields, along with a
 * time-stamped log, and can render the same content as an HTML report. The constructor stores the
 * vuDataChecked flag and then builds the layout, which branches on it. When the flag is false, the
 * technical data, events, speed and activities rows and the log are added; when it is true, a
 * filler panel takes their place. Callers fill in values through the setters and feed the log
 * through addEntry. buildReportPane reads the fields and the entry set at the moment it is called.
 */
package app.priterix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import app.form.swing.TranslatedPanel;
import app.form.theme.ThemeStyles;
import app.i18n.Translations;
import calendar.LocalizedCalendar;

public class SignaturePanel extends TranslatedPanel {
    private static final long serialVersionUID = 4614238995950411814L;
    
    JPanel dataPanel = new JPanel();
    
    JPanel checkPanel = new JPanel();
    
    /**
     * Both this and parsingBorder are replaced in buildLayout by etched borders, whose titles are
     * placeholders until updateLabels sets the translated captions.
     */
    TitledBorder signatureBorder = new TitledBorder("");
    
    JLabel overviewLabel = new JLabel();
    
    JLabel technicalDataLabel = new JLabel();
    
    JLabel eventsLabel = new JLabel();
    
    TitledBorder parsingBorder = new TitledBorder("");
    
    JLabel speedLabel = new JLabel();
    
    JLabel activitiesLabel = new JLabel();
    
    JLabel memberCertLabel = new JLabel();
    
    JLabel vuCertLabel = new JLabel();
    
    TitledBorder fieldsBorder = new TitledBorder("");
    
    private JTextField overviewField = new JTextField();
    
    private JTextField technicalDataField = new JTextField();
    
    private JTextField eventsField = new JTextField();
    
    private JTextField activitiesField = new JTextField();
    
    private JTextField speedField = new JTextField();
    
    private JTextField certificateField = new JTextField();
    
    private JTextField vuCertificateField = new JTextField();
    
    GridBagLayout layout = new GridBagLayout();
    
    GridBagLayout checkLayout = new GridBagLayout();
    
    JPanel parsingPanel = new JPanel();
    
    GridBagLayout parsingLayout = new GridBagLayout();
    
    JLabel parsingStateLabel = new JLabel();
    
    JTextField parsingStateField = new JTextField();
    
    JTextArea logArea = new JTextArea();
    
    JScrollPane logScroll = new JScrollPane();
    
    /**
     * When true, the technical data, events, speed and activities rows and the log are left out of
     * the layout, but their fields still exist and keep any text set on them.
     */
    boolean vuDataChecked = false;
    
    /**
     * Raw TreeSet of TimedTextEntry objects in the set's own ordering; nothing in this class
     * removes entries from it.
     */
    TreeSet entries = new TreeSet();
    
    public SignaturePanel(boolean isCheckedVDOData) {
		// The translation source goes to the superclass first, because updateLabels, called at the
		// end of buildLayout, reads the inherited translation field.
		super(Translations.getInstance());
				try {
	    // The flag must be stored before buildLayout because the layout branches on it; an
	    // exception during the build is only printed, which leaves the panel as far as it got.
	    this.vuDataChecked = isCheckedVDOData;
	    buildLayout();
	} catch (Exception exception) {
	    exception.printStackTrace();
	}
    }
    
    private void buildLayout() throws Exception {
	this.parsingBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, ThemeStyles.borderColor), "TITLE_PARSING_STATE");
	this.signatureBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, ThemeStyles.borderColor), "TITLE_SIGNATURE_CHECKING");
	setLayout(this.layout);
	this.dataPanel.setLayout(new GridBagLayout());
	this.checkPanel.setBorder(this.signatureBorder);
	this.checkPanel.setPreferredSize(new Dimension(183, 366));
	this.checkPanel.setLayout(this.checkLayout);
	this.overviewField.setEditable(false);
	this.technicalDataField.setEditable(false);
	this.eventsField.setEditable(false);
	this.activitiesField.setEditable(false);
	this.speedField.setEditable(false);
	this.certificateField.setEditable(false);
	this.vuCertificateField.setEditable(false);
	this.parsingPanel.setBorder(this.parsingBorder);
	this.parsingPanel.setLayout(this.parsingLayout);
	this.parsingStateField.setEditable(false);
	// The log is read-only and its scroll pane is disabled, so the log only displays text.
	this.logScroll.setEnabled(false);
	this.logArea.setEditable(false);
	this.logScroll.getViewport().add(this.logArea);
	// Constants 17 and 18 are GridBagConstraints.WEST and NORTHWEST, and fills 1 and 2 are BOTH
	// and HORIZONTAL. Labels go in column 0 with no weight, and values go in column 1 with weightx
	// 1.0, so the fields take the spare width.
	this.parsingPanel.add(this.parsingStateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	this.parsingPanel.add(this.parsingStateField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	// Grid rows, not the order of the add calls, decide position. The parsing panel sits in row 0
	// with no vertical weight, and the check panel sits in row 1 with weight 1.0 both ways, so the
	// check panel receives any extra space.
	add(this.checkPanel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(9, 4, 2, 4), 0, 0));
	add(this.parsingPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 4, 2, 4), 1, 0));
	// The certificate, VU certificate and overview rows (0 to 2) are always present; the rows
	// below them depend on vuDataChecked.
	this.checkPanel.add(this.memberCertLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 2, new Insets(2, 4, 2, 4), 0, 0));
	this.checkPanel.add(this.vuCertLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 18, 2, new Insets(2, 4, 2, 4), 0, 0));
	this.checkPanel.add(this.overviewLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 18, 2, new Insets(2, 4, 2, 4), 0, 0));
	this.checkPanel.add(this.certificateField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 4, 2, 4), 0, 0));
	this.checkPanel.add(this.vuCertificateField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 4, 2, 4), 0, 0));
	this.checkPanel.add(this.overviewField, new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 4, 2, 4), 0, 0));
	// Rows 3 to 6 hold the optional fields; the log then spans rows 7 to 11 of column 1 with
	// weighty 1.0, so it absorbs the vertical space.
	if (!this.vuDataChecked) {
	    this.checkPanel.add(this.technicalDataLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	    this.checkPanel.add(this.eventsLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	    this.checkPanel.add(this.speedLabel, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	    this.checkPanel.add(this.activitiesLabel, new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	    this.checkPanel.add(this.technicalDataField, new GridBagConstraints(1, 3, 1, 1, 1.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	    this.checkPanel.add(this.eventsField, new GridBagConstraints(1, 4, 1, 1, 1.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	    this.checkPanel.add(this.speedField, new GridBagConstraints(1, 5, 1, 1, 1.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	    this.checkPanel.add(this.activitiesField, new GridBagConstraints(1, 6, 1, 1, 1.0D, 0.0D, 17, 1, new Insets(2, 4, 2, 4), 0, 0));
	    this.logScroll.getViewport().add(this.logArea);
	    this.checkPanel.add(this.logScroll, new GridBagConstraints(1, 7, 1, 5, 1.0D, 1.0D, 18, 1, new Insets(2, 4, 2, 4), 0, 0));
	} else {
	    // With no log to absorb the space, this transparent filler in row 3 takes it (weights
	    // 1.0), which keeps the three fixed rows packed at the top.
	    JPanel dummy = new JPanel();
	    dummy.setOpaque(false);
	    this.checkPanel.add(dummy, new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(2, 4, 2, 4), 0, 0));
	}
	// Captions are set only after every component exists, replacing the placeholder border titles.
	updateLabels();
	setComponentsTransparent();
    }
    
    /**
     * Clears opacity so the surrounding background shows through; because the log area is also
     * non-opaque, the white viewport background is what appears behind the log text.
     */
    private void setComponentsTransparent() {
	super.setOpaque(false);
	this.checkPanel.setOpaque(false);
	this.overviewField.setOpaque(false);
	this.technicalDataField.setOpaque(false);
	this.eventsField.setOpaque(false);
	this.activitiesField.setOpaque(false);
	this.speedField.setOpaque(false);
	this.certificateField.setOpaque(false);
	this.vuCertificateField.setOpaque(false);
	this.parsingPanel.setOpaque(false);
	this.parsingStateField.setOpaque(false);
	this.logArea.setOpaque(false);
	this.logScroll.getViewport().setBackground(Color.WHITE);
	this.dataPanel.setOpaque(false);
    }
    
    public void updateLabels() {
	// Without a translation object, the captions fall back to the bare keys without the VIEWER.
	// prefix.
	if (this.translation != null) {
	    this.signatureBorder.setTitle(this.translation.translate("VIEWER.TITLE_SIGNATURE_CHECKING"));
	    this.parsingBorder.setTitle(this.translation.translate("VIEWER.TITLE_PARSING_STATE"));
	    this.speedLabel.setText(this.translation.translate("VIEWER.SIGN_DETAILED_SPEED"));
	    this.activitiesLabel.setText(this.translation.translate("VIEWER.SIGN_ACTIVITIES"));
	    this.overviewLabel.setText(this.translation.translate("VIEWER.SIGN_OVERVIEW"));
	    this.technicalDataLabel.setText(this.translation.translate("VIEWER.SIGN_TECHNICAL_DATA"));
	    this.eventsLabel.setText(this.translation.translate("VIEWER.SIGN_EVENTS_AND_FAULTS"));
	    this.parsingStateLabel.setText(this.translation.translate("VIEWER.PARSING_STATE"));
	    this.memberCertLabel.setText(this.translation.translate("VIEWER.MEMBERSTATE_CERTIFICATE"));
	    this.vuCertLabel.setText(this.translation.translate("VIEWER.VU_CERTIFICATE"));
	} else {
	    this.signatureBorder.setTitle("TITLE_SIGNATURE_CHECKING");
	    this.parsingBorder.setTitle("TITLE_PARSING_STATE");
	    this.speedLabel.setText("SIGN_DETAILED_SPEED");
	    this.activitiesLabel.setText("SIGN_ACTIVITIES");
	    this.overviewLabel.setText("SIGN_OVERVIEW");
	    this.technicalDataLabel.setText("SIGN_TECHNICAL_DATA");
	    this.eventsLabel.setText("SIGN_EVENTS_AND_FAULTS");
	    this.parsingStateLabel.setText("PARSING_STATE");
	    this.memberCertLabel.setText("MEMBERSTATE_CERTIFICATE");
	    this.vuCertLabel.setText("VU_CERTIFICATE");
	}
    }
    
    /**
     * This setter and the other set...Text methods forward to the inherited setFieldText. Fields
     * hidden by vuDataChecked still accept text, and that text still appears in buildReportPane.
     */
    public void setOverviewText(String text) {
	setFieldText(this.overviewField, text);
    }
    
    public void setTechnicalDataText(String text) {
	setFieldText(this.technicalDataField, text);
    }
    
    public void setActivitiesText(String text) {
	setFieldText(this.activitiesField, text);
    }
    
    public void setSpeedText(String text) {
	setFieldText(this.speedField, text);
    }
    
    public void setEventsText(String text) {
	setFieldText(this.eventsField, text);
    }
    
    public void setParsingStateText(String text) {
	setFieldText(this.parsingStateField, text);
    }
    
    public void addEntry(LocalizedCalendar date, String status, boolean lastEntry) {
	this.entries.add(new TimedTextEntry(date, status));
	// Entries only collect in the set until one arrives with lastEntry set. Then the log is
	// cleared and the whole set is written to it again.
	if (lastEntry) {
	    this.logArea.setText("");
	    Iterator it = this.entries.iterator();
	    while (it.hasNext()) {
		TimedTextEntry data = (TimedTextEntry)it.next();
		// Timestamp and text are joined with no separator or line break, so any spacing or newline
		// must already be part of the status text.
		this.logArea.append(data.timestamp.toString() + data.text);
		// Resetting the caret to 0 after each append keeps the view at the first entry instead of
		// following the inserted text.
		this.logArea.setCaretPosition(0);
			}
	}
    }
    
    /**
     * Only the visible text is cleared; the entries set keeps everything, so the next addEntry
     * with lastEntry writes the old lines back.
     */
    public void clearLog() {
	this.logArea.setText("");
    }
    
    public JTextPane buildReportPane() {
	JTextPane retVal = new JTextPane();
	retVal.setContentType("text/html");
	// Builds a three-column HTML table of caption, empty spacer column and value, with section
	// headings in h1 cells. The values are read from the fields at this moment, including hidden
	// rows. Unlike updateLabels, the captions always go through the translation object.
	String text = "<html><dir><table><tr><td><h1>" + this.translation.translate("VIEWER.TITLE_PARSING_STATE") + "</h1></td>" + "<td></td>" + "<td></td>" + "</tr>" + "<tr>" + "<td>" + this.translation.translate("VIEWER.PARSING_STATE") + "</td>" + "<td></td>" + "<td>" + this.parsingStateField.getText() + "</td>" + "</tr>" + "<tr>" + "<td><h1>" + this.translation.translate("VIEWER.TITLE_SIGNATURE_CHECKING") + "</h1></td>" + "<td></td>" + "<td></td>" + "</tr>" + "<tr>" + "<td>" + this.translation.translate("VIEWER.MEMBERSTATE_CERTIFICATE") + "</td>" + "<td></td>" + "<td>" + this.certificateField.getText() + "</td>" + "</tr>" + "<tr>" + "<td>" + this.translation.translate("VIEWER.VU_CERTIFICATE") + "</td>" + "<td></td>" + "<td>" + this.vuCertificateField.getText() + "</td>" + "</tr>" + "<tr>" + "<td>" + this.translation.translate("VIEWER.SIGN_OVERVIEW") + "</td>" + "<td></td>" + "<td>" + this.overviewField.getText() + "</td>" + "</tr>" + "<tr>" + "<td>" + this.translation.translate("VIEWER.SIGN_TECHNICAL_DATA") + "</td>" + "<td></td>" + "<td>" + this.technicalDataField.getText() + "</td>" + "</tr>" + "<tr>" + "<td>" + this.translation.translate("VIEWER.SIGN_EVENTS_AND_FAULTS") + "</td>" + "<td></td>" + "<td>" + this.eventsField.getText() + "</td>" + "</tr>" + "<tr>" + "<td>" + this.translation.translate("VIEWER.SIGN_DETAILED_SPEED") + "</td>" + "<td></td>" + "<td>" + this.speedField.getText() + "</td>" + "</tr>" + "<tr>" + "<td>" + this.translation.translate("VIEWER.SIGN_ACTIVITIES") + "</td>" + "<td></td>" + "<td>" + this.activitiesField.getText() + "</td>" + "</tr>";
	Iterator it = this.entries.iterator();
	while (it.hasNext()) {
	    TimedTextEntry data = (TimedTextEntry)it.next();
	    // Each log entry becomes a row indented by six non-breaking spaces, with its timestamp in
	    // the first column and its text in the third.
	    text = text + "<tr height=\"2\">" + "<td height=\"2\">" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + data.timestamp.toString() + "</td>" + "<td>" + "</td>" + "<td>" + data.text + "</td>" + "</tr>";
	}
	text = text + "</table></dir></html>";
	// Because setContentType("text/html") was called first, the pane parses this string as HTML
	// rather than showing it as plain text.
	retVal.setText(text);
	return retVal;
    }
    
    public void setCertificateText(String text) {
	setFieldText(this.certificateField, text);
    }
    
    public void setVuCertificateText(String text) {
	setFieldText(this.vuCertificateField, text);
    }
}

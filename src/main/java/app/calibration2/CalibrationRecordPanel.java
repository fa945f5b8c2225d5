package app.calibration2;

import app.form.swing.AutoCompletion2;
import app.i18n.Translation;
import app.ui.focus.DelegatingFocusField;
import app.ui.page.WorkshopPanel;
import calibration.CalibrationRecord;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

/**
 * The entry for one calibration record of the inserted workshop card: number, VRN, VIN and time in
 * the title, the tyre data below.
 */
class CalibrationRecordPanel extends DelegatingFocusField {

    private static final long serialVersionUID = 7126933015847022417L;

    private CalibrationRecord calibrationRecord = null;
    private AutoCompletion2 autoCompletion;
    private JLabel tyreLabel = new JLabel();

    public CalibrationRecordPanel(WorkshopPanel parent, Translation translation, AutoCompletion2 autoCompletion) {
        super(translation, parent);
        this.autoCompletion = autoCompletion;

        add(this.tyreLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    }

    /**
     * The time shown is the record's new time, in UTC like the other calibration dates; the number
     * is the record's own, counted on the card from the first calibration.
     */
    public void setRecord(CalibrationRecord calibrationRecord) {
        this.calibrationRecord = calibrationRecord;

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        setTitleComponent(new DigitalCalibrationLabel(translation, Integer.toString(calibrationRecord.getIndex()),
                calibrationRecord.getVrn().trim(), calibrationRecord.getVin().trim(), df.format(new Date(calibrationRecord.getNewTime()))));

        this.tyreLabel.setText(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TYRE_LBL_TYRESIZE") + ": " + calibrationRecord.getWildcard()
                + "    " + translation.translate("WORKSHOP.CALIBRATION.WKL") + ": " + calibrationRecord.getValueA() + " / " + calibrationRecord.getValueB()
                + " / " + calibrationRecord.getSetting2());
    }

    public CalibrationRecord getCalibrationRecord() {
        return this.calibrationRecord;
    }
}

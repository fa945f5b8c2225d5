package app.calibration2;

import app.ctc.CtcData;
import app.i18n.Translation;
import app.ui.focus.DelegatingFocusField;
import app.ui.page.WorkshopPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * The entry for a calibration from the data of a CTC test device. It shows the vehicle of the
 * last data received; without data it stays empty.
 */
class CtcCalibrationPanel extends DelegatingFocusField {

    private static final long serialVersionUID = -2290412938841772519L;

    private CtcData ctcData = null;
    private JLabel vehicleLabel = new JLabel();

    public CtcCalibrationPanel(WorkshopPanel parent, Translation translation) {
        super(translation, parent);

        setTitleComponent(new AnalogCalibrationLabel(translation, translation.translate("WORKSHOP.CALIBRATION.CTC_CALIBRATION")));
        add(this.vehicleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    }

    public CtcData getCtcData() {
        return this.ctcData;
    }

    public void setCtcData(CtcData ctcData) {
        this.ctcData = ctcData;
        this.vehicleLabel.setText(ctcData == null ? "" : ctcData.getVrn() + " / " + ctcData.getVin());
    }
}

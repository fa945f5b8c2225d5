package app.calibration2;

import app.i18n.Translation;
import app.ui.focus.DelegatingFocusField;
import app.ui.page.WorkshopPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The entry for a new analog calibration: the vehicle is given by VRN and VIN. A VRN that is
 * known from an earlier calibration fills in its VIN.
 */
class AnalogCalibrationPanel extends DelegatingFocusField {

    private static final long serialVersionUID = 4215370912893402851L;

    private JTextField vrnField = new JTextField(15);
    private JTextField vinField = new JTextField(20);

    public AnalogCalibrationPanel(WorkshopPanel parent, Translation translation) {
        super(translation, parent);

        setTitleComponent(new AnalogCalibrationLabel(translation, ""));

        Insets insets = new Insets(2, 4, 2, 4);
        add(new JLabel(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VRN")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        add(this.vrnField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        add(new JLabel(translation.translate("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_LBL_VIN")), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        add(this.vinField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

        // Focus in either field selects this entry through the tab's focus listener.
        this.vrnField.addFocusListener(this);
        this.vinField.addFocusListener(this);
        this.vrnField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                findVin();
            }
        });
    }

    /**
     * An empty VIN is filled with the VIN stored for exactly this VRN.
     */
    private void findVin() {
        String vrn = getVrn();
        if (getVin().isEmpty() && !vrn.isEmpty()) {
            for (String[] vinVrn : (ArrayList<String[]>) VinVrnDao.getInstance().findByVrn(vrn)) {
                if (vrn.equals(vinVrn[1])) {
                    this.vinField.setText(vinVrn[0]);
                    break;
                }
            }
        }
    }

    public String getVin() {
        return this.vinField.getText().trim();
    }

    public String getVrn() {
        return this.vrnField.getText().trim();
    }

    public void reset() {
        this.vrnField.setText("");
        this.vinField.setText("");
    }
}

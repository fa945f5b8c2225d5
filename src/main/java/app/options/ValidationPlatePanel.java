/*
 * Lets the user set the X and Y parameters of a validation plate as whole millimetres in spinners,
 * while the configuration stores them as points. buildLayout reads each stored value, converts it
 * to millimetres and seeds the spinners; saveToConfig converts the spinner values back to points,
 * writes them and saves.
 */
package app.options;

import app.config.Configuration;

import app.i18n.Translation;
import app.i18n.Translations;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ValidationPlatePanel extends JPanel {
    private static final long serialVersionUID = 5487008924946072162L;
    private Translation units = Translations.getInstance();
    /**
     * One point is 1/72 inch, or 25.4/72 mm; mmToPt is the reciprocal of ptToMm.
     */
    private final double ptToMm = 0.35277777777777775;
    private final double mmToPt = 2.834645669291339;
    /**
     * The "0" pattern rounds to a whole number with no fraction or grouping, so its output can be
     * passed to Integer.parseInt.
     */
    private DecimalFormat integerFormat = new DecimalFormat("0");
    private JLabel xLabel = new JLabel();
    private JLabel yLabel = new JLabel();
    private JSpinner xSpinner = null;
    private JSpinner ySpinner = null;

    private SpinnerNumberModel xModel = null;
    private SpinnerNumberModel yModel = null;

    public ValidationPlatePanel(Configuration config) {
        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        buildLayout(config);
    }

    private void buildLayout(Configuration config) {
    	JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		// The spinners allow 0 to 20 mm in steps of 1. A stored value must convert into that
		// range, or the SpinnerNumberModel constructor throws IllegalArgumentException: 58 pt
		// gives 20.46 and reads as 20, but 59 pt gives 20.81 and reads as 21.
		xModel = new SpinnerNumberModel(Integer.parseInt(readAsMillimeters(config, "option.dialog.xParameterValidationPlate")), 0, 20, 1);
		yModel = new SpinnerNumberModel(Integer.parseInt(readAsMillimeters(config, "option.dialog.yParameterValidationPlate")), 0, 20, 1);		
		xSpinner = new JSpinner(xModel);
		ySpinner = new JSpinner(yModel);

		xLabel.setText(this.units.translate("OPTION.VALIDATION_PLATE_X_PARAMETER"));
		yLabel.setText(this.units.translate("OPTION.VALIDATION_PLATE_Y_PARAMETER"));
		
		panel.add(xLabel
				, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
						, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
						, new Insets(0, 0, 10, 0), 0, 0));
		panel.add(xSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
						, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
						, new Insets(0, 0, 10, 0), 0, 0));
		
		panel.add(yLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
						, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
						, new Insets(0, 0, 10, 0), 0, 0));
		panel.add(ySpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
						, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
						, new Insets(0, 0, 10, 0), 0, 0));		
		
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the inner panel spans the rest of
		// its row.
		this.add(panel, new GridBagConstraints(0, 0, 0, 1, 1.0, 1.0
						, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
						, new Insets(2, 4, 2, 4), 0, 0));
    }
    
    public void saveToConfig(Configuration config) {
    	// The models hold Integer values, so the cast unboxes them.
    	int xParameter = (int) xSpinner.getValue();  
    	int yParameter = (int) ySpinner.getValue();
    	config.setString("option.dialog.xParameterValidationPlate", formatPoints(xParameter));
    	config.setString("option.dialog.yParameterValidationPlate", formatPoints(yParameter));
    	config.save();
    }
    
    private String readAsMillimeters(Configuration config, String configurationParameter) {
    	// A missing key counts as 28 pt: 28 × 0.3528 ≈ 9.88, shown as 10 mm. Saving 10 mm gives
    	// 28.35, written as "28", so this default survives a round trip unchanged.
    	float parameter = Float.parseFloat(config.getStringOrDefault(configurationParameter, Integer.toString(28)));
    	parameter = (float) (parameter*ptToMm);
    	return integerFormat.format(parameter);
    }
    
    /**
     * The int spinner value widens to float here, and the result is rounded to whole points by the
     * same format.
     */
    private String formatPoints(float parameter) {
    	parameter = (float) (parameter*mmToPt);
    	return integerFormat.format(parameter);
    }
    
}

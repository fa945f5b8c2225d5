/*
 * Swing panel for entering the IMS check: a result combo and three bounded numeric fields for
 * nominal speed, real speed and relative deviation. Each row is laid out only if
 * CalibrationSettings marks its ReportField visible, and hasMissingFields checks only those
 * visible fields. The getters and setters map empty text to the same sentinels ImsData uses: -1
 * for speeds and NaN for deviation. The constructor must build the layout before applying labels,
 * because applyLabels sets the title on the border that buildLayout creates.
 */
package app.workshop;

import app.calibration.fields.CalibrationSettings;

import app.calibration.fields.ReportField;

import app.form.swing.BoundedNumericField;
import app.form.swing.BasePanel2;

import app.ui.focus.DigitLimitDocument;

import app.i18n.Translation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This is class represent the panel with the fields for the IMS calibration data.
 * 
 */
public class ImsCalibrationPanel extends BasePanel2 {
	private static final long serialVersionUID = 2252485202573378075L;

	private JLabel imsLabel 								= new JLabel();
	private JLabel nominalSpeedLabel 				= new JLabel();
	private JLabel speedLabel 							= new JLabel();
	private JLabel relativeSpeedDeviationLabel 		= new JLabel();
	private JLabel nominalSpeedUnitLabel 				= new JLabel();
	private JLabel speedUnitLabel 						= new JLabel();
	private JLabel percentageLabel 					= new JLabel();
	private JComboBox resultCombo 					= new JComboBox();
	private BoundedNumericField nominalSpeedField;
	private BoundedNumericField speedField;
	private BoundedNumericField relativeSpeedDeviationField;

	private TitledBorder titledBorder;
	
	/**
	 * Creates the IMS calibration panel.
	 * @param translation	Used translation.
	 * @param isAnalog		If <code>true</code> panel is displayed in analog mode.
	 */
	public ImsCalibrationPanel( Translation translation, boolean isAnalog ) {
		// The superclass must receive the translation first; buildLayout already uses the
		// translator to fill the combo.
		super( translation, isAnalog );
		// If buildLayout ran after applyLabels, titledBorder would still be null when applyLabels
		// sets its title.
		buildLayout();
		applyLabels();
	}
	
    public String getResult() {
		// Returns the translated display text, not a key. buildLayout selects index 0, so
		// something is always selected.
		return resultCombo.getSelectedItem().toString();
	}
	    
    public void setResult( String result ) {
		// The combo is not editable, so a string that matches none of the three translated entries
		// leaves the selection as it was.
		this.resultCombo.setSelectedItem( result );
	}
    
    public double getNominalSpeed() {
    	// Empty or whitespace-only text returns -1.0, the same unset value the setter turns back
    	// into an empty field.
    	if( nominalSpeedField.getText().trim().length() > 0 ) {
    		return this.getDouble( this.nominalSpeedField );
    	}
    	else {
        	return -1.0;
    	}
    }
    
    public void setNominalSpeed( double nominalSpeed ) {
        // Any negative value clears the field, so -1 round-trips through setter and getter as
        // empty.
        if( nominalSpeed < 0.0 ) {
        	this.nominalSpeedField.setText("");
		}
		else {
			this.nominalSpeedField.setValue( new Double( nominalSpeed ) );
		}
    }

    public double getSpeed() {
    	if( speedField.getText().trim().length() > 0 ) {
    		return this.getDouble( this.speedField );
    	}
    	else {
        	return -1.0;
    	}
    }
    
    public void setSpeed( double speed ) {
        if( speed < 0.0 ) {
        	this.speedField.setText("");
		}
		else {
			this.speedField.setValue( new Double( speed ) );
		}
    }
    
    public double getRelativeSpeedDeviation() {
    	if( relativeSpeedDeviationField.getText().trim().length() > 0 ) {
    		return this.getDouble( this.relativeSpeedDeviationField );
    	}
    	else {
        	// Blank text gives NaN, because a negative deviation is a real value and cannot act as
        	// the unset marker.
        	return Double.NaN;
    	}
    }
    
    public void setRelativeSpeedDeviation( double relativeSpeedDeviation ) {
        if( Double.isNaN(relativeSpeedDeviation) ) {
        	this.relativeSpeedDeviationField.setText("");
		}
		else {
			this.relativeSpeedDeviationField.setValue( new Double( relativeSpeedDeviation ) );
		}
    }
    /**
     * Apply the translated labels.
     */
	private void applyLabels() {
		this.titledBorder.setTitle( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_TITLE_IMS" ) );

		this.imsLabel.setText( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS" ) );
        this.nominalSpeedLabel.setText( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_NOMINAL_SPEED" ) );
        this.speedLabel.setText( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_SPEED" ) );
        this.relativeSpeedDeviationLabel.setText( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_RELATIVE_SPEED_DEVIATION" ) );
        this.percentageLabel.setText( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_LBL_PERCENTAGE" ) );

        this.nominalSpeedUnitLabel.setText( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH" ) );
        this.speedUnitLabel.setText( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DEV_CAL_LBL_KMH" ) );
	}
	
	/**
	 * Build panel layout.
	 */
	private void buildLayout() {
		Insets insets;
		JPanel fill;
		
        // This title is only a placeholder until applyLabels replaces it with the translated one.
        this.titledBorder = new TitledBorder( "MOD_CAL_TITLE_IMS" );

        this.setLayout( new GridBagLayout() );
        this.setOpaque( true );

        // Both speed fields take bounds 0.0 and 999.9; the deviation field takes -100.0 and 100.0.
        this.nominalSpeedField 				= new BoundedNumericField( createFormat( 1, 3, 1, 1 ), 0.0, 999.9, 0.0, 999.9  );
        this.speedField 					= new BoundedNumericField( createFormat( 1, 3, 1, 1 ), 0.0, 999.9, 0.0, 999.9  );
        this.relativeSpeedDeviationField 	= new BoundedNumericField( createFormat( 1, 3, 1, 2 ), -100.0, 100.0, -100.0, 100.0  );

        this.nominalSpeedField.setDocument( new DigitLimitDocument( 5 ) );
        this.speedField.setDocument( new DigitLimitDocument( 5 ) );
        this.relativeSpeedDeviationField.setDocument( new DigitLimitDocument( 6 ) );
        // Whether a field is mandatory comes from CalibrationSettings for each field; that flag is
        // what isMissing can later report on.
        this.nominalSpeedField.configure( CalibrationSettings.isMandatory( ReportField.IMS_NOMINAL_SPEED ), false );
        this.speedField.configure( CalibrationSettings.isMandatory( ReportField.IMS_SPEED ), false );
        this.relativeSpeedDeviationField.configure( CalibrationSettings.isMandatory( ReportField.IMS_RELAVTIVE_SPEED_DEVIATION ), false );

        // There are three fixed entries in this order, and the first one is the default.
        this.resultCombo.setEditable( false );
        this.resultCombo.addItem( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_OK" ) );
        this.resultCombo.addItem( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_NOK" ) );
        this.resultCombo.addItem( this.translator.translate( "WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_IMS_NOT_RELEVANT" ) );
        this.resultCombo.setSelectedIndex( 0 );
        
        insets  = new Insets( 2, 4, 2, 4 );
        fill    = new JPanel();
        
        fill.setOpaque( true );
        
        // When PANEL_IMS is hidden, no IMS controls are added, but the filler below is still
        // placed.
        if( CalibrationSettings.isVisible( ReportField.PANEL_IMS ) ) {
	        this.add( this.createImsPanel(), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        }

        // The filler in row 1 has weighty 1.0 and takes up the spare height, which keeps the IMS
        // panel at the top.
        this.add( fill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
	}

	/**
	 * Create the IMS panel
	 * @return Newly created panel.
	 */
	private JPanel createImsPanel() {
		int rowCount;
		Insets insets;
		JPanel pnl;
		
        insets = new Insets( 2, 4, 2, 4 );
        
        pnl = new JPanel( new GridBagLayout() );
        pnl.setBorder( this.titledBorder );
        pnl.setOpaque( true );
        
        // rowCount advances only for rows that are shown, so hidden rows leave no gaps. For
        // example, with nominal speed hidden, speed moves up to row 1.
        rowCount = 0;
        
        if( CalibrationSettings.isVisible( ReportField.IMS_IMS ) ) {
        	pnl.add( this.imsLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        // The combo spans columns 1 and 2 because this row has no unit label.
	        pnl.add( resultCombo, new GridBagConstraints(1, rowCount, 2, 1, 1.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        rowCount++;
        }
        if( CalibrationSettings.isVisible( ReportField.IMS_NOMINAL_SPEED ) ) {
	        pnl.add( this.nominalSpeedLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        pnl.add( this.nominalSpeedField, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnl.add( this.nominalSpeedUnitLabel, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        rowCount++;
        }
        if( CalibrationSettings.isVisible( ReportField.IMS_SPEED ) ) {
	        pnl.add( this.speedLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        pnl.add( this.speedField, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnl.add( this.speedUnitLabel, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        rowCount++;
        }
        if( CalibrationSettings.isVisible( ReportField.IMS_RELAVTIVE_SPEED_DEVIATION ) ) {
	        pnl.add( this.relativeSpeedDeviationLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        pnl.add( this.relativeSpeedDeviationField, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	        pnl.add( this.percentageLabel, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0,
	                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	        rowCount++;
        }
        
        return pnl;
	}
	
    /* (non-Javadoc)
	 * @see app.form.swing.BasePanel2#hasMissingFields()
	 */
	@Override
	public boolean hasMissingFields() {
		boolean retVal = false;
		
		// With PANEL_IMS hidden the result is false. The result combo is never checked, because it
		// always has a selection.
		if( CalibrationSettings.isVisible( ReportField.PANEL_IMS ) ) {
			if( CalibrationSettings.isVisible( ReportField.IMS_NOMINAL_SPEED ) ) {
				// The non-short-circuit |= calls isMissing on every visible field, and one missing
				// field is enough to make the result true.
				retVal |= nominalSpeedField.isMissing();
			}
			if( CalibrationSettings.isVisible( ReportField.IMS_RELAVTIVE_SPEED_DEVIATION ) ) {
				retVal |= relativeSpeedDeviationField.isMissing();
			}
			if( CalibrationSettings.isVisible( ReportField.IMS_SPEED ) ) {
				retVal |= speedField.isMissing();
			}
		}
		return retVal;
	}

	/* (non-Javadoc)
	 * @see app.form.swing.BasePanel2#getVerificationMessage()
	 */
	@Override
	public String getVerificationMessage() {
		// Always returns the text "true", whatever the field contents.
		return new Boolean( true ).toString();
	}
}

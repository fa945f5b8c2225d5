/*
 * Presents one radio button as a form element. Its selection is the element's value, read as a
 * Boolean by getValue and as "TRUE" or "FALSE" under the property's key prefix by getValueMap.
 * Highlighting takes effect only after setClickListener has registered a listener. The size
 * setters and the component-adding methods do nothing.
 */
package app.form;

import app.form.swing.MandatoryRadioButton;
import app.form.theme.ThemeStyles;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

public class RadioButtonField extends FormElement {
    private MandatoryRadioButton radioButton = new MandatoryRadioButton();

    public RadioButtonField(){
        super("RADIOBUTTON");

        // With opaque off, the accent background is not painted until highlighting turns it on.
        radioButton.setOpaque(false);
        radioButton.setBackground(ThemeStyles.accentColor);
    }

    @Override
    public void applyProperty(FormProperty value){
        super.applyProperty(value);
        // The default selection is applied after the superclass has taken the property.
        radioButton.setSelected(formProperty.getDefaultSelected());
    }

    /**
     * (non-Javadoc)
     * @see FormElement#setHighlight(boolean)
     */
    @Override
    public void setHighlight(boolean h){
        // Without a click listener, highlight requests are ignored and highlighted stays
        // unchanged.
        if(listener != null){
            if(h){
                radioButton.setBackground(ThemeStyles.accentColor);
                radioButton.setOpaque(true);
            } else {
                radioButton.setBackground(ThemeStyles.backgroundColor);
                radioButton.setOpaque(false);
            }
            highlighted = h;
        }
    }

    @Override
    public boolean isChecked(){
        return radioButton.isMissing();
    }

    @Override
    public boolean isSupported(){
        return true;
    }


    @Override
    public void setTitle(String title){
        radioButton.setText(title);
    }


    @Override
    public String getTitle() {
        return radioButton.getText();
    }


    @Override
    public void setClickListener(ElementListener n){
        listener = n;
        // The element itself receives the button's mouse events.
        radioButton.addMouseListener(this);
    }


    @Override
    public GridBagConstraints[] getConstraints() {
        GridBagConstraints[] constraints = new GridBagConstraints[1];
        // One cell at the element's grid position, stretched horizontally with no vertical weight.
        constraints[0] = new GridBagConstraints(gridx, gridy, 1,
                1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
        return constraints;
    }

    @Override
    public Component[] getComponents(){
        Component[] component = new Component[1];
        component[0] = radioButton;
        return component;
    }


    @Override
    public void setValue(Object v){
        try {
            // Strings go through Boolean.parseBoolean, so only "true" in any letter case selects
            // the button. Other values are cast to Boolean; null or a non-Boolean throws, the
            // exception is swallowed, and the selection stays unchanged.
            if( v instanceof String ){
                Boolean data = Boolean.parseBoolean( (String) v );
                radioButton.setSelected(  data );
            } else {
                radioButton.setSelected(  (Boolean) v );
            }
        } catch (Exception e) {
            //nop
        }
    }


    @Override
    public Object getValue(){
        return new Boolean(radioButton.isSelected());
    }

    @Override
    public void addComponent(Component comp){
    }
    @Override
    public void addComponentAt(Component comp, GridBagConstraints constr){
    }

    @Override
    public Map getValueMap(){
        Map map = new HashMap();
        // The flag is upper-cased, so a selected button maps to "TRUE".
        map.put(formProperty.getKeyPrefix(), Boolean.toString(radioButton.isSelected()).toUpperCase());
        return map;
    }
	
	@Override
	public void revalidate() {
		radioButton.validate();
	}

	/**
	 * Size hints are ignored, and the button keeps its own sizes.
	 */
	@Override
	public void setMinimumSize(Dimension dim) {		
	}
	@Override
	public void setPreferredSize(Dimension dim) {
	}
	@Override
	public void setMaximumSize(Dimension dim) {
	}

	@Override
	public void setVisible(boolean isVisible) {
		radioButton.setVisible(isVisible);
	}

	@Override
	public void setEditable(boolean isEditable) {
		// Editable maps to enabled, so a read-only field disables the button.
		radioButton.setEnabled(isEditable);
	}
    
    /**
     * Markiert die Komponente als ausfüllpflichtig.
     */
    @Override
    public void setMandatory(boolean mandatory) {
        radioButton.configure(mandatory, false, false);
    }	

}

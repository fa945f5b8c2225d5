/*
 * A Swing panel showing the first Swing component of one FormElement, stretched over a single
 * GridBagLayout cell. It hands out the element's properties and translations, and setElement swaps
 * the element in place.
 */
package app.report.details;

import app.form.FormElement;

import app.form.swing.BasePanel2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

/**
 * Panel which holds the component of a wildcard element.
 */
public class WildcardPanel extends BasePanel2 {
	
	private static final long serialVersionUID = 5844908237835269046L;
	private FormElement element;

    public WildcardPanel(FormElement element)
    {
       super(null,false);

        this.element = element;
        setLayout(new GridBagLayout());
        setOpaque(true);
        Insets insets = new Insets(2,4,2,4);

        // Only index 0 of getSwingComponents is added; the weights of 1.0 and BOTH make it fill
        // the panel.
        add(element.getSwingComponents()[0], new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0,0));
    }

    public Properties getProperties()
    {
        return element.getProperties();
    }

    public Properties getTranslations()
    {
        return element.getTranslations();
    }
        
    public FormElement getElement()
    {
        return element;
    }
    
    public void setElement(FormElement element)
    {
        // The old element's component is removed first so that only one component occupies cell
        // 0,0 after the swap.
        remove(this.element.getSwingComponents()[0]);
        this.element = element;
        Insets insets = new Insets(2,4,2,4);

        add(element.getSwingComponents()[0], new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0,0));
    }

    @Override
    public boolean hasMissingFields()
    {
        return element.isLongValue();
    }
    
    @Override
    public String getVerificationMessage()
    {
        return new Boolean(element.getBooleanValue()).toString();
    }
}

package app.form.swing;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import app.core.DriveManager;
import app.form.theme.ThemeStyles;
import app.i18n.Translation;
import app.refresh.Refreshable;
import app.ui.page.Page;
import app.ui.page.WorkshopPanel;

/**
 * Represents a panel used in a specific workshop context. Derived classes contain the code that is specific
 * for a workshop type.
 *
 */
public abstract class BasePanel extends JPanel implements Page, Refreshable {
    
	private static final long serialVersionUID = 1L;
	protected DriveManager application;
    protected Translation translation;
    
    protected WorkshopPanel parent;
    
    /**
     * application and translation are left for subclasses to assign.
     */
    public BasePanel(WorkshopPanel parent) {
        
        this.parent = parent;
        
        this.setOpaque(true);
        GridBagLayout gbl = new GridBagLayout();
        // Subclasses add their components with GridBagConstraints.
        this.setLayout(gbl);
        this.setBackground(ThemeStyles.backgroundColor);
    }
    
    public abstract void loadData();
    
    public abstract void saveData();
    
}

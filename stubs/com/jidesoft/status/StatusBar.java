// Stand-in for the commercial JIDE class com.jidesoft.status.StatusBar, written from its callers
// (dordalia.ui.DordaLiaFrame). Not JIDE code. Built on jide-oss JideBoxLayout.
package com.jidesoft.status;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import com.jidesoft.swing.JideBoxLayout;

/**
 * A horizontal bar of status items. Items are added with the JideBoxLayout constraints "fix"
 * (keeps its preferred width), "flexible" or "vary" (takes the free width); an item added without
 * a constraint is "fix".
 */
public class StatusBar extends JPanel {
    private static final long serialVersionUID = 1L;

    private boolean autoAddSeparator = true;

    public StatusBar() {
        setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 2));
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    }

    /** When true (the default) a separator is put between two status bar items added in a row. */
    public void setAutoAddSeparator(boolean autoAddSeparator) {
        this.autoAddSeparator = autoAddSeparator;
    }

    /** Adds a vertical separator line after the items added so far. */
    public void addSeparator() {
        super.addImpl(new JSeparator(SwingConstants.VERTICAL), JideBoxLayout.FIX, -1);
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (constraints == null) {
            constraints = JideBoxLayout.FIX;
        }
        if (autoAddSeparator && comp instanceof StatusBarItem && index == -1) {
            int n = getComponentCount();
            if (n > 0 && getComponent(n - 1) instanceof StatusBarItem) {
                addSeparator();
            }
        }
        super.addImpl(comp, constraints, index);
    }
}

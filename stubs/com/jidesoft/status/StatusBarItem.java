// Stand-in for the commercial JIDE class com.jidesoft.status.StatusBarItem, written from its
// callers (app.archive.StatusIndicator, dordalia.ui.DordaLiaFrame). Not JIDE code.
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * One cell of a {@link StatusBar}: a small panel that holds the item's own components.
 */
public abstract class StatusBarItem extends JPanel {
    private static final long serialVersionUID = 1L;

    protected StatusBarItem() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }
}

// Stand-in for the commercial JIDE class com.jidesoft.status.LabelStatusBarItem, written from its
// callers (app.archive.StatusIndicator, dordalia.ui.DordaLiaFrame, workshop.report.OnlineReport).
// Not JIDE code.
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A status bar item that shows a text and/or an icon. Disabling the item greys the label.
 */
public class LabelStatusBarItem extends StatusBarItem {
    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();

    public LabelStatusBarItem() {
        add(label, BorderLayout.CENTER);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setIcon(Icon icon) {
        label.setIcon(icon);
    }

    /** Horizontal alignment of text and icon, a SwingConstants value (LEFT, CENTER, RIGHT, ...). */
    public void setAlignment(int alignment) {
        label.setHorizontalAlignment(alignment);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
    }
}

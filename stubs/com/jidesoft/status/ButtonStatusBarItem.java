// Stand-in for the commercial JIDE class com.jidesoft.status.ButtonStatusBarItem, written from its
// callers (dordalia.ui.DordaLiaFrame). Not JIDE code. Built on jide-oss JideButton.
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.Icon;

import com.jidesoft.swing.JideButton;

/**
 * A status bar item that is a flat button.
 */
public class ButtonStatusBarItem extends StatusBarItem {
    private static final long serialVersionUID = 1L;

    private final JideButton button = new JideButton();

    public ButtonStatusBarItem() {
        button.setOpaque(false);
        button.setFocusable(false);
        add(button, BorderLayout.CENTER);
    }

    public void setIcon(Icon icon) {
        button.setIcon(icon);
    }

    public void addActionListener(ActionListener l) {
        button.addActionListener(l);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        button.setToolTipText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}

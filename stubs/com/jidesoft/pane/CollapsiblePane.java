// Stand-in for the commercial JIDE class com.jidesoft.pane.CollapsiblePane, written from its
// callers (app.form.swing.CollapsibleAlertPane and its subclasses DelegatingFocusField,
// app.workshop.report.DordaLiaPanel; app.calibration2.WorkshopCalibrationPanel and its entry
// panels). Not JIDE code.
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.jidesoft.swing.JideButton;

/**
 * A panel with a title bar (icon, title and a collapse button) above a content area. The content
 * area is hidden while the pane is collapsed. As with JFrame's content pane, {@code setLayout} and
 * {@code add} on the pane itself go to the content area. The title bar may be transparent so the
 * pane's background shows through it.
 */
public class CollapsiblePane extends JPanel {
    private static final long serialVersionUID = 1L;

    private static final String COLLAPSED_PROPERTY = "collapsed";

    private final JPanel titlePane = new JPanel(new BorderLayout(4, 0));
    private final JLabel titleLabel = new JLabel();
    private final JideButton toggleButton = new JideButton();
    private final JPanel contentPane = new JPanel();
    /** True once the pane's own parts are in place; from then on layout and children go to the content area. */
    private boolean redirectToContent;

    private boolean collapsed;
    private boolean collapsible = true;
    private boolean collapseOnTitleClick = true;

    public CollapsiblePane() {
        super(new BorderLayout());

        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        toggleButton.setFocusable(false);
        toggleButton.setOpaque(false);
        toggleButton.addActionListener(e -> toggle());
        titlePane.add(titleLabel, BorderLayout.CENTER);
        titlePane.add(toggleButton, BorderLayout.EAST);
        titlePane.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 3));
        Color titleBackground = UIManager.getColor("Panel.background");
        titlePane.setBackground(titleBackground == null ? Color.LIGHT_GRAY : titleBackground.darker());
        titlePane.setOpaque(true);

        contentPane.setOpaque(false);
        contentPane.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));

        super.addImpl(titlePane, BorderLayout.NORTH, -1);
        super.addImpl(contentPane, BorderLayout.CENTER, -1);
        redirectToContent = true;

        // Clicks on the title bar reach this pane itself (the title label has no mouse
        // listeners), so this one listener also leaves other mouse listeners of the pane working.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (collapseOnTitleClick && e.getY() < titlePane.getHeight()) {
                    toggle();
                }
            }
        });
        updateToggleButton();
    }

    private void toggle() {
        if (!collapsible) {
            return;
        }
        try {
            setCollapsed(!collapsed);
        } catch (PropertyVetoException e) {
            // vetoed: the pane stays as it is
        }
    }

    private void updateToggleButton() {
        toggleButton.setText(collapsed ? "\u25B8" : "\u25BE");
        toggleButton.setVisible(collapsible);
    }

    /**
     * Collapses (hides the content area) or expands the pane. Vetoable listeners of the
     * "collapsed" property may refuse the change.
     */
    public void setCollapsed(boolean collapsed) throws PropertyVetoException {
        if (this.collapsed == collapsed) {
            return;
        }
        fireVetoableChange(COLLAPSED_PROPERTY, this.collapsed, collapsed);
        this.collapsed = collapsed;
        contentPane.setVisible(!collapsed);
        updateToggleButton();
        firePropertyChange(COLLAPSED_PROPERTY, !collapsed, collapsed);
        revalidate();
        repaint();
    }

    /** A pane that is not collapsible has no collapse button and ignores title clicks. */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        updateToggleButton();
    }

    public void setCollapseOnTitleClick(boolean collapseOnTitleClick) {
        this.collapseOnTitleClick = collapseOnTitleClick;
    }

    /** An opaque title bar paints its own background; a transparent one shows the pane's background. */
    public void setTitlePaneOpaque(boolean opaque) {
        titlePane.setOpaque(opaque);
        titlePane.repaint();
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setIcon(Icon icon) {
        titleLabel.setIcon(icon);
    }

    /** Shows the component in the title bar in place of the title and icon. */
    public void setTitleComponent(JComponent component) {
        titlePane.remove(titlePane.getComponent(0));
        titlePane.add(component, BorderLayout.CENTER, 0);
        titlePane.revalidate();
    }

    @Override
    public void setLayout(LayoutManager mgr) {
        if (redirectToContent) {
            contentPane.setLayout(mgr);
        } else {
            super.setLayout(mgr);
        }
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (redirectToContent) {
            contentPane.add(comp, constraints, index);
        } else {
            super.addImpl(comp, constraints, index);
        }
    }

    @Override
    public void remove(Component comp) {
        if (redirectToContent && comp.getParent() == contentPane) {
            contentPane.remove(comp);
        } else {
            super.remove(comp);
        }
    }
}

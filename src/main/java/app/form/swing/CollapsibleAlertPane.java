/*
 * Base for collapsible panes that can switch to an alert look. setAlert records the state and
 * swaps between alertColor with a transparent title pane and normalColor with an opaque one. A
 * MouseHoverAdapter registered on the pane passes clicks, enters and exits to the MouseTarget
 * methods, which subclasses implement.
 */
package app.form.swing;

import com.jidesoft.pane.CollapsiblePane;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;

import app.form.theme.ThemeStyles;
import app.i18n.Translation;

public abstract class CollapsibleAlertPane extends CollapsiblePane implements MouseTarget
{

    private static final long serialVersionUID = -7592195755555003464L;

    protected Translation translation;

    protected Color alertColor = ThemeStyles.accentColor,
            normalColor = ThemeStyles.backgroundColor;

    protected ImageIcon icon;

    protected String placeholderText = "";

    protected boolean analog = false;

    protected boolean alerting = false;

    protected Cursor handCursor = new Cursor(Cursor.HAND_CURSOR),
            defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    public CollapsibleAlertPane(Translation translation){
        this(translation, false);
    }

    public CollapsibleAlertPane(Translation translation, boolean isAnalog)
    {
        analog = isAnalog;

        this.translation = translation;

        this.addMouseListener(new MouseHoverAdapter(this));

        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);

        this.setTitlePaneOpaque(true);
        this.setOpaque(true);

        // A click on the title does not toggle the collapsed state.
        this.setCollapseOnTitleClick(false);

    }

    /**
     * The new colour takes effect on the next setAlert(true); a pane that is already alerting
     * keeps its current background.
     */
    public void setAlertColor(Color alertColor)
    {
        this.alertColor = alertColor;
    }

    public void setAlert(boolean alert)
    {

        if (alert)
        {
            alerting = true;

            this.setTitlePaneOpaque(false);
            this.setOpaque(true);
            this.setBackground(alertColor);

        }
        else
        {
            alerting = false;

            this.setTitlePaneOpaque(true);
            this.setOpaque(true);
            this.setBackground(normalColor);

        }

    }

    public boolean isAlerting() {
        return alerting;
    }

}

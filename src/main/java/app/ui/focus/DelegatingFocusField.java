/*
 * Makes a clickable alert pane that takes keyboard focus when clicked and hands every focus gain
 * or loss to its parent panel's focus listener, so the panel can track which field is current.
 * setActive keeps a selected flag in step with the pane's alert highlight.
 */
package app.ui.focus;

import app.form.swing.CollapsibleAlertPane;
import app.i18n.Translation;
import app.ui.page.WorkshopPanel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class DelegatingFocusField extends CollapsibleAlertPane implements FocusListener {

  private static final long serialVersionUID3 = -2847642188172854949L;

  protected WorkshopPanel parent;

  private boolean selected = false;

  public DelegatingFocusField(Translation translation, WorkshopPanel parent) {
    super(translation);
    this.addFocusListener(this);
    this.parent = parent;
  }

  @Override
  public void onEnter() {
    setCursor(handCursor);
  }

  @Override
  public void onExit() {
    setCursor(defaultCursor);
  }

  @Override
  public void onClick() {
    // Gaining focus here fires focusGained, which passes the event on to the parent's listener.
    requestFocusInWindow();
  }

  /**
   * An active field is the selected one and is shown highlighted.
   */
  public void setActive(boolean active) {
    selected = active;
    setAlert(active);
  }

  public boolean isSelected() {
    return selected;
  }

  // focus changes are forwarded to the parent's focus listener
  @Override
  public void focusGained(FocusEvent e) {
    // parent must be non-null by the first focus event, or this throws NullPointerException.
    parent.getFocusListener().focusGained(e);
  }

  @Override
  public void focusLost(FocusEvent e) {
    parent.getFocusListener().focusLost(e);
  }

  
}

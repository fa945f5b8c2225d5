package app.report.details;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * Listener interface for listening to events of the panels holding
 * the content of wildcard-fields.
 */
public interface WildcardListener extends EventListener {
    /**
     * Invoked when a panel action is performed.
     * @param e the event
     */
    public void onAction(ActionEvent e);
}

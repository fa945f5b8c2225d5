/*
 * Callback contract through which components receive online and offline status events.
 */
package workshop.report;

import java.awt.event.ActionEvent;

public abstract interface OnlineListener {
    public abstract void onStatusChanged(ActionEvent event);
}

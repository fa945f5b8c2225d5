/*
 * Timer task that shows one database's connection status as a status bar label, reading
 * EquipmentManager on each run. A single-icon indicator encodes status only through the label's
 * enabled state. A two-icon indicator instead swaps icons while equipment is available. SCANNING
 * flips blinkOn on every run, so repeated scheduling makes the label blink. getStatusItem exposes
 * the label for placing in a status bar.
 */
package app.archive;

import app.db3.DbType;
import app.form.theme.ThemeStyles;

import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBarItem;

import java.awt.Dimension;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.SwingConstants;

public class StatusIndicator extends TimerTask {
    /**
     * Carried between runs; flipping it each tick while SCANNING makes successive runs alternate.
     */
    private boolean blinkOn = false;
    private boolean animated=false;
    private LabelStatusBarItem statusItem = null;
    private DbType dbType;
    private Icon normalIcon, alternateIcon;

    /**
     * With one icon both slots hold it and animated is false, so run only toggles the enabled
     * state.
     */
    public StatusIndicator(Icon icon, DbType dbTypeId) {
        dbType = dbTypeId;
        normalIcon = icon;
        alternateIcon = icon;

        statusItem = new LabelStatusBarItem();
        statusItem.setPreferredSize(new Dimension(100, 30));
        statusItem.setAlignment(SwingConstants.LEFT);
        statusItem.setBackground(ThemeStyles.paleGrayColor);
        statusItem.setIcon(icon);
        statusItem.setBorder(BorderFactory.createEmptyBorder());
        animated=false;
        // Starts disabled until the first run reads a status.
        statusItem.setEnabled(false);
    }

    /**
     * Two icons switch on animated mode, where run alternates between them.
     */
    public StatusIndicator(Icon normalIcon, Icon alternateIcon, DbType dbTypeId) {

        dbType = dbTypeId;
        this.normalIcon = normalIcon;
        this.alternateIcon = alternateIcon;

        statusItem = new LabelStatusBarItem();
        statusItem.setPreferredSize(new Dimension(100, 30));
        statusItem.setAlignment(SwingConstants.LEFT);
        statusItem.setBackground(ThemeStyles.paleGrayColor);

        statusItem.setIcon(normalIcon);

        statusItem.setBorder(BorderFactory.createEmptyBorder());

        animated=true;
        statusItem.setEnabled(false);
    }

    @Override
    public void run() {
        try {
            ConnectionStatus tempStatus = ConnectionStatus.OFFLINE;

            // When available, the label stays enabled: OFFLINE shows the alternate icon steadily,
            // while SCANNING and ONLINE swap the two icons on each tick.
            if (animated) {
                if(EquipmentManager.isAvailable()) {
                    statusItem.setEnabled(true);
                    tempStatus = EquipmentManager.getStatus(dbType);
                    switch (tempStatus) {
                        case OFFLINE:
                            statusItem.setIcon(alternateIcon);
                            blinkOn=false;
                            break;
                        case SCANNING:
                            blinkOn=!blinkOn;
                            if (blinkOn)
                                statusItem.setIcon(alternateIcon);
                            else
                                statusItem.setIcon(normalIcon);
                            break;
                        case ONLINE:
                            blinkOn=!blinkOn;
                            if (blinkOn)
                                statusItem.setIcon(alternateIcon);
                            else
                                statusItem.setIcon(normalIcon);
                            break;
                    }
                } else {
                    // Without availability the normal icon stays and the enabled state carries the
                    // status, as in the single-icon path.
                    statusItem.setIcon(normalIcon);
                    tempStatus = EquipmentManager.getStatus(dbType);
                    switch (tempStatus) {
                        case OFFLINE: blinkOn = false; break;
                        // Toggling gives enabled on one tick and disabled on the next, for
                        // example.
                        case SCANNING: blinkOn=!blinkOn; break;
                        case ONLINE: blinkOn = true; break;
                    }
                    statusItem.setEnabled(blinkOn);
                }
            } else {
                // OFFLINE leaves the label disabled, ONLINE enabled, and SCANNING blinks.
                tempStatus = EquipmentManager.getStatus(dbType);
                switch (tempStatus) {
                    case OFFLINE: blinkOn = false; break;
                    case SCANNING: blinkOn=!blinkOn; break;
                    case ONLINE: blinkOn = true; break;
                }
                statusItem.setEnabled(blinkOn);
            }
        } catch (Exception e) {
            // Printing instead of rethrowing keeps one failing tick from propagating out of run.
            e.printStackTrace();
        }
    }

    public StatusBarItem getStatusItem() {return statusItem;}
}

/*
 * Listener for per-database connection status changes and errors tied to equipment entries.
 */
package app.archive;

import app.db3.DbType;
import equipment.EquipmentInfo;

import java.util.EventListener;

public interface StatusListener extends EventListener {
    public void onStatusChanged(DbType id, ConnectionStatus status);
    public void onError(EquipmentInfo k, Throwable e);
}

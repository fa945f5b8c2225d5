/*
 * Connection states reported per database; getAll returns an array copy.
 */
package app.archive;

public enum ConnectionStatus {
    OFFLINE, SCANNING, ONLINE;
    public static ConnectionStatus[] getAll() {return values().clone();}
}

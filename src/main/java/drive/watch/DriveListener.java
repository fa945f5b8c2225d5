/*
 * Callbacks that receive a DriveEvent when drives are attached or removed.
 */
package drive.watch;

import java.util.EventListener;

public interface DriveListener extends EventListener {

    void driveAttached(DriveEvent event);

    void driveRemoved(DriveEvent event);
}

package drive.watch;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Polls the mounted drives every 500 ms. Drives that appeared or disappeared since the previous
 * pass are reported to the registered listeners.
 */
public class DriveMonitor extends Thread {

    private ArrayList drives = new ArrayList();
    FileSystem fileSystem = FileSystems.getDefault();
    private Vector listeners = new Vector();

    private volatile boolean running = false;
    private volatile boolean stopRequested = false;


    public DriveMonitor() {
        super();
        setName(DriveMonitor.class.getName());
    }

    /**
     * Each pass builds a fresh snapshot, compares it with drives, applies the difference, then
     * notifies. The loop always runs at least once, even if a stop was requested before start.
     */
    public void run() {
        running = true;
        do {
            ArrayList attachedDriveList = new ArrayList();
            ArrayList removedDriveList = new ArrayList();
            ArrayList tempDriveList = new ArrayList();

            Iterable<Path> pathes = getMountPoints();

            /* Temporäre Liste der vorhandenen Laufwerke aufbauen*/
            for (Iterator<Path> i = pathes.iterator(); i.hasNext();) {
                Path path = i.next();
                // The A: and B: roots are skipped, so they are never checked or reported.
                if (Paths.get("A:\\").endsWith(path)
                        || Paths.get("B:\\").endsWith(path)) continue;
                // Only roots that currently exist are counted. A listed root that does not exist
                // is treated as removed.
                if (Files.exists(path)) {
                    tempDriveList.add(path);
                }
            }

            /* Neue Laufwerke in tempDriveList enthalten, die nicht in
             * list vorhanden sind.
             */
            for (Iterator<Path> i = tempDriveList.iterator(); i.hasNext();) {
                Path path = i.next();
                if (!drives.contains(path))
                    attachedDriveList.add(path);
            }

            /* entfernte Laufwerke sind in list enthalten, aber nicht in
             * tempDriveList.
             */
            for (Iterator<Path> i = drives.iterator(); i.hasNext();) {
                Path path = i.next();
                if (!tempDriveList.contains(path))
                    removedDriveList.add(path);
            }
            
            /* Neue Liste übernehmen */
            synchronized (drives) {
                drives.removeAll(removedDriveList);
                drives.addAll(attachedDriveList);
            }

            /* listener benachrichtigen */
            if (!removedDriveList.isEmpty())
                notifyRemoved(removedDriveList);
            if (!attachedDriveList.isEmpty())
                notifyAttached(attachedDriveList);

            try {
                // Interval between passes. An interrupt is only printed and the loop goes on, so
                // requestStop is the only way to end it.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!stopRequested);

        running = false;
    }


    /**
     * Each mounted drive is a mount point here; without a mount table the file system roots
     * are taken.
     */
    private List<Path> getMountPoints() {
        List<Path> mountPoints = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/self/mounts"))) {
                String[] fields = line.split(" ");
                if (fields.length > 1)
                    mountPoints.add(Paths.get(fields[1].replace("\\040", " ")));
            }
        } catch (IOException e) {
            fileSystem.getRootDirectories().forEach(mountPoints::add);
        }
        return mountPoints;
    }

    public void addListener(DriveListener listener) {
        synchronized (listeners) {
            listeners.addElement(listener);
        }
        /* Update für neuen Listener erzeugen */
        synchronized (drives) {
            // A new listener gets the currently known drives through driveAttached, the same
            // callback used for attachments.
            listener.driveAttached(new DriveEvent(this, drives));
        }
    }

    public void removeListener(DriveListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    protected void notifyAttached(ArrayList pathList) {

        if ((listeners == null) || listeners.isEmpty())
            return;

        DriveEvent event = new DriveEvent(this, pathList);
        DriveListener[] targets = new DriveListener[0];

        // retrieve targets
        synchronized (listeners) {
            targets = (DriveListener[]) listeners.toArray(targets);
        }

        // propagate events
        for (DriveListener listener : targets) {
            listener.driveAttached(event);
        }
    }

    protected void notifyRemoved(ArrayList pathList) {
        if ((listeners == null) || listeners.isEmpty())
            return;

        DriveEvent event = new DriveEvent(this, pathList);
        DriveListener[] targets = new DriveListener[0];

        // retrieve targets
        synchronized (this) {
            targets = (DriveListener[]) listeners.toArray(targets);
        }

        // propagate events
        for (DriveListener listener : targets) {
            listener.driveRemoved(event);
        }
    }


    public boolean isRunning() {
        return running;
    }

    public void requestStop() {
        // Checked only at the end of a pass, so the thread finishes after the current sleep.
        stopRequested = true;
    }

}

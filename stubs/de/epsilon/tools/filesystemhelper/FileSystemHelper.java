/*
 * Stand-in for the maker's native file-system helper (device layer), written from its callers.
 * On this platform a drive is a mount point: ejecting it unmounts it.
 */
package de.epsilon.tools.filesystemhelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class FileSystemHelper {

    /**
     * Unmounts the drive whose mount point is root (lazily when forced). Returns false where root
     * is no mount point or the unmount fails.
     */
    public static boolean ejectDrive(Path root, boolean force) {
        String mountPoint = root.toAbsolutePath().normalize().toString();
        try {
            List<String> mounts = Files.readAllLines(Path.of("/proc/self/mounts"));
            boolean mounted = mounts.stream().map(l -> l.split(" ")).anyMatch(f -> f.length > 1 && f[1].equals(mountPoint));
            if (!mounted) {
                return false;
            }
            Process p = (force ? new ProcessBuilder("umount", "-l", mountPoint) : new ProcessBuilder("umount", mountPoint))
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            return p.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}

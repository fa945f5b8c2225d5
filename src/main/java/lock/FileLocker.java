package lock;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Takes and releases an exclusive lock on a file, shared between processes. A relative file name
 * lies in the temp directory, so the program and the eject tool lock the same file.
 */
public class FileLocker {

    private static final long POLL_INTERVAL_MS = 200;

    /**
     * Waits up to timeout seconds for the lock.
     */
    public FileLock lock(String file, int timeout) throws FileLockException {
        Path path = Paths.get(System.getProperty("java.io.tmpdir")).resolve(file);
        long end = System.currentTimeMillis() + timeout * 1000L;
        FileChannel channel = null;
        try {
            channel = FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            do {
                FileLock lock = null;
                try {
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException e) {
                    // held by this process
                }
                if (lock != null) {
                    return lock;
                }
                Thread.sleep(POLL_INTERVAL_MS);
            } while (System.currentTimeMillis() < end);
        } catch (IOException | InterruptedException e) {
            closeQuietly(channel);
            throw new FileLockException("Cannot lock " + path, e);
        }
        closeQuietly(channel);
        throw new FileLockException("Lock on " + path + " not free within " + timeout + "s");
    }

    public void unlock(FileLock lock) throws FileLockException {
        if (lock == null) {
            throw new FileLockException("Not locked");
        }
        try {
            lock.release();
            lock.channel().close();
        } catch (IOException e) {
            throw new FileLockException("Cannot release lock", e);
        }
    }

    private static void closeQuietly(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}

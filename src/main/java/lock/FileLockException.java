package lock;

/**
 * A lock file could not be locked or released.
 */
public class FileLockException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileLockException(String message) {
        super(message);
    }

    public FileLockException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception whose constructors pass the message and cause straight to Exception, so
 * callers must catch or declare it.
 */
package cache;

public class CacheException extends Exception {

	private static final long serialVersionUID = 4195163716353839686L;

	public CacheException() {
        super();
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public CacheException(String message) {
        super(message);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }
}

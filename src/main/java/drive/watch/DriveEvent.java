/*
 * Event that carries a list of drive paths from a source object to DriveListener callbacks; the
 * list reference is stored as given.
 */
package drive.watch;

import java.util.EventObject;
import java.util.List;

public class DriveEvent extends EventObject {

    private static final long serialVersionUID = 8380844693655001318L;

    List paths;

    public DriveEvent(Object source, List pathList) {
        super(source);
        this.paths = pathList;
    }

    public List getPaths() {
        return paths;
    }
}

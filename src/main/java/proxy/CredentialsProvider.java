package proxy;

import java.net.PasswordAuthentication;

/**
 * Interface, mit dem andere Klassen Benutzerdaten fuer die Authentifikation
 * zurueckliefern koennen, wenn diese fuer eine Verbindung gebraucht werden.
 *
 */

public interface CredentialsProvider {

    public PasswordAuthentication requestCredentials();
}

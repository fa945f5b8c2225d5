/*
 * Answers every authentication request with the fixed user and password passed to the constructor.
 */
package proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class StaticAuthenticator extends Authenticator{

    private String user = "";
    private String password ="";

    public StaticAuthenticator(String user, String password)
    {
        this.user = user;
        this.password = password;
    }
    @Override
    public PasswordAuthentication getPasswordAuthentication()
    {
        // Builds a new char array on each call.
        return new PasswordAuthentication(user, password.toCharArray());
    }

}

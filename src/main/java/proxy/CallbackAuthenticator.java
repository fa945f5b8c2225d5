/*
 * Asks a CredentialsProvider for credentials on each authentication request until it first returns
 * null; after that every request gets null without calling the provider.
 */
package proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class CallbackAuthenticator extends Authenticator{

    /**
     * Once cleared, it is never set back to true.
     */
    private boolean promptEnabled = true;

    private CredentialsProvider provider;

    public CallbackAuthenticator(CredentialsProvider provider)
    {
        this.provider = provider;
    }
    @Override
    public PasswordAuthentication getPasswordAuthentication() {

        PasswordAuthentication ret = null;
        if(promptEnabled)
        {
            ret = provider.requestCredentials();
            if(ret == null)
            {
                promptEnabled = false; // no credentials were returned: stop prompting
            }
        }
        return ret;
    }

}

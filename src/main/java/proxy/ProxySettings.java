/*
 * Reads proxy settings from config/ProxyProp.prop under the given directory and, while
 * constructing, installs JVM-wide defaults from them. configureProxySelector either sends every
 * URI through one fixed HTTP proxy or uses the selector found by ProxySearch.
 * configureAuthenticator installs a StaticAuthenticator when static authentication is on and both
 * user and password are non-empty. A later call to setCredentialsProvider installs a
 * CallbackAuthenticator only when static authentication is off, and save does nothing, so the
 * settings are only ever read.
 */
package proxy;

import app.config.AbstractConfig;
import app.config.ConfigType;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.util.PlatformUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings for the overall HTTP traffic (Proxy, Authentication, etc.)
 * is done via this class.
 *
 */
public class ProxySettings extends AbstractConfig {

    private Path configPath = null;

    public static final String PROXY_PORT_KEY = "proxy.port";
    public static final String PROXY_HOST_KEY = "proxy.host";
    public static final String PROXY_USE_KEY = "proxy.use";
    public static final String PROXY_STATIC_AUTH_KEY = "proxy.staticuserauthentication";

    public static final String PROXY_USER_KEY = "proxy.user";
    public static final String PROXY_PASSWORD_KEY = "proxy.password";

    public ProxySettings(Path path)
    {
        super(ConfigType.PROXY);

        // For example, a path of /opt/app gives /opt/app/config/ProxyProp.prop.
        configPath = path.resolve("config").resolve("ProxyProp.prop");

        Charset charset = Charset.forName("UTF-8");

        // If the file is missing or cannot be read, properties stay empty and every key falls back
        // to its default: no fixed proxy and no static authentication.
        if(Files.exists(configPath))
        {
            try (BufferedReader in = Files.newBufferedReader(configPath, charset))
            {
                properties.load(in);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        markLoaded();

        // The selector is set before the authenticator; both replace process-wide defaults, so
        // they affect every later connection in the JVM.
        configureProxySelector();
        configureAuthenticator();

    }

    @Override
    public void save()
    {

    }


    /**
     * This method configures the system proxy selector
     */
    private void configureProxySelector()
    {
        boolean useProxy = getBooleanOrDefault(PROXY_USE_KEY, false);
        if(useProxy)
        {
            // An absent host becomes the empty string and an absent port becomes 8080.
            final String host = properties.getProperty(PROXY_HOST_KEY, "");
            final int port = getIntOrDefault(PROXY_PORT_KEY, 8080);

            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List select(URI uri) {
                    // Returns the same single HTTP proxy for every URI, whatever its scheme or
                    // host.
                    ArrayList ret = new ArrayList();
                    ret.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
                    return ret;
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                    // A failed connection is only printed, and later calls still return the same
                    // proxy.
                    ioe.printStackTrace();
                }
            });
        }
        else {

            // Without a fixed proxy, the selector that ProxySearch finds becomes the default; on
            // Windows these strategies are added in this order first.
            ProxySearch proxySearch = ProxySearch.getDefaultProxySearch();

            // On Windows add the search strategies explicitly
            if (PlatformUtil.getCurrentPlattform() == PlatformUtil.Platform.WIN) {
                proxySearch.addStrategy(ProxySearch.Strategy.JAVA);
                proxySearch.addStrategy(ProxySearch.Strategy.IE);
                proxySearch.addStrategy(ProxySearch.Strategy.FIREFOX);
                proxySearch.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
                proxySearch.addStrategy(ProxySearch.Strategy.ENV_VAR);

            }

            ProxySelector myProxySelector = proxySearch.getProxySelector();
            ProxySelector.setDefault(myProxySelector);
        }

    }

    /**
     * This methods configures the authenticator.
     */
    private void configureAuthenticator()
    {

        boolean doStaticAuth = getBooleanOrDefault(PROXY_STATIC_AUTH_KEY, false);
        if(doStaticAuth)
        {
            String user = getStringOrDefault(PROXY_USER_KEY, "");
            String password = getStringOrDefault(PROXY_PASSWORD_KEY,"");

           // If either value is empty, no authenticator is installed here, and
           // setCredentialsProvider will not install one either, because it checks only the flag.
           if(!user.isEmpty() && !password.isEmpty())
           {
               Authenticator authenticator = new StaticAuthenticator(user, password);
               Authenticator.setDefault(authenticator);
           }
           else
           {
               // Only the user name is printed, not the password.
               System.err.println("No user or password! " + user);
           }

        }
    }

    /**
     * Sets a callback authenticator if there has not been done an static authentication.
     * @param provider supplies the credentials on request
     */
    public void setCredentialsProvider(CredentialsProvider provider)
    {
        // Checks the same flag as configureAuthenticator, so a static authenticator that was
        // installed is not replaced.
        if(!getBooleanOrDefault(PROXY_STATIC_AUTH_KEY, false))
        {
            Authenticator authenticator = new CallbackAuthenticator(provider);
            Authenticator.setDefault(authenticator);
        }
    }

}

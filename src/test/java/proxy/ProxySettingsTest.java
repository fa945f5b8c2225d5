/*
 * Checks that proxy settings written into a copied start drive's config/ProxyProp.prop reach the
 * JVM-wide defaults: after DriveManager.create the default ProxySelector yields the configured
 * HTTP proxy and the default Authenticator answers proxy logins with the static user. The second
 * half expects a ProxySettings with a credentials provider to ask that provider only once when it
 * returns null. The second test expects awaitString to return null, within the timeout, for a
 * folder with no settings file.
 */
package proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import app.core.DriveManager;
import support.Ui;

/**
 * The proxy settings of the start drive (config/ProxyProp.prop), applied when the program starts.
 */
public class ProxySettingsTest {

    @Test
    public void theConfiguredProxyAndItsStaticLoginAreUsedAfterTheStart() throws Exception {
        Path drive = Ui.startDrive();
        // The settings file is written before the folder is handed to DriveManager.create.
        Files.writeString(drive.resolve("config/ProxyProp.prop"), "proxy.use=true\nproxy.host=127.0.0.1\nproxy.port=3128\n"
                + "proxy.staticuserauthentication=true\nproxy.user=workshop\nproxy.password=pw\n");
        DriveManager.create(drive);

        Proxy proxy = ProxySelector.getDefault().select(URI.create("http://updates.example/")).get(0);
        assertEquals(Proxy.Type.HTTP, proxy.type());
        // The cast holds because an HTTP Proxy carries a socket address; getHostString returns the
        // literal host without a reverse lookup.
        assertEquals(3128, ((InetSocketAddress) proxy.address()).getPort());
        assertEquals("127.0.0.1", ((InetSocketAddress) proxy.address()).getHostString());
        assertEquals("workshop", askLogin().getUserName());

        // without a static login the user is asked, and not again once the prompt was cancelled
        Path prompting = Ui.startDrive();
        Files.writeString(prompting.resolve("config/ProxyProp.prop"), "proxy.use=true\nproxy.host=127.0.0.1\nproxy.port=3128\n");
        AtomicInteger asked = new AtomicInteger();
        // A null answer is the cancelled prompt; the counter records each call to the provider.
        new ProxySettings(prompting).setCredentialsProvider(() -> {
            asked.incrementAndGet();
            return null;
        });
        assertNull(askLogin());
        assertNull(askLogin());
        // Two null results but one call shows the cancel is remembered rather than prompted again.
        assertEquals(1, asked.get());
    }

    /**
     * The timeout fails the test if awaitString blocks waiting for a file that never appears.
     */
    @Test(timeout = 10000)
    public void onAFirstRunWithoutTheSettingsFileReadersAreNotKeptWaiting() throws Exception {
        ProxySettings settings = new ProxySettings(Files.createTempDirectory("firstrun"));
        assertNull(settings.awaitString(ProxySettings.PROXY_USE_KEY));
    }

    /**
     * Asks the default Authenticator for a proxy login at the host and port the file names; the
     * result is null when none is installed or it declines.
     */
    private static PasswordAuthentication askLogin() {
        return Authenticator.requestPasswordAuthentication("127.0.0.1", null, 3128, "http", "proxy", "basic", null,
                Authenticator.RequestorType.PROXY);
    }
}

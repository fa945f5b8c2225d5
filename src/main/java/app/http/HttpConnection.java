package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps one HttpURLConnection POST exchange. The static members change the JVM-wide HTTPS defaults
 * that every connection in the process shares.
 */
class HttpConnection
{
	// local attributes
	private boolean connected = false;

	/**
	 * These are captured once at class load, before any setter here runs, so the restore methods
	 * can return to the platform defaults.
	 */
	private static SSLSocketFactory defaultSslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	private static HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	// URL of the server
	private URL url = null;

	// server connection
	private HttpURLConnection connection;


	// create connection object (it is not opened immediately)
	public HttpConnection(String serverUrl) throws MalformedURLException
	{
		if (serverUrl != null)
		{
			url = new URL(serverUrl);
		}
	}

	// tests the connection to the server by opening and closing it
	public boolean open() throws IOException, URISyntaxException
	{
		boolean opened = connect();
		disconnect();
		return opened;
	}

	// open HTTP connection
	public boolean connect() throws IOException, URISyntaxException
	{
		// With a null URL every method here does nothing, and connect returns false.
		if (url != null)
		{
			// print the proxies selected for this URI
			URI uri = url.toURI();
			// The proxy listing is only logged. The connection below still uses the platform's own
			// proxy selection.
			ProxySelector proxySelector = ProxySelector.getDefault();

			if (proxySelector != null)
			{
				List list = proxySelector.select(uri);
				if (!list.isEmpty())
				{
					System.out.println(String.format(">> PRORXY for %1$s <<", uri.toString()));
					for (int i = 0; i < list.size(); i++)
					{
						System.out.println("   PROXY "+i+" : "+ ((Proxy)list.get(i)).toString());
					}
				}
			}

			// build connection
			connection = (HttpURLConnection) url.openConnection();

			// set connection parameters
			connection.setConnectTimeout(5000);		// 5 seconds connection timeout
			connection.setDoInput(true);					// for read data
			// Output must be enabled before connecting, otherwise writeBody cannot obtain the
			// output stream.
			connection.setDoOutput(true);					// for write data
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			// open connection
			connection.connect();

			connected = true;
		}

		return connected;
	}

	// close HTTP connection
	public void disconnect() throws IOException
	{
		if (url != null)
		{
			connection.disconnect();
			// set flag
			connected = false;
		}
	}

	/**
	 * Returns null when not connected. Call it after writeBody, because once the response stream
	 * is opened the request body can no longer be written.
	 */
	public String readBody() throws IOException
	{
		if (connected && url != null)
		{
			// create stream reader for body reading
	    InputStream in = connection.getInputStream();
	    BufferedReader input = new BufferedReader(new InputStreamReader(in, "UTF-8"));

	    // stringbuffer for storing body string
	    StringBuffer stringBuffer = new StringBuffer();

	    // read until the end is reached
	    for (int b = input.read(); b != -1; b = input.read())
	    {
	    	// Reads one char at a time, so line breaks are kept as they arrive.
	    	stringBuffer.append((char)b);
	    }

	    // close body input stream
	    in.close();

	    // printout read body
	    System.out.print("HTTP-Read: ");
	    System.out.println(stringBuffer.toString());

	    // return read body as string
	    return stringBuffer.toString();
		}

		return null;
	}

	public void writeBody(String s) throws IOException
	{
		if (connected && url != null)
		{
			// create stream writer for body writing
	    OutputStream out = connection.getOutputStream();
	    // No charset is given, so the platform default applies. The bodies HttpClient sends are
	    // URL-encoded and therefore plain ASCII.
	    OutputStreamWriter writer = new OutputStreamWriter(out);

	    // write string to output stream
	    writer.write(s);

	    // flush writer to write all buffered data
	    writer.flush();

	    // close writer
	    writer.close();
		}
	}

	/*!
	 * \brief Install a socket factory that checks certificates against the platform's trust store
	 */
	public static void trustAllCertificates() throws NoSuchAlgorithmException, KeyManagementException
	{
	    // Install a socket factory using the platform's default trust managers
	    SSLContext sc = SSLContext.getInstance("SSL");
	    // Null key and trust managers make the context fall back to the platform defaults.
	    sc.init(null, null, new java.security.SecureRandom());
	    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	public static void restoreDefaultSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException
	{
		if (defaultSslSocketFactory != null)
		{
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultSslSocketFactory);
		}
	}

	public static void disableHostnameVerification() throws NoSuchAlgorithmException, KeyManagementException
	{
	   // Delegates to the verifier captured at class load, and rejects every host when none was
	   // captured.
	   HostnameVerifier hostnameVerifier = new HostnameVerifier()
	   {
           public boolean verify(String hostname, SSLSession session)
           {
               return defaultHostnameVerifier != null && defaultHostnameVerifier.verify(hostname, session);
           }
	    };

	    HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}

	public static void restoreDefaultHostnameVerifier() throws NoSuchAlgorithmException, KeyManagementException
	{
		if (defaultHostnameVerifier != null)
		{
			HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier);
		}
	}
}

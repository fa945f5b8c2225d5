package app.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class HttpClient
{
	// local attributes
	private String serverUrl = null;
	private boolean connected = false;

	// opened connection to the server
	private HttpConnection connection = null;

	// const request parameter
	private static final String REQUEST_PARAM = "request=";


	/**
	 * @brief HttpClient constructor
	 * @param url the server page to create connection with
	 */
	public HttpClient(String url)
	{
		// Resetting the JVM-wide HTTPS defaults here affects every HTTPS connection in the
		// process, not only this client.
		try
		{
			serverUrl = url;

			HttpConnection.restoreDefaultSslSocketFactory();
			HttpConnection.restoreDefaultHostnameVerifier();
		}
		catch (KeyManagementException | NoSuchAlgorithmException ex)
		{
			System.err.println(ex.toString());
		}
	}

	/**
	 * @brief Tests the connection to the server
	 * @return true if the client is connected
	 */
	public synchronized boolean connect() throws IOException, URISyntaxException
	{
		// probe the server on every call, so a server that went away is noticed
		{
			try
			{
				// check whether a new connection has to be created or the existing one can be reused
				if (connection == null)
				{
					// The connection is created once and reused. Only a malformed URL discards it,
					// so a later connect tries to build it again.
					connection = new HttpConnection(serverUrl);
				}

				// try to open connection
				connected = connection.open();
			}
			catch (MalformedURLException ex)
			{
				connection = null;
				connected = false;
				throw ex;
			}
			catch (URISyntaxException | IOException ex)
			{
				connected = false;
				throw ex;
			}
		}
		return connected;
	}

	/**
	 * @brief Disconnect socket connections
	 */
	public synchronized void disconnect()
	{
		try
		{
			// On success the connected flag stays true. Each post reconnects anyway.
			if (connection != null)
				connection.disconnect();
		}
		catch (IOException e)
		{
			connection = null;
			connected = false;
			e.printStackTrace();
		}
	}

	/**
	 * @brief Send HTTP POST request
	 * @param request URI with parameters stored on the body of HTTP request
	 * @return the response from the server as string
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public synchronized String post(String request) throws IOException, URISyntaxException
	{
		String response = null;

		// Returns null unless connect() succeeded. After a failed post the client stays
		// disconnected until connect() is called again.
		if (connected)
		{
			// Each post opens a fresh connection and the finally block closes it. The body is
			// request= plus the URL-encoded text, e.g. "a b" becomes request=a+b.
			try
			{
				// try to open connection
				if (connection.connect())
				{
					// prepare parameter
					connection.writeBody(REQUEST_PARAM + URLEncoder.encode(request, "UTF-8"));

					System.out.println("HTTP-Post: "+request);

					response = connection.readBody();
				}
			}
			catch (IOException | URISyntaxException e)
			{
				connected = false;
				throw e;
			}
			finally
			{
				try
				{
					connection.disconnect();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return response;
	}
}

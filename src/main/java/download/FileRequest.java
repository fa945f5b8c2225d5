/*
 * Downloads a URL into a local file through transfer: download calls it with no progress monitor,
 * and downloadWithName calls it with a ProgressMonitor that it closes afterwards. transfer opens
 * the connection with both timeouts, turns an HTTP 404 into FileNotFoundException, then copies the
 * data in 8 KiB chunks, reporting the running byte total.
 */
package download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComponent;
import javax.swing.ProgressMonitor;

/**
 * Downloads a file from a URL into a local file. A missing file on the server gives
 * FileNotFoundException.
 */
public class FileRequest
{
	private final JComponent parent;

	public FileRequest(JComponent parent)
	{
		this.parent = parent;
	}

	/**
	 * @param size the expected size, -1 if unknown
	 */
	public void download(String url, String file, int size, int connectTimeout, int readTimeout)
			throws IOException, URISyntaxException
	{
		transfer(url, file, connectTimeout, readTimeout, null);
	}

	/**
	 * Like download, showing the progress under the given name.
	 */
	public void downloadWithName(String url, String file, int size, int connectTimeout, int readTimeout, String name)
			throws IOException, URISyntaxException
	{
		// Math.max keeps the monitor's maximum at least 1, so an unknown size of -1 gives the
		// range 0 to 1.
		ProgressMonitor monitor = new ProgressMonitor(parent, name, null, 0, Math.max(size, 1));
		try
		{
			transfer(url, file, connectTimeout, readTimeout, monitor);
		}
		finally
		{
			// Closing in finally removes the progress dialog even when transfer throws.
			monitor.close();
		}
	}

	private void transfer(String url, String file, int connectTimeout, int readTimeout, ProgressMonitor monitor)
			throws IOException, URISyntaxException
	{
		URLConnection connection = new URI(url).toURL().openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		// The response code is checked before the local file is opened, so a missing file on the
		// server creates no local file; non-HTTP connections skip this check.
		if (connection instanceof HttpURLConnection
				&& ((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
			throw new FileNotFoundException(url);
		try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(Paths.get(file)))
		{
			byte[] buffer = new byte[8192];
			int total = 0;
			for (int n; (n = in.read(buffer)) > 0;)
			{
				out.write(buffer, 0, n);
				total += n;
				if (monitor != null)
					monitor.setProgress(total);
			}
		}
	}
}

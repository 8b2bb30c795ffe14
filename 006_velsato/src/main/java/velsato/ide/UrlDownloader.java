package velsato.ide;

import java.io.InputStream;
import java.net.URLConnection;

/**
 * Invokes a command by opening a connection for it and reading the response
 * completely.
 */
public final class UrlDownloader implements IMethodInvoker
{
	/* fields */
	/**
	 * Object used as lock for the invocations.
	 */
	private BftDevice lock;

	/**
	 * Provider, for providing the url.
	 */
	private ServiceConnector connector;

	/* constructor */

	/**
	 * Constructor for setting up a downloader.
	 *
	 * @param lock -
	 *                object used as lock.
	 */
	public UrlDownloader(BftDevice lock)
	{
		this.lock = lock;

		this.connector = new ServiceConnector(lock);
	}

	/* methods */

	/**
	 * @see IMethodInvoker#invoke(String, String[])
	 */
	public final void invoke(String address, String[] args) throws DeviceException
	{
		// All invocations sharing this lock run one at a time. The same lock is handed to the
		// connector.
		synchronized (lock)
		{
			try
			{
			/* open conection */

			URLConnection conn = connector.openConnection(address, args);
			InputStream inp = conn.getInputStream();
			try
			{
			int c = inp.read();
			// Drains the response. A zero byte ends reading just like end of stream does.
			while (c > 0)
			{
				c = inp.read();
			}

			} finally
			{
			inp.close();
			}
			} catch (Exception e)
			{
				// Every failure, including I/O errors, reaches callers as DeviceException.
				throw new DeviceException(e);
			} finally
			{
				// Runs on success and failure alike, so timeout settings never outlive one call.
				ServiceConnector.clearTimeoutProperties();
			}
		}
	}

}

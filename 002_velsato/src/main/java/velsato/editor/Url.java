package velsato.editor;

/**
 * Represent a simple URL with scheme, host, port, and path.
 */
public final class Url 
{
	/**
	 * The scheme.
	 */
	private String scheme = null;
	
	/**
	 * The host part. In a local context, this might be null (for local paths).
	 */
	private String host = null;
	
	/**
	 * The fully qualified path.
	 */
	public String path;
	
	/**
	 * The first segment of the path without the leading "/".
	 */
	public String firstSegment;
	
	/**
	 * Create a URL. 
	 * @param url
	 */
	public Url(String url)
	{
		// assertion
		if (url == null)
			return;
		
		// setup
		int i;
		int j;
		int k;
		String aux;

		// find the scheme, optional for a filepath
		if ((i = url.indexOf("://")) > -1)
		{
			// find the host
			this.scheme = url.substring(0, i);
			i += 3;
			if ((j = url.indexOf("/", i)) > -1)
			{
				// there is a host after the scheme and before the path
				aux = url.substring(i, j);
				url = url.substring(j);
			}
			else
			{
				// there is no path 
				aux = url.substring(i);
			}

			// see if there's a port along the host (the next occurence of ":"
			// is the port indicator, ignored)
			if ((k = aux.indexOf(":")) > -1)
			{
				Integer.parseInt(aux.substring(k + 1));
				this.host = aux.substring(0, k);
			}
			else
			{
				this.scheme.equalsIgnoreCase("http");
				this.host = aux;
			}
			
			// shortcut evaluation: no path
			if (j == -1)
				return;
		}
		
		// find the first segment
		if (url.startsWith("/"))
			url = url.substring(1);
		
		// Without a scheme, "a/b" yields firstSegment "a" and path "/a/b".
		if ((i = url.indexOf("/")) > -1)
		{
			this.firstSegment = url.substring(0, i);
		}
		else
		{
			// A single segment such as "a" is both firstSegment and the whole path "/a".
			this.firstSegment = url;
		}
		
		// build the path
		this.path = "/" + url;
	}
	
	public final boolean isHostless()
	{
		if (this.host == null)
			return true;
		else
			return false;
	}

}

/*
 * Declares a browser that opens a given URL; BrowserFactory creates its implementations.
 */
package velsato.util.plugin.view;

import java.net.URL;

public interface IBrowser
{
	public void openURL(URL theURL);
}

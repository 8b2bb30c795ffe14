/*
 * Creates a browser view and opens it in a view window on the SWT display thread, using the
 * classes registered through the two static setters. openBrowser returns null when either class is
 * unset, when the browser cannot be instantiated, when the window class has no (Shell,
 * IProperties) constructor, or when building the window fails.
 */
package velsato.util.plugin.view;

import java.lang.reflect.Constructor;

import velsato.tools.MelodyEdit.AppHome;
import velsato.util.properties.IProperties;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BrowserFactory
{
	private static Class m_browserClass;
	private static Class m_viewWindow;
	
	public static void setBrowserClass(Class browserClass)
	{
		m_browserClass = browserClass;
	}
	
	public static void setDefaultViewWindow(Class viewWindow)
	{
		m_viewWindow = viewWindow;
	}
	
	public static IBrowser openBrowser()
	{
		if(m_browserClass == null || m_viewWindow == null)
			return null;
		
		// A one-element array lets the final Runnable set or clear the result that is returned
		// after syncExec.
		final IBrowser[] browser = new IBrowser[1]; 
		
		try
		{
			browser[0] = (IBrowser)m_browserClass.newInstance();
		} catch (Exception e)
		{
			return null;
		}
		
		final Constructor constr;
		
		try
		{
			constr = m_viewWindow.getConstructor(new Class[] {Shell.class,IProperties.class});
			
		} catch (Exception e)
		{
			return null;
		}
		
		try
		{
			Display.getDefault().syncExec(new Runnable()
			{
				public final void run()
				{
					final IProperties properties = new AppHome("velsato.browser");
					
					IViewWindow window;
					
					try
					{
						// The first shell of the default display becomes the window's parent.
						Shell shell = Display.getDefault().getShells()[0];
						
						window = (IViewWindow)constr.newInstance(new Object[] {shell,properties});
					} catch (Exception ex)
					{
						browser[0] = null;
						return;
					}
					
					((IView)browser[0]).setProperties(properties);

					window.setIcon(((IView)browser[0]).getIcon());
					window.setView((IView)browser[0]);
					window.open();
				}
			});
		} catch (Exception e)
		{
			return null;
		}
		
		return browser[0];
	}
}

/*
 * Builds a browser from a configured class and shows it in a view window created reflectively on
 * the SWT display thread. Both classes must be set before openBrowser is called, which otherwise
 * returns null. Any failure also yields null.
 */
package velsato.util.plugin.view;

import java.lang.reflect.Constructor;

import velsato.tools.PictureEdit.PreferencesProperties;
import velsato.util.properties.IProperties;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Implementiert die Fabrik, um einen eigenen Browser zu öffnen. 
 *
 */
public class BrowserFactory {

	private static Class m_browserClass;
	private static Class m_viewWindow;
	
	public static void setBrowserClass(Class cls) {
		m_browserClass = cls;
	}
	
	public static void setDefaultViewWindow(Class cls) {
		m_viewWindow = cls;
	}
	
	public static IBrowser openBrowser() {
		
		if (m_browserClass == null || m_viewWindow == null) {
			return null;
		}
		
		try {
			
			// A one-element array lets the Runnable clear the result on failure, since locals it
			// captures must be final.
			final IBrowser[] browser = new IBrowser[1];
			browser[0] = (IBrowser) m_browserClass.newInstance();			

			final Constructor constr = m_viewWindow.getConstructor(Shell.class, IProperties.class);

			Display.getDefault().syncExec(new Runnable() {
							
				public final void run() {
					
					PreferencesProperties b = new PreferencesProperties("velsato.browser");
					IViewWindow window;
					try {
						// The first open shell becomes the parent. With no shell open the index
						// throws, the catch clears the result, and null is returned.
						Shell shell = Display.getDefault().getShells()[0];
						window = (IViewWindow) constr.newInstance(new Object[] {shell, b});
					} catch (Exception e) {
						browser[0] = null;
						return;
					}
					
					((IView) browser[0]).setProperties(b);
					window.setIcon(((IView) browser[0]).getIcon());
					window.setView((IView) browser[0]);
					window.open();
				}
			});
			
			return browser[0];
			
		} catch (Exception e) {
			return null;
		}
	}
}

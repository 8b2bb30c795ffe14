/*
 * Opens a browser as a view inside a view window, using two classes registered through the static
 * setters. openBrowser creates the browser reflectively, then builds the window around it on the
 * display thread. It returns null until both classes are set, or if any step fails.
 */
package velsato.util.plugin.view;

import java.lang.reflect.Constructor;

import velsato.editor.PreferencesProperties;
import velsato.util.properties.IProperties;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates a new browser window
 * 
 */
public class BrowserFactory {
    private static Class m_browserClass;
    private static Class m_viewWindow;

    public static void setBrowserClass(Class browserClass) {
        m_browserClass = browserClass;
    }

    public static void setDefaultViewWindow(Class viewWindowClass) {
        m_viewWindow = viewWindowClass;
    }

    public static IBrowser openBrowser() {
        if (m_browserClass == null || m_viewWindow == null)
            return null;
        try {
            // A one-element array lets the anonymous Runnable hand its result back; the window
            // code sets it to null when the window cannot be built, including when no shell is
            // open.
            final IBrowser[] browser = new IBrowser[1];
            browser[0] = (IBrowser) m_browserClass.newInstance();
            // The window class needs a public constructor taking a Shell and an IProperties,
            // otherwise an exception is thrown here and null is returned.
            final Constructor constr = m_viewWindow.getConstructor(new Class[] {
                    Shell.class, IProperties.class });
            // syncExec blocks until run finishes, so browser[0] read afterwards already reflects
            // whether the window was built.
            Display.getDefault().syncExec(new Runnable() {
                public final void run() {
                    PreferencesProperties properties = new PreferencesProperties(
                            "velsato.browser");
                    IViewWindow viewWindow;
                    try {
                        Shell activeShell = Display.getDefault().getShells()[0];
                        viewWindow = (IViewWindow) constr
                                .newInstance(new Object[] { activeShell,
                                        properties });
                    } catch (Exception e) {
                        browser[0] = null;
                        return;
                    }

                    ((IView) browser[0]).setProperties(properties);
                    viewWindow.setIcon(((IView) browser[0]).getIcon());
                    ((IViewWindow) viewWindow).setView(((IView) browser[0]));
                    ((IViewWindow) viewWindow).open();
                }
            });
            return browser[0];
        } catch (Exception e) {
            return null;
        }
    }
}

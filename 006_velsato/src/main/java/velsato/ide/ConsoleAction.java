/*
 * Builds a JFace action whose label, tooltip and icon are fixed at construction and whose run asks
 * the ProjectTableNavigator passed in to show its console, passing null.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Action that shows the host's console; label, tooltip and icon come from the
 * "velsato.ide.action" resources.
 */
public final class ConsoleAction extends Action {

    private ProjectTableNavigator				host;
    private static final ResourceBundle	resources	= ResourceBundleFactory.getResourceBundle("velsato.ide.action");	//$NON-NLS-1$

    private static final ImageLoader		images		= ImageLoaderFactory.getImageLoader("velsato.ide.action");	//$NON-NLS-1$

    public ConsoleAction( ProjectTableNavigator host ) {
        this.host = host;
        setImageDescriptor(images.getImageDescriptor("console.gif"));
        // The tab separates the visible label from the shortcut text Ctrl+F9, which a menu shows
        // beside the label.
        setText(resources.getString("menu.console") + " \tCtrl+F9");
        setToolTipText(resources.getString("menu.console.tooltip"));
    }

    @Override
    public final void run() {
        host.showConsole(null);
    }

}

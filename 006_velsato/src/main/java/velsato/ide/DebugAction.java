/*
 * A JFace action that starts a debug session by calling debug() on the ProjectTableNavigator given
 * at construction. Its label, tooltip and icon come from the "velsato.ide.action" resources.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

public final class DebugAction extends Action {

    private ProjectTableNavigator debugger;
    private final static ResourceBundle resourceBundle;
    private final static ImageLoader imageLoader;

    static {
        // The bundle and image loader are created once in the static block and shared by every
        // instance.
        resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
        imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.action");

    }

    public DebugAction(ProjectTableNavigator debugger) {
        this.debugger = debugger;
        // JFace shows any text after a tab in an action's text as its accelerator label, so
        // "Ctrl+D" appears beside the menu entry.
        setText(resourceBundle.getString("menu.debug.tooltip") + " \tCtrl+D");
        setImageDescriptor(imageLoader.getImageDescriptor("debug.gif"));
        setToolTipText(resourceBundle.getString("menu.debug.tooltip"));
    }

    @Override
    public final void run() {
        debugger.debug();
    }
}

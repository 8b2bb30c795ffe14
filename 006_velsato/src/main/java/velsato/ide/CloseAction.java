package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;

/**
 * this action is used to close the current project or all projects.
 */
public final class CloseAction extends Action {
	private ProjectTableNavigator  manager;
	private boolean all;
	
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.action");
	
	/**
	 * setting state ; init action
	 * @param manager
	 * @param close_all
	 */
	public CloseAction(ProjectTableNavigator manager, boolean close_all) {
		this.manager = manager;
		this.all = close_all;
	    // Close-all has no image and uses Ctrl+Shift+F4. Closing a single project uses Ctrl+F4.
	    if(all) {
		    setText(bundle.getString("menu.close.all"));
		    setAccelerator(SWT.CTRL | SWT.SHIFT | SWT.F4);
	    }
	    else {
	    	setImageDescriptor(imageLoader.getImageDescriptor("file_close.gif"));
		    setText(bundle.getString("menu.close"));
		    setAccelerator(SWT.CTRL | SWT.F4);
	    }
	}
	
	/**
	 * Runs the action.<p>
	 * delegates execution to ProjectTableNavigator
	 */
	public final void run() {
		// The branch is fixed by the flag given at construction.
		if(all)
			manager.closeAll();
		else
			manager.closeProject(null);
	}
}

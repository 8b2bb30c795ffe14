/*
 * A JFace action that refreshes the whole navigator by calling refresh with null on its
 * ProjectTableNavigator. It starts disabled, so it stays inert until other code enables it. The
 * constructor sets the icon, texts and id from the shared action resources.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Action for refreshing the navigator.
 */
public final class RefreshAction extends Action 
{
	/* fields */
	
	private ProjectTableNavigator controller;
	
	/* static fields */

	private final static ResourceBundle actionStrings = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
	private final static ImageLoader actionImages = ImageLoaderFactory.getImageLoader("velsato.ide.action");

	/* constructor */
	
	public RefreshAction(ProjectTableNavigator controller)
	{
		this.controller = controller;
		
		setImageDescriptor(actionImages.getImageDescriptor("refresh.gif"));
		// The tab and "F5" only show the key in the menu label; no accelerator is set here.
		setText(actionStrings.getString("menu.refresh.tooltip") + " \tF5");
		setToolTipText(actionStrings.getString("menu.refresh.tooltip"));
		// The action is created disabled and does nothing from menus until setEnabled(true) is
		// called elsewhere.
		setEnabled(false);
		setId("refresh");
	}
	
	/* methods */

	@Override
	public final void run()
	{
		controller.refresh(null);
	}
}

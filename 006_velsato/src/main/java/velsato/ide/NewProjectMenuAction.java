/*
 * A JFace menu action that asks its ProjectTableNavigator to create a project when run. The
 * constructor does all the setup: it stores the navigator, enables the action and takes the icon,
 * label and tooltip from the shared "velsato.ide.action" image loader and resource bundle.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;

public final class NewProjectMenuAction extends Action 
{
	/* fields */
	
	private ProjectTableNavigator controller;
	
	/* static fields */

	private final static ResourceBundle actionStrings = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
	private final static ImageLoader actionImages = ImageLoaderFactory.getImageLoader("velsato.ide.action");

	/* constructor */
	
	public NewProjectMenuAction(ProjectTableNavigator controller)
	{
		this.controller = controller;

		setEnabled(true);
		setImageDescriptor(actionImages.getImageDescriptor("project_new.gif"));
		setText(actionStrings.getString("menu.new.project"));
		setToolTipText(actionStrings.getString("menu.new.tooltip"));
		// Ctrl+N is a real accelerator here, unlike the refresh action, which only shows its key
		// in the label text.
		setAccelerator(SWT.CTRL | 'N');
		
		setId("new.project");
	}

	/* methods */

	@Override
	public final void run()
	{
		// All the work is left to the navigator; the action holds no state beyond that reference.
		controller.createProject();
	}
}

package velsato.util.plugin.editor.pictureedit;

import velsato.framework.view.action.ViewMenu;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

/**
 * File menu of the picture editor in the IDE: new and open.
 */
public final class FileMenu extends ViewMenu
{
	public final PictureEdit pictureEdit;

	public FileMenu(PictureEdit pictureEdit)
	{
		super("menu.file");
		this.pictureEdit = pictureEdit;
		ImageLoader images = ImageLoaderFactory.getImageLoader("velsato.util.plugin.editor.pictureedit");
		addAction(new NewPictureAction(this, "menu.new", 0, "Ctrl+N", images.getImageStream("file_new.gif"), pictureEdit));
		addAction(new OpenFileAction(this, "menu.open", 0, "Ctrl+O", images.getImageStream("file_open.gif"), pictureEdit));
		// In the pulldown menu and in the tool bar at the top left.
		for (int i = 0; i < getActions().length; i++)
			getActions()[i].addLocation(5);
		setResourceBundle(ResourceBundleFactory.getResourceBundle("velsato.util.plugin.editor.pictureedit"));
	}
}

package velsato.util.plugin.editor.pictureedit;

import velsato.framework.view.action.ViewMenu;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Edit menu of the picture editor in the IDE: undo, redo, cut, copy and paste.
 */
public final class EditMenu extends ViewMenu
{
	public final PictureEdit pictureEdit;

	public EditMenu(PictureEdit pictureEdit)
	{
		super("menu.edit");
		this.pictureEdit = pictureEdit;
		ImageLoader images = ImageLoaderFactory.getImageLoader("velsato.util.plugin.editor.pictureedit");
		addAction(new UndoAction(this, "menu.undo", 0, "Ctrl+Z", images.getImageStream("undo.gif"), pictureEdit));
		addAction(new RedoAction(this, "menu.redo", 0, "Ctrl+Y", images.getImageStream("redo.gif"), pictureEdit));
		addAction(new CutAction(this, "menu.cut", 0, "Ctrl+X", images.getImageStream("cut.gif"), pictureEdit));
		addAction(new CopyAction(this, "menu.copy", 0, "Ctrl+C", images.getImageStream("copy.gif"), pictureEdit));
		addAction(new PasteAction(this, "menu.paste", 0, "Ctrl+V", images.getImageStream("paste.gif"), pictureEdit));
		// In the pulldown menu and in the tool bar at the top left.
		for (int i = 0; i < getActions().length; i++)
			getActions()[i].addLocation(5);
		setResourceBundle(ResourceBundleFactory.getResourceBundle("velsato.util.plugin.editor.pictureedit"));
	}
}

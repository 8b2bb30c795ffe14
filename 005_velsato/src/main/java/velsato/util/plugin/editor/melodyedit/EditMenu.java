package velsato.util.plugin.editor.melodyedit;

import velsato.framework.view.action.ViewMenu;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Edit menu of the melody editor in the IDE: add notes, melody info and preferences.
 */
public final class EditMenu extends ViewMenu
{
	public final MelodyEdit melodyEdit;

	public EditMenu(MelodyEdit melodyEdit)
	{
		super("menu.edit");
		this.melodyEdit = melodyEdit;
		ImageLoader images = ImageLoaderFactory.getImageLoader("velsato.util.plugin.editor.melodyedit");
		addAction(new AddNotesAction(this, "menu.add.notes", 0, "Ctrl+I", images.getImageStream("add_notes.gif"), melodyEdit));
		addAction(new MelodyInfoAction(this, "menu.info", 0, null, images.getImageStream("info.gif"), melodyEdit));
		// The preferences icon is loaded by the menu through its image loader.
		addAction(new PreferencesAction(this, "menu.preferences", 0, null, "preferences.gif", melodyEdit));
		// In the pulldown menu and in the tool bar at the top left.
		for (int i = 0; i < getActions().length; i++)
			getActions()[i].addLocation(5);
		setImageLoader(images);
		setResourceBundle(ResourceBundleFactory.getResourceBundle("velsato.util.plugin.editor.melodyedit"));
	}
}

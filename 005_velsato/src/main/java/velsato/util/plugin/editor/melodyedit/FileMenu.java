package velsato.util.plugin.editor.melodyedit;

import velsato.framework.view.action.ViewMenu;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

/**
 * File menu of the melody editor in the IDE: import and export of MIDI files.
 */
public final class FileMenu extends ViewMenu
{
	public final MelodyEdit melodyEdit;

	public FileMenu(MelodyEdit melodyEdit)
	{
		super("menu.file");
		this.melodyEdit = melodyEdit;
		ImageLoader images = ImageLoaderFactory.getImageLoader("velsato.util.plugin.editor.melodyedit");
		addAction(new ImportMidiAction(this, "menu.import", 0, null, images.getImageStream("file_import.gif"), melodyEdit));
		addAction(new ExportMidiAction(this, "menu.export", 0, null, images.getImageStream("file_export.gif"), melodyEdit));
		// In the pulldown menu and in the tool bar at the top left.
		for (int i = 0; i < getActions().length; i++)
			getActions()[i].addLocation(5);
		setResourceBundle(ResourceBundleFactory.getResourceBundle("velsato.util.plugin.editor.melodyedit"));
	}
}

package velsato.util.plugin.editor.fontedit;

import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.ViewMenu;
import velsato.util.resource.ImageLoader;

/**
 * The font editor's file menu: import and export of fonts.
 */
public final class FileMenu extends ViewMenu {
	public final FontEdit fontEdit;

	public FileMenu(FontEdit fontEdit, ImageLoader images) {
		super("menu.file");
		this.fontEdit = fontEdit;
		add(new ImportFontAction(this, "menu.import", 0, null, images.getImageStream("file_import.gif"), fontEdit));
		add(new ExportFontAction(this, "menu.export", 0, null, images.getImageStream("file_export.gif"), fontEdit));
	}

	/** Adds the action to the pull-down menu. */
	private void add(ActionItem action) {
		action.addLocation(1);
		addAction(action);
	}
}

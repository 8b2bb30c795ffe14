package velsato.util.plugin.editor.fontedit;

import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.Separator;
import velsato.framework.view.action.ViewMenu;
import velsato.util.resource.ImageLoader;

/**
 * The font editor's edit menu: clipboard, selection and the glyph's properties.
 */
public final class EditMenu extends ViewMenu {
	public final FontEdit fontEdit;

	public EditMenu(FontEdit fontEdit, ImageLoader images) {
		super("menu.edit");
		this.fontEdit = fontEdit;
		add(new CutAction(this, "menu.cut", 0, "Ctrl+X", images.getImageStream("edit_cut.gif"), fontEdit));
		add(new CopyAction(this, "menu.copy", 0, "Ctrl+C", images.getImageStream("edit_copy.gif"), fontEdit));
		add(new PasteAction(this, "menu.paste", 0, "Ctrl+V", images.getImageStream("edit_paste.gif"), fontEdit));
		add(new DeleteAction(this, "menu.delete", 0, "Del", images.getImageStream("edit_delete.gif"), fontEdit));
		add(new Separator());
		add(new SelectAllAction(this, "menu.select.all", 0, "Ctrl+A", images.getImageStream("edit_select_all.gif"), fontEdit));
		add(new PropertiesAction(this, "menu.properties", 0, null, "edit_properties.gif", fontEdit));
	}

	/** Adds the action to the pull-down menu. */
	private void add(ActionItem action) {
		action.addLocation(1);
		addAction(action);
	}
}

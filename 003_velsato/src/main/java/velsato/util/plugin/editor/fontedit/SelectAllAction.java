package velsato.util.plugin.editor.fontedit;

import velsato.framework.view.action.ActionItem;
import velsato.util.display.ImageStream;

public final class SelectAllAction extends ActionItem {
	public final EditMenu menu;
	public final FontEdit fontEdit;
	public SelectAllAction(EditMenu menu, String text, int style, String key, ImageStream image, FontEdit fontEdit) {
		super(text, style, key, image);
		this.menu = menu;
		this.fontEdit = fontEdit;
	}
	@Override
	public final void run() {
		// Selects all only when menu.fontEdit.edit is set; otherwise the action does nothing.
		if (menu.fontEdit.edit != null) {
			menu.fontEdit.edit.selectAll();
		}
	}
}

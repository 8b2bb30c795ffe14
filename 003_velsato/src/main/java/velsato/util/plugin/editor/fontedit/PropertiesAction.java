package velsato.util.plugin.editor.fontedit;

import velsato.framework.view.action.ActionItem;

public final class PropertiesAction extends ActionItem {
	public final EditMenu menu;
	public final FontEdit fontEdit;
	public PropertiesAction(EditMenu menu, String text, int style, String key, String imagePath, FontEdit fontEdit) {
		super(text, style, key, imagePath);
		this.menu = menu;
		this.fontEdit = fontEdit;
	}
	@Override
	public final void run() {
		// Opens the property editor only when menu.fontEdit.edit is set; otherwise does nothing.
		if (menu.fontEdit.edit != null) {
			menu.fontEdit.edit.editProperties();
		}
	}
}

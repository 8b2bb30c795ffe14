package velsato.util.plugin.editor.fontedit;

import velsato.framework.view.action.ActionItem;
import velsato.util.display.ImageStream;

public final class ImportFontAction extends ActionItem {
	public final FileMenu menu;
	public final FontEdit fontEdit;
	public ImportFontAction(FileMenu menu, String text, int style, String key, ImageStream image, FontEdit fontEdit) {
		super(text, style, key, image);
		this.menu = menu;
		this.fontEdit = fontEdit;
	}
	@Override
	public final void run() {
		// Imports a font only when menu.fontEdit.edit is set; otherwise the action does nothing.
		if (menu.fontEdit.edit != null) {
			menu.fontEdit.edit.importFont();
		}
	}
}

package velsato.util.plugin.editor.fontedit;

import velsato.framework.view.action.ActionItem;
import velsato.util.display.ImageStream;

public final class ExportFontAction extends ActionItem {
	public final FileMenu menu;
	public final FontEdit fontEdit;
	public ExportFontAction(FileMenu menu, String text, int style, String key, ImageStream image, FontEdit fontEdit) {
		super(text, style, key, image);
		this.menu = menu;
		this.fontEdit = fontEdit;
	}
	@Override
	public final void run() {
		// Exports the font only when menu.fontEdit.edit is set; otherwise the action does nothing.
		if (menu.fontEdit.edit != null) {
			menu.fontEdit.edit.exportFont();
		}
	}
}

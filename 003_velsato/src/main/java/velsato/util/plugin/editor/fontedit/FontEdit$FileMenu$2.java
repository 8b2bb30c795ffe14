package velsato.util.plugin.editor.fontedit;

import velsato.framework.view.action.ActionItem;
import velsato.util.display.ImageStream;

public final class FontEdit$FileMenu$2 extends ActionItem {
	public final FileMenu this$1;
	public final FontEdit val$this$0;
	public FontEdit$FileMenu$2(FileMenu menu, String text, int style, String key, ImageStream image, FontEdit fontEdit) {
		super(text, style, key, image);
		this.this$1 = menu;
		this.val$this$0 = fontEdit;
	}
	@Override
	public final void run() {
		// Exports the font only when this$1.fontEdit.edit is set; otherwise the action does nothing.
		if (this$1.fontEdit.edit != null) {
			this$1.fontEdit.edit.exportFont();
		}
	}
}

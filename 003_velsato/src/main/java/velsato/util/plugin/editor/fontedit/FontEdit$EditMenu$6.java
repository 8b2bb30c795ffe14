package velsato.util.plugin.editor.fontedit;

import velsato.framework.view.action.ActionItem;

public final class FontEdit$EditMenu$6 extends ActionItem {
	public final EditMenu this$1;
	public final FontEdit val$this$0;
	public FontEdit$EditMenu$6(EditMenu menu, String text, int style, String key, String imagePath, FontEdit fontEdit) {
		super(text, style, key, imagePath);
		this.this$1 = menu;
		this.val$this$0 = fontEdit;
	}
	@Override
	public final void run() {
		// Opens the property editor only when this$1.fontEdit.edit is set; otherwise does nothing.
		if (this$1.fontEdit.edit != null) {
			this$1.fontEdit.edit.editProperties();
		}
	}
}

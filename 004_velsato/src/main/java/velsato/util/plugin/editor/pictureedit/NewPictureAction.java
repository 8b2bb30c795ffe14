/*
 * File-menu action that calls newPicture on the edit object it reaches through the owning
 * FileMenu's pictureEdit, not through the pictureEdit passed to the constructor.
 */
package velsato.util.plugin.editor.pictureedit;

import velsato.framework.view.action.ActionItem;
import velsato.util.display.ImageStream;

/**
 * Aktion im Datei-Menü
 */
public final class NewPictureAction extends ActionItem {

	public final PictureEdit pictureEdit;
	public final FileMenu menu;

	public NewPictureAction(FileMenu menu, String name, int type, String shortCut,
            ImageStream icon, PictureEdit pictureEdit) {
		super(name, type, shortCut, icon);
		this.menu = menu;
		this.pictureEdit = pictureEdit;
	}

	@Override
	public final void run() {
		// A null edit object makes run return without effect.
		if (menu.pictureEdit.edit != null) {
			menu.pictureEdit.edit.newPicture();
		}
	}
}

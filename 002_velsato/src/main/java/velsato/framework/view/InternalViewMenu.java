/*
 * Builds the view menu under AbstractView.ID_VIEW_MENU with a single preferences action that opens
 * the parent view's property dialog. AbstractView adds this menu only when the view has property
 * items.
 */
package velsato.framework.view;

import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.ViewMenu;

public class InternalViewMenu extends ViewMenu {

	public ActionItem m_preferencesItem;

	public InternalViewMenu(final AbstractView parent) {
		super(AbstractView.ID_VIEW_MENU);
	
		m_preferencesItem = new ActionItem("menu.preferences", "Alt+Enter", "preferences_icon.gif") {
			public final void run() {
				parent.openViewPreferencesDialog();
			}
		};
		
		m_preferencesItem.addLocation(1);
		super.addAction(m_preferencesItem);
	}
}

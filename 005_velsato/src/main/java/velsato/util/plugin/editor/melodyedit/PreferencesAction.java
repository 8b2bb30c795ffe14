/*
 * Menu entry for preferences, built with its icon given as a String; run calls onPreferences on
 * the edit view reached through the edit menu's melodyEdit and does nothing while none is set.
 */
package velsato.util.plugin.editor.melodyedit;

import velsato.framework.view.action.ActionItem;

/**
 * A MenuItem.
 */
public final class PreferencesAction extends ActionItem
{

    public final EditMenu menu;
    public final MelodyEdit melodyEdit;

    public PreferencesAction(EditMenu menu, String domain, int id, String toolKey, String iconStream,
    		MelodyEdit melodyEdit)
    {
      super(domain, id, toolKey, iconStream);
      this.menu = menu;
      this.melodyEdit = melodyEdit;
    }

    @Override
    public final void run()
    {
      if(menu.melodyEdit.edit != null)
      {
        menu.melodyEdit.edit.onPreferences();
      }
    }

}

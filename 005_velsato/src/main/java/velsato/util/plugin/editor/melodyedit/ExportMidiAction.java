/*
 * Menu entry for MIDI export; run calls onExportMidi on the edit view reached through the file
 * menu's melodyEdit, not the field given here, and does nothing while no view is set.
 */
package velsato.util.plugin.editor.melodyedit;

import velsato.framework.view.action.ActionItem;
import velsato.util.display.ImageStream;

/**
 * A MenuItem.
 */
public final class ExportMidiAction extends ActionItem
{

    public final FileMenu menu;
    public final MelodyEdit melodyEdit;

    public ExportMidiAction(FileMenu menu, String domain, int id, String toolKey, ImageStream iconStream,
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
        menu.melodyEdit.edit.onExportMidi();
      }
    }

}

/*
 * Routes action events from the editor frame's buttons to the matching frame operation. The event
 * source is compared by identity against each button field of the owner in turn, and the first
 * match decides the call. Sources that match no button are ignored, so one dispatcher can be
 * registered on every button.
 */
package velsato.tools.MelodyEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ButtonActionDispatcher implements ActionListener
{
  public final EditorFrame owner;

  public ButtonActionDispatcher(EditorFrame owner)
  {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Object source;
    if ((source = event.getSource()) == this.owner.newButton)
    {
      this.owner.newDocument();
    }
    else if (source == this.owner.openButton)
    {
      this.owner.openDocument();
    }
    else if (source == this.owner.saveButton)
    {
      this.owner.saveDocument();
    }
    else if (source == this.owner.saveAsButton)
    {
      this.owner.saveDocumentAs();
    }
    else if (source == this.owner.cutButton)
    {
      this.owner.cut();
    }
    else if (source == this.owner.deleteButton)
    {
      this.owner.delete();
    }

    else if (source == this.owner.pasteButton)
    {
      this.owner.paste();
    }
    else if (source == this.owner.importButton)
    {
      // Import is always started with a null argument when triggered from a button.
      this.owner.importFile(null);
    }
    else if (source == this.owner.exportButton)
    {
      this.owner.export();
    }
    else if (source == this.owner.undoButton)
    {
      this.owner.undo();
    }
    else if (source == this.owner.redoButton)
    {
      this.owner.redo();
    }
    else if (source == this.owner.playButton)
    {
      this.owner.play();
    }
    else if (source == this.owner.stopButton)
    {
      this.owner.stop();
    }
    else if (source == this.owner.copyButton)
    {
      this.owner.copy();
    }
    else if (source == this.owner.aboutButton)
    {
      this.owner.showAbout();
    }
  }
}

/*
 * Forwards traverse events to a wrapped TraverseListener after setting event.widget to the item
 * editor, so the delegate treats traversal in whatever widget this is registered on as coming from
 * the editor.
 */
package velsato.framework.widgets.inputfields;

import velsato.framework.widgets.inputfields.HexEditor.ItemEditor;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

public final class ItemEditorTraverseListener implements TraverseListener {

  public final TraverseListener listener;
  
  public final ItemEditor       itemEditor;
  
  public ItemEditorTraverseListener( ItemEditor _itemEditor, TraverseListener _listener ) {
    this.itemEditor = _itemEditor;
    this.listener = _listener;
  }

  public final void keyTraversed( TraverseEvent event ) {
    event.widget = this.itemEditor;
    listener.keyTraversed( event );
  }

}

/*
 * Wraps another KeyListener and passes each key press and release on to it. Before each call it
 * sets event.widget to the item editor, so the delegate sees the editor as the source rather than
 * the widget this listener is registered on.
 */
package velsato.framework.widgets.inputfields;

import velsato.framework.widgets.inputfields.HexEditor.ItemEditor;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

public final class ItemEditorKeyListener implements KeyListener {

  public final KeyListener listener;
  
  public final ItemEditor   itemEditor;
  
  public ItemEditorKeyListener( ItemEditor _itemEditor, KeyListener _listener ) {
    this.itemEditor = _itemEditor;
    this.listener = _listener;
  }

  public final void keyPressed( KeyEvent event ) {
    event.widget = itemEditor;
    listener.keyPressed( event );
  }

  public final void keyReleased( KeyEvent event ) {
    event.widget = itemEditor;
    listener.keyReleased( event );
  }
  
}

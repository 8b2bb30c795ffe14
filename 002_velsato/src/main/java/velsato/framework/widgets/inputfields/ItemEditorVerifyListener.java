/*
 * Forwards verify events to a wrapped VerifyListener, with event.widget set to the item editor,
 * unless the editor's forwardVerifyEvent flag is false.
 */
package velsato.framework.widgets.inputfields;

import velsato.framework.widgets.inputfields.HexEditor.ItemEditor;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public final class ItemEditorVerifyListener implements VerifyListener {

  public final VerifyListener listener;
  
  public final ItemEditor     itemEditor;
  
  public ItemEditorVerifyListener( ItemEditor _itemEditor, VerifyListener _listener ) {
    this.itemEditor = _itemEditor;
    this.listener = _listener;
  }

  public final void verifyText( VerifyEvent event ) {
    event.widget = this.itemEditor;
    if ( itemEditor.forwardVerifyEvent ) {
      listener.verifyText( event );
    }
    // The flag is reset after every event, so clearing it suppresses exactly one event; the
    // suppressed event's doit is left as it arrived.
    itemEditor.forwardVerifyEvent = true;
  }

}

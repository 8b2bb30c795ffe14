/*
 * Disposes the HexEditor item editor as soon as it loses focus, so moving focus elsewhere ends the
 * edit in that editor.
 */
package velsato.framework.widgets.inputfields;

import velsato.framework.widgets.inputfields.HexEditor.ItemEditor;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

public final class ItemEditorFocusAdapter extends FocusAdapter {

  public final ItemEditor itemEditor;

  public final HexEditor  hexEditor;

  public ItemEditorFocusAdapter( ItemEditor _itemEditor, HexEditor _hexEditor ) {
    hexEditor = _hexEditor;
    itemEditor = _itemEditor;
  }

  public final void focusLost( FocusEvent event ) {
    this.itemEditor.dispose();
  }

}

/*
 * Registers the hex editor with the editor framework by supplying its name, icon file and resource
 * path. Its display name is read from the inherited resource bundle, and openInternal creates a
 * HexFileEditor inside the given frame, passing the adapter's preferences.
 */
package velsato.ide;

import velsato.framework.view.AbstractView;
import velsato.framework.view.editors.AbstractInternalEditorAdapter;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;

public class HexEditorAdapter extends AbstractInternalEditorAdapter {
    
    public String getName() {
        return "Hex Editor";
    }
    
    @Override
    public String getIconName() {
        return "hexicon.gif";
    }
    
    @Override
    public String getResourcePath() {
        return "velsato.ide.editors.hexeditor";
    }
    
    @Override
    public String getDisplayName() {
      return m_resourceBundle.getString("hex.editor");
    }

    @Override
    public AbstractView openInternal(IViewFrame frame) throws ViewException {
      return new HexFileEditor(frame, preferences);
    }

}

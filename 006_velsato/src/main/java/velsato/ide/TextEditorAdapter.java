/*
 * Registers a plain text editor with the internal editor framework. It gives a fixed name, icon
 * and resource path, and a display name looked up under "text.editor".
 */
package velsato.ide;

import velsato.framework.view.AbstractView;
import velsato.framework.view.editors.AbstractInternalEditorAdapter;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;

public class TextEditorAdapter extends AbstractInternalEditorAdapter {

    public String getName() {
        return "Text Editor";
    }

    @Override
    public String getIconName() {
        return "texticon.gif";
    }

    @Override
    public String getResourcePath() {
        return "velsato.ide.editors.texteditor";
    }

    @Override
    public String getDisplayName() {
        return m_resourceBundle.getString("text.editor");
    }

    @Override
    public AbstractView openInternal(IViewFrame frame) throws ViewException {
        // Each open builds a new LineSource in the given frame with the adapter's preferences;
        // nothing is cached.
        return new LineSource(frame, preferences);
    }
}

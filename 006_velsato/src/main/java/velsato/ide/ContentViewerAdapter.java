/*
 * Adapts BinaryContentView to the view framework. It keeps the last content so it can be given
 * before or after the view opens.
 */
package velsato.ide;

import velsato.framework.view.AbstractView;
import velsato.framework.view.AbstractViewAdapter;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;

public final class ContentViewerAdapter extends AbstractViewAdapter {

    private String name;
    private byte[] content;
    /**
     * This stays null until openInternal creates the view.
     */
    public BinaryContentView view;

    public ContentViewerAdapter(String name) {
        this.name = name;
    }

    public final String getName() {
        return "Content Viewer";
    }

    /**
     * Gets the path of an image icon file which represents the view.
     * @return icon name.
     */
    @Override
    public final String getIconName() {
        return "archive.gif";
    }

    /**
     * Gets the name under which the view is displayed.
     * @return display name.
     */
    @Override
    public final String getDisplayName() {
        // The localized "content.view" label is joined to the name passed to the constructor.
        return m_resourceBundle.getString("content.view") + " - " + name;
    }

    @Override
    public final AbstractView openInternal(IViewFrame frame) throws ViewException {
        view = new BinaryContentView(frame, preferences);
        // Content set before opening is replayed into the new view here.
        if (content != null) {
            view.setContent(content);
        }
        return view;
    }

    @Override
    public final String getResourcePath() {
        return "velsato.ide.devicebrowser.dialogs.contentview";
    }

    public final void setContent(byte[] content) {
        this.content = content;
        // Once the view exists, new content is forwarded to it at once as well as stored.
        if (view != null) {
            view.setContent(content);
        }
    }

}

/*
 * Shows a byte array read-only in two controls stacked in one container: a plain text area and a
 * hex editor. The constructor builds both controls and shows the text first. The view menu's
 * ASCII/HEX choice changes which control is on top. setContent pushes the same bytes into both
 * controls on the UI thread, so switching views needs no reload.
 */
package velsato.ide;

import velsato.framework.view.AbstractView;
import velsato.framework.view.action.ViewMenu;
import velsato.framework.view.editors.action.ChoiceActionItem;
import velsato.framework.widgets.inputfields.HexEditor;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public final class BinaryContentView extends AbstractView {

    public Text textArea;
    public HexEditor hexEditor;
    private StackLayout layout;
    private Composite container;

    public BinaryContentView(IViewFrame parent, IProperties properties) {
        super(parent, properties);

        // Only the frame's left pane is used, and the right pane is hidden.
        parent.setRightVisible(false);
        container = new Composite((Composite) parent.getLeft(), SWT.BORDER);
        layout = new StackLayout();
        container.setLayout(layout);

        textArea = new Text(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        textArea.setEditable(false);
        hexEditor = new HexEditor(container, SWT.NONE);
        hexEditor.setEditable(false);

        // The text control starts on top, which matches the ASCII choice at selection index 0.
        layout.topControl = textArea;
    }

    @Override
    public final void createStatusBar() {
    }

    @Override
    public final boolean exit() {
        // Closing disposes the whole frame and never refuses the exit.
        m_frame.dispose();
        return true;
    }

    @Override
    public final boolean update() {
        return true;
    }

    @Override
    public final void createMenu() {
        ChoiceActionItem switchView;
        (switchView = new ChoiceActionItem("menu.view") {
            @Override
            public final void run() {
                // Indexes follow the order in which items are added: 0 is "ASCII" and any other
                // index is "HEX".
                if (getSelectionIndex() == 0) {
                    layout.topControl = textArea;
                } else {
                    layout.topControl = hexEditor;
                }
                // StackLayout only shows a new topControl after the container is laid out again.
                container.layout();
            }
        }).addItem("ASCII");
        switchView.addItem("HEX");
        switchView.addLocation(4);

        ViewMenu menu;
        (menu = new ViewMenu("viewmenu")).addAction(switchView);
        addEditorMenu(menu);
    }

    @Override
    public final void onViewEvent(ViewEvent event) {
        // nothing
    }

    @Override
    public final void cleanup() {
        // nothing
    }

    @Override
    public final ImageLoader createImageLoader() {
        return ImageLoaderFactory.getImageLoader("velsato.ide.devicebrowser.dialogs.contentview");
    }

    @Override
    public final ResourceBundle createResourceBundle() {
        return ResourceBundleFactory.getResourceBundle("velsato.ide.devicebrowser.dialogs.contentview");
    }

    public final void setContent(final byte[] content) {
        // The bytes are decoded with the platform default charset, and content must not be null.
        final String text = new String(content);
        Display display;
        (display = textArea.getDisplay()).syncExec(new Runnable() {
            public final void run() {
                textArea.setText(text);
                hexEditor.setBytes(content);
            }
        });
    }
}

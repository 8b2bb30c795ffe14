/*
 * Hands a file to whatever application the operating system associates with a file type, using
 * SWT's Program lookup. EditorFactory.getEditor(File) creates it with the file's suffix when the
 * format registry throws ConfigurationException. A ConfigurationException from this constructor
 * then propagates to that caller. Apart from setContent, the editor is passive: most methods do
 * nothing or return null, empty or true.
 */
package velsato.util.plugin.editor;

import java.util.List;

import velsato.editor.ConfigurationException;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.program.Program;

/**
 * An editor to start the default OS editor for a given file or data stream.
 */

public class OSFileEditor implements IEditor {

    /** The resource bundle */
    public static ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.util.plugin.editor");

    /** The icon of the editor. */
    private ImageStream          icon;

    /** The content of the editor. */
    private IEditableContent     m_stream;

    /**
     * Set by the factory through setEditorReference; it remains null until then.
     */
    private IEditorReference     m_editorReference;

    /**
     * Module constructor.
     */
    public OSFileEditor(String id) throws ConfigurationException {
        // findProgram takes an extension such as "pdf" and returns null when the system has no
        // association for it, which becomes a ConfigurationException.
        final Program program = Program.findProgram(id);
        if (program != null) {
            // The associated program's image is converted into the editor's icon.
            icon = ImageFactory.getImageStream(program.getImageData(), "swt"); //$NON-NLS-1$
        } else {
            throw new ConfigurationException();
        }
    }

    public void setProperties(IProperties properties) {
    }

    public IEditorReference getEditorReference() {
        return m_editorReference;
    }

    public void setEditorReference(IEditorReference editorReference) {
        this.m_editorReference = editorReference;
    }

    public String getName() {
        return "";
    }

    public ImageStream getIcon() {
        return icon;
    }

    public Object open(Object parentFrame) throws ViewException {
        return null;
    }

    /**
     * Program.launch opens the file in the associated application and returns without waiting.
     * Non-file content is ignored and not stored.
     */
    public void setContent(IEditableContent content) throws UnsupportedContentException {
        if (content instanceof FileContent) {
            this.m_stream = content;
            Program.launch(((FileContent) content).getFile().getAbsolutePath());
        }
    }

    public IEditableContent getContent() {
        return m_stream;
    }

    /**
     * Returning null means there is no parent frame to embed in, consistent with open also
     * returning null.
     */
    public Class getParentFrameType() {
        return null;
    }

    /**
     * Always allows closing, since no editing state is kept in this process.
     */
    public boolean exit() {
        return true;
    }

    public void save() {

    }

    public IViewMenu[] getActions() {
        return null;
    }

    public void setProblemList(List problems) {

    }

    public void addProblemList(List problemList) {
    }

    public void setMessageListener(IMessageListener listener) {
    }

    public boolean update() {
        return true;
    }

    public IStatusContributionItem[] getStatusContributionItems() {
        return null;
    }

    public void activated() {
    }

    public void deactivated() {
    }

    public void setMenu(Object menu) {
    }

    public void addEditorListener(IViewListener listener) {
    }

    public void removeEditorListener(IViewListener listener) {
    }

    public IMessageListener getMessageListener() {
        return null;
    }

    public void onViewEvent(ViewEvent event) {
    }
}

package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.editor.IEditor;
import velsato.util.project.IEditableContent;
import velsato.util.project.JavaProjectLayer;
import velsato.util.properties.IProperties;

/**
 * Opens a Java editor for the captured content, using the editor properties stored for that file
 * in the project's workspace.
 */
public final class SourcePositionMarker implements Runnable {

    public final JavaProjectLayer layer;
    public final File file;
    public final IEditableContent content;
    public final String message;
    public final int lineNumber;
    public final Configuration console;

    public SourcePositionMarker(Configuration console, JavaProjectLayer layer, File file, IEditableContent content, String message, int lineNumber) {
        this.console = console;
        this.layer = layer;
        this.file = file;
        this.content = content;
        this.message = message;
        this.lineNumber = lineNumber;
    }

    public final void run() {
        //gets the editor properties of the file within the project:
        IProperties props = Configuration.getProject(console).getWorkspace().getProperties(layer.getDomain().toLowerCase());
        File projectPath = new File(Configuration.getProject(console).getPath());
        String filePath = FileUtils.getRelativeDirectory(projectPath, file);
        // Backslashes become '/' so the properties key is the same on every platform, e.g.
        // "src\a\B.java" becomes "src/a/B.java".
        String fileName = new File(filePath, file.getName()).getPath().replace('\\', '/');
        IProperties editorProperties = props.getProperties("editors").getProperties(fileName, null);

        //opens a java editor for the content
        IEditor editor = Configuration.getEditorManager(console).openEditor(content, null, Configuration.getProject(console), editorProperties, "java");
        // openEditor may return null; then no problem list is attached.
        if (editor != null) {
            List problemAdapterList = new ArrayList();
            problemAdapterList.add(new ProblemAdapter(this));
            editor.addProblemList(problemAdapterList);
        }
    }
}

/*
 * Task that opens a Java editor for a piece of editable content and looks up saved editor settings
 * for that content's file. It reads the workspace properties named by the layer's domain in lower
 * case and takes their "editors" section. From that section it picks the entry keyed by the file's
 * path relative to the project. If the editor manager returns an editor, the task attaches a
 * problem list holding one ProblemAdapter bound to this task.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.editor.IEditor;
import velsato.util.project.IEditableContent;
import velsato.util.project.JavaProjectLayer;
import velsato.util.properties.IProperties;

public final class Configuration$1 implements Runnable {

    public final JavaProjectLayer val$layer;
    public final File val$file;
    public final IEditableContent val$content;
    public final String val$name;
    public final int val$index;
    public final Configuration this$0;

    public Configuration$1(Configuration this$0, JavaProjectLayer val$layer2, File val$file2, IEditableContent val$content2, String val$name2, int val$index2) {
        this.this$0 = this$0;
        val$layer = val$layer2;
        val$file = val$file2;
        val$content = val$content2;
        val$name = val$name2;
        val$index = val$index2;
    }

    public final void run() {
        //gets the editor properties of the file within the project:
        IProperties props = Configuration.getProject(this$0).getWorkspace().getProperties(val$layer.getDomain().toLowerCase());
        File projectPath = new File(Configuration.getProject(this$0).getPath());
        String filePath = FileUtils.getRelativeDirectory(projectPath, val$file);
        // Backslashes are turned into forward slashes so the lookup key uses one separator on
        // every platform, e.g. "src\A.java" becomes "src/A.java".
        String fileName = new File(filePath, val$file.getName()).getPath().replace('\\', '/');
        IProperties editorProperties = props.getProperties("editors").getProperties(fileName, null);

        //opens a java editor for the content
        IEditor editor = Configuration.getEditorManager(this$0).openEditor(val$content, null, Configuration.getProject(this$0), editorProperties, "java");
        // openEditor may return null; problem reporting is then not set up.
        if (editor != null) {
            List problemAdapterList = new ArrayList();
            problemAdapterList.add(new ProblemAdapter(this));
            editor.addProblemList(problemAdapterList);
        }
    }
}

/*
 * Runnable that opens an editor on the given content and attaches one CompilerProblem built from
 * this task. It fetches the workspace properties for the project's domain and takes their
 * "editors" section. From that section it picks the entry keyed by the file's path relative to the
 * workspace project, and it passes that entry to the editor host.
 */
package velsato.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.util.file.FileUtils;
import velsato.util.plugin.editor.IEditor;
import velsato.util.project.IEditableContent;
import velsato.util.project.JavaProjectLayer;
import velsato.util.properties.IProperties;

public final class EditorOpenTask implements Runnable {
   public final JavaProjectLayer project;
   public final File file;
   public final IEditableContent content;
   public final String name;
   public final int flags;
   public final EditorOpenContext owner;

   public EditorOpenTask(
      EditorOpenContext owner, JavaProjectLayer project, File file, IEditableContent content, String name, int flags) {
      this.owner = owner;
      this.project = project;
      this.file = file;
      this.content = content;
      this.name = name;
      this.flags = flags;
   }

   public final void run() {
      IProperties domainProperties =
         this.owner
            .workspaceProject
            .getWorkspace()
            .getProperties(this.project.getDomain().toLowerCase());
      String relativeDirectory =
         FileUtils.getRelativeDirectory(
            new File(this.owner.workspaceProject.getPath()), this.file);
      // Backslashes become slashes so that the key always uses forward slashes; a relative
      // directory of src\a and a file named B.java give the key src/a/B.java.
      String relativePath = new File(relativeDirectory, this.file.getName()).getPath().replace('\\', '/');
      IProperties editorsProperties = domainProperties.getProperties("editors");
      IProperties editorProperties = editorsProperties.getProperties(relativePath, null);
      IEditor editor;
      // A null editor means nothing was opened, and in that case no problem list is added.
      if ((editor =
            this.owner.editorHost.openEditor(
               this.content, null, this.owner.workspaceProject, editorProperties, "java"))
         != null) {
         List problems = new ArrayList();
         problems.add(new CompilerProblem(this));
         editor.addProblemList(problems);
      }
   }
}

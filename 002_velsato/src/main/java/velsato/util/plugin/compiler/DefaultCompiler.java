/*
 * Copies the file behind each given content from the project into an output directory, keeping its
 * path relative to the input or "rsc" directory, and records a problem for each copy that fails.
 * Each compile call clears the problem map and replaces the result list, so getProblems and
 * getResultingFiles reflect only the latest call. Each copied output that exists is stamped with
 * its source's modification time, linked to its source, and marked read-only and temporary.
 */
package velsato.util.plugin.compiler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;

/**
 * Default implementation of the <code>ICompiler</code> < simply copies the
 * content.
 * 
 * @see ICompiler
 */
public class DefaultCompiler implements ICompiler {

	/**
	 * {@inheritDoc}
	 * @see velsato.util.plugin.compiler.ICompiler#getProblems()
	 */
	public HashMap getProblems() {
		return m_problems;
	}


  /**
   * {@inheritDoc}
   * @see velsato.util.plugin.compiler.ICompiler#getResultingFiles()
   */
  public List getResultingFiles() {
    return filelist;
  }
  
	/**
	 * {@inheritDoc}
	 * @see velsato.util.plugin.compiler.ICompiler#compile(velsato.util.project.IEditableContent[], velsato.util.project.Project, java.lang.String, java.lang.String)
	 */
	public boolean compile(IEditableContent[] in, Project project, String fromDirectory, String toDirectory) {
		/* Clear all compile error messages */
		m_problems.clear();
    File m_outtmp = new File(project.getPath(), toDirectory);
    File m_inputdir = new File(project.getPath(), fromDirectory);
    File m_resource = new File(project.getPath(), "rsc");
    filelist = new ArrayList();
    for (int i = 0; i < in.length; i++) {
      IEditableContent i_cont = in[i];
      /* walk up to the enclosing file content */
      while(!(i_cont instanceof FileContent)) {
        if (i_cont.getParent() != null) {
          i_cont = i_cont.getParent();
        } else {
          break;
        }
      }
      if (i_cont instanceof FileContent) {
        File projectFile = ((FileContent) i_cont).getFile();
        String relImg;
        // The input directory is tried before "rsc"; a file under neither is placed flat in the
        // output directory by name alone.
        if (m_inputdir.exists() && FileUtils.isParentOf(m_inputdir, projectFile)) {
          relImg = FileUtils.getRelativeFile(m_inputdir, projectFile);
        } else if (m_resource.exists() && FileUtils.isParentOf(m_resource, projectFile)) {
          relImg = FileUtils.getRelativeFile(m_resource, projectFile);  
        } else {
          relImg = projectFile.getName();
        }
        File outFile = new File(m_outtmp.toString(), relImg);
        try {
          // An output already equal to its source is left as it is, yet still counts as a result.
          if (!FileUtils.areEqual(projectFile, outFile)) {
            FileUtils.copyFile(projectFile, outFile);
          }
        } catch (final IOException e) {
          ArrayList messageList;
					(messageList = new ArrayList()).add(
									new IProblem() {

										public final String getMessage() {
											return e.getMessage();
										}
										public final IProblemPosition getPosition() {
											return new IProblemPosition(){
												public final String getString() {
													return "";
												}};
										}
										public final int getType() {
											return 1;
										}
										public final Object getData() {
											return null;
										}
										
									});
          // The problem is keyed by the output file and has type 1, which ProblemTable shows with
          // the error icon; continue skips the timestamp update and the result list.
          m_problems.put(outFile, messageList);
          continue;
        }
        // Reached only when the copy succeeded or was not needed.
        projectFile.setLastCompileTime(System.currentTimeMillis());
        // Only outputs present on disk are reported as results.
        if (outFile.exists()) {
          outFile.setCompilerModificationTime(projectFile.lastModified());
          outFile.setDepends(projectFile);
          outFile.setReadonly(true);
          outFile.setTemporary(true);
          filelist.add(outFile);
        }
      }
    }
    // True exactly when no copy failed.
    return m_problems.isEmpty();
  }

	/**
	 * Options are accepted but have no effect.
	 */
	public void setOptions(AbstractCompilerOption[] options) {
	}

	public HashMap m_problems = new HashMap();
  /**
   * Null until the first compile call.
   */
  public List filelist;
}

package velsato.util.plugin.compiler;

import java.util.HashMap;
import java.util.List;

import velsato.tools.MelodyEdit.EditProject;
import velsato.util.project.IEditableContent;

/**
 * A compiler compiles editable contents of a project to files in a
 * destination directory.
 *
 */
public interface ICompiler
{
    /**
     * Use getProblems() to get the table of problems ever found. 
     * Should be cleared in <code>compile()</code> method.
     * @return The table of problems the compiler found.
     */
    HashMap getProblems();
	/**
	 * Gets a list of all resulting files produced during compile process.
	 * Resulting in an empty, but not null list is accepted, too!
	 * @return List of files (type File).
	 */
    List getResultingFiles();

    /**
     * Compiles the given contents of the project.
     * The source and destination paths are relative to the project's
     * base directory.
     *
     * @return true on success, false on error.
     */
    boolean compile(IEditableContent[] objects, EditProject project, String srcFilePath, String dstFilePath);
    
    /**
     * Sets the compiler options. 
     */
    void setOptions(AbstractCompilerOption [] compilerOptions);
}

package velsato.util.plugin.compiler;

import java.util.HashMap;
import java.util.List;

import velsato.util.project.IEditableContent;
import velsato.util.project.Project;

/**
 * Interface which each <code>ICompiler</code> implementation has to
 * provide.
 *
 */
public interface ICompiler {

  /**
   * Returns a <code>HashMap</code> with the problems caused
   * by the compilation run.
   *
   * The key of the <code>HashMap</code> is the compiled file.
   * All the <code>IProblem</code>s caused by this file are
   * the value.
   *
   * @return a <code>HashMap</code> with the problems
   * @see velsato.util.plugin.compiler.IProblem
   */
  public HashMap getProblems();

  /**
   * Returns a <code>List</code> with the generated
   * resulting files.
   *
   * @return a <code>List</code> with the resulting files
   * @see velsato.util.file.File
   */
  public List getResultingFiles();

  /**
   * Executes the compilation with the given options and contents.
   *
   * The <code>IEditableContent</code>s will be compiled into the given
   * sub-directory of the <code>Project</code>.
   *
   * @param in array with the compiled <code>IEditableContent</code>s
   * @param project <code>Project</code>> to compile
   * @param fromDirectory the source directory
   * @param toDirectory the target directory
   * @return if the compilation finished successfully
   */
  public boolean compile(IEditableContent[] in, Project project, String fromDirectory, String toDirectory);

  /**
   * Sets the compiler options.
   *
   * @param options the options
   * @see velsato.util.plugin.compiler.AbstractCompilerOption
   */
  public void setOptions(AbstractCompilerOption[] options);
}

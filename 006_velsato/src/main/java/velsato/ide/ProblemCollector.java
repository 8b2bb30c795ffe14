/*
 * Gathers NetlistProblem entries into one list. addError and addWarning each build a problem with
 * a message, a severity, a line-and-path location and the current file. hasProblems reports
 * whether any problem has been added. Set file before adding, so that problems point to it.
 */
package velsato.ide;

import java.util.ArrayList;

import velsato.util.domain.netlist.NetlistLoadProblemLocation;
import velsato.util.domain.netlist.NetlistProblem;
import velsato.util.file.File;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.widgets.Shell;

public final class ProblemCollector
{
  public File file;
  /**
   * Holds the NetlistProblem objects in the order they were added.
   */
  public ArrayList problems;

  public ProblemCollector(Shell shell, String message)
  {
    ResourceBundleFactory.getResourceBundle("velsato.util");
    this.problems = new ArrayList();
  }

  public final void addError(String message, int line, String filePath)
  {
    NetlistProblem problem = new NetlistProblem();
    problem.setMessage(message);
    problem.setError();
    problem.setPosition(new NetlistLoadProblemLocation(line, filePath));
    // file is read at each add, so a problem keeps whatever file was set at that moment, or null
    // if none was set.
    problem.setFile(this.file);
    this.problems.add(problem);
  }

  public final void addWarning(String message, int line, String filePath)
  {
    NetlistProblem problem = new NetlistProblem();
    problem.setMessage(message);
    problem.setWarning();
    problem.setPosition(new NetlistLoadProblemLocation(line, filePath));
    problem.setFile(this.file);
    this.problems.add(problem);
  }

  public final boolean hasProblems()
  {
    return !this.problems.isEmpty();
  }
}

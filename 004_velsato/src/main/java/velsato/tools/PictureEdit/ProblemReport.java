package velsato.tools.PictureEdit;

import java.util.ArrayList;

import velsato.util.file.File;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.widgets.Shell;

/**
 * Collects error and warning problems for one file.
 */
public final class ProblemReport {
    // Root of refered file
    public File file;

    // List of problems
    public ArrayList problems;

    /**
     * Create report.
     *
     * @param parent   parent shell
     * @param homePath home path
     */
    public ProblemReport(Shell parent, String homePath) {
        // Load resource bundle
        ResourceBundleFactory.getResourceBundle("velsato.util");

        // Allocate list
        problems = new ArrayList();
    }

    /**
     * Add error message to problem report.
     *
     * @param message  message to add
     * @param row      row number
     * @param filepath file path
     */
    public final void addError(String message, int row,
                               String filepath) {
        // Allocate and add problem
        ReportedProblem problem = new ReportedProblem();
        // Row and file path become the problem's location. The report's own file is attached
        // separately.
        problem.setMessage(message);
        problem.setError();
        problem.setPosition(new ProblemLocation(row, filepath));
        // The file field is read when each problem is added, so set it before adding problems.
        problem.setFile(file);
        problems.add(problem);
    }

    /**
     * Add warning message to problem report.
     *
     * @param message  message to add
     * @param row      row number
     * @param filepath file path
     */
    public final void addWarning(String message, int row,
                                 String filepath) {
        // Allocate and add problem
        ReportedProblem problem = new ReportedProblem();
        problem.setMessage(message);
        problem.setWarning();
        problem.setPosition(new ProblemLocation(row, filepath));
        problem.setFile(file);
        problems.add(problem);
    }

    /**
     * Has report problems ?
     *
     * @return true if report has problems reported
     */
    public final boolean hasProblems() {
        // Warnings count as problems as well as errors.
        if (!problems.isEmpty()) return true;

        return false;
    }
}

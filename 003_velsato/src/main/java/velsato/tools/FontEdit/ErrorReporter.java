package velsato.tools.FontEdit;

import java.util.ArrayList;

import velsato.util.file.File;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.widgets.Shell;

/**
 * Implements bookkeeping for a list of error messages to be
 * shown to the user after reading in resources.
 */
public final class ErrorReporter {
    /**
     * Attached to each message when it is added, so set it before adding messages for a file.
     */
    public File file;
    
    public ArrayList messages;	
	
	/**
	 * Prepares for setting up a list of error messages.
	 * @param parent The parent shell for the error dialog.
	 * @param heading Dialog heading before the error with number of errors.
	 */
	public ErrorReporter(Shell parent, String heading) {
		ResourceBundleFactory.getResourceBundle("velsato.util");
		messages = new ArrayList();
	}

	public final void addError(String msg, int line, String obj) {
		FontProblem pm = new FontProblem();
		pm.setMessage(msg);
		pm.setError();
		// The line number and object name form the problem location.
		pm.setPosition(new ProblemLocation(line, obj));
		pm.setFile(file);
		messages.add(pm);
	}

	public final void addWarning(String msg, int line, String obj) {
		FontProblem pm = new FontProblem();
		pm.setMessage(msg);
		pm.setWarning();
		pm.setPosition(new ProblemLocation(line, obj));
		pm.setFile(file);
		messages.add(pm);
	}

	/**
	 * True once any error or warning has been added.
	 */
	public final boolean hasMessages() {
		if (messages.isEmpty()) {
			return false;
		}
		else {
			return true;
		}
	}

}

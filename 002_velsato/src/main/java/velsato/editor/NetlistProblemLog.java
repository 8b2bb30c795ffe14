/*
 * Collects netlist load errors and warnings as NetlistProblem entries in one list. Each entry
 * carries a message, a row, details and whatever the file field holds when it is added.
 * hasProblems reports whether the list holds any entry.
 */
package velsato.editor;

import java.util.ArrayList;

import velsato.util.domain.netlist.NetlistLoadProblemLocation;
import velsato.util.domain.netlist.NetlistProblem;
import velsato.util.file.File;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.widgets.Shell;

public final class NetlistProblemLog {

	public ArrayList problems;
	
	public File file;
	
	public NetlistProblemLog(Shell shell, String shortName) {

		ResourceBundleFactory.getResourceBundle("velsato.util");
		problems = new ArrayList();
	}
	
	public final void addError(String msg, int row, String details)
	{
		NetlistProblem problem = new NetlistProblem();
		problem.setMessage(msg);
		problem.setError();
		NetlistLoadProblemLocation netlistLoadProblemLocation = new NetlistLoadProblemLocation(row,
				details);
		problem.setPosition(netlistLoadProblemLocation);
		// The file is read at each add, so set it before adding problems that should point to it;
		// until then entries carry null.
		problem.setFile(file);
		
		problems.add(problem);
	}
	
	public final void addWarning(String msg, int row, String details)
	{
		NetlistProblem problem = new NetlistProblem();
		problem.setMessage(msg);
		problem.setWarning();
		NetlistLoadProblemLocation netlistLoadProblemLocation = new NetlistLoadProblemLocation(row,
				details);
		problem.setPosition(netlistLoadProblemLocation);
		problem.setFile(file);
		
		problems.add(problem);
	}
	public final boolean hasProblems() {
		
		if (!problems.isEmpty()) {
			
			return true; 
		}
		return false; 
	}

}// NetlistProblemLog

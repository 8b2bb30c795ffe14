/*
 * Extends the base view adapter with a public project that setProject stores without any checks.
 */
package velsato.framework.view;

import velsato.util.plugin.view.ViewException;
import velsato.util.project.Project;

public abstract class AbstractInternalViewAdapter extends AbstractViewAdapter {
	
	public Project m_project;
	
	
	public void setProject(Project project) throws ViewException {
		m_project = project;
	}
}

/*
 * Declares only a contract, with no behaviour of its own: editors are looked up by an
 * IEditableContent paired with its Project, views by an adapter or by a name within a Project, and
 * the project callbacks come from the two extended listener interfaces.
 */
package velsato.framework.frame;

import java.util.List;

import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.view.ICommonViewAdapter;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.IProjectListener;
import velsato.util.project.IProjectMessageListener;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;

/**
 * The host of the navigators: it opens and tracks the editors and views of the open projects,
 * and shows messages, warnings and errors to the user.
 */
public interface INavigatorManager extends IProjectListener, IProjectMessageListener {

	/**
	 * Takes, beyond the content and project, an IEditorReference, IProperties and a category,
	 * which showEditor below does without.
	 */
	public IEditor openEditor(IEditableContent content, IEditorReference ref, Project project,
			IProperties properties, String category);

	public IEditor showEditor(IEditableContent content, Project project);

	public IEditor getOpenEditor(IEditableContent content, Project project);

	/**
	 * Raw List: the signature leaves the element type open, as does getOpenProjects.
	 */
	public List getOpenEditors(Project project);

	public boolean isOpen(IEditableContent content, Project project);

	public boolean isModified(IEditableContent content, Project project);

	public Object openView(Project project, ICommonViewAdapter adapter);

	public ICommonViewAdapter getOpenView(String name, Project project);

	public void blockEditorFolderSelection(boolean blocked);

	public void restoreEditorFolderSelection(Project project);

	public List getOpenProjects();

	public void showProject(Project project);

	public void saveProject(Project project);

	public boolean closeProject(Project project);

	public void debug(Project project);

	public void pathsChanged();

	public boolean isValidNavigatorDomain(String domain);

	public void showDeviceBrowser();

	public boolean ask(String message);

	public void warning(String message, String detail, boolean block);

	public void error(String message, Throwable e);

	public void error(String message, String detail);

	/**
	 * Both the returned int and the style argument are plain ints whose values the interface does
	 * not define.
	 */
	public int showErrorList(String message, Project project, AbstractProjectLayer layer,
			Class projectType, int style);
}

/*
 * Specializes AbstractNewContentDialog: resources default to the path "rsc", other content keeps
 * the default from the base class, and the chosen file is wrapped in a FileContent bound to the
 * project layer, while createFileContent leaves the file untouched.
 */
package velsato.framework.view.editors.dialogs;

import java.io.File;

import velsato.editor.FormatInfo;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;

import org.eclipse.swt.widgets.Shell;

public class NewContentDialog extends AbstractNewContentDialog {

	private boolean m_isResource;

	public NewContentDialog(Shell shell, AbstractProjectLayer projectLayer, FormatInfo type, boolean isResource, File path) {
		super(shell,type,projectLayer, path);
		m_isResource = isResource;
	}
	
	
	/**
	 * Gets the default path name; resources use "rsc".
	 * @return default path name
	 */
	public String getDefaultPathName() {
		if(m_isResource) {
			return "rsc";
		}
		return super.getDefaultPathName();
	}


	/* (non-Javadoc)
	 * @see velsato.framework.view.editors.dialogs.AbstractNewContentDialog#createFileContent(java.io.File)
	 */
	public void createFileContent(File f) {
	}

	/* (non-Javadoc)
	 * @see velsato.framework.view.editors.dialogs.AbstractNewContentDialog#createEditableContent(java.io.File)
	 */
	public IEditableContent createEditableContent(File f) {	
		// Wraps the java.io.File in the project's own File type before building the content.
		return new FileContent(new velsato.util.file.File(f), m_projectLayer);
	}
}

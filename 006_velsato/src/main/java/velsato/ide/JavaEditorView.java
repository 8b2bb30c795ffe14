/*
 * An editor adapter for Java sources. It gives the editor's name, icon, resource path and
 * localized display name, opens a JavaMembersView as its view, and creates new files in the java
 * format category through a NewJavaFileDialog.
 */
package velsato.ide;

import velsato.editor.FormatInfo;

import java.io.File;

import velsato.framework.view.AbstractView;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;

import org.eclipse.swt.widgets.Shell;

/**
 * Adapter fuer den Java-Editor.
 */
public class JavaEditorView extends TextEditorAdapter {

	/*                                                            getName -> */
	@Override
	public String getName() {
		return ("Java Editor");
	}

	/*                                                        getIconName -> */
	@Override
	public String getIconName() {
		return ("source.gif");
	}

	@Override
	public String getResourcePath() {
		return ("velsato.ide.editors.javaeditor");
	}

	@Override
	public String getDisplayName() {
		return m_resourceBundle.getString("java.editor");
	}

	/**
	 * Instanziiert eine JavaMembersView-Instanz.
	 *
	 */
	@Override
	public AbstractView openInternal(IViewFrame frame)
			throws ViewException {
		// The view opened for this editor is a JavaMembersView that gets this adapter's
		// preferences.
		return new JavaMembersView(frame,preferences);
	}

	@Override
	public IEditableContent createEmptyContent(Object parentFrame,
			FormatInfo suggestedFileFormat,
			AbstractProjectLayer projectLayer,
			boolean saveInProject,
			IEditableContent lastNamespace,
			File targetDirectory) {

		// For formats in the "java" category, parentFrame must be a Shell, and saveInProject and
		// lastNamespace are not used. Any other format is handled by the superclass.
		if (suggestedFileFormat.getCategory().equals("java")) {
			NewJavaFileDialog nfd = new NewJavaFileDialog((Shell)parentFrame,
					projectLayer,
					targetDirectory);
			return nfd.createFile();
		} else {
			return super.createEmptyContent(parentFrame,
					suggestedFileFormat,
					projectLayer,
					saveInProject,
					lastNamespace,
					targetDirectory);
		}
	}

} /* End of class JavaEditorView */
/* ---------------------------------------------------------------- End --- */

/*
 * Opens a file with the program that the operating system associates with an extension, using
 * SWT's Program. The constructor looks that program up and keeps its icon, and it throws
 * EditorException when no program is registered. setContent then passes the file's absolute path
 * to Program.launch, after which this object keeps no link to the launched program. Most of the
 * other IEditor methods are empty or return fixed values such as null or true, so the host sees an
 * editor with no menus, no status items and nothing to save.
 */
package velsato.util.plugin.editor;

import java.util.List;

import velsato.tools.PictureEdit.EditorException;
import velsato.tools.PictureEdit.FileContent2;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.program.Program;

/**
 * Betriebssystem-Editor für Dateien (wo bekannt)
 */
public class OSFileEditor implements IEditor {
	/* Nachrichten */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory
			.getResourceBundle("velsato.util.plugin.editor");

	/* Image */
	private ImageStream icon;

	/* Bearbeiteter Inhalt */
	private IEditableContent m_stream;

	/* Referenz auf den Editor */
	private IEditorReference m_editorReference;

	/**
	 * Konstruktor
	 * 
	 * @param name
	 *            Name der zu ladenen Erweiterung
	 */
	public OSFileEditor(String name) throws EditorException {
		Program p;
		// findProgram returns null when the extension has no association, for example an unknown
		// "xyz". That case becomes EditorException, so no instance exists without an icon.
		if ((p = Program.findProgram(name)) != null) {
			// The program's image data is converted through ImageFactory under the "swt" tag and
			// returned later by getIcon.
			icon = ImageFactory.getImageStream(p.getImageData(), "swt");
		} else {
			throw new EditorException();
		}
	}

	public void setProperties(IProperties properties) {
	}

	public IEditorReference getEditorReference() {
		return m_editorReference;
	}

	public void setEditorReference(IEditorReference editorReference) {
		m_editorReference = editorReference;
	}

	public String getName() {
		return "";
	}

	public ImageStream getIcon() {
		return icon;
	}

	public Object open(Object newObject) throws ViewException {
		return null;
	}

	public void setContent(IEditableContent stream)
			throws UnsupportedContentException {

		// Content of any other type is ignored without an exception, so getContent keeps returning
		// the earlier content.
		if (!(stream instanceof FileContent2))
			return;

		/* Zu bearbeitenden Stream setzen */
		m_stream = stream;

		/* Start the file */
		Program.launch(((FileContent2) m_stream).getFile().getAbsolutePath());
	}

	public IEditableContent getContent() {
		return m_stream;
	}

	public Class getParentFrameType() {
		return null;
	}

	/**
	 * Closing is always allowed, because the launched program runs on its own and holds no state
	 * here.
	 */
	public boolean exit() {
		return true;
	}

	public void save() {
	}

	public IViewMenu[] getActions() {
		return null;
	}

	public void setProblemList(List problemList) {
	}

	public void addProblemList(List problemList) {
	}

	public void setMessageListener(IMessageListener messageListener) {
	}

	/**
	 * Returns true without doing any work, because no content is held in this editor.
	 */
	public boolean update() {
		return true;
	}

	public IStatusContributionItem[] getStatusContributionItems() {
		return null;
	}

	public void activated() {
	}

	public void deactivated() {
	}

	public void setMenu(Object menu) {

	}

	public void addEditorListener(IViewListener l) {
	}

	public void removeEditorListener(IViewListener l) {
	}

	public IMessageListener getMessageListener() {
		return null;
	}

	public void onViewEvent(ViewEvent evt) {
	}
}

package velsato.util.plugin.editor;

import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.List;
import java.util.Vector;

import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;

/**
 * This class implements the default functionality of an IEditor that the IDE shows in an AWT
 * frame of an editor tab (the font, picture and melody editors): it keeps the content, the
 * listeners and the IDE's references, and tells the IDE of changes, saves and the exit.<p>
 */
public abstract class AbstractFrameEditor implements IEditor {

	static {
		// AWT's GTK file dialog runs a GTK loop of its own thread, where SWT's windows in the IDE
		// refuse the events: the dialog dies and no file is chosen.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
	}

	public IEditableContent content;
	public IEditorReference editorReference;
	public IMessageListener messageListener;
	public IProperties properties;
	public Vector listeners = new Vector();

	/**
	 * The IDE puts the editor into an AWT frame.
	 */
	public Class getParentFrameType() {
		return Frame.class;
	}

	public IEditableContent getContent() {
		return content;
	}

	/**
	 * Returns the data of the content, or null when it has none: the IDE makes a new file with no
	 * bytes in it.
	 */
	protected InputStream openContent() throws IOException {
		if (content.isEmpty())
			return null;
		PushbackInputStream in = new PushbackInputStream(content.getInputStream());
		int first = in.read();
		if (first < 0) {
			in.close();
			return null;
		}
		in.unread(first);
		return in;
	}

	/**
	 * Tells the IDE that the content is changed (true) or saved (false).
	 */
	public void contentModified(boolean modified) {
		if (content != null)
			fireEvent(new EditorEvent(modified ? 65536 : 131072, content));
	}

	/**
	 * Asks the IDE whether a changed content is to be saved (meta 2); the IDE cancels the exit by
	 * clearing meta 1. Tells the IDE that the editor exited unless it was cancelled.
	 *
	 * @return false when the exit is cancelled.
	 */
	protected boolean closing(boolean modified) {
		ViewEvent event = new ViewEvent(4, content, modified ? 2 : 0);
		fireEvent(event);
		if (!event.isMeta(1))
			return false;
		fireEvent(new ViewEvent(8, content));
		listeners.clear();
		return true;
	}

	public void addEditorListener(IViewListener listener) {
		listeners.add(listener);
	}

	public void removeEditorListener(IViewListener listener) {
		listeners.remove(listener);
	}

	public void fireEvent(ViewEvent event) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((IViewListener) all[i]).onViewEvent(event);
	}

	public void activated() {
		fireEvent(new ViewEvent(1, null));
	}

	public void deactivated() {
		fireEvent(new ViewEvent(2, null));
	}

	public IEditorReference getEditorReference() {
		return editorReference;
	}

	public void setEditorReference(IEditorReference editorReference) {
		this.editorReference = editorReference;
	}

	public void setMessageListener(IMessageListener listener) {
		messageListener = listener;
	}

	public IMessageListener getMessageListener() {
		return messageListener;
	}

	public void setProperties(IProperties properties) {
		this.properties = properties;
	}

	/** The document is read once by setContent; there is nothing to update. */
	public boolean update() {
		return true;
	}

	public IStatusContributionItem[] getStatusContributionItems() {
		return null;
	}

	/** These editors have no problem lists. */
	public void setProblemList(List list) {
	}

	public void addProblemList(List list) {
	}

	/** These editors have their own tool bars, not an SWT menu. */
	public void setMenu(Object menu) {
	}

	public void onViewEvent(ViewEvent event) {
	}
}

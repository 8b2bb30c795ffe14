package velsato.util.plugin.editor.fontedit;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import velsato.tools.FontEdit.EditorContext;
import velsato.util.display.ImageStream;
import velsato.util.plugin.editor.EditorEvent;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

/**
 * The font editor as an IDE editor plug-in: the Main-Class of its jar. The IDE opens it for .jcfd
 * files in an AWT frame embedded in the editor tab.
 */
public final class FontEdit implements IEditor, ActionListener {

	/** The editor shown in the frame; null until open. */
	public EditorContext edit;
	public IEditableContent content;
	public IEditorReference editorReference;
	public IMessageListener messageListener;
	public IProperties properties;
	public Vector listeners = new Vector();
	public IViewMenu[] menus;

	public String getName() {
		return "FontEdit";
	}

	public ImageStream getIcon() {
		return ImageLoaderFactory.getImageLoader(FontEdit.class).getImageStream("fontedit.gif");
	}

	public Class getParentFrameType() {
		return Frame.class;
	}

	/** Puts the editor into the AWT frame that the IDE made for the tab. */
	public Object open(Object parentFrame) {
		Frame frame = (Frame) parentFrame;
		edit = new EditorContext(frame);
		edit.host = this;
		frame.setLayout(new BorderLayout());
		frame.add(edit, BorderLayout.CENTER);
		frame.validate();
		return frame;
	}

	/** Shows the font of the content; an empty content becomes a new font of the content's name. */
	public void setContent(IEditableContent content) throws UnsupportedContentException {
		this.content = content;
		String name = content.getName();
		try {
			edit.load(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name,
					EditorContext.readAll(content.getInputStream()));
		} catch (IOException e) {
			throw new UnsupportedContentException(e.getMessage(), e);
		}
	}

	public IEditableContent getContent() {
		return content;
	}

	/** Writes the font into the content and tells the IDE that it is saved. */
	public void save() {
		if (edit == null || edit.font == null || content == null) {
			return;
		}
		try {
			edit.write(content.getOutputStream());
			fire(new EditorEvent(131072, content));
		} catch (IOException e) {
			if (messageListener != null) {
				messageListener.showError(e.getMessage(), 0);
			}
		}
	}

	/** The editor's save button saves the content; a change of the font marks the content modified. */
	public void actionPerformed(ActionEvent event) {
		if ("save".equals(event.getActionCommand())) {
			save();
		} else if ("modified".equals(event.getActionCommand()) && content != null) {
			fire(new EditorEvent(65536, content));
		}
	}

	/**
	 * Asks the IDE to close the content (meta 2: it is modified, so the IDE offers to save); the
	 * IDE vetoes by clearing meta 1.
	 */
	public boolean exit() {
		ViewEvent closing = new ViewEvent(4, content, edit != null && edit.modified ? 2 : 0);
		fire(closing);
		if (!closing.isMeta(1)) {
			return false;
		}
		if (edit != null && edit.fontTable != null) {
			edit.fontTable.close();
		}
		fire(new ViewEvent(8, this));
		return true;
	}

	private void fire(ViewEvent event) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((IViewListener) all[i]).onViewEvent(event);
		}
	}

	public IViewMenu[] getActions() {
		if (menus == null) {
			ImageLoader images = ImageLoaderFactory.getImageLoader(FontEdit.class);
			menus = new IViewMenu[] { new FontEdit$FileMenu(this, images), new FontEdit$EditMenu(this, images) };
			for (int i = 0; i < menus.length; i++) {
				menus[i].setResourceBundle(ResourceBundleFactory.getResourceBundle(FontEdit.class));
				menus[i].setImageLoader(images);
			}
		}
		return menus;
	}

	public void addEditorListener(IViewListener listener) {
		listeners.add(listener);
	}

	public void removeEditorListener(IViewListener listener) {
		listeners.remove(listener);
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

	/** The font is read once by setContent; there is nothing to update. */
	public boolean update() {
		return true;
	}

	public IStatusContributionItem[] getStatusContributionItems() {
		return null;
	}

	public void setProblemList(List list) {
	}

	public void addProblemList(List list) {
	}

	public void setMenu(Object menu) {
	}

	public void activated() {
	}

	public void deactivated() {
	}

	public void onViewEvent(ViewEvent event) {
	}
}

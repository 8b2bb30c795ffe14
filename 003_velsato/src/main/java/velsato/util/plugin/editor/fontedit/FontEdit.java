package velsato.util.plugin.editor.fontedit;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;

import velsato.tools.FontEdit.EditorContext;
import velsato.util.display.ImageStream;
import velsato.util.plugin.editor.AbstractFrameEditor;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

/**
 * The font editor as an IDE editor plug-in: the Main-Class of its jar. The IDE opens it for .jcfd
 * files in an AWT frame embedded in the editor tab.
 */
public final class FontEdit extends AbstractFrameEditor implements ActionListener {

	/** The editor shown in the frame; null until open. */
	public EditorContext edit;
	public IViewMenu[] menus;

	public String getName() {
		return "FontEdit";
	}

	public ImageStream getIcon() {
		return ImageLoaderFactory.getImageLoader(FontEdit.class).getImageStream("fontedit.gif");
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
			InputStream in = openContent();
			edit.load(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name,
					in == null ? new byte[0] : EditorContext.readAll(in));
		} catch (IOException e) {
			throw new UnsupportedContentException(e.getMessage(), e);
		}
	}

	/** Writes the font into the content and tells the IDE that it is saved. */
	public void save() {
		if (edit == null || edit.font == null || content == null) {
			return;
		}
		try {
			edit.write(content.getOutputStream());
			contentModified(false);
		} catch (IOException e) {
			if (messageListener != null) {
				messageListener.showError(e.getMessage(), SWT.OK);
			}
		}
	}

	/** The editor's save button saves the content; a change of the font marks the content modified. */
	public void actionPerformed(ActionEvent event) {
		if ("save".equals(event.getActionCommand())) {
			save();
		} else if ("modified".equals(event.getActionCommand())) {
			contentModified(true);
		}
	}

	/**
	 * Asks the IDE to close the content (meta 2: it is modified, so the IDE offers to save); the
	 * IDE vetoes by clearing meta 1.
	 */
	public boolean exit() {
		if (!closing(edit != null && edit.modified)) {
			return false;
		}
		if (edit != null && edit.fontTable != null) {
			edit.fontTable.close();
		}
		return true;
	}

	public IViewMenu[] getActions() {
		if (menus == null) {
			ImageLoader images = ImageLoaderFactory.getImageLoader(FontEdit.class);
			menus = new IViewMenu[] { new FileMenu(this, images), new EditMenu(this, images) };
			for (int i = 0; i < menus.length; i++) {
				menus[i].setResourceBundle(ResourceBundleFactory.getResourceBundle(FontEdit.class));
				menus[i].setImageLoader(images);
			}
		}
		return menus;
	}
}

package velsato.util.plugin.editor.pictureedit;

import java.awt.Frame;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;

import velsato.tools.PictureEdit.PictureEditor;
import velsato.util.display.ImageStream;
import velsato.util.plugin.editor.EditorEvent;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoaderFactory;

/**
 * The picture editor as IDE editor plug-in, the Main-Class of its jar. The IDE hands it an AWT
 * frame in an editor tab, where the PictureEditor is laid out, and the JCIF content to edit;
 * saving writes the picture back into that content.
 */
public class PictureEdit implements IEditor
{
	static
	{
		// AWT's GTK file dialog runs a GTK loop of its own thread, where SWT's windows in the IDE
		// refuse the events: the dialog dies and no file is chosen.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
	}

	/** The editor in the tab; null until open and after exit. */
	public PictureEditor edit;

	public IEditableContent content;
	public IEditorReference editorReference;
	public IMessageListener messageListener;
	public IProperties properties;
	public List listeners = new Vector();
	public IViewMenu[] menus;

	public String getName()
	{
		return "PictureEdit";
	}

	public ImageStream getIcon()
	{
		return ImageLoaderFactory.getImageLoader("velsato.util.plugin.editor.pictureedit").getImageStream("pictureedit.gif");
	}

	/**
	 * The IDE puts the editor into an AWT frame.
	 */
	public Class getParentFrameType()
	{
		return Frame.class;
	}

	public Object open(Object parentFrame) throws ViewException, UnsupportedContentException
	{
		Frame frame = (Frame) parentFrame;
		edit = new PictureEditor(frame)
		{
			/** Saves into the IDE's content; a picture without content is saved as a file. */
			public void saveFile()
			{
				if (content != null)
					save();
				else
					super.saveFile();
			}

			/** The IDE marks the content as changed or saved. */
			public void setModified(boolean modified)
			{
				boolean changed = this.modified != modified;
				super.setModified(modified);
				if (changed && content != null)
					fireEvent(new EditorEvent(modified ? 65536 : 131072, content));
			}

			/** Closes the IDE's editor tab. */
			public void closeAll()
			{
				exit();
			}
		};
		if (content != null)
			load();
		frame.validate();
		return frame;
	}

	/**
	 * Shows the content. Empty content starts as a new picture.
	 */
	public void setContent(IEditableContent content) throws UnsupportedContentException
	{
		this.content = content;
		if (edit != null)
			load();
	}

	private void load() throws UnsupportedContentException
	{
		edit.name = content.getName();
		if (content.isEmpty())
		{
			edit.setModified(false);
			return;
		}
		try
		{
			// The IDE makes a new picture file with no bytes in it.
			PushbackInputStream in = new PushbackInputStream(content.getInputStream());
			try
			{
				int first = in.read();
				if (first < 0)
					edit.setModified(false);
				else
				{
					in.unread(first);
					edit.loadPicture(in);
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new UnsupportedContentException(e.getMessage(), e);
		}
	}

	public IEditableContent getContent()
	{
		return content;
	}

	/**
	 * Writes the picture into the content in the editor's JCIF format.
	 */
	public void save()
	{
		if (edit == null || content == null)
			return;
		try
		{
			OutputStream out = content.getOutputStream();
			try
			{
				edit.savePicture(out);
			}
			finally
			{
				out.close();
			}
			edit.pictureSaved();
		}
		catch (IOException e)
		{
			if (messageListener != null)
				messageListener.showError(e.getMessage(), SWT.OK);
		}
	}

	/**
	 * Asks the IDE whether a changed picture is to be saved; the IDE may cancel the exit.
	 */
	public boolean exit()
	{
		if (edit == null)
			return true;
		ViewEvent event = new ViewEvent(4, content, edit.modified ? 2 : 0);
		fireEvent(event);
		if (!event.isMeta(1))
			return false;
		edit = null;
		fireEvent(new ViewEvent(8, content));
		listeners.clear();
		return true;
	}

	public IViewMenu[] getActions()
	{
		if (menus == null)
			menus = new IViewMenu[] { new FileMenu(this), new EditMenu(this) };
		return menus;
	}

	public void addEditorListener(IViewListener listener)
	{
		listeners.add(listener);
	}

	public void removeEditorListener(IViewListener listener)
	{
		listeners.remove(listener);
	}

	public void fireEvent(ViewEvent event)
	{
		for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();)
			((IViewListener) it.next()).onViewEvent(event);
	}

	public void activated()
	{
		fireEvent(new ViewEvent(1, null));
	}

	public void deactivated()
	{
		fireEvent(new ViewEvent(2, null));
	}

	public IEditorReference getEditorReference()
	{
		return editorReference;
	}

	public void setEditorReference(IEditorReference editorReference)
	{
		this.editorReference = editorReference;
	}

	public void setMessageListener(IMessageListener listener)
	{
		messageListener = listener;
	}

	public IMessageListener getMessageListener()
	{
		return messageListener;
	}

	public void setProperties(IProperties properties)
	{
		this.properties = properties;
	}

	public boolean update()
	{
		return true;
	}

	public IStatusContributionItem[] getStatusContributionItems()
	{
		return null;
	}

	/** Pictures have no problem lists. */
	public void setProblemList(List list)
	{
	}

	public void addProblemList(List list)
	{
	}

	/** The picture editor has its own tool bar, not an SWT menu. */
	public void setMenu(Object menu)
	{
	}

	public void onViewEvent(ViewEvent event)
	{
	}
}

package velsato.util.plugin.editor.melodyedit;

import java.awt.Frame;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;

import velsato.tools.MelodyEdit.EditorFrame;
import velsato.tools.MelodyEdit.Melody;
import velsato.tools.MelodyEdit.MelodyException;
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
 * The melody editor as IDE editor plug-in, the Main-Class of its jar. The IDE hands it an AWT
 * frame in an editor tab, where the EditorFrame is laid out, and the iMelody content (.imy) to
 * edit; saving writes the melody back into that content.
 */
public class MelodyEdit implements IEditor
{
	/** The editor in the tab; null until open and after exit. */
	public EditorFrame edit;

	public IEditableContent content;
	public IEditorReference editorReference;
	public IMessageListener messageListener;
	public IProperties properties;
	public List listeners = new Vector();
	public IViewMenu[] menus;

	public String getName()
	{
		return "MelodyEdit";
	}

	public ImageStream getIcon()
	{
		return ImageLoaderFactory.getImageLoader("velsato.util.plugin.editor.melodyedit").getImageStream("melodyedit.gif");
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
		edit = new EditorFrame(frame)
		{
			/** Saves into the IDE's content; a melody without content is saved as a file. */
			public void saveDocument()
			{
				if (content != null)
					save();
				else
					super.saveDocument();
			}

			/** Save as writes the chosen file and the IDE's content. */
			public void saveFile()
			{
				super.saveFile();
				save();
			}

			/** A melody opened from another file replaces the one of the content. */
			public void openDocument()
			{
				Melody before = melody;
				super.openDocument();
				if (content != null && melody != before)
					setModified(true);
			}

			/** The IDE marks the content as changed or saved. */
			public void setModified(boolean modified)
			{
				boolean changed = this.modified != modified;
				super.setModified(modified);
				if (changed && content != null)
					fireEvent(new EditorEvent(modified ? 65536 : 131072, content));
			}
		};
		// The IDE's tab gives the frame its size only later; until then the note list would get
		// no room, which AWT fails to paint.
		frame.setSize(frame.getPreferredSize());
		frame.validate();
		if (content != null)
			load();
		return frame;
	}

	/**
	 * Shows the content. Empty content starts as a new melody named after it.
	 */
	public void setContent(IEditableContent content) throws UnsupportedContentException
	{
		this.content = content;
		if (edit != null)
			load();
	}

	private void load() throws UnsupportedContentException
	{
		if (content.isEmpty())
		{
			newMelody();
			return;
		}
		try
		{
			// The IDE makes a new melody file with no bytes in it.
			PushbackInputStream in = new PushbackInputStream(content.getInputStream());
			try
			{
				int first = in.read();
				if (first < 0)
					newMelody();
				else
				{
					in.unread(first);
					edit.setMelody(Melody.read(in), null);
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
		catch (MelodyException e)
		{
			throw new UnsupportedContentException(e.getMessage(), e);
		}
	}

	private void newMelody()
	{
		Melody melody = new Melody();
		melody.name = content.getName().replaceFirst("\\.imy$", "");
		melody.beat = edit.melody.beat;
		edit.setMelody(melody, null);
	}

	public IEditableContent getContent()
	{
		return content;
	}

	/**
	 * Writes the melody into the content as an iMelody file.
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
				edit.melody.write(out);
			}
			finally
			{
				out.close();
			}
			edit.setModified(false);
		}
		catch (IOException e)
		{
			if (messageListener != null)
				messageListener.showError(e.getMessage(), SWT.OK);
		}
	}

	/**
	 * Asks the IDE whether a changed melody is to be saved; the IDE may cancel the exit.
	 */
	public boolean exit()
	{
		if (edit == null)
			return true;
		// Meta 2: the melody is changed, the IDE asks to save it; cancelling there clears meta 1.
		ViewEvent event = new ViewEvent(4, content, edit.modified ? 2 : 0);
		fireEvent(event);
		if (!event.isMeta(1))
			return false;
		if (edit.synthesizer != null)
			edit.synthesizer.close();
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

	/** Melodies have no problem lists. */
	public void setProblemList(List list)
	{
	}

	public void addProblemList(List list)
	{
	}

	/** The melody editor has its own tool bar, not an SWT menu. */
	public void setMenu(Object menu)
	{
	}

	public void onViewEvent(ViewEvent event)
	{
	}
}

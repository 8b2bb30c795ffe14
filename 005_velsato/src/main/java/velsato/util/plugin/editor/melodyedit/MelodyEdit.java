package velsato.util.plugin.editor.melodyedit;

import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.SWT;

import velsato.tools.MelodyEdit.EditorFrame;
import velsato.tools.MelodyEdit.Melody;
import velsato.tools.MelodyEdit.MelodyException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.editor.AbstractFrameEditor;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.ViewException;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ImageLoaderFactory;

/**
 * The melody editor as IDE editor plug-in, the Main-Class of its jar. The IDE hands it an AWT
 * frame in an editor tab, where the EditorFrame is laid out, and the iMelody content (.imy) to
 * edit; saving writes the melody back into that content.
 */
public class MelodyEdit extends AbstractFrameEditor
{
	/** The editor in the tab; null until open and after exit. */
	public EditorFrame edit;

	public IViewMenu[] menus;

	public String getName()
	{
		return "MelodyEdit";
	}

	public ImageStream getIcon()
	{
		return ImageLoaderFactory.getImageLoader("velsato.util.plugin.editor.melodyedit").getImageStream("melodyedit.gif");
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
				if (changed)
					contentModified(modified);
			}
		};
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
		try
		{
			InputStream in = openContent();
			if (in == null)
			{
				newMelody();
				return;
			}
			try
			{
				edit.setMelody(Melody.read(in), null);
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
		if (!closing(edit.modified))
			return false;
		if (edit.synthesizer != null)
			edit.synthesizer.close();
		edit = null;
		return true;
	}

	public IViewMenu[] getActions()
	{
		if (menus == null)
			menus = new IViewMenu[] { new FileMenu(this), new EditMenu(this) };
		return menus;
	}
}

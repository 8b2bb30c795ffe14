package velsato.util.plugin.editor.pictureedit;

import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.SWT;

import velsato.tools.PictureEdit.PictureEditor;
import velsato.util.display.ImageStream;
import velsato.util.plugin.editor.AbstractFrameEditor;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.ViewException;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ImageLoaderFactory;

/**
 * The picture editor as IDE editor plug-in, the Main-Class of its jar. The IDE hands it an AWT
 * frame in an editor tab, where the PictureEditor is laid out, and the JCIF content to edit;
 * saving writes the picture back into that content.
 */
public class PictureEdit extends AbstractFrameEditor
{
	/** The editor in the tab; null until open and after exit. */
	public PictureEditor edit;

	public IViewMenu[] menus;

	public String getName()
	{
		return "PictureEdit";
	}

	public ImageStream getIcon()
	{
		return ImageLoaderFactory.getImageLoader("velsato.util.plugin.editor.pictureedit").getImageStream("pictureedit.gif");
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
				if (changed)
					contentModified(modified);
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
		try
		{
			InputStream in = openContent();
			if (in == null)
			{
				edit.setModified(false);
				return;
			}
			try
			{
				edit.loadPicture(in);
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
		if (!closing(edit.modified))
			return false;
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

package velsato.util.plugin.editor.pictureedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import velsato.tools.PictureEdit.PictureEditor;
import velsato.util.file.File;
import velsato.util.plugin.editor.EditorEvent;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.project.FileContent;

/**
 * The IDE's way into the picture editor: a .jcif content is shown in the frame of a tab, changed
 * and saved back into the content.
 */
public class PictureEditTest
{
	private final List frames = new ArrayList();

	@After
	public void tearDown()
	{
		for (int i = 0; i < frames.size(); i++)
			((Frame) frames.get(i)).dispose();
	}

	private Frame frame()
	{
		Frame frame = new Frame();
		frames.add(frame);
		return frame;
	}

	private static int[] pixels(PictureEditor e)
	{
		return e.picture.getRGB(0, 0, e.picture.getWidth(), e.picture.getHeight(), null, 0, e.picture.getWidth());
	}

	@Test
	public void jcifContentIsShownEditedAndSavedBack() throws Exception
	{
		java.io.File file = java.io.File.createTempFile("picture", ".jcif");
		file.deleteOnExit();
		PictureEditor author = new PictureEditor(frame());
		author.createPicture(20, 12, PictureEditor.MODE_FOUR_BIT);
		author.drawText("Hi", 1, 0, java.awt.Color.black);
		FileOutputStream out = new FileOutputStream(file);
		author.savePicture(out);
		out.close();

		final List events = new ArrayList();
		PictureEdit plugin = new PictureEdit();
		plugin.addEditorListener(new IViewListener()
		{
			public void onViewEvent(ViewEvent event)
			{
				// The IDE marks the tab as changed or saved only on editor events.
				if (event instanceof EditorEvent)
					events.add(new Integer(event.getType()));
			}
		});
		assertEquals(Frame.class, plugin.getParentFrameType());
		plugin.open(frame());
		plugin.setContent(new FileContent(new File(file.getPath()), null));
		assertArrayEquals(pixels(author), pixels(plugin.edit));

		PictureEditor.clear(plugin.edit);
		assertTrue(events.contains(new Integer(65536)));
		plugin.save();
		assertFalse(plugin.edit.modified);
		assertTrue(events.contains(new Integer(131072)));

		PictureEditor reader = new PictureEditor(frame());
		FileInputStream in = new FileInputStream(file);
		reader.loadPicture(in);
		in.close();
		assertArrayEquals(pixels(plugin.edit), pixels(reader));
	}

	@Test
	public void newEmptyJcifFileStartsANewPicture() throws Exception
	{
		java.io.File file = java.io.File.createTempFile("new", ".jcif");
		file.deleteOnExit();
		PictureEdit plugin = new PictureEdit();
		plugin.open(frame());
		plugin.setContent(new FileContent(new File(file.getPath()), null));
		assertFalse(plugin.edit.modified);
	}

	@Test
	public void menusCallTheEditor() throws Exception
	{
		PictureEdit plugin = new PictureEdit();
		plugin.open(frame());
		plugin.edit.createPicture(4, 4, PictureEditor.MODE_ONE_BIT);
		PictureEditor.clear(plugin.edit);
		EditMenu edit = (EditMenu) plugin.getActions()[1];
		((UndoAction) edit.getActions()[0]).run();
		assertEquals(0, plugin.edit.undoStack.size());
		assertEquals(1, plugin.edit.redoStack.size());
	}
}

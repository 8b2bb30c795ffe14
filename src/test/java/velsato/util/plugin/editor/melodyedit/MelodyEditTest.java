package velsato.util.plugin.editor.melodyedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import velsato.tools.MelodyEdit.Melody;
import velsato.util.file.File;
import velsato.util.plugin.editor.EditorEvent;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.project.FileContent;

/**
 * The IDE's way into the melody editor: a new .imy file has no bytes yet and is shown in the frame
 * of a tab; notes are written and saved into the content, and the content opens again with them.
 */
public class MelodyEditTest {

	@Test
	public void newImyContentIsWrittenSavedAndOpenedAgain() throws Exception {
		java.io.File file = java.io.File.createTempFile("tune", ".imy");
		file.deleteOnExit();
		// The editor keeps its settings in MelodyEdit.properties of the working directory.
		java.io.File settings = new java.io.File("MelodyEdit.properties");
		if (!settings.exists())
			settings.deleteOnExit();
		Frame frame = new Frame(), frame2 = new Frame();
		try {
			final List events = new ArrayList();
			MelodyEdit plugin = new MelodyEdit();
			plugin.addEditorListener(new IViewListener() {
				public void onViewEvent(ViewEvent event) {
					// The IDE marks the tab as changed or saved only on editor events.
					if (event instanceof EditorEvent)
						events.add(new Integer(event.getType()));
				}
			});
			plugin.open(frame);
			plugin.setContent(new FileContent(new File(file.getPath()), null));
			assertEquals(0, plugin.edit.melody.notes.size());
			plugin.edit.insertNotes(0, Melody.parseNotes("c2d2*5e1"));
			assertTrue(events.contains(new Integer(65536)));
			plugin.save();
			assertFalse(plugin.edit.modified);
			assertTrue(events.contains(new Integer(131072)));

			MelodyEdit again = new MelodyEdit();
			again.open(frame2);
			again.setContent(new FileContent(new File(file.getPath()), null));
			assertEquals("c2d2*5e1", Melody.formatNotes(again.edit.melody.notes));
			assertEquals(3, again.edit.noteList.getItemCount());
		} finally {
			frame.dispose();
			frame2.dispose();
		}
	}

	@Test
	public void melodyIsShownOnceTheFrameOfTheTabHasItsSize() throws Exception {
		java.io.File file = java.io.File.createTempFile("tune", ".imy");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), "BEGIN:IMELODY\r\nVERSION:1.2\r\nFORMAT:CLASS1.0\r\nMELODY:c2d2e2\r\nEND:IMELODY\r\n".getBytes());
		// The IDE's frame of an editor tab is 1x1 when the editor opens; the tab's size comes later.
		Frame frame = new Frame();
		try {
			frame.setUndecorated(true);
			frame.setBounds(0, 0, 1, 1);
			frame.setVisible(true);
			MelodyEdit plugin = new MelodyEdit();
			plugin.open(frame);
			plugin.setContent(new FileContent(new File(file.getPath()), null));
			assertTrue(plugin.edit.noteList.getHeight() >= 0);
			frame.setSize(400, 300);
			frame.validate();
			assertTrue(plugin.edit.noteList.getHeight() > 0);
			assertEquals(3, plugin.edit.noteList.getItemCount());
		} finally {
			frame.dispose();
		}
	}
}

package velsato.tools.MelodyEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EditorFrameTest {

	private Frame frame;
	private EditorFrame edit;

	@Before
	public void open() {
		// The editor keeps its settings in MelodyEdit.properties of the working directory.
		java.io.File settings = new java.io.File("MelodyEdit.properties");
		if (!settings.exists())
			settings.deleteOnExit();
		frame = new Frame();
		edit = new EditorFrame(frame);
	}

	@After
	public void close() {
		frame.dispose();
	}

	private String notes() {
		return Melody.formatNotes(edit.melody.notes);
	}

	@Test
	public void cutPasteDeleteUndoAndRedoChangeTheNotes() throws Exception {
		edit.insertNotes(0, Melody.parseNotes("c2d2e2"));
		edit.noteList.deselect(1);
		edit.noteList.deselect(2);
		edit.cut();
		assertEquals("d2e2", notes());
		edit.noteList.select(1);
		edit.paste();
		assertEquals("d2e2c2", notes());
		edit.delete();
		assertEquals("d2e2", notes());
		edit.undo();
		assertEquals("d2e2c2", notes());
		edit.redo();
		assertEquals("d2e2", notes());
	}

	@Test
	public void closingTheAboutDialogKeepsTheShowOnStartupChoice() {
		boolean shown = edit.settings.showOnStartup;
		AboutDialog dialog = new AboutDialog(edit, false);
		dialog.setShowOnStartup(!shown);
		dialog.confirm();
		assertEquals(!shown, edit.settings.showOnStartup);
	}

	@Test
	public void exportedSequenceHoldsEachNoteAtItsTick() throws Exception {
		edit.melody.beat = 120;
		edit.insertNotes(0, Melody.parseNotes("c2r2*5#d3"));
		Track track = edit.toSequence().getTracks()[0];
		Vector notes = new Vector();
		for (int i = 0; i < track.size(); i++) {
			MidiEvent event = track.get(i);
			if (event.getMessage() instanceof ShortMessage && ((ShortMessage) event.getMessage()).getData1() > 0)
				notes.add(((ShortMessage) event.getMessage()).getData1() + "@" + event.getTick());
		}
		// A quarter note is 480 ticks.
		assertEquals("[60@0, 60@480, 75@960, 75@1200]", notes.toString());
	}

	@Test
	public void closingTheNameDialogByItsWindowDoesNotConfirm() {
		new NameComposerDialog(frame, "new", "a", "b", true).accept();
		NameComposerDialog dialog = new NameComposerDialog(frame, "new", "", "", true);
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		assertFalse(NameComposerDialog.confirmed);
	}
}

package velsato.tools.MelodyEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;

public class MelodyTest {

	private static Melody read(String text) throws Exception {
		return Melody.read(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
	}

	@Test
	public void writtenMelodyReadsBackWithTheSameNotes() throws Exception {
		Melody melody = new Melody();
		melody.name = "Scale";
		melody.composer = "Me";
		melody.beat = 90;
		melody.notes = Melody.parseNotes("c2#d3.*5&e1r2*3b0:vibeon(a4;@2)");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		melody.write(out);

		Melody again = Melody.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("Scale", again.name);
		assertEquals("Me", again.composer);
		assertEquals(90, again.beat);
		assertEquals(Melody.formatNotes(melody.notes), Melody.formatNotes(again.notes));
		assertEquals(melody.notes.size(), again.notes.size());
		for (int i = 0; i < melody.notes.size(); i++)
			assertEquals(((Note) melody.notes.get(i)).getKey(), ((Note) again.notes.get(i)).getKey());
	}

	@Test
	public void lengthFollowsBeatDurationAndModifier() throws Exception {
		Vector notes = Melody.parseNotes("c2c0c3.c3:c2;");
		assertEquals(500, ((Note) notes.get(0)).getLength(120));
		assertEquals(2000, ((Note) notes.get(1)).getLength(120));
		assertEquals(375, ((Note) notes.get(2)).getLength(120));
		assertEquals(438, ((Note) notes.get(3)).getLength(120));
		assertEquals(333, ((Note) notes.get(4)).getLength(120));
	}

	@Test
	public void foldedLinesAreJoinedAndOtherHeadersKept() throws Exception {
		Melody melody = read("BEGIN:IMELODY\r\nVERSION:1.2\r\nSTYLE:S1\r\nMELODY:c2d2\r\n e2\r\nEND:IMELODY\r\n");
		assertEquals("c2d2e2", Melody.formatNotes(melody.notes));
		assertEquals("STYLE:S1", melody.headers.get(0));
	}

	@Test
	public void brokenFilesAndNotesAreRefused() throws Exception {
		String[] broken = { "MELODY:c2\r\nEND:IMELODY", "BEGIN:IMELODY\r\nMELODY:c2", "BEGIN:IMELODY\r\nBEAT:fast\r\nEND:IMELODY",
				"BEGIN:IMELODY\r\nMELODY:c9\r\nEND:IMELODY", "BEGIN:IMELODY\r\nMELODY:#r2\r\nEND:IMELODY",
				"BEGIN:IMELODY\r\nMELODY:x2\r\nEND:IMELODY" };
		for (int i = 0; i < broken.length; i++) {
			try {
				read(broken[i]);
				fail("read: " + broken[i]);
			} catch (MelodyException expected) {
			}
		}
	}
}

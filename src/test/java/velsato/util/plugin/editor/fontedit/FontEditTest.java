/*
 * Opens a .jcfd file through the FontEdit plugin on a frame, changes a pixel with a dispatched
 * mouse press, and saves. It records the types of the editor events the plugin sends. The file on
 * disk is then decoded again to see the edit. The font file and the settings store are prepared
 * before the plugin opens, and the finally block closes the font table and frame.
 */
package velsato.util.plugin.editor.fontedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import velsato.tools.FontEdit.ConfigProperties;
import velsato.tools.FontEdit.EditorContext;
import velsato.tools.FontEdit.FontDocument;
import velsato.tools.FontEdit.FontEditSettings;
import velsato.util.file.File;
import velsato.util.plugin.editor.EditorEvent;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.project.FileContent;

/**
 * The IDE's way into the font editor: a .jcfd content is shown in the frame of a tab, changed and
 * saved back into the content; the tab hears of both as editor events.
 */
public class FontEditTest {

	@Test
	public void jcfdContentIsShownEditedAndSavedBack() throws Exception {
		java.io.File file = java.io.File.createTempFile("font", ".jcfd");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// The blank 8-pixel font is on disk before setContent reads it.
		out.write(EditorContext.encode(new FontDocument("font", 8, 5, 1), EditorContext.DEFAULT_TYPE));
		out.close();

		java.io.File settings = java.io.File.createTempFile("fontedit", ".properties");
		settings.deleteOnExit();
		// The settings store points at a temporary file before the plugin opens the editor.
		FontEditSettings.setStore(new ConfigProperties(settings.getPath(), null, "test"));

		final List events = new ArrayList();
		FontEdit plugin = new FontEdit();
		plugin.addEditorListener(new IViewListener() {
			public void onViewEvent(ViewEvent event) {
				// Events that are not EditorEvents are stored as null, so the contains checks
				// below match only editor event types.
				events.add(event instanceof EditorEvent ? new Integer(event.getType()) : null);
			}
		});
		Frame frame = new Frame();
		try {
			plugin.open(frame);
			plugin.setContent(new FileContent(new File(file.getPath()), null));
			assertEquals(8, plugin.edit.font.glyphSize);

			// A press at (1,1) with no button mask, which the later check shows set pixel (0,0) of
			// 'A'.
			plugin.edit.canvas.dispatchEvent(new java.awt.event.MouseEvent(plugin.edit.canvas,
					java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			assertTrue(events.contains(new Integer(65536)));
			plugin.save();
			// Saving clears the modified flag.
			assertFalse(plugin.edit.modified);
			assertTrue(events.contains(new Integer(131072)));

			// The font is read back from the file itself, which shows that the save reached the
			// file behind the content.
			FontDocument saved = EditorContext.decode("font", EditorContext.readAll(new FileInputStream(file)));
			assertTrue(saved.glyphByCode('A').pixels[0][0]);
		} finally {
			// Runs even after a failed assertion, so the font table and frame are not left open.
			plugin.edit.fontTable.close();
			frame.dispose();
		}
	}
}

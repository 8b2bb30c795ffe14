package velsato.tools.FontEdit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The font editor as a user works it: a glyph is edited with the mouse and the tool bar.
 */
public class EditorContextTest {

	private Frame frame;
	private EditorContext editor;

	@Before
	public void setUp() throws Exception {
		File settings = File.createTempFile("fontedit", ".properties");
		settings.deleteOnExit();
		FontEditSettings.setStore(new ConfigProperties(settings.getPath(), null, "test"));
		frame = new Frame();
		editor = new EditorContext(frame);
		editor.showFont(new FontDocument("test", 8, 5, 1), EditorContext.DEFAULT_TYPE);
	}

	@After
	public void tearDown() {
		editor.fontTable.close();
		frame.dispose();
	}

	private void drag(int x0, int y0, int x1, int y1) {
		int cell = editor.cellSize;
		editor.canvas.dispatchEvent(new MouseEvent(editor.canvas, MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON1_DOWN_MASK, x0 * cell + 1, y0 * cell + 1, 1, false, MouseEvent.BUTTON1));
		editor.canvas.dispatchEvent(new MouseEvent(editor.canvas, MouseEvent.MOUSE_RELEASED, 0, 0,
				x1 * cell + 1, y1 * cell + 1, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void undoTakesBackTheLastEdit() {
		drag(1, 1, 1, 1);
		EditorContext.lineTool(editor);
		drag(0, 6, 5, 6);
		Glyph a = editor.font.selectedGlyph;
		assertTrue(a.pixels[3][6]);
		editor.undo();
		assertFalse(a.pixels[3][6]);
		assertTrue(a.pixels[1][1]);
	}

	@Test
	public void redoPutsBackWhatUndoTookBack() {
		drag(1, 1, 1, 1);
		editor.undo();
		editor.redoButton = new Button();
		new ActionDispatcher(editor).actionPerformed(new ActionEvent(editor.redoButton, ActionEvent.ACTION_PERFORMED, null));
		assertTrue(editor.font.selectedGlyph.pixels[1][1]);
	}

	@Test
	public void cutAndPasteMoveTheSelection() {
		drag(1, 1, 1, 1);
		editor.selectTool();
		drag(0, 0, 1, 1);
		assertEquals(new Rectangle(0, 0, 2, 2), editor.selection);
		editor.cut();
		Glyph a = editor.font.selectedGlyph;
		assertFalse(a.pixels[1][1]);
		drag(4, 4, 5, 5);
		editor.paste();
		assertTrue(a.pixels[5][5]);
	}

	@Test
	public void letterToolDrawsTheGlyphsCharacter() {
		frame.add(editor);
		frame.pack();
		EditorContext.textTool(editor);
		drag(0, 0, 0, 0);
		int set = 0;
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				set += editor.font.selectedGlyph.pixels[x][y] ? 1 : 0;
			}
		}
		// the letter's strokes, not the whole square
		assertTrue(set > 0 && set < 64);
	}

	@Test
	public void flipRotateAndMirrorMoveThePixels() {
		drag(1, 2, 1, 2);
		Glyph a = editor.font.selectedGlyph;
		editor.flipHorizontal();
		assertTrue(a.pixels[6][2]);
		EditorContext.rotate(editor);
		assertTrue(a.pixels[5][6]);
		a.setStartRow(2);
		a.setEndRow(4);
		EditorContext.toggleMirror(editor);
		drag(0, 0, 0, 0);
		assertTrue(a.pixels[0][0]);
		assertTrue(a.pixels[7][0]);
		// drawing at the right edge widens the glyph's columns
		assertArrayEquals(new int[] { 0, 7 }, new int[] { a.startRow, a.endRow });
	}

	@Test
	public void fontBuiltInBoldRecordsItsPointSize() {
		frame.add(editor);
		frame.pack();
		Vector ranges = new Vector();
		ranges.add(new IntRange('A', 'A'));
		FontDocument built = new FontGlyphBuilder(editor.canvas, new Font("Dialog", Font.PLAIN, 12), ranges)
				.buildBitmap(12, Font.BOLD, true);
		assertEquals(12, built.pointSize);
	}
}

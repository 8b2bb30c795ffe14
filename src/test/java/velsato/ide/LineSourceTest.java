/*
 * Each test puts text into a LineSource editor in a fresh shell and drives the editor's own
 * methods. These cover replaceAll with case and whole-word options, and search forwards and
 * backwards with wrap-around. They also cover undo and redo of a new line, and indentLines over a
 * selection.
 */
package velsato.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import velsato.framework.view.ViewFrameComposite;
import velsato.util.plugin.view.IViewFrame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The IDE's text editor: find and replace, undo of the recorded edits with the copied
 * indentation of a new line, and Tab / Shift-Tab on selected lines.
 */
public class LineSourceTest {

	private Shell shell;
	private LineSource editor;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
		ViewFrameComposite frame = new ViewFrameComposite(shell, SWT.NONE);
		editor = new LineSource((IViewFrame) frame.getEditorFrame(), null);
	}

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void replaceAllHonoursCaseAndWholeWords() {
		editor.editorWidget.setText("int i; Int ii; int x; print");
		editor.setSearchPhrase("int");
		editor.setReplacePhrase("long");
		editor.setMatchWord(true);
		editor.setCaseSensitive(true);
		// Case-sensitive whole words: "int" twice; "Int" differs in case, and "ii" and "print"
		// contain no whole word "int".
		assertEquals(2, editor.replaceAll());
		assertEquals("long i; Int ii; long x; print", editor.editorWidget.getText());
		editor.setCaseSensitive(false);
		// With case ignored, "Int" now matches, while the "long" already written does not, so just
		// one more replacement is made.
		assertEquals(1, editor.replaceAll());
		assertEquals("long i; long ii; long x; print", editor.editorWidget.getText());
	}

	@Test
	public void searchSelectsTheNextMatchAndWrapsAround() {
		editor.editorWidget.setText("ab cab ab");
		editor.setSearchPhrase("ab");
		// The caret at 1 lies inside the first "ab", so the next match starts at 4, inside "cab".
		editor.editorWidget.setSelection(1);
		assertTrue(editor.search(false));
		assertEquals(4, editor.editorWidget.getSelection().x);
		assertTrue(editor.search(false));
		assertEquals(7, editor.editorWidget.getSelection().x);
		assertTrue(editor.search(false));
		// After the last match at 7 the forward search wraps to the start.
		assertEquals(0, editor.editorWidget.getSelection().x);
		// Searching backwards from the match at 0 wraps to the last match at 7.
		assertTrue(editor.search(true));
		assertEquals(7, editor.editorWidget.getSelection().x);
		editor.setSearchPhrase("xy");
		assertFalse(editor.search(false));
	}

	@Test
	public void undoTakesBackANewLineWithItsIndentation() {
		editor.editorWidget.setText("\tfoo");
		// Enter at the end of the line: the new line gets the indentation of the old one.
		editor.editorWidget.replaceTextRange(4, 0, editor.editorWidget.getLineDelimiter());
		assertEquals("\tfoo" + editor.editorWidget.getLineDelimiter() + "\t", editor.editorWidget.getText());
		// A single undo removes the delimiter and the copied tab together, so both count as one
		// recorded edit.
		editor.undo();
		assertEquals("\tfoo", editor.editorWidget.getText());
		editor.redo();
		assertEquals("\tfoo" + editor.editorWidget.getLineDelimiter() + "\t", editor.editorWidget.getText());
	}

	@Test
	public void tabIndentsAndShiftTabOutdentsTheSelectedLines() {
		editor.editorWidget.setText("a\nb\nc");
		// Range 0 to 3 covers "a\nb" and ends on line b, so lines a and b are indented and c is
		// not.
		editor.editorWidget.setSelection(0, 3);
		assertTrue(editor.indentLines(false));
		assertEquals("\ta\n\tb\nc", editor.editorWidget.getText());
		assertTrue(editor.indentLines(true));
		assertEquals("a\nb\nc", editor.editorWidget.getText());
		// A Tab without a selection over several lines is typed as a tab.
		editor.editorWidget.setSelection(1);
		// A plain caret returns false, leaving the Tab to be typed as a character.
		assertFalse(editor.indentLines(false));
	}
}

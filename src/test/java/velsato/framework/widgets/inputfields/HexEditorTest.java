/*
 * Drives a HexEditor holding three bytes the way a user does. A key press on its table opens an
 * inline text cell, the second digit is inserted into that cell, and the key release commits the
 * byte. A recording verify listener captures every change, so the tests can check overwrite and
 * insert mode. They also check that a listener clearing doit blocks the edit and leaves the edit
 * index where it was.
 */
package velsato.framework.widgets.inputfields;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HexEditorTest {

	private Shell shell;
	private HexEditor editor;
	/**
	 * One entry per verified change, written as start-end:text, in the order the editor reported
	 * them.
	 */
	private final List changes = new ArrayList();

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
		editor = new HexEditor(shell, SWT.BORDER);
		editor.setBytes(new byte[] { 0x10, 0x20, 0x30 });
		editor.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				changes.add(e.start + "-" + e.end + ":" + e.text);
			}
		});
	}

	@After
	public void close() {
		shell.dispose();
	}

	/** Types two hex digits at the edit index, as the user does. */
	private void type(char first, char second) {
		// Depends on the editor's widget tree: the table is its first child, and while editing,
		// the text field is the first child of the table's first child composite; another layout
		// makes these casts fail.
		Table table = (Table) editor.getChildren()[0];
		Event key = new Event();
		key.character = first;
		table.notifyListeners(SWT.KeyDown, key);
		Text text = (Text) ((Composite) table.getChildren()[0]).getChildren()[0];
		text.insert(String.valueOf(second));
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	@Test
	public void typedBytesOverwriteOrInsertAtTheEditIndex() {
		editor.setEditIndex(1);
		type('4', '1');
		assertArrayEquals(new byte[] { 0x10, 0x41, 0x30 }, editor.getBytes());
		// Overwriting the byte at index 1 moves the edit index on to 2.
		assertEquals(2, editor.getEditIndex());
		editor.setMode(HexEditor.MODE_INSERT);
		type('0', 'a');
		assertArrayEquals(new byte[] { 0x10, 0x41, 0x0a, 0x30 }, editor.getBytes());
		// Overwrite reports range 1-2 with "A", which is 0x41 as a character; insert reports the
		// empty range 2-2 with "\n", which is 0x0a, so the change text holds one character per
		// byte.
		assertEquals("[1-2:A, 2-2:\n]", changes.toString());
		assertEquals("\u0010A\n0", editor.getText());
	}

	@Test
	public void aVerifyListenerCanRefuseAChange() {
		editor.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.doit = false;
			}
		});
		type('f', 'f');
		assertArrayEquals(new byte[] { 0x10, 0x20, 0x30 }, editor.getBytes());
		// The refused change neither alters the bytes nor advances the edit index from 0.
		assertEquals(0, editor.getEditIndex());
	}
}

package velsato.framework.widgets.inputfields;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Shows bytes as a hex dump, 16 a line: the offset, the bytes in hex and as characters. The byte
 * at the edit index is marked. In an editable editor the user types over that byte (or inserts
 * one, in MODE_INSERT) in an ItemEditor placed on its cell; two hex digits make a byte.
 * <p>
 * Verify listeners get each change the user makes before it is applied: event.text holds the new
 * bytes as characters (ISO-8859-1), event.start and event.end the byte range they replace, and
 * doit = false drops the change. Selection listeners hear when the user moves the edit index,
 * with the index in event.detail. Text is handled as bytes, one character a byte (ISO-8859-1).
 */
public class HexEditor extends Composite {

	public static final int MODE_OVERWRITE = 0;
	public static final int MODE_INSERT = 1;

	private static final int BYTES_PER_LINE = 16;

	private static final String CHARSET = "ISO-8859-1";

	private final Table table;

	private byte[] data = new byte[0];

	private int editIndex;

	private int mode = MODE_OVERWRITE;

	private boolean editable = true;

	private ItemEditor itemEditor;

	private final List verifyListeners = new ArrayList();

	private final List selectionListeners = new ArrayList();

	public HexEditor(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		table = new Table(this, style | SWT.VIRTUAL | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setFont(JFaceResources.getTextFont());
		table.setHeaderVisible(true);
		GC gc = new GC(table);
		int digit = gc.stringExtent("0").x;
		gc.dispose();
		new TableColumn(table, SWT.LEFT).setWidth(digit * 8 + 12);
		for (int i = 0; i < BYTES_PER_LINE; i++) {
			TableColumn column = new TableColumn(table, SWT.CENTER);
			column.setText(Integer.toHexString(i).toUpperCase());
			column.setWidth(digit * 2 + 12);
		}
		new TableColumn(table, SWT.LEFT).setWidth(digit * BYTES_PER_LINE + 12);

		table.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				fillLine(item, table.indexOf(item));
			}
		});
		table.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				Point point = new Point(event.x, event.y);
				TableItem item = table.getItem(point);
				if (item == null)
					return;
				for (int column = 1; column <= BYTES_PER_LINE; column++) {
					if (item.getBounds(column).contains(point)) {
						moveTo(table.indexOf(item) * BYTES_PER_LINE + column - 1, true);
						openEditor(null);
						return;
					}
				}
			}
		});
		table.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				int step = 0;
				switch (event.keyCode) {
				case SWT.ARROW_LEFT:	step = -1; break;
				case SWT.ARROW_RIGHT:	step = 1; break;
				case SWT.ARROW_UP:		step = -BYTES_PER_LINE; break;
				case SWT.ARROW_DOWN:	step = BYTES_PER_LINE; break;
				default:
					// A hex digit typed on the table starts editing the marked byte.
					if (Character.digit(event.character, 16) >= 0) {
						event.doit = false;
						openEditor(String.valueOf(event.character));
					}
					return;
				}
				event.doit = false;
				moveTo(editIndex + step, true);
			}
		});
		refresh();
	}

	/**
	 * Fills one line of the table: offset, hex bytes and characters; the byte at the edit index
	 * gets the selection colors.
	 */
	private void fillLine(TableItem item, int line) {
		int start = line * BYTES_PER_LINE;
		item.setText(0, hex(start, 8));
		StringBuffer chars = new StringBuffer();
		for (int i = 0; i < BYTES_PER_LINE; i++) {
			int index = start + i;
			if (index < data.length) {
				int value = data[index] & 0xff;
				item.setText(i + 1, hex(value, 2));
				chars.append(value >= 0x20 && value < 0x7f ? (char) value : '.');
			}
			if (index == editIndex) {
				item.setBackground(i + 1, getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				item.setForeground(i + 1, getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			}
		}
		item.setText(BYTES_PER_LINE + 1, chars.toString());
	}

	private static String hex(int value, int digits) {
		String text = "0000000" + Integer.toHexString(value).toUpperCase();
		return text.substring(text.length() - digits);
	}

	/**
	 * Shows the data again. One line more than the data fills is shown, so that the position
	 * after the last byte can be edited (appended to).
	 */
	private void refresh() {
		closeEditor();
		if (editIndex > data.length)
			editIndex = data.length;
		table.setItemCount(data.length / BYTES_PER_LINE + 1);
		table.clearAll();
	}

	/**
	 * Moves the edit index (kept within 0..length) and shows its line. A move by the user is
	 * told to the selection listeners.
	 */
	private void moveTo(int index, boolean notify) {
		index = Math.max(0, Math.min(index, data.length));
		int oldLine = editIndex / BYTES_PER_LINE;
		editIndex = index;
		int line = index / BYTES_PER_LINE;
		table.clear(oldLine);
		table.clear(line);
		table.setSelection(line);
		table.showItem(table.getItem(line));
		if (notify) {
			Event event = new Event();
			event.widget = this;
			event.detail = index;
			SelectionEvent selectionEvent = new SelectionEvent(event);
			Object[] listeners = selectionListeners.toArray();
			for (int i = 0; i < listeners.length; i++)
				((SelectionListener) listeners[i]).widgetSelected(selectionEvent);
		}
	}

	/**
	 * Opens an ItemEditor on the byte at the edit index, holding the given digits or else the
	 * byte's value. Nothing opens when the editor is not editable.
	 */
	private void openEditor(String digits) {
		closeEditor();
		if (!editable)
			return;
		int line = editIndex / BYTES_PER_LINE;
		final ItemEditor editor = new ItemEditor(table, this);
		itemEditor = editor;
		TableEditor tableEditor = new TableEditor(table);
		tableEditor.grabHorizontal = true;
		tableEditor.grabVertical = true;
		tableEditor.setEditor(editor, table.getItem(line), editIndex % BYTES_PER_LINE + 1);
		if (digits == null)
			digits = editIndex < data.length ? hex(data[editIndex] & 0xff, 2) : "";
		editor.setText(digits);
		editor.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				for (int i = 0; i < event.text.length(); i++) {
					if (Character.digit(event.text.charAt(i), 16) < 0)
						event.doit = false;
				}
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				// Two digits make a byte; editing goes on with the next one.
				if (!editor.isDisposed() && editor.getText().length() == 2)
					commit(editor, true);
			}
		});
		editor.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				switch (event.detail) {
				case SWT.TRAVERSE_RETURN:
				case SWT.TRAVERSE_TAB_NEXT:
					event.doit = false;
					commit(editor, event.detail == SWT.TRAVERSE_TAB_NEXT);
					break;
				case SWT.TRAVERSE_ESCAPE:
					event.doit = false;
					closeEditor();
					table.setFocus();
					break;
				}
			}
		});
		editor.setFocus();
	}

	private void closeEditor() {
		if (itemEditor != null && !itemEditor.isDisposed())
			itemEditor.dispose();
		itemEditor = null;
	}

	/**
	 * Writes the byte typed in the editor at the edit index (over it, or before it in
	 * MODE_INSERT), moves on by one and, if asked, edits the next byte.
	 */
	private void commit(ItemEditor editor, boolean next) {
		String digits = editor.getText();
		closeEditor();
		table.setFocus();
		if (digits.length() == 0)
			return;
		byte[] value = { (byte) Integer.parseInt(digits, 16) };
		int end = mode == MODE_INSERT || editIndex >= data.length ? editIndex : editIndex + 1;
		if (replace(editIndex, end, value)) {
			moveTo(editIndex + 1, true);
			if (next)
				openEditor(null);
		}
	}

	/**
	 * Replaces the bytes start..end by the given bytes, once the verify listeners agree; they may
	 * also change the text put in.
	 */
	private boolean replace(int start, int end, byte[] bytes) {
		Event event = new Event();
		event.widget = this;
		event.start = start;
		event.end = end;
		event.text = toText(bytes);
		event.doit = true;
		VerifyEvent verifyEvent = new VerifyEvent(event);
		Object[] listeners = verifyListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((VerifyListener) listeners[i]).verifyText(verifyEvent);
		if (!verifyEvent.doit)
			return false;
		bytes = toBytes(verifyEvent.text);
		byte[] result = new byte[data.length - (end - start) + bytes.length];
		System.arraycopy(data, 0, result, 0, start);
		System.arraycopy(bytes, 0, result, start, bytes.length);
		System.arraycopy(data, end, result, start + bytes.length, data.length - end);
		data = result;
		refresh();
		return true;
	}

	private static String toText(byte[] bytes) {
		try {
			return new String(bytes, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] toBytes(String text) {
		try {
			return text.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adds bytes at the end and shows the last line.
	 */
	public void append(byte[] bytes) {
		byte[] result = new byte[data.length + bytes.length];
		System.arraycopy(data, 0, result, 0, data.length);
		System.arraycopy(bytes, 0, result, data.length, bytes.length);
		data = result;
		refresh();
		table.showItem(table.getItem(table.getItemCount() - 1));
	}

	public void append(String text) {
		append(toBytes(text));
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void addVerifyListener(VerifyListener listener) {
		verifyListeners.add(listener);
	}

	/**
	 * Key and mouse events happen on the table inside, so the listeners are added there.
	 */
	public void addKeyListener(KeyListener listener) {
		table.addKeyListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		table.addMouseListener(listener);
	}

	public byte[] getBytes() {
		byte[] copy = new byte[data.length];
		System.arraycopy(data, 0, copy, 0, data.length);
		return copy;
	}

	public void setBytes(byte[] buffer) {
		data = new byte[buffer.length];
		System.arraycopy(buffer, 0, data, 0, buffer.length);
		refresh();
	}

	public String getText() {
		return toText(data);
	}

	public void setText(String text) {
		setBytes(toBytes(text));
	}

	public int getEditIndex() {
		return editIndex;
	}

	public void setEditIndex(int index) {
		moveTo(index, false);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		if (!editable)
			closeEditor();
	}

	public void setGridVisible(boolean show) {
		table.setLinesVisible(show);
	}

	/**
	 * Scrolls the given line (of 16 bytes) to the top.
	 */
	public void setTopIndex(int line) {
		table.setTopIndex(line);
	}

	/**
	 * The in-place editor of one byte: a text field of two hex digits. Listeners added to it hear
	 * the events of the text field with the item editor as their widget.
	 */
	public static class ItemEditor extends Composite {

		/**
		 * Cleared while the text is set by the program, so the verify listeners don't see it.
		 */
		public boolean forwardVerifyEvent = true;

		private final Text text;

		ItemEditor(Composite parent, HexEditor hexEditor) {
			super(parent, SWT.NONE);
			setLayout(new FillLayout());
			text = new Text(this, SWT.SINGLE);
			text.setTextLimit(2);
			text.setFont(parent.getFont());
			text.addFocusListener(new ItemEditorFocusAdapter(this, hexEditor));
		}

		public void addKeyListener(KeyListener listener) {
			text.addKeyListener(new ItemEditorKeyListener(this, listener));
		}

		public void addTraverseListener(TraverseListener listener) {
			text.addTraverseListener(new ItemEditorTraverseListener(this, listener));
		}

		public void addVerifyListener(VerifyListener listener) {
			text.addVerifyListener(new ItemEditorVerifyListener(this, listener));
		}

		public String getText() {
			return text.getText();
		}

		/**
		 * Sets the text with the caret after it.
		 */
		public void setText(String value) {
			forwardVerifyEvent = false;
			text.setText(value);
			forwardVerifyEvent = true;
			text.setSelection(value.length());
		}

		public boolean setFocus() {
			return text.setFocus();
		}
	}
}

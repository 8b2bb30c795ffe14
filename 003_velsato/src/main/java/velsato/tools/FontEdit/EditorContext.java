package velsato.tools.FontEdit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The font editor: a tool bar, the canvas that shows the selected glyph of the font enlarged, and
 * a status line. The glyph is picked in the font table window. One ActionDispatcher listener serves
 * all tool bar buttons.
 */
public final class EditorContext extends Panel {

	/** Tools of the canvas. */
	public static final int TOOL_SELECT = 0, TOOL_MOVE = 1, TOOL_DRAW = 2, TOOL_TEXT = 3, TOOL_LINE = 4, TOOL_RECT = 5;

	/** The .jcfd font type written on save: 2 is the 8-bit tree format. */
	public static final int DEFAULT_TYPE = 2;

	/** Frame the editor is shown in; it also owns the dialogs and the font table. */
	public Frame frame, owner;
	public FontSettings settings = new FontSettings();
	/** Last position of the font table window; -1,-1 centres it on the owner. */
	public Point windowPosition = new Point(-1, -1);

	/**
	 * The plug-in that hosts this editor in the IDE, or null when it works on files alone. It gets
	 * the command "save" for the save button and "modified" (id 1) or "saved" (id 0) when the font
	 * changes or is written.
	 */
	public ActionListener host;
	public FontDocument font;
	public File file;
	public int fileType = DEFAULT_TYPE;
	public boolean modified;

	public FontTableFrame fontTable;
	public GlyphCanvas canvas = new GlyphCanvas();
	public ProgressCanvas statusBar = new ProgressCanvas(24, false);
	public State state = new State();

	public Button saveButton, newButton, openButton, undoButton, redoButton, cutButton, copyButton, pasteButton,
			deleteButton, selectAllButton, zoomInButton, zoomOutButton, fitButton, actualSizeButton, refreshButton,
			gridOnButton, gridOffButton, snapButton, rulerButton, rotateButton, flipHorizontalButton,
			flipVerticalButton, mirrorButton, selectToolButton, moveToolButton, drawToolButton, textToolButton,
			lineToolButton, rectToolButton, repaintButton, resetButton, pageButton, brush1Button, brush2Button,
			brush3Button, eraserButton;
	/** Menu items that share the listener with their buttons; the AWT editor has no menu bar of its own. */
	public MenuItem gridOnMenuItem, gridOffMenuItem, snapMenuItem, rotateMenuItem;

	/** Size of one glyph pixel on the canvas. */
	public int cellSize;
	public boolean gridVisible = true, snap, ruler = true, mirror;
	public int tool = TOOL_DRAW;
	/** Brush size in glyph pixels, and whether the brush sets (true) or clears pixels. */
	public int brush;
	public boolean color;
	/** Selected area of the glyph, in glyph pixels, or null. */
	public Rectangle selection;
	/** Pixels last cut or copied, shared by all editors. */
	public static boolean[][] clipboard;

	public EditorContext(Frame frame) {
		this.frame = frame;
		this.owner = frame;
		if (FontEditSettings.getStore() == null) {
			FontEditSettings.setStore(null);
		}
		cellSize = 16 * FontEditSettings.getInt("fonted.zoom", 1);
		brush = FontEditSettings.getInt("fonted.toolpanel.brush", 1);
		color = FontEditSettings.getBoolean("fonted.toolpanel.color", true);
		Glyph.setHistoryLimit(FontEditSettings.getInt("fonted.undos", 5));

		setLayout(new BorderLayout());
		Panel toolBar = new Panel(new WrapLayout(2));
		ActionDispatcher listener = new ActionDispatcher(this);
		saveButton = addButton(toolBar, "toolbar.save", listener);
		newButton = addButton(toolBar, "toolbar.new", listener);
		openButton = addButton(toolBar, "toolbar.open", listener);
		undoButton = addButton(toolBar, "toolbar.undo", listener);
		cutButton = addButton(toolBar, "toolbar.cut", listener);
		copyButton = addButton(toolBar, "toolbar.copy", listener);
		pasteButton = addButton(toolBar, "toolbar.paste", listener);
		deleteButton = addButton(toolBar, "toolbar.delete", listener);
		selectAllButton = addButton(toolBar, "toolbar.select.all", listener);
		zoomInButton = addButton(toolBar, "toolbar.zoom.in", listener);
		zoomOutButton = addButton(toolBar, "toolbar.zoom.out", listener);
		fitButton = addButton(toolBar, "toolbar.fit", listener);
		gridOnButton = addButton(toolBar, "toolbar.grid.on", listener);
		gridOffButton = addButton(toolBar, "toolbar.grid.off", listener);
		snapButton = addButton(toolBar, "toolbar.snap", listener);
		rulerButton = addButton(toolBar, "toolbar.ruler", listener);
		rotateButton = addButton(toolBar, "toolbar.rotate", listener);
		flipHorizontalButton = addButton(toolBar, "toolbar.flip.horizontal", listener);
		flipVerticalButton = addButton(toolBar, "toolbar.flip.vertical", listener);
		mirrorButton = addButton(toolBar, "toolbar.mirror", listener);
		selectToolButton = addButton(toolBar, "toolbar.tool.select", listener);
		moveToolButton = addButton(toolBar, "toolbar.tool.move", listener);
		drawToolButton = addButton(toolBar, "toolbar.tool.draw", listener);
		lineToolButton = addButton(toolBar, "toolbar.tool.line", listener);
		rectToolButton = addButton(toolBar, "toolbar.tool.rect", listener);
		textToolButton = addButton(toolBar, "toolbar.tool.text", listener);
		brush1Button = addButton(toolBar, "toolbar.brush.1", listener);
		brush2Button = addButton(toolBar, "toolbar.brush.2", listener);
		brush3Button = addButton(toolBar, "toolbar.brush.3", listener);
		eraserButton = addButton(toolBar, "toolbar.brush.clear", listener);
		resetButton = addButton(toolBar, "toolbar.reset", listener);
		pageButton = addButton(toolBar, "toolbar.font.table", listener);
		add(toolBar, BorderLayout.NORTH);
		add(canvas, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		canvas.setBackground(Color.lightGray);
	}

	private static Button addButton(Panel toolBar, String key, ActionDispatcher listener) {
		Button button = new Button(FontEditResources.getString(key));
		button.addActionListener(listener);
		toolBar.add(button);
		return button;
	}

	/* ------------------------------------------------------------ font files */

	/**
	 * Returns the .jcfd file image of the font: the magic "JCFD", then the glyphs encoded in the
	 * given type, whose first bytes hold the type and the glyph size.
	 */
	public static byte[] encode(FontDocument font, int type) {
		return TextUtils.concat("JCFD".getBytes(), new FontExporter(font, type).export(type));
	}

	/**
	 * Reads a .jcfd file image: magic, one byte, the font type, one byte, the glyph size, then the
	 * glyph data that GlyphDecoder takes.
	 */
	public static FontDocument decode(String name, byte[] data) throws IOException {
		if (data.length < 8 || data[0] != 'J' || data[1] != 'C' || data[2] != 'F' || data[3] != 'D') {
			throw new IOException(FontEditResources.getString("error.not.a.font") + " " + name);
		}
		FontDocument font = new FontDocument(name, data[7] & 0xFF, 5, 1);
		byte[] glyphData = new byte[data.length - 8];
		System.arraycopy(data, 8, glyphData, 0, glyphData.length);
		new GlyphDecoder(font, data[5], glyphData);
		return font;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Shows the font, or a new one made with the new-font dialog when data is empty. */
	public final void load(String name, byte[] data) throws IOException {
		if (data.length == 0) {
			NewFontDialog dialog = new NewFontDialog(frame, false);
			dialog.setFixedName(name);
			dialog.setVisible(true);
			showFont(new FontDocument(NewFontDialog.selectedName, NewFontDialog.selectedSize, 5, 1), DEFAULT_TYPE);
			setModified(true);
		} else {
			showFont(decode(name, data), data[5]);
			setModified(false);
		}
	}

	/** Writes the font to the output stream as a .jcfd file and closes the stream. */
	public final void write(OutputStream out) throws IOException {
		out.write(encode(font, fileType));
		out.close();
		setModified(false);
	}

	public final void showFont(FontDocument font, int type) {
		this.font = font;
		this.fileType = type;
		selection = null;
		font.select(font.glyphAt('A'));
		if (fontTable == null) {
			fontTable = new FontTableFrame(font, this);
			fontTable.setVisible(true);
		} else {
			fontTable.setFontData(font);
		}
		refreshEditor();
	}

	private File chooseFile(int mode, String key, String name) {
		FileDialog dialog = new FileDialog(frame, FontEditResources.getString(key), mode);
		dialog.setFile(name);
		dialog.setVisible(true);
		if (dialog.getFile() == null) {
			return null;
		}
		return new File(dialog.getDirectory(), dialog.getFile());
	}

	/** Saves through the hosting plug-in, else into the font's file (asked for the first time). */
	public final void save() {
		if (font == null) {
			return;
		}
		if (host != null) {
			host.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "save"));
			return;
		}
		if (file == null && (file = chooseFile(FileDialog.SAVE, "toolbar.save", font.name + ".jcfd")) == null) {
			return;
		}
		try {
			write(new FileOutputStream(file));
		} catch (IOException e) {
			showStatus(e.getMessage());
		}
	}

	public static void createNew(EditorContext editor) {
		NewFontDialog dialog = new NewFontDialog(editor.frame, true);
		dialog.setVisible(true);
		if (NewFontDialog.confirmed) {
			editor.file = null;
			editor.showFont(new FontDocument(NewFontDialog.selectedName, NewFontDialog.selectedSize, 5, 1), DEFAULT_TYPE);
			editor.setModified(true);
		}
	}

	public static void openFile(EditorContext editor) {
		File file = editor.chooseFile(FileDialog.LOAD, "toolbar.open", "*.jcfd");
		if (file == null) {
			return;
		}
		try {
			String name = file.getName();
			editor.load(name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.')),
					readAll(new FileInputStream(file)));
			editor.file = file;
		} catch (IOException e) {
			editor.showStatus(e.getMessage());
		}
	}

	/**
	 * Replaces the font by the glyphs 0 to 255 of a TrueType file, rendered in the style picked in
	 * the import dialog (plain, bold, italic, bold italic) at most as high as the font's glyphs.
	 */
	public final void importFont() {
		ChooseDialog dialog = new ChooseDialog(frame, 1, 0);
		dialog.setVisible(true);
		int style = dialog.getResult();
		File ttf;
		if (font == null || style < 0 || (ttf = chooseFile(FileDialog.LOAD, "dialog.import", "*.ttf")) == null) {
			return;
		}
		try {
			Vector ranges = new Vector();
			ranges.add(new IntRange(0, 255));
			FontDocument imported = new FontGlyphBuilder(canvas, Font.createFont(Font.TRUETYPE_FONT, ttf), ranges)
					.buildBitmap(font.glyphSize, style, false);
			imported.name = font.name;
			showFont(imported, fileType);
			setModified(true);
		} catch (FontFormatException e) {
			showStatus(e.getMessage());
		} catch (IOException e) {
			showStatus(e.getMessage());
		}
	}

	/** Writes the font as C source, built-in assembler or assembler source, as picked in the export dialog. */
	public final void exportFont() {
		ChooseDialog dialog = new ChooseDialog(frame, 2, 0);
		dialog.setVisible(true);
		int kind = dialog.getResult();
		File target;
		if (font == null || kind < 0 || (target = chooseFile(FileDialog.SAVE, "dialog.export.as",
				font.name + (kind == 2 ? ".s" : ".c"))) == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(target);
			out.write(new FontExporter(font, 2).exportNamed(font.name, kind));
			out.close();
		} catch (IOException e) {
			showStatus(e.getMessage());
		}
	}

	/** Shows the selected glyph's codes and size. */
	public final void editProperties() {
		if (font != null && font.selectedGlyph != null) {
			new CharInfoDialog(frame, font.selectedGlyph);
		}
	}

	public final void setModified(boolean modified) {
		this.modified = modified;
		if (host != null) {
			host.actionPerformed(new ActionEvent(this, modified ? 1 : 0, modified ? "modified" : "saved"));
		}
	}

	public final void showStatus(String text) {
		statusBar.setText(text == null ? "" : text);
	}

	/* ------------------------------------------------------------ glyph edits */

	/** The selected glyph, enabled for editing, or null when no glyph is selected. */
	private Glyph glyph() {
		Glyph glyph = font == null ? null : font.selectedGlyph;
		if (glyph != null && !glyph.enabled) {
			glyph.setEnabled(true);
		}
		return glyph;
	}

	/** Keeps an undo copy of the selected glyph before it changes. */
	private Glyph change() {
		Glyph glyph = glyph();
		if (glyph != null) {
			font.resetSelected();
		}
		return glyph;
	}

	/** Marks the glyph changed; an edited pixel outside the glyph's width widens it. */
	private void changed(Glyph glyph) {
		int first = glyph.findFirstRow();
		if (first >= 0) {
			glyph.setStartRow(Math.min(glyph.startRow, first));
			glyph.setEndRow(Math.max(glyph.endRow, glyph.findLastRow()));
		}
		glyph.setPreview(null);
		glyph.modified = true;
		setModified(true);
		refresh();
	}

	/** Sets the brush square at x, y, and its mirror image when mirroring is on. */
	private void plot(Glyph glyph, int x, int y) {
		for (int i = 0; i < brush; i++) {
			for (int j = 0; j < brush; j++) {
				glyph.setPixel(x + i, y + j, color);
				if (mirror) {
					glyph.setPixel(glyph.size - 1 - x - i, y + j, color);
				}
			}
		}
	}

	private Rectangle area(Glyph glyph) {
		return selection != null ? selection : new Rectangle(0, 0, glyph.size, glyph.size);
	}

	public final void undo() {
		if (font != null && font.isSelectedDirty()) {
			font.invalidateSelected();
			changed(font.selectedGlyph);
		}
	}

	public final void redo() {
		if (font != null && font.isSelectedFlagged()) {
			font.commitSelected();
			changed(font.selectedGlyph);
		}
	}

	public final void copy() {
		Glyph glyph = glyph();
		if (glyph == null) {
			return;
		}
		Rectangle r = area(glyph);
		clipboard = new boolean[r.width][r.height];
		for (int x = 0; x < r.width; x++) {
			for (int y = 0; y < r.height; y++) {
				clipboard[x][y] = glyph.pixels[r.x + x][r.y + y];
			}
		}
	}

	public final void cut() {
		copy();
		runOperation(this, null, null);
	}

	public final void paste() {
		if (clipboard != null) {
			runOperation(this, new ClipboardItem(), FontEditResources.getString("toolbar.paste"));
		}
	}

	public final void delete() {
		runOperation(this, null, null);
	}

	/**
	 * Clears the selection (the whole glyph when nothing is selected) and puts the factory's block
	 * at its top left corner; with a null factory the area stays clear. The name goes to the status.
	 */
	public static void runOperation(EditorContext editor, ItemFactory factory, String name) {
		Glyph glyph = editor.change();
		if (glyph == null) {
			return;
		}
		Rectangle r = editor.area(glyph);
		for (int x = r.x; x < r.x + r.width; x++) {
			for (int y = r.y; y < r.y + r.height; y++) {
				glyph.setPixel(x, y, false);
			}
		}
		if (factory != null) {
			boolean[][] item = factory.createItem(r.width, r.height);
			for (int x = 0; x < item.length; x++) {
				for (int y = 0; y < item[x].length; y++) {
					glyph.setPixel(r.x + x, r.y + y, item[x][y]);
				}
			}
		}
		editor.showStatus(name);
		editor.changed(glyph);
	}

	public final void selectAll() {
		Glyph glyph = glyph();
		if (glyph != null) {
			selection = new Rectangle(0, 0, glyph.size, glyph.size);
			canvas.repaint();
		}
	}

	/** Turns the glyph a quarter to the right. */
	public static void rotate(EditorContext editor) {
		Glyph glyph = editor.change();
		if (glyph != null) {
			boolean[][] turned = new boolean[glyph.size][glyph.size];
			for (int x = 0; x < glyph.size; x++) {
				for (int y = 0; y < glyph.size; y++) {
					turned[glyph.size - 1 - y][x] = glyph.pixels[x][y];
				}
			}
			glyph.pixels = turned;
			editor.changed(glyph);
		}
	}

	public final void flipHorizontal() {
		flip(true);
	}

	public final void flipVertical() {
		flip(false);
	}

	private void flip(boolean horizontal) {
		Glyph glyph = change();
		if (glyph != null) {
			boolean[][] flipped = new boolean[glyph.size][glyph.size];
			for (int x = 0; x < glyph.size; x++) {
				for (int y = 0; y < glyph.size; y++) {
					flipped[horizontal ? glyph.size - 1 - x : x][horizontal ? y : glyph.size - 1 - y] = glyph.pixels[x][y];
				}
			}
			glyph.pixels = flipped;
			changed(glyph);
		}
	}

	/** Clears the glyph. */
	public static void reset(EditorContext editor) {
		editor.selection = null;
		runOperation(editor, null, null);
	}

	/* ------------------------------------------------------------ view */

	public final void zoomIn() {
		setCellSize(cellSize + 4);
	}

	public final void zoomOut() {
		setCellSize(cellSize - 4);
	}

	/** Makes the glyph fill the canvas. */
	public final void fit() {
		if (font != null) {
			setCellSize(Math.min(canvas.getWidth(), canvas.getHeight()) / font.glyphSize);
		}
	}

	public final void actualSize() {
		setCellSize(1);
	}

	private void setCellSize(int size) {
		cellSize = Math.max(1, Math.min(64, size));
		canvas.repaint();
	}

	public final void refresh() {
		canvas.repaint();
		if (fontTable != null && fontTable.grid != null) {
			fontTable.refresh();
		}
	}

	/** Shows the newly selected glyph; the font table calls this on a click. */
	public final void refreshEditor() {
		selection = null;
		state.pending = false;
		Glyph glyph = font == null ? null : font.selectedGlyph;
		showStatus(glyph == null ? "" : FontEditResources.getString("dialog.fonttable.selected.char") + " " + glyph.getUnicodeEscape());
		refresh();
	}

	public final void setGridVisible(boolean visible) {
		gridVisible = visible;
		canvas.repaint();
	}

	/** Snap keeps lines horizontal, vertical or diagonal. */
	public static void toggleSnap(EditorContext editor) {
		editor.snap = !editor.snap;
	}

	/** The ruler marks the glyph's width, its first and last used column. */
	public static void toggleRuler(EditorContext editor) {
		editor.ruler = !editor.ruler;
		editor.canvas.repaint();
	}

	/** Mirroring draws every pixel again at the other side of the glyph. */
	public static void toggleMirror(EditorContext editor) {
		editor.mirror = !editor.mirror;
	}

	/** Shows or hides the font table window. */
	public static void togglePage(EditorContext editor) {
		if (editor.fontTable != null) {
			editor.fontTable.setVisible(!editor.fontTable.isVisible());
		}
	}

	/** Modes 0 to 2 set a brush of 1 to 3 pixels, mode 3 a brush that clears pixels. */
	public static void setMode(EditorContext editor, int mode) {
		editor.brush = mode < 3 ? mode + 1 : 1;
		editor.color = mode < 3;
	}

	public static State getState(EditorContext editor) {
		return editor.state;
	}

	public static Component getCanvas(EditorContext editor) {
		return editor.canvas;
	}

	public final void selectTool() {
		tool = TOOL_SELECT;
	}

	public final void moveTool() {
		tool = TOOL_MOVE;
	}

	public final void drawTool() {
		tool = TOOL_DRAW;
	}

	public static void textTool(EditorContext editor) {
		editor.tool = TOOL_TEXT;
	}

	public static void lineTool(EditorContext editor) {
		editor.tool = TOOL_LINE;
	}

	public static void rectTool(EditorContext editor) {
		editor.tool = TOOL_RECT;
	}

	/** The press of a tool that is finished by the release. */
	public static final class State {
		public boolean pending;
		public int x, y;
	}

	/** Hands the clipboard to a paste. */
	public static final class ClipboardItem implements ItemFactory {
		public final boolean[][] createItem(int width, int height) {
			return clipboard;
		}
	}

	/** Shows the selected glyph enlarged and edits it with the mouse. */
	public final class GlyphCanvas extends Canvas implements MouseListener, MouseMotionListener {

		public GlyphCanvas() {
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		public final void update(Graphics g) {
			paint(g);
		}

		public final void paint(Graphics g) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			Glyph glyph = font == null ? null : font.selectedGlyph;
			if (glyph == null) {
				return;
			}
			int size = glyph.size * cellSize;
			g.setColor(Color.white);
			g.fillRect(0, 0, size, size);
			g.setColor(Color.black);
			for (int x = 0; glyph.enabled && x < glyph.size; x++) {
				for (int y = 0; y < glyph.size; y++) {
					if (glyph.pixels[x][y]) {
						g.fillRect(x * cellSize, y * cellSize, cellSize, cellSize);
					}
				}
			}
			if (gridVisible && cellSize > 2) {
				g.setColor(Color.gray);
				for (int i = 0; i <= glyph.size; i++) {
					g.drawLine(i * cellSize, 0, i * cellSize, size);
					g.drawLine(0, i * cellSize, size, i * cellSize);
				}
			}
			if (ruler && glyph.enabled) {
				g.setColor(Color.blue);
				g.drawLine(glyph.startRow * cellSize, 0, glyph.startRow * cellSize, size);
				g.drawLine((glyph.endRow + 1) * cellSize, 0, (glyph.endRow + 1) * cellSize, size);
			}
			if (selection != null) {
				g.setColor(Color.red);
				g.drawRect(selection.x * cellSize, selection.y * cellSize, selection.width * cellSize,
						selection.height * cellSize);
			}
		}

		public final void mousePressed(MouseEvent e) {
			Glyph glyph = tool <= TOOL_MOVE ? glyph() : change();
			if (glyph == null) {
				return;
			}
			state.x = e.getX() / cellSize;
			state.y = e.getY() / cellSize;
			state.pending = true;
			if (tool == TOOL_DRAW) {
				plot(glyph, state.x, state.y);
				changed(glyph);
			} else if (tool == TOOL_TEXT) {
				drawCharacter(glyph, state.x, state.y);
				changed(glyph);
			}
		}

		public final void mouseDragged(MouseEvent e) {
			Glyph glyph = glyph();
			if (state.pending && tool == TOOL_DRAW && glyph != null) {
				plot(glyph, e.getX() / cellSize, e.getY() / cellSize);
				changed(glyph);
			}
		}

		public final void mouseReleased(MouseEvent e) {
			Glyph glyph = glyph();
			if (!state.pending || glyph == null) {
				return;
			}
			state.pending = false;
			int x = e.getX() / cellSize, y = e.getY() / cellSize;
			if (tool == TOOL_SELECT) {
				selection = new Rectangle(Math.min(x, state.x), Math.min(y, state.y), Math.abs(x - state.x) + 1,
						Math.abs(y - state.y) + 1).intersection(new Rectangle(0, 0, glyph.size, glyph.size));
				repaint();
			} else if (tool == TOOL_MOVE && selection != null) {
				copy();
				boolean[][] block = clipboard;
				runOperation(EditorContext.this, null, null);
				selection.translate(x - state.x, y - state.y);
				for (int i = 0; i < block.length; i++) {
					for (int j = 0; j < block[i].length; j++) {
						if (block[i][j]) {
							glyph.setPixel(selection.x + i, selection.y + j, true);
						}
					}
				}
				changed(glyph);
			} else if (tool == TOOL_LINE) {
				if (snap && Math.abs(x - state.x) != Math.abs(y - state.y)) {
					if (Math.abs(x - state.x) > 2 * Math.abs(y - state.y)) {
						y = state.y;
					} else if (Math.abs(y - state.y) > 2 * Math.abs(x - state.x)) {
						x = state.x;
					} else {
						y = state.y + (y > state.y ? 1 : -1) * Math.abs(x - state.x);
					}
				}
				line(glyph, state.x, state.y, x, y);
				changed(glyph);
			} else if (tool == TOOL_RECT) {
				line(glyph, state.x, state.y, x, state.y);
				line(glyph, x, state.y, x, y);
				line(glyph, x, y, state.x, y);
				line(glyph, state.x, y, state.x, state.y);
				changed(glyph);
			}
		}

		private void line(Glyph glyph, int x0, int y0, int x1, int y1) {
			int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
			for (int i = 0; i <= steps; i++) {
				plot(glyph, x0 + (steps == 0 ? 0 : Math.round((float) (x1 - x0) * i / steps)),
						y0 + (steps == 0 ? 0 : Math.round((float) (y1 - y0) * i / steps)));
			}
		}

		/** Draws the glyph's character from the dialog font, its top left corner at x, y. */
		private void drawCharacter(Glyph glyph, int x, int y) {
			Vector ranges = new Vector();
			ranges.add(new IntRange(glyph.charCode, glyph.charCode));
			FontDocument drawn = new FontGlyphBuilder(this, new Font("Dialog", Font.PLAIN, glyph.size), ranges)
					.buildBitmap(glyph.size, Font.PLAIN, false);
			Glyph shape = drawn == null ? null : drawn.glyphByCode(glyph.charCode);
			for (int i = 0; shape != null && i < shape.size; i++) {
				for (int j = 0; j < shape.size; j++) {
					if (shape.pixels[i][j]) {
						glyph.setPixel(x + i, y + j, color);
					}
				}
			}
		}

		public final void mouseMoved(MouseEvent e) {
		}

		public final void mouseClicked(MouseEvent e) {
		}

		public final void mouseEntered(MouseEvent e) {
		}

		public final void mouseExited(MouseEvent e) {
		}
	}
}

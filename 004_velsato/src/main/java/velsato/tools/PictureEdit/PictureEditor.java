package velsato.tools.PictureEdit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import velsato.util.display.ConvertException;
import velsato.util.display.awt.jcifconverter.ConverterConstants;
import velsato.util.display.awt.jcifconverter.JCIFConverter;

/**
 * The picture editor. It edits 1-bit and 4-bit pictures and keeps them in the JCIF formats. Its
 * tool bar, drawing panel, tool panel and status line are laid out in the frame it is given,
 * which is its own window or the frame of an IDE editor tab. The buttons reach it through an
 * ActionDispatcher.
 */
public class PictureEditor
{
	/** Picture modes, in the order NewPictureDialog offers them. */
	public static final int MODE_ONE_BIT = 0;
	public static final int MODE_FOUR_BIT = 1;

	/** Tools, in the order of the four tool buttons. */
	public static final int TOOL_SELECT = 0;
	public static final int TOOL_PENCIL = 1;
	public static final int TOOL_LINE = 2;
	public static final int TOOL_TEXT = 3;

	/** Largest zoom factor; zooming doubles or halves the factor. */
	public static final int MAX_ZOOM = 32;

	/** Pictures copied or cut, shared by all editors. */
	public static BufferedImage clipboard;

	public final Frame frame;

	/** The picture; its IndexColorModel is the palette, so drawing keeps to the palette colors. */
	public BufferedImage picture;

	public int mode = MODE_ONE_BIT;
	public String name = "";
	/** File the picture was read from or last written to; null for a new picture. */
	public File file;
	public boolean modified = false;

	/** The picture as last read or written, restored by reset. */
	public BufferedImage savedPicture;

	public int zoom = 4;
	public boolean gridVisible = false;
	public int tool = TOOL_PENCIL;
	public Color foreground = Color.black;
	public Color background = Color.white;
	/** With a transparent background, pasted pixels of the background color are left out. */
	public boolean transparent = false;
	public Font font = new Font("Dialog", Font.PLAIN, 12);
	/** Selected area in picture coordinates, or null. */
	public Rectangle selection;

	/** Save options: depth 1 or 4, packed 4-bit data and the fixed 4-bit palette. */
	public int saveDepth = JCIFConverter.DEPTH_1;
	public boolean packed = true;
	public boolean fixedPalette = true;

	public Vector undoStack = new Vector();
	public Vector redoStack = new Vector();
	public int undoLimit = 16;

	/** Where the current mouse stroke started and where it was last. */
	private Point anchor;
	private Point last;
	private Color drawColor;

	public Button newButton, openButton, saveButton, saveAsButton, exportButton, printButton;
	public Button undoButton, redoButton, cutButton, copyButton, pasteButton, deleteButton, selectAllButton;
	public Button rotateButton, clearButton, resetButton;
	public Button zoomInButton, zoomOutButton, fitButton, actualSizeButton, refreshButton, showGridButton, hideGridButton;
	public Button changeFontButton, boldButton, italicButton;
	public Button hideButton, showButton, closeAllButton;
	public ToggleItem selectToolButton, pencilToolButton, lineToolButton, textToolButton;

	public EditPanel canvas;
	public ScrollPane scrollPane;
	public Panel toolPanel;
	public BevelPanel statusPanel;
	public Label statusLabel;
	public DividerCanvas foregroundSwatch;
	public DividerCanvas backgroundSwatch;

	private final ActionDispatcher dispatcher;

	/**
	 * Lays the editor out in the given frame and starts with an empty 64x64 1-bit picture.
	 */
	public PictureEditor(Frame frame)
	{
		this.frame = frame;
		dispatcher = new ActionDispatcher(this);
		frame.setLayout(new BorderLayout());

		Panel toolBar = new Panel(new WrapLayout(4));
		newButton = addButton(toolBar, "new");
		openButton = addButton(toolBar, "open");
		saveButton = addButton(toolBar, "save");
		saveAsButton = addButton(toolBar, "save.as");
		exportButton = addButton(toolBar, "export");
		printButton = addButton(toolBar, "print");
		undoButton = addButton(toolBar, "undo");
		redoButton = addButton(toolBar, "redo");
		cutButton = addButton(toolBar, "cut");
		copyButton = addButton(toolBar, "copy");
		pasteButton = addButton(toolBar, "paste");
		deleteButton = addButton(toolBar, "delete");
		selectAllButton = addButton(toolBar, "select.all");
		rotateButton = addButton(toolBar, "rotate");
		clearButton = addButton(toolBar, "clear");
		resetButton = addButton(toolBar, "reset");
		zoomInButton = addButton(toolBar, "zoom.in");
		zoomOutButton = addButton(toolBar, "zoom.out");
		fitButton = addButton(toolBar, "fit");
		actualSizeButton = addButton(toolBar, "actual.size");
		refreshButton = addButton(toolBar, "refresh");
		showGridButton = addButton(toolBar, "grid.show");
		hideGridButton = addButton(toolBar, "grid.hide");
		changeFontButton = addButton(toolBar, "font");
		boldButton = addButton(toolBar, "bold");
		italicButton = addButton(toolBar, "italic");
		hideButton = addButton(toolBar, "panel.hide");
		showButton = addButton(toolBar, "panel.show");
		closeAllButton = addButton(toolBar, "close.all");
		frame.add(toolBar, BorderLayout.NORTH);

		// The four tools act as one group: selecting one deselects the others.
		toolPanel = new Panel(new GridLayout(0, 1, 0, 4));
		ToggleGroupListener group = new ToggleGroupListener();
		selectToolButton = addTool(group, "tool.select");
		pencilToolButton = addTool(group, "tool.pencil");
		lineToolButton = addTool(group, "tool.line");
		textToolButton = addTool(group, "tool.text");
		toolPanel.add(new Label(PictureEditMessages.getString("color.foreground")));
		foregroundSwatch = addSwatch(true);
		toolPanel.add(new Label(PictureEditMessages.getString("color.background")));
		backgroundSwatch = addSwatch(false);
		frame.add(toolPanel, BorderLayout.EAST);

		canvas = new PictureEditPanel();
		canvas.editor = this;
		scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		scrollPane.add(canvas);
		frame.add(scrollPane, BorderLayout.CENTER);

		statusPanel = new BevelPanel(this);
		statusPanel.setPreferredSize(new Dimension(100, 22));
		statusLabel = new Label();
		statusPanel.add(statusLabel);
		statusLabel.setBounds(4, 3, 2000, 16);
		frame.add(statusPanel, BorderLayout.SOUTH);

		createPicture(64, 64, MODE_ONE_BIT);
		selectTool(this, TOOL_PENCIL);
		setPanelVisible(true);
	}

	private Button addButton(Container bar, String key)
	{
		Button button = new Button(PictureEditMessages.getString("button." + key));
		button.addActionListener(dispatcher);
		bar.add(button);
		return button;
	}

	private ToggleItem addTool(ToggleGroupListener group, String key)
	{
		ToggleItem item = new ToggleItem(PictureEditMessages.getString("button." + key));
		group.addTarget(item);
		item.addActionListener(group);
		item.addActionListener(dispatcher);
		toolPanel.add(item);
		return item;
	}

	/**
	 * A click on a swatch opens the color dialog for that color.
	 */
	private DividerCanvas addSwatch(final boolean isForeground)
	{
		DividerCanvas swatch = new DividerCanvas();
		swatch.setPreferredSize(new Dimension(40, 20));
		swatch.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				chooseColor(isForeground);
			}
		});
		toolPanel.add(swatch);
		return swatch;
	}

	// ---------- picture ----------

	/**
	 * Starts a new picture in white. Sizes below one pixel become one pixel.
	 */
	public void createPicture(int width, int height, int mode)
	{
		this.mode = mode;
		IndexColorModel palette = (IndexColorModel) (mode == MODE_ONE_BIT ? ConverterConstants.BIT1 : ConverterConstants.BIT4);
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_BYTE_BINARY, palette);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		saveDepth = mode == MODE_ONE_BIT ? JCIFConverter.DEPTH_1 : JCIFConverter.DEPTH_4;
		fixedPalette = true;
		file = null;
		startPicture(image);
	}

	/**
	 * Makes the image the unchanged picture of the editor, with empty undo lists.
	 */
	private void startPicture(BufferedImage image)
	{
		undoStack.clear();
		redoStack.clear();
		selection = null;
		savedPicture = copyOf(image);
		setPicture(image);
		// The colors are kept, but only as near as the palette allows.
		foreground = nearest(foreground);
		background = nearest(background);
		foregroundSwatch.setColor(foreground);
		backgroundSwatch.setColor(background);
		setModified(false);
	}

	private void setPicture(BufferedImage image)
	{
		picture = image;
		if (selection != null)
		{
			selection = selection.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
			if (selection.isEmpty())
				selection = null;
		}
		canvas.setSize(canvas.getPreferredSize());
		scrollPane.doLayout();
		canvas.repaint();
		updateStatus();
	}

	private static BufferedImage copyOf(BufferedImage image)
	{
		return new BufferedImage(image.getColorModel(), image.copyData(null), false, null);
	}

	/**
	 * The palette color nearest to the given color.
	 */
	public Color nearest(Color color)
	{
		IndexColorModel palette = (IndexColorModel) picture.getColorModel();
		Object index = palette.getDataElements(color.getRGB(), null);
		return new Color(palette.getRGB(index));
	}

	/**
	 * Reads a JCIF picture. 1-bit pictures stay 1-bit; all others become 4-bit pictures with their
	 * own 16-color palette, or the fixed palette when they have none.
	 */
	public void loadPicture(InputStream in) throws IOException
	{
		// The converters size the pixel data by the bytes available, so the whole file is read
		// first.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			data.write(buffer, 0, n);
		JCIFConverter converter = new JCIFConverter();
		BufferedImage image;
		try
		{
			image = converter.readJCIFintoImageData(new ByteArrayInputStream(data.toByteArray()));
		}
		catch (ConvertException e)
		{
			throw new IOException(e.getMessage());
		}
		IndexColorModel palette = (IndexColorModel) ConverterConstants.BIT4;
		if (converter.getDepth() == JCIFConverter.DEPTH_1)
			palette = (IndexColorModel) ConverterConstants.BIT1;
		else if (converter.getPalette() instanceof IndexColorModel && converter.getPalette().getPixelSize() <= 4)
			palette = (IndexColorModel) converter.getPalette();
		BufferedImage loaded = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY, palette);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				loaded.setRGB(x, y, image.getRGB(x, y));
		mode = palette == ConverterConstants.BIT1 ? MODE_ONE_BIT : MODE_FOUR_BIT;
		saveDepth = mode == MODE_ONE_BIT ? JCIFConverter.DEPTH_1 : JCIFConverter.DEPTH_4;
		fixedPalette = palette == ConverterConstants.BIT4;
		startPicture(loaded);
	}

	/**
	 * Writes the picture as JCIF with the save options: 1-bit, or 4-bit with the picture's own
	 * palette or the fixed one, packed or not.
	 */
	public void savePicture(OutputStream out) throws IOException
	{
		JCIFConverter converter = new JCIFConverter();
		try
		{
			if (saveDepth == JCIFConverter.DEPTH_1)
			{
				converter.writeJCIFfromImageData(picture, out, JCIFConverter.VERSION_VERTICAL, JCIFConverter.DEPTH_1);
			}
			else
			{
				IndexColorModel palette = (IndexColorModel) ConverterConstants.BIT4;
				if (!fixedPalette && mode == MODE_FOUR_BIT)
					palette = (IndexColorModel) picture.getColorModel();
				// Without a palette the converter marks the data as using the fixed palette.
				if (palette != ConverterConstants.BIT4)
					converter.setPalette(palette);
				converter.setPacked(packed);
				converter.writeJCIFfromImageData(indexImage(palette), out, JCIFConverter.VERSION_HORIZONTAL, JCIFConverter.DEPTH_4);
			}
		}
		catch (ConvertException e)
		{
			throw new IOException(e.getMessage());
		}
		out.flush();
	}

	/**
	 * The 4-bit converter takes each pixel's palette index from the low four bits of its RGB
	 * value, so this image holds the index of the nearest palette color as its RGB value.
	 */
	private BufferedImage indexImage(IndexColorModel palette)
	{
		BufferedImage indices = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < picture.getHeight(); y++)
			for (int x = 0; x < picture.getWidth(); x++)
				indices.setRGB(x, y, ((byte[]) palette.getDataElements(picture.getRGB(x, y), null))[0] & 0x0F);
		return indices;
	}

	public void openPicture(File newFile)
	{
		try
		{
			FileInputStream in = new FileInputStream(newFile);
			try
			{
				loadPicture(in);
			}
			finally
			{
				in.close();
			}
			file = newFile;
			name = newFile.getName();
			updateStatus();
			fit(this);
		}
		catch (IOException e)
		{
			showStatus(PictureEditMessages.getString("error.open") + " " + newFile.getName() + ": " + e.getMessage());
		}
	}

	public void writePicture(File newFile)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(newFile);
			try
			{
				savePicture(out);
			}
			finally
			{
				out.close();
			}
			file = newFile;
			name = newFile.getName();
			pictureSaved();
		}
		catch (IOException e)
		{
			showStatus(PictureEditMessages.getString("error.save") + " " + newFile.getName() + ": " + e.getMessage());
		}
	}

	/**
	 * The picture as it is now has been written: reset goes back to it.
	 */
	public void pictureSaved()
	{
		savedPicture = copyOf(picture);
		setModified(false);
	}

	/**
	 * Marks the picture as changed or saved. The status line shows it.
	 */
	public void setModified(boolean modified)
	{
		this.modified = modified;
		updateStatus();
	}

	/**
	 * Asks whether a changed picture is to be saved first. Returns false when the user cancels.
	 */
	public boolean askSave()
	{
		if (!modified)
			return true;
		QuitConfirmDialog dialog = new QuitConfirmDialog(frame, true);
		dialog.setFileName(name);
		dialog.setVisible(true);
		if (!QuitConfirmDialog.dialogConfirmed)
			return false;
		if (QuitConfirmDialog.saveChosen)
		{
			saveFile();
			return !modified;
		}
		return true;
	}

	// ---------- file commands ----------

	public void newPicture()
	{
		if (!askSave())
			return;
		NewPictureDialog dialog = new NewPictureDialog(frame, true, true);
		dialog.setDimensions(picture.getWidth(), picture.getHeight());
		dialog.setVisible(true);
		if (!dialog.confirmed)
			return;
		createPicture(dialog.width, dialog.height, dialog.mode);
		name = dialog.name;
		fit(this);
	}

	public static void openFile(PictureEditor editor)
	{
		if (!editor.askSave())
			return;
		File chosen = editor.chooseFile(PictureEditMessages.getString("dialog.open.title"), FileDialog.LOAD, "*.jcif");
		if (chosen != null)
			editor.openPicture(chosen);
	}

	public void saveFile()
	{
		if (file == null)
			saveFileAs();
		else
			writePicture(file);
	}

	/**
	 * Asks for the JCIF format, then for the file. A 1-bit picture offers the 4-bit formats too.
	 */
	public void saveFileAs()
	{
		PictureSaveDialog dialog = new PictureSaveDialog(frame, PictureEditMessages.getString("dialog.save.as"), true);
		dialog.configureOneBit(true, saveDepth == JCIFConverter.DEPTH_1);
		dialog.configureFourBit(true, saveDepth != JCIFConverter.DEPTH_1);
		dialog.setCompressSelected(packed);
		dialog.setIgnorePaletteSelected(fixedPalette);
		dialog.setVisible(true);
		if (!dialog.confirmed)
			return;
		saveDepth = dialog.isOneBitSelected() ? JCIFConverter.DEPTH_1 : JCIFConverter.DEPTH_4;
		if (saveDepth == JCIFConverter.DEPTH_4)
		{
			packed = dialog.isCompressSelected();
			fixedPalette = dialog.isIgnorePaletteSelected();
		}
		File chosen = chooseFile(PictureEditMessages.getString("dialog.save.as"), FileDialog.SAVE, name.length() > 0 ? name : "*.jcif");
		if (chosen == null)
			return;
		if (!chosen.getName().toLowerCase().endsWith(".jcif"))
			chosen = new File(chosen.getPath() + ".jcif");
		writePicture(chosen);
	}

	/**
	 * Writes the picture as PNG, GIF or BMP, by the suffix of the chosen file; PNG by default.
	 */
	public static void exportFile(PictureEditor editor)
	{
		File chosen = editor.chooseFile(PictureEditMessages.getString("dialog.export.title"), FileDialog.SAVE, "*.png");
		if (chosen == null)
			return;
		String fileName = chosen.getName().toLowerCase();
		String format = fileName.endsWith(".gif") ? "gif" : fileName.endsWith(".bmp") ? "bmp" : "png";
		if (format.equals("png") && !fileName.endsWith(".png"))
			chosen = new File(chosen.getPath() + ".png");
		try
		{
			ImageIO.write(editor.picture, format, chosen);
		}
		catch (IOException e)
		{
			editor.showStatus(PictureEditMessages.getString("error.save") + " " + chosen.getName() + ": " + e.getMessage());
		}
	}

	public void print()
	{
		PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(frame, name, null);
		if (job == null)
			return;
		Graphics g = job.getGraphics();
		if (g != null)
		{
			g.drawImage(picture, 0, 0, null);
			g.dispose();
		}
		job.end();
	}

	/**
	 * Closes the editor's window once a changed picture is saved or given up.
	 */
	public void closeAll()
	{
		if (!askSave())
			return;
		frame.dispose();
	}

	private File chooseFile(String title, int fileMode, String fileName)
	{
		FileDialog dialog = new FileDialog(frame, title, fileMode);
		if (file != null)
			dialog.setDirectory(file.getParent());
		dialog.setFile(fileName);
		dialog.setVisible(true);
		if (dialog.getFile() == null)
			return null;
		return new File(dialog.getDirectory(), dialog.getFile());
	}

	// ---------- edit commands ----------

	/**
	 * Keeps a copy of the picture for undo, before a change. A new change drops the redo list.
	 */
	public void snapshot()
	{
		undoStack.add(copyOf(picture));
		if (undoStack.size() > undoLimit)
			undoStack.remove(0);
		redoStack.clear();
	}

	public void undo()
	{
		if (undoStack.isEmpty())
			return;
		redoStack.add(copyOf(picture));
		setPicture((BufferedImage) undoStack.remove(undoStack.size() - 1));
		setModified(true);
	}

	public void redo()
	{
		if (redoStack.isEmpty())
			return;
		undoStack.add(copyOf(picture));
		setPicture((BufferedImage) redoStack.remove(redoStack.size() - 1));
		setModified(true);
	}

	/**
	 * The selection, or the whole picture when nothing is selected.
	 */
	private Rectangle area()
	{
		return selection != null ? selection : new Rectangle(0, 0, picture.getWidth(), picture.getHeight());
	}

	public void copy()
	{
		Rectangle r = area();
		clipboard = copyOf(picture).getSubimage(r.x, r.y, r.width, r.height);
	}

	public void cut()
	{
		copy();
		delete();
	}

	/**
	 * Fills the selection, or the whole picture, with the background color.
	 */
	public void delete()
	{
		snapshot();
		fill(area(), background);
	}

	/**
	 * Puts the clipboard at the top left of the selection, or of the picture, and selects it.
	 */
	public void paste()
	{
		if (clipboard == null)
			return;
		snapshot();
		Rectangle target = new Rectangle(area().x, area().y, clipboard.getWidth(), clipboard.getHeight());
		target = target.intersection(new Rectangle(0, 0, picture.getWidth(), picture.getHeight()));
		int skipped = background.getRGB();
		for (int y = 0; y < target.height; y++)
			for (int x = 0; x < target.width; x++)
			{
				int rgb = nearest(new Color(clipboard.getRGB(x, y))).getRGB();
				if (!transparent || rgb != skipped)
					picture.setRGB(target.x + x, target.y + y, rgb);
			}
		selection = target.isEmpty() ? null : target;
		setModified(true);
		canvas.repaint();
	}

	public void selectAll()
	{
		selection = new Rectangle(0, 0, picture.getWidth(), picture.getHeight());
		canvas.repaint();
	}

	/**
	 * Turns the picture by 90 degrees clockwise.
	 */
	public static void rotate(PictureEditor editor)
	{
		BufferedImage picture = editor.picture;
		int width = picture.getWidth();
		int height = picture.getHeight();
		BufferedImage turned = new BufferedImage(height, width, BufferedImage.TYPE_BYTE_BINARY, (IndexColorModel) picture.getColorModel());
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				turned.getRaster().setSample(height - 1 - y, x, 0, picture.getRaster().getSample(x, y, 0));
		editor.snapshot();
		editor.selection = null;
		editor.setPicture(turned);
		editor.setModified(true);
	}

	public static void clear(PictureEditor editor)
	{
		editor.snapshot();
		editor.fill(new Rectangle(0, 0, editor.picture.getWidth(), editor.picture.getHeight()), editor.background);
	}

	/**
	 * Goes back to the picture as last read or written.
	 */
	public static void reset(PictureEditor editor)
	{
		editor.snapshot();
		editor.setPicture(copyOf(editor.savedPicture));
		editor.setModified(false);
	}

	private void fill(Rectangle r, Color color)
	{
		Graphics g = picture.getGraphics();
		g.setColor(color);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.dispose();
		setModified(true);
		canvas.repaint();
	}

	// ---------- view commands ----------

	public static void zoomIn(PictureEditor editor)
	{
		editor.setZoom(Math.min(MAX_ZOOM, editor.zoom * 2));
	}

	public static void zoomOut(PictureEditor editor)
	{
		editor.setZoom(Math.max(1, editor.zoom / 2));
	}

	/**
	 * The largest zoom, a power of two, at which the whole picture fits the view.
	 */
	public static void fit(PictureEditor editor)
	{
		Dimension view = editor.scrollPane.getViewportSize();
		if (view.width <= 0 || view.height <= 0)
			return;
		int zoom = 1;
		while (zoom * 2 <= MAX_ZOOM && editor.picture.getWidth() * zoom * 2 <= view.width && editor.picture.getHeight() * zoom * 2 <= view.height)
			zoom *= 2;
		editor.setZoom(zoom);
	}

	public static void actualSize(PictureEditor editor)
	{
		editor.setZoom(1);
	}

	private void setZoom(int zoom)
	{
		this.zoom = zoom;
		setPicture(picture);
	}

	public void setGridVisible(boolean visible)
	{
		gridVisible = visible;
		canvas.repaint();
	}

	/**
	 * Shows or hides the tool panel and the status line.
	 */
	public void setPanelVisible(boolean visible)
	{
		toolPanel.setVisible(visible);
		statusPanel.setVisible(visible);
		hideButton.setEnabled(visible);
		showButton.setEnabled(!visible);
		frame.validate();
	}

	// ---------- font ----------

	/**
	 * Sets the font of the text tool. A null name asks for a font description such as "Serif 14"
	 * (as Font.decode reads it); a null size keeps the size. Bold and italic are kept.
	 */
	public static void changeFont(PictureEditor editor, String fontName, Integer size)
	{
		Font font = editor.font;
		if (fontName == null)
		{
			String description = new FontInputDialog(editor).showAndGetText(true);
			if (description == null || description.trim().length() == 0)
				return;
			Font decoded = Font.decode(description.trim());
			font = new Font(decoded.getName(), editor.font.getStyle(), decoded.getSize());
		}
		else
		{
			font = new Font(fontName, font.getStyle(), font.getSize());
		}
		if (size != null)
			font = font.deriveFont((float) size.intValue());
		editor.font = font;
		editor.updateStatus();
	}

	public void bold()
	{
		font = font.deriveFont(font.getStyle() ^ Font.BOLD);
		updateStatus();
	}

	public static void italic(PictureEditor editor)
	{
		editor.font = editor.font.deriveFont(editor.font.getStyle() ^ Font.ITALIC);
		editor.updateStatus();
	}

	// ---------- colors ----------

	private void chooseColor(boolean isForeground)
	{
		Color color = isForeground ? foreground : background;
		ColorPickerDialog dialog = new ColorPickerDialog(this, true);
		dialog.setColor(color.getRed(), color.getGreen(), color.getBlue(), isForeground, !isForeground, !isForeground && transparent, mode);
		dialog.setVisible(true);
	}

	/**
	 * Takes the color of the color dialog, as near as the palette allows: as background color
	 * when the dialog's background box is checked, else as foreground color.
	 */
	public void colorSelected()
	{
		Color color = nearest(new Color(ColorPickerDialog.red, ColorPickerDialog.green, ColorPickerDialog.blue));
		if (ColorPickerDialog.background)
		{
			background = color;
			transparent = ColorPickerDialog.transparent;
			backgroundSwatch.setColor(color);
		}
		else
		{
			foreground = color;
			foregroundSwatch.setColor(color);
		}
	}

	// ---------- tools ----------

	public static void selectTool(PictureEditor editor, int tool)
	{
		editor.tool = tool;
		ToggleItem[] items = { editor.selectToolButton, editor.pencilToolButton, editor.lineToolButton, editor.textToolButton };
		for (int i = 0; i < items.length; i++)
			items[i].update(i == tool, false);
		editor.updateStatus();
	}

	/**
	 * Starts a stroke of the current tool at a picture position; the second mouse button draws
	 * with the background color.
	 */
	public void pressTool(int x, int y, boolean secondButton)
	{
		anchor = new Point(x, y);
		last = anchor;
		drawColor = secondButton ? background : foreground;
		switch (tool)
		{
			case TOOL_SELECT:
				selection = null;
				break;
			case TOOL_PENCIL:
				snapshot();
				drawLine(x, y, x, y);
				break;
			case TOOL_LINE:
				snapshot();
				break;
			case TOOL_TEXT:
				String text = new FontInputDialog(this).showAndGetText(true);
				if (text != null && text.length() > 0)
					drawText(text, x, y, drawColor);
				anchor = null;
				break;
		}
		canvas.repaint();
	}

	public void dragTool(int x, int y)
	{
		if (anchor == null)
			return;
		switch (tool)
		{
			case TOOL_SELECT:
				Rectangle r = new Rectangle(Math.min(anchor.x, x), Math.min(anchor.y, y), Math.abs(x - anchor.x) + 1, Math.abs(y - anchor.y) + 1);
				r = r.intersection(new Rectangle(0, 0, picture.getWidth(), picture.getHeight()));
				selection = r.isEmpty() ? null : r;
				break;
			case TOOL_PENCIL:
				drawLine(last.x, last.y, x, y);
				break;
			case TOOL_LINE:
				// The line is drawn anew from the picture as it was when the stroke started.
				BufferedImage before = (BufferedImage) undoStack.lastElement();
				picture.setData(before.getRaster());
				drawLine(anchor.x, anchor.y, x, y);
				break;
		}
		last = new Point(x, y);
		canvas.repaint();
		showPosition(x, y);
	}

	public void releaseTool(int x, int y)
	{
		if (anchor == null)
			return;
		if (tool != TOOL_SELECT || x != anchor.x || y != anchor.y)
			dragTool(x, y);
		anchor = null;
	}

	private void drawLine(int x1, int y1, int x2, int y2)
	{
		Graphics g = picture.getGraphics();
		g.setColor(drawColor);
		// Java 17 draws a rising line on a 1-bit picture as its first point only, so each line is
		// drawn downwards, from its top end.
		if (y2 < y1)
			g.drawLine(x2, y2, x1, y1);
		else
			g.drawLine(x1, y1, x2, y2);
		g.dispose();
		setModified(true);
	}

	/**
	 * Draws text with the current font, its first line's top at the given position. Each line of
	 * the text gets a line of its own.
	 */
	public void drawText(String text, int x, int y, Color color)
	{
		snapshot();
		Graphics2D g = picture.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(font);
		g.setColor(color);
		FontMetrics metrics = g.getFontMetrics();
		int baseline = y + metrics.getAscent();
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i], x, baseline);
			baseline += metrics.getHeight();
		}
		g.dispose();
		setModified(true);
		canvas.repaint();
	}

	// ---------- status ----------

	public void showPosition(int x, int y)
	{
		showStatus(status() + "   " + x + ", " + y);
	}

	public void showStatus(String text)
	{
		statusLabel.setText(text);
	}

	private void updateStatus()
	{
		showStatus(status());
	}

	private String status()
	{
		String style = (font.isBold() ? " " + PictureEditMessages.getString("button.bold") : "") + (font.isItalic() ? " " + PictureEditMessages.getString("button.italic") : "");
		return (modified ? "* " : "") + name + "   " + picture.getWidth() + " x " + picture.getHeight() + " "
			+ PictureEditMessages.getString(mode == MODE_ONE_BIT ? "dialog.new.mode.onebit" : "dialog.new.mode.fourbit")
			+ "   " + zoom + ":1   " + font.getName() + " " + font.getSize() + style;
	}
}

package velsato.tools.PictureEdit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import velsato.util.display.awt.jcifconverter.JCIFConverter;

/**
 * Draws with the picture editor's tools, writes the picture as JCIF and reads it into a second
 * editor.
 */
public class PictureEditorTest
{
	private Frame frame;
	private Frame frame2;
	private PictureEditor editor;

	@Before
	public void setUp()
	{
		frame = new Frame();
		frame2 = new Frame();
		editor = new PictureEditor(frame);
		editor.zoom = 1;
	}

	@After
	public void tearDown()
	{
		frame.dispose();
		frame2.dispose();
	}

	/** Presses, drags and releases the mouse on the drawing panel, at zoom 1. */
	private void stroke(int x1, int y1, int x2, int y2)
	{
		EditPanel c = editor.canvas;
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, x2, y2, 0, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, x2, y2, 1, false, MouseEvent.BUTTON1));
	}

	private void chooseForeground(int red, int green, int blue)
	{
		ColorPickerDialog.red = red;
		ColorPickerDialog.green = green;
		ColorPickerDialog.blue = blue;
		ColorPickerDialog.background = false;
		editor.colorSelected();
	}

	private PictureEditor reload() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		editor.savePicture(out);
		PictureEditor loaded = new PictureEditor(frame2);
		loaded.loadPicture(new ByteArrayInputStream(out.toByteArray()));
		return loaded;
	}

	private static int[] pixels(PictureEditor e)
	{
		return e.picture.getRGB(0, 0, e.picture.getWidth(), e.picture.getHeight(), null, 0, e.picture.getWidth());
	}

	@Test
	public void oneBitPictureKeepsItsPixelsInJcif() throws IOException
	{
		editor.createPicture(13, 11, PictureEditor.MODE_ONE_BIT);
		PictureEditor.selectTool(editor, PictureEditor.TOOL_LINE);
		stroke(0, 0, 12, 10);
		editor.drawText("x", 2, 0, editor.foreground);

		PictureEditor loaded = reload();

		assertEquals(PictureEditor.MODE_ONE_BIT, loaded.mode);
		assertArrayEquals(pixels(editor), pixels(loaded));
	}

	@Test
	public void ownPaletteAndUnpackedDataComeBack() throws Exception
	{
		byte[] r = new byte[16], g = new byte[16], b = new byte[16];
		for (int i = 0; i < 16; i++)
		{
			r[i] = (byte) (i * 16);
			g[i] = (byte) (255 - i * 16);
			b[i] = (byte) (i * 8);
		}
		IndexColorModel palette = new IndexColorModel(4, 16, r, g, b);
		BufferedImage indices = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		JCIFConverter converter = new JCIFConverter();
		converter.setPalette(palette);
		converter.writeJCIFfromImageData(indices, file, JCIFConverter.VERSION_HORIZONTAL, JCIFConverter.DEPTH_4);
		editor.loadPicture(new ByteArrayInputStream(file.toByteArray()));
		assertFalse(editor.fixedPalette);
		chooseForeground(240, 15, 120);
		PictureEditor.selectTool(editor, PictureEditor.TOOL_LINE);
		stroke(0, 4, 6, 0);
		editor.packed = false;

		PictureEditor loaded = reload();

		assertEquals(new Color(240, 15, 120).getRGB(), loaded.picture.getRGB(6, 0));
		assertArrayEquals(pixels(editor), pixels(loaded));
	}

	@Test(expected = IOException.class)
	public void aFileThatIsNoJcifIsRefused() throws IOException
	{
		editor.loadPicture(new ByteArrayInputStream("GIF89a".getBytes()));
	}

	@Test
	public void openingAFileThatIsNoJcifSaysSo() throws Exception
	{
		final java.io.File png = java.io.File.createTempFile("picture", ".png");
		png.deleteOnExit();
		javax.imageio.ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		frame.setSize(400, 300);
		frame.setVisible(true);
		// The user picks the file in the open dialog.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				for (Window window : Window.getWindows())
					if (window instanceof FileDialog && window.isShowing())
					{
						((FileDialog) window).setDirectory(png.getParent());
						((FileDialog) window).setFile(png.getName());
						window.setVisible(false);
						return;
					}
				EventQueue.invokeLater(this);
			}
		});
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
				PictureEditor.openFile(editor);
			}
		});
		assertEquals("Could not open " + png.getName() + ": JCIF header not found!", editor.statusLabel.getText());
	}

	@Test
	public void lineToolDrawsRisingLinesOnOneBitPictures()
	{
		editor.createPicture(10, 10, PictureEditor.MODE_ONE_BIT);
		PictureEditor.selectTool(editor, PictureEditor.TOOL_LINE);
		stroke(0, 9, 9, 0);
		assertEquals(Color.black.getRGB(), editor.picture.getRGB(4, 5));
		assertEquals(Color.black.getRGB(), editor.picture.getRGB(9, 0));
	}

	@Test
	public void colorsKeepToThePaletteOfOneBitPictures()
	{
		editor.createPicture(4, 4, PictureEditor.MODE_ONE_BIT);
		chooseForeground(200, 30, 30);
		assertEquals(Color.black, editor.foreground);
	}

	@Test
	public void undoAndRedoStepThroughChanges()
	{
		editor.createPicture(8, 8, PictureEditor.MODE_ONE_BIT);
		int[] blank = pixels(editor);
		PictureEditor.selectTool(editor, PictureEditor.TOOL_PENCIL);
		stroke(2, 2, 5, 2);
		int[] drawn = pixels(editor);
		editor.undo();
		assertArrayEquals(blank, pixels(editor));
		editor.redo();
		assertArrayEquals(drawn, pixels(editor));
	}

	@Test
	public void pasteLeavesTransparentBackgroundOut()
	{
		editor.createPicture(10, 10, PictureEditor.MODE_ONE_BIT);
		PictureEditor.selectTool(editor, PictureEditor.TOOL_PENCIL);
		stroke(0, 0, 0, 0);
		PictureEditor.selectTool(editor, PictureEditor.TOOL_SELECT);
		stroke(0, 0, 2, 2);
		editor.copy();
		PictureEditor.clear(editor);
		PictureEditor.selectTool(editor, PictureEditor.TOOL_PENCIL);
		stroke(6, 6, 6, 6);
		editor.selection = new java.awt.Rectangle(5, 5, 1, 1);
		editor.transparent = true;
		editor.paste();
		// The black pixel of the copy lands on (5,5); its white pixels leave (6,6) black.
		assertEquals(Color.black.getRGB(), editor.picture.getRGB(5, 5));
		assertEquals(Color.black.getRGB(), editor.picture.getRGB(6, 6));
		assertEquals(Color.white.getRGB(), editor.picture.getRGB(7, 7));
	}

	@Test
	public void rotateTurnsClockwise()
	{
		editor.createPicture(6, 3, PictureEditor.MODE_ONE_BIT);
		PictureEditor.selectTool(editor, PictureEditor.TOOL_PENCIL);
		stroke(0, 0, 0, 0);
		PictureEditor.rotate(editor);
		assertEquals(3, editor.picture.getWidth());
		assertEquals(6, editor.picture.getHeight());
		assertEquals(Color.black.getRGB(), editor.picture.getRGB(2, 0));
	}

	@Test
	public void brightYuvColorsStayBrightInTheColorPicker()
	{
		ColorPickerDialog dialog = new ColorPickerDialog(editor, false);
		dialog.setColor(255, 0, 0, true, false, false, 0);
		dialog.yScrollbar.setValue(0);
		dialog.onYChanged();
		assertEquals(255, ColorPickerDialog.red);
		dialog.dispose();
	}
}

package velsato.tools.PictureEdit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Drawing surface of the picture editor. It shows the picture of its editor enlarged by the zoom
 * factor, with the pixel grid and the selection, and hands mouse presses, drags and releases on
 * to the editor in picture coordinates.
 */
public class EditPanel extends Canvas implements MouseListener, MouseMotionListener
{
	/** The editor whose picture is shown. The editor sets it when it creates the panel. */
	public PictureEditor editor;

	/** Offscreen image the panel is drawn into first, so repainting does not flicker. */
	private Image buffer;

	public EditPanel()
	{
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * The picture at its zoomed size, or 1x1 while there is no picture.
	 */
	public Dimension getPreferredSize()
	{
		if (editor == null || editor.picture == null)
			return new Dimension(1, 1);
		return new Dimension(editor.picture.getWidth() * editor.zoom, editor.picture.getHeight() * editor.zoom);
	}

	public void update(Graphics g)
	{
		// paint covers the whole area, so the background is not cleared first.
		paint(g);
	}

	public void paint(Graphics g)
	{
		Dimension size = getSize();
		if (size.width <= 0 || size.height <= 0)
			return;
		if (buffer == null || buffer.getWidth(null) != size.width || buffer.getHeight(null) != size.height)
			buffer = createImage(size.width, size.height);
		if (buffer == null)
		{
			// Without a peer there is no offscreen image; draw straight away.
			paintPicture(g, size);
			return;
		}
		Graphics bg = buffer.getGraphics();
		paintPicture(bg, size);
		bg.dispose();
		g.drawImage(buffer, 0, 0, null);
	}

	/**
	 * Draws the zoomed picture, the grid when it is shown and the zoom is at least 4, and the
	 * selection frame.
	 */
	private void paintPicture(Graphics g, Dimension size)
	{
		g.setColor(SystemColor.control);
		g.fillRect(0, 0, size.width, size.height);
		if (editor == null || editor.picture == null)
			return;
		int zoom = editor.zoom;
		int width = editor.picture.getWidth() * zoom;
		int height = editor.picture.getHeight() * zoom;
		g.drawImage(editor.picture, 0, 0, width, height, null);
		if (editor.gridVisible && zoom >= 4)
		{
			g.setColor(Color.gray);
			for (int x = 0; x <= width; x += zoom)
				g.drawLine(x, 0, x, height);
			for (int y = 0; y <= height; y += zoom)
				g.drawLine(0, y, width, y);
		}
		Rectangle selection = editor.selection;
		if (selection != null)
		{
			g.setXORMode(Color.white);
			g.drawRect(selection.x * zoom, selection.y * zoom, selection.width * zoom - 1, selection.height * zoom - 1);
			g.setPaintMode();
		}
	}

	public void mousePressed(MouseEvent e)
	{
		if (editor != null)
			// The right button draws with the background color.
			editor.pressTool(e.getX() / editor.zoom, e.getY() / editor.zoom, (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0);
	}

	public void mouseDragged(MouseEvent e)
	{
		if (editor != null)
			editor.dragTool(e.getX() / editor.zoom, e.getY() / editor.zoom);
	}

	public void mouseReleased(MouseEvent e)
	{
		if (editor != null)
			editor.releaseTool(e.getX() / editor.zoom, e.getY() / editor.zoom);
	}

	public void mouseMoved(MouseEvent e)
	{
		if (editor != null)
			editor.showPosition(e.getX() / editor.zoom, e.getY() / editor.zoom);
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}
}

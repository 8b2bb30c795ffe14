package velsato.tools.PictureEdit;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Button that stays pressed once it is clicked. A click selects it and fires an ActionEvent with
 * ID 1 to its listeners, so a ToggleGroupListener can deselect the other items of its group.
 */
public class ToggleItem extends Canvas
{
	public String label;

	/** Shown sunken while selected. */
	public boolean selected = false;

	private ActionListener listeners;

	public ToggleItem(String label)
	{
		this.label = label;
		addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				if (contains(e.getX(), e.getY()))
					update(true, true);
			}
		});
	}

	public void addActionListener(ActionListener listener)
	{
		listeners = AWTEventMulticaster.add(listeners, listener);
	}

	/**
	 * Sets the selection state. With fire set, the listeners get an ActionEvent with ID 1.
	 */
	public void update(boolean selected, boolean fire)
	{
		this.selected = selected;
		repaint();
		if (fire && listeners != null)
			listeners.actionPerformed(new ActionEvent(this, 1, label));
	}

	public Dimension getPreferredSize()
	{
		// Until the item sits in a container it has no font of its own.
		FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12));
		return new Dimension(fm.stringWidth(label) + 12, fm.getHeight() + 8);
	}

	public void paint(Graphics g)
	{
		g.setColor(SystemColor.control);
		g.fill3DRect(0, 0, getWidth(), getHeight(), !selected);
		g.setColor(SystemColor.controlText);
		FontMetrics fm = g.getFontMetrics();
		g.drawString(label, (getWidth() - fm.stringWidth(label)) / 2, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
	}
}

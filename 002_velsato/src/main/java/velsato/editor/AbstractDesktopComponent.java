package velsato.editor;

import java.util.Collection;
import java.util.Iterator;

import velsato.ise.framework.net.Connector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Base for editor components drawn as a frame composite that wraps a content composite. Subclasses
 * supply the children, the connectors and the size.
 */
public abstract class AbstractDesktopComponent
{
	/**
	 * The internal name, should be unique in the enclosing structure.
	 */
	public String name;

	/**
	 * The label, contains name of the connector
	 */
	public String label;
	
	/**
	 * The component location.
	 */
	public Point location;
	
	/**
	 * This connectable is part of a selection, or not.
	 */
	public boolean selected = false;

	/**
	 * The content composite.
	 */
	public Composite contentComposite;

	/**
	 * The frame composite.
	 */
	public Composite frameComposite;

	/**
	 * width of the border of this drawer.
	 */
	public int borderWidth = 1;
	
	/**
	 * The border color.
	 */
	public Color foregroundColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	
	/**
	 * Create a new connectable drawer.
	 * @param label the label
	 * @param c the parent composite
	 */
	public AbstractDesktopComponent(String label, Composite c)
	{
		// The name becomes the empty string, so getName returns "" rather than null.
		this("", label, c);
	}
			
	/**
	 * Create a new connectable drawer.
	 * @param name the name of this connectable
	 * @param label the label
	 * @param c the parent composite
	 */
	public AbstractDesktopComponent(String name, String label, Composite c)
	{
		Display.getDefault().getSystemColor(SWT.COLOR_RED);
		// keep name
		this.name = name;

		// set the label
		this.label = label;

		// create a composite for the frame
		frameComposite = new Composite(c, SWT.NONE);
		frameComposite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));

		// create a composite for the content
		contentComposite = new Composite(frameComposite, SWT.NO_BACKGROUND); 		
	}

	/*
	 * Draw all child drawers.
	 */
	public final void paint(GC gc)
	{
		ConnectorDrawer drawer;

		// Every child must be a ConnectorDrawer or the cast throws. Children are drawn in the
		// collection's iteration order, so later ones paint over earlier ones.
		for (Iterator i = getChildren().iterator(); i.hasNext(); )
		{
			drawer = (ConnectorDrawer) i.next();
			
			drawer.draw(gc);
		}
	}

	/**
	 * Draw the frame in the corresponding composite.
	 */
	private void drawFrame()
	{
		// The GC holds a native resource and is disposed at the end of this method.
		GC gc = new GC(frameComposite);
		
		gc.setForeground(foregroundColor);			

		if (this.selected)
		{
			// Selecting grows the frame by 2 pixels and shifts it up-left by 1, while the content
			// moves from (1,1) to (2,2). For example, a frame at (10,10) sized 50x30 becomes (9,9)
			// sized 52x32, and the content stays at (11,11) on screen.
			gc.setLineWidth(borderWidth + 1);
			Point size = frameComposite.getSize();
			frameComposite.setSize(size.x + 2, size.y + 2);
			Point location = frameComposite.getLocation();
			frameComposite.setLocation(location.x - 1, location.y - 1);
			contentComposite.setLocation(2,2);
		}
		else
		{
			// This exactly undoes the selected branch. It assumes it runs only after a selected
			// state, which setSelected ensures.
			gc.setLineWidth(borderWidth);
			Point size = frameComposite.getSize();
			frameComposite.setSize(size.x - 2, size.y - 2);
			Point location = frameComposite.getLocation();
			frameComposite.setLocation(location.x + 1, location.y + 1);
			contentComposite.setLocation(1,1);
		}

		// draw the frame
		gc.drawRectangle(0, 0, frameComposite.getSize().x - 1, frameComposite.getSize().y - 1);

		gc.dispose();
	}

	/**
	 * Get a specific child connector.
	 * @return matching connector or null
	 */
	public abstract Connector getConnector(String path);

	public abstract ConnectorDrawer getChild(String name);

	public abstract Collection getChildren();

	/**
	 * Return the name.
	 * @return the name
	 */
	public final String getName()
	{
	  return name;
	}
	/**
	 * Return the location of this component in the enclosing stucture coordinates system. 
	 * @return the location
	 */
	public final Point getLocation()
	{
		// Returns the stored Point itself, so changing it changes this component's location.
		return location;
	}

	/**
	 * Return the size of this component.
	 * @return the size
	 */
	public abstract Point getSize();

	/**
	 * Set the component "seleted" status.
	 * @param state
	 */
	public final void setSelected(boolean state)
	{
		// Without this guard, repeated calls with the same state would grow or shrink the frame
		// each time.
		if (this.selected != state)
		{
			this.selected = state;
			drawFrame();
		}
	}

	/**
	 * Update the size of the utilities managed by this component and its child utilities.
	 * @param size the new size
	 */
	public final void setSize(Point size)
	{
		// update the content composite
		contentComposite.setSize(size.x, size.y);

		// update the frame composite
		frameComposite.setSize(size.x + 2 * borderWidth, size.y + 2 * borderWidth);
	}

	@Override
	public String toString()
	{
		return "AbstractDesktopComponent " + name;
	}

}

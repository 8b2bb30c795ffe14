package velsato.tools.FontEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * This flow layout indents each line by a fixed margin.
 * Additionally, the maximum number of elements per row can
 * be restricted.
 */
public final class WrapLayout extends FlowLayout
{
	/** The indent in pixels at the start of every row. */
	private int leftMargin;
	
	/** Cached gap value */
	private int gap;
	
	/** Provides constraints of the maximum number of elements per line */
	private int maxPerRow = 0;
	
	private WrapLayout(int leftMargin, int maxPerRow)
	{
		// The alignment, horizontal gap and vertical gap are all 0, so the cached gap is 0.
		super(0, 0, 0);
		gap = getHgap();
		getVgap();
		this.leftMargin = leftMargin;
		this.maxPerRow = maxPerRow;
	}
	
	public WrapLayout(int leftMargin)
	{
		// A row limit of 0 means rows wrap by width only.
		this(leftMargin, 0);
	}
	
	/** Same as the preferred size. */
	@Override
	public final Dimension minimumLayoutSize(Container target)
	{
		return preferredLayoutSize(target);
	}
	
	/**
	 * Computes the size needed to fit all visible components in rows.
	 * With a maximum per row, rows wrap only by count.
	 */
	@Override
	public final Dimension preferredLayoutSize(Container target)
	{
		// The result depends on the container's current width. At width 0 with no row limit, every
		// component starts a new row.
		Dimension result = new Dimension(); 
		Insets insets = target.getInsets();
		// The limit leaves room for the margin, the side insets and two gaps. For example, width
		// 300, margin 10 and insets 5 and 5 give 280.
		int wrapLimit = target.getWidth() - 
			(leftMargin + insets.left + insets.right + gap*2);
		int count = target.getComponentCount();
		int y = insets.top;
		int x = insets.left + leftMargin;
		// maxX includes the trailing gap of the widest row but not the right inset.
		int maxX = 0;
		int rowHeight = 0;
		int rowCount = 0;
		for (int i = 0; i < count; i++)
		{
			Component member = target.getComponent(i);
			if (member.isVisible())
			{
				Dimension preferred = member.getPreferredSize();
				// With a row limit, width is not checked here, so a row of 3 stays together
				// however wide it is.
				if (maxPerRow > 0 ? rowCount >= maxPerRow :
					(x + gap + preferred.width) > wrapLimit)
				{
					y += rowHeight;
					rowHeight = 0;
					x = insets.left + leftMargin;
					rowCount = 0;
				}
				rowCount += 1;
				// Increase x
				x += preferred.width + gap;
				// Adjust right border
				maxX = Math.max(maxX, x);
				// Increase row height
				rowHeight = Math.max(rowHeight, preferred.height);
			}
		}
		// Set dimension
		result.setSize(maxX, y + rowHeight);
		return result;
	}
	
	/**
	 * Places the components in rows, wrapping at the width limit or the
	 * maximum count, and sets the container height to fit.
	 */
	@Override
	public final void layoutContainer(Container target)
	{
		// The tree lock keeps the component list from changing while positions are set.
		synchronized (target.getTreeLock())
		{
			Insets insets = target.getInsets();
			int wrapLimit = target.getWidth() - 
				(leftMargin + insets.left + insets.right + gap*2);
			int count = target.getComponentCount();
			int y = insets.top;
			int x = insets.left + leftMargin;
			int rowHeight = 0;
			int rowCount = 0;
			for (int i = 0; i < count; i++)
			{
				Component member = target.getComponent(i);
				if (member.isVisible())
				{
					Dimension preferred = member.getPreferredSize();
					member.setSize(preferred.width, preferred.height);
					// A component wider than the limit still gets placed, alone on its own row.
					if ((maxPerRow > 0 && rowCount >= maxPerRow) ||
							(x + gap + preferred.width) > wrapLimit)
					{
						y += rowHeight;
						rowHeight = 0;
						x = insets.left + leftMargin;
						rowCount = 0;
					}
					rowCount += 1;
					member.setLocation(x, y);
					// Increase x
					x += preferred.width + gap;
					// Increase row height
					rowHeight = Math.max(rowHeight, preferred.height);
				}
			}
			// Only the height is changed, to the bottom of the last row; the width stays as given.
			target.setSize(target.getWidth(), y + rowHeight);
		}
	}
}

/*
 * Both sizing and layout walk the visible components in order at their preferred sizes, moving x
 * right by each width plus the gap and starting a new row at leftOffset past the left inset when a
 * wrap condition holds. preferredLayoutSize runs this walk without moving anything to report a
 * size, and layoutContainer places the components and then sets the container's height to the
 * laid-out height.
 */
package velsato.tools.MelodyEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A <code>FlowLayout</code> that starts each row at <code>leftOffset</code>
 * and wraps rows at the container width. If <code>maxPerRow</code> is
 * greater than 0, a row is also wrapped after <code>maxPerRow</code>
 * components.
 */
public final class WrapFlowLayout extends FlowLayout
{
  private int leftOffset, hgap;

  private int maxPerRow;

  private WrapFlowLayout(int leftOffset, int maxPerRow)
  {
    super(FlowLayout.LEFT, 0, 0);
    this.maxPerRow = 0;
    // The superclass was given a gap of 0, so hgap is 0 here.
    this.hgap = super.getHgap();
    super.getVgap();
    this.leftOffset = leftOffset;
    this.maxPerRow = maxPerRow;
  }

  public WrapFlowLayout(int leftOffset)
  {
    // Public construction passes maxPerRow 0, so rows wrap by width only.
    this(leftOffset, 0);
  }

  @Override
  public final Dimension minimumLayoutSize(Container container)
  {
    return this.preferredLayoutSize(container);
  }

  @Override
  public final Dimension preferredLayoutSize(Container container)
  {
    Insets insets = container.getInsets();
    // The limit depends on the container's current width: while that width is 0 and offsets and
    // insets are non-negative, the limit is negative and every component gets its own row.
    int maxWidth = container.getWidth()
        - (this.leftOffset + insets.left + insets.right + this.hgap * 2);
    int componentCount = container.getComponentCount();
    int top = insets.top;
    int x = insets.left + this.leftOffset;
    int rowHeight = 0;
    int width = 0;
    int unused = 0;
    int rowCount = 0;

    Dimension size;
    for (int i = 0; i < componentCount; ++i)
    {
      Component component;
      if ((component = container.getComponent(i)).isVisible())
      {
        size = component.getPreferredSize();
        boolean wrap;
        if (this.maxPerRow > 0)
        {
          wrap = rowCount >= this.maxPerRow;
        }
        else
        {
          wrap = x + this.hgap + size.width > maxWidth;
        }

        if (wrap)
        {
          top += rowHeight;
          rowHeight = 0;
          x = insets.left + this.leftOffset;
          rowCount = 0;
        }

        ++rowCount;
        x += size.width + this.hgap;
        // Width is the largest x reached, trailing gap included; for width 100, leftOffset 10, no
        // insets and three components 40 wide and 20 high, the rows end at 90 and 50, giving 90 by
        // 40.
        width = Math.max(width, x);
        rowHeight = Math.max(rowHeight, size.height);
      }
    }

    size = new Dimension(width, top + rowHeight);
    return size;
  }

  @Override
  public final void layoutContainer(Container container)
  {
    synchronized (container.getTreeLock())
    {
      Insets insets = container.getInsets();
      int maxWidth = container.getWidth()
          - (this.leftOffset + insets.left + insets.right + this.hgap * 2);
      int componentCount = container.getComponentCount();
      int top = insets.top;
      int x = insets.left + this.leftOffset;
      int rowHeight = 0;
      int unused = 0;
      int rowCount = 0;

      for (int i = 0; i < componentCount; ++i)
      {
        Component component;
        if ((component = container.getComponent(i)).isVisible())
        {
          Dimension size = component.getPreferredSize();
          component.setSize(size.width, size.height);
          // Unlike preferredLayoutSize, both the count limit and the width limit are checked here.
          if ((this.maxPerRow > 0 && rowCount >= this.maxPerRow)
              || x + this.hgap + size.width > maxWidth)
          {
            top += rowHeight;
            rowHeight = 0;
            x = insets.left + this.leftOffset;
            rowCount = 0;
          }

          ++rowCount;
          component.setLocation(x, top);
          x += size.width + this.hgap;
          rowHeight = Math.max(rowHeight, size.height);
        }
      }

      // Only the height changes; the container keeps its width.
      container.setSize(container.getWidth(), top + rowHeight);
    }
  }
}

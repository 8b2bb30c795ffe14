package velsato.ide;

import org.eclipse.swt.widgets.Composite;

/**
 * One of the three areas of the IDE window (project, main and editor panel). It holds the
 * TabFolderPanels of the open projects and shows one of them at a time.
 */
public abstract class PanelOwner extends Composite
{
  /** Set while the area is hidden because its shown panel has no tabs. */
  public boolean hidden;

  /** Whether the area hides itself while its shown panel has no tabs. */
  public boolean hideIfEmpty;

  public PanelOwner(Composite parent, int style)
  {
    super(parent, style);
  }

  /** Shows the given panel (null: none) in front of the others. */
  public abstract void toFront(TabFolderPanel panel);

  public abstract void setMaximized(boolean flag);

  public abstract void hide();

  public abstract void show();

  /** Draws the tabs of the area as active (focused) or inactive. */
  public abstract void setActivated(boolean flag);
}

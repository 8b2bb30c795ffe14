package velsato.ide;

import velsato.util.project.IProjectListener;
import velsato.util.project.ProjectEvent;

import org.eclipse.swt.widgets.Display;

/**
 * One-shot listener. On an event of type 1 from the owner's project layer, it unregisters itself
 * and saves the expanded tree paths.
 */
public final class ExpandedItemsListener implements IProjectListener
{
  public final ExpandedItemsOwner owner;

  public ExpandedItemsListener(ExpandedItemsOwner o)
  {
    owner = o;
  }

  
  public final void onProjectEvent(final ProjectEvent e)
  {
    if (e.getType() == 1)
    {
      if (e.getAgentLayer() == owner.outer.m_projectLayer)
      {
        // Removed first, so later events from the same layer do nothing.
        owner.outer.m_projectLayer.removeProjectListener(this);
        
        // The widgets are read on the SWT UI thread, and the calling thread waits until this
        // finishes.
        Display.getDefault().syncExec(new Runnable() 
        {
          public final void run()
          {
            // Skips the save once the tree control is gone or disposed.
            if (owner.outer.getContent().getControl() != null && !owner.outer.getContent().getControl().isDisposed())
            {
              owner.outer.m_expandedItems = owner.outer.getExpandedPaths();
              if (owner.outer.m_workspaceProperties != null)
              {
                owner.outer.m_workspaceProperties.putList("expandedItems", owner.outer.m_expandedItems);
              }
            }
          }
        });
      }
    }
  }
}

/*
 * Waits for a type-1 event from the navigator's own project layer, then unregisters itself and, on
 * the SWT display thread, saves the navigator's currently expanded paths. If workspace properties
 * exist, it also writes them under "expandedItems". It acts at most once, because the first
 * matching event removes the listener.
 */
package velsato.ide;

import velsato.util.project.IProjectListener;
import velsato.util.project.ProjectEvent;

import org.eclipse.swt.widgets.Display;

public final class ExpandedItemsListener implements IProjectListener
{
  public final ContentDeleter owner;

  public ExpandedItemsListener(ContentDeleter o)
  {
    owner = o;
  }

  
  public final void onProjectEvent(final ProjectEvent e)
  {
    if (e.getType() == 1)
    {
      if (e.getAgentLayer() == owner.navigator.m_projectLayer)
      {
        owner.navigator.m_projectLayer.removeProjectListener(this);
        
        Display.getDefault().syncExec(new Runnable() 
        {
          public final void run()
          {
            // The snapshot is skipped when the tree control is gone or disposed, so closing the
            // navigator first leaves the stored paths untouched.
            if (owner.navigator.getContent().getControl() != null && !owner.navigator.getContent().getControl().isDisposed())
            {
              owner.navigator.m_expandedItems = owner.navigator.getExpandedPaths();
              if (owner.navigator.m_workspaceProperties != null)
              {
                owner.navigator.m_workspaceProperties.putList("expandedItems", owner.navigator.m_expandedItems);
              }
            }
          }
        });
      }
    }
  }
}

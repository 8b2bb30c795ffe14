package velsato.framework.frame.navigators;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

/**
 * An abstract class for Navigators that display their content in a tree.
 * 
 */
public abstract class AbstractTreeNavigator extends AbstractNavigator
{
  /** List of the items to expand. */
  public List m_expandedItems = new ArrayList();

  /**
   * Creates a Tree Navigator, which is a special AbstractNavigator that displays
   * its content in a tree viewer.
   * 
   * @param parent the parent for the navigator
   * @param style the style for the underlying tree
   */
  public AbstractTreeNavigator(Composite parent, int style)
  {
    super(parent,style);
  }

  /**
   * Creates a Tree Navigator, which is a special AbstractNavigator that displays
   * its content in a tree viewer.
   * 
   * @param parent the parent for the navigator
   * @param style the style for the underlying tree
   * @param top the top
   */
  public AbstractTreeNavigator(Composite parent, int style, boolean top)
  {
    super(parent,style,top);
  }

  /**
   * Expands all items in the tree.
   */
  public void expandAll()
  {
    // Redraw is suspended so the tree repaints once rather than for every expanded item.
    getControl().setRedraw(false);
    getContent().expandAll();
    getControl().setRedraw(true);
  }

  /**
   * Collapse all items in the tree.
   */
  public void collapseAll()
  {
    // Redraw is suspended so the tree repaints once rather than for every collapsed item.
    getControl().setRedraw(false);
    getContent().collapseAll();
    getControl().setRedraw(true);
  }

  /**
   * Is child selected?
   * 
   * @param item the object to check
   * 
   * @return <code>true</code> if the item itself or one of its descendants is selected
   */
  public boolean isChildSelected(Object item)
  {
    List sel;

    // With an empty selection the method returns false at once and skips the recursive walk.
    if (!(sel = ((IStructuredSelection )m_contents.getSelection()).toList()).isEmpty())
    {
      if (sel.contains(item))
      {
        return true;
      }
      Object[] p;
      // This recurses through the content provider's children, so the cost grows with subtree
      // size. A layer item also recomputes its root elements on each visit.
      if (getContent().isExpandable(item) && (p = ((ITreeContentProvider )getContent().getContentProvider()).getChildren(item)) != null)
      {
        for (int i = 0; i < p.length; i++)
        {
          if (isChildSelected(p[i]))
          {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Convenience method for the selection in the underlying tree.
   * 
   * @param selected the list of selected items.
   */
  @Override
  public void setSelection(List selected)
  {
    // Null leaves the selection unchanged, while an empty list clears it.
    if (selected != null)
    {
      m_contents.setSelection(new StructuredSelection(selected));
    }
  }

  /**
   * The style for the underlying tree.
   * 
   * @return the style for the underlying tree
   */
  public int getTreeStyle()
  {
    return SWT.MULTI;
  }

  /**
   * Specifies the number of levels the tree expands automatically.
   * 
   * @return the number of levels to automatically expand; {@link TreeViewer#ALL_LEVELS} expands all levels
   * 
   * @see TreeViewer#setAutoExpandLevel(int)
   */
  public int getAutoExpandLevel()
  {
    return TreeViewer.ALL_LEVELS;
  }

  /**
   * Override this method to provide customized content tree.
   * By default, a Multi Selection Tree is returned.
   * 
   * @see #getTreeStyle()
   * 
   * @see velsato.framework.frame.navigators.AbstractNavigator#createViewer()
   */
  @Override
  public void createViewer()
  {
    Tree tree = new Tree(this,getTreeStyle());
    m_contents = new TreeViewer(tree);
    ((TreeViewer )m_contents).setAutoExpandLevel(getAutoExpandLevel());

    Menu menu = createMenu();
    tree.setMenu(menu);

    tree.addSelectionListener(new SelectionAdapter()
    {
      public final void widgetDefaultSelected(SelectionEvent e)
      {
        openDefault();
      }
    });

    tree.addMouseListener(new MouseAdapter()
    {
      public final void mouseDown(MouseEvent e)
      {
        // A click on empty space clears the selection and reports an empty list, so listeners see
        // nothing selected.
        if (tree.getItem(new Point(e.x,e.y)) == null)
        {
          tree.deselectAll();
          elementSelected(new ArrayList());
        }
      }
    });

  }

  /**
   * Convenience method. Most functionality requires tree specific data,
   * which is provided, as this method assumes that the underlying viewer is
   * a tree viewer.
   * 
   * @return the underlying tree viewer
   */
  public TreeViewer getContent()
  {
    return (TreeViewer )m_contents;
  }
}

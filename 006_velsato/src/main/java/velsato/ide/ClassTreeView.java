package velsato.ide;

import velsato.editor.JavaFileContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.framework.frame.navigators.JavaClassContentProvider;
import velsato.framework.frame.navigators.JavaClassLabelProvider;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree view on classes and methods.
 */
public final class ClassTreeView extends Composite
{
  /** Tree viewer from SWT. */
  private TreeViewer m_baseTree;

  /** List of the labels of the currently expanded elements. */
  private List m_expandedElements;

  /** Label provider for this view. */
  public JavaClassLabelProvider labelProvider = new JavaClassLabelProvider(null);

  /** Content provider for this view. */
  public JavaClassContentProvider contentProvider = new JavaClassContentProvider();

  /** Listener of the parent editor, notified about selections. */
  public IViewListener m_editorListener;

  /** The view is currently expanding or collapsing it's elements. */
  public boolean m_collapsing = false;

  /**
   * Creates a new <code>ClassTreeView</code>.
   * 
   * @param editor
   *          the parent composite
   * @param style
   *          the style flags
   */
  public ClassTreeView(Composite editor, int style)
  {
    super(editor, style);

    setLayout(new FillLayout());
    final Tree tree = new Tree(this, SWT.SINGLE);
    m_baseTree = new TreeViewer(tree);
    m_baseTree.setContentProvider(contentProvider);
    m_baseTree.setLabelProvider(labelProvider);
    // The view disposes itself when the parent editor is disposed.
    editor.addDisposeListener(new DisposeListener()
    {
      public final void widgetDisposed(DisposeEvent evt)
      {
        dispose();
      }
    });
    // -1 expands every level whenever input is set. restoreExpandedElements then narrows this to
    // the saved labels.
    m_baseTree.setAutoExpandLevel(-1);
    m_baseTree.addTreeListener(new ITreeViewerListener()
    {
      public final void treeCollapsed(TreeExpansionEvent evt)
      {
        // The list is rebuilt from the viewer and then the event's element is adjusted, so the
        // result does not depend on whether the viewer already shows the change.
        saveExpandedElements();
        m_expandedElements
            .remove(labelProvider.getText(evt.getElement()));
      }

      public final void treeExpanded(TreeExpansionEvent evt)
      {
        saveExpandedElements();
        m_expandedElements.add(labelProvider.getText(evt
            .getElement()));
      }
    });
    m_baseTree.getTree().addSelectionListener(new SelectionAdapter()
    {
      public final void widgetSelected(SelectionEvent evt)
      {
        //ignore selections while expanding or collapsing
        if (m_collapsing) {
          return;
        }
        TreeItem[] selectedItem = m_baseTree.getTree().getSelection();
        if (selectedItem != null && selectedItem.length > 0) {
          // setParentEditor must have been called before the user selects anything, or this throws
          // NullPointerException.
          m_editorListener.onViewEvent(new ViewEvent(
              128, selectedItem[0].getData()));
        }
      }
    });
  }

  /**
   * Sets the editor listeners.
   * 
   * @param listener
   *          the parent editor
   */
  public final void setParentEditor(IViewListener listener)
  {
    m_editorListener = listener;
  }

  //remember the labels of all expanded elements
  private void saveExpandedElements()
  {
    // Elements are remembered by label text, not by object. This lets them be matched again after
    // setInput builds new elements.
    Object[] elements = m_baseTree.getExpandedElements();
    m_expandedElements = new ArrayList();
    for (int c = 0; c < elements.length; c++) {
      m_expandedElements.add(labelProvider.getText(elements[c]));
    }
  }

  //expands a list elements via it's names
  private void restoreExpandedElements()
  {
    // The list is null until the first expand or collapse event. Until then the full
    // auto-expansion is left as it is.
    if (m_expandedElements == null) {
      return;
    }
    List list = new ArrayList();
    Iterator iterator = m_expandedElements.iterator();
    while (iterator.hasNext()) {
      String element = (String) iterator.next();
      // Labels that no longer match any element are dropped.
      if (element != null) {
        Object obj = labelProvider.getElementByText(element);
        if (obj != null) {
          list.add(obj);
        }
      }
    }
    // setExpandedElements collapses every node not in the list.
    m_baseTree.setExpandedElements(list.toArray());
  }

  /**
   * Select an element in the view.
   * 
   * @param element
   *          to select in the tree
   */
  public final void select(Object element)
  {
    if (element == null) {
      return;
    }
    m_baseTree.setSelection(new StructuredSelection(element), true);
  }

  /**
   * Sets the content of the view.
   * 
   * @param input
   *          the content
   */
  public final void setInput(JavaFileContent input)
  {
    // Redraw is off and the vertical scroll position is restored, so the new input does not
    // visibly jump or scroll.
    setRedraw(false);
    labelProvider.clearElementCache();
    ScrollBar bar = m_baseTree.getTree().getVerticalBar();
    int verticalPosition = 0;
    if (bar != null) {
      verticalPosition = bar.getSelection();
    }
    m_baseTree.setInput(input);
    restoreExpandedElements();
    if (bar != null) {
      bar.setSelection(verticalPosition);
    }
    setRedraw(true);
  }

  /**
   * Expands the whole tree without reporting selections to the editor.
   */
  public final void expandAll()
  {
    m_collapsing = true;
    m_baseTree.expandAll();
    m_collapsing = false;
  }

  /**
   * Collapses the tree.
   */
  public final void collapseAll()
  {
    m_collapsing = true;
    m_baseTree.collapseAll();
    // The selection is cleared while the flag is still set.
    m_baseTree.setSelection(null);
    m_collapsing = false;
  }

  /**
   * Collapses the tree but selects the old item.
   */
  public final void minimizeTree()
  {
    setRedraw(false);
    m_collapsing = true;
    // The selection is taken before collapsing. Setting it again with reveal expands the path back
    // to it.
    ISelection selection = m_baseTree.getSelection();
    m_baseTree.collapseAll();
    m_baseTree.setSelection(selection, true);
    m_collapsing = false;
    setRedraw(true);
  }

}

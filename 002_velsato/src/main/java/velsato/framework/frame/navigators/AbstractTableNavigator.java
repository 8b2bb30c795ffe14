package velsato.framework.frame.navigators;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

/**
 * An abstract class for Navigators that display their content in a table.
 * 
 */
public abstract class AbstractTableNavigator extends AbstractNavigator
{
  /**
   * Creates a Table Navigator, which is a special AbstractNavigator that displays
   * its content in a table viewer.
   * 
   * @param parent the parent for the navigator
   * @param style the style for the navigator
   */
  public AbstractTableNavigator(Composite parent, int style)
  {
    super(parent,style);
  }

  /**
   * Returns the table style of the underlying SWT table.
   * 
   * @return the table style
   */
  public int getTableStyle()
  {
    return SWT.MULTI;
  }

  /**
   * Override this method to provide customized content table.
   * By default, a multi selection table is returned.
   * 
   * @see #getTableStyle()
   * @see velsato.framework.frame.navigators.AbstractNavigator#createViewer()
   */
  @Override
  public void createViewer()
  {
    // The table is built with getTableStyle(), so subclasses change the selection mode by
    // overriding that method rather than this one.
    Table table = new Table(this,getTableStyle());
    m_contents  = new TableViewer(table);
    
    Menu menu = createMenu();
    table.setMenu(menu);
    
    // Default selection (double-click or Enter on a row) runs openDefault() for the current
    // selection.
    table.addSelectionListener(new SelectionAdapter()
    {
      public final void widgetDefaultSelected(SelectionEvent e)
      {
        openDefault();
      }
    });
  }

  /**
   * Convenience method. Most functionality requires table specific data,
   * which is provided, as this method assumes that the underlying viewer is
   * a table viewer.
   * 
   * @return the underlying table viewer
   */
  public TableViewer getContent()
  {
    // This cast holds only while m_contents is a TableViewer, so a subclass overriding
    // createViewer() must still store one there.
    return (TableViewer )m_contents;
  }
}

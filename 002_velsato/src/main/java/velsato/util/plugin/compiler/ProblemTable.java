package velsato.util.plugin.compiler;

import java.util.ArrayList;
import java.util.List;

import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Use this class to create a <code>Composite</code> which displays
 * problems in a table form.
 *
 */
public abstract class ProblemTable extends Composite {
  /**
   * property - <code>ResourceBundle</code>
   */
  public static ResourceBundle m_resourceBundle = ResourceBundleFactory
      .getResourceBundle("velsato.util.plugin.compiler");

  /**
   * property - <code>ImageLoader</code>
   */
  public static ImageLoader m_imageLoader = ImageLoaderFactory
      .getImageLoader("velsato.util.plugin.compiler");
  
  /**
   * static property - id of the type column
   */
  public static final String COLUMN_TYPE = "";

  /**
	 * static property - id of the description column
   */
  public static final String COLUMN_DESCRIPTION = "description";
  
  /* property - the SWT table */
  private Table m_table;

  /* property - the <code>IProperties</code> with the column width */
  private IProperties m_properties;

  /* property - the <code>List</code> with the column names */
  private ArrayList m_columnList = new ArrayList();

  /* property - the <code>List</code> with the column width's */
  private ArrayList m_widthList = new ArrayList();

  /* property - the <code>List</code> with the problems */
  private ArrayList m_problemList = new ArrayList();

  /* property - the image used for error icons */
  private Image m_errorImage = m_imageLoader.getImage("error_icon.gif");

  /* property - the image used for warning icons */
  private Image m_warningImage = m_imageLoader.getImage("warning_icon.gif");

  /**
   * Creates the <code>Composite</code>.
   *
   * @param parent parent <code>Composite</code>
   * @param style bitfield with the style flags
   */
  public ProblemTable(Composite parent, int style) {
    super(parent, style);

    this.setLayout(new FillLayout(SWT.VERTICAL));
    // Every resize lays the table out again, so it stays at least as wide as the client area.
    this.addListener(SWT.Resize, new Listener() {
      public final void handleEvent(Event event) {
        layoutTable();
      }
    });

    // Disposing the composite releases the two icon images.
    this.addDisposeListener(new DisposeListener() {
      public final void widgetDisposed(DisposeEvent e) {
        dispose();
      }
    });
  }

  /**
   * Disposes this table.
   *
   * In this step the images for the table columns are disposed.
   */
  public void dispose() {
    // Each image is checked first so repeated calls don't dispose it twice.
    if (m_errorImage != null && !m_errorImage.isDisposed()){
      m_errorImage.dispose();
    }
    if (m_warningImage != null && !m_warningImage.isDisposed()){
      m_warningImage.dispose();
    }
    super.dispose();
  }

  /**
	 * Returns the string representing one problem entry in the table. 
   * Implement this method to return any custom protion of the 
   * string which is added to the columns of your table.
   *
   * Override this method in a sub-class.
   *
   * @param problem the current problem
   * @param columnId id of the current column
   * @return the String which is added to the cell.
   */
  public abstract String getStringById(IProblem problem, String columnId);

  /**
	 * Called when the user selects one of the problem entries.
   * Overwrite this method to react to problem selections.
   *
   * Override this method in a sub-class.
   *
   * @param item the <code>IProblem</code> selected
   */
  public abstract void onSelectProblem(IProblem item);

  /**
	 * Clears all problem entries from the table 
   * <strong>before</strong> the table is build.
   */
  public void clearProblems() {
    // Only the data is cleared. Rows already shown stay until buildTable runs.
    m_problemList.clear();
  }

  /**
	 * Indicate if this table currently contains any problem entries. 
   *
   * @return <code>true</code> if there is at least one problem entry in this table
   */
  public boolean hasProblems() {
    if (m_problemList.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Count the existing problems.
   *
   * @return number of problems
   */
  public int getProblemCount() {
    return m_problemList.size();
  }

  /**
   * Gets the index of the currently selected problem.
   *
   * @return the index
   */
  public int getSelectedProblemIndex() {
    // -1 is returned before the table is built or after it is disposed, the same value SWT uses
    // for no selection.
    if (m_table == null || m_table.isDisposed()) {
      return -1;
    } else {
      return m_table.getSelectionIndex();
    }
  }

  /**
   * Returns the currently selected <code>IProblem</code>.
   *
   * @return the <code>IProblem</code> or <code>null</code>
   */
  public IProblem getSelectedProblem() {
    if (m_table == null || m_table.isDisposed()) {
      return null;
    } else {
      int row = m_table.getSelectionIndex();
      // With no selection the index is -1, and getProblemAt turns that into null.
      IProblem item = getProblemAt(row);
      return item;
    }
  }

  /**
   * Gets the <code>IProblem</code> at the given index.
   *
   * @param i the index
   * @return the <code>IProblem</code> or <code>null</code>
   */
  public IProblem getProblemAt(int i) {
    if (i < 0 || i >= m_problemList.size()) {
      return null;
    } else {
      return (IProblem) m_problemList.get(i);
    }
  }

  /**
   * Sets the property-set which contains the column width's
   *
   * @param properties the <code>IProperties</code>
   */
  public void setProperties(IProperties properties) {
    m_properties = properties;
  }

  /**
   * Sets the selection to the <code>IProblem</code> at the given index.
   *
   * @param i the index to use
   */
  public void setSelectedProblemIndex(int i) {
    if (m_table != null && !m_table.isDisposed()) {
      // This has no effect until buildTable has created the table.
      m_table.setSelection(i);
    }
  }

  /**
   * Adds all entries contained in the given <code>List</code> to the table.
   *
   * @param problemList <code>List</code> with <code>IProblem</code>s
   */
  public void addProblemList(List problemList) {
    if (problemList != null) {
      // A null list is ignored.
      m_problemList.addAll(problemList);
    }
  }

  /**
   * Adds a single <code>IProblem</code> to the table.
   *
   * @param item the <code>IProblem</code>
   */
  public void addProblem(IProblem item) {
    m_problemList.add(item);
  }

  /**
   * Adds a new column to this table.
   * 
   * For every column you need to provide the column-id and the initial width.
   *
   * @param texto id of the new column
   * @param width initial width of the column
   */
  public void addColumn(String texto, int width) {
    // Ids and widths are parallel lists. Index i of one always belongs to index i of the other.
    m_columnList.add(texto);
    m_widthList.add(Integer.valueOf(width));
  }

  /**
   * Builds the table.
   *
   * One TabItem is created for each <code>IProblem</code>.<br>
   * At the end the table is layouted and packed.
   */
  public void buildTable() {
    // Each build disposes the old table and creates a new one, along with its columns, rows and
    // listeners.
    if (m_table != null && !m_table.isDisposed()) {
      m_table.dispose();
    }

    m_table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
    m_table.setLinesVisible(true);
    m_table.setHeaderVisible(true);
    m_table.addSelectionListener(new SelectionListener() {
      public final void widgetSelected(SelectionEvent e) {
        // Row data is the IProblem set while rows are filled below.
        IProblem item = (IProblem) ((TableItem)e.item).getData();
        onSelectProblem(item);
      }
      public final void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    for (int i = 0; i < m_columnList.size(); i++) {
      final TableColumn col = new TableColumn(m_table, SWT.LEFT);
      String columnTitle = (String) m_columnList.get(i);
      // The key is per column id, for example "problem.table.column.width.description".
      String propertyKey = "problem.table.column.width." + columnTitle;
      col.setText(m_resourceBundle.getString(columnTitle, 3));

      // A stored width overrides the initial width given to addColumn.
      if(m_properties != null)
        col.setWidth(m_properties.getInt(propertyKey, ((Integer) m_widthList
          .get(i)).intValue()));
      else
        col.setWidth(((Integer) m_widthList
            .get(i)).intValue());

      // Widths are saved on resize only if properties were set before this build.
      if(m_properties != null)
        col.addControlListener(new ControlListener() {
          public final void controlMoved(ControlEvent arg0) {
            // not used
          }
          public final void controlResized(ControlEvent arg0) {
            m_properties.putInt(propertyKey, col.getWidth());
          }
        });
    }

    for (int i = 0; i < m_problemList.size(); i++) {
      IProblem i_problem = (IProblem) m_problemList.get(i);
      TableItem item = new TableItem(m_table, SWT.NONE);
      String texto[] = new String[m_columnList.size()];
      for (int j = 0; j < m_columnList.size(); j++) {
        String columnId = (String) m_columnList.get(j);
        // The type column shows only an icon. All other cells get text from the message or from
        // the subclass.
        if (columnId.equals(COLUMN_TYPE)) {
          // Type 1 gets the error icon, type 2 the warning icon, and any other type gets no icon.
          // DefaultCompiler reports copy failures as type 1.
          if (i_problem.getType() == 1) {
            item.setImage(m_errorImage);
          } else if (i_problem.getType() == 2) {
            item.setImage(m_warningImage);
          }
        } else {
          if (columnId.equals(COLUMN_DESCRIPTION)) {
            texto[j] = i_problem.getMessage();
          } else {
            texto[j] = this.getStringById(i_problem, columnId);
          }
        }
      }
      item.setText(texto);
      item.setData(i_problem);
    }

    layoutTable();
  }

  /**
   * Just calls <code>pack</code> and <code>layout</code>.
   */
  private void layoutTable() {
    if (m_table != null) {
      m_table.pack();
      // The packed width is kept if it is larger. Otherwise the table is stretched to the client
      // width, e.g. packed 300 and client 500 gives 500.
      int maxWidth = Math.max(m_table.getSize().x, this.getClientArea().width);
      m_table.setSize(maxWidth, m_table.getSize().y);
      this.layout();
    }
  }
}

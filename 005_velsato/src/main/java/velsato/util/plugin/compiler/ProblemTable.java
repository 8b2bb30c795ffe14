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
 * Provides a viewer for compiler error messages.
 */
public abstract class ProblemTable extends Composite {
	
	/**
	 * One bundle and one image loader, keyed by this package name, are shared by every
	 * ProblemTable.
	 */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.plugin.compiler");;
	public static ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.util.plugin.compiler");
	
	/**
	 * the table column for the problem type 
	 */	
	public static final String COLUMN_TYPE = "";
	/**
	 * the table column for the problem description
	 */	
	public static final String COLUMN_DESCRIPTION = "description";
	
	private Table m_table;
	private IProperties m_properties;
	/**
	 * m_columnList and m_widthList are parallel lists: the width at position ix belongs to the
	 * column id at position ix, and addColumn keeps them in step.
	 */
	private ArrayList m_columnList = new ArrayList();
	private ArrayList m_widthList = new ArrayList();
	/**
	 * Problems are kept in insertion order, and buildTable adds one row per problem in that order,
	 * so a row index equals a list index.
	 */
	private ArrayList m_problemList = new ArrayList();
	
	/**
	 * Each instance loads its own images and releases them in dispose().
	 */
	private Image m_errorImage = m_imageLoader.getImage("error_icon.gif");
	private Image m_warningImage = m_imageLoader.getImage("warning_icon.gif");

	/**
	 * Creates a new ProblemTable.
	 * @param parent the parent composite.
	 * @param styles the SWT styles.
	 */
	public ProblemTable(
		Composite parent, 
		int styles
		) {
		super(parent, styles);
						
		// The table is the only child and fills the composite.
		setLayout(new FillLayout(SWT.VERTICAL));
		
		// Follows every resize of the composite; layoutTable does nothing until buildTable has
		// created the table.
		addListener(SWT.Resize, new Listener() {
			public final void handleEvent(Event e) {
				layoutTable();
			}
		});
		
		// Releases the images when the composite is disposed.
		addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */	
	public void dispose() {
		// The isDisposed checks let dispose() run more than once, for example explicitly and again
		// from the dispose event.
		if (m_errorImage != null && !m_errorImage.isDisposed())
			m_errorImage.dispose();
		if (m_warningImage != null && !m_warningImage.isDisposed())
			m_warningImage.dispose();
		super.dispose();
	}
	
	/**
	 * This method is called to get the table cell content for the specified
	 * id. This id was formerly added by {@link #addColumn(String, int)}.  
	 * @param problem the problem, from which the content is to retrieved.
	 * @param id the id of the cell content to occur.
	 * @return the content of the cell specified by the problem and the id.
	 */		
	public abstract String getStringById(IProblem problem, String id);
	
	/**
	 * This method is called, when a problem in the table is selected.
	 * @param problem the problem, which is selected.
	 */			
	public abstract void onSelectProblem(IProblem problem);
	
	/**
	 * Removes all the problems from the list.
	 */    
	public void clearProblems() {
		// Only the list is cleared; the rows on screen stay until buildTable is called again.
		m_problemList.clear();
	}
	
	/**
	 * Check wether the list contains problems or not.
	 * @return <b>true</b> if the list contains problems, <b>false</b> otherwise.
	 */    
	public boolean hasProblems() {
		if (m_problemList.size() > 0)
    		return true;
    	return false;	
	}
	
	/**
	 * Returns the number of problems in the list.
	 */    
	public int getProblemCount() {
		return m_problemList.size();
	}
	
	
	/**
	 * Return the selected problem index or -1 when no problem is selected.
	 * @return the selected problem index
	 */    
	public int getSelectedProblemIndex() {
		if (m_table == null || m_table.isDisposed())
			return -1;
			
		// SWT returns -1 when no row is selected.
		return m_table.getSelectionIndex();
	}
	
	/**
	 * Return the selected problem or null.
	 * @return the selected problem or null
	 */    
	public IProblem getSelectedProblem() {
		if (m_table == null || m_table.isDisposed())
			return null;
			
		int index = m_table.getSelectionIndex();
		if (index < 0 || index >= m_problemList.size())
			return null;
				
		// The row index is used directly as the list index.
		return (IProblem)m_problemList.get(index);
	}
	
	/**
	 * Return the problem at the specified position.
	 * @return the problem at the specified position.
	 */    
	public IProblem getProblemAt(int index) {
		// An out-of-range index gives null instead of an exception.
		if (index < 0 || index >= m_problemList.size())
			return null;
			
		return (IProblem)m_problemList.get(index);
	}
	
	/**
	 * Sets the properties to store and reuse column widths. 
	 *
	 * @param properties the properties 
	 */
	public void setProperties(IProperties properties) {
		m_properties = properties;
	}
	

	/**
	 * Select the entry with the index.
	 *
	 * @param index the index of the problem in the whole problem list
	 */    
	public void setSelectedProblemIndex(int index) {
		if (m_table == null || m_table.isDisposed())
			return;
			
		// The index is a list index, which matches the row index after buildTable.
		m_table.setSelection(index);
	}
	
	/**
	 * Add all problem records in the list to the original list.
	 * @param problemList
	 */    
	public void addProblemList(List problemList) {
    	// A null list is ignored.
    	if (problemList != null)
        	m_problemList.addAll(problemList);
	}

	/**
	 * Add a problem to the list.
	 * 
	 * @param problem the problem to add to the table.
	 */    	
	public void addProblem(IProblem problem) {
		// Like clearProblems, this changes only the list; call buildTable to show it.
		m_problemList.add(problem);
	}

	
	/**
	 * Add a column to the table. The specified width is the default width.
	 * 
	 * @param id the id of the column.
	 * @param width the default width of the column.
	 */	
	public void addColumn(String id, int width) {
		m_columnList.add(id);
		m_widthList.add(Integer.valueOf(width));
	}
	
	/**
	 * Builds the table from the internal problem list. 
	 * The column definition has to be made at first.
	 */			
	public void buildTable() {
		// Rebuilding replaces the old table so the composite never holds two.
		if (m_table != null && !m_table.isDisposed()) {
			m_table.dispose();
		}
		
		m_table = new Table(
			this, 
			SWT.FULL_SELECTION | SWT.BORDER
		);
		m_table.setLinesVisible(true);
		m_table.setHeaderVisible(true);
		
		m_table.addSelectionListener(new SelectionListener() {
            public final void widgetSelected(SelectionEvent e) {
            	// buildTable stores the problem as the item data, so the row maps straight back to
            	// its problem.
            	TableItem item = (TableItem)e.item;
            	IProblem problem = (IProblem)item.getData();
            	onSelectProblem(problem);
            }

            public final void widgetDefaultSelected(SelectionEvent e) {
            }
        });
		
		for (int ix = 0; ix < m_columnList.size(); ix++) {
			final TableColumn col = new TableColumn(m_table,SWT.LEFT);
			String id = (String)m_columnList.get(ix);
			// The width key is per column id; for example, the id "description" gives
			// "problem.table.column.width.description".
			final String propertyKey = "problem.table.column.width." + id;
			String label = m_resourceBundle.getString(id,3);

			col.setText(label);
			
			// A stored width overrides the default width given to addColumn.
			if (m_properties != null) {
				col.setWidth(m_properties.getInt(
					propertyKey,
					((Integer)m_widthList.get(ix)).intValue()
				));
			} else {
				col.setWidth(((Integer)m_widthList.get(ix)).intValue());
			}
			
			// Without properties, column widths are not remembered.
			if (m_properties != null) {
				col.addControlListener(new ControlListener() {
					public final void controlMoved(ControlEvent e) {
					}

					public final void controlResized(ControlEvent e) {
						m_properties.putInt(propertyKey, col.getWidth());
					}
				});
			}
		}
		
		for (int ix = 0; ix < m_problemList.size(); ix++) {
			IProblem problem = (IProblem)m_problemList.get(ix);
			TableItem item = new TableItem(m_table,SWT.None);
			String [] data = new String[m_columnList.size()];
			
			for (int jx = 0; jx < m_columnList.size(); jx++) {
				String id = (String)m_columnList.get(jx);
				// The type column shows only an icon, and its text cell stays null. Types other
				// than 1 and 2 get no icon.
				if (id.equals(COLUMN_TYPE)) {
					// type 1 is an error, type 2 a warning
					if (problem.getType() == 1) {
						item.setImage(m_errorImage);
					} else if (problem.getType() == 2) {
						item.setImage(m_warningImage);
					}
					continue;
				}
				
				if (id.equals(COLUMN_DESCRIPTION)) {
					data[jx] = problem.getMessage();
					continue;
				}
				
				// Columns other than type and description are filled by the subclass.
				data[jx] = getStringById(problem,id);

			}
			
			// The array has one entry per column, so each text lines up with its column.
			item.setText(data);
			item.setData(problem);
		} 
		
		layoutTable();
	}
	
	private void layoutTable() {
		if (m_table != null) {
			// pack sets the preferred size, then the width is raised to at least the client width.
			// A packed width of 300 in a 500-wide area gives 500; 700 stays 700.
			m_table.pack();
	
			int width = Math.max(m_table.getSize().x, this.getClientArea().width);
	
			m_table.setSize(width, m_table.getSize().y);
			this.layout();
		}	
	}
	

	
}

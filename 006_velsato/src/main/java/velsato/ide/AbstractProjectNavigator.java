package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.framework.frame.INavigatorManager;
import velsato.framework.frame.navigators.AbstractTreeNavigator;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tree navigator showing the contents of a project layer.
 */
public abstract class AbstractProjectNavigator extends AbstractTreeNavigator
{
	public Project m_project;
	public AbstractProjectLayer m_projectLayer;
	public IProperties m_workspaceProperties;
	public ProjectTreeLabelProvider m_labelProvider;
	public TreeColumn[] m_columns;
	private boolean m_resizingColumn;

	public INavigatorManager m_parentManager;

	/**
	 * Sets up the navigator's component.
	 * @param tabWidget the tab container widget
	 * @param parentManager the tab container
	 */
	public AbstractProjectNavigator(Composite tabWidget,INavigatorManager parentManager)
	{
		super(tabWidget,SWT.NONE,false);

		m_parentManager=parentManager;

		// create tree viewer
		createContents();

		// Each expand or collapse rebuilds the path list from the viewer, then adds or removes the
		// event element's path, and saves it under "expandedItems" when workspace properties are
		// set.
		getContent().addTreeListener(new ITreeViewerListener()
		{
			public final void treeCollapsed(TreeExpansionEvent event)
			{
				// store the names of all expanded items
				m_expandedItems=getExpandedPaths();

				// remove name of expanded path
				removeExpandedPath(makePath(event.getElement()));

				// save expanded item paths
				if(m_workspaceProperties!=null)
				{
					m_workspaceProperties.putList("expandedItems",m_expandedItems);
				}
			}

			public final void treeExpanded(TreeExpansionEvent event)
			{
				// store the names of all expanded items
				m_expandedItems=getExpandedPaths();

				// add name of expanded path
				addExpandedPath(makePath(event.getElement()));

				// save expanded item paths
				if(m_workspaceProperties!=null)
				{
					m_workspaceProperties.putList("expandedItems",m_expandedItems);
				}
			}
		});

		// Columns exist only when a subclass returns column texts; getColumnAlign must then return
		// at least as many entries.
		if(getColumnText().length>0)
		{
			m_columns=new TreeColumn[getColumnText().length];

			// show the column headers
			getContent().getTree().setHeaderVisible(true);

			ControlAdapter columnResize=new ControlAdapter()
			{
				public final void controlResized(ControlEvent event)
				{
					// Skipped while resizeColumnsInternal sets widths itself; it saves once when
					// done.
					if(!m_resizingColumn)
					{
						saveColumnSizes();
					}
				}
			};

			// create Tree columns
			for(int i=0;i<m_columns.length;i++)
			{
				m_columns[i]=new TreeColumn(getContent().getTree(),getColumnAlign()[i]);
				m_columns[i].setText(getColumnText()[i]);
				m_columns[i].addControlListener(columnResize);
			}
		}
	}

	/**
	 * By default the navigator has no columns; subclasses override this together with
	 * getColumnAlign.
	 */
	public String[] getColumnText()
	{
		return new String[0];
	}

	public int[] getColumnAlign()
	{
		return new int[0];
	}

	/**
	 * Sets the project to be managed.
	 * @param project the project to manage
	 */
	public void setProject(Project project)
	{
		// m_projectLayer must already be set; workspace properties are kept per layer domain in
		// lower case. Column widths are then computed afresh, not taken from saved values.
		m_project=project;
		m_workspaceProperties=m_project.getWorkspace().getProperties(
			m_projectLayer.getDomain().toLowerCase());
		m_contents.setInput(project);
		resizeColumnsInternal(true);
	}

	/**
	 * Returns the project.
	 * @return the project
	 */
	public Project getProject()
	{
		return m_project;
	}

	/**
	 * Returns the project layer.
	 * @return the project layer
	 */
	public AbstractProjectLayer getProjectLayer()
	{
		return m_projectLayer;
	}

	/**
	 * Returns an array of editable file content objects.
	 * @return array of editable file content objects
	 */
	public IEditableContent[] getEntries()
	{
		// Null when no layer is set.
		if(m_projectLayer!=null)
		{
			return m_projectLayer.getEditableContents();
		}
		return null;
	}

	/**
	 * Returns the entries of the project layer.
	 * @return the entries of the project layer
	 */
	public List getFiles()
	{
		return m_projectLayer.getEntries();
	}

	/** {@inheritDoc} */
	@Override
	public void setSelection(List list)
	{
		if(list!=null)
		{
			m_contents.setSelection(new StructuredSelection(list));
			if(m_workspaceProperties!=null)
			{
				m_workspaceProperties.putList("selectedItems",getSelectionPaths(list));
			}
		}
	}

	/**
	 * Joins normalized labels from the top-level element down with "//". Backslashes become
	 * slashes and one trailing slash is dropped, so a label "util\\" under "src" gives
	 * "src//util". Null when the element has no label.
	 */
	public String makePath(Object obj)
	{
		String name=m_labelProvider.getTextInternal(obj);
		if(name==null)
		{
			return null;
		}

		name=name.replace('\\','/');
		if(name.endsWith("/"))
		{
			name=name.substring(0,name.length()-1);
		}

		Object parent=m_contentProvider.getParent(obj);

		if(parent==null||parent==getProjectLayer())
		{
			return name;
		}

		String parentName=makePath(parent);

		// A null or empty parent path leaves the name without a prefix.
		if(parentName==null||parentName.length()==0)
		{
			return name;
		}

		return parentName+"//"+name;
	}

	/**
	 * Matches each "//" segment against the normalized cached labels, starting at the viewer
	 * input. When a segment matches no child, the next segment is searched under the last match.
	 * Returns the last matched element, or null if none matched.
	 */
	public Object findElement(String path)
	{
		String name=null;
		Object element=null;
		String[] names=path.split("//");
		for(int i=0;names!=null&&i<names.length;i++)
		{
			String searchName=names[i];
			Object parent=(element==null)?getContent().getInput():element;
			Object[] children;
			if((children=m_contentProvider.getChildren(parent))!=null&&children.length>0)
			{
				for(int j=0;j<children.length;j++)
				{
					if((name=m_labelProvider.getCachedText(children[j]))==null)
					{
						continue;
					}
					name=name.replace('\\','/');
					if(name.endsWith("/"))
					{
						name=name.substring(0,name.length()-1);
					}
					if(name.equals(searchName))
					{
						element=children[j];
						break;
					}
				}
			}
		}
		return element;
	}

	/**
	 * Elements without a label are left out of the result.
	 */
	public List getSelectionPaths(List selection)
	{
		List targetList=new ArrayList();
		Object element;
		String path;

		Iterator i=selection.iterator();
		while(i.hasNext())
		{
			element=i.next();
			if((path=makePath(element))!=null)
			{
				targetList.add(path);
			}
		}

		return targetList;
	}

	/**
	 * Null and duplicate paths are not added.
	 */
	public void addExpandedPath(String path)
	{
		if(path!=null&&!m_expandedItems.contains(path))
		{
			m_expandedItems.add(path);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void expandAll()
	{
		super.expandAll();
		m_expandedItems=getExpandedPaths();
		if(m_workspaceProperties!=null)
		{
			m_workspaceProperties.putList("expandedItems",m_expandedItems);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collapseAll()
	{
		super.collapseAll();
		m_expandedItems=getExpandedPaths();
		if(m_workspaceProperties!=null)
		{
			m_workspaceProperties.putList("expandedItems",m_expandedItems);
		}
	}

	public void removeExpandedPath(String path)
	{
		if(path!=null)
		{
			m_expandedItems.remove(path);
		}
	}

	/**
	 * Entries are null for expanded elements that have no label.
	 */
	public List getExpandedPaths()
	{
		Object[] expandedArr=getContent().getExpandedElements();
		List expandedPathList=new ArrayList();

		for(int i=0;i<expandedArr.length;i++)
		{
			expandedPathList.add(makePath(expandedArr[i]));
		}

		return expandedPathList;
	}

	/**
	 * Expands the elements found at the specified paths.
	 * @param paths the paths of the elements to expand
	 */
	public void setExpandedPaths(List paths)
	{
		// A null list leaves the tree and m_expandedItems unchanged.
		if(paths==null)
		{
			return;
		}

		Object child;
		String path;
		List expandedList=new ArrayList();

		for(int i=0;i<paths.size();i++)
		{
			path=(String)paths.get(i);
			if(path!=null&&(child=findElement(path))!=null)
			{
				expandedList.add(child);
			}
		}

		TreeViewer tv;
		if((tv=getContent())!=null)
		{
			// Redraw is off so the tree repaints once rather than per expanded element.
			tv.getControl().setRedraw(false);
			tv.setExpandedElements(expandedList.toArray());
			tv.getControl().setRedraw(true);
		}

		// Keeps the requested paths, including ones not found now, so a later refresh can still
		// restore them.
		m_expandedItems=paths;
	}

	/** {@inheritDoc} */
	@Override
	public void refreshInternal()
	{
		super.refreshInternal();

		// Restores expansion after the refresh.
		setExpandedPaths(m_expandedItems);
	}

	/**
	 * Resizes the columns in the tree viewer.
	 */
	public void resizeColumnsInternal(boolean reset)
	{
		// Null when getColumnText returned no entries.
		if(m_columns==null)
		{
			return;
		}

		int nameColumnWidth;
		int size;

		// Stops controlResized from saving widths while they are being set here.
		m_resizingColumn=true;
		for(int i=0;i<m_columns.length;i++)
		{
			// Saved widths are keyed by navigator ID and column index, such as "<id>.column0"; -1
			// means none saved. Needs m_workspaceProperties set.
			nameColumnWidth=m_workspaceProperties.getInt(getID()+".column"+i,-1);
			// allow the column to be resized
			m_columns[i].setResizable(true);
			if(!reset&&nameColumnWidth>0)
			{
				// use the saved column width
				m_columns[i].setWidth(nameColumnWidth);
			}
			else
			{
				// On reset or without a saved width, fit the column to its content; the first
				// column is at least as wide as the widest tree item.
				m_columns[i].pack();
				if(i==0)
				{
					size=m_columns[i].getWidth();
					m_columns[i].setWidth(Math.max(size,computePreferredTreeWidth(null)));
				}
			}
		}
		m_resizingColumn=false;

		saveColumnSizes();
	}

	/**
	 * Calculates the minimum necessary width for the first column of
	 * the tree viewer from the specified tree node. If the specified
	 * tree node is null the widths of all first level tree nodes are
	 * calculated.
	 * @param treeItem the tree item at which the iteration starts or null to start at the tree's root items
	 * @return int the minimum necessary width for the first column
	 */
	private int computePreferredTreeWidth(TreeItem treeItem)
	{
		// Visits every item recursively, collapsed ones included. An item needs x plus width; one
		// with width below 2 gets 100 extra, so x=40, width=0 gives 140.
		int itemWidth=0;
		TreeItem[] items;
		if(treeItem!=null)
		{
			items=treeItem.getItems();
			Rectangle bounds=treeItem.getBounds();
			itemWidth=bounds.x+bounds.width;
			// if the item does not have a valid size, add a fixed extra width
			if(bounds.width<2)
			{
				itemWidth+=100;
			}
		}
		else
		{
			Tree tree=getContent().getTree();
			items=tree.getItems();
		}

		for(int i=0;i<items.length;i++)
		{
			itemWidth=Math.max(itemWidth,computePreferredTreeWidth(items[i]));
		}
		return itemWidth;
	}

	public void resizeColumns()
	{
		resizeColumnsInternal(false);
	}

	/**
	 * Saves the sizes of the columns in the tree viewer.
	 */
	public void saveColumnSizes()
	{
		if(m_columns==null)
		{
			return;
		}

		for(int i=0;i<m_columns.length;i++)
		{
			// save the column size
			m_workspaceProperties.putInt(getID()+".column"+i,m_columns[i].getWidth());
		}
	}
}

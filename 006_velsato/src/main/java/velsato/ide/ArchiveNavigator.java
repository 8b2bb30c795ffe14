/*
 * Shows a project's archive layer as a tree and keeps the tree in step with that layer. setProject
 * moves the listener registration from the old layer to the new one, sets the new layer as the
 * viewer input and restores expanded nodes saved in the workspace properties. After that, project
 * events schedule a refresh on the UI thread. Expanded nodes are passed around as path strings,
 * which setExpandedPaths turns back into tree elements.
 */
package velsato.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.framework.frame.INavigatorManager;
import velsato.util.project.IProjectListener;
import velsato.util.project.Project;
import velsato.util.project.ProjectEvent;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ArchiveNavigator extends AbstractProjectNavigator implements ProjectNavigator, IProjectListener {
	
	private static final ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.navigators.domain.archive");
	public static final ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.navigators.domain.archive");
	
	public ArchiveNavigator(Composite parent, INavigatorManager navigatorManager) {
		super(parent, navigatorManager);
		
		// Every selection is replaced at once with an empty one, so the tree keeps no lasting
		// selection.
		getContent().getTree().addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				((Tree)
						m_contents.getControl()).setSelection( new TreeItem[0] );
			}
		});
		
		// Two strings compare by text. Two files compare by file name, except that a file whose
		// text equals the bundle's file.system string sorts after the other. Any other pair
		// compares by toString; for example, files a/zip and b/alpha put alpha first.
		m_contents.setSorter(new ViewerSorter() {
			public final int compare(Viewer viewer, Object e1, Object e2) {
				if(e1 instanceof String && e2 instanceof String) {
					return e1.toString().compareTo(e2.toString());
				}
				else if(e1 instanceof File && e2 instanceof File) {
					if(e1.toString().equals(m_resourceBundle.getString("file.system")))
						return 1;
					else if(e2.toString().equals(m_resourceBundle.getString("file.system")))
						return -1;
					else
						return ((File)e1).getName().compareTo(((File)e2).getName());
				}
				else
					return e1.toString().compareTo(e2.toString());
			}
		});
		
		setLayout(new FillLayout());
		
		m_contents.getControl().setForeground(getDisplay().getSystemColor(18));
		m_contents.setContentProvider(m_contentProvider = new ArchiveContentProvider(this));
		m_labelProvider = new ArchiveLabelProvider(this);
		m_contents.setLabelProvider(m_labelProvider);
	}

	public String getDescription() {
		return m_resourceBundle.getString("navigator.archive");
	}
	
	public ResourceBundle getResourceBundle() {
		return m_resourceBundle;
	}
	
	public ImageLoader getImageLoader() {
		return m_imageLoader;
	}
	
	/**
	 * Passing the current project again does nothing. A null project is only accepted while the
	 * current one is also null, because its archive layer is read without a check.
	 */
	public void setProject(Project project) {
		if(m_project == project)
			return;
			
		if(m_projectLayer != null)
			m_projectLayer.removeProjectListener(this);
			
		m_project = project;
		m_projectLayer = m_project.getProjectLayer("archive");
			
		m_labelProvider.setProject(project);
		
		// Without an archive layer the tree is emptied and the method stops before reading
		// workspace properties. m_projectLayer then stays null, so the next call has no listener
		// to remove.
		if(m_projectLayer != null)
			m_projectLayer.addProjectListener(this);
		else {
			m_contents.setInput(null);
			return;
		}

		// Properties are keyed by the layer's domain in lower case. The saved expandedItems list
		// is applied after setInput so that the elements exist to expand.
		m_workspaceProperties = project.getWorkspace().getProperties(m_projectLayer.getDomain().toLowerCase());
		
		m_contents.setInput(m_projectLayer);
		
		List expandedItems;
		if((expandedItems = m_workspaceProperties.getList("expandedItems", null)) != null)
			setExpandedPaths(expandedItems);
	}
	
	public Image getImage() {
		return m_labelProvider.getIcon("*ARCHIVE*");
	}
	
	public void addExpandedPath(File path) {
		String filePathString = path.toString();
		if(!m_expandedItems.contains(filePathString))
			m_expandedItems.add(filePathString);
	}
	
	public void removeExpandedPath(File path) {
		String filePathString = path.toString();
		m_expandedItems.remove(filePathString);
	}
	
	/**
	 * Reads the live expansion state from the viewer, not from m_expandedItems, and returns each
	 * element's toString, the same form setExpandedPaths accepts.
	 */
	public List getExpandedPaths() {
		// get the expanded elements in the content provider
		Object[] expandedElements = getContent().getExpandedElements();
		
		// copy the element paths into a new list
		List expandedPaths = new ArrayList();
		for(int i = 0; i < expandedElements.length; i++)
			expandedPaths.add(expandedElements[i].toString());
		
		return expandedPaths;
	}
	
	/**
	 * A path equal to the text of a top-level tree item stays a String; any other path becomes a
	 * File. Only root items are compared, so nested nodes are always rebuilt as File objects, for
	 * example new File(a/b.zip).
	 */
	public void setExpandedPaths(List expandedPaths) {
		if(expandedPaths == null)
			return;
		
		Object[] expandedElements = new Object[expandedPaths.size()];
		
		for(int i = 0; i < expandedPaths.size(); i++) {
			Object expandedPath = expandedPaths.get(i);
			
			TreeItem[] treeItems = getContent().getTree().getItems();
			boolean found = false;
			for(int j = 0; j < treeItems.length; j++)
				if(expandedPath.toString().equals(treeItems[j].getText())) {
					found = true;
					break;
				}
			
			if(found)
				expandedElements[i] = expandedPath.toString();
			else
				expandedElements[i] = new File(expandedPath.toString());
		}
		
		TreeViewer contents;
		
		// set the expanded elements in the content provider
		if((contents = getContent()) != null)
			contents.setExpandedElements(expandedElements);
		
		// The caller's list itself becomes m_expandedItems, so later addExpandedPath and
		// removeExpandedPath calls change that list.
		m_expandedItems = expandedPaths;
	}

	public void elementSelected(List array) {
	}
	
	public Menu createMenu() {
		return null;
	}
	
	public void updateMenu(List selectedElements) {
	}

	public Action[] getActions() {
		return null;
	}
	
	/**
	 * Only the four listed event types cause a refresh. The refresh is posted with asyncExec, so
	 * it runs on the UI thread whichever thread raised the event; any exception from posting is
	 * dropped.
	 */
	public void onProjectEvent(ProjectEvent event) {
		switch(event.getType()) {
			case 1:
			case 2:
			case 8:
			case 16:
				
				try {
					Display.getDefault().asyncExec(new Runnable() {
						public final void run() {
							refresh();
						}
					});
				} catch(Exception exception) {
				}
		}
	}
	
	/**
	 * Same string setProject uses as the project layer name.
	 */
	public String getID() {
		return "archive";
	}
}

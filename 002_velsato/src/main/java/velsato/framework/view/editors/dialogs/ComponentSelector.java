/*
 * Shows the libraries passed to setLibraries in a JFace tree with three levels: library, named
 * group, entity. The content provider builds the grouping from the library list and the filter the
 * first time the root is asked for, and drops it again whenever the input changes. The label
 * provider supplies icons, a rendered preview for Component elements, and localized text, which
 * the sorter also uses to order rows. Selecting an entity stores it, shows a balloon tooltip with
 * its description and notifies the registered SelectionListeners, while open and double-click send
 * a default-selection event. Images created here are cached and disposed when the widget or the
 * label provider is disposed.
 */
package velsato.framework.view.editors.dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ComponentRenderer;
import velsato.editor.ConnectorBoundsCalculator;
import velsato.util.FloatPoint;
import velsato.util.component.Component;
import velsato.util.component.IEntity;
import velsato.util.component.IEntityFilter;
import velsato.util.description.Description;
import velsato.util.display.ImageStream;
import velsato.util.library.Library;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Composite that provides a simple component selection in a tree view.
 * Components are listed sorted by libraries in which they reside. The id,
 * library name, and description are shown.

 */
public class ComponentSelector extends Composite {

	/**
	 * Width and height in pixels of every icon and preview loaded or drawn for the tree, so each
	 * image is 16x16.
	 */
	private static final int CELL_SIZE = 16;

	/**
	 * Static and public, so one loader supplies the library, entity and package icons for every
	 * selector.
	 */
	public static ImageLoader m_imageLoader =
		ImageLoaderFactory.getImageLoader("velsato.framework.view.editors.dialogs");

	/**
	 * Provides the column header text, plus fallback labels for entities and groups whose own
	 * library bundle returns the id unchanged.
	 */
	private static final ResourceBundle m_resourceBundle =
		ResourceBundleFactory.getResourceBundle("velsato.framework.view.editors.dialogs");

	/** Tree showing the libraries and their components. */
	private TreeViewer m_tree;
	/** Lookup list for libraries */
	private Hashtable m_libraryList;
	/** Cache for loaded images */
	public HashMap imageCache = new HashMap();
	// item filter for selecting just the desired components
	private IEntityFilter m_filter;
	/**
	 * First column: icon plus localized label. Its header text is the "name" resource.
	 */
	private TreeColumn m_nameColumn;
	/**
	 * Second column has no header text. It shows the preview image, and the raw id when that
	 * differs from the label, in the italic font set by setLibraries.
	 */
	private TreeColumn m_origNameColumn;
	/**
	 * Entity selected in the tree, or null when a library row, a group row or nothing is selected.
	 * Read by getSelection and by the open and double-click handlers.
	 */
	private IEntity m_component;
	/**
	 * SelectionListeners, called by fireSelectionEvent in the order they were added.
	 */
	private List m_listeners = new ArrayList();
	/**
	 * Italic copy of the widget's font, created in the constructor and disposed with the widget.
	 */
	private Font m_italicFont;
	/**
	 * Loaded on first use and shared by every group row. Disposed with the widget.
	 */
	private Image m_packageIcon;
	private Shell m_descriptionWindow;
	private ToolTip m_toolTip;
	/**
	 * Preview ImageData keyed by component source. m_imageCache then maps that ImageData to its
	 * Image, so components with the same source share one preview.
	 */
	private HashMap m_imageDataCache = new HashMap();
	private HashMap m_imageCache = new HashMap();

	/**
	 * List of the entities of one group within a library.
	 */
	private abstract static class GroupList extends ArrayList {
		/**
		 * Group key taken from IEntity.getGroup, or "common" when that is null. It is also the
		 * resource key for the row label.
		 */
		public abstract String getName();

		/**
		 * Library the group was built from. getParent returns it, and getColumnText looks up the
		 * group label in its bundle.
		 */
		public abstract Library getLibrary();
	}

	/**
	 * Creates a ComponentSelector object.
	 */
	public ComponentSelector(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());

		// The tooltip belongs to the parent's shell, not to this composite, so the label
		// provider's dispose disposes it explicitly.
		m_toolTip = new ToolTip(parent.getShell(), SWT.BALLOON | SWT.ICON_INFORMATION);

		// SWT.SINGLE allows at most one selected row, which the selection handler relies on when
		// it reads getFirstElement and selectedItem[0].
		m_tree = new TreeViewer(this, SWT.SINGLE);

		// create tree columns
		m_tree.getTree().setHeaderVisible(true);
		m_nameColumn = new TreeColumn(m_tree.getTree(), SWT.NONE);
		m_nameColumn.setText(m_resourceBundle.getString("name"));
		m_origNameColumn = new TreeColumn(m_tree.getTree(), SWT.NONE);

		// Kept in a final local so the sorter further down can call getColumnText on it directly.
		final ITableLabelProvider labelProvider = new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0)
					return getIconImage(element);
				if (columnIndex == 1)
					return getPreviewImage(element);
				return null;
			}

			public Image getIconImage(Object element) {
				if (element instanceof Library) {
					Library lib = (Library) element;
					ImageStream stream = lib.getIconImageStream();
					Image image = null;
					if (stream != null) {
						// Library icons are cached in imageCache keyed by the Library itself. A
						// failed load stores nothing, so the next call tries again.
						image = (Image) imageCache.get(element);
						// Load image if it does not exist yet
						if (image == null) {
							if ((image = m_imageLoader.getImage(stream.getImageStream(), stream.getIndex(), CELL_SIZE, CELL_SIZE)) != null)
								imageCache.put(element, image);
						}
					}
					return image;
				}
				else if (element instanceof IEntity) {
					IEntity comp = (IEntity) element;
					// The cache is checked before the stream is fetched, so an image stored
					// through cacheExternalImage under this entity takes the place of its own
					// icon.
					Image image = (Image) imageCache.get(element);
					// Load image if it does not exist yet
					if (image == null) {
						ImageStream stream = comp.getIcon();
						if (stream != null) {
							if ((
									image =
										m_imageLoader.getImage(
											stream.getImageStream(),
											stream.getIndex(),
											CELL_SIZE,
											CELL_SIZE))
									!=null) {
								imageCache.put(element, image);
							}
						}
					}
					return image;
				}
				else if (element instanceof GroupList) {
					if (m_packageIcon == null) {
						m_packageIcon = m_imageLoader.getImage("package_icon.gif", CELL_SIZE, CELL_SIZE);
					}
					return m_packageIcon;
				}
				return null;
			}

			// Only Component elements get a preview. It is drawn once per source into a CELL_SIZE
			// square and reused after that.
			public Image getPreviewImage(Object element) {
				if (element instanceof Component) {
					Component component = (Component) element;
					ImageData data = (ImageData) m_imageDataCache.get(component.getSource());
					if (data == null) {
						// A source whose key is present with a null value gets no preview and is
						// not drawn again.
						if (m_imageDataCache.containsKey(component.getSource())) {
							return null;
						}
						Image image = new Image(Display.getCurrent(), CELL_SIZE, CELL_SIZE);
						image.getImageData();
						GC gc = new GC(image);

						// First compute bounds of component
						ConnectorBoundsCalculator boundsCalc = new ConnectorBoundsCalculator();
						// Fits the larger dimension into the cell. Example: bounds 32x8 give
						// factors 0.5 and 2, the minimum 0.5 is used, and the drawing comes out
						// 16x4.
						FloatPoint size = boundsCalc.computeBounds(component, null);
						float magFactorX = CELL_SIZE / size.x;
						float magFactorY = CELL_SIZE / size.y;
						float magFactor = Math.min(magFactorX, magFactorY);

						// Then draw
						ComponentRenderer renderer = new ComponentRenderer();
						// Half the cell measured in unscaled units. With magFactor 0.5 this is
						// 16/(2*0.5) = 16, passed to the renderer as the drawing position.
						float adjustPosition = CELL_SIZE / (2 * magFactor);
						renderer.draw(gc, component, new FloatPoint(adjustPosition, adjustPosition), magFactor, null);
						// The GC is released before the pixels are read back and cached.
						gc.dispose();
						data = image.getImageData();
						m_imageDataCache.put(component.getSource(), data);
						m_imageCache.put(data, image);
					} else {
						// The data can be cached while its Image is gone, because
						// disposeImageCache clears m_imageCache. In that case the Image is
						// recreated from the cached data.
						Image image = (Image) m_imageCache.get(data);
						if (image == null) {
							image = new Image(Display.getCurrent(), data);
							m_imageCache.put(data, image);
						}
					}

					return (Image) m_imageCache.get(data);
				}
				return null;
			}

			// Unhandled elements and columns give "", never null, so the sorter's compareTo always
			// gets a string.
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof Library) {
					switch (columnIndex) {
						case 0 : {
							Library library = (Library) element;

							// Uses the library's description text when it has one, and falls back
							// to the library name otherwise.
							if (library.getDescription() == null || library.getDescription().get() == null) {
								return library.getName();
							}
							else {
								return library.getDescription().get();
							}
						}
					}
				}
				else if (element instanceof IEntity) {
					IEntity comp = (IEntity) element;
					String id = comp.getName();
					// The id is looked up in the bundle of the entity's source library. If that
					// bundle returns the id unchanged, the selector's own bundle is tried instead.
					ResourceBundle bundle = ResourceBundleFactory.getResourceBundle(comp.getSourceLibrary());
					String description = bundle.getString(id);

					if (description.equals(id)) {
						description = m_resourceBundle.getString(id, 3);
					}

					switch (columnIndex) {
						case 0 :
							return description;
						case 1 :
							// The id appears in column 1 only when it was translated. Example: id
							// "and2" labelled "AND gate" shows "and2"; if untranslated, column 1
							// is blank.
							return (description.equals(id)) ? "" : id;
					}
				}
				else if (element instanceof GroupList) {
					switch (columnIndex) {
						case 0: {
							String id = ((GroupList) element).getName();
							ResourceBundle bundle =
								ResourceBundleFactory.getResourceBundle(((GroupList) element).getLibrary());
							String description = bundle.getString(id);

							if (description.equals(id)) {
								// Group labels use the same two-bundle fallback as entities, but
								// call the selector bundle without the extra argument.
								description = m_resourceBundle.getString(id);
							}
							return description;
						}
					}
				}
				return "";
			}

			// Listeners are not stored, so label changes are never announced and the viewer does
			// not refresh labels by itself.
			public void addListener(ILabelProviderListener listener) {
				// method not supported
			}

			public boolean isLabelProperty(Object element, String property) {
				// method not supported
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
				// method not supported
			}

			// Disposes everything in imageCache, including images added through
			// cacheExternalImage, and the tooltip. Previews in m_imageCache are disposed by the
			// widget's dispose listener instead.
			public void dispose() {
				Iterator it = imageCache.values().iterator();
				while (it.hasNext()) {
					Image image = (Image) it.next();
					if (image != null && !image.isDisposed())
						image.dispose();
				}
				imageCache.clear();
				m_toolTip.dispose();
			}
		};
		m_tree.setContentProvider(new ITreeContentProvider() {

			// Maps each entity to the GroupList it was placed in. Used by getParent, and so that
			// an entity returned by more than one library is placed only under the first one
			// iterated.
			private HashMap m_elements = new HashMap();
			// Library to (group name to GroupList). Null until the root is first requested, and
			// holds only libraries whose filtered list is non-empty.
			private HashMap m_filteredLibs;

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
			 */
			public Object[] getChildren(Object element) {
				Object[] items = new Object[0];
				// A GroupList is also a List, so it must be tested first; otherwise it would be
				// taken for the root list.
				if (element instanceof GroupList) {
					items = ((List) element).toArray();
				} else if (element instanceof List) {
					// Grouping is built on the first request for the root list of each input; later
					// calls return the same libraries and groups.
					if (m_filteredLibs == null) {
						m_filteredLibs = new HashMap();
						for (Iterator iter = ((List) element).iterator(); iter.hasNext();) {
							final Library lib = (Library) iter.next();
							List list = lib.getEntityListByFilter(m_filter,false);
							if (list != null && !list.isEmpty()) {
								HashMap groups = new HashMap();
								for (Iterator iter2 = list.iterator(); iter2.hasNext();) {
									Object item = iter2.next();
									// An entity already grouped, including one from an earlier
									// library, is skipped, so it appears once in the whole tree.
									if (!m_elements.containsKey(item)) {
										String group = ((IEntity) item).getGroup();
										if (group == null) {
											group = "common";
										}
										GroupList groupedComponents = (GroupList) groups.get(group);
										if (groupedComponents == null) {
											final String group1 = group;
											groupedComponents = new GroupList() {
												private static final long serialVersionUID = -2087561616161858876L;
												private String m_name = group1;
												private Library m_lib = lib;
												public String getName() {
													return m_name;
												}
												public Library getLibrary() {
													return m_lib;
												}
											};
											groups.put(group, groupedComponents);
										}
										groupedComponents.add(item);
										m_elements.put(item, groupedComponents);
									}
								}
								m_filteredLibs.put(lib, groups);
							}
						}
					}
					// Root children are the libraries with at least one filtered entity. Libraries
					// whose list is null or empty are left out.
					items = m_filteredLibs.keySet().toArray();
				}
				else if (element instanceof Library && m_filteredLibs != null) {
					// Library rows only have children once the root grouping has been built.
					HashMap groups = (HashMap) m_filteredLibs.get(element);
					if (groups != null) {
						items = groups.values().toArray();
					}
				}
				return items;
			}

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
			 */
			public Object getParent(Object element) {
				if (element instanceof Library) {
					// The parent of a library is the stored Hashtable, not the ArrayList given to
					// the viewer as input.
					return m_libraryList;
				}
				else if (element instanceof IEntity) {
					return m_elements.get(element);
				}
				else if (element instanceof GroupList) {
					return ((GroupList) element).getLibrary();
				}
				return null;
			}

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
			 */
			public boolean hasChildren(Object element) {
				// For the root this builds the grouping as a side effect; for a GroupList it
				// copies the list into an array.
				if (getChildren(element).length > 0)
					return true;
				return false;
			}

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
			 */
			public Object[] getElements(Object inputElement) {
				return getChildren(inputElement);
			}

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
			 */
			public void dispose() {
				// method not supported
			}

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
			 */
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// A new input needs a new grouping
				m_filteredLibs = null;
				m_elements.clear();
			}
		});

		m_tree.setLabelProvider(labelProvider);
		// Every selection change notifies listeners with a plain (non-default) selection event
		// before the tooltip is updated.
		m_tree.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				StructuredSelection selection = (StructuredSelection) m_tree.getSelection();
				Object data = selection.getFirstElement();
				if (data instanceof IEntity) {
					IEntity oldComponent = m_component;
					m_component = (IEntity) data;
					fireSelectionEvent(m_component,false);

					// Show the tooltip unless the same component is reselected while the description window is open
					if (m_component != oldComponent ||
						m_descriptionWindow == null || m_descriptionWindow.isDisposed()) {

						Tree tree = m_tree.getTree();
						TreeItem[] selectedItem = tree.getSelection();
						// Bounds of the column 1 cell of the selected row. The tooltip is anchored
						// 4 px in from its left edge and 4 px above its bottom edge, then mapped
						// to display coordinates.
						Rectangle cellBounds = selectedItem[0].getBounds(1);

						Point position =
							new Point(
								cellBounds.x + 4,
								cellBounds.y + cellBounds.height - 4);
						position = getDisplay().map(tree, null, position);
						// Hidden first so it reappears at the new position with the new text.
						m_toolTip.setVisible(false);
						String title = m_component.getName();
						m_toolTip.setText(title);
						Description desc = m_component.getDescriptionMap();
						// The message falls back to the entity name when there is no description
						// or its text is null.
						if(desc != null) {
							// Fill in the description window
							String message = desc.get();
							if(message != null){
								m_toolTip.setMessage(message);
							} else {
								m_toolTip.setMessage(m_component.getName());;	
							}
							
						} else {
							m_toolTip.setMessage(m_component.getName());
						}
						m_toolTip.setLocation(position);
						m_toolTip.setVisible(true);
					}
					else {
						m_toolTip.setVisible(false);
					}
				}
				else {
					// Selecting a library or group row clears the selection and still notifies
					// listeners, with null as the event data.
					m_component = null;
					m_toolTip.setVisible(false);
					fireSelectionEvent(m_component,false);
				}
			}
		});
		// Sort just by the first column
		m_tree.setSorter(new ViewerSorter() {
			// Compares the column 0 labels with String.compareTo, which is case-sensitive, so
			// uppercase sorts before lowercase. This ordering applies at every tree level.
			public final int compare(Viewer viewer, Object e1, Object e2) {
				final String s1 = labelProvider.getColumnText(e1, 0);
				final String s2 = labelProvider.getColumnText(e2, 0);
				return s1.compareTo(s2);
			}
		});

		// Open and double-click both send widgetDefaultSelected, and only when an entity is
		// selected.
		m_tree.addOpenListener(new IOpenListener() {
			public final void open(OpenEvent arg0) {
				if (m_component != null) {
					fireSelectionEvent(m_component,true);
				}
			}
		});

		m_tree.addDoubleClickListener(new IDoubleClickListener() {
			public final void doubleClick(DoubleClickEvent arg0) {
				if (m_component != null) {
					fireSelectionEvent(m_component,true);
				}
			}
		});

		// Only the first FontData is used. The new italic Font is owned by this widget.
		FontData[] data = this.getFont().getFontData();
		data[0].setStyle(SWT.ITALIC);
		m_italicFont = new Font(this.getDisplay(), data[0]);

		// Disposes the previews, the italic font and the package icon. Icons in imageCache are
		// disposed by the label provider's dispose.
		addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(DisposeEvent arg0) {
				disposeImageCache();
				m_italicFont.dispose();
				if (m_packageIcon != null) {
					m_packageIcon.dispose();
				}
			}
		});
	}

	/**
	 * Adds cached image for external use
	 * @param name
	 * @param image
	 */
	public void cacheExternalImage(Object name, Image image) {
		// Stored in the same cache getIconImage reads by element, so an image keyed by a Library
		// or IEntity is shown instead of loading its icon. It is disposed along with the other
		// cached icons.
		imageCache.put(name, image);
	}

	/**
	 * disposeImageCache
	 */
	private void disposeImageCache() {
		// Disposes each preview Image still alive and empties the map. The ImageData in
		// m_imageDataCache is kept, so previews can be recreated later.
		for (Iterator imageIter = m_imageCache.keySet().iterator(); imageIter.hasNext();) {
			ImageData data = (ImageData) imageIter.next();
			Image image = (Image) m_imageCache.get(data);
			if (image != null && !image.isDisposed())
				image.dispose();
		}
		m_imageCache.clear();
	}

	/**
	 * Internal notification of selection change.
	 * @param component current selected component
	 * @param isDoubleClick is it a double click
	 */
	private void fireSelectionEvent(IEntity component, boolean isDoubleClick) {
		// item and widget are both this selector, and data carries the entity or null.
		Event event = new Event();
		event.item = this;
		event.data = component;
		event.widget = this;
		SelectionEvent se = new SelectionEvent(event);
		Iterator it = m_listeners.iterator();
		while (it.hasNext()) {
			SelectionListener listener = (SelectionListener) it.next();
			if (isDoubleClick) {
				listener.widgetDefaultSelected(se);
			}
			else {
				listener.widgetSelected(se);
			}
		}
	}

	/**
	 * Returns the current selected Component, or null.
	 * @return Component
	 */
	public IEntity getSelection() {
		return m_component;
	}

	/**
	 * Adds a new selection listener.
	 * @param listener The listener
	 */
	public void addSelectionListener(SelectionListener listener) {
		// No duplicate check: a listener added twice is notified twice per event, and each remove
		// takes away one occurrence.
		m_listeners.add(listener);
	}

	/**
	 * Removes selection listener.
	 * @param listener
	 */
	public void removeSelectionListener(SelectionListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Sets the library list to display. The libraries contain the components.
	 * @param libraryList Contains Library objects
	 */
	public void setLibraries(Hashtable libraryList, IEntityFilter filter) {
		// copy the library list
		m_libraryList = new Hashtable(libraryList);

		// copy the filter
		m_filter = filter;

		// set the data for the tree
		m_tree.setInput(new ArrayList(m_libraryList.values()));

		// Packed once before expansion, so the widths are first measured with only top-level rows
		// visible.
		m_nameColumn.pack();
		m_origNameColumn.pack();
		int nameMin = m_nameColumn.getWidth();
		int origNameMin = m_origNameColumn.getWidth();

		m_tree.expandAll();
		// Walks the top-level items and their descendants, setting the italic font on column 1.
		// expandAll above creates the child items this walk reaches.
		for (int i = m_tree.getTree().getItemCount() - 1; i >= 0; --i) {
			TreeItem item = m_tree.getTree().getItem(i);
			item.setFont(1, m_italicFont);
			setTreeFont(item, m_italicFont);
		}
		// Packed again after expansion and the font change. Each column keeps the larger of the
		// two widths, so neither ends up narrower than its first measurement.
		m_nameColumn.pack();
		m_origNameColumn.pack();
		int nameNow = m_nameColumn.getWidth();
		int origNameNow = m_origNameColumn.getWidth();
		m_nameColumn.setWidth(Math.max(nameMin, nameNow));
		m_origNameColumn.setWidth(Math.max(origNameMin, origNameNow));
	}

	/**
	 * Removes possible double occured libraries from list.
	 * @param libraryList
	 */
	private void removeDoubleLibraries(Hashtable libraryList) {
		List libNames = new ArrayList();
		Library tmp;
		for (int i = 0, j = libraryList.size(); i < j; i++) {
			tmp = (Library) libraryList.get(i);
			if (libNames.contains(tmp.getName())) {
				libraryList.remove(Integer.valueOf(i));
				i--;
				j--;
			}
			else {
				libNames.add(tmp.getName());
			}
		}
	}

	/**
	 * setTreeFont
	 * @param parent
	 * @param font
	 */
	private void setTreeFont(TreeItem parent, Font font) {
		TreeItem item;
		// Recurses depth-first over every descendant of the given item, setting the font only on
		// column 1.
		for (int i = parent.getItemCount() - 1; i >= 0; --i) {
			item = parent.getItem(i);
			item.setFont(1, font);
			setTreeFont(item, font);
		}
	}
}

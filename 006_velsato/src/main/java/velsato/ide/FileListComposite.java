package velsato.ide;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class provides an extended Table (SWT). Files and folders can be added
 * via GUI (FileDialog and DirectoryDialog) and displayed. Icons are shown
 * for the known file formats of velsato. Other file ending get an icon
 * from the operating system. Entries can be moved up or down. A SelectionListener
 * gets a SelectionEvent when the list of files changes.
 */
public final class FileListComposite extends Composite {
	
  /**
   * Resource bundle of this class.
   */
  private static final ResourceBundle m_resourceBundle =
    ResourceBundleFactory.getResourceBundle( "velsato.ide.comm.dialogs.packngo.wizard");

  /**
   * Image loader of this class.
   */
  private static final ImageLoader m_imageLoader =
    ImageLoaderFactory.getImageLoader( "velsato.ide.comm.dialogs.packngo.wizard");

  /**
   * TableWidget showing the files.
   */
  private Table m_table;
  
  /**
   * Header of the first column.
   */
  private TableColumn m_nameColumn;
  
  /**
   * Header of the third column.
   */
  private TableColumn m_pathColumn;
  
  /**
   * Header of the second column.
   */
  private TableColumn m_formatColumn;
  
  /**
   * Composite Widget on the right side of the selection table.
   */
  private Composite m_buttonContainer;
  
  /**
   * Button for file selection
   */
  private Button m_addFileButton;
  
  /**
   * Button for folder selection
   */
  private Button m_addPathButton;
  
  /**
   * Button for removing selected files
   */
  private Button m_removeButton;
  
  /**
   * Button for shifting files/folders up.
   */
  private Button m_upButton;
  
  /**
   * Button for shifting files/folders down.
   */
  private Button m_downButton;
  
  /**
   * Properties where added paths or files are saved.
   */
  public IProperties m_properties = null;
  
  /**
   * List of the SelectionListeners of the FileListComposite.
   */
  private List m_listeners = new ArrayList();
  
  /**
   * Image cache
   */
  public HashMap m_iconCache = new HashMap();
  
	/**
	 * Create a new FileListComposite with TableParent an style bits.
	 * Initializes the dialogs with buttons and the table with its columns.
	 * 
	 * @param parent   Parent Composite for this FileListComposite
	 * @param style    SWT styles
	 */
	public FileListComposite(final Composite parent, final int style) {
		super(parent, style);
		
		FormLayout fl = new FormLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		setLayout(fl);
		
		m_table = new Table(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		m_table.setHeaderVisible(true);

		m_nameColumn = new TableColumn(m_table, SWT.LEFT);
		m_nameColumn.setText(m_resourceBundle.getString("name"));
		
		m_formatColumn = new TableColumn(m_table, SWT.LEFT);
		m_formatColumn.setText(m_resourceBundle.getString("file.format")); 
		
		m_pathColumn = new TableColumn(m_table, SWT.LEFT);
		m_pathColumn.setText(m_resourceBundle.getString("directory"));

		m_buttonContainer = new Composite(this, SWT.NONE);
		GridLayout gl = new GridLayout(1, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 1;
		m_buttonContainer.setLayout(gl);
		
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 3);
		fd.left = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		// The table fills the width up to 6 pixels left of the button column; the column has no
		// left attachment and keeps its preferred width.
		fd.right = new FormAttachment(m_buttonContainer, -6);
		m_table.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 3);
		fd.bottom = new FormAttachment(100, 0);
		fd.right = new FormAttachment(100, 0);
		m_buttonContainer.setLayoutData(fd);

		m_addFileButton = new Button(m_buttonContainer, SWT.PUSH);
		m_addFileButton.setText(m_resourceBundle.getString("dialog.path.add.file"));
		m_addFileButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		m_addPathButton = new Button(m_buttonContainer, SWT.PUSH);
		m_addPathButton.setText(m_resourceBundle.getString("dialog.path.add.path"));
		m_addPathButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		m_removeButton = new Button(m_buttonContainer, SWT.PUSH);
		m_removeButton.setText(m_resourceBundle.getString("dialog.path.remove"));
		m_removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Remove, up and down stay disabled until select() finds a suitable selection.
		m_removeButton.setEnabled(false);

		m_upButton  = new Button(m_buttonContainer, SWT.UP | SWT.ARROW);
		m_upButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_upButton.setEnabled(false);
		
		m_downButton  = new Button(m_buttonContainer, SWT.DOWN | SWT.ARROW);
		m_downButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_downButton.setEnabled(false);

		m_table.setLinesVisible(false);
		
		// One listener serves all buttons and the table and dispatches on the event source.
		final SelectionAdapter selectionAdapter = new SelectionAdapter() {
			/**
			 * GUI-Event, e.g. Button pressed, field selected.
			 * 
			 * @param event Gives details to the clicked Widget.
			 */
			@Override
      public final void widgetSelected(final SelectionEvent event) {

				final Object source = event.getSource();
				
				if (source == m_addFileButton) {
					final FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
					fd.setFilterNames(new String[] {m_resourceBundle.getString("dialog.filter.all.files")});
					fd.setFilterExtensions(new String[] {m_resourceBundle.getString("filter.all.files")});
					String path;
					if (m_properties != null) {
						// Start in the last file folder, else the last added folder, else the
						// working directory.
						path = m_properties.get("addfile", m_properties.get("addpath", "."));
					} else {
						path = ".";
					}
					try {
						path = (new File(path)).getCanonicalPath();
					} catch (IOException e) {
						//just use the path as given in this case
					}
					fd.setFilterPath(path);

					final String firstFile= fd.open();
					
					if (firstFile != null) {
						if (m_properties != null) {
							// The folder is remembered, not the file, so the next dialog opens
							// there.
							m_properties.put("addfile", fd.getFilterPath());
						}
						final String[] names = fd.getFileNames();
						final List addedItems = new ArrayList();
						// Redraw is off and columns are not resized per item; both happen once
						// after the batch.
						m_table.setRedraw(false);
						for (int i = 0, n = names.length; i < n; i++) {
							final File f = new File(fd.getFilterPath(), names[i]);
							final TableItem item = addItem(f, -1, false);
							addedItems.add(item);							
						}			
						select((TableItem[]) addedItems.toArray(new TableItem[addedItems.size()]), true);
						m_table.setRedraw(true);
						resizeTable();
					} 
					// Listeners are notified even when the dialog was cancelled.
					fireEvent();
				} else if (source == m_addPathButton) {
					
	        final DirectoryDialog dd = new DirectoryDialog(getShell());
	        String filterPath; 
	        if (m_properties != null) {
	        	// The reverse order of the file dialog: the last added folder is preferred.
	        	filterPath = m_properties.get("addpath", m_properties.get("addfile", "."));
	        } else {
	        	filterPath = ".";
	        }
	        filterPath = (new File(filterPath)).getAbsolutePath();
	        dd.setFilterPath(filterPath);
	        dd.setMessage(m_resourceBundle.getString("dialog.project.wizard.add.path"));
	        
	        final String path = dd.open();
	        if (path != null) {
		        
						if (m_properties != null) {
			        m_properties.put("addpath", path);
						}
	          
	          // determine if its a path (directory) or only a file
	          final File pOrf = new File(path);
	          
	          // A directory is flattened into all files of its whole subtree; directories
	          // themselves are never added.
	          if (pOrf.isDirectory()) { 
	        	  // start processing of a parent directory
	        	  getShell().setCursor(getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
	        	  final List addedItems = new ArrayList();
	        	  m_table.setRedraw(false);
	        	  // extract all files of all childs
	        	  final List fileList = extractDir(pOrf);
	        	  
	        	  // add all found files to the table
	        	  for (int i = 0; i < fileList.size(); i++) {
	        		  final File addFile = (File) fileList.get(i);
	        		  final TableItem item = addItem(addFile, -1, (i > 0));
	        		  addedItems.add(item);
	        	  }
	        	  // finished with the starting and chld directories
	        	  select((TableItem[]) addedItems.toArray(new TableItem [addedItems.size()]), true);
	        	  m_table.setRedraw(true);
	        	  resizeTable();
	        	  getShell().setCursor(null);
	          } else { 
		        	// add a single file
	        		select(addItem(pOrf, -1, true));
	          }
	        }
	        fireEvent();
				} else if (source == m_removeButton) {
					final TableItem items[] = m_table.getSelection();
					for (int i = items.length - 1; i >= 0; i--) {						
						remove(items[i]);
					}
					resizeTable();
					// Nothing stays selected after removal, which also disables remove, up and
					// down.
					select((TableItem[]) null, true);
					fireEvent();
				} else if (source == m_upButton) {
					// Only the first selected item moves; index 0 cannot move up.
					final int selectedIndex = m_table.getSelectionIndex();
					if (selectedIndex > 0) {
						m_table.setRedraw(false);
						final TableItem item = m_table.getItem(selectedIndex); 
						final File pathEntry = (File) item.getData();
						// Removing first clears the path key, so addItem inserts again instead of
						// returning the existing item.
						remove(item);
						select(addItem(pathEntry, (selectedIndex - 1), true));
						m_table.setRedraw(true);
					}
					fireEvent();
				} else if (source == m_downButton) {
					final int selectedIndex = m_table.getSelectionIndex();
					// The last item cannot move down.
					if ((selectedIndex >= 0) && (selectedIndex < (m_table.getItemCount() - 1))) {
						m_table.setRedraw(false);
						final TableItem item = m_table.getItem(selectedIndex); 
						final File pathEntry = (File) item.getData();
						remove(item);
						select(addItem(pathEntry, (selectedIndex + 1), true));
						m_table.setRedraw(true);
					}
					fireEvent();
				} else if (source == m_table) {
					// table selection
					final TableItem items[] = m_table.getSelection();
					// A click in the table only updates button state; it neither scrolls nor
					// notifies listeners.
					select(items, false);
				}
			}
		};

		m_addFileButton.addSelectionListener(selectionAdapter);
		m_addPathButton.addSelectionListener(selectionAdapter);
		m_removeButton.addSelectionListener(selectionAdapter);
		m_upButton.addSelectionListener(selectionAdapter);
		m_downButton.addSelectionListener(selectionAdapter);
		m_table.addSelectionListener(selectionAdapter);		
		
		// Every cached image is disposed with this widget, including system icons created in
		// getImageByFileFormat.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
				final Iterator iterator = m_iconCache.values().iterator();
				while (iterator.hasNext()) {
					final Image img = (Image) iterator.next();
					if (img != null && !img.isDisposed()) {
						img.dispose();
					}
				}
			}
		});
		
		resizeTable();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		m_table.setEnabled(enabled);
		m_addFileButton.setEnabled(enabled);
		m_addPathButton.setEnabled(enabled);
		m_removeButton.setEnabled(enabled);
		// Remove, up and down are enabled here regardless of the current selection.
		m_upButton.setEnabled(enabled);
		m_downButton.setEnabled(enabled);
	}
	
	/**
	 * Extracts all files included in a path and all of its child directories.
	 * @param tmpPath path the files are extracted from
	 * @return List of files
	 */
	private List extractDir(final File tmpPath) {
	  final List fileList = new ArrayList();
		if (tmpPath.isDirectory()) {
      final File[] ft = tmpPath.listFiles();
      for (int j = 0; (ft != null) && (j < ft.length); j++) {
        if (ft[j].isFile()) {
            fileList.add(ft[j]);
        } else if (ft[j].isDirectory()) {
           final List tempList = extractDir(ft[j]);
           fileList.addAll(tempList);
        }
      }
		}
		return fileList;
	}
	
	/**
	 * Returns a List with all Entries of the FileListComposite.
	 * @return a List with all Entries
	 */
	public final List getFiles() {
	  final List returnValue = new ArrayList();
	  final TableItem[] items = m_table.getItems();
	  for (int i = 0; i < items.length; i++) {
	    // Files come back in table order, which up and down change.
	    returnValue.add((File) items[i].getData());
	  }
	  return returnValue;
	}
	
	/**
	 * Adds a SelectionListener to the FileListComposite.
	 * @param listener the new SelectionListener
	 */
	public final void addSelectionListener(final SelectionListener listener) {
		m_listeners.add(listener);
	}
	
	/**
	 * Removes a SelectionListener from the FileListComposite.
	 * @param selectionListener the SelectionListener to remove
	 */
	public final void removeSelectionListener(final SelectionListener selectionListener) {
		m_listeners.remove(selectionListener);
	}
	
	/**
	 * Adds given files to the FileListComposite.
	 * @param selectedFiles Entries to add to the FileListComposite
	 */
	public final void setFiles(final List selectedFiles) {
		if (selectedFiles != null) {
			for (int i = 0, n = selectedFiles.size(); i < n; i++) {
				// Files are appended, not replacing the list; files already shown are skipped.
				// Listeners get one event.
				addItem((File) selectedFiles.get(i), -1, true);
			}
		}
		fireEvent();
	}
	
	/**
	 * Fires an event to the list of SelectionListeners of this
	 * FileListComposite.
	 */
	private void fireEvent() {
		  // Both widget and item are this composite, not a table item; listeners run synchronously
		  // in order.
		  final Event e = new Event();
		  e.widget = this;
      e.item = this;
      final SelectionEvent selectionEvent = new SelectionEvent(e);
      for (int i = 0; i < m_listeners.size(); i++) {
      	((SelectionListener) m_listeners.get(i)).widgetSelected(selectionEvent);
      }	
    }

	/**
	 * Removes all items from the FileListComposite..
	 */
	public final void clear() {
		final TableItem[] items = m_table.getItems();
		for (int i = items.length - 1; i >= 0; i--) {
			remove(items[i]);
		}
		fireEvent();
	}
	
	/**
	 * Returns a Image with a file format image form
	 * a file format.
	 * @param fileFormat the file format image loads from
	 * @return an image with an icon of a file format
	 */
	private Image getImageByFormat(final FormatInfo fileFormat) {
		if (fileFormat == null) {
			return null;
		} else {
		  return getImageByStream(fileFormat.getImageStream());
		}
	}
	
	/**
	 * Returns a Image with by a ImageStream.
	 * @param stream the ImageStream reference
	 * @return an image from the ImageStream
	 */
	public final Image getImageByStream(final ImageStream stream) {
	  if (stream != null) {
	    Image image = null;
	    String imageName = null;
	    
	    imageName = stream.getName();
	    
	    // Cached by stream name, so streams with the same name share one image; loaded at 16x16
	    // pixels.
	    image = (Image) m_iconCache.get(imageName);
	    if (image == null) {
	    	image = m_imageLoader.getImage(stream, 16, 16);
	      
	      if (image != null) {
	        m_iconCache.put(imageName, image);
	      }
	    }
	    return image;
	  } else {
	  	return null;
	  }
	}

	/**
	 * Returns the icon with the given name, loading it into the cache if needed.
	 * @param name name of the icon
	 * @return the icon or null
	 */
	public final Image getIcon(final String name) {
		Image image = (Image) m_iconCache.get(name);
		// A cached image that was disposed is loaded again.
		if ((image == null) || image.isDisposed()) {
			image = m_imageLoader.getImage(name); 				 
			if (image != null) {
				m_iconCache.put(name, image);
			}
		}
		return image;
	}
	
	/**
	 * Returns an Image by a file and its format. If the file is known by velsato,
	 * it has its own icon. Otherwise a generic icon is used.
	 * @param file    File information
	 * @param format  possible file format
	 * @return        Image with an icon as SWT Image
	 */
	public final Image getImageByFileFormat(final File file, final String format) {
		FormatInfo fileFormat = null;    
		String imageName = null;
		Image image = null;
		String buf;
		
		if (format != null) {
			buf = format;
			// An explicit format is tried first as an icon name.
			if ((image = getIcon(buf)) != null) {
				return image;
			}
		}

		try {
			fileFormat = FileFormatRegistry.getByFile(file);
		} catch (final ConfigurationException e) {
			// unknown format, fall back to the other icons
		}

		// Then the registry format icon, then an icon named after the extension, then the system
		// icon, finally binary.gif.
		if (image == null) {
			image = getImageByFormat(fileFormat);
			if (image != null) {
				if (fileFormat.getImageStream() != null) {
					imageName = fileFormat.getImageStream().getName();
				}
			}
		}

		// try using system icon if no image has been found
		if (image == null) {

			// extract file format if possible
			final int p = file.getName().lastIndexOf(".");
			if (p >= 0) {
				final String ext = file.getName().substring(p+1); 
				buf = ext;
				// A disposed or missing extension icon falls back to the icon of the system
				// program.
				if (((image = getIcon(ext)) == null) || (image.isDisposed())) {

					imageName = ext;

					// trying to load the icon of the system
					final Program program = Program.findProgram(ext);
					if (program != null) {

						final ImageData icon = program.getImageData();

						if (icon != null) {
							// The cache owns this image; it is disposed when the widget is
							// disposed.
							image = new Image(Display.getDefault(), icon);
							this.m_iconCache.put(imageName, image);
						} 
					}
				}
			}
		}

		// no format detected -> display binary icon
		if (image == null) {
			image = getIcon("binary.gif");
		}
		
		return image;
	}

	/**
	 * Extracts information from a File an sets them as inscription
	 * for the given TableItem of the table.
	 * @param item the TableItem to formate with File information
	 */
	
	private void setInscription(final TableItem item) {
		FormatInfo fileFormat = null;
		String description = null;
		final File file = (File) item.getData(); 
		item.setText(0, file.getName()); 
		try {
			fileFormat = FileFormatRegistry.getByFile(file);
			// Unknown formats show the extension instead; a name without a dot leaves the format
			// column empty.
			description = fileFormat.getType();
			item.setText(1, description);
		} catch (final ConfigurationException e) {
			// if there is no known file type, display the file ending instead
			final int p = file.getName().lastIndexOf(".");
			if (p >= 0) {
				description = file.getName().substring(p+1) + "-" + m_resourceBundle.getString("file"); 
				item.setText(1, description);
			}
		}
		item.setImage(getImageByFileFormat(file, null));
		item.setText(2, file.getParent());
	}

	/**
	 * Adds a new item to the FileListComposite. Already existing items are returned unchanged.
	 * @param file the file to add to the table
	 * @param index index where the file is to be inserted
	 * @param reSizeColumns flag indicating that the table columns must be adjusted
	 * @return TableItem symbolizing the file in the table
	 */
	private TableItem addItem(final File file, final int index, final boolean reSizeColumns) {
	  // Duplicates are found by canonical path, so the same file reached by different paths is
	  // listed once. Absolute path is the fallback.
	  String path = null;
		try {
			path = file.getCanonicalPath();
		} catch (final IOException e) {
			path = file.getAbsolutePath();
		}
		// Table data keyed by path maps each listed file to its item.
		final TableItem temp = (TableItem) m_table.getData(path); 
		if (temp != null) {
			return temp;
		}
    
    TableItem item;
		// -1 appends at the end; any other value inserts at that index.
		if (index == -1) {
      item = new TableItem(m_table, SWT.NONE);
    } else {
      item = new TableItem(m_table, SWT.NONE, index);
    }   
		item.setData(file);
		// remove() must clear this key, computed the same way, or the file could not be added
		// again.
		m_table.setData(path, item);
		setInscription(item);
		if (reSizeColumns) {
			resizeTable();
		}
		return item;
	}
	
	/**
	 * Selects a new table item.
	 * @param item to select
	 */
	private void select(final TableItem item) {
		if (item != null) {
			select(new TableItem[] {item}, true);
		} else {
			select((TableItem[]) null, true);
		}
	}
	
	/**
	 * Selects some items. If an array is null or the array length
	 * is zero, all items are deselected, otherwise the items in 
	 * the given array are selected.
	 * @param items        Array of items to select
	 * @param scrollToView Should the items be selected in the table
	 */
	private void select(final TableItem[] items, final boolean scrollToView) {
		// Null or empty deselects everything and disables remove, up and down.
		if ((items == null) || (items.length <= 0)) {
			m_table.deselectAll();
			m_upButton.setEnabled(false);
			m_downButton.setEnabled(false);
			m_removeButton.setEnabled(false);
		} else {
			if (scrollToView) {
				m_table.setSelection(items);
			}
			// Up and down need exactly one selected item that is not already at that edge.
			m_upButton.setEnabled((m_table.getSelectionCount() == 1) && (m_table.getSelectionIndex() > 0));
			m_downButton.setEnabled((m_table.getSelectionCount() == 1) && (m_table.getSelectionIndex() < (m_table.getItemCount() - 1)));
			m_removeButton.setEnabled(true);
		}
	}
		
	/**
	 * Adjusts the size of the columns dynamically according to the size of the
	 * table widget.
	 */
	private void resizeTable() {
		m_nameColumn.pack();
		m_formatColumn.pack();
		// The path column takes the remaining width, e.g. table 500 and name plus format 200 gives
		// 300. Otherwise it packs to its content.
		final int sizeBefore = m_nameColumn.getWidth() + m_formatColumn.getWidth();
		final int tableSize = m_table.getClientArea().width;
		if ((tableSize - sizeBefore) > 0) {
			m_pathColumn.setWidth(tableSize - sizeBefore);
		} else {
			m_pathColumn.pack();
		}
	}
	
  /**
   * Removes the TableItem from the table.
   * @param item TableItem to be removed
   */
	private void remove(final TableItem item) {
		final File pathEntry = (File) item.getData();		
		int index;
		if ((item != null) && ((index = m_table.indexOf(item)) >= 0)) {
			m_table.remove(index);
		}
		String path;
		try {
			// The key is computed as in addItem so the same entry is cleared.
			path = pathEntry.getCanonicalPath();
		} catch (IOException e) {
			path = pathEntry.getAbsolutePath();			
		}
		m_table.setData(path, null);
	}
	
	/**
	 * Set a IProperties objects for saving the last added path/file
	 * @param properties new IProperties object
	 */
	public final void setProperties(final IProperties properties) {
		m_properties = properties;
	}
}

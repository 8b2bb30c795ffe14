/*
 * Shows one level of a device's contents in a four-column SWT table and offers file and transfer
 * actions on it. Most of the show methods (showDevice, showDrive, showPartition, showProperties,
 * showPropertyGroup, openArchive) set m_mode, m_device and m_partition, rebuild the sorter and
 * column headers when the mode changes, set the viewer input and restore the per-mode column
 * widths from m_properties. updateMenu then rebuilds the transfer menu for the current selection.
 * Double-clicking a row calls openDefault, which picks the next show method from the mode and the
 * row's type. Values edited in place are queued and sent to the device by a background
 * PropertyTimer thread, and long transfers report back through onCommunicationEvent.
 */
package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import velsato.editor.ValidationException;
import velsato.framework.frame.INavigatorManager;
import velsato.framework.frame.navigators.AbstractTableNavigator;
import velsato.framework.view.AbstractView;
import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.Separator;
import velsato.framework.view.action.ViewMenu;
import velsato.framework.view.editors.AbstractViewWindow;
import velsato.framework.widgets.datatype.DataTypeEditorVisitor;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.DataTypeEvent;
import velsato.util.datatype.IDataTypeEditor;
import velsato.util.datatype.IDataTypeListener;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.display.IWorkingMonitor;
import velsato.util.display.ImageStream;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Rows, headers, default widths, sort keys and menus all depend on m_mode. setProperties must have
 * run before any show method, and m_columns must exist, because sorting and column sizing read
 * both without checks.
 */
public final class ServiceNavigator extends AbstractTableNavigator implements IdeNavigator, CommunicationListener 
{
	
	public static final ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader( "velsato.ide.devicebrowser" );

	
	/**
	 * Supplies the header texts and the size unit that ColumnSorter uses to recognise size cells.
	 */
	public static final ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle( "velsato.ide.devicebrowser" );

	
	/**
	 * Display modes held in m_mode. The values 3 and 5 equal MODE_SERVICE | MODE_PARTITION and
	 * MODE_SERVICE | MODE_PROPERTIES, but every test in this class compares whole values, so each
	 * constant acts as a separate mode.
	 */
	private static final int MODE_NONE = 0;
	
	
	private static final int MODE_SERVICE = 1;
	
	
	private static final int MODE_PARTITION = 2;
	
	
	private static final int MODE_PROPERTIES = 4;
	
	
	private static final int MODE_SERVICE_PARTITION = 3;
	
	
	private static final int MODE_SERVICE_PROPERTY = 5;
	
	
	private static final int MODE_ARCHIVE = 8;
	
	
	private static final int MODE_DEVICE = 16;
	
	
	/**
	 * Sort direction stored under "<mode>.sorter.order". DOWN (false) is the default when nothing
	 * is stored.
	 */
	private static final boolean SORTING_ORDER_UP = true;
	
	
	private static final boolean SORTING_ORDER_DOWN = false;
	
	
	/**
	 * Device whose data is shown. Change it through setDevice so that the label provider's cache
	 * is cleared.
	 */
	public Device m_device;
	
	
	/**
	 * Session the partition actions work on. It is set by showPartition and openArchive, and also
	 * by updateMenu when a session row is selected in MODE_SERVICE_PARTITION; the other show
	 * methods and clear reset it to null.
	 */
	private ProjectSession m_partition;
	
	
	private IStructuredContentProvider m_contentProvider;
	
	
	private PropertyLabelProvider m_labelProvider;
	
	
	/**
	 * Always four columns. Each mode relabels and resizes them instead of creating new ones.
	 */
	private TableColumn[] m_columns;
	
	
	/**
	 * The "service.navigator" subset of the global properties, holding each mode's sort column,
	 * sort order and column widths. It is null until setProperties runs.
	 */
	private IProperties m_properties;
	
	
	private ActionItem m_saveAsProjectAction;
	
	
	private ActionItem m_addProjectAction;
	
	
	private ActionItem m_deleteFileAction;
	
	
	private ActionItem m_formatPartitionAction;
	
	
	private ActionItem m_backupAction;
	
	
	private ActionItem m_restoreBackupAction;
	
	
	private ActionItem m_propertiesAction;
	
	
	/**
	 * True while column widths are set by code, so the columns' resize listener does not store
	 * every intermediate width.
	 */
	boolean m_resizingTable = false;
	
	
	/**
	 * Places the in-place value editor over column 1 of a property row. Only one editor exists at
	 * a time, because editItem disposes the previous one first.
	 */
	private TableEditor m_tableEditor;
	
	
	/**
	 * Current display mode, read by the property keys, default widths, header texts, menus and the
	 * selection and drag handlers. It is assigned only by the show methods, openArchive and clear.
	 */
	int m_mode = MODE_NONE;
	
	
	public DeviceView m_deviceNavigator;
	
	
	/**
	 * Header arrows drawn lazily on first use and disposed together with this widget.
	 */
	private Image m_sortedUpArrow;
	
	
	private Image m_sortedDownArrow;
	
	
	/**
	 * Current sorter, replaced by updateSorter on each mode change. Header clicks and the drag
	 * start read its column.
	 */
	private ColumnSorter m_sorter;
	
	
	/**
	 * Table row where a drag from this table started, or -1 while no such drag is active.
	 */
	private int m_dragStartIndex = -1;
	
	
	// -2 means that no insertion marker is shown
	private int m_dragInsertionIndex = -2;
	
	
	private AbstractView m_parentView;
	
	
	/**
	 * Menu entries built by updateMenu for the current mode and selection. It is null outside the
	 * two partition modes.
	 */
	public IViewMenu[] m_actionItems;
	
	
	private PropertyTimer m_propertyTimer;
	
	
	/**
	 * Updates waiting to be sent to the device, shared by the display thread (enqueue,
	 * isPropertyChanging) and the PropertyTimer thread. It holds at most one entry per property
	 * name and service, because enqueue replaces an equal entry instead of adding a second one.
	 */
	private Vector m_propertyQueue = new Vector();
	
	
	private INavigatorManager m_navigatorManager;

	
	/**
	 * Builds the content and label providers and the seven menu actions, then starts the
	 * PropertyTimer thread. The factory is kept only by the add-project action, which passes it on
	 * to uploadProject.
	 */
	public ServiceNavigator( final Composite p_parentComposite, final AbstractView p_parentView, final INavigatorManager p_navigatorManager, final LinkerFactory factory ) 
	{	
		super( p_parentComposite, SWT.BORDER );
		
		m_parentView = p_parentView;
		
		
		m_navigatorManager = p_navigatorManager;
		
		
		this.setLayout( new FillLayout() );
		
		
		m_contentProvider = new TreeContentProvider();
		
		
		m_contents.setContentProvider( m_contentProvider );
		
		
		m_labelProvider = new PropertyLabelProvider( this );

		
		m_contents.setLabelProvider( m_labelProvider );
		

		// The arrow images are created on demand by getSortedUpArrow and getSortedDownArrow and
		// must be released here, since SWT images are not freed together with the widget.
		this.addDisposeListener( new DisposeListener()
		{
		
			public final void widgetDisposed( final DisposeEvent disposeEvent )
			{
				if ( m_sortedUpArrow != null && !m_sortedUpArrow.isDisposed() )
				{
					m_sortedUpArrow.dispose();
				}
				
				
				if ( m_sortedDownArrow != null && !m_sortedDownArrow.isDisposed() )
				{
					m_sortedDownArrow.dispose();
				}
				
				
			}
			
		}
		);
		
		
		// Each action only forwards to a method of this class; updateMenu sets whether it is
		// enabled.
		m_saveAsProjectAction = new ActionItem( "menu.save.as.project", null, "download.gif" )
		{
			
			public final void run()
			{
				saveAsProject();
				return;
			}

		};
		
		m_saveAsProjectAction.addLocation( 2 );
		
		
		m_addProjectAction = new ActionItem( "menu.add.project", null, "upload.gif" )
		{

			public final void run()
			{
				uploadProject( factory );
				return;
			}

		};
		
		m_addProjectAction.addLocation( 2 );
		
		
		m_deleteFileAction = new ActionItem( "menu.delete", "Delete", "delete.gif" )
		{
			
			public final void run()
			{
				deleteFile();
				return;
			}

		};	
		
		m_deleteFileAction.addLocation( 2 );
		
		
		m_formatPartitionAction = new ActionItem( "menu.format" , null, "format_icon.gif" )
		{
			
			public final void run()
			{
				formatPartition();
				return;
			}

		};
		
		m_formatPartitionAction.addLocation( 6 );		
		
		
		m_backupAction = new ActionItem( "menu.backup", null, "backup_icon.gif" )
		{
			
			public final void run()
			{			
				backup();
				return;
			}

		};
		
		m_backupAction.addLocation( 2 );
		
		
		m_restoreBackupAction = new ActionItem( "menu.restore.backup", null, "restore_icon.gif" )
		{
			
			public final void run()
			{			
				restoreBackup();
				return;
			}

		};
		
		m_restoreBackupAction.addLocation( 2 );
		
		
		m_propertiesAction = new ActionItem( "menu.properties" )
		{
			
			public final void run()
			{			
				showProperties();
				return;
			}

		};
		
		m_propertiesAction.addLocation( 2 );
		
		
		// The timer runs from construction on; its loop ends once this widget reports isDisposed.
		m_propertyTimer = new PropertyTimer();
		
		return;
	}
	
	
	public final ResourceBundle getResourceBundle()
	{
		return m_resourceBundle;
	}


	
	public final ImageLoader getImageLoader()
	{
		return m_imageLoader;
	}

	
	/**
	 * On first use, and again after disposal, draws a triangle with its tip up on a
	 * background-coloured 16x16 image: rows 6 to 9 are 1, 3, 5 and 7 pixels wide, centred on x =
	 * 3.
	 */
	private Image getSortedUpArrow()
	{
		if ( m_sortedUpArrow == null || m_sortedUpArrow.isDisposed() )
		{
			m_sortedUpArrow = new Image( this.getDisplay(), 16, 16 );
			
			
			final GC gc = new GC( m_sortedUpArrow );
			
			gc.setBackground( this.getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
			
			gc.fillRectangle( 0, 0, 16, 16 );
			gc.setForeground( this.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
			
			gc.drawLine( 3, 6, 3, 6 );
			gc.drawLine( 2, 7, 4, 7 );
			gc.drawLine( 1, 8, 5, 8 );
			gc.drawLine( 0, 9, 6, 9 );
			
			gc.dispose();
		}
		
		return m_sortedUpArrow;
	}
	
	
	/**
	 * Draws the same triangle mirrored: the 7-pixel row is at y = 6 and the single-pixel tip at y
	 * = 9.
	 */
	private Image getSortedDownArrow()
	{
		if ( m_sortedDownArrow == null || m_sortedDownArrow.isDisposed() )
		{
			m_sortedDownArrow = new Image( this.getDisplay(), 16, 16 );
			
			
			final GC gc = new GC( m_sortedDownArrow );
			
			gc.setBackground( this.getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
			
			gc.fillRectangle( 0, 0, 16, 16 );
			gc.setForeground( this.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY ) );
			
			gc.drawLine( 3, 9, 3, 9 );
			gc.drawLine( 2, 8, 4, 8 );
			gc.drawLine( 1, 7, 5, 7 );
			gc.drawLine( 0, 6, 6, 6 );
			
			gc.dispose();
		}
		
		return m_sortedDownArrow;
	}
	
	
	/**
	 * Rebuilds the sorter from the settings stored for the current mode. For example,
	 * MODE_PARTITION reads "partition.sorter.column" (default 0) and "partition.sorter.order"
	 * (default false), and the arrow is up when the order is true and down otherwise.
	 */
	final void updateSorter()
	{
		final String modeString = this.getModeString();
		
		
		final int column = m_properties.getInt( modeString + "." + "sorter.column", 0 );
		
		
		final boolean order = m_properties.getBoolean( modeString + "." + "sorter.order", SORTING_ORDER_DOWN );
		
		
		m_sorter = new ColumnSorter( modeString, column, order );
		
		
		this.getContent().setSorter( m_sorter );
		
		
		// Clears arrows left on other columns by the previous mode's sorter.
		for ( int index = 0; index < m_columns.length; index++ )
		{
			if ( index != column )
			{
				
				m_columns[ index ].setImage( null );
				
				
			}
			
		}
		
		
		m_columns[ column ].setImage( order ? this.getSortedUpArrow() : this.getSortedDownArrow() );
		
		
		return;
	}
	
	
	public final void setDeviceNavigator( final DeviceView p_deviceNavigator )
	{
		m_deviceNavigator = p_deviceNavigator;
		return;
	}
	
	
	/**
	 * Handles a double-click or Enter on a row, using the first selected row together with m_mode.
	 * In MODE_PROPERTIES, MODE_ARCHIVE and MODE_NONE only the openEntry call on m_device is made.
	 */
	public final void openDefault()
	{
		
		final List selection = this.getSelection();
		
		
		if ( selection.isEmpty() )
		{
			return;
			
			
		}
		
		
		final Object selectedObject = selection.get( 0 );
		
		
		// Runs for every mode whenever a row is selected, before the mode-specific step.
		m_deviceNavigator.openEntry( m_device, false );
		
		
		// On the device level, a file system row opens its list of sessions and a ProjectConfig
		// row opens the service's property groups.
		if ( m_mode == MODE_DEVICE )
		{
			if ( selectedObject instanceof FileSystem )
			{		
				
				m_deviceNavigator.openEntry( selectedObject, true );
				
				
				showDrive( (FileSystem)selectedObject );
				
				
			}
			
			else
			if ( selectedObject instanceof ProjectConfig )
			{
				
				
				m_deviceNavigator.openEntry( selectedObject, true );
				
				
				showProperties( (ProjectConfig)selectedObject );
				
			}
			
		}
		
		else
		if ( m_mode == MODE_SERVICE_PROPERTY )
		{
			// The class group is shown with no row preselected, since the descriptor argument is
			// null.
			if ( selectedObject instanceof ClassGroup )
			{
				
				
				m_deviceNavigator.openEntry( m_device.getService( ProjectConfig.class ), false );
				
				
				m_deviceNavigator.openEntry( selectedObject, true );
				
	
				
				this.showPropertyGroup( m_device, (ClassGroup)selectedObject, null );
				
			}
			
		}
		
		else
		if ( m_mode == MODE_SERVICE_PARTITION )
		{
			if ( selectedObject instanceof ProjectSession )
			{
				
				
				// The device view gets the session's storage, while the table switches to the
				// session's files.
				m_deviceNavigator.openEntry( ( (ProjectSession)selectedObject ).getStorage(), true );
				
				
				showPartition( (ProjectSession) selectedObject ); 
				
			}
			
		}
		
		else
		if ( m_mode == MODE_PARTITION )
		{
			// Entries with children are browsed in the table. Plain data files are shown in a
			// separate viewer window with the "file.data" settings, and only when they hold at
			// least one byte.
			if ( selectedObject instanceof AbstractFileEntry )
			{
				
				
				openArchive( (AbstractFileEntry) selectedObject );
				
				
			}
			
			else
			if ( selectedObject instanceof AbstractDataFileEntry )
			{
				
				final byte[] data = ((AbstractDataFileEntry) selectedObject).data;
				
				
				if (data != null && data.length > 0)
				{
					
					
					final AbstractViewWindow win = new AbstractViewWindow( 
											getShell(), 
											m_globalProperties.getProperties( "file.data" ) )
					{

						
						public final ImageStream getIcon()
						{
							return m_imageLoader.getImageStream( "archive.gif" );
						}

					};
					
					
					final ContentViewerAdapter td = 
							new ContentViewerAdapter( ( (AbstractDataFileEntry) selectedObject ).getName() );
					
					
					td.setProperties( m_globalProperties.getProperties( "file.data" ) );
					
					
					td.setContent( data );
					
					
					win.setView( td );
					
					
					win.open();
				}
				
	
			}
		} 
		
		
		return;
	}

	
	public final void setProperties( final IProperties p_properties )
	{
		super.setProperties( p_properties );
		
		
		// The subset is read from m_globalProperties after the superclass call; the sorter and the
		// column widths read only this subset.
		m_properties = m_globalProperties.getProperties( "service.navigator", null );
		
		
		return;
	}
	
	
	/**
	 * One row at a time, highlighted across all columns. The editor, the drag handlers and
	 * openDefault use only the first selected row.
	 */
	public final int getTableStyle()
	{
		return SWT.FULL_SELECTION | SWT.SINGLE;
	}
	
	
	/**
	 * The context menu comes from the parent view, not from m_actionItems.
	 */
	public final void onMenuSet()
	{
		this.getContent().getTable().setMenu( this.createMenu() );
		return;
	}
	
	
	/**
	 * Builds the table, its four columns, the in-place editor, the viewer and the drag-and-drop
	 * reordering. The listeners read m_mode and m_sorter each time they fire, so they follow later
	 * mode changes without being rebuilt.
	 */
	public final void createViewer()
	{
		
		
		final Table table = new Table( this, getTableStyle() );
		
		
		
		table.setHeaderVisible( true );

		
		// Stores a column's width each time it is resized, unless resizeTable or a show method is
		// setting the widths.
		final ControlAdapter resizeListener = new ControlAdapter()
		{
			
			public final void controlResized( final ControlEvent p_event )
			{
				if ( !m_resizingTable )
				{
					saveTableSizes();
				}
				
				return;
			}
			
		};

		
		
		
		m_columns = new TableColumn[ 4 ];
		
		
		for ( int i = 0; i < m_columns.length; i++ )
		{
			
			// Final copy of the loop index, so each header listener keeps its own column number.
			final int column = i;
			
			
			m_columns[ i ] = new TableColumn( table, SWT.NONE );
			
			
			m_columns[ i ].addControlListener( resizeListener );
			
			
			// clicking a header sorts by that column, clicking it again reverses the order
			m_columns[ i ].addSelectionListener( new SelectionAdapter()
			{
				
				
				public final void widgetSelected( final SelectionEvent e )
				{
					
					if ( m_sorter != null )
					{
						// Switching to another column keeps the current direction; sortByColumn
						// also stores the new column in m_properties.
						if ( m_sorter.column != column )
						{
							
							m_sorter.sortByColumn( column );
							
							
							return;
						}
					}
					else
					{
						
						
						return;
					}
					
					
					m_sorter.toggleOrder();
					
					
					return;
				}
				
			} );
			
		}
		
		
		// Editors fill the whole cell; editItem sets the vertical alignment for each row.
		m_tableEditor = new TableEditor( table );
		
		m_tableEditor.horizontalAlignment = SWT.LEFT;
		m_tableEditor.grabHorizontal = true;
		m_tableEditor.grabVertical = true;
		
		
		m_contents = new TableViewer( table );
		
		
		table.addSelectionListener( new SelectionAdapter()
		{

			
			public final void widgetDefaultSelected( final SelectionEvent p_event )
			{
				
				openDefault();
				
				return;
			}
			
			
			// A single click on a property row opens the value editor at once. In the other modes
			// a selection needs no action here.
			public final void widgetSelected( final SelectionEvent p_event )
			{
				if ( m_mode == MODE_PROPERTIES )
				{
					
					final Table table = ServiceNavigator.this.getContent().getTable();
					
					int selectionIndex = table.getSelectionIndex();
					
					if ( selectionIndex >= 0 )
					{
						editItem( table.getItem( selectionIndex ) );
					}
				}
				return;
			}
			
		} );
	
		
		// draws the insertion marker while files are reordered by drag and drop
		table.addPaintListener( new PaintListener()
		{
			
			
			public final void paintControl( final PaintEvent p_event )
			{
				
				// Runs only while a marker index of -1 or more is set. The marker spans the union
				// of the first two cells of the target row.
				if ( m_dragInsertionIndex > -2 )
				{
					
					final TableItem[] items = table.getItems();
					
					
					
					p_event.gc.setForeground( getDisplay().getSystemColor( SWT.COLOR_BLACK ) );
					
					Rectangle rectangle;
					
					
					// An index past the last row draws the line under the last row. For example,
					// with 6 rows an index of 6 uses row 5's bounds moved down by its height.
					if ( m_dragInsertionIndex >= items.length )
					{
						rectangle = items[ items.length - 1 ].getBounds( 0 ).union
																( items[ items.length - 1 ].getBounds( 1 ) );
						
						rectangle.y += rectangle.height;
						
						
					}
					
					else
					{
						
						
						
						rectangle = items[ m_dragInsertionIndex ].getBounds( 0 ).union
													( items[ m_dragInsertionIndex ].getBounds( 1 ) );
					}
					
					
					// Two short vertical ticks at each end frame the marker, which is drawn 2
					// pixels wide along the row's top edge.
					p_event.gc.drawLine( rectangle.x, 
											rectangle.y - 2, 
												rectangle.x, 
													rectangle.y + 2 );
					
					
					p_event.gc.drawLine( rectangle.x + 1, 
											rectangle.y - 1, 
												rectangle.x + 1, 
													rectangle.y + 1 );
					
					
					p_event.gc.drawLine( rectangle.x + rectangle.width - 2, 
											rectangle.y - 1, 
												rectangle.x + rectangle.width - 2, 
													rectangle.y + 1 );
					
					
					p_event.gc.drawLine( rectangle.x + rectangle.width - 1, 
											rectangle.y - 2, 
												rectangle.x + rectangle.width - 1, 
													rectangle.y + 2 );
					
					
					p_event.gc.setLineWidth( 2 );
					
					
					p_event.gc.drawLine( rectangle.x,
											rectangle.y,
												rectangle.x + rectangle.width - 1,
													rectangle.y );
					
					
				}
				
			}
		
		} );
		
		
		// Rows are moved, not copied, and the dragged data is the row index as text.
		final DragSource source = new DragSource( table, DND.DROP_MOVE );
		
		
		source.setTransfer( new Transfer[] { TextTransfer.getInstance() } );
		
		
		
		// dragging is only allowed in a partition sorted by index
		source.addDragListener( new DragSourceAdapter()
		{
			public final void dragStart( final DragSourceEvent p_event )
			{
				// The start row is remembered so that dragOver can tell an upward move from a
				// downward one.
				if ( m_mode == MODE_PARTITION && m_sorter.column == 3 )
				{
					final TableItem[] selection = table.getSelection();
					
					if ( selection == null || selection.length == 0 )
					{
						p_event.doit = false;
						m_dragStartIndex = -1;
					} 
					
					else
					{
						m_dragStartIndex = table.getSelectionIndex();
					}
				}
				
				else
				{
					p_event.doit = false;
					m_dragStartIndex = -1;
				}
				return;
			}			
			
			public final void dragSetData( final DragSourceEvent p_event )
			{
				
				final TableItem[] selection = table.getSelection();
				
				
				if ( selection != null && selection.length > 0 )
				{
					// The drop handler ignores this text and reads m_dragStartIndex instead.
					p_event.data = String.valueOf( table.indexOf( selection[ 0 ] ) );
					
					
				}
				
				return;
			}
			
			// Reset after every drag, whether or not it ended in a drop.
			public final void dragFinished( final DragSourceEvent p_event )
			{
				m_dragStartIndex = -1;
			}
		} );
		
		
		
		
		final DropTarget target = new DropTarget( table, DND.DROP_MOVE );
		
		
		
		target.setTransfer( new Transfer[] { TextTransfer.getInstance() } );
		
		
		
		target.addDropListener( new DropTargetAdapter()
		{
			
			public final void dragLeave( final DropTargetEvent p_event )
			{
				// When the cursor leaves and no drop is allowed, the start row is selected again
				// and the marker is hidden.
				if ( p_event.detail == DND.DROP_NONE )
				{
					table.setSelection( m_dragStartIndex );
					setDragInsertionIndex( -2 );
				}
				return;
			}
			
			
			public final void dragOver( final DropTargetEvent p_event )
			{

				
				// DND event coordinates are relative to the display, so they are mapped into the
				// table before the row is looked up.
				final Point coordinates = Display.getDefault().map( null, 
						table, 
						p_event.x, 
						p_event.y );
				
				
				final TableItem item = table.getItem( coordinates );
				
				
				if ( item != null )
				{
					final int index = table.indexOf( item );
					
					// The marker goes above the hovered row when moving up and below it when
					// moving down, which is where changeFileOrder will put the row. For example,
					// dragging from row 4 over row 1 puts the marker at 1, while dragging from row
					// 1 over row 4 puts it at 5, drawn under row 4.
					if ( m_dragStartIndex == index )
					{
						setDragInsertionIndex( -2 );
						p_event.detail = DND.DROP_NONE;
						return;
					}
					
					else
					if ( m_dragStartIndex > index )
					{
						setDragInsertionIndex( index ); 
					} 
					
					else
					{
						setDragInsertionIndex( index + 1 );
					}
					p_event.detail = DND.DROP_MOVE; 
				} 
				
				else
				{
					// Outside any row no move is offered and the selection is cleared.
					setDragInsertionIndex( -2 );
					table.setSelection( -1 );
					p_event.detail = DND.DROP_NONE;
				}
				return;
			}
			
			
			public final void drop( final DropTargetEvent p_event )
			{
				final Point coordinates = Display.getDefault().map( null, 
														table, 
														p_event.x, 
														p_event.y );
				
				
				final TableItem item = table.getItem( coordinates );
				
				setDragInsertionIndex( -2 );
				
				// A drop that started in another table leaves m_dragStartIndex at -1 and is
				// ignored, as is a drop below the last row.
				if ( item == null || m_dragStartIndex < 0 )
				{
					return;
				}
				
				// fromIndex is the row where the drag in this table started. toIndex is the row
				// under the cursor, not the marker position.
				final int fromIndex = m_dragStartIndex;
				int toIndex = table.indexOf( item );
				
				
				changeFileOrder( fromIndex, toIndex );
				return;
			}
			
		} );
		
		
		return;
	}
	
	
	/**
	 * Moves a child within the partition's list by removing it and inserting it at toIndex. For
	 * example, in six children moving 1 to 4 shifts the former rows 2 to 4 up to 1 to 3 and leaves
	 * the file on row 4. Table row numbers are used directly as list positions, and an index out
	 * of range changes nothing.
	 */
	private void changeFileOrder( final int fromIndex, final int toIndex )
	{
		if ( m_partition != null )
		{
			try 
			{
				final List list = m_partition.getChildren();
				if ( fromIndex >= 0 && toIndex >= 0 && fromIndex < list.size() && toIndex < list.size() )
				{
					list.add( toIndex, (ProjectSource) list.remove( fromIndex ) );
					// The new order is written back to the partition before the table is rebuilt.
					// On AbstractProjectException or IOException an error is shown and the table is refreshed.
					m_partition.refresh();
					this.refresh();
				}
			} 
			
			catch ( AbstractProjectException | IOException | ValidationException e )
			{
				m_parentView.showError( e.getMessage(), 32 );
				this.refresh();
			}
			
		}
		
		return;
	}
	
	
	/**
	 * Repaints only when the marker moves, so repeated dragOver events over the same row cause no
	 * redraw.
	 */
	private void setDragInsertionIndex( final int p_dragInsertionIndex )
	{
		if ( p_dragInsertionIndex != m_dragInsertionIndex )
		{
			m_dragInsertionIndex = p_dragInsertionIndex;
			final Table table = this.getContent().getTable();
			table.redraw();
		}
		return;
	}

	
	/**
	 * Prefix for every key in m_properties; for example, MODE_PARTITION gives
	 * "partition.sorter.column" and "partition.column1". MODE_NONE and any other unlisted mode
	 * share "default".
	 */
	private String getModeString()
	{										
		switch ( m_mode )
		{
			case MODE_DEVICE:
			{
				return "device";
			}
			case MODE_SERVICE_PROPERTY:
			{
				return "properties";
			}
			case MODE_PROPERTIES:
			{
				return "property";
			}
			case MODE_SERVICE_PARTITION:
			{
				return "partitions";
			}
			case MODE_PARTITION:
			{
				return "partition";
			}
			case MODE_ARCHIVE:
			{
				return "archive";
			}
			default:
			{
				return "default";
			}
		}
		
		
	}
	
	
	public final Action[] getActions()
	{
		return null;
	}
	
	
	/**
	 * Rebuilds m_actionItems and the enabled state of the actions for the current mode and
	 * selection, then fires events 16 and 64 on the parent view in every mode. Only MODE_PARTITION
	 * and MODE_SERVICE_PARTITION produce a menu; other modes leave m_actionItems null.
	 */
	public final void updateMenu( final List p_selection )
	{
		
		
		m_actionItems = null; 
		
		
		// On the partition level every action is listed. Their enabled state depends on
		// m_partition, which showPartition has set, and on the selected file.
		if ( m_mode == MODE_PARTITION )
		{
			final List menu = new ArrayList();
			final ViewMenu transfer = new ViewMenu( "menu.transfer" );
					
			
			transfer.addAction( m_saveAsProjectAction );
			
			
			
			transfer.addAction( m_addProjectAction );
			
			
			transfer.addAction( new Separator( 2 ) );
			
			
			
			transfer.addAction( m_backupAction );
			
			
			
			transfer.addAction( m_restoreBackupAction );
			
			
			transfer.addAction( new Separator( 2 ) );
			
			
			
			transfer.addAction( m_deleteFileAction );
			
			
			transfer.addAction( m_formatPartitionAction );
			
			
			transfer.addAction( new Separator( 2 ) );
			
			
			
			transfer.addAction( m_propertiesAction );
			
			
			menu.add( transfer );
		
			
			m_addProjectAction.setEnabled( m_partition.isWritable() );
			
			
			// Delete stays disabled unless the selected file's metadata reports it as selected.
			m_deleteFileAction.setEnabled( false );
			
			
			
			m_formatPartitionAction.setEnabled( m_partition.isWritable() && 
					( m_partition.supportsErase() || m_partition.supportsLoad() ) );
			
			
			
			if ( !p_selection.isEmpty() )
			{
				final Object selectedObject = p_selection.get( 0 );
				
				
				if ( selectedObject instanceof ProjectSource )
				{
					final ProjectSource selected = (ProjectSource) selectedObject;
					
					
					
					
					// A chosen file can be saved only if its metadata marks it visible and the
					// partition is readable.
					m_saveAsProjectAction.setEnabled( 
							selected.getMetadata().getVisible() && m_partition.isReadable() );
					
					
					m_deleteFileAction.setEnabled( selected.getMetadata().getSelected() );
					
				}
				
			}
			
			else
			
			
			{
				// With no file selected, saving covers the whole partition, so it needs at least
				// one child. Any failure to read the children disables it.
				try 
				{
					m_saveAsProjectAction.setEnabled( m_partition.isReadable() 
							&& !m_partition.getChildren().isEmpty() );
					
					
					
				}
				
				catch ( Exception e )
				{
					
					m_saveAsProjectAction.setEnabled( false );
					
					
					
				}
				
			}
			
			final boolean backupEnabled = m_partition.supportsSave();
			
			m_backupAction.setEnabled( backupEnabled );
			
			
			final FileSystem daddy = m_partition.getStorage();
			
			final String suffix = daddy.getProvider().getProfile().getBinarySuffix();
			
			// Restore needs a binary suffix that is more than digits. Trailing digits are
			// stripped, so "bin2" leaves "bin" and enables it, while "12" leaves nothing and
			// disables it.
			final boolean restoreEnabled = 
					suffix.replaceAll( "[0-9]*$", "" ).length() > 0;
				
			
			m_restoreBackupAction.setEnabled( restoreEnabled );
			
			
			m_actionItems = new IViewMenu[ menu.size() ];
			
			
			menu.toArray( m_actionItems );
			
			
		} 
		
		else
		if ( m_mode == MODE_SERVICE_PARTITION )
		{
			final List menu = new ArrayList();
			
			
			
			
			// In the session list the menu appears only with a selection, and it gets entries only
			// when the selected row is a session.
			if ( !p_selection.isEmpty() )
			{
				final ViewMenu transfer = new ViewMenu( "menu.transfer" );
				
				menu.add( transfer );
				
				final Object selectedObject = p_selection.get( 0 );
				
				
				if ( selectedObject instanceof ProjectSession )
				{
					final ProjectSession selected = (ProjectSession) selectedObject;
					
					
					// Selecting a session makes it the target of upload, format, backup, restore
					// and properties, even though the table still lists sessions.
					m_partition = selected;
					
					
					
					transfer.addAction( m_saveAsProjectAction );
					
					
					try
					{
						m_saveAsProjectAction.setEnabled( 
								selected.isReadable() && !selected.getChildren().isEmpty() );
					}
					
					catch ( Exception e )
					{
						m_saveAsProjectAction.setEnabled( false );
					}
					
					
					
					
					transfer.addAction( m_addProjectAction );
					
					
					m_addProjectAction.setEnabled( selected.isWritable() );
					
					
					transfer.addAction( new Separator( 2 ) );
					
					
					
					transfer.addAction( m_backupAction );
					
					
					
					transfer.addAction( m_restoreBackupAction );
					
					
					transfer.addAction( new Separator( 2 ) );
					
					
					
					transfer.addAction( m_formatPartitionAction );
					
					
					transfer.addAction( new Separator( 2 ) );
					
					
					
					transfer.addAction( m_propertiesAction );
					
					
	
					
					
					m_formatPartitionAction.setEnabled( 
							selected.isWritable() && 
							( m_partition.supportsErase() || m_partition.supportsLoad() ) );
					
					
					
					
					final boolean backupEnabled = m_partition.supportsSave();
					
					m_backupAction.setEnabled( backupEnabled );
					
					
					
					final FileSystem daddy = m_partition.getStorage();
					
					final String suffix = daddy.getProvider().getProfile().getBinarySuffix();
					
					final boolean restoreEnabled = 
							suffix.replaceAll( "[0-9]*$", "" ).length() > 0;
						
					
					m_restoreBackupAction.setEnabled( restoreEnabled );
					
					
				}
				
			}
			
			
			m_actionItems = new IViewMenu[ menu.size() ];
			
			
			menu.toArray( m_actionItems );
			
			
		} 
		
		
		
		m_parentView.fireEvent( 16 );
		

		
		m_parentView.fireEvent( 64 );
		
		
		return;
	}
	
	
	/**
	 * A selection change only rebuilds the menu; property editing is started by the table's own
	 * selection listener.
	 */
	public final void elementSelected( final List p_selection )
	{
		
		this.updateMenu( p_selection );
		
		return;
	}
	
	
	public final String getDescription()
	{
		return "Service Navigator";
	}
	
	
	public final Image getImage()
	{
		
		return null;
	}
	
	
	public final String getID()
	{
		return "DEVICE_SERVICE_NAVIGATOR";
	}
	
	
	public final Device getDevice()
	{
		return m_device;
	}
	
	
	// 0 hides a column, SWT.DEFAULT packs it to its content
	private int getDefaultSize( final int p_column )
	{
		// The service-property view hides columns 1 and 2, the device view hides 2 and 3, and
		// MODE_NONE hides all four. The fixed widths are 100 for names and sizes and 80 for
		// property values.
		switch ( m_mode )
		{
			case MODE_PARTITION:
			{
				switch ( p_column )
				{
					case 1:
					{
						return 100;
					}
					case 0:
					case 2:
					case 3:
					{
						return SWT.DEFAULT;
					}
					default:
					{
						break;
					}
				}
				
				break;
			}
			case MODE_SERVICE_PARTITION:
			{
				switch ( p_column )
				{
					case 0:
					case 1:
					{
						return 100;
					}
					case 2:
					case 3:
					{
						return SWT.DEFAULT;
					}
					default:
					{
						break;
					}
				}
				
				break;
			}
			case MODE_PROPERTIES:
			{
				switch ( p_column )
				{
					case 1:
					{
						return 80;
					}
					case 0:
					case 2:
					case 3:
					{
						return SWT.DEFAULT;
					}
					default:
					{
						break;
					}
				}
				
				break;
			}
			case MODE_ARCHIVE:
			{
				switch ( p_column )
				{
					case 0:
					case 1:
					case 2:
					case 3:
					{
						return SWT.DEFAULT;
					}
					default:
					{
						break;
					}
				}
				
				break;
			}
			case MODE_SERVICE_PROPERTY:
			{
				switch ( p_column )
				{
					case 0:
					case 3:
					{
						return SWT.DEFAULT;
					}
					case 1:
					case 2:
					{
						break;
					}
					default:
					{
						break;
					}
				}
				
				break;
			}
			case MODE_DEVICE:
			{
				switch ( p_column )
				{
					case 0:
					case 1:
					{
						return SWT.DEFAULT;
					}
					default:
					{
						break;
					}
				}
				
				break;
			}
			default:
			{
				return 0;
			}
		}
		
		
		return 0;
	}
	
	
	/**
	 * Sets the header texts and some alignments for the current mode; resizeTable sets the widths
	 * afterwards. An alignment not set in a case keeps the value from an earlier mode.
	 */
	final void reArrangeTable()
	{
		switch ( m_mode )
		{
			case MODE_PARTITION:
			{
				m_columns[ 0 ].setText( m_resourceBundle.getString( "name" ) );
				
				
				m_columns[ 1 ].setText( m_resourceBundle.getString( "size" ) );
				
				
				
				m_columns[ 1 ].setAlignment( SWT.RIGHT );
				
				
				
				m_columns[ 2 ].setText( m_resourceBundle.getString( "attributes" ) );
				
				
				
				m_columns[ 2 ].setAlignment( SWT.LEFT );
				
				
				
				m_columns[ 3 ].setText( m_resourceBundle.getString( "index" ) );
				
				
				
				break;
			}
			case MODE_SERVICE_PARTITION:
			{
				m_columns[ 0 ].setText( m_resourceBundle.getString( "name" ) );
				
				
				m_columns[ 1 ].setText( m_resourceBundle.getString( "size" ) );
				
				
				
				m_columns[ 1 ].setAlignment( SWT.RIGHT );
				
				
				
				m_columns[ 2 ].setText( m_resourceBundle.getString( "free.memory" ) );
				
				
				
				m_columns[ 2 ].setAlignment( SWT.RIGHT );
				
				
				
				m_columns[ 3 ].setText( m_resourceBundle.getString( "description" ) );
				
				
				
				break;
			}
			case MODE_PROPERTIES:
			{
				m_columns[ 0 ].setText( m_resourceBundle.getString( "name" ) );
				
				
				m_columns[ 1 ].setText( m_resourceBundle.getString( "value" ) );
				
				
				
				m_columns[ 1 ].setAlignment( SWT.LEFT );
				
				
				
				m_columns[ 2 ].setText( m_resourceBundle.getString( "attributes" ) );
				
				
				
				m_columns[ 2 ].setAlignment( SWT.LEFT );
				
				
				
				m_columns[ 3 ].setText( m_resourceBundle.getString( "description" ) );
				
				
				
				break;
			}
			case MODE_ARCHIVE:
			{
				m_columns[ 0 ].setText( m_resourceBundle.getString( "name" ) );
				
				
				m_columns[ 1 ].setText( m_resourceBundle.getString( "suffix" ) );
				
				
				
				m_columns[ 1 ].setAlignment( SWT.LEFT );
				
				
				
				m_columns[ 2 ].setText( m_resourceBundle.getString( "size" ) );
				
				
				
				m_columns[ 2 ].setAlignment( SWT.RIGHT );
				
				
				
				m_columns[ 3 ].setText( m_resourceBundle.getString( "directory" ) );
				
				
				
				break;
			}
			case MODE_SERVICE_PROPERTY:
			{
				m_columns[ 0 ].setText( m_resourceBundle.getString( "name" ) );
				
				
				m_columns[ 1 ].setText( m_resourceBundle.getString( "" ) );
				
				
				m_columns[ 2 ].setText( m_resourceBundle.getString( "" ) );
				
				
				m_columns[ 3 ].setText( m_resourceBundle.getString( "description" ) );
				
				
				
				break;
			}
			case MODE_DEVICE:
			{
				m_columns[ 0 ].setText( m_resourceBundle.getString( "name" ) );
				
				
				m_columns[ 1 ].setText( m_resourceBundle.getString( "description" ) );
				
				
				
				m_columns[ 1 ].setAlignment( SWT.LEFT );
				
				
				
				m_columns[ 2 ].setText( "" );
				
				
				
				m_columns[ 3 ].setText( "" );
				
				
				
				break;
			}
			case MODE_NONE:
			{
				
				m_columns[ 0 ].setText( "" );
				
				
				m_columns[ 1 ].setText( "" );
				
				
				m_columns[ 2 ].setText( "" );
				
				
				m_columns[ 3 ].setText( "" );
				
				
				
				break;
			}
		}
		
		return;
		
	}
	
	
	/**
	 * Applies, column by column, the width stored under "<mode>.column<i>" or else the mode's
	 * default, then stores the result once. For example, in MODE_PARTITION column 1 reads
	 * "partition.column1" with a default of 100. A hidden column gets width 0 and cannot be
	 * resized by the user.
	 */
	final void resizeTable()
	{
		
		m_resizingTable = true;
		
		final String modeString = this.getModeString();
		
		for ( int i = 0; i < m_columns.length; i++ )
		{
			final int defaultSize = this.getDefaultSize( i );
			if ( defaultSize == 0 )
			{
				
				
				
				m_columns[ i ].setWidth( 0 );
				
				
				
				m_columns[ i ].setResizable( false );
			} 
			
			else
			{
				int width = m_properties.getInt( modeString + ".column" + i, defaultSize );
				
				
				
				m_columns[ i ].setResizable( true );
				
				
				// Packs the column when the stored value asks for it, or when a column that should
				// pack by default is stored as 0, so that it does not stay invisible.
				if ( width == SWT.DEFAULT || ( defaultSize == SWT.DEFAULT && width == 0 ) )
				{
					m_columns[ i ].pack();
				} 
				
				else
				{
					m_columns[ i ].setWidth( width );
				}
				
				
			}
			
			
		}
		
		
		m_resizingTable = false;
		
		
		
		// Widths are stored only after m_resizingTable is cleared, so packed widths become the
		// stored ones.
		this.saveTableSizes();
		
		
		
		
		return;
		
	}
	
	
	/**
	 * Zero widths are skipped, so hiding a column never overwrites its stored width.
	 */
	private void saveTableSizes()
	{
		
		
		for ( int index = 0; index < m_columns.length; index++ )
		{
			
			
			final int width = m_columns[ index ].getWidth();
			if ( width > 0 )
			{
				
				
				m_properties.putInt( this.getModeString() + ".column" + index, width );
				
				
			}
			
			
		}
		
		
	}
	
	
	/**
	 * Clears the label provider's cache only on a real change, so showing the same device again
	 * keeps its cached values.
	 */
	private void setDevice( final Device device )
	{
		if ( device != m_device )
		{
			m_device = device;
			m_labelProvider.clearCache();
		}
	}
	
	
	/**
	 * Follows the usual show sequence: wait cursor, device and partition reset, redraw off, sorter
	 * and headers rebuilt only on a mode change, new input, refresh, widths and menu, then redraw
	 * and cursor restored. m_resizingTable is cleared before resizeTable because that method sets
	 * and clears it itself.
	 */
	public final void showDevice( final Device device )
	{
		
		
		this.getShell().setCursor( this.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		
		
		
		this.setDevice( device );
		
		
		
		m_partition = null;
		
		
		this.setRedraw( false );
		
		
		m_resizingTable = true;
		
		
		if ( m_mode != MODE_DEVICE )
		{
			m_mode = MODE_DEVICE;
			
			
			
			this.updateSorter();
		
			
			this.reArrangeTable();
		}
		
		
		
		this.m_contents.setInput( device );
		
		
		this.refreshInternal();
		
		
		m_resizingTable = false;
		
		
		this.resizeTable();
		
		
		updateMenu( this.getSelection() );

		this.setRedraw( true );
		
		
		this.getShell().setCursor( null );
		
		
		return;
		
	}
	
	
	/**
	 * Unlike the other show methods, this one sets the mode unconditionally and rebuilds the table
	 * only when the group differs from the current input. The optional descriptor is then
	 * selected.
	 */
	public final void showPropertyGroup( final Device device, final ClassGroup p_classGroup, 
											final DataTypeProperty p_descriptor )
	{
		
		
		this.getShell().setCursor( this.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		
		
		this.setDevice( device );
		
		
		m_partition = null;
		
		
		m_mode = MODE_PROPERTIES;
		
		
		if ( m_contents.getInput() != p_classGroup )
		{
			
			
			this.setRedraw( false );
			
			
			m_resizingTable = true;
			
			
			this.updateSorter();
		
			
			this.reArrangeTable();
			
		
			
			this.m_contents.setInput( p_classGroup );
			
			
			this.refreshInternal();
			
			
			m_resizingTable = false;
			
			
			this.resizeTable();
			
			
			
			this.setRedraw( true );
			
		}
		
		
		if ( p_descriptor != null )
		{
			
			
			final ArrayList selection = new ArrayList();
			
			
			selection.add( p_descriptor );
			
			
			this.setSelection( selection );
		}
		
		
		updateMenu( this.getSelection() );
		
		
		this.getShell().setCursor( null );
		
		
		return;
		
	}
	
	
	/**
	 * Lists the service's property groups; the device is taken from the service itself.
	 */
	public final void showProperties( final ProjectConfig p_serviceProperty )
	{
		
		
		this.getShell().setCursor( this.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		
		
		this.setDevice( p_serviceProperty.getDevice() );
		
		
		m_partition = null;
		
		
		this.setRedraw( false );
		
		
		m_resizingTable = true;

		if ( m_mode != MODE_SERVICE_PROPERTY )
		{
			m_mode = MODE_SERVICE_PROPERTY;
			
			
			
			this.updateSorter();
		
			
			this.reArrangeTable();
			
			
		}
		
		
		this.m_contents.setInput( p_serviceProperty );
		

		
		this.refreshInternal();
		
		
		m_resizingTable = false;
		
		
		this.resizeTable();
		
		
		
		updateMenu( this.getSelection() );
		
		
		this.setRedraw( true );
		
		
		this.getShell().setCursor( null );
		
		return;
		
	}
	
	
	/**
	 * Lists the sessions of a file system; the device is the file system's provider.
	 */
	public final void showDrive( final FileSystem p_partition )
	{
		
		
		this.getShell().setCursor( this.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		
		
		this.setDevice( p_partition.getProvider() );
		
		
		m_partition = null;
		
		
		this.setRedraw( false );
		
		
		m_resizingTable = true;
		
		
		
		if ( m_mode != MODE_SERVICE_PARTITION )
		{
			m_mode = MODE_SERVICE_PARTITION;
			
			
			
			this.updateSorter();
		
			
			this.reArrangeTable();
			
			
		}
		
		
		
		this.m_contents.setInput( p_partition );
		
		
		this.refreshInternal();
		
		
		m_resizingTable = false;
		
		
		this.resizeTable();
		
		
		
		updateMenu( this.getSelection() );
		
		
		this.setRedraw( true );
		
		
		this.getShell().setCursor( null );
		
		return;
		
	}
	
	
	/**
	 * Only entries whose parent is a session can be opened. The mode and partition change at once,
	 * but the children are read on a new thread and the table is filled later on the display
	 * thread through syncExec.
	 */
	public final void openArchive( final AbstractFileEntry p_file )
	{
		
		
		if (!( p_file.parent instanceof ProjectSession ) )
		{
			return;
		}

		final ProjectSession partition = (ProjectSession) p_file.parent;
		
		
		this.setDevice( partition.getStorage().getProvider() );
		
		m_partition = partition;
		
		m_mode = MODE_ARCHIVE;
		
		this.getShell().setCursor( this.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		
		
		
		final AbstractFileEntry fd = p_file;
		
		IWorkingMonitor currentWorkingMonitor = null;
		// The working monitor, if there is one, is started here and stopped in the callback even
		// when reading failed.
		if ( ( currentWorkingMonitor = ProgressBarManager.getCurrentWorkingMonitor() ) != null )
		{
			currentWorkingMonitor.startWorkingMonitor( m_resourceBundle.getString( "downloading" ) );
		}
		
		
		final IWorkingMonitor currentWorking2 = currentWorkingMonitor;
		
		// the archive content is loaded in the background, the table is filled on the display thread
		(
		new Thread()
		{
			public final void run()
			{
				try
				{
					
					// Called only for its effect off the display thread; the result is not kept
					// and failures are ignored.
					fd.getChildren();
					
					
				}
				
				catch ( Exception p_E )
				{
					
					
					
				}
				
				ServiceNavigator.this.getDisplay().syncExec( new Runnable()
				{
					public final void run()
					{
						if ( currentWorking2 != null )
						{
							currentWorking2.stopWorkingMonitor();
						}
						// If another show method changed the mode during the read, the result is
						// dropped so that the newer view stays.
						if ( m_mode != MODE_ARCHIVE )
						{
							return;
						}
						
						ServiceNavigator.this.setRedraw( false );
						
						
						m_resizingTable = true;
						
						
						ServiceNavigator.this.updateSorter();
					
						
						ServiceNavigator.this.reArrangeTable();
						
						
						ServiceNavigator.this.m_contents.setInput( fd );
						
						
						ServiceNavigator.this.refreshInternal();
							
						
						m_resizingTable = false;
						
						
						ServiceNavigator.this.resizeTable();
						
						
						
						ServiceNavigator.this.setRedraw( true );
						
						
						ServiceNavigator.this.getShell().setCursor( null );
						
						return;
					}
				} );
			}
		}
		).start();							
		
	}
	
	
	/**
	 * Lists the files of a session and makes it the target of the partition actions. The selection
	 * is cleared before the input changes.
	 */
	public final void showPartition( final ProjectSession partition )
	{
		
		
		this.getShell().setCursor( this.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		
		
		this.setDevice( partition.getStorage().getProvider() );
		
		
		m_partition = partition;
		
		
		this.setRedraw( false );
		
		
		m_resizingTable = true;
		
		
		if ( m_mode != MODE_PARTITION )
		{
			m_mode = MODE_PARTITION;
			
			
			
			this.updateSorter();
		
			
			this.reArrangeTable();
			
			
		}
		
		
		this.setSelection( new ArrayList() );
		
		
		this.m_contents.setInput( partition );
		
		
		this.refreshInternal();
		
		
		m_resizingTable = false;
		
		
		this.resizeTable();
		
		
		
		updateMenu( this.getSelection() );
		
		
		this.setRedraw( true );
		
		
		this.getShell().setCursor( null );
		
		return;
		
	}
	
	
	/**
	 * Called before each new edit, on deactivation and on Return, Tab or Escape. Disposing the
	 * editor also removes its value listener through the dispose listener set in editItem.
	 */
	private void disposeEditor()
	{
		if ( m_tableEditor.getEditor() != null )
		{
			
			final Control editorWidget = m_tableEditor.getEditor();
			
			if ( editorWidget != null && !editorWidget.isDisposed() )
			{
				editorWidget.dispose();
			}
		}
		
		return;
	}

	
	/**
	 * Returns to MODE_NONE with no input. getDefaultSize returns 0 for every column in this mode,
	 * so all four are hidden; the sorter is not rebuilt.
	 */
	public final void clear()
	{
		this.setDevice( null );
		m_partition = null;
		m_mode = MODE_NONE;
		this.setRedraw( false );
		m_resizingTable = true;
		this.reArrangeTable();
		this.m_contents.setInput( null );
		this.refreshInternal();
		m_resizingTable = false;
		this.resizeTable();
		this.setRedraw( true );
		this.getShell().setCursor( null );
		updateMenu( this.getSelection() );
		return;
	}
	
	
	/**
	 * Opens an editor for column 1 of a writable property row. The editor is chosen by visiting
	 * the property's data type and starts with the value cached by the label provider; each change
	 * event of type 1 refreshes the row and queues the value for the device.
	 */
	private void editItem( final TableItem item )
	{
		
		
		disposeEditor();
		
		
		if ( item == null )
		{
			return;
		}
		
		
		final Object data = item.getData();
		
		
		if ( data instanceof DataTypeProperty )
		{
			
			
			final DataTypeProperty descriptor = (DataTypeProperty) data;
			
			
			// only writable properties get an editor
			if ( ( descriptor.flags & 2 ) == 0 )
			{
				return;
			}
			
			
			final AbstractPrimitiveDataType dataTypeProxy = descriptor.dataType;
			
			
			final AbstractPrimitiveValue value = m_labelProvider.getValue( descriptor );
			
			
			if ( value == null )
			{
				return;
			}
			
			
			// The visitor creates the editor as a child of the table with style 4; when getEditor
			// returns null, no editor is shown.
			final DataTypeEditorVisitor visitor = new DataTypeEditorVisitor( this.getContent().getTable(), 4 );
			
			
			dataTypeProxy.accept( visitor );
			
			
			final Control editor = (Control)visitor.getEditor();
			
			
			if ( editor == null )
			{
				return;
			}
			
			
			((IDataTypeEditor)editor).setDataTypeValue( value );
			
			
			// The height follows the editor's preferred size, not the row height.
			m_tableEditor.minimumHeight = editor.computeSize( -1, -1 ).y;
			
			
			m_tableEditor.grabHorizontal = true;
			
			
			final Rectangle bounds = item.getBounds( 0 );
			
			
			// Half the height difference decides the alignment. For example, a 30-pixel editor on
			// a 20-pixel row at y = 2 gives extraSpace 5, and since 2 - 5 < 0 it is top-aligned to
			// stay inside the table; a row near the bottom is bottom-aligned for the same reason.
			final int extraSpace = ( m_tableEditor.minimumHeight - bounds.height ) >> 1;
			
			
			if ( bounds.y - extraSpace < 0 )
			{
				
				m_tableEditor.verticalAlignment = SWT.TOP; 
				
				
			}
			
			else
			if ( bounds.y + bounds.height + extraSpace > this.getContent().getTable().getClientArea().height )
			{
				
				
				m_tableEditor.verticalAlignment = SWT.BOTTOM; 
				
				
			}
			
			else
			{
				
				m_tableEditor.verticalAlignment = SWT.CENTER; 
				
				
			}
			
		
			
			m_tableEditor.setEditor( editor, item, 1 );
			
			
			editor.forceFocus(); 
			

			
			// The editor changes the shared value object itself; this listener reacts only to
			// events of type 1.
			final IDataTypeListener valueListener = new IDataTypeListener()
			{
	    		
	    		public final void onDataTypeEvent( final DataTypeEvent dataTypeEvent )
						throws DataTypeException
	    		{
	    			if ( dataTypeEvent.getType() == 1 )
	    			{
	    				
	    				
	    				final ProjectConfig property = m_device.getService( ProjectConfig.class );
	    				
	    				
	    				ServiceNavigator.this.getContent().update( descriptor, null );
	    				
	    				
	    				
	    				if ( property != null )
	    				{
	    					
	    					
	    					// Queued under descriptor.unit, the name later passed to setProperty,
	    					// so quick successive edits of one property are merged into one send.
	    					m_propertyTimer.enqueue( descriptor.unit, value, property ); 
	    					
	    					
	    				}
	    				
	    			}
	    			
	    		}
	    		
	    	};
			
	    	
	    	
	    	// Removing the listener together with the editor stops the value from notifying a
	    	// closed editor.
	    	editor.addDisposeListener( new DisposeListener()
	    	{
	    		
	    		public final void widgetDisposed( final DisposeEvent e )
	    		{
	    			value.removeDataTypeListener( valueListener );
	    			return;
	    		}
	    	} );
	    	
	    	
	    	
	    	value.addDataTypeListener( valueListener );
	    	
			editor.addListener( SWT.Deactivate, new Listener()
			{

				
				public final void handleEvent( final Event p_event )
				{
					
					
					disposeEditor();
					
					
					return;
				}
				
			} );
			

			editor.addTraverseListener( new TraverseListener()
			{
				
				public final void keyTraversed( final TraverseEvent p_event )
				{
					switch ( p_event.detail )
					{
						case SWT.TRAVERSE_RETURN:
						case SWT.TRAVERSE_TAB_PREVIOUS:
						case SWT.TRAVERSE_TAB_NEXT:
						case SWT.TRAVERSE_ESCAPE:
						{
							disposeEditor();
							break;
						}
						
					}
					
					return;
				}
				
			} );
			
		}
		
		
		return;
	}
	
	
	/**
	 * True while an update for this name and service waits in the queue. The probe carries a null
	 * value, which PropertyUpdate.equals ignores.
	 */
	public final boolean isPropertyChanging( final String parameter, final ProjectConfig p_property )
	{
		if ( !m_propertyQueue.isEmpty() )
		{
			return m_propertyQueue.contains( new PropertyUpdate( parameter, null, p_property ) );
		}
		
		return false;
	}
	
	
	/**
	 * Refreshes the viewer only; the callers take care of redraw, widths and the menu.
	 */
	public final void refreshInternal()
	{
		
		
		m_contents.refresh();
		
		
		return;
	}
	
	
	/**
	 * Reacts only to status 6. It refreshes on the display thread, directly when already on it,
	 * otherwise through syncExec, and ignores SWTException from the refresh. It then unregisters
	 * from the source, so each registration handles one such event. The source is cast to
	 * AbstractResourceDialog.
	 */
	public final void onCommunicationEvent( final StatusEvent statusEvent )
	{
		if ( statusEvent.status == 6 )
		{
			final boolean run = Thread.currentThread() == this.getDisplay().getThread();
			
			if ( run )
			{
				try
				{
					this.refreshInternal();
					this.updateMenu( this.getSelection() );
					
					
				}
				
				catch ( SWTException swtException )
				{
					
					

				}
				
			} 
			
			
			else
			{
				this.getDisplay().syncExec( new Runnable()
				{
					public final void run()
					{
						try
						{
							ServiceNavigator.this.refreshInternal();
							ServiceNavigator.this.updateMenu( ServiceNavigator.this.getSelection() );
							
							
						}
						
						catch ( SWTException swtException )
						{
							
						

						}
						return;
					}
				} );
			}
			
			
			
			
			final AbstractResourceDialog source = (AbstractResourceDialog) statusEvent.getSource();
			
			
			source.removeListener( this );
			
			
		}
		
		
		return;
	}
	
	
	/**
	 * Finds the session to save from the selection: the resources of a selected file, or a
	 * selected session itself. It hands the session to the parent view in a ViewEvent of type 256
	 * with meta 4; any other selection, or none, does nothing.
	 */
	public final void saveAsProject()
	{
		final List selection = this.getSelection();
		ProjectSession dsdfg;
		if ( !selection.isEmpty() )
		{
			final Object selectedObject = selection.get( 0 );
	
			
			if ( selectedObject instanceof ProjectSource )
			{
				if (!(((ProjectSource) selectedObject).getResources() instanceof ProjectSession))
				{
					return;
				}
								
				dsdfg = (ProjectSession)(((ProjectSource)selectedObject).getResources());
			}
			
			
			else
			if ( selectedObject instanceof ProjectSession )
			{
				dsdfg = (ProjectSession)selectedObject;
				
				
			}
			
			else
			{
				return;
			}
			
			
			final ViewEvent event = new ViewEvent( 256, dsdfg );
			
			
			event.addMeta( 4 );
			
			
			m_parentView.fireEvent( event );
			
			
			
			return;
			
		}
		
		
		return;
		
	}
	
	
	/**
	 * Asks the parent view for a project with a ViewEvent of type 256 and meta 8, then reads the
	 * event's object after fireEvent returns; the upload runs only if that object is a Project.
	 * The IDE window configuration is made inactive and a progress window is installed before the
	 * upload.
	 */
	public final void uploadProject( final LinkerFactory factory )
	{
		
		
		final ViewEvent event = new ViewEvent( 256, null);
		
		
		event.addMeta( 8 );

		
		m_parentView.fireEvent( event );
		
		
		Object fgdfg;
		if ( ( fgdfg = event.getObject() ) instanceof Project )
		{
			final Project project = (Project) fgdfg;
			
			
			
			
			final DeviceBrowserUploader uploader = new DeviceBrowserUploader();
			
			
			
			
			
			// The navigator itself listens so that a status 6 event refreshes the table;
			// onCommunicationEvent then removes it again.
			uploader.addListener( this );
			
			
			uploader.properties = project.getWorkspace().getProperties( "transfer" );
			
			
			Configuration service = IdeWindowRegistry.get();
			
			if ( service != null )
			{
				service.setActive( false );
			}
			
			
			
			final ProgressWindow win = new ProgressWindow( Display.getDefault().getActiveShell() );
			ProgressBarManager.setCurrentProgressBar( win );
			
			
			// This second listener reports linker errors on status 10 and removes itself on any
			// status that has bit 2 set.
			uploader.addListener( new CommunicationListener()
			{

				
				public final void onCommunicationEvent( final StatusEvent arg1 )
				{
					if ( arg1.status == 10 )
					{
						if ( arg1.cause instanceof LinkerException )
						{
							final LinkerException eee = (LinkerException) arg1.cause;
					
							if ( eee.getErrors() != null ) 
							{
								m_parentView.showError( eee.getMessage(), 32 );
							}
						}
					}
					
					if ( ( arg1.status & 2 ) != 0 )
					{
						uploader.removeListener( this );
					}
					
					
				}
				
			} );
			
			
		 
			try
			{
				
				// A false result or an exception undoes the setup: progress bar cleared, window
				// closed, configuration active again. After a true result these stay in place.
				if ( !uploader.uploadProject( this.getShell(), project, 
						m_navigatorManager, m_partition,
						1, factory ) )
				{
					
					
					ProgressBarManager.setCurrentProgressBar( null );
					win.close();

					if ( service != null )
					{
						service.setActive( true );
					}	
				}
			}
			
			catch ( Exception e )
			{

				
				ProgressBarManager.setCurrentProgressBar( null );
				win.close();
				m_parentView.showError( e.getMessage(), 32 );
				if ( service != null )
				{
					service.setActive( true );
				}
				return;
			}
			
		}
		
		
		return;

	}
	
	
	/**
	 * Removes the selected file from its session's child list and writes the list back through
	 * refresh. This happens only for a file whose metadata is marked selected. The table and menu
	 * are refreshed unless an exception ends the action.
	 */
	public final void deleteFile()
	{
		
		
		final List selection = this.getSelection();
		
		ProjectSession dsdfg;
		if ( !selection.isEmpty() )
		{
			final Object selectedObject = selection.get( 0 );
		
			
			if ( selectedObject instanceof ProjectSource )
			{
				
				
				if (!(((ProjectSource) selectedObject).getMetadata().getSelected() ))
				{
					return;
				}
				if (!(((ProjectSource) selectedObject).getResources() instanceof ProjectSession))

					
				{
					return;
				}
				
				dsdfg = (ProjectSession) ((ProjectSource) selectedObject).getResources();
				
			}
			
			else
			{
				return;
			}
			
			
			List list = null;
			
			
			try
			{
				list = dsdfg.getChildren();
				
				
				
				if ( list.remove( (ProjectSource) selectedObject ) )
				{
					dsdfg.refresh();
				}
				
			}
			catch ( IOException | ValidationException e )
			{
				
				
				
				// IOException shows a message, while AbstractProjectException ends the action silently.
				m_parentView.showError( e.getMessage(), 32 );
				return;
			}
			
			catch ( AbstractProjectException e )
			{
				
				
				return;
			}
			
			
			
			
			this.refresh();
			
			
			
			updateMenu( this.getSelection() );
			
			
		}
		
		
		return;
	}
	
	
	/**
	 * Formats m_partition through DeviceBrowserUploader; the flag is true only when the session
	 * can erase but cannot load. The progress window and the inactive configuration are undone
	 * only if formatDevice returns false.
	 */
	public final void formatPartition()
	{
		if ( m_partition != null ) 
		{
			
			
			final ProgressWindow win = new ProgressWindow( Display.getDefault().getActiveShell() );
			ProgressBarManager.setCurrentProgressBar( win );
			
			
			
			Configuration service = IdeWindowRegistry.get();
			if ( service != null )
			{
				service.setActive( false );
			}
			
			
			
			final DeviceBrowserUploader uploader = new DeviceBrowserUploader();
			
			
			
			uploader.addListener( this );
			

			final boolean f = m_partition.supportsErase() && !m_partition.supportsLoad();
			
			this.getShell();

			if ( !uploader.formatDevice( m_partition, f ) )
			{
				uploader.removeListener( this );
				
				win.close();
				
				ProgressBarManager.setCurrentProgressBar( null );
				if ( service != null )
				{
					service.setActive( true );
				}
				return;
			} 
		}
		
		return;
	}
	
	
	/**
	 * Opens the properties dialog of m_partition with the selected file preselected; when open
	 * returns 0, the table and menu are refreshed. Without a partition nothing happens.
	 */
	public final void showProperties()
	{
		final List selection = this.getSelection();
		if ( m_partition != null )
		{
			final PartitionPropertiesDialog dialog = new PartitionPropertiesDialog( this.getShell(), m_partition );
			if ( !selection.isEmpty() )
			{
				final Object selectedObject = selection.get( 0 );
				
				
				if ( selectedObject instanceof ProjectSource )
				{
					
					final ProjectSource selectedNode = (ProjectSource) selectedObject;
					dialog.selectNode( selectedNode );
				}
			} 
			
			
			if ( dialog.open() == 0 )
			{
				this.refresh();
				updateMenu( this.getSelection() );
			}
			
			return;
		} 
		
		return;
	}
	
	
	/**
	 * Saves m_partition to a file chosen by the user, proposed under the session's name. The
	 * extension is the profile's binary suffix without trailing digits, appended when missing; for
	 * example, "data" becomes "data.bin" for the suffix "bin3".
	 */
	public final void backup()
	{
		
		if ( m_partition == null )
		{		
			
			return;
		}
		
		
		final FileDialog fd = new FileDialog( this.getShell(), SWT.SAVE );
		
		
		fd.setFileName( m_partition.getName() );
		
		
		final FileSystem daddy = m_partition.getStorage();
		
		
		
		final String suffix = 
				daddy.getProvider().getProfile().getBinarySuffix().replaceAll( "[0-9]*$", "" );
	
		
		
		
		
		fd.setFilterExtensions( new String[]{ "*." + suffix } );
		
		
		
		fd.setFilterNames( new String[]{ m_resourceBundle.getString( "dialog.filter.archive.files" ) + " (*." + suffix + ")" } );
	
		
		String fileName = fd.open();
		
		
		if ( fileName == null )
		{
			return;
		}
		
		
		if ( !fileName.endsWith( "." + suffix ) )
		{
			
			
			fileName += "." + suffix;
		}
		
		
		final File file = new File( fileName );
		
		
		final DownloadDialog downloader = new DownloadDialog();
		
		
		
		downloader.addListener( this );
		
		
		Configuration service  = IdeWindowRegistry.get();
		if ( service != null )
		{
			service.setActive( false );
		}
		
		
		final ProgressWindow win = new ProgressWindow( this.getShell() );
		ProgressBarManager.setCurrentProgressBar( win );
		
		try
		{
			// On an exception the progress setup is undone and the error shown; on a normal return
			// it stays in place.
			downloader.downloadFile( this.getShell(), m_partition, file );
		}
		
		catch ( Exception e )
		{
			
			ProgressBarManager.setCurrentProgressBar(null);
			
			win.close();
			
			m_parentView.showError( e.getMessage(), 32 );
			if ( service != null )
			{
				service.setActive( true );
			}
			return;
		}
		
		
		return;
	}
	
	
	/**
	 * Writes a chosen file back to m_partition. It stops before the dialog when the suffix is only
	 * digits, offers the suffix filter first and all files second, and does not append the suffix
	 * to the chosen name.
	 */
	public final void restoreBackup()
	{
		if ( m_partition == null )
		{
			
			
			return;
			
			
		}
		
		
		final FileDialog fd = new FileDialog( this.getShell(), SWT.OPEN );
		
		
		final FileSystem daddy = m_partition.getStorage();
		String suffix;
		if ( ( suffix = daddy.getProvider().getProfile().getBinarySuffix().replaceAll( "[0-9]*$", "" ) ) == null || 
				suffix.length() == 0 )
		{
			return;
		}
	

		
		fd.setFilterExtensions( new String[]{ "*." + suffix, "*.*" } );
		
		
		fd.setFilterNames( new String[]{ m_resourceBundle.getString( "dialog.filter.archive.files" ) + " (*." + suffix + ")",
										m_resourceBundle.getString( "dialog.filter.all.files" ) } );
		
		
		String fileName = fd.open();
		
		
		if ( fileName == null )
		{
			return;
		}
		
		
		final File file = new File( fileName );
		
		
		final DeviceBrowserUploader uploader = new DeviceBrowserUploader();
		
		
		uploader.addListener( this );
		
		
		Configuration service = IdeWindowRegistry.get();
		if ( service != null )
		{
			service.setActive( false );
		}
		
		
			
		final ProgressWindow win = new ProgressWindow( this.getShell() );
		ProgressBarManager.setCurrentProgressBar( win );

		try
		{
			
			
			// A false result or an exception undoes the progress setup, as in uploadProject.
			if ( !uploader.uploadFile( this.getShell(), file, m_partition, false ) )
			{

				
				ProgressBarManager.setCurrentProgressBar( null );
				win.close();
				
				
				if ( service != null )
				{
					service.setActive( true );
				}
				return;
			}
			
			
			
			
		}
		
		catch ( Exception e )
		{
			
			ProgressBarManager.setCurrentProgressBar( null );
			win.close();
			
			
			m_parentView.showError( e.getMessage(), 32 );
			if ( service != null )
			{
				service.setActive( true );
			}
			return;
		}
		
		
		return;
		
		
	}
	
	
	public final Menu createMenu()
	{
		
		
		return m_parentView.getPopupMenu();
		
		
	}
	
	
	public final IViewMenu[] getActionItems()
	{
		return m_actionItems;
	}
	
	
	/**
	 * Orders rows by the label text of one column, compares file indexes and byte sizes
	 * numerically, and breaks ties by name. It stores column and direction under the mode key
	 * given at creation.
	 */
	private final class ColumnSorter extends ViewerSorter
	{
		
		
		public int column;
		
		
		public boolean ascending;
		
		
		public String modeString;
		
		
		ColumnSorter( final String p_modeString, final int column, final boolean order )
		{
			
			
			this.modeString = p_modeString;
			
			
			this.column = column;
			
			
			this.ascending = order;
			
			
		}
		
		
		/**
		 * Moves the arrow to the new column, keeps the direction, stores "<mode>.sorter.column"
		 * and refreshes so the rows are sorted again.
		 */
		public final void sortByColumn( final int p_column )
		{
			
			
			m_columns[ column ].setImage( null );
			
			
			column = p_column;
			
			
			m_columns[ column ].setImage( ascending ? getSortedUpArrow() : getSortedDownArrow() );
			
			
			m_properties.putInt( modeString + ".sorter.column", column );
			
			
			ServiceNavigator.this.refresh();
			
			
			return;
		}
		
		
		/**
		 * Flips the direction, updates the arrow, stores "<mode>.sorter.order" and refreshes.
		 */
		public final void toggleOrder()
		{
			
			
			ascending = !ascending;
			
			
			m_columns[ column ].setImage( ascending ? getSortedUpArrow() : getSortedDownArrow() );
			
			
			m_properties.putBoolean( modeString + ".sorter.order", ascending );
			
			
			ServiceNavigator.this.refresh();
			
			
			return;
		}
		
		
		/**
		 * Returns the raw comparison when ascending is false and its negation when it is true, so
		 * with ascending true larger values come first. For example, the indexes "2" and "10" give
		 * 2 - 10 = -8 with ascending false and 8 with ascending true.
		 */
		public final int compare( final Viewer p_viewer, final Object p_e1, final Object p_e2 )
		{
			
			
			final String columnText = m_labelProvider.getColumnText( p_e1, column );
			
			
			final String columnText2 = m_labelProvider.getColumnText( p_e2, column );
			
			
			
			
			
			int result = 0;
			
			
			
			
			// the index column of files is compared numerically
			if ( column == 3 && p_e1 instanceof ProjectSource && p_e2 instanceof ProjectSource )
			{
				// Texts that are not whole numbers fall through to the general comparison below.
				try
				{
					final int i1 = Integer.parseInt( columnText );
					final int i2 = Integer.parseInt( columnText2 );
					if ( !ascending )
					{
						return     i1 - i2;
					}
					return i2 - i1;
				}
				
				catch ( NumberFormatException exc )
				{
				}
				
			}
			
			
			// sizes are compared by their numeric part
			if ( columnText.endsWith( m_resourceBundle.getString( "bytes" ) ) 
					&& columnText2.endsWith( m_resourceBundle.getString( "bytes" ) ) )
			{
				// The number is the text before the last space; for example, a cell "2048 <unit>"
				// gives 2048.
				final int i1 = Integer.parseInt( columnText.substring( 0, columnText.lastIndexOf( " " ) ) );
				final int i2 = Integer.parseInt( columnText2.substring( 0, columnText2.lastIndexOf( " " ) ) );
				
				result = ( i1 < i2 ? -1 : ( i1 > i2 ? 1 : 0 ) );
			}
			
			
			else
			{
				result = columnText.compareTo( columnText2 );
			}
			
			
			// Rows with equal text in another column are ordered by the name in column 0, so they
			// still get a defined order.
			if ( result == 0 && column != 0 )
			{
				result = m_labelProvider.getColumnText( p_e1, 0 ).
							compareTo( m_labelProvider.getColumnText( p_e2, 0 ) );
				
			}
			
			
			if ( !ascending )
			{
				return result;
			}
			return -result;
			
			
		}
		
		
	}
	
	
	/**
	 * One queued property write: the name, the value to send and the service to send it to.
	 */
	private final class PropertyUpdate
	{
	    
	    
	    public String name;
	    
	    
	    public AbstractPrimitiveValue value;
	    
	    
	    public ProjectConfig property;
	    
	    
	    PropertyUpdate( final String p_name, final AbstractPrimitiveValue p_value, 
	            final ProjectConfig p_property )
	    {
	        
	        
	        
	        name = p_name;
	        
	        
	        value = p_value;
	        
	        
	        property = p_property;
	    }

	    
	    // updates of the same property name on the same service are equal, regardless of value
	    public final boolean equals( final Object p_object )
	    {
	    	
	    	
	        if ( p_object == this )
			{
				return true;
			}
			
			if ( !( p_object instanceof ServiceNavigator.PropertyUpdate ) )
			{
				return false;
			}
			
			if ( ( (PropertyUpdate)p_object ).name.equals( this.name )
					&& ( (PropertyUpdate)p_object ).property.equals( this.property ) )
			{
				return true;
			}
			
			return false;
	    }
	    
	}
	
	
	/**
	 * Background thread that sends queued property updates one at a time. A first update waits
	 * about one second (10 steps of 100 ms). Queuing the same property again replaces the queued
	 * value and restarts the wait, while an update for a different property ends the wait at once.
	 */
	private final class PropertyTimer extends Thread
	{
				
		
		// remaining wait steps of 100 ms before the next queued update is sent
		public int delay = 10;
		
		
	   /**
	     * Constructor.
	     */
	    PropertyTimer()
	    {
	        start();
	    }
	    
	    
	    /**
	     * Enqueues given property for synchronizing with device.
	     * @param p_value -to sync.
	     */
	    public final void enqueue( final String p_name, 
	            final AbstractPrimitiveValue p_value, final ProjectConfig p_property )
	    {
	    	
	    	
	        final PropertyUpdate update = new PropertyUpdate( p_name, p_value, p_property );
	        

	        
	        synchronized ( m_propertyQueue )
	        {
	        	
	        	
	            if ( m_propertyQueue.isEmpty() )
	            {
	                
	                
	                // The first update starts a fresh one-second wait.
	                delay = 10;
	                
	                
	                m_propertyQueue.add( update );
	                
	                
	            }
	            
	            else
	            {
	            	
	            	
	                final int index;
	                if ( ( index = m_propertyQueue.indexOf( update ) ) >= 0 )
	                {
	                	
	                    
	                    // The same name and service are already queued: the entry keeps its place,
	                    // takes the newer value and restarts the wait.
	                    delay = 10;
	                    
	                    
	                    m_propertyQueue.set( index, update );
	                    
	                    
	                    
	                }
	                
	                else
	                {
	                
	                    
	                    m_propertyQueue.add( update );
	                    
	                    
	                    // A different property flushes the queue: delay 0 and the interrupt end
	                    // the current sleep. Because delay then drops to -1, the following updates
	                    // are also sent without waiting.
	                    delay = 0;
	                    
	                    
	                    interrupt();
	                    
	                    
	                }

	            }	            
	        }
	        
	        
	        // The navigator's refresh runs on the caller's thread after the queue lock is
	        // released.
	        refresh();
	        
	        
	        return;
	    }
	    
	    
	    /**
	     * Sends one update and ignores null.
	     */
	    private void apply( final PropertyUpdate p_update )
	    {
	        
	    	
	        if ( p_update != null )
	        {
	            try
	            {
	            	
	                
	                // Runs on the timer thread, not the display thread. The value is sent in its
	                // string form. On DeviceException the table is only redrawn, and the value
	                // is not marked known.
	                p_update.property.setProperty( p_update.name, 
	                        p_update.value.getValue().toString() );
	                
	                
	                
	                // The name is marked known only after setProperty returned without an
	                // exception.
	                m_labelProvider.markValueKnown( p_update.name );
	                
	                
	                
	                refresh();
	                
	                
	                
	            }
	            
	            
	            catch ( DeviceException e )
	            {
	                
	                
	                refresh();
	                
	                
	            }
	            
	        }
	        
	        
	        return;
	    }
	    
	    
	    /**
	     * Polls every 100 ms while the queue is empty and stops once the navigator widget is
	     * disposed. isDisposed and refresh here are the navigator's methods, since Thread has
	     * neither.
	     */
	    public final void run()
	    {
	        
	        
	        while ( !isDisposed() )
	        {
	            
	            
	            if ( !m_propertyQueue.isEmpty() )
	            {
	                
	                
	                // Counts delay down in 100 ms steps. enqueue may meanwhile reset it to 10,
	                // which extends the wait, or set it to 0 and interrupt, which cuts it short.
	                while ( delay > 0 )
	                {
	                    
	                    
	                    try
	                    {
	                    	
	                        
	                        sleep( 100L );
	                        
	                        
	                    } 
	                    
	                    catch ( InterruptedException e )
	                    {
	                    }
	                    
	                    
	                    delay--;

	                }
	                	                
	                
	                try
	                {
	                	// If the queue is empty at this point, Vector.remove(0) throws
	                	// ArrayIndexOutOfBoundsException, which is caught so the loop continues.
	                	apply( (PropertyUpdate)m_propertyQueue.remove( 0 ) );
	                }
	                catch ( ArrayIndexOutOfBoundsException e )
	                {
	                }
	                
	                
	            } 
	            
	            else
	            {
	            	
	                
	                try
	                {
	                	
	                    
	                    sleep( 100L );
	                    
	                    
	                } 
	                
	                catch ( InterruptedException e )
	                {
	                }
	                
	                
	            }
	            
	            
	        }
	        
	        
	    }
	    
	}
	
}

/*
 * Frames a view in an SWT composite and turns the view's action tree into pulldown menus, a
 * context menu and toolbars, keeping them in step with focus and visibility. After setView,
 * createActions tears down earlier widgets and calls createActionsInternal. That method walks each
 * top-level IViewMenu through the recursive createSubMenu, which builds JFace MenuManagers and
 * Actions and places tool items in banners that are built on demand around the ViewFrame.
 * Activate, Deactivate, Show and Hide events, from this composite and from its parent, call
 * activated. That method inserts or removes the top-level submenus in the host menu manager and
 * notifies the view.
 */
package velsato.framework.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.Separator;
import velsato.framework.view.editors.ExtendedEditorItemFactory;
import velsato.framework.view.editors.action.IExtendedEditorActionItem;
import velsato.framework.widgets.CBannerVertical;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.plugin.view.IActionListener;
import velsato.util.plugin.view.IView;
import velsato.util.plugin.view.ViewActionEvent;
import velsato.util.plugin.view.action.IViewAction;
import velsato.util.plugin.view.action.IViewActionItem;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ViewFrameComposite extends Composite {
	/**
	 * Shared by all instances. It loads every tool item and menu icon and feeds the static image
	 * cache below.
	 */
	public static ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.framework.view.editors");

	/**
	 * Given to the built-in standalone file-menu items, next to the shared image loader.
	 */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.framework.view.editors");

	/**
	 * Records whether the parent's last event was Activate or Deactivate. The own Deactivate and
	 * Show handlers consult it.
	 */
	private boolean isParentActive;

	/**
	 * Set by this composite's own Activate and Deactivate events and cleared on dispose.
	 */
	private boolean isActive;

	/**
	 * The last state handed to activated. Its guard turns a repeated call with the same value into
	 * a no-op, and the deferred activation runnable re-checks it before it runs.
	 */
	private boolean m_isEditorActive;

	/**
	 * Host menu manager, set through setMenuManager. While active, the top-level submenus are
	 * inserted here; while it is null, activated skips all menu insertion.
	 */
	public MenuManager parentMenuManager;

	public IView m_editor;

	/**
	 * Top-level pulldown items built by createActionsInternal, in the view's order. Null when the
	 * view returns no menus.
	 */
	public IContributionItem[] submenus;

	/**
	 * Only built in non-embedded mode; with SWT.EMBEDDED it stays null and getEditorFrame returns
	 * this composite instead.
	 */
	private ViewFrame m_frame;

	/**
	 * Null in embedded mode, and every banner-creating method then does nothing, so no toolbar is
	 * ever built there.
	 */
	private CBanner m_topBanner;

	/**
	 * Created lazily by whichever of the two left-banner methods runs first, and disposed again by
	 * createActions.
	 */
	private CBannerVertical m_leftBanner;

	private Composite m_leftTopToolBarContainer;

	private Composite m_leftBottomToolBarContainer;

	private Composite m_topLeftToolBarContainer;

	private Composite m_topRightToolBarContainer;

	/**
	 * Context menu root; null in embedded mode. createSubMenu builds tool items and context
	 * entries only while it is non-null.
	 */
	private MenuManager m_popupMenuManager;

	/**
	 * Each of the four toolbar maps is keyed by the IViewMenu that contains the items, so every
	 * menu gets its own ToolBar inside the matching banner container.
	 */
	private HashMap m_topLeftToolBars = new HashMap();

	private HashMap m_topRightToolBars = new HashMap();
	
	private HashMap m_leftTopToolBars = new HashMap();
	
	private HashMap m_leftBottomToolBars = new HashMap();
	
	/**
	 * Keyed by the IViewMenu of a drop-down item, so later arrow clicks reuse the MenuManager
	 * built on the first click.
	 */
	private HashMap m_dropDownMenus = new HashMap();
	
	/**
	 * Static and keyed by icon stream name, so all instances share one Image per name. The greyed
	 * variant is stored under the same name plus "*DISABLED*".
	 */
	private static HashMap m_imageCache = new HashMap();
	
	/**
	 * Every action visited by createSubMenu. createActions uses it to strip the listeners of items
	 * from the previous build.
	 */
	private List m_currentActionItemList = new ArrayList();
	
	private boolean m_asStandAlone;

	/**
	 * With SWT.EMBEDDED only a FillLayout is set, and no banner, frame or context menu is built.
	 * Otherwise a FormLayout stacks the top banner above the ViewFrame.
	 */
	public ViewFrameComposite( Composite parent, int style ) {
		super(parent, style);
		if( style != SWT.EMBEDDED) {
			this.setLayout( new FormLayout() );
			
			// Reports zero height while the banner has no children, so the frame fills the whole
			// area until a top toolbar container exists.
			m_topBanner = new CBanner(this,SWT.NONE) {
				public Point computeSize( int wHint, int hHint, boolean changed ) {
					Point size = super.computeSize( wHint, hHint, changed );
					
					Control[] children = m_topBanner.getChildren();
					if( children == null || children.length == 0 ) {
						size.y =0;
					}
					return size;
				}
			};
			m_topBanner.setSimple( false );

			FormData bannerData = new FormData();
			bannerData.top = new FormAttachment( 0, 0 );
			bannerData.left = new FormAttachment( 0, 0 );
			bannerData.right = new FormAttachment( 100, 0 );
			m_topBanner.setLayoutData( bannerData );
			
			// Attached under the top banner and to the other three edges. createLeftBannerTop and
			// createLeftBannerBottom later replace this data so the frame also sits right of the
			// left banner.
			m_frame = new ViewFrame(this, SWT.NONE); 
			FormData frameData = new FormData();
			frameData.top = new FormAttachment(m_topBanner,0);
			frameData.left = new FormAttachment(0,0);
			frameData.bottom = new FormAttachment(100,0);
			frameData.right = new FormAttachment(100,0);
			m_frame.setLayoutData( frameData );
			m_popupMenuManager = new MenuManager();
		} else {
			this.setLayout( new FillLayout() );
		}
		
		// Parent activation counts for this view only while this composite is visible; otherwise
		// it deactivates.
		final Listener activationListener = new Listener(){
		    public void handleEvent(Event e){
			    isParentActive = true;
			    if( isVisible() ) {
			    	activated( true );
			    } else {
			    	activated( false );	
			    }
		    }
		};
		final Listener deactivationListener = new Listener(){
		    public void handleEvent(Event e){
		        isParentActive = false;
		        activated( false );
		    }    
		};
		// The parent outlives this widget, so the two listeners registered on it are removed here
		// after the menus are disposed and the view is deactivated.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed( DisposeEvent e ) {
				isActive = false;
				disposeMenu();
				activated( false );
				parent.removeListener( SWT.Activate, activationListener );
		        parent.removeListener( SWT.Deactivate, deactivationListener );
			}
		});
		addListener( SWT.Activate, new Listener() {
			public void handleEvent( Event e ) {
				isActive = true;
				activated( true );
			}
		});
		// Losing focus deactivates only when the parent is inactive or this composite is hidden.
		// For example, focus moving to a sibling inside an active parent keeps the view active.
		addListener( SWT.Deactivate, new Listener() {
			public void handleEvent( Event e ) {
				isActive = false;
				if ( !isParentActive || !isVisible() ) {
			    	activated( false );
				}
			}
		});
		// Showing reactivates only while this composite or its parent is active; Hide always
		// deactivates.
		addListener(SWT.Show, new Listener() {
			public void handleEvent(Event e) {
				if ( isActive || isParentActive ) {
					 activated( true );
				}
			}
		});
		addListener(SWT.Hide, new Listener() {
			public void handleEvent(Event e) {
				activated( false );
			}
		});
        // Paired with the removals in the dispose listener above.
        parent.addListener( SWT.Activate, activationListener );
        parent.addListener( SWT.Deactivate, deactivationListener );
	}
	
	
	/**
	 * Attaches the context menu only in non-embedded mode. Its entries are filled in later, when
	 * createActions runs.
	 */
	public void setView(IView editor) {
		m_editor = editor;
		if (m_editor != null && m_popupMenuManager != null ) {
			m_editor.setMenu(m_popupMenuManager.createContextMenu(this));
		}
	}
	
	/**
	 * Builds the left banner on first use and reattaches the frame to its right edge, then adds
	 * the vertical container for left-top toolbars. Nothing happens in embedded mode.
	 */
	private void createLeftBannerTop() {
		if (m_topBanner != null) {
			if (m_leftBanner == null) {
				
				
				// Reports zero width while it has no children and passes its current height as the
				// height hint, so an empty left banner takes no room.
				m_leftBanner = new CBannerVertical(this, SWT.NONE) {
					public Point computeSize( int wHint, int hHint, boolean changed ) {
						Point size = super.computeSize( wHint, m_leftBanner.getSize().y, changed );
						
						Control[] children = m_leftBanner.getChildren();
						if( children == null || children.length == 0 ) {
							size.x = 0;
						}
						return size;
					}
				};
				// Re-lays out this composite when the banner resizes, so the frame's left
				// attachment follows the banner's new width.
				m_leftBanner.addControlListener(new ControlAdapter() {
					public void controlResized(ControlEvent e) {
						layout();
					}
				});
				m_leftBanner.setSimple( false );
				FormData leftBannerData = new FormData();
				leftBannerData.top = new FormAttachment(
						m_topBanner, 0);
				leftBannerData.left = new FormAttachment(0, 0);
				leftBannerData.bottom = new FormAttachment(100, 0);
				m_leftBanner.setLayoutData(leftBannerData);
				
				// refresh frame layout next to the left banner
				FormData editorFrameData = new FormData();
				editorFrameData.top = new FormAttachment(m_topBanner, 0);
				editorFrameData.left = new FormAttachment(m_leftBanner, 0);
				editorFrameData.bottom = new FormAttachment(100, 0);
				editorFrameData.right = new FormAttachment(100, 0);
				m_frame.setLayoutData(editorFrameData);
			}
			
			// Initialisiere Container fuer Buttons
			if (m_leftTopToolBarContainer == null) {
				m_leftTopToolBarContainer = new Composite(m_leftBanner, SWT.NONE);
				RowLayout layout = new RowLayout(SWT.VERTICAL);
				layout.marginHeight = 0;
				layout.marginTop = 0;
				m_leftTopToolBarContainer.setLayout(layout);
				m_leftBanner.setTop(m_leftTopToolBarContainer);
			}
		}
	}

	/**
	 * Adds the row container for top-left toolbars as the left part of the top banner, once.
	 */
	private void createTopBannerLeft() {
		if (m_topBanner != null) {
			
			// Initialisiere Container fuer Buttons
			if (m_topLeftToolBarContainer == null) {
				m_topLeftToolBarContainer = new Composite(m_topBanner, SWT.NONE);
				RowLayout layout = new RowLayout();
				layout.marginHeight = 0;
				layout.marginTop = 0;
				m_topLeftToolBarContainer.setLayout(layout);
				m_topBanner.setLeft(m_topLeftToolBarContainer);
			}
		}
	}
	
	/**
	 * Adds the row container for top-right toolbars as the right part of the top banner, once.
	 * createActions disposes it and clears the reference.
	 */
	private void createTopBannerRight() {
		if (m_topBanner != null) {
			
			// Initialisiere Container fuer Buttons
			if (m_topRightToolBarContainer == null) {
				m_topRightToolBarContainer = new Composite(m_topBanner, SWT.NONE);
				RowLayout layout = new RowLayout();
				layout.marginHeight = 0;
				layout.marginTop = 0;
				m_topRightToolBarContainer.setLayout(layout);
				m_topBanner.setRight(m_topRightToolBarContainer);
			}
		}
	}
	
	/**
	 * Same lazy left-banner setup as createLeftBannerTop, but it then adds the container for
	 * left-bottom toolbars.
	 */
	private void createLeftBannerBottom() {
		if (m_topBanner != null) {
			if (m_leftBanner == null) {
				
				
				m_leftBanner = new CBannerVertical(this, SWT.NONE) {
					public Point computeSize( int wHint, int hHint, boolean changed ) {
						Point size = super.computeSize( wHint, m_leftBanner.getSize().y, changed );
						
						Control[] children = m_leftBanner.getChildren();
						if( children == null || children.length == 0 ) {
							size.x = 0;
						}
						return size;
					}
				};
				m_leftBanner.addControlListener(new ControlAdapter() {
					public void controlResized(ControlEvent e) {
						layout();
					}
				});
				m_leftBanner.setSimple( false );
				FormData leftBannerData = new FormData();
				leftBannerData.top = new FormAttachment(
						m_topBanner, 0);
				leftBannerData.left = new FormAttachment(0, 0);
				leftBannerData.bottom = new FormAttachment(100, 0);
				m_leftBanner.setLayoutData(leftBannerData);
				
				// refresh frame layout next to the left banner
				FormData editorFrameData = new FormData();
				editorFrameData.top = new FormAttachment(m_topBanner, 0);
				editorFrameData.left = new FormAttachment(m_leftBanner, 0);
				editorFrameData.bottom = new FormAttachment(100, 0);
				editorFrameData.right = new FormAttachment(100, 0);
				m_frame.setLayoutData(editorFrameData);
			}
			
			// Initialisiere Container fuer Buttons
			if (m_leftBottomToolBarContainer == null) {
				m_leftBottomToolBarContainer = new Composite(m_leftBanner, SWT.NONE);
				RowLayout layout = new RowLayout(SWT.VERTICAL);
				layout.marginHeight = 0;
				layout.marginTop = 0;
				m_leftBottomToolBarContainer.setLayout(layout);
				m_leftBanner.setBottom(m_leftBottomToolBarContainer);
				// Starting height; createActionsInternal later resizes it to the container's
				// preferred height once all tool items exist.
				m_leftBanner.setBottomHeight( 100 );
			}
		}
	}
	
	/**
	 * Returns the ViewFrame that hosts the view, or this composite itself in embedded mode, where
	 * no frame exists.
	 */
	public Object getEditorFrame() {
		if (m_frame == null) {
			return this;
		}
		return m_frame;
	}
	
	public void setAsStandAlone() {
		m_asStandAlone = true;
	}
	
	/**
	 * Runs only from createActions, after the teardown there. Each top-level IViewMenu is passed
	 * to createSubMenu, whose side effects fill the toolbars and the context menu.
	 */
	private void createActionsInternal() {

		
		if (m_editor != null) {
			IViewMenu[] itemTree = m_editor.getActions();
			
			// When getActions() returns null or an empty array, submenus is cleared.
			if (itemTree != null && itemTree.length > 0) {
	
				List submenuList = new ArrayList();
				for (int i = 0; i < itemTree.length; i++) {
					IContributionItem item = createSubMenu(itemTree[i], null, null, false);
					if (item != null) {
						submenuList.add(item);
					}
				}
				// Items for which createSubMenu returned null were dropped above, so this array
				// can be shorter than itemTree.
				IContributionItem[] subItems = new IContributionItem[submenuList.size()];
		
				Iterator iter = submenuList.iterator();
				int i = 0;
				while (iter.hasNext()) {
					subItems[i] = (IContributionItem) iter.next();
					i++;
				}
				submenus = subItems;
				
			} else {
				submenus = null;
			}
			
			// Füge Separatoren ein
			Iterator it = m_leftTopToolBars.values().iterator();
			
			while (it.hasNext()) {
				ToolBar bar = (ToolBar) it.next();
				addSeparator(bar);
			}
			
			it = m_leftBottomToolBars.values().iterator();
			
			while (it.hasNext()) {
				ToolBar bar = (ToolBar) it.next();
				addSeparator(bar);
			}
			
			it = m_topLeftToolBars.values().iterator();
			
			while (it.hasNext()) {
				ToolBar bar = (ToolBar) it.next();
				addSeparator(bar);
			}
			
			it = m_topRightToolBars.values().iterator();
			
			while (it.hasNext()) {
				ToolBar bar = (ToolBar) it.next();
				addSeparator(bar);
			}
			
			// Sizes the right part of the top banner and the bottom part of the left banner to
			// their containers' preferred size, now that their contents are final.
			if( m_topBanner != null && m_topRightToolBarContainer != null ) {
				Point size = m_topRightToolBarContainer.computeSize( SWT.DEFAULT, SWT.DEFAULT );
				m_topBanner.setRightWidth( size.x );
			}
			
			if( m_leftBanner != null && m_leftBottomToolBarContainer != null ) {
				Point size = m_leftBottomToolBarContainer.computeSize( SWT.DEFAULT, SWT.DEFAULT );
				m_leftBanner.setBottomHeight( size.y );
			}
			if( m_popupMenuManager != null ) {
				m_popupMenuManager.updateAll( true );
			}
		}
	}
	
	/**
	 * Appends a separator only when the toolbar has items and its last item is not already a
	 * separator, so repeated calls add at most one.
	 */
	private void addSeparator( ToolBar bar ) {
		int count = bar.getItemCount();
		if( count > 0 ) {
			ToolItem item = bar.getItem( count-1 );
			// Es soll nur ein Separator angelegt werden, wenn
			// das letzte Element kein Separator ist
			if( ( item.getStyle() & SWT.SEPARATOR ) == 0 ) {
				item = new ToolItem( bar, SWT.SEPARATOR );
			}
		
		}
	}
	
	/**
	 * Location bits 32, 16, 4 and 8 are tested one by one, so an item with several bits set gets a
	 * tool item in each matching toolbar. For example, location 5 (pulldown 1 plus top-left 4)
	 * yields only a top-left tool item.
	 */
	private void createToolItem(final IViewActionItem item, IViewMenu parent) {
		// links unten
		if (item.isLocation(32)) {
			ToolBar toolBar = getToolBar(32, parent);
			this.createToolItem( item, toolBar );
		} 
		
		// links oben
		if (item.isLocation(16)) {
			ToolBar toolBar = getToolBar(16, parent);
			this.createToolItem( item, toolBar );
		}
		
		// oben links
		if (item.isLocation(4)) {
			ToolBar toolBar = getToolBar(4, parent);
			this.createToolItem( item, toolBar );
		} 
		
		// oben rechts
		if (item.isLocation(8)) {
			ToolBar toolBar = getToolBar(8, parent );
			this.createToolItem( item, toolBar );
		}
	}

	/**
	 * The MenuManager is cached per IViewMenu, but each arrow click creates a new Menu widget.
	 * That widget is disposed through asyncExec after it hides, not inside the Hide event itself.
	 */
	private void createDropDownMenu( final IViewActionItem item, ToolBar toolBar ) {
		IViewMenu dropDownMenu = item.getDropDownMenu();
		if( dropDownMenu != null ) {
			MenuManager menuManager = (MenuManager)m_dropDownMenus.get( dropDownMenu );
			if( menuManager == null ) {
				// createSubMenu returns a MenuManager whenever it is given an IViewMenu. With
				// isDropDown set, that manager also receives the context entries of the menu's
				// direct items.
				IContributionItem cItem = createSubMenu( dropDownMenu, null, null, true );
				menuManager = (MenuManager)cItem;
				m_dropDownMenus.put( dropDownMenu, menuManager );
			}
			final Menu menu = menuManager.createContextMenu( toolBar );
			menuManager.updateAll( true );
			menu.setVisible( true );
			menu.addListener( SWT.Hide, new Listener() {
		           public void handleEvent( Event event ) {
						Display.getDefault().asyncExec( new Runnable(){
							public void run(){
								menu.dispose();
							}
						});
				  }
			});
		}
	}
 	
	/**
	 * Returns at once for a null toolbar, which getToolBar yields in embedded mode. Extended items
	 * are built by the factory into the toolbar's parent container, not into the toolbar.
	 */
	private void createToolItem( final IViewActionItem editorAction, ToolBar toolBar ) {
		
		if( toolBar == null ) {
			return;
		}
		
		if (editorAction instanceof IExtendedEditorActionItem) {
			ExtendedEditorItemFactory.createEditorItem(
				toolBar.getParent(),
				(IExtendedEditorActionItem) editorAction
			);
			return;
		}
		
		// getText must be non-null here; the text "-" produces a separator instead of a button.
		if( editorAction.getText().equals( "-" ) ) {
			new ToolItem( toolBar, SWT.SEPARATOR );
			return;
		}
		int toolItemType;
		switch (editorAction.getType()) {
			case 1: // Radio
				toolItemType = SWT.RADIO;
				break;
			case 2: // Check
				toolItemType = SWT.CHECK;
				break;
			case 3: // DropDown
				toolItemType = SWT.DROP_DOWN;
				break;
			default:
				toolItemType = SWT.PUSH;
				break;
		}
			
		final ToolItem toolItem = new ToolItem(toolBar, toolItemType);
		// fireRunEvent always comes first. For a drop-down, a click on the arrow opens the menu
		// and skips run. A click on the body falls through into the radio and check case, which
		// copies the tool item's selection into the action before run.
		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editorAction.fireRunEvent();
				switch( toolItemType ) {
					case SWT.DROP_DOWN: {
						if( e.detail == SWT.ARROW ) {
							createDropDownMenu( editorAction, toolBar );
							return;
						}
					}
					case SWT.RADIO :
					case SWT.CHECK: {
						editorAction.setSelected( toolItem.getSelection() );
						break;
					}
				}
				editorAction.run();
			}
		});
		
		
		createImage(toolItem, editorAction);
		// The tooltip is set only when the item is enabled, which matches event type 2 clearing
		// it.
		boolean enabled = editorAction.isEnabled();
		if (enabled) {
			toolItem.setToolTipText( editorAction.getToolTipText() );
		}
		toolItem.setEnabled(enabled);
		toolItem.setSelection( editorAction.isSelected() );
		// Keeps the tool item in step with the action. An event raised off the UI thread is handed
		// over with syncExec, so the caller waits until the widget has been updated.
		editorAction.addActionListener( new IActionListener() {
			public void onActionEvent( final ViewActionEvent event ) {
				if( Thread.currentThread() == getDisplay().getThread() ) {
					onActionEventInternal( event );
				} else {
					// Verarbeitung synchron im UI-Thread
					getDisplay().syncExec( new Runnable() {
						public void run() {
							onActionEventInternal( event );
						}
					});
				}
			}
			private void onActionEventInternal( ViewActionEvent event ) {
				// A rebuild may have disposed this tool item while the action still holds this
				// listener.
				if( toolItem.isDisposed() ) {
					return;
				}
				switch( event.getType() ) {
					case 1 : { // aktiviert
						toolItem.setEnabled( true );
						toolItem.setToolTipText( editorAction.getToolTipText() );
						break;
					}
					case 2 : { // deaktiviert
						toolItem.setEnabled( false );
						toolItem.setToolTipText( "" );
						break;
					}
					case 4 : { // ausgewaehlt
						toolItem.setSelection( true );
						break;
					}
					case 8 : { // nicht ausgewaehlt
						toolItem.setSelection( false );
						break;
					}
					// A change event reloads the tooltip and both icons through the shared cache.
					case 16 : { // geaendert
						toolItem.setToolTipText( editorAction.getToolTipText() );
						createImage( toolItem, editorAction );
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Looks up the normal icon by stream name in the static cache and loads it at 16x16 on a miss.
	 * A greyed copy is derived once and cached under the name plus "*DISABLED*". The activated
	 * icon becomes the hot image and uses the same cache.
	 */
	private void createImage( ToolItem toolItem, IViewActionItem actionItem ) {
		Image image;
		
		ImageStream iconStream = actionItem.getIcon();
		
		if( iconStream != null ) {
			image = (Image)m_imageCache.get( iconStream.getName() );
		
			if( image == null ) {
				image = m_imageLoader.getImage( iconStream, 16, 16 );
				m_imageCache.put( iconStream.getName(), image );
			}
			Image disabledImage = (Image)m_imageCache.get( iconStream.getName()+"*DISABLED*" );
			if( disabledImage ==null && image != null ) { 
				disabledImage = ImageFactory.createDisabledImage( image );
				m_imageCache.put( iconStream.getName()+"*DISABLED*", disabledImage );
			
			}
			toolItem.setImage( image );
			if( image != null && disabledImage != null ) {
				toolItem.setDisabledImage( disabledImage );
			}
		}
		
		ImageStream activatedIconStream = actionItem.getActivatedIcon();
		if( activatedIconStream != null ) {
			image = (Image)m_imageCache.get( activatedIconStream.getName() );
		
			if( image == null ) {
				image = m_imageLoader.getImage( activatedIconStream, 16, 16 );
				m_imageCache.put( activatedIconStream.getName(), image );
			}
			toolItem.setHotImage( image );
		}
	}
	
	/**
	 * Makes sure the banner section exists, then returns the toolbar for this parent menu,
	 * creating it on first use. Toolbars are horizontal in the top banner and vertical in the left
	 * one. The result is null in embedded mode or for any other location.
	 */
	private ToolBar getToolBar(int location, IViewMenu parent) {
		ToolBar toolBar = null;
		switch (location) {
			case 4 : { // oben links
				createTopBannerLeft();
				if( m_topBanner != null )  {
					toolBar = (ToolBar)m_topLeftToolBars.get(parent);
					if( toolBar == null ) {
						toolBar = new ToolBar(m_topLeftToolBarContainer, SWT.FLAT | SWT.HORIZONTAL);
						m_topLeftToolBars.put(parent, toolBar);
					}
					return toolBar;
				}
				break;
			}
			case 8 : { // oben rechts
				createTopBannerRight();
				if( m_topBanner != null )  {
					toolBar = (ToolBar)m_topRightToolBars.get(parent);
					if( toolBar == null ) {
						toolBar = new ToolBar(m_topRightToolBarContainer, SWT.FLAT | SWT.HORIZONTAL);
						m_topRightToolBars.put(parent, toolBar);
					}
					
					return toolBar;
				}
				break;
			}
			case 16 : { // links oben
				createLeftBannerTop();
				if( m_leftBanner != null )  {
					toolBar = (ToolBar)m_leftTopToolBars.get(parent);
					if( toolBar == null ) {
						toolBar = new ToolBar(m_leftTopToolBarContainer, SWT.FLAT | SWT.VERTICAL);
						m_leftTopToolBars.put(parent, toolBar);
					}
					return toolBar;
				}
				break;
			}
			case 32 : { // links unten
				createLeftBannerBottom();
				if( m_leftBanner != null )  {
					toolBar = (ToolBar)m_leftBottomToolBars.get(parent);
					if( toolBar == null ) {
						toolBar = new ToolBar(m_leftBottomToolBarContainer, SWT.FLAT | SWT.VERTICAL);
						m_leftBottomToolBars.put(parent, toolBar);
					}
					return toolBar;
				}
				break;
			}
		}
		return null;
	}
	
	
	/**
	 * Target of the built-in standalone "menu.open" item that createSubMenu adds.
	 */
	public void openFile() {
		
	}
	
	/**
	 * Target of the built-in standalone "menu.new" item that createSubMenu adds.
	 */
	public void newFile() {
		
	}
	
	/**
	 * Recursive: a menu becomes a MenuManager for the pulldown. When a context menu exists, it
	 * also gets a matching context submenu, except at top level, where its items go straight into
	 * the popup root or, for drop-downs, into its own manager. An action item gets tool items, a
	 * context entry and a returned pulldown entry. For example, a top-level menu holding Copy at
	 * location 1|2|4 gives Copy in that menu's pulldown, in the popup root, and in the top-left
	 * toolbar keyed by the menu.
	 */
	private IContributionItem createSubMenu(
			IViewAction action,
			IViewMenu parent,
			MenuManager parentMenuManager,
			boolean isDropDown 
	) {
		MenuManager menuManager;

		m_currentActionItemList.add( action );
		
		// Wenn es sich um ein Menue handelt, wird daraus ein neuer MenuManager erzeugt
		if (action instanceof IViewMenu) {
			IViewMenu omb = (IViewMenu) action;
			menuManager = new MenuManager(omb.getText(), omb.getID());
			
			// Wenn es einen Parent gibt, wird das Menu Item zum Parent zugefügt
			// Sonst wird das Menue direkt fuers Wurzel Menu erzeugt
			if( m_popupMenuManager != null ) {
				if (parentMenuManager != null) {
					MenuManager contextMenuManager = new MenuManager(
							omb.getText(),
							omb.getID()
					);
					parentMenuManager.add( contextMenuManager );
					parentMenuManager = contextMenuManager;
				} else {
					if( isDropDown ) {
						parentMenuManager = menuManager;
					} else {
						parentMenuManager = m_popupMenuManager;
					}
				}
			}
	
			IViewAction[] subActions = omb.getActions();
			
			// Spezialloesung: wenn die Eigenschaft 'asStandAlone' gesetzt ist
			// wird das default-Dateimenue um "Neue Datei", "Datei oeffnen" und "Beenden" ergaenzt
			if (m_asStandAlone && omb.getID().equals("menu.file")) {
				if (subActions == null) {
					subActions = new IViewAction[0];
				}
				List defaultFileActions = new ArrayList(Arrays.asList(subActions));
				
				ActionItem item = new ActionItem( "menu.new", "Ctrl+N", "file_new.gif" ) {
					public void run() {
				    	newFile();
					}
				};
				item.setImageLoader( m_imageLoader );
				item.setResourceBundle( m_resourceBundle );
				item.setEnabled( true );
				// Pulldown-Menue und Toolbar oben links
				item.addLocation( 5 );
				defaultFileActions.add( 0, item );
				
				item = new ActionItem( "menu.open", "Ctrl+O", "file_open.gif" ) {
					public void run() {
				    	openFile();
					}
				};
				item.setImageLoader( m_imageLoader );
				item.setResourceBundle( m_resourceBundle );
				item.setEnabled( true );
				// Pulldown-Menue und Toolbar oben links
				item.addLocation( 5 );
				defaultFileActions.add( 1, item );
				
				defaultFileActions.add( new Separator( 1 ) );
				// Exit disposes this composite's parent on the UI thread through syncExec.
				item = new ActionItem( "menu.exit", "Alt+F4", null ) {
					public void run() {
						getDisplay().syncExec( new Runnable() {
							public void run() {
								ViewFrameComposite.this.getParent().dispose();
							}
						});
					}
				};
				item.setEnabled( true );
				// nur Pulldown-Menue
				item.addLocation( 1 );
				defaultFileActions.add( item );
				
				// The built-in items then pass through the same recursion as the view's own items
				// below, so they also get tool items and listeners.
				subActions = (IViewAction[]) defaultFileActions.toArray(new IViewAction[defaultFileActions.size()]);
			}
			
			// Durchsuche die Liste nach weiteren Menuebezeichnern.
			// Erzeuge dabei fuer jedes Menue einen MenuManager
			if( subActions != null && subActions.length > 0) {
				// Null entries are skipped, and a null contribution, such as an item not flagged
				// for the pulldown, is simply not added.
				for (int i = 0; i < subActions.length; i++) {
					if( subActions[i] != null ) {
						IContributionItem contributionItem = createSubMenu( subActions[i], omb, parentMenuManager, false );
						if( contributionItem != null ) {
							menuManager.add( contributionItem );
						}
					}
				}
			}
	
			return menuManager;
		
		// Wenn es sich NICHT um ein Menue handelt, handelt
		// es sich um einen Aktionseintrag. Fuer jeden Eintrag wird eine
		// entsprechende Menueaktion erzeugt.
		} else {
			IViewActionItem actionItem = (IViewActionItem) action;
			// Tool items and context entries are built only when a context menu exists, that is,
			// outside embedded mode.
			if( m_popupMenuManager != null ) {
				createToolItem(actionItem, parent);
				
				// Kontextmenue
				IContributionItem contextItem = createContributionItem( actionItem, parent, 2 );
				if( contextItem != null ) {
					parentMenuManager.add( contextItem );
				}
			}
			// Pulldown-Menue
			return createContributionItem( actionItem, parent, 1 );
		}
	}
	
	/**
	 * Returns null for extended items and for items without this location bit (1 pulldown, 2
	 * context). Text "-" yields a JFace separator; anything else yields an ActionContributionItem
	 * around a new Action. Type 3 (drop-down) becomes a push button here.
	 */
	private IContributionItem createContributionItem( final IViewActionItem editorAction, IViewMenu parent, int location ) {
		
		if( editorAction instanceof IExtendedEditorActionItem) {
			return null;
		}
		if( !editorAction.isLocation( location ) ) {
			return null;
		}
		if( "-".equals( editorAction.getText() ) ) {
			return new org.eclipse.jface.action.Separator();
		}
		int type;
		switch( editorAction.getType() ) {
			case 1: // Radio
				type = IAction.AS_RADIO_BUTTON;
				break;
			case 2: // Check
				type = IAction.AS_CHECK_BOX;
				break;
			default:
				type = IAction.AS_PUSH_BUTTON;
				break;
		}
		final Action action;
		// For a check box, run flips the item's selection before firing the run event and running
		// the item. Radio and push actions run unchanged.
		action = new Action( null, type ) {
			public void run() {
				switch( type ) {
					case IAction.AS_CHECK_BOX: {
						editorAction.setSelected( ! editorAction.isSelected() );
						break;
					}
				}
				editorAction.fireRunEvent();
				editorAction.run();
			}
		};
		// JFace shows text after a tab as the accelerator column, so "Copy" with shortcut "Ctrl+C"
		// appears with the shortcut right-aligned.
		if( editorAction.getShortCut() != null ) {
			action.setText( editorAction.getText() + "\t" + editorAction.getShortCut() );
		} else {
			action.setText( editorAction.getText() );
		}
		switch( type ) {
			case IAction.AS_RADIO_BUTTON:
			case IAction.AS_CHECK_BOX: {
				action.setChecked( editorAction.isSelected() );
				break;
			}
		}
		action.setId( action.getId() );
		if( editorAction.getIcon() != null ) {
			action.setImageDescriptor( m_imageLoader.getImageDescriptor( editorAction.getIcon(), 16, 16 ) );
		}
		boolean enabled = editorAction.isEnabled();
		if( enabled ) {
			action.setToolTipText( editorAction.getToolTipText() );
		}
		action.setEnabled( enabled );
		// Maps event types 1 enable, 2 disable, 4 check, 8 uncheck and 16 change onto the Action,
		// applied on the thread that raised the event.
		editorAction.addActionListener( new IActionListener() {
			public void onActionEvent( ViewActionEvent event ) {
				switch( event.getType() ) {
					case 1 : { // aktiviert
						action.setEnabled( true );
						action.setToolTipText( editorAction.getToolTipText() );
						break;
					}
					case 2 : { // deaktiviert
						action.setEnabled( false );
						action.setToolTipText( "" );
						break;
					}
					case 4 : { // ausgewaehlt
						action.setChecked( true );
						break;
					}
					case 8 : { // nicht ausgewaehlt
						action.setChecked( false );
						break;
					}
					case 16 : { // geaendert
						action.setText( editorAction.getText() );
						action.setToolTipText( editorAction.getToolTipText() );
						break;
					}
				}
			}
		});
		return new ActionContributionItem( action );
	}
	
	/**
	 * Host manager for the top-level submenus. It must be set before activation for them to be
	 * inserted.
	 */
	public void setMenuManager(MenuManager toolBarManager) {
		this.parentMenuManager = toolBarManager;
	}
	
	
	/**
	 * Returns the top-level submenus of the last build, or null when the view has no menus.
	 */
	public IContributionItem[] getActions() {
		return submenus;
	}
	
	/**
	 * Disposes all descendants depth-first but keeps the container itself.
	 */
	private void clearContainer( Composite c ) {
		if( c != null && !c.isDisposed() ) {
			Control[] children = c.getChildren();
			for( int i = 0; i < children.length; i++ ) {
				if( children[i] != null ) {
					if( children[i] instanceof Composite ) {
						clearContainer( (Composite)children[i] );
					}
					children[i].dispose();
				}
			}
		}
		
	}
	
	/**
	 * Entry point for the view to announce that its action tree changed; it triggers a full
	 * rebuild.
	 */
	public void editorMenuChanged() {
		createActions();
	}
	
	/**
	 * Full rebuild with redraw suspended. Old items lose their listeners so disposed widgets stop
	 * receiving updates, and the context menu and the host's submenus are emptied. The left banner
	 * is disposed, the top-left container is emptied but kept, and the top-right container is
	 * disposed. The maps are then cleared before rebuilding.
	 */
	public void createActions() {
		setRedraw(false);
		
		Iterator it = m_currentActionItemList.iterator();
		while( it.hasNext() ) {
			IViewAction action = (IViewAction) it.next();
			if( action instanceof IViewActionItem ) {
				IViewActionItem item = (IViewActionItem)action;
				item.removeAllListeners();
			}
		}
		
		if( m_popupMenuManager != null ) {
			m_popupMenuManager.removeAll();
		}
		
		if (submenus != null && this.parentMenuManager != null) {
			for (int i = 0; i < submenus.length; i++) {
				this.parentMenuManager.remove(submenus[i]);
			}
		}
		
		if( m_leftTopToolBarContainer != null && !m_leftTopToolBarContainer.isDisposed() ) {
			m_leftTopToolBarContainer.dispose();
			m_leftTopToolBarContainer = null;
		}
		if( m_leftBottomToolBarContainer != null && !m_leftBottomToolBarContainer.isDisposed() ) {
			m_leftBottomToolBarContainer.dispose();
			m_leftBottomToolBarContainer = null;
		}
		
		if( m_leftBanner != null ) {
			m_leftBanner.dispose();
			m_leftBanner = null;
		}
	
		
		// Loescht nur die Inhalte der Container
		if( m_topLeftToolBarContainer != null && !m_topLeftToolBarContainer.isDisposed() ) {
			clearContainer( m_topLeftToolBarContainer ); 
		}
		
		// Loescht auch den Container
		if( m_topRightToolBarContainer != null && ! m_topRightToolBarContainer.isDisposed()) {
			// Unset from the banner before disposal, so the banner no longer lays out a disposed
			// control.
			m_topBanner.setRight( null );
			m_topRightToolBarContainer.dispose();
			m_topRightToolBarContainer = null;
		}
		
		m_topLeftToolBars.clear();
		m_topRightToolBars.clear();
		m_leftTopToolBars.clear();
		m_leftBottomToolBars.clear();
		m_dropDownMenus.clear();
		
		createActionsInternal();
		
		// Resetting the flag first bypasses the guard in activated, so a visible view re-inserts
		// its freshly built submenus and is activated again.
		if( isVisible() ) {
			m_isEditorActive = false;
			activated( true );
		}
		
		if( m_popupMenuManager != null ) {
			m_popupMenuManager.updateAll( true );
		}
		this.layout( true, true );
		setRedraw( true );
    }
	
	/**
	 * Returns false and does nothing if the state is unchanged. On activation each submenu is
	 * removed by id and reinserted at 1 + i, so two submenus land at indexes 1 and 2 after the
	 * host's first item. On deactivation they are removed, except in standalone mode.
	 */
	public boolean activated( boolean active ) {
		if( m_isEditorActive == active ) {
			return false;
		}
		m_isEditorActive = active;
		

		if( parentMenuManager != null && submenus != null) {
			IContributionItem[] subMenus = getActions();
			if (subMenus != null) {
				for (int i = 0; i < subMenus.length; i++) {
					if( active ) {
						this.parentMenuManager.remove( subMenus[i].getId() );
						this.parentMenuManager.insert( 1 + i, subMenus[i] );
					} else {
						if( !m_asStandAlone ) {
							this.parentMenuManager.remove( subMenus[i] );
						}
					}
				}
			}
			parentMenuManager.updateAll( true );
		}
		
		if( m_editor != null ) {
			try {
				// Activation is deferred through asyncExec and skipped if a deactivation happened
				// in the meantime. Deactivation is reported at once, and the outer catch discards
				// anything thrown.
				if( active ) {
					// Aktivierung verzoegert; nur wenn der Editor dann noch aktiv ist
					getDisplay().asyncExec( new Runnable() {
						public void run() {
							if( m_isEditorActive ) {
								try {
									m_editor.activated();
									m_editor.update();
								} catch( Throwable t ) {
									t.printStackTrace();
								}
							}
						}
					});
						
				} else {
			    	m_editor.deactivated();
				}
			} catch( Throwable t ) {
			}
		}
		return true;
	}
	
	/**
	 * Disposes each submenu only when the host manager still holds that same instance under its
	 * id, so an item that another source registered under the same id is left alone.
	 */
	public void disposeMenu() {
		
		
		if (this.parentMenuManager != null) {
			IContributionItem[] subMenus = this.getActions();
			
			if (subMenus != null) {
				for (int i = 0; i < subMenus.length; i++) {
					IContributionItem item = parentMenuManager.find( subMenus[i].getId() );

					if( item != null && item == subMenus[i] ) {
						item.dispose();
					}
				}
				
			}
		}
	}

}

/*
 * Shows one IView inside a ViewFrameComposite, framed by a menu bar, a flat coolbar and a status
 * line, and keeps the shell position, shell size and coolbar layout in an IProperties store. The
 * constructor sets up the bars and calls create(), which builds the shell and runs createContents.
 * createContents restores the saved size and position, builds the frame composite and calls
 * setView. setView attaches message and editor listeners, opens the view into the frame and fills
 * the status line. Callbacks that may arrive off the UI thread are run on the default Display's
 * thread with syncExec. A close request is vetoed unless the view's exit() agrees.
 */
package velsato.framework.view.editors;

import java.util.ArrayList;
import java.util.List;

import velsato.framework.frame.StatusBarItem;
import velsato.framework.view.AbstractViewAdapter;
import velsato.framework.view.ViewFrameComposite;
import velsato.framework.widgets.dialogs.GdiMonitor;
import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.editor.PreferencesProperties;
import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.file.File;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.IItemChangedListener;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IView;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.IViewWindow;
import velsato.util.plugin.view.ItemChangedEvent;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.FileContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Fenster, in dem eine View angezeigt wird.<br>
 * Es erstellt Menü, Coolbar und Statuszeile und speichert Position, Größe
 * und Toolbar-Layout in den Eigenschaften.
 */
public class AbstractViewWindow extends ApplicationWindow implements IViewWindow
{
	public ImageLoader		m_imageLoader = ImageLoaderFactory.getImageLoader("");
	public ResourceBundle	m_resourceBundle = ResourceBundleFactory.getResourceBundle("");
	public IProperties		m_properties;

	
	public ViewFrameComposite m_viewFolder;
	public IView			m_view;
	private ImageStream		m_icon;

	/**
	 * Konstruktor
	 */
	public AbstractViewWindow()
	{
		this(null,null);
	}

	/**
	 * Konstruktor
	 * @param parentShell
	 * @param properties
	 */
	public AbstractViewWindow(Shell parentShell,IProperties properties)
	{
		// A parentless window with debug logging enabled gets its own Display with resource
		// tracking and an open GdiMonitor; any failure here is only printed, so construction goes
		// on.
		super(parentShell);
		if(parentShell==null)
		{
			try
			{
				if(LogFactory.getLog("").isDebugEnabled())
				{
					DeviceData data = new DeviceData();
					data.tracking = true;
					new Display(data);
					GdiMonitor monitor = new GdiMonitor();
					monitor.open();
				}
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
			}
		}
		// Without injected properties, settings are stored under the class's canonical name, so
		// each subclass keeps its own position, size and toolbar layout.
		if (properties != null) m_properties = properties;
		else m_properties = new PreferencesProperties(getClass().getCanonicalName(),false);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		// The JFace bars must be requested before create() builds the shell, or they are never
		// created.
		addStatusLine();
		addMenuBar();
		addCoolBar(SWT.FLAT);
		// The icon is read before create() through getIcon(), which a subclass may override; the
		// base version returns m_icon, which is still null at this point.
		ImageStream imageStream = getIcon();
		// create() triggers createContents, which calls setView(m_view); with the no-argument
		// constructor m_view is still null, so the view is wired up only by a later setView call.
		create();
		Image image;
		if (imageStream != null && (image = m_imageLoader.getImage(imageStream,16,16)) != null)
			getShell().setImage(image);
		getShell().addShellListener(new ShellAdapter()
		{
			public final void shellClosed(ShellEvent e)
			{
				// A window without a parent shell asks the view and, if it agrees, ends the whole
				// JVM on close.
				if (parentShell == null)
				{
					// Setting doit to false cancels the close; when exit() agrees, a parentless
					// window ends the whole process.
					if (!m_view.exit()) e.doit = false;
					else System.exit(0);
					return;
				}
				if (!m_view.exit()) e.doit = false;
			}
		});
		final CoolBar coolbar = getCoolBarManager().getControl();
		ControlListener coolbarLayoutListener = new ControlListener()
		{
			// A coolbar resize can change its height, so the shell is laid out again to resize the
			// content area.
			public void controlResized(ControlEvent e)
			{getShell().layout();}
			
			// Each move of the coolbar or of an item control saves the item order, wrap indices
			// and sizes, so the layout survives a restart.
			public void controlMoved(ControlEvent e)
			{
				Point[] points;
				int[] orderList = coolbar.getItemOrder();
				int[] wrapList = coolbar.getWrapIndices();
				List list;
				
				/*Order*/
				list = new ArrayList();
				for(int i = 0;i<orderList.length;i++)
				{list.add(Integer.valueOf(orderList[i]));}
				m_properties.putList("toolbar.orders",list);
				
				/*Wraps*/
				list = new ArrayList();
				for(int i = 0;i<wrapList.length;i++)
				{list.add(Integer.valueOf(wrapList[i]));}
				m_properties.putList("toolbar.wraps",list);

				/*Sizes: je Eintrag Breite und Höhe*/
				points = coolbar.getItemSizes();
				list = new ArrayList();
				// The loop index moves by two per pass and i/2 picks the point; for two items the
				// list becomes width0, height0, width1, height1.
				for(int i = 0;i<points.length*2;i++)
				{
					list.add(Integer.valueOf(points[i/2].x)); i++;
					list.add(Integer.valueOf(points[i/2].y));
				}
				m_properties.putList("toolbar.sizes",list);
			}
		};
		coolbar.addControlListener(coolbarLayoutListener);
		// The item controls get the same listener because dragging an item moves its control
		// without always moving the coolbar itself.
		Control[] controls = coolbar.getChildren();
		for(int i = 0;i<controls.length;i++)
		{controls[i].addControlListener(coolbarLayoutListener);}
		// The saved layout is restored only after the listeners are attached.
		setCoolbarLayout(coolbar);
	}
	
	/**
	 * @param properties
	 */
	public void setProperties(IProperties properties)
	{m_properties = properties;}
	
	public void createImageLoader()
	{}

	/**
	 * Setzt das Icon des Fensters.
	 * 
	 * @param icon
	 */
	public void setIcon(ImageStream icon)
	{
		m_icon = icon;
		Image image;
		// This needs the shell that the constructor creates; the image is always loaded at 16 by
		// 16 pixels.
		if (m_icon != null && (image = m_imageLoader.getImage(m_icon,16,16)) != null)
			getShell().setImage(image);
	}

	public ImageStream getIcon()
	{return m_icon;}

	/**
	 * Liefert den Titel des Fensters aus dem Namen der View.
	 */
	public String getTitle()
	{
		if (m_view != null)
		{
			// An AbstractViewAdapter supplies a display name, which is preferred over the plain
			// name; with no view the title is empty.
			if (m_view instanceof AbstractViewAdapter)
			{return ((AbstractViewAdapter)m_view).getDisplayName();}
			return m_view.getName();
		}
		return "";
	}
	
	/**
	 * @see IViewWindow.showMessage()
	 * @param message - Der gesollte Text der Anzeigt werden soll
	 * @param cssStyle - Die Stil-Flags des Dialogs
	 * @return int - der gemeldete Wert
	 */
	public int showMessage(String message, int cssStyle)
	{
		// A null message shows no dialog and reports SWT.YES.
		if (message == null) return SWT.YES;
		// A one-element array lets the anonymous Runnable hand its result back; syncExec blocks
		// until the dialog closes, so the value is set before the return.
		final int[] messageResult = new int[1];
		final String headline;
		final int style = cssStyle;
		final String msg = message;

		// When several icon flags are set, the headline follows a fixed order: error, then
		// question, then warning, then the plain message; ICON_ERROR | ICON_WARNING gets the error
		// headline.
		if ((cssStyle & SWT.ICON_ERROR) == SWT.ICON_ERROR)
			headline = m_resourceBundle.getString("headline.error");
		else if ((cssStyle & SWT.ICON_QUESTION) == SWT.ICON_QUESTION)
			headline = m_resourceBundle.getString("headline.question");
		else if ((cssStyle & SWT.ICON_WARNING) == SWT.ICON_WARNING)
			headline = m_resourceBundle.getString("headline.warning");
		else 
			headline = m_resourceBundle.getString("headline.message");

		if (Thread.currentThread() == Display.getDefault().getThread())
		{
			MessageDialog messageBox = new MessageDialog(getShell(),cssStyle);

			messageBox.setText(headline);
			messageBox.setMessage(msg);
			messageResult[0] = messageBox.open();
		}
		else
			Display.getDefault().syncExec(new Runnable()
			{
				public final void run()
				{
					MessageDialog messageBox = new MessageDialog(getShell(),style);

					messageBox.setText(headline);
					messageBox.setMessage(msg);
					messageResult[0] = messageBox.open();
				}
			});
		return messageResult[0];
	}
	
	/**
	 * @see IViewWindow.setView
	 * @param view - View welche angezeigt werden soll
	 */
	public void setView(IView view)
	{
		m_view = view;

		// Before createContents has built m_viewFolder, only the reference is stored;
		// createContents calls this method again to finish the wiring.
		if (m_view != null && m_viewFolder != null)
		{
			m_viewFolder.setView(m_view);
			m_view.setMessageListener(new IMessageListener()
			{
				// The view's plain messages are shown with the warning icon and headline.
				public final int showMessage(String message,int cssStyle)
				{return AbstractViewWindow.this.showMessage(message,cssStyle | SWT.ICON_WARNING);}
				
				public final int showError(String message,int cssStyle)
				{return AbstractViewWindow.this.showMessage(message,cssStyle | SWT.ICON_ERROR);}
				
				public final int showQuestion(String message,int cssStyle)
				{return AbstractViewWindow.this.showMessage(message,cssStyle | SWT.ICON_QUESTION);}
			});
			m_view.addEditorListener(new IViewListener()
			{
				public final void onViewEvent(final ViewEvent viewEvent)
				{
					// The view may fire events from any thread; the menu update must run on the UI
					// thread.
					if (Thread.currentThread() == Display.getDefault().getThread())
						onEditorEventInternal(viewEvent);
					else
						Display.getDefault().syncExec(new Runnable()
						{
							public final void run()
							{onEditorEventInternal(viewEvent);}
						});
				}
				
				private void onEditorEventInternal(ViewEvent viewEvent)
				{
					switch (viewEvent.getType())
					{
						// Menüstruktur des Editors hat sich geändert
						case 16:
							if (m_viewFolder != null && !m_viewFolder.isDisposed())
								m_viewFolder.editorMenuChanged();
							break;
					}
				}
			});
			// Open failures are only printed, and the shell is still laid out, so the window stays
			// usable with a partly opened view.
			try
			{
				getShell().setText(getTitle());
				m_view.open(m_viewFolder.getEditorFrame());
				// Only an editor in a parentless window is switched to stand-alone mode.
				if (m_view instanceof IEditor && getParentShell() == null)
					m_viewFolder.setAsStandAlone();
				m_viewFolder.createActions();
				createStatusBarItems(m_view.getStatusContributionItems());
			}
			catch (UnsupportedContentException ex)
			{
				ex.printStackTrace();
			}
			catch (ViewException ex)
			{
				ex.printStackTrace();
			}
			catch (AbstractDetailedException ex)
			{
				ex.printStackTrace();
			}
			getShell().layout(true);
		}
	}

	/**
	 * Erzeugt den Inhalt des Fensters und stellt Position und Größe aus den Eigenschaften wieder her.
	 * @param parent - Composite
	 * @return Control
	 */
	public Control createContents(Composite parent)
	{
		// The shared listener writes only events whose source is a Shell, so location and size are
		// saved only for the window itself.
		final ControlAdapter controlListener = new ControlAdapter()
		{
			public void controlMoved(ControlEvent e)
			{
				Object source = e.getSource();
				
				if (source instanceof Shell)
				{
					Shell shell = (Shell)e.getSource();
					Point point = shell.getLocation();
					
					m_properties.putInt("x",point.x);
					m_properties.putInt("y",point.y);
				}
			}
			
			public void controlResized(ControlEvent e)
			{
				Object source = e.getSource();
				
				if (source instanceof Shell)
				{
					Shell shell = (Shell)e.getSource();
					Point point = shell.getSize();

					m_properties.putInt("width",point.x);
					m_properties.putInt("height",point.y);
				}
			}
		};
		Shell shell = getShell();
		shell.setText(getTitle());
		// A stored coordinate of -1, the default when nothing was saved, means that no position is
		// known.
		int x = m_properties.getInt("x",-1);
		int y = m_properties.getInt("y",-1);
		// Size and position are set before the save listener is attached, so restoring them does
		// not write them straight back.
		shell.setSize(m_properties.getInt("width",700),m_properties.getInt("height",400));
		m_viewFolder = new ViewFrameComposite(parent,SWT.NONE)
		{
			@Override
			public final void openFile()
			{AbstractViewWindow.this.openFile();}
			
			@Override
			public final void newFile()
			{AbstractViewWindow.this.newFile();}
		};
		m_viewFolder.setMenuManager(getMenuBarManager());
		setView(m_view);
		// Without a saved position, JFace fits the shell to the display instead of placing it.
		if (x < 0 || y < 0) constrainShellSize();
		else shell.setLocation(x,y);
		shell.addControlListener(controlListener);
		// The parent itself is returned rather than the frame composite.
		return parent;
	}

	/**
	 * Öffnet eine ausgewählte Datei im Editor.
	 */
	public void openFile()
	{
		// Opening files is only offered to IEditor views; cancelling the dialog returns null and
		// changes nothing.
		if (m_view instanceof IEditor)
		{
			FileDialog fileDialog = new FileDialog(getShell(),SWT.OPEN | SWT.SINGLE);
			String filename;
			
			if ((filename = fileDialog.open()) != null)
			{
				// This File is velsato.util.file.File, not java.io.File.
				File file = new File(filename);
				FileContent content = new FileContent(file,null);
				
				try
				{((IEditor)m_view).setContent(content);}
				catch (UnsupportedContentException ex)
				{showMessage(ex.getMessage(),SWT.ICON_ERROR);}
			}
		}
	}
	
	/**
	 * The frame composite's new-file action calls this method; a subclass supplies the behaviour.
	 */
	public void newFile()
	{}
	
	/**
	 * @param style - Der Stil der Coolbar
	 * @return CoolBarManager
	 */
	public CoolBarManager createCoolBarManager(int style)
	{return new CoolBarManager(style);}

	/**
	 * Erzeugt die Menüleiste mit den Hauptmenüs.
	 * @return MenuManager
	 */
	public MenuManager createMenuManager()
	{
		// Labels come from the resource bundle, while the ids transfer, tools, extras and help
		// stay fixed whatever the language.
		MenuManager rootMenuManager = new MenuManager("");
		MenuManager transferMenuManager = new MenuManager(m_resourceBundle.getString("menu.transfer"),"transfer");
		MenuManager toolsMenuManager = new MenuManager(m_resourceBundle.getString("menu.tools"),"tools");
		MenuManager extrasMenuManager = new MenuManager(m_resourceBundle.getString("menu.extras"),"extras");
		MenuManager helpMenuManager = new MenuManager(m_resourceBundle.getString("menu.help"),"help");
		
		rootMenuManager.add(transferMenuManager);
		rootMenuManager.add(toolsMenuManager);
		rootMenuManager.add(extrasMenuManager);
		rootMenuManager.add(helpMenuManager);
		return rootMenuManager;
	}
	
	/**
	 * @return StatusBar Manager
	 */
	public StatusLineManager createStatusLineManager()
	{return new StatusLineManager();}
	
	/**
	 * Entfernt alle Einträge aus der Statuszeile.
	 */
	public void deleteStatusBar()
	{
		StatusLineManager statusLineManager = getStatusLineManager();
	
		statusLineManager.removeAll();
		// update(true) forces the status line to relayout once its items are gone.
		statusLineManager.update(true);
	}
	
	/**
	 * Erzeugt die Einträge der Statuszeile und hält sie bei Änderungen aktuell.
	 * @param statusContributionItems
	 */
	public void createStatusBarItems(IStatusContributionItem[] statusContributionItems)
	{
		final StatusLineManager statusLineManager = getStatusLineManager();
		
		// Old items are removed first; a null or empty array leaves the status line empty.
		statusLineManager.removeAll();
		if (statusContributionItems != null && statusContributionItems.length > 0)
		{
			for (int i=0; i<statusContributionItems.length; i++)
			{
				final IStatusContributionItem item = statusContributionItems[i];
				final StatusBarItem statusBarItem;
				
				// Each contribution item is copied into a StatusBarItem of its preferred width,
				// and a listener copies later changes of text and image into it.
				statusBarItem = new StatusBarItem(item.getPreferredWidth());
				statusBarItem.setText(item.getText());
				statusBarItem.setImage(item.getImage());
				statusLineManager.add(statusBarItem);
				
				item.addItemChangedListener(new IItemChangedListener()
				{
					public final void itemChanged(final ItemChangedEvent event)
					{
						Shell shell = getShell();
						// The shell is checked before and again after switching threads, because
						// it can be disposed while syncExec waits.
						if (shell == null || shell.isDisposed()) return;
						if (Thread.currentThread() == Display.getDefault().getThread())
							itemChangedInternal(event);
						else
							Display.getDefault().syncExec(new Runnable()
							{
								public final void run()
								{itemChangedInternal(event);}
							});
					}
					
					private void itemChangedInternal(ItemChangedEvent event)
					{
						if (getShell() == null || getShell().isDisposed()) return;
						statusBarItem.setText(item.getText());
						statusBarItem.setImage(item.getImage());
						// Only the status line control is redrawn; the manager's layout is left as
						// it is.
						statusLineManager.getControl().update();
					}
				});
			}
		}
		statusLineManager.update(true);
	}
	
	/**
	 * Stellt das gespeicherte Layout der Coolbar wieder her.
	 * @param coolbar
	 */
	private void setCoolbarLayout(CoolBar coolbar)
	{
		// Values come back from the store as strings and are parsed with Integer.valueOf; a
		// non-numeric entry makes the parse throw.
		List orderList = m_properties.getList("toolbar.orders",new ArrayList());
		List wrapList = m_properties.getList("toolbar.wraps",new ArrayList());
		List sizeList = m_properties.getList("toolbar.sizes",new ArrayList());
		int count = coolbar.getItemCount();
		CoolItem[] items = coolbar.getItems();

		/*Comprobe all lists, abort if not complete!*/
		if (orderList.size() != count) return;
		if (sizeList.size()>>1 != count) return;

		int[] order = new int[orderList.size()];
		int[] wraps = null;
		Point[] sizes = null;

		/* Create arrays! */
		for(int i=0;i<order.length;i++){order[i]=Integer.valueOf((String)orderList.get(i)).intValue();}
		// With no stored wraps, wraps stays null and is passed on as null.
		if (wrapList.size()>0)
		{
			wraps= new int[wrapList.size()];
			for(int i=0;i<wraps.length;i++){wraps[i]=Integer.valueOf((String)wrapList.get(i)).intValue();}
		}
		sizes= new Point[sizeList.size()>>1];
		// Entries are read in pairs and i>>1 gives the item index; after the second read i is 1
		// for item 0 and 3 for item 1.
		for(int i=0;i<sizeList.size();i++)
		{
			int x=Integer.valueOf((String)sizeList.get(i)).intValue();
			i++;
			int y=Integer.valueOf((String)sizeList.get(i)).intValue();
			sizes[i>>1] = new Point(x,y);
		}
		coolbar.setItemLayout(order,wraps,sizes);
		// Each control is packed and its preferred size becomes the item's minimum, so an item
		// cannot be dragged smaller than its content.
		for(int i=0;i<items.length;i++)
		{
			Control itemControl = items[i].getControl();
			itemControl.pack();

			Point point = itemControl.computeSize(-1,-1);
			items[i].setMinimumSize(point);
		}
	}
}

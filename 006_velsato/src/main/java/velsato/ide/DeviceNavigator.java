package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.framework.frame.navigators.AbstractTreeNavigator;
import velsato.framework.view.AbstractView;
import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.Separator;
import velsato.framework.view.action.ViewMenu;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Left side of the device browser: the devices found, each with its file system (partitions)
 * and its properties (property groups). A selected node is shown in the service navigator on
 * the right. The device menu searches devices and sends commands to the selected device.
 */
public final class DeviceNavigator extends AbstractTreeNavigator implements IdeNavigator, DeviceView
{
	public static final ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.devicebrowser");

	public static final ResourceBundle m_resourceBundle = DeviceView.m_resourceBundle;

	/** the navigator that shows the selected node */
	public ServiceNavigator serviceNavigator;

	/** the devices found by the last search */
	public List m_deviceList = new ArrayList();

	/** the device of the selected node */
	public Device m_currDevice;

	/** the menus this navigator adds to the device browser */
	public IViewMenu[] menuBar;

	/** the status bar items of this navigator: none */
	public IStatusContributionItem[] m_itemList = new IStatusContributionItem[0];

	public ActionItem searchAction;
	public CommandAction resetAction;
	public CommandAction winkAction;
	public CommandAction removeAction;

	private AbstractView m_parentView;

	private DeviceTreeLabelProvider m_labelProvider;

	private boolean searching;

	public DeviceNavigator(Composite parent, AbstractView parentView)
	{
		super(parent, SWT.BORDER);
		m_parentView = parentView;
		setLayout(new FillLayout());
		m_contents.setContentProvider(new DeviceTreeContent());
		m_labelProvider = new DeviceTreeLabelProvider(this);
		m_contents.setLabelProvider(m_labelProvider);

		searchAction = new ActionItem("menu.search.devices", null, "device_search.gif")
		{
			public final void run()
			{
				refreshAll();
			}
		};
		resetAction = new CommandAction("menu.reset.device", new String[] { "reset" });
		winkAction = new WinkAnimation(this, "menu.wink", new String[] { "wink" });
		winkAction.setIcon("wink1.gif");
		removeAction = new RemoveDeviceAction(this, "menu.remove.device", new String[] { "quit" });
		// menu bar (1); search and wink also in the tool bar top left (4)
		searchAction.addLocation(5);
		resetAction.addLocation(1);
		winkAction.addLocation(5);
		removeAction.addLocation(1);

		ViewMenu device = new ViewMenu("menu.device");
		device.addAction(searchAction);
		device.addAction(new Separator(1));
		device.addAction(resetAction);
		device.addAction(winkAction);
		device.addAction(removeAction);
		menuBar = new IViewMenu[] { device };
		updateMenu(new ArrayList());
	}

	/**
	 * Searches the devices on all ports on a thread of its own; the tree shows a "searching" node
	 * meanwhile. The terminal gives up its port during the search.
	 */
	public final void refreshAll()
	{
		if (searching) {
			return;
		}
		searching = true;
		m_currDevice = null;
		List placeholder = new ArrayList();
		placeholder.add(m_resourceBundle.getString("searching.for.devices"));
		m_contents.setInput(placeholder);
		updateMenu(new ArrayList());
		final List denied = new DeveloperSettings("velsato.util.comm").getList("denied.port", new ArrayList());
		new Thread("device search")
		{
			public final void run()
			{
				Configuration terminal = IdeWindowRegistry.get();
				if (terminal != null) {
					terminal.setActive(false);
				}
				List found;
				try {
					found = DeviceFinder.getDevices(denied);
				}
				catch (DeviceException e) {
					found = new ArrayList();
					found.add(e.getMessage());
				}
				if (terminal != null) {
					terminal.setActive(true);
				}
				final List devices = found;
				try {
					getDisplay().asyncExec(new Runnable()
					{
						public final void run()
						{
							if (isDisposed()) {
								return;
							}
							m_deviceList = new ArrayList();
							for (int i = 0; i < devices.size(); i++) {
								if (devices.get(i) instanceof Device) {
									m_deviceList.add(devices.get(i));
								}
							}
							m_contents.setInput(m_deviceList.isEmpty() ? devices : m_deviceList);
							searching = false;
							updateMenu(getSelection());
						}
					});
				}
				catch (SWTException e) {
					// the browser was closed during the search
				}
			}
		}.start();
	}

	/**
	 * Shows the current device list again.
	 */
	public final void refresh()
	{
		m_contents.setInput(m_deviceList);
		super.refresh();
		updateMenu(getSelection());
	}

	/**
	 * Expands the tree down to entry and selects it when select is true; an entry not in the
	 * tree is left alone.
	 */
	public final void openEntry(Object entry, boolean select)
	{
		if (entry == null) {
			return;
		}
		getContent().expandToLevel(entry, 1);
		if (select) {
			List selection = new ArrayList();
			selection.add(entry);
			setSelection(selection);
		}
	}

	/**
	 * A property of the selected device changed: its node is updated on the display thread.
	 */
	public final void propertyChanged(final NamedSourceEvent event)
	{
		getDisplay().asyncExec(new Runnable()
		{
			public final void run()
			{
				if (!isDisposed()) {
					getContent().refresh(event.getSource(), true);
				}
			}
		});
	}

	/**
	 * The first selected node is shown in the service navigator.
	 */
	public final void elementSelected(List selection)
	{
		Object selected = selection.isEmpty() ? null : selection.get(0);
		m_currDevice = deviceOf(selected);
		updateMenu(selection);
		if (serviceNavigator == null || selected == null) {
			return;
		}
		if (selected instanceof Device) {
			serviceNavigator.showDevice((Device) selected);
		} else if (selected instanceof FileSystem) {
			serviceNavigator.showDrive((FileSystem) selected);
		} else if (selected instanceof ProjectConfig) {
			serviceNavigator.showProperties((ProjectConfig) selected);
		} else if (selected instanceof ProjectSession) {
			serviceNavigator.showPartition((ProjectSession) selected);
		} else if (selected instanceof ClassGroup && m_currDevice != null) {
			serviceNavigator.showPropertyGroup(m_currDevice, (ClassGroup) selected, null);
		}
	}

	/**
	 * The device a node belongs to; null for nodes that are no part of a device.
	 */
	private Device deviceOf(Object node)
	{
		if (node instanceof Device) {
			return (Device) node;
		} else if (node instanceof FileSystem) {
			return ((FileSystem) node).getProvider();
		} else if (node instanceof ProjectConfig) {
			return ((ProjectConfig) node).getDevice();
		} else if (node instanceof ProjectSession) {
			return ((ProjectSession) node).getModel();
		} else if (node instanceof ClassGroup) {
			// a property group belongs to the device whose properties hold it
			for (int i = 0; i < m_deviceList.size(); i++) {
				Device device = (Device) m_deviceList.get(i);
				if (device.getProfile().getPropertyGroups().containsValue(node)) {
					return device;
				}
			}
		}
		return null;
	}

	/**
	 * Device commands need a device with a command service.
	 */
	public final void updateMenu(List selection)
	{
		boolean commands = m_currDevice != null && m_currDevice.getService(IMethodInvoker.class) != null;
		searchAction.setEnabled(!searching);
		resetAction.setEnabled(commands);
		winkAction.setEnabled(commands);
		removeAction.setEnabled(commands);
	}

	public final void onMenuSet()
	{
		getContent().getTree().setMenu(createMenu());
	}

	public final Menu createMenu()
	{
		return m_parentView == null ? null : m_parentView.getPopupMenu();
	}

	/**
	 * None for the edit menu: the device commands reach the window through the device browser's
	 * menus (menuBar).
	 */
	public final Action[] getActions()
	{
		return null;
	}

	public final String getDescription()
	{
		return m_resourceBundle.getString("navigator.devices");
	}

	public final Image getImage()
	{
		return m_labelProvider.getIcon("device_perspective.gif");
	}

	public final String getID()
	{
		return "DEVICE_NAVIGATOR";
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
	 * The device tree: devices, their file system with its partitions, and their properties with
	 * the property groups. The nodes below a device come from TreeContentProvider.
	 */
	private final class DeviceTreeContent implements ITreeContentProvider
	{
		private TreeContentProvider nodes = new TreeContentProvider();

		public final Object[] getElements(Object input)
		{
			return input instanceof List ? ((List) input).toArray() : new Object[0];
		}

		public final Object[] getChildren(Object node)
		{
			return hasChildren(node) ? nodes.getElements(node) : new Object[0];
		}

		public final boolean hasChildren(Object node)
		{
			return node instanceof Device || node instanceof FileSystem || node instanceof ProjectConfig;
		}

		public final Object getParent(Object node)
		{
			if (node instanceof FileSystem) {
				return ((FileSystem) node).getProvider();
			} else if (node instanceof ProjectConfig) {
				return ((ProjectConfig) node).getDevice();
			} else if (node instanceof ProjectSession) {
				return ((ProjectSession) node).getStorage();
			} else if (node instanceof ClassGroup) {
				Device device = deviceOf(node);
				return device == null ? null : device.getService(ProjectConfig.class);
			}
			return null;
		}

		public final void dispose()
		{
		}

		public final void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}

	/**
	 * Sends a command (name and arguments) to the selected device through its command service.
	 */
	public class CommandAction extends ActionItem
	{
		private String[] command;

		public CommandAction(String label, String[] command)
		{
			super(label);
			this.command = command;
		}

		/**
		 * @throws DeviceException when no device is selected, it takes no commands or the
		 *         command fails
		 */
		public final void execute() throws DeviceException
		{
			IMethodInvoker invoker = m_currDevice == null ? null : m_currDevice.getService(IMethodInvoker.class);
			if (invoker == null) {
				throw new DeviceException(m_resourceBundle.getString("error.no.device.selected"));
			}
			String[] arguments = new String[command.length - 1];
			System.arraycopy(command, 1, arguments, 0, arguments.length);
			invoker.invoke(command[0], arguments);
		}

		public void run()
		{
			try {
				execute();
			}
			catch (DeviceException e) {
				new CommunicationManager().showError(e.getMessage());
			}
		}
	}
}

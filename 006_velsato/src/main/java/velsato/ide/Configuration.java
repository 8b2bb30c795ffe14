package velsato.ide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velsato.framework.frame.INavigatorManager;
import velsato.framework.view.AbstractView;
import velsato.util.file.File;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.project.IEditableContent;
import velsato.util.project.JavaProjectLayer;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The console (terminal) of a project: connects to the port chosen in the port setup ("port" in
 * the console properties) through a PortConnection and shows what the device sends. Typed text
 * goes to the device. The console registered in IdeWindowRegistry gives its port up while other
 * jobs (device search, upload, download) need it: setActive(false) suspends, setActive(true)
 * resumes, nested calls count. Java positions in a stack trace the device prints, such as
 * "(Main.java:12)", are marked in the project's Java editor.
 */
public final class Configuration extends AbstractView implements CommListener
{
	private static final Pattern SOURCE_POSITION = Pattern.compile("\\(([A-Za-z0-9_$]+\\.java):(\\d+)\\)");

	private INavigatorManager navigatorManager;
	private Project project;

	private TerminalView terminal;
	private CLabel statusLabel;
	private Button connectButton;
	private Button disconnectButton;
	private Button refreshButton;
	private Button setupButton;

	/** ports offered by the last port update: name -> TargetDevice */
	private HashMap portsByName = new HashMap();

	/** every port of the last update: TargetDevice -> Boolean connected */
	private HashMap portStates = new HashMap();

	private int updating;
	private boolean cancelled;
	private boolean portsLoaded;
	private boolean diagnosticsOpen;

	private PortConnection connection;
	private boolean connected;

	/** nesting of setActive(false) */
	private int suspended;

	/** whether the port was connected when the first suspend came */
	private boolean reconnect;

	/** raised by the terminal while it writes received text, which is then not sent back */
	private NestingCounter writeLock = new NestingCounter();

	/** the received characters of the current line, for the stack trace positions */
	private StringBuffer line = new StringBuffer();

	public Configuration(IViewFrame frame, IProperties properties, INavigatorManager navigatorManager, LinkerFactory context)
	{
		super(frame, properties);
		this.navigatorManager = navigatorManager;
		m_frame.setRightVisible(false);
		Composite parent = (Composite) m_frame.getLeft();
		parent.setLayout(new GridLayout(5, false));

		connectButton = createButton(parent, "connect", "connect.gif");
		disconnectButton = createButton(parent, "disconnect", "disconnect.gif");
		refreshButton = createButton(parent, "refresh", "refresh.gif");
		setupButton = createButton(parent, "port.setup", "port_setup.gif");
		statusLabel = new CLabel(parent, SWT.NONE);
		statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		terminal = new TerminalView(parent, SWT.BORDER, writeLock);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 5;
		terminal.setLayoutData(data);
		terminal.addVerifyListener(new ConsoleInputListener(this));
		applySettings();

		SelectionAdapter listener = new SelectionAdapter()
		{
			public final void widgetSelected(SelectionEvent e)
			{
				if (e.widget == connectButton) {
					connectPort(Configuration.this, true);
				} else if (e.widget == disconnectButton) {
					disconnect();
				} else if (e.widget == refreshButton) {
					updatePorts(true);
				} else if (e.widget == setupButton) {
					setup();
				}
			}
		};
		connectButton.addSelectionListener(listener);
		disconnectButton.addSelectionListener(listener);
		refreshButton.addSelectionListener(listener);
		setupButton.addSelectionListener(listener);
		setConnectEnabled(this, false);
		updatePorts(true);
	}

	private Button createButton(Composite parent, String key, String icon)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(m_resourceBundle.getString(key));
		Image image = loadImage(this, icon);
		if (image != null) {
			button.setImage(image);
		}
		return button;
	}

	public final ImageLoader createImageLoader()
	{
		return ImageLoaderFactory.getImageLoader("velsato.editors.terminal");
	}

	public final ResourceBundle createResourceBundle()
	{
		return ResourceBundleFactory.getResourceBundle("velsato.editors.terminal");
	}

	public final void setProject(Project project)
	{
		this.project = project;
	}

	/**
	 * The port update thread (PortUpdateThread) reports here; the status bar is changed on the
	 * display thread.
	 */
	public final void showStatusMessage(final String message)
	{
		getDisplay(this).asyncExec(new Runnable()
		{
			public final void run()
			{
				Configuration.super.showStatusMessage(message);
			}
		});
	}

	/**
	 * Reads the port list again on a thread of its own (PortUpdateThread); with restorePort the
	 * stored port is connected afterwards.
	 */
	public final void updatePorts(boolean restorePort)
	{
		new PortUpdateThread(this, restorePort).start();
	}

	/**
	 * False gives the port up for another job, true takes it back once every suspend is undone.
	 */
	public final synchronized void setActive(boolean active)
	{
		if (!active) {
			if (suspended++ == 0) {
				reconnect = connected;
				if (connected) {
					disconnect();
				}
			}
		} else if (suspended > 0 && --suspended == 0 && reconnect) {
			reconnect = false;
			connectPort(this, false);
		}
	}

	/**
	 * Typed text is sent only while the port is connected and not given up; text the terminal
	 * writes itself is not typed text.
	 */
	public final boolean isEditable()
	{
		return connected && suspended == 0 && writeLock.isZero();
	}

	public final void setDiagnosticsOpen(boolean open)
	{
		diagnosticsOpen = open;
	}

	/**
	 * Clears the console after a diagnostics run, if the diagnostics wrote into it.
	 */
	public final void clearDiagnostics()
	{
		if (diagnosticsOpen) {
			diagnosticsOpen = false;
			terminal.clearScreen(false);
		}
	}

	private void applySettings()
	{
		terminal.setLineBreakIn(m_properties.get("linebreakin", "\\r\\n"));
		terminal.setLineBreakOut(m_properties.get("linebreakout", "\\r\\n"));
		terminal.setColors(m_properties.get("foreground", "0x000000"), m_properties.get("foreground.selection", "0xffffff"),
				m_properties.get("background", "0xffffff"), m_properties.get("background.selection", "0x000080"));
	}

	/**
	 * Opens the port setup on the ports of the last update; a changed port is connected anew.
	 */
	private void setup()
	{
		PortSetupDialog dialog = new PortSetupDialog(getDisplay(this).getActiveShell(), m_properties, portStates);
		dialog.open();
		if (dialog.selectedPort != null) {
			m_properties.put("port", dialog.selectedPort.getName());
		}
		applySettings();
		if (dialog.portChanged && connected) {
			disconnect();
			connectPort(this, false);
		}
	}

	private void disconnect()
	{
		if (connection != null) {
			connection.portHandler.close();
			connection = null;
		}
		connected = false;
		terminal.setEditable(false);
		setConnectEnabled(this, true);
	}

	/**
	 * Sends typed text to the port: chars through the code page, else the bytes; a line break
	 * becomes the outgoing line break.
	 */
	public final void send(char[] chars, byte[] bytes) throws DeviceException
	{
		PortConnection c = connection;
		if (c == null) {
			return;
		}
		CharsetInfo codePage = CodePages.get(m_properties.getInt("codepage", -1));
		String text = codePage == null ? new String(bytes) : new String(chars);
		text = text.replaceAll("\r\n|\r|\n", terminal.getLineBreakOut());
		c.portHandler.write(codePage == null ? text.getBytes() : codePage.encode(text.toCharArray()));
	}

	// CommListener: the port connection

	public final void onOpen()
	{
		connected = true;
		showStatus("connected", null);
	}

	public final void onClose()
	{
		connected = false;
		showStatus("not.connected", null);
	}

	public final void onByte(int data)
	{
		CharsetInfo codePage = CodePages.get(m_properties.getInt("codepage", -1));
		char c = codePage == null ? (char) data : codePage.getChar(data);
		terminal.write(String.valueOf(c));
		if (c == '\n' || c == '\r') {
			markSourcePosition(line.toString());
			line.setLength(0);
		} else {
			line.append(c);
		}
	}

	public final void onError(String message)
	{
		connected = false;
		showStatus("error.connection", message);
	}

	private void showStatus(final String key, final String detail)
	{
		final Display display = getDisplay(this);
		if (display == null || display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable()
		{
			public final void run()
			{
				if (statusLabel.isDisposed()) {
					return;
				}
				String text = m_resourceBundle.getString(key);
				statusLabel.setText(detail == null ? text : text + ": " + detail);
				terminal.setEditable(isEditable());
				setConnectEnabled(Configuration.this, !connected);
			}
		});
	}

	/**
	 * A line like "at a.B.c(B.java:12)" marks line 12 of B.java in the project's Java editor.
	 */
	private void markSourcePosition(String text)
	{
		Matcher m = SOURCE_POSITION.matcher(text);
		if (project == null || !m.find()) {
			return;
		}
		JavaProjectLayer layer = (JavaProjectLayer) project.getProjectLayer("java");
		if (layer == null) {
			return;
		}
		List files = layer.getFiles();
		for (int i = 0; i < files.size(); i++) {
			File file = (File) files.get(i);
			if (file.getName().equals(m.group(1))) {
				IEditableContent content = layer.cacheEditableContent(file);
				getDisplay(this).asyncExec(new SourcePositionMarker(this, layer, file, content, text.trim(), Integer.parseInt(m.group(2))));
				return;
			}
		}
	}

	public final void cleanup()
	{
		cancelled = true;
		disconnect();
		if (IdeWindowRegistry.get() == this) {
			IdeWindowRegistry.set(null);
		}
	}

	public final void createStatusBar()
	{
	}

	public final void createMenu()
	{
	}

	public final void onViewEvent(ViewEvent e)
	{
	}

	public final boolean exit()
	{
		cleanup();
		m_frame.dispose();
		return true;
	}

	public final boolean update()
	{
		return true;
	}

	// access of the parts SourcePositionMarker, ConsoleInputListener, PortUpdateThread

	public static Project getProject(Configuration c)
	{
		return c.project;
	}

	public static INavigatorManager getEditorManager(Configuration c)
	{
		return c.navigatorManager;
	}

	public static Configuration getEditModel(Configuration c)
	{
		return c;
	}

	/**
	 * Typed text while the port is not connected only gets a hint.
	 */
	public static void handleText(Configuration c, String text)
	{
		if (!c.connected) {
			c.showStatus("not.connected", null);
		}
	}

	public static int getStyle(Configuration c)
	{
		return c.m_properties.getInt("console.mode", 32);
	}

	/**
	 * The device echoes typed text unless local echo (0x40) is on; that needs a connected port.
	 */
	public static boolean isStyleAllowed(Configuration c, int style)
	{
		return c.connected;
	}

	public static boolean isUpdateRunning(Configuration c)
	{
		return c.updating > 0;
	}

	public static void setUpdating(Configuration c, int step)
	{
		c.updating += step;
	}

	public static Map getPortsByName(Configuration c)
	{
		return c.portsByName;
	}

	public static Map getPortStates(Configuration c)
	{
		return c.portStates;
	}

	public static Switch getRefreshButton(Configuration c)
	{
		return c.new Switch(c.refreshButton);
	}

	public static Button getConnectButton(Configuration c)
	{
		return c.connectButton;
	}

	public static Button getDisconnectButton(Configuration c)
	{
		return c.disconnectButton;
	}

	public static StatusLine getStatusLabel(Configuration c)
	{
		return c.new StatusLine();
	}

	public static ResourceBundle getUiBundle(Configuration c)
	{
		return c.m_resourceBundle;
	}

	public static ResourceBundle getMessageBundle(Configuration c)
	{
		return c.m_resourceBundle;
	}

	public static ResourceBundle getErrorBundle(Configuration c)
	{
		return c.m_resourceBundle;
	}

	public static ResourceBundle getTipBundle(Configuration c)
	{
		return c.m_resourceBundle;
	}

	public static boolean isCancelled(Configuration c)
	{
		return c.cancelled;
	}

	/**
	 * The wait cursor while the ports are read.
	 */
	public static void setBusy(final Configuration c, final boolean busy)
	{
		final Display display = getDisplay(c);
		display.asyncExec(new Runnable()
		{
			public final void run()
			{
				if (!c.statusLabel.isDisposed()) {
					c.statusLabel.getShell().setCursor(busy ? display.getSystemCursor(SWT.CURSOR_WAIT) : null);
				}
			}
		});
	}

	public static IProperties getConfig(Configuration c)
	{
		return c.m_properties;
	}

	public static Display getDisplay(Configuration c)
	{
		return c.terminal == null || c.terminal.isDisposed() ? Display.getDefault() : c.terminal.getDisplay();
	}

	public static void setPortsLoaded(Configuration c, boolean loaded)
	{
		c.portsLoaded = loaded;
	}

	public static void setStatusTip(final Configuration c, final String tip)
	{
		getDisplay(c).asyncExec(new Runnable()
		{
			public final void run()
			{
				if (!c.statusLabel.isDisposed()) {
					c.statusLabel.setToolTipText(tip);
				}
			}
		});
	}

	/**
	 * A port can be used when the last update offered it.
	 */
	public static boolean isPortUsable(Configuration c, String name)
	{
		return c.portsLoaded && name != null && c.portsByName.containsKey(name);
	}

	public static boolean isPortConnected(Configuration c)
	{
		return c.connected;
	}

	/**
	 * Connects the stored port; with report, a port that cannot be opened is shown in the status.
	 */
	public static synchronized void connectPort(Configuration c, boolean report)
	{
		if (c.connected || c.suspended > 0) {
			return;
		}
		String name = c.m_properties.get("port", null);
		TargetDevice port = name == null ? null : (TargetDevice) c.portsByName.get(name);
		if (port == null) {
			if (report) {
				c.showStatus("error.no.port.selected", null);
			}
			return;
		}
		try {
			c.connection = new PortConnection(port, c.m_properties);
			c.connection.addListener(c);
			c.connection.portHandler.open();
			c.connected = true;
			c.showStatus("connected", port.getDescription());
		}
		catch (Exception e) {
			c.connection = null;
			c.connected = false;
			c.showStatus("error.connection", e.getMessage());
		}
	}

	public static void setConnectEnabled(final Configuration c, final boolean enabled)
	{
		getDisplay(c).asyncExec(new Runnable()
		{
			public final void run()
			{
				if (!c.connectButton.isDisposed()) {
					c.connectButton.setEnabled(enabled);
					c.disconnectButton.setEnabled(!enabled);
				}
			}
		});
	}

	public static Image loadImage(Configuration c, String name)
	{
		return c.m_imageLoader == null ? null : c.m_imageLoader.getImage(name);
	}

	/**
	 * Enables a button from any thread.
	 */
	public final class Switch
	{
		private Button button;

		Switch(Button button)
		{
			this.button = button;
		}

		public final void setEnabled(final boolean enabled)
		{
			getDisplay(Configuration.this).asyncExec(new Runnable()
			{
				public final void run()
				{
					if (!button.isDisposed()) {
						button.setEnabled(enabled);
					}
				}
			});
		}
	}

	/**
	 * The status line, written from any thread.
	 */
	public final class StatusLine
	{
		public final void setText(final String text)
		{
			getDisplay(Configuration.this).asyncExec(new Runnable()
			{
				public final void run()
				{
					if (!statusLabel.isDisposed()) {
						statusLabel.setText(text);
					}
				}
			});
		}

		public final void setImage(final Image image)
		{
			getDisplay(Configuration.this).asyncExec(new Runnable()
			{
				public final void run()
				{
					if (!statusLabel.isDisposed()) {
						statusLabel.setImage(image);
					}
				}
			});
		}
	}
}

/*
 * Bridges a PC serial port and the component net. Data from incoming SerialSignal messages is
 * written to the open port, and a polling thread reads bytes from the port and hands them to
 * m_sender. init restores the port settings from workspace properties and may start a connection,
 * and dispose writes them back. getContents fills m_ports and creates the labels that init's
 * connect path uses, so it must run before init. Connecting runs on its own thread, which first
 * waits for the previously closed port, while disconnect and the connect step share the instance
 * lock.
 */
package velsato.ise.components.serial;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.comm.CommException;
import velsato.ise.framework.comm.rs232.AbstractRS232Adapter;
import velsato.ise.framework.comm.rs232.RS232Driver;
import velsato.ise.framework.comm.rs232.RS232Port;
import velsato.ise.framework.comm.rs232.RS232SetupDialog;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.serial.AbstractSerialSignal;
import velsato.ise.framework.signal.serial.SerialSignal;
import velsato.ise.framework.signal.serial.SerialSynchSignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * An adapter for serial communication via a pc uart. You can forward data from
 * and to a pc uart (see RS232SetupDialog for configuration). The uart settings
 * (Baudrate, Databits, ...) can be fixed or synchronized with a
 * velsato.ise.framework.signal.serial.SerialSynchSignal
 *
 */
public class SerialForwarder extends AbstractRS232Adapter {
	
	// static fields
	private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.serial");
	private static Logger logger = LoggerFactory.createLogger("Components");
	private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.components.serial");
	private static final int WIDTH = 150;
	private static final int HEIGHT = 90;

	// instance fields
	private boolean m_autoConfig = false;
	private Composite m_composite;
	private NetStateMessage m_error;
	private Image m_image;
	private Font m_font;
	private RS232Driver m_driver;
	private RS232Port m_port;
	/**
	 * Passed as the time-out argument of RS232Port.connect on every connection.
	 */
	private int m_timeout = 100;
	/**
	 * Created under the instance lock by the connection thread and stopped by disconnect.
	 */
	private PollingThread m_pollingThread;
	private Properties m_properties;
	
	private Label m_stateLine;
	private Label m_portLabel;
	/**
	 * Most recent synch signal, null until one arrives; autoConfig copies its settings.
	 */
	private SerialSynchSignal m_synchSignal;
	/**
	 * Filled once from the default driver in getContents; init and the setup dialog choose ports
	 * from this list.
	 */
	private List<RS232Port> m_ports = new ArrayList<RS232Port>();
	/**
	 * At most one connection attempt is kept; a new connect or a disconnect interrupts a pending
	 * one.
	 */
	private Thread m_connectionThread;
	/**
	 * Port most recently closed by disconnect; a new connection thread waits until it reports
	 * closed before connecting.
	 */
	private RS232Port m_lastPort;
	
	/**
	 * Creates a new serial forwarder instance.
	 */
	public SerialForwarder() {
		super("Serial Forwarder");
	}

	/**
	 * Returns false and leaves all five settings untouched when no synch signal has arrived yet,
	 * which the dialog handler uses to decide whether a reconnect is needed.
	 */
	private boolean autoConfig() {
		if (m_synchSignal!=null) {
			setBaudrate(m_synchSignal.getBaudrate());
			setDatabits(m_synchSignal.getDatabits());
			setFlowcontrol(m_synchSignal.getFlowcontrol());
			setParity(m_synchSignal.getParity());
			setStopbits(m_synchSignal.getStopbits());
			return true;
		}
		return false;
	}

	/**
	 * With a port selected, the label shows "Connecting..." while a background thread connects
	 * m_port and starts polling. A connection failure is logged, the label shows "Error..." and no
	 * polling starts. Without a port only the label is refreshed.
	 */
	private void connect() {
		if (m_port != null) {
			
			// Shut down existing connection Threads
			if (m_connectionThread!=null && m_connectionThread.isAlive())
				m_connectionThread.interrupt();
			m_connectionThread = new Thread("SerialForwarder Connection Thread") {
				public void run() {
					try {
						// wait for the last port to be closed
						boolean waiting = true;
						// Sleep throws InterruptedException when the thread is interrupted, which
						// ends the thread through the outer catch.
						while (waiting && m_lastPort != null && m_lastPort.isOpen()) {
							Thread.sleep(1);
						}
						// connect the port and start polling
						try {
							printPort(null);
							// disconnect is synchronized on the same object, so it cannot run
							// between the interrupt check and the start of polling.
							synchronized (SerialForwarder.this) {
								// An interrupt that arrived after the wait ends the thread without
								// connecting.
								if (isInterrupted()) return;
								m_port.connect(m_baudrate, m_databits, m_stopbits, m_parity, m_flowcontrol, m_timeout);
								printState();
								m_pollingThread = new PollingThread();
								m_pollingThread.start();
							}
						} catch (CommException e) {
							String message = resourceBundle.getString("uart.error.connect") + " '"
							+ m_port.getName() + "': " + e.getMessage();
							printPort("Error...");
							logger.error(message);
						}
					} catch (InterruptedException e) {}
				}
			};
			m_connectionThread.start();
			printPort("Connecting...");
		} else {
			printPort(null);
		}
	}

	/**
	 * Waits until the polling loop has really finished, then closes the port, remembers it in
	 * m_lastPort and clears m_port. Callers that reconnect must assign m_port again afterwards. A
	 * port that is not open leaves m_port unchanged.
	 */
	private synchronized void disconnect() {
		if (m_port != null && m_port.isOpen()) {
			if (m_pollingThread != null) {
				m_pollingThread.stopPolling();
				// Uses PollingThread's own isInterrupted, which reports that run has returned, not
				// the thread's interrupt status.
				while (!m_pollingThread.isInterrupted())
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {}
			}
			m_port.disconnect();
			m_lastPort = m_port;
			m_port = null;
			printState();
		}
		
				
		/*
		 * Stop a pending connection attempt
		 */
		if (m_connectionThread!=null && m_connectionThread.isAlive())
			m_connectionThread.interrupt();

	}

	/**
	 * Keys match those read by init. The port name is stored before disconnect because disconnect
	 * sets m_port to null; with no port the key is removed so the next init does not connect.
	 */
	public void dispose() {
		m_properties.putBoolean("autoconfig", m_autoConfig);
		m_properties.putInt("baudrate", m_baudrate);
		m_properties.putInt("databits", m_databits);
		m_properties.putInt("stopbits", m_stopbits);
		m_properties.putInt("parity", m_parity);
		m_properties.putInt("flowControl", m_flowcontrol);
		if (m_port != null) {
			m_properties.put("port", m_port.getName());
			disconnect();
		} else {
			m_properties.remove("port");
		}
		m_composite.dispose();
		m_font.dispose();
		m_image.dispose();
	}

	/**
	 * Builds the fixed 150 by 90 panel with the title, settings button, port label and state line,
	 * and loads the port list.
	 */
	public Control getContents(Composite parent) {
		m_composite = new Composite(parent, SWT.NONE);
		m_composite.setSize(WIDTH, HEIGHT);
		m_composite.setLocation(m_location);
		m_driver = RS232Driver.getDefaultInstance();
		
		// create the name display
		Label label = new Label(m_composite, SWT.NONE);
		label.setText("SerialForwarder");
		label.setBounds(5, 5, WIDTH, 25);
		
		m_font = new Font(Display.getDefault(), "Verdana", 10, SWT.ITALIC);
		label.setFont(m_font);
		
		//create the button to configure the port
		Button button = new Button(m_composite, SWT.FLAT);		
		button.setBounds(120, 32, 25, 25);
		m_image = imageLoader.getImage("settings.gif");
		button.setImage(m_image);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The open current port is listed first, followed by every other port that reports
				// itself available.
				List<RS232Port> availablePorts = new ArrayList<RS232Port>();
				if (m_port != null && m_port.isOpen()) {
					availablePorts.add(m_port);
				}
				for (RS232Port port : m_ports) {
					if (port.isAvailable() && port != m_port) availablePorts.add(port);
				}
				RS232SetupDialog setupDialog = new RS232SetupDialog(m_composite.getShell(), availablePorts);
				if (setupDialog.open(m_port, m_autoConfig, m_baudrate, m_databits, m_stopbits, m_parity, m_flowcontrol) == SWT.OK) {
					// A reconnect is needed for a different port, for auto-config once a synch
					// signal exists, or for any manual setting that differs. Example: only the
					// baud rate changes from 19200 to 9600, so changed becomes true and the port
					// is closed and reopened.
					boolean changed = false;
					RS232Port port = setupDialog.getPort();
					if (port != m_port) changed = true;
					m_autoConfig = setupDialog.isAutoConfig();
					if (m_autoConfig) {
						if (autoConfig()) changed = true;
					} else {
						int baudrate = setupDialog.getBaudrate();
						changed |= (baudrate != m_baudrate);
						setBaudrate(baudrate);
						int databits = setupDialog.getDatabits();
						changed |= (databits != m_databits);
						setDatabits(databits);
						int stopbits = setupDialog.getStopbits();
						changed |= (stopbits != m_stopbits);
						setStopbits(stopbits);
						int parity = setupDialog.getParity();
						changed |= (parity != m_parity);
						setParity(parity);
						int flowControl = setupDialog.getFlowControl();
						changed |= (flowControl != m_flowcontrol);
						setFlowcontrol(flowControl);
					}
					if (changed) {
						disconnect();
						// disconnect clears m_port, so the chosen port is assigned only
						// afterwards.
						m_port = port;
						connect();
					}
				}
			}
		});

		m_portLabel = new Label(m_composite, SWT.NONE);
		m_portLabel.setBounds(5, 35, 115, 20);

		for (RS232Port port : m_driver.getPorts()) {
			m_ports.add(port);
		}
		
		m_stateLine = new Label(m_composite, SWT.BORDER);
		m_stateLine.setBounds(45, 70, 100, 15);
		m_stateLine.setAlignment(SWT.RIGHT);
		
		printPort(null);
		printState();
		return m_composite;
	}	

	/**
	 * Defaults are 19200 baud, 8 data bits, 1 stop bit, parity 0 and flow control 0. connect is
	 * called even when no port in m_ports matches the stored name, and then it only shows "Port:
	 * NONE".
	 */
	public void init() {
		m_properties = m_context.getWorkspaceProperties();
		m_autoConfig = m_properties.getBoolean("autoconfig", false);
		m_baudrate = m_properties.getInt("baudrate", 19200);
		m_databits = m_properties.getInt("databits", 8);
		m_stopbits = m_properties.getInt("stopbits", 1);
		m_parity = m_properties.getInt("parity", 0);
		m_flowcontrol = m_properties.getInt("flowControl", 0);
		String port_name = m_properties.get("port", null);
		if (port_name != null) {
			for (RS232Port port : m_ports) {
				if (port_name.equals(port.getName())) {
					m_port = port;
					break;
				}
			}
			connect();
		}
		super.init();
	}
	
	/**
	 * syncExec makes a caller on the connection thread wait until the label is updated. A null
	 * message shows the port name, or "Port: NONE" when none is selected.
	 */
	private void printPort(final String message) {
		Display display = m_portLabel.getDisplay();
		if (display != null && !display.isDisposed()) {
			display.syncExec(new Runnable() {
				public void run() {
					if (message == null) {
						if (m_port != null) {
							m_portLabel.setText("Port: " + m_port.getName());
						} else {
							m_portLabel.setText("Port: NONE");
						}
					} else {
						m_portLabel.setText(message);
					}
				}
			});
		}
	}
	/**
	 * Shows the state of the port in the state line.
	 */
	private void printState() {
		// Example: a port named P at 19200 baud, 8 data bits, parity 0 and 1 stop bit gives "P:
		// 19200 - 8N1".
		String state = "";
		if (m_port==null) {
			state = "OFF";
		} else {
			state = m_port.getName();
			state += ": ";
			state += m_baudrate;
			state += " - ";
			state += m_databits;
			// A parity value other than 0, 1 or 2 adds no letter.
			switch (m_parity) {
			case 0: 
				state += "N"; 
				break;
			case 1:
				state += "O"; 
				break;
			case 2:
				state += "E"; 
				break;
			}
			state += m_stopbits;
		}
		final String fstate = state;
		// asyncExec lets any thread call this without waiting; the label is checked because it may
		// be disposed before the runnable runs.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(m_stateLine!=null && !m_stateLine.isDisposed()) {
					m_stateLine.setText(fstate);
				}
			}
		});
	}	


	public void receiveError(NetStateMessage error) {		
		 /*
		  * Nothing to do in current implementation
		  */
	}
	
	/**
	 * Serial data is written only while a port is open and all five settings match. On a mismatch
	 * the data is dropped and an error listing each differing setting is sent instead.
	 */
	public void receiveSignal(ISignal signal) {
		if (signal instanceof SerialSignal) {
			SerialSignal serialsignal = (SerialSignal) signal;
			if (m_port != null && m_port.isOpen()) {
				if (differsFrom(serialsignal)) {
					String message = resourceBundle.getString("uart.error");
					// reason stays null until the first difference, so only later entries get a
					// separator. Example: baud rate and parity differ, giving "<baudrate text>,
					// <parity text>".
					String reason = null;
					if (serialsignal.getBaudrate() != m_baudrate) {
						if (reason == null) reason = "";
						else reason += ", ";
						reason += resourceBundle.getString("uart.error.baudrate");
					}
					if (serialsignal.getDatabits() != m_databits) {
						if (reason == null) reason = "";
						else reason += ", ";
						reason += resourceBundle.getString("uart.error.databits");
					}
					if (serialsignal.getFlowcontrol() != m_flowcontrol) {
						if (reason == null) reason = "";
						else reason += ", ";
						reason += resourceBundle.getString("uart.error.flowcontrol");
					}
					if (serialsignal.getParity() != m_parity) {
						if (reason == null) reason = "";
						else reason += ", ";
						reason += resourceBundle.getString("uart.error.parity");
					}
					if (serialsignal.getStopbits()!= m_stopbits) {
						if (reason == null) reason = "";
						else reason += ", ";
						reason += resourceBundle.getString("uart.error.stopbits");
					}
					m_error = new NetStateMessage(signal.getTimestamp(),
							0, m_name, message, reason);
					m_net.sendError(m_error);
				} else {
					// A clearing message is sent only when the last message sent carried an error,
					// not for every matching signal.
					if (m_error != null && m_error.hasError()) {
						m_error = new NetStateMessage(signal.getTimestamp(),
								2, m_name,
								resourceBundle.getString("uart.no.error"), "");
						m_net.sendError(m_error);
					}	
					try {
						if (m_port != null && m_port.isOpen()) {
							m_port.write(serialsignal.getData());
						}
					} catch (CommException exc) {
						String message = resourceBundle.getString("port.error.writing") + " '" + m_port.getName() + "'!" ;
						logger.error(message);
					}
				}
			}
		} else if (signal instanceof SerialSynchSignal) {
			m_synchSignal = (SerialSynchSignal) signal;
			// With auto-config on, an open port is reopened when the received settings differ.
			if (m_autoConfig) {
				// Compared before autoConfig, which overwrites the settings so that a later
				// comparison would always be false.
				boolean changed = differsFrom(m_synchSignal);
				autoConfig();
				if (changed && m_port != null && m_port.isOpen()) {
					// Kept because disconnect sets m_port to null.
					RS232Port port = m_port;
					disconnect();
					m_port = port;
					connect();
				}
			}
		}
	}
	
	/**
	 * Whether any of the signal's five settings differs from the current ones.
	 */
	private boolean differsFrom(AbstractSerialSignal signal) {
		return signal.getBaudrate() != m_baudrate
				|| signal.getDatabits() != m_databits
				|| signal.getFlowcontrol() != m_flowcontrol
				|| signal.getParity() != m_parity
				|| signal.getStopbits() != m_stopbits;
	}
	
	/**
	 * Every millisecond reads all bytes waiting on the port and sends them to m_sender in one
	 * write. A burst ends at a negative read or a CommException, and the bytes read so far are
	 * still sent. m_readFailed logs only the first of consecutive failures and is reset by a
	 * successful read.
	 */
	private class PollingThread extends Thread {

		private volatile boolean m_running = true;
		private volatile boolean m_isInterrupted;
		private boolean m_readFailed;

		public PollingThread() {
			super("SerialForwarderPolling");
		}

		public void run() {
			while (m_running) {
				try {
					sleep(1);
				} catch (InterruptedException e) {}
				try {
					int ch = m_port.read();
					m_readFailed = false;
					if (ch >= 0) {
						List<Byte> bytes = new ArrayList<Byte>();
						while (ch>=0) {
							bytes.add((byte)ch);
							try {
								ch = m_port.read();
							} catch (CommException e) {
								break;
							}
						}
						byte[] data = new byte[bytes.size()];
						for (int i=0;i<data.length;i++) {
							data[i] = bytes.get(i);
						}
						m_sender.write(data);
					}
					
				} catch (CommException e) {
					// A read time-out only means that no byte is waiting; it is no failure.
					if (!velsato.editor.RS232Port.resources.getString("timer.exceeded").equals(e.getMessage())) {
						if (!m_readFailed) logger.error("Error reading from serial port: " + e.getMessage());
						m_readFailed = true;
					}
				} catch (Exception e) {
					if (!m_readFailed) logger.error("Error reading from serial port: " + e);
					m_readFailed = true;
				}
			}
			// Read by disconnect as the sign that the loop has ended.
			m_isInterrupted = true;
		}
		
		public void stopPolling() {
			m_running = false;
		}
		
		public boolean isInterrupted() {
			return m_isInterrupted;
		}
	}
}

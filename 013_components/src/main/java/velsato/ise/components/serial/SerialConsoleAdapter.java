/*
 * Exposes a serial port through a console opened from a menu entry rather than from a workspace
 * control. init registers the menu item and then creates the SerialTabConsole, and clicking the
 * item opens that console. Received serial bytes are turned into text and appended to the console
 * on the UI thread. A sync signal copies its line settings into the adapter, and send writes bytes
 * through the sender when one is set.
 */
package velsato.ise.components.serial;

import velsato.ise.framework.comm.rs232.AbstractRS232Adapter;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.serial.SerialSignal;
import velsato.ise.framework.signal.serial.SerialSynchSignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SerialConsoleAdapter extends AbstractRS232Adapter
{
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.serial");
	
	private static final ResourceBundle resourceBundle= ResourceBundleFactory.getResourceBundle("velsato.ise.components.serial");

	/**
	 * The console
	 */
	private SerialTabConsole m_console;
	
	/**
	 * The icon for the menu entry
	 */
	private Image m_icon;
	
	/**
	 * The constructor gives the adapter a name
	 */
	public SerialConsoleAdapter()
	{
		super("Serial Console Adapter");
	}

	@Override
	public void dispose()
	{
		if(m_icon != null && !m_icon.isDisposed())
		{
			m_icon.dispose();
		}
		// The null check covers dispose being called without init having run.
		if(m_console != null)
		{
			m_console.dispose();
		}
	}

	@Override
	public Control getContents(Composite parent)
	{
		// Returning null means the adapter places nothing in the workspace, since its console
		// appears only through the menu.
		return null;
	}

	@Override
	public void init()
	{
		super.init();
		
		
		// Register event listener
		Listener listener = new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// m_console is read when the item is clicked, so assigning it after the menu item
				// is registered works as long as the click comes after init finishes.
				m_console.open();
			}
		};
		
		// Register menu item
		m_icon = imageLoader.getImage("icon_uart_console.gif");
		m_context.addMenuItem(resourceBundle.getString("uart.console.name"), SWT.PUSH, m_icon, listener);
		
		// Create the console
		m_console = new SerialTabConsole("uart_console", this, m_context);
	}
	
	@Override
	public void receiveError(NetStateMessage error)
	{
		// Errors are ignored and the console text is left as it is.
		;
	}

	@Override
	public void receiveSignal(ISignal signal)
	{
		if(signal instanceof SerialSignal)
		{
			SerialSignal serialsignal = (SerialSignal)signal;
			
			// new String(byte[]) decodes the bytes with the platform's default charset.
			final String text = new String(serialsignal.getData());
			
			// asyncExec queues the append to run later on the display's UI thread, where SWT
			// widgets must be touched.
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					// The runnable may run before init has created the console, so a null console
					// drops the text.
					if(SerialConsoleAdapter.this.m_console != null)
					{
						SerialConsoleAdapter.this.m_console.append(text);
					}
				}
			});
		}
		else if(signal instanceof SerialSynchSignal)
		{
			SerialSynchSignal synchSignal = (SerialSynchSignal)signal;
			
			// All five port settings are copied from the sync signal, one after another.
			setBaudrate(synchSignal.getBaudrate());
			setDatabits(synchSignal.getDatabits());
			setFlowcontrol(synchSignal.getFlowcontrol());
			setParity(synchSignal.getParity());
			setStopbits(synchSignal.getStopbits());
		}
	}
	
	@Override
	public void send(byte[] data)
	{
		// With no sender set, the data is dropped without an error.
		if(m_sender != null)
		{
			m_sender.write(data);
		}
	}
}

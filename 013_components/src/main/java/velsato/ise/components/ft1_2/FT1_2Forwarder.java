/*
 * Forwards FT1.2 signals from the simulation to a serial port through an FT1_2OverRS232 transport.
 * getContents builds the panel and a combo whose entry 0 is "NONE", followed by the driver's ports
 * in list order. init restores the baud rate and last port from the workspace properties,
 * connects, and enables the combo. Choosing an entry disconnects and, for any entry but "NONE",
 * connects to the matching port. receiveSignal writes only while connected, and dispose saves baud
 * rate and port back. getContents must run before init, which uses m_driver and m_combo_ports.
 */
package velsato.ise.components.ft1_2;

import velsato.ise.framework.comm.CommException;
import velsato.ise.framework.comm.ft1_2.AbstractFT1_2Adapter;
import velsato.ise.framework.comm.rs232.RS232Driver;
import velsato.ise.framework.comm.rs232.RS232Port;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.ft1_2.FT1_2ACKSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2NullSignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * This is an adapter plugin for sending FT1.2 signals out via serial communication
 * port. It has a size of 150 x 90 pixels and contains one Combo box for selecting the serial port.
 * <p>
 * Received FT1.2 signals are forwarded to the selected serial port. The selected port and the
 * baud rate are stored into the workspace properties.
 */
public class FT1_2Forwarder extends AbstractFT1_2Adapter
{
    private static final int WIDTH = 150;
    private static final int HEIGHT = 90;
    private Combo m_combo_ports;
    private Composite m_composite;
    /**
     * True only when the last connect call succeeded; receiveSignal checks it before every write.
     */
    private boolean m_connected = false;
    private RS232Driver m_driver;
    private Font m_font;
    private FT1_2OverRS232 m_ft1_2OverRS232;
    /**
     * Combo index of the current choice: 0 means "NONE", and an index i above 0 means
     * m_driver.getPorts().get(i - 1).
     */
    private int m_index;
    /**
     * Port last chosen; connect sets it even when the connection failed, so dispose still saves
     * its name for init.
     */
    private RS232Port m_port;
    private Label m_stateLine;
    private Properties m_properties;
    
    /**
     * Constructor
     */
    public FT1_2Forwarder()
    {
        super("FT 1.2 Forwarder");
    }
    
    /**
     * {@inheritDoc}
     */
    public void dispose()
    {
        // Writes the settings init reads back; the port name is kept only while a port is chosen,
        // otherwise it is removed so init starts at "NONE".
        m_properties.putInt("baudrate", m_baudrate);
        if(m_port != null)
        {
            m_properties.put("port", m_port.getName());
            disconnect();            
        }
        else
            m_properties.remove("port");
        m_composite.dispose();
        // The font was created with new in getContents, so it must be released here; disposing the
        // composite does not release it.
        m_font.dispose();
    }
    
    /*
     * Connect to selected serial port
     */
    private void connect(RS232Port port)
    {
        m_connected = m_ft1_2OverRS232.connect(port);
        m_port = port;
    }
    
    /*
     * Disconnect from selected serial port
     */
    private void disconnect()
    {
        // Called before each new connect and from dispose; it resets the state whether or not a
        // connection was open.
        m_ft1_2OverRS232.disconnect();
        m_connected = false;
        m_port = null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Control getContents(Composite parent)
    {
        // Create composite for the control
        m_composite = new Composite(parent, SWT.NONE);
        m_composite.setSize(WIDTH, HEIGHT);
        m_composite.setLocation(m_location);
        m_driver = RS232Driver.getDefaultInstance();
        // Create label with text "FT1.2 Forwarder"
        Label label1 = new Label(m_composite, SWT.NONE);
        label1.setText("FT1.2 Forwarder");
        label1.setBounds(5, 5, 115, 25);
        m_font = new Font(Display.getDefault(), "Verdana", 10, SWT.ITALIC);        
        label1.setFont(m_font);
        // Create combo box with available serial ports
        Label label2 = new Label(m_composite, SWT.NONE);
        label2.setText("Port:");
        label2.setBounds(5, 35, 30, 20);
        m_combo_ports = new Combo(m_composite, SWT.READ_ONLY);
        m_combo_ports.add("NONE");
        m_combo_ports.select(0);
        m_combo_ports.setBounds(50, 35, 95, 20);
        m_combo_ports.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                int index = m_combo_ports.getSelectionIndex();
                // Reselecting the current entry does nothing, so an open connection is not closed
                // and reopened.
                if (index != m_index)
                {
                    m_index = index;
                    disconnect();
                    // Example with two driver ports: entry 2 connects to getPorts().get(1), while
                    // entry 0 leaves the forwarder disconnected.
                    if (index > 0)
                        connect(m_driver.getPorts().get(index - 1));
                }                
            }            
        });
        // Stays disabled until init has created m_ft1_2OverRS232, which the listener's disconnect
        // and connect use.
        m_combo_ports.setEnabled(false);
        // Create label for the state line
        m_stateLine = new Label(m_composite, SWT.BORDER);
        m_stateLine.setBounds(45, 70, 100, 15);
        m_stateLine.setAlignment(SWT.RIGHT);
        // Fill the combo box with available serial ports
        for(RS232Port port: m_driver.getPorts())
            m_combo_ports.add(port.getName());
        return m_composite;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public void init()
    {
        super.init();
        m_properties = m_context.getWorkspaceProperties();
        // Defaults to 19200 baud when no value was stored.
        m_baudrate = m_properties.getInt("baudrate", 19200);
        m_ft1_2OverRS232 = new FT1_2OverRS232(this);
        m_index = 0;
        String port_name = m_properties.get("port", null);
        if(port_name != null)
        {
            for(RS232Port port: m_driver.getPorts())
            {
                if(port_name.equals(port.getName()))
                {
                    m_port = port;
                    break;
                }
                // Counts the ports before the match; a saved name matching the third port stops
                // the loop with m_index 2, which becomes combo index 3 below.
                m_index++;
            }
            // m_index holds the combo index, which is shifted by the "NONE" entry
            if(m_port != null)
            {
                m_index++;
                m_combo_ports.select(m_index);
                connect(m_port);
            }
            else
                m_index = 0;
        }
        // Enabled whether or not a saved port was found, so the user can now pick one.
        m_combo_ports.setEnabled(true);
    }
    
    /**
     * {@inheritDoc}
     */
    public void receiveError(NetStateMessage error)
    {
    }

    /**
     * {@inheritDoc}
     */
    public void receiveSignal(ISignal signal)
    {
        // Forward a received FT1.2 signal to the serial port if connected
        if(signal instanceof FT1_2ACKSignal)
        {
            // A write failure is logged with the port name and not rethrown, so that signal is
            // lost but later signals are still written.
            if(m_connected)
            {
                try
                {
                    // sendACK takes no argument, so none of the received ACK's contents reach the
                    // port.
                    m_ft1_2OverRS232.sendACK();
                }
                catch(CommException e)
                {
                    String message = "FT1.2 Forwarder: " + resourceBundle.getString("port.error.writing")
                                   + " '" + m_port.getName() + "'!";
                    logger.error(message);
                }
            }
        }
        else if(signal instanceof FT1_2DataSignal)
        {
            if(m_connected)
            {
                FT1_2DataSignal data_signal = (FT1_2DataSignal) signal;
                try
                {
                    m_ft1_2OverRS232.sendDataTelegram(data_signal);
                }
                catch(CommException e)
                {
                    String message = "FT1.2 Forwarder: " + resourceBundle.getString("port.error.writing")
                                   + " '" + m_port.getName() + "'!";
                    logger.error(message);
                }
            }
        }
        else if(signal instanceof FT1_2NullSignal)
        {
            // As above, the telegram is written only while connected; a signal of any other type,
            // or null, matches no branch and is ignored.
            if(m_connected)
            {
                FT1_2NullSignal null_signal = (FT1_2NullSignal) signal;
                try
                {
                    m_ft1_2OverRS232.sendNullTelegram(null_signal);
                }
                catch(CommException e)
                {
                    String message = "FT1.2 Forwarder: " + resourceBundle.getString("port.error.writing")
                                   + " '" + m_port.getName() + "'!";
                    logger.error(message);
                }
            }
        }
    }
    
    /**
     * These three methods pass their arguments unchanged to m_sender, sending an ACK, a data
     * telegram with the given control value and bytes, or a null telegram with the given control
     * value.
     */
    protected void sendACK(FT1_2ACKSignal signal)
    {
        m_sender.sendACK(signal);
    }
    
    protected void sendDataTelegram(int control, byte[] data)
    {
        m_sender.sendDataTelegram(control, data);
    }
    
    protected void sendNullTelegram(int control)
    {
        m_sender.sendNullTelegram(control);
    }
}

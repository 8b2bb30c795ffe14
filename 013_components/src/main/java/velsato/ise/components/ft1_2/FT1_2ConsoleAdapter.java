/*
 * Shows received FT1.2 signals in an FT1_2Console and acknowledges data and null telegrams.
 * getContents builds a small panel whose toggle button opens or closes the console and stores that
 * state under the workspace property "open". init then creates the console and, if "open" was
 * stored as true, reopens it and selects the button to match. receiveSignal hands each non-null
 * signal to the console once init has created it, then answers it through m_sender. init reads
 * m_button, so getContents must run before init.
 */
package velsato.ise.components.ft1_2;

import velsato.ise.framework.comm.ft1_2.AbstractFT1_2Adapter;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.ft1_2.AbstractFT1_2Signal;
import velsato.ise.framework.signal.ft1_2.FT1_2ACKSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2NullSignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This is an adapter plugin for displaying an {@link FT1_2Console}. It has a size of
 * 30 x 30 pixels.
 * <p>
 * The console will display all received signals. With a toggle button the {@link FT1_2Console}
 * can be shown or hidden. The last state will be also stored into the workspace properties.
 * Received data and null telegrams are acknowledged.
 */
public class FT1_2ConsoleAdapter extends AbstractFT1_2Adapter
{
    private static final int WIDTH = 30;
    private static final int HEIGHT = 30;
    private Button m_button;
    private Composite m_composite;
    private FT1_2Console m_console;
    private Properties m_properties;
    
    /**
     * Constructor
     */
    public FT1_2ConsoleAdapter()
    {
        super("FT1.2 Console Adapter");
    }
    
    /**
     * {@inheritDoc}
     */
    public void dispose()
    {
        // The null checks let dispose run even when getContents or init never ran, and a composite
        // the parent already disposed is skipped.
        if(m_composite != null && !m_composite.isDisposed())
            m_composite.dispose();
        if(m_console != null)
            m_console.dispose();
    }
    
    /**
     * {@inheritDoc}
     */
    public Control getContents(Composite parent)
    {
        m_composite = new Composite(parent, SWT.NONE);
        m_composite.setSize(WIDTH, HEIGHT);
        m_composite.setLocation(m_location);
        m_button = new Button(m_composite, SWT.TOGGLE);
        // The 20 x 20 button at offset 5 leaves a 5 pixel margin on each side of the 30 x 30
        // panel.
        m_button.setSize(20, 20);
        m_button.setLocation(5, 5);
        m_button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // getSelection gives the toggle state after the click; m_console and m_properties
                // are set only by init, so a click needs init to have run.
                if (m_button.getSelection())
                {
                    m_console.open();
                    m_properties.putBoolean("open", true);
                }    
                else
                {
                    m_console.close();
                    m_properties.putBoolean("open", false);
                }
            }
        });
        return m_composite;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void init()
    {
        super.init();
        m_console = new FT1_2Console("ft1_2_console", m_context);
        m_properties = m_context.getWorkspaceProperties();
        // Defaults to closed when the property was never stored.
        if(m_properties.getBoolean("open", false))
        {
            m_button.setSelection(true);
            m_console.open();
        }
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
        // Send signal to the console
        if(m_console != null && signal != null)
            m_console.addSignal(signal);
        // Acknowledgements are not answered, so an ACK never produces another ACK; a null signal
        // matches neither branch and sends nothing.
        if(!(signal instanceof FT1_2ACKSignal))
        {
            if(signal instanceof FT1_2DataSignal)
            {
                FT1_2DataSignal data_signal = (FT1_2DataSignal) signal;
                // The reply comes from the received telegram's own createACK and goes back through
                // m_sender.
                m_sender.sendACK(data_signal.createACK());
            }
            else if(signal instanceof FT1_2NullSignal)
            {
                FT1_2NullSignal null_signal = (FT1_2NullSignal) signal;
                m_sender.sendACK(null_signal.createACK());
            }
        }
    }    
    
    public void sendSignal(AbstractFT1_2Signal signal)
    {
        // Passes the signal unchanged to m_sender; this method does not add it to the console.
        m_sender.sendSignal(signal);
    }
}

package velsato.ise.components.i2c;

import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.time.StopWatch;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * One pin of a PCA9555. In input mode it takes its level from incoming digital signals, and in
 * output mode it sends its level as a digital signal.
 */
public class PCA9555Channel extends AbstractViewEntity implements ISignalReceiver, ISignalSender
{        
    // The amplitude and offset of an output-signal of the pca9555channel        
    private static final float AMPLITUDE = 5.0f;
    private static final float OFFSET = 0.0f;
    
    // The modes of the pca9555channel
    public static final int INPUT = 4;
    /**
     * PULLUP and PUSHPULL share the values of INPUT and OUTPUT, so a stored mode cannot tell them
     * apart.
     */
    public static final int PULLUP = 4;

    public static final int OUTPUT = 6;
    public static final int PUSHPULL = 6;    
    
    // The current signal
    private ISignal m_currentSignal = null;

    // The mode of the channel
    private int m_mode;
    
    // The marker, whether to receive or send a signal
    private boolean m_receiving = true;

    // The state(high or low) of the channel
    private boolean m_state;
    
    
    /**
     * The default constructor of the class.<br>
     */
    public PCA9555Channel()
    {
        super("PCA9555 I/O Channel");
    }
    
    /**
     * This method converts the boolean-state into the
     * digital state of a signal.<br>
     * 
     */
   private int bool2digital(boolean bool)
   {
       // High is sent as 255 and low as 0, and digital2bool reads both back.
       if(bool)
           return 255;
       else
           return 0;
   }
   
   /**
    * This method converts the digital state of a signal
    * into a boolean-state.<br>
    * 
    */
    private boolean digital2bool(int digital)
    {
        boolean bool = false;
        
        // 255 and -1 read as high. Every other value, including levels between 0 and 255, reads as
        // low.
        switch(digital)
        {
            case 0:
                bool = false;
                
                break;
            case 255:
                bool = true;
                
                break;
            case -1:
                bool = true;
                
                break;
        }
        
        return bool;
    }
    
    /** 
     * This method overrides the inherited
     * AbstractViewEntity.dispose method.<br>
     */
    @Override
    public void dispose()
    {
        // do nothing
    }
    
    /** 
     * This method overrides the inherited
     * AbstractViewEntity.getContents method.<br>
     * 
     * @return org.eclipse.swt.widgets.Control    
     * 
     * @param composite org.eclipse.swt.widgets.Composite
     */
    @Override
    public Control getContents(Composite composite)
    {
        return null;
    }
   
    /** 
     * This method returns the current signal.<br>
     * 
     * @return velsato.ise.framework.signal.ISignal
     */
    public ISignal getCurrentSignal()
    {
        return m_currentSignal;
    }
    
    /** 
     * This method returns the pca9555channel's mode.<br>
     * 
     * @return int
     */
    public int getMode()
    {
        return m_mode;
    }
    
    /** 
     * This method returns the pca9555channel's state.<br>
     * 
     * @return boolean
     */
    public boolean getState()
    {
        return m_state;
    }
    
    /** 
     * This method overrides the inherited AbstractViewEntity.init
     * method.<br>
     */
    @Override
    public void init()
    {
        // do nothing
    }
   
    /** 
     * This method handles a network error.<br>
     * 
     * @param error velsato.ise.framework.net.NetStateMessage
     */
    @Override
    public void receiveError(NetStateMessage error)
    {
        // do nothing
    }

   /** 
    * This method overrides the inherited
    * ISignalReceiver.receiveSignal method.<br>
    * 
    * @param signal velsato.ise.framework.signal.ISignal
    */
    @Override
    public void receiveSignal(ISignal signal)
    {        
        // Incoming signals are ignored in output mode. A null signal sets the channel low, and
        // signals that are not a DigitalSignal leave the state unchanged.
        if(m_receiving)
        {
            // process the incoming signal
            if(signal == null)
            {
                m_state = false;
            }
            else if(signal instanceof DigitalSignal)
            {
                DigitalSignal digitalSignal = (DigitalSignal) signal;

                // set the state of the channel
                m_state = digital2bool(digitalSignal.getState());
            }
        }
    }
   
   /**
    * This method sends an outgoing signal depending on
    * the pca9555channel's state.<br>
    * 
    */
   private void sendSignal()
   {
       // Only an output pin sends. The timestamp comes from StopWatch, with amplitude 5.0 and
       // offset 0.
       if(!m_receiving)
       {
           DigitalSignal outgoingSignal = new DigitalSignal(StopWatch.getElapsedTime(), 
                                                            AMPLITUDE, OFFSET, bool2digital(m_state));

           sendSignal(outgoingSignal);
       }
   }
   
   /**
    * This method overrides the inherited ISignalSender.sendSignal
    * method.<br>
    * 
    * @param signal velsato.ise.framework.signal.ISignal
    */
   @Override
   public void sendSignal(ISignal signal)
   {
       // Without a network the signal is dropped, and m_currentSignal keeps its previous value.
       if(m_net != null)
       {
           // set the current signal
           m_currentSignal = signal;

           // send the signal to the network
           m_net.sendSignal(signal, this);
       }
   }
   
   /**
    * This method sets the channel's mode.<br>
    * 
    * @param mode int, the mode to be set
    */
   public void setMode(int mode)
   {
       // Every mode other than INPUT switches the pin to sending. The mode change itself sends
       // nothing; the level goes out only with the next setState. Until setMode is called the pin
       // receives, even though m_mode is 0.
       m_mode = mode;
       
       if(m_mode == INPUT)
           m_receiving = true;
       else   
           m_receiving = false;
   }
   
    /**
     * This method overrides the inherited
     * AbstractViewEntity.setProperty method.<br>
     * 
     * @param key java.lang.String
     * @param value java.lang.String
     */
    @Override
    public void setProperty(String key, String value)
    {
        // do nothing
    }
   
   /**
    * This method sets the channel's state.<br>
    * 
    * @param state boolean, the state to be set
    */
    public void setState(boolean state)
    {
        // The state is stored in either mode but is sent only in output mode.
        m_state = state;
        
        // send the current signal
        sendSignal();
    }
}

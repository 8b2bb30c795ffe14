/*
 * Simulated EIA 709 device that links the simulator's signal network to an Eia709Node. Incoming
 * signals go into a queue through receiveSignal, and poll hands them out one at a time as maps.
 * Outgoing maps from sendMessage are turned into network variable signals and sent. setProperty
 * fills the address fields that init reads, so properties must be set before init.
 */
package velsato.ise.framework.comm.eia709;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.eia709.Eia709NvSignal;
import velsato.ise.framework.signal.eia709.Eia709Signal;

public abstract class AbstractEia709Device extends AbstractViewEntity implements IEia709Bus, 
        IEia709Controllet, INetworkVariableListener, ISignalReceiver, ISignalSender {

    /**
     * FIFO of received signals: receiveSignal appends and poll removes index 0, both under this
     * object's monitor.
     */
    private List signalQueue;
    private boolean running = true;
    
    // currently sent/received signal
    private Eia709Signal currentSignal;
    public byte[] m_domain;
    
    public byte[] m_neuronId;
    public Eia709Node m_node;
    public int m_nodeNo;
    public int m_subnet;
    
    public AbstractEia709Device(String name) {
        super(name);
        signalQueue = new Vector(10);
    }
    
    public ISignal getCurrentSignal() {
        return currentSignal;
    }
    
    public byte[] getProgramName() {
        return new byte[] { 0x47, 0x45, 0x4e, 0x45, 0x52, 0x49, 0x43, 0x30 };
    }
    
    /**
     * Clears running first, then wakes every thread waiting in poll so it sees the flag and
     * returns null.
     */
    public void cleanUp() {
        running = false;
        
        synchronized(this) {
            notifyAll();
        }
    }

    public void init() {        
        m_node = new Eia709Node(m_neuronId, this);
        m_node.setNodeAddress(m_domain, m_subnet, m_nodeNo);
        m_node.setControllet(this);
        m_node.start();     
    }
    
    /**
     * Loops on wait until a signal is queued or cleanUp runs, so a wakeup with an empty queue
     * waits again. Returns null when stopped or interrupted; otherwise the oldest signal as a map.
     */
    public synchronized Map poll() {
        try {
            while (running && signalQueue.size() == 0) {
                wait();
            }

            if (!running)
                return null;
            
            Eia709Signal signal = (Eia709Signal) signalQueue.remove(0);  
            return signal.toMap();
        }
        catch (InterruptedException e) {
            return null;
        }
    }

    public void receiveError(NetStateMessage msg) {
    }
    
    /**
     * A null signal still overwrites currentSignal, but it is neither queued nor wakes anyone.
     */
    public void receiveSignal(ISignal signal) {
        currentSignal = (Eia709Signal) signal;
        
        if (signal != null) {
            synchronized (this) {
                signalQueue.add((Eia709Signal) signal);
                notifyAll();
            }
        }
    }

    /**
     * A map without an application code throws on unboxing. Only APPLICATION_CODE_NV (1) is sent;
     * a map from Eia709Message.toMap carries 0 and is dropped.
     */
    public void sendMessage(Map values) {
        int code = ((Integer) values.get(Eia709Message.TAG_APPLICATION_CODE)).intValue();
        
        if (code == Eia709Message.APPLICATION_CODE_NV) {
            Eia709Signal signal = new Eia709NvSignal(values);
            sendSignal(signal);
        }
    }
    
    public void sendSignal(ISignal signal) {
        currentSignal = (Eia709Signal) signal;
        m_net.sendSignal(signal, this);
    }
    
    /**
     * Unknown keys are ignored; SUBNET and NODE throw NumberFormatException on non-numeric text.
     */
    public void setProperty(String key, String value) {
        if (key.equals("NEURONID")) {
            m_neuronId = value.getBytes();
            return;
        }
        
        if (key.equals("DOMAIN")) {
            m_domain= value.getBytes();
            return;
        }
        
        if (key.equals("SUBNET")) {
            m_subnet= Integer.parseInt(value);
            return;
        }
        
        if (key.equals("NODE")) {
            m_nodeNo = Integer.parseInt(value);
            return;
        }
    }

    public void start() {
    }
    
    public void stop() {
    }

}

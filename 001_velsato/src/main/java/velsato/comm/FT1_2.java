package velsato.comm;

import java.io.IOException;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.comm.FT1_2_RXD;
import velsato.ise.arch.jcvm.component.comm.FT1_2_TXD;

/**
 *  The FT1.2 class implements the transport layer encoding and decoding according to 
 *  the EN 870-5-1 specification. It provides API's to send/receive FT1.2 UDAT's 
 *  Every instance of class FT1.2 has an associated transceiver pair (RXD/TXD).
 */


public class FT1_2 implements Runnable {

    //API constants
    public static final int DIRECTION_A2B = 1;
    public static final int DIRECTION_B2A = 0;

    private FT1_2_TXD m_txd;
    private FT1_2_RXD m_rxd;

    public int count_receive_success=0;
    public int count_receive_failed=0;
    public int count_receive_lost=0;

    public int count_send_success=0;
    public int count_send_failed=0;

    private FT1_2EventListener m_eventlistener;

    /** Serial channel id */
    private int m_port=0;


    /**
     * Creates a FT1.2 Stream Connection on port 1, direction A2B, 125 kBaud.
     */

    public FT1_2() throws IOException {
        this(1, DIRECTION_A2B, 125000, UART.PARAMS_PARITY_EVEN);
    }

    public FT1_2(int channelid, int direction, int baudrate, int params) throws IOException {
        // Direction is checked before any port bit is set. Any value other than DIRECTION_A2B or
        // DIRECTION_B2A throws IllegalArgumentException and reserves nothing.
        switch(direction) {
        case DIRECTION_A2B:
        case DIRECTION_B2A:
            if(channelid < 0 || channelid > UART.COMM_UART_NUMBER_OF_PORTS) {
                throw new IOException("given port "+Integer.toString(channelid)+" not valid!");
            }

            // The bit in UART.m_openports is shared with UART, so a channel held by a UART or
            // another FT1_2 cannot be opened here until its owner's close() clears it.
            if(0 != (1 << channelid & UART.m_openports)) {
                throw new IOException("port in use!");
            } else {
                UART.m_openports |= 1 << channelid;
            }

            m_port = channelid;
            // Initialize transceiver
            m_rxd = (FT1_2_RXD) APIMapper.getInstance().getModelEntity("velsato.comm.FT1_2:RXD");
            m_txd = (FT1_2_TXD) APIMapper.getInstance().getModelEntity("velsato.comm.FT1_2:TXD");

            m_rxd.setBaudrate(baudrate);
            m_txd.setBaudrate(baudrate);

            m_txd.setDirection(direction);

            // Each transceiver gets a reference to the other, linking the pair in both directions.
            m_rxd.setFT1_2_TXD(m_txd);
            m_txd.setFT1_2_RXD(m_rxd);
            break;
        default:
            throw new IllegalArgumentException("illegal direction given!");

        }
    }

    /**
     * Sends data to the link layer
     */
    public void sendUDAT(byte[] message, int offset, int length) throws java.io.IOException {
        byte []txBuffer = new byte[length];
        System.arraycopy(message, offset, txBuffer, 0, length);
        if(!m_txd.sendDataTelegram(txBuffer)) {
            throw new IOException();
        }
    }

    public void sendRESET() throws java.io.IOException {
        if(!m_txd.sendNullTelegram(0)) {
            throw new IOException();
        }
    }

    public void setListener(FT1_2EventListener eventlisterner) {
        m_eventlistener = eventlisterner;
        // A producer thread starts only for a non-null listener while none is running. Replacing a
        // listener reuses the running thread, and null lets it end.
        if(null != eventlisterner && ! m_alive) {
            Thread producer = new Thread(this);
            producer.setName("FT1.2EventProducer");
            m_alive = true;
            producer.start();
        }
    }

    private boolean m_alive = false;

    /** Polling method - waits for a message to arrive */
    public byte[] getIncomingUDat() throws IOException {
        //TODO: optimize polling strategy
        final int TIMEOUT = 100;

        byte []message = null;
        // Data already received is returned even when no producer runs. Only an empty receiver
        // with no producer throws. Polling is every 100 ms, and interrupts are ignored.
        while(null == (message = m_rxd.getData())) {
            if(!m_alive) {
                throw new IOException("port closed!");
            }

            try {
                Thread.sleep(TIMEOUT);
            } catch(InterruptedException e) {
            }
        }

        return message;
    }

    /** Default timeout until close() after receiving the last character if the message was incomplete due to the 5.3.1-options */
    public synchronized void setTimeOut(int timeInMilliseconds) {
        m_txd.setTimeOut(timeInMilliseconds);
    }

    /**
     * waiting time after the geschützter Leerlaufzeitraum between the stop bit 
     * and the next start bit to avoid inter character synchronization problems at the other station  
     */
    public synchronized void setCharacterGuardTime(int bits) {
        m_txd.setCharacterGuardTime(bits);
    }

    /**
     * Clears the port's bit, so calling it again leaves the port free. A running producer ends
     * only after its pending wait returns a telegram.
     */
    public void close() { 
        /** shutdown port */
        m_txd.close();

        // mark port as free
        UART.m_openports &= ~(1 << m_port); 
        // clean up internal variables
        m_eventlistener = null;
    }

    /**
    * Delivers incoming UDAT's to the registered listener until it is removed.
    **/
    public void run() {
        m_alive = true;
        try {
            while(null != m_eventlistener) {
                // This wait may be long. The listener is checked again afterwards because close()
                // or setListener(null) can clear it in the meantime.
                byte[] data = getIncomingUDat();
                // The listener is read once so a concurrent change of m_eventlistener cannot cause an NPE.
                FT1_2EventListener listener = m_eventlistener;
                if(null != listener) {
                    listener.onIncomingUDAT(data);
                }
            }
        } catch(IOException e) {
        }
        // Cleared on every exit, including after an IOException, so a later setListener can start
        // a new producer.
        m_alive = false;
    }

}

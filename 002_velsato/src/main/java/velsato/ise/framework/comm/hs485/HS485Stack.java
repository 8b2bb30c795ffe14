package velsato.ise.framework.comm.hs485;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * HS485 link layer of a simulated device. A node's message goes out as a message datagram with
 * the node as sender; the node addressed answers with an ack datagram whose receive sequence is
 * the message's send sequence, and whose data is the answer of its message listener. Messages to
 * the broadcast address FF FF FF FF are handed to every node and get no ack.
 */
public class HS485Stack implements IHS485Stack {

    /** Broadcast-Adresse */
    public static final byte[] BROADCAST_ADDRESS = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};

    /** Wartezeit auf das Ack (ms) */
    public static final long ACK_TIMEOUT = 500;

    private final IHS485DataSender sender;

    /** registered nodes by address */
    private final Map nodes = new Hashtable();

    /** one message waits for its ack at a time */
    private final Object sendLock = new Object();

    private int sendSequence = 0;

    /** sender address and send sequence of the message waiting for its ack, or null */
    private byte[] pendingAddress;
    private int pendingSequence;
    private HS485Data ack;

    /**
     * @param sender puts the datagrams of this stack on the bus
     */
    public HS485Stack(IHS485DataSender sender) {
        this.sender = sender;
    }

    private static String key(byte[] address) {
        return Arrays.toString(address);
    }

    public void registerNode(byte[] address, HS485Node node) {
        nodes.put(key(address), node);
    }

    public void unregisterNode(byte[] address) {
        nodes.remove(key(address));
    }

    public byte[] send(byte[] src, byte[] dst, byte[] data) {
        boolean broadcast = Arrays.equals(dst, BROADCAST_ADDRESS);
        synchronized (sendLock) {
            HS485Data message;
            synchronized (this) {
                sendSequence = (sendSequence + 1) & 0x03;
                HS485ControlByte ctrl = new HS485ControlByte(HS485ControlByte.TYPE_MESSAGE, false, true, true, 0,
                        sendSequence, 0);
                message = new HS485Data(ctrl.getByte(), dst, src, data);
                // Set before sending: the ack may come back on this thread while sendData runs.
                pendingAddress = broadcast ? null : src;
                pendingSequence = sendSequence;
                ack = null;
            }
            sender.sendData(message);
            if (broadcast) {
                return null;
            }
            synchronized (this) {
                long end = System.currentTimeMillis() + ACK_TIMEOUT;
                long left;
                while ((ack == null) && ((left = end - System.currentTimeMillis()) > 0)) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                pendingAddress = null;
                return (ack == null) ? null : ack.getDatagramBytes(HS485Data.STARTBYTE_BUS);
            }
        }
    }

    public void receiveData(HS485Data data) {
        HS485ControlByte ctrl = data.getControlByte();
        byte[] target = data.getTargetAddress();

        if (ctrl.type == HS485ControlByte.TYPE_ACK) {
            synchronized (this) {
                if ((pendingAddress != null) && Arrays.equals(target, pendingAddress)
                        && (ctrl.receiveSequence == pendingSequence)) {
                    ack = data;
                    notifyAll();
                }
            }
        } else if (ctrl.type == HS485ControlByte.TYPE_MESSAGE) {
            if (Arrays.equals(target, BROADCAST_ADDRESS)) {
                for (Iterator it = new ArrayList(nodes.values()).iterator(); it.hasNext();) {
                    ((HS485Node) it.next()).receiveBroadcastMessage(data.getData());
                }
            } else {
                HS485Node node = (HS485Node) nodes.get(key(target));
                if (node != null) {
                    byte[] answer = node.receiveMessage(data.getData());
                    // Without a sender address there is nobody to acknowledge.
                    if (ctrl.hasSenderAddress) {
                        HS485ControlByte ackCtrl = new HS485ControlByte(HS485ControlByte.TYPE_ACK, false, true, true,
                                ctrl.sendSequence, 0, 0);
                        sender.sendData(new HS485Data(ackCtrl.getByte(), data.getSourceAddress(), target,
                                (answer != null) ? answer : new byte[0]));
                    }
                }
            }
        }
    }
}

package velsato.ise.framework.comm.hs485;

/**
 * Ein HS485-Knoten, der sich unter seiner Adresse bei einem
 * {@link velsato.ise.framework.comm.hs485.IHS485Stack} registriert.
 */
public class HS485Node {
    /** Listener, dem eingehende Nachrichten mitgeteilt werden */
    private IHS485MessageListener messageListener;

    /** 4-Byte-Adresse des Knotens */
    public final byte[] nodeAddress;

    /** Der zugrunde liegende Stack */
    private IHS485Stack stack;

    /**
     * Erzeugt einen neuen Knoten.
     * @param nodeAddress Die Adresse des Knotens
     * @param stack Der zugrundeliegende Stack
     */
    public HS485Node(byte[] nodeAddress, IHS485Stack stack) {
        // The address is checked before registering, so an invalid address never reaches the
        // stack. stack must not be null.
        if (null == nodeAddress) {
            throw new NullPointerException();
        }

        if (4 != nodeAddress.length) {
            throw new IllegalArgumentException();
        }

        // The caller's array is kept, not copied. close passes the same array to unregisterNode.
        this.nodeAddress = nodeAddress;
        this.stack = stack;
        // Registration happens inside the constructor. The stack can deliver to this node before a
        // listener is set.
        this.stack.registerNode(nodeAddress, this);
    }

    /**
     * Sendet eine Acknowledged Message.
     * @param dst Empfänger der Nachricht (Unicast)
     * @param data Nutzdaten
     * @return Antwort des Stacks
     */
    public byte[] send(byte[] dst, byte[] data) {
        return stack.send(nodeAddress, dst, data);
    }

    /**
     * Setzt den MessageListener
     * @param messageListener Der Listener
     */
    public void setMessageListener(IHS485MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Leitet eingehende acknowledged Nachrichten an den Listener weiter.
     * Die Implementierung wird durch den Stack genutzt.
     * @param data
     * Nutzdaten der Nachricht
     * @return
     * Byte-Array mit Antwort oder null
     */
    public byte[] receiveMessage(byte[] data) {
        // Without a listener, an acknowledged message gets a null answer and a broadcast is
        // dropped.
        if (null != messageListener) {
            return messageListener.receiveMessage(data);
        }
        else {
            return null;
        }
    }

    /**
     * Leitet eingehende unacknowledged broadcast-Nachrichten an den Listener weiter.
     * Die Implementierung wird durch den Stack genutzt.
     * @param data
     * Nutzdaten der Nachricht
     */
    public void receiveBroadcastMessage(byte[] data) {
        if (null != messageListener) {
            messageListener.receiveBroadcastMessage(data);
        }
    }

    /**
     * Meldet den Knoten beim Stack ab.
     */
    public void close() {
        stack.unregisterNode(nodeAddress);
    }
}

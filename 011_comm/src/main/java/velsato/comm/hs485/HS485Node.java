/*
 * Adapts a framework HS485 node, bound to the stack of the bus found in the model, to an API built
 * on DatagramBuffer. Incoming messages reach the listener as byte arrays, are copied into fresh
 * buffers one byte larger than the message, and are handed to the subclass's receiveMessage or
 * receiveBroadcastMessage. A reply buffer is turned back into its written bytes. Outgoing calls go
 * the other way, and the command helpers build short command arrays, send them and reduce the
 * answer to a status code or a state byte.
 */
package velsato.comm.hs485;

import velsato.comm.nio.AbstractBuffer;
import velsato.comm.nio.DatagramBuffer;
import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.framework.comm.hs485.IHS485MessageListener;

public abstract class HS485Node {
    /**
     * The framework node does all sending and receiving; send, the command helpers and close all
     * delegate to it.
     */
    private velsato.ise.framework.comm.hs485.HS485Node m_node;
    
    public HS485Node(byte[] nodeId) {
       // The bus is looked up under the key "velsato.comm.hs485". The cast throws
       // ClassCastException if that entity has another type.
       velsato.ise.arch.jcvm.component.comm.hs485.HS485Bus bus = 
           (velsato.ise.arch.jcvm.component.comm.hs485.HS485Bus)
           APIMapper.getInstance().getModelEntity("velsato.comm.hs485");
                
       m_node = new velsato.ise.framework.comm.hs485.HS485Node(
           nodeId,
           bus.getStack());
       
       // The framework calls this listener; each message is copied into its own buffer before the
       // subclass sees it.
       m_node.setMessageListener(new IHS485MessageListener() {
           public void receiveBroadcastMessage(byte[] message) {
               DatagramBuffer db = new DatagramBuffer(message.length+1,AbstractBuffer.ENCODING_BIG_ENDIAN);
               db.put(message, 0, message.length);
               HS485Node.this.receiveBroadcastMessage(db);
           }
           // A null reply buffer from the subclass is passed on to the framework as null, not as
           // an empty array.
           public byte[] receiveMessage(byte[] message) {
               DatagramBuffer db = new DatagramBuffer(message.length+1,AbstractBuffer.ENCODING_BIG_ENDIAN);
               db.put(message, 0, message.length);
               db = HS485Node.this.receiveMessage(db);
               if(db != null)                   
                   return getWrittenBytes(db);
               return null;
           }
       });
    }
    
    /**
     * Only bytes 0 up to the buffer's position are sent, and the result is null when the framework
     * node returns null.
     */
    public DatagramBuffer send(byte[] destination, DatagramBuffer datagramBuffer) {
        return send(destination, getWrittenBytes(datagramBuffer));
    }
    
    /**
     * The bytes put into the buffer, from 0 up to its position: the inverse of the conversions
     * above, which put a byte array at 0.
     */
    private static byte[] getWrittenBytes(DatagramBuffer db) {
        byte[] bytes = new byte[db.position()];
        db.get(0, bytes, 0, bytes.length);
        return bytes;
    }
    
    private DatagramBuffer send(byte[] destination, byte[] data) {
        byte[] result = m_node.send(destination, data);
        if(result == null)
            return null;
        
        DatagramBuffer db = new DatagramBuffer(result.length+1,AbstractBuffer.ENCODING_BIG_ENDIAN);
        db.put(result, 0, result.length);
        return db;
    }
    
    /**
     * Receive message.
     * 
     * @param datagramBuffer
     *            the datagram buffer
     * @return message response or <code>null</code> (if no message is available)
     */
    public abstract DatagramBuffer receiveMessage(DatagramBuffer datagramBuffer);
    
    /**
     * Receive broadcast message.
     * 
     * @param datagramBuffer
     *            the datagram buffer
     */
    public abstract void receiveBroadcastMessage(DatagramBuffer datagramBuffer);
    
    /**
     * Sends command byte 75 followed by input, actor and event, and returns -1 when no response
     * arrives and 0 otherwise, without looking at the response bytes.
     */
    public int sendKeyEvent(byte[] addrReceiver, byte nmbSensorInput, byte nmbTargetActor, byte event) {                
        byte[] cmd = new byte[4];
        cmd[0] = 75;
        cmd[1] = nmbSensorInput;
        cmd[2] = nmbTargetActor;
        cmd[3] = event;
        
        byte[] response = m_node.send(addrReceiver, cmd);
        if(response == null)
            return -1;
        
        return 0;        
    }
    
    public int getActorState(byte[] addrReceiver, byte nmbActor) {
        byte[] cmd = new byte[2];
        cmd[0] = HS485Datagram.CMD_STATE_GET;
        cmd[1] = nmbActor;
        
        byte[] response = m_node.send(addrReceiver, cmd);
        if(response == null)
            return -1;
        
        DatagramBuffer db = new DatagramBuffer(response.length+1, AbstractBuffer.ENCODING_BIG_ENDIAN);
        db.put(response, 0, response.length);
        
        // The response is read as a full frame, so getOffsetUDat throws Error unless its first
        // byte is TYPE_STANDARD; with bit B set, U_DAT starts at 11 and the state is byte 12.
        HS485Datagram responseDatagram = new HS485Datagram(db);
        if(null == responseDatagram) {
            return -2;
        }
        
        final int offsetUDat = responseDatagram.getOffsetUDat();
        
        // U_DAT[0]
        final byte u_req = responseDatagram.datagram.get(offsetUDat);
        
        // U_DAT[1]
        final byte state = responseDatagram.datagram.get(offsetUDat + 1);
        
        // The state byte is sign-extended, so 0xC8 is returned as -56.
        return state; 
    }    
    
    /**
     * Same shape as sendKeyEvent but with CMD_STATE_SET: any non-null response gives 0, and null
     * gives -1.
     */
    public int setActorState(byte[] addrReceiver, byte nmbSensorInput, byte nmbTargetActor, byte action) {
        byte[] cmd = new byte[4];
        cmd[0] = HS485Datagram.CMD_STATE_SET;
        cmd[1] = nmbSensorInput;
        cmd[2] = nmbTargetActor;        
        cmd[3] = action;
        
        byte[] response = m_node.send(addrReceiver, cmd);
        if(response == null)
            return -1;
                
        return 0;        
    }
    
    public void close() {
        this.m_node.close();
    }
    
}

/*
 * Fixed-capacity byte buffer over a zero-filled array, with position 0 and limit equal to
 * capacity; capacity 0 throws.
 */
package velsato.comm.nio;

public class DatagramBuffer extends AbstractBuffer {    

    public DatagramBuffer(final int capacity, int encoding) {
        super(capacity, capacity, 0, 0, encoding, false);        
        this.m_buffer = new byte[capacity];
    }
    
    DatagramBuffer(final int capacity, int encoding, final boolean readonly) {
        super(capacity, capacity, 0, 0, encoding, readonly);
    }   
}

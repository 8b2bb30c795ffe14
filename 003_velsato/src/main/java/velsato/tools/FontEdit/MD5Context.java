/*
 * Holds the running state of an MD5 digest: a 64-byte block buffer, four 32-bit state words that
 * start at fixed constants, and the count of bytes processed. The copy constructor duplicates the
 * arrays element by element, so the two contexts update independently.
 */
package velsato.tools.FontEdit;

public final class MD5Context
{
    public byte[] buffer;
    
    public int[] state;
    
    public long byteCount;
    
    public MD5Context() {
        this.buffer = new byte[64];
        this.byteCount = 0L;
        this.state = new int[4];
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
    }
    
    // copies buffer, state and byte count of another context
    public MD5Context(MD5Context context) {
        this();
        for (int i = 0; i < this.buffer.length; i++) {
            this.buffer[i] = context.buffer[i];
        }
        for (int i = 0; i < this.state.length; i++) {
            this.state[i] = context.state[i];
        }
        this.byteCount = context.byteCount;
    }
}

/*
 * Holds mutable digest state: four int words, a long count and a 64-byte buffer, all public. The
 * copy constructor copies the arrays element by element, so copy and source can advance
 * independently.
 */
package velsato.editor;

public final class Md5Context {

    public int[] state;
    public long count;
    public byte[] buffer = new byte[64];

    public Md5Context() {
        count = 0L;
        state = new int[4];

        // load magic constants
        state[0] = 0x67452301;
        state[1] = -271733879;
        state[2] = -1732584194;
        state[3] = 0x10325476;
    }

    public Md5Context(Md5Context ctx) {
        this();

        // clone the context
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = ctx.buffer[i];
        }

        for (int i = 0; i < state.length; i++) {
            state[i] = ctx.state[i];
        }

        count = ctx.count;
    }

}

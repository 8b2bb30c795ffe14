/*
 * Holds the working state of a block digest: four 32-bit state words, a 64-byte block buffer and a
 * running count. The copy constructor makes an independent copy.
 */
package velsato.ide;

public final class DigestState {

  public int[] state;
  public long count;
  public byte[] buffer;

  
  public DigestState() {
    this.buffer = new byte[64];
    this.count = 0; // 64 bit word
    this.state = new int[4];
    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
  }
  
  
  public DigestState( final DigestState clone ) {
    this();
    // this() has already made fresh arrays, so copying element by element keeps the two states
    // separate.
    for( int i = 0; i < buffer.length; i++ ) {
      buffer[ i ] = clone.buffer[ i ];
    }
    for( int i = 0; i < state.length; i++ ) {
      state[ i ] = clone.state[ i ];
    }
    this.count = clone.count; 
  }


}

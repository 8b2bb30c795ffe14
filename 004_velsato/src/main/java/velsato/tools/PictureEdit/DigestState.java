package velsato.tools.PictureEdit;

public final class DigestState {
	/** Working storage for data digestion. */
	public int[] state;
	/** Input buffer. */
	public byte[] buffer;
	/** Stream position. */
	public long count;

	/**
	 * Starts with an empty 64-byte buffer, a zero stream position and four fixed initial state
	 * words.
	 */
	public DigestState() {
		buffer = new byte[64];
		count = 0;
		state = new int[4];
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}

	/** Copy constructor. Makes a new digest state holding a copy of the
	* buffer, state words and stream position of the provided state.
	* 
	* @param other other digest state to use as basis for new state
	*/
	public DigestState(DigestState other) {
		this();
		
		// copy data from basis state
		for(int i = 0; i < buffer.length; i++)
			buffer[i] = other.buffer[i];
			
		// Copies element by element into the arrays made by this(), so the new state shares no
		// arrays with the basis state.
		for(int i = 0; i < state.length; i++)
			state[i] = other.state[i];
			
		count = other.count;
	}
}

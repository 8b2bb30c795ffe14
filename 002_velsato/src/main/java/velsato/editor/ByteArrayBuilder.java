package velsato.editor;

/**
 * Growing byte buffer of the HTTP parser and writers: bytes are appended at the end, and lines or
 * chunks are taken from the front. bytes always holds exactly the buffered bytes.
 */
public final class ByteArrayBuilder {

	public byte[] bytes = new byte[0];

	public final void append(byte[] data) {
		byte[] grown = new byte[bytes.length + data.length];
		System.arraycopy(bytes, 0, grown, 0, bytes.length);
		System.arraycopy(data, 0, grown, bytes.length, data.length);
		bytes = grown;
	}

	public final boolean hasContent() {
		return bytes.length > 0;
	}

	public final void clear() {
		bytes = new byte[0];
	}

	/**
	 * Drops the first count bytes, or all of them when fewer are buffered.
	 */
	public final void skip(int count) {
		count = Math.min(count, bytes.length);
		byte[] rest = new byte[bytes.length - count];
		System.arraycopy(bytes, count, rest, 0, rest.length);
		bytes = rest;
	}

	/**
	 * Returns the bytes before the first CR LF without removing anything, or null when the buffer
	 * holds no CR LF.
	 */
	public final byte[] readChunk() {
		int end = indexOfCrlf();
		if (end < 0) {
			return null;
		}
		byte[] chunk = new byte[end];
		System.arraycopy(bytes, 0, chunk, 0, end);
		return chunk;
	}

	/**
	 * Removes the first line with its CR LF and returns it without the CR LF; an empty line gives
	 * an empty array. Returns null, removing nothing, while no complete line is buffered.
	 */
	public final byte[] readLine() {
		byte[] line = readChunk();
		if (line != null) {
			skip(line.length + 2);
		}
		return line;
	}

	private int indexOfCrlf() {
		for (int i = 0; i + 1 < bytes.length; i++) {
			if (bytes[i] == 13 && bytes[i + 1] == 10) {
				return i;
			}
		}
		return -1;
	}
}

package velsato.tools.FontEdit;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Abstract base class for writers producing XML as byte based output.
 */
public abstract class XmlByteWriter extends AbstractXmlWriter {
	/**
	 * Pre-encoded ASCII byte forms of the XML entities and CDATA delimiters, so they can be copied
	 * into the byte buffer without a charset conversion.
	 */
	public static final byte [] QUOT_ENTITY = new byte [] {'&', 'q', 'u', 'o', 't', ';'};
	public static final byte [] AMP_ENTITY  = new byte [] {'&', 'a', 'm', 'p', ';'};
	public static final byte [] GT_ENTITY   = new byte [] {'&', 'g', 't', ';'};
	public static final byte [] LT_ENTITY   = new byte [] {'&', 'l', 't', ';'};
	public static final byte [] CDATA_START = new byte [] {'<', '!', '[', 'C', 'D', 'A', 'T', 'A', '['};
	public static final byte [] CDATA_END   = new byte [] {']', ']', '>'};

	/** The encoding used by the output byte stream. */
	private final String encoding;
	/** The output stream where the data is sent. */
	private OutputStream output;
	
	/** Buffer used for collecting output before writing it. */
	public byte [] buffer;
	/** The current size of the buffer. */
	public int bufferPos;
		
	/** Byte representation of the namespace prefix strings. */
	public byte [][] prefixes;
	/** Additional namespace prefix definitions being re-defined. */
	public byte [][][] extraPrefixes;
	
	/** Enables elements to be separated with a fill sequence if set. */
	private boolean fillEnabled;
	/** The number of bytes in the prefix part of the fill sequence. */
	private int fillPrefixLength;
	/** The length of the fill contribution for one tab level. */
	private int fillUnit;
	/** Sequence consisting of prefix followed by repeated fill characters. */
	private byte [] fillPattern;

	/** Creates a writer using namespaces from <code>nsUris</code>. */
	public XmlByteWriter(String encoding, String [] nsUris) {
		super(nsUris);
		this.encoding = encoding;
		prefixes = new byte [nsUris.length][];
		// Starting capacity only; ensureCapacity replaces the buffer when a single write needs
		// more room.
		buffer = new byte [2048];
	}

	/** Sets the destination stream where the data is written. */
	public final void setOutput(OutputStream out) {
		try {
			// Pending bytes go to the old stream, which is then closed. Failures are ignored so
			// that the switch to the new stream always happens.
			flushOutput(); // send off already produced data
		} catch (IOException e) {
			// ignored
		}
		output = out;
		reset(); // initialize for a new stream
	}

	/** Specifies the way white-space is inserted into the produced XML data. */
	public final void configureFill(
		int tabSize, String prefix, char fillCharacter
	) {
		// A negative tab size turns the fill sequence off.
		if (tabSize >= 0) {
			try {
				if (prefix == null) {prefix = "\n";}
				fillEnabled = true;
				byte [] newline = prefix.getBytes(encoding);
				fillPrefixLength = newline.length;
				byte [] fillText = new String(new char[] {fillCharacter}).getBytes(encoding);
				fillUnit = tabSize * fillText.length;
				// The pattern is precomputed for 10 tab levels and writeIndent extends it for
				// deeper ones. Example: prefix "\n" (1 byte), tabSize 2 and a space fill give
				// fillUnit 2 and a pattern of 1 + 20 = 21 bytes.
				int patternLength = fillPrefixLength + fillUnit * 10;
				fillPattern = new byte [patternLength];
				for (int i = 0; i < patternLength; i++) {
					if (i < fillPrefixLength) {
						fillPattern[i] = newline[i];
					}
					else {
						// After the prefix, the encoded fill character repeats cyclically.
						int ix = (i - fillPrefixLength) % fillText.length;
						fillPattern[i] = fillText[ix];
					}
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(
					"Encoding " + encoding + " not recognized by JVM"
				);
			}
		}
		else {
			fillEnabled = false;
		}
	}

	/** Makes sure that the capacity of the output buffer is sufficient. */
	public final void ensureCapacity(int n) throws IOException {
		// When the bytes do not fit, the buffered data is written out first. The buffer grows only
		// if n alone exceeds it, to at least double its size. An output stream must already be
		// set.
		if (bufferPos + n > buffer.length) {
			output.write(buffer, 0, bufferPos);
			bufferPos = 0;
			if (n > buffer.length) {
				buffer = new byte [Math.max(n, buffer.length * 2)];
			}
		}
	}

	/** Removes the declaration of a prefix.*/
	public final void undeclareNamespace(int ix) {
	    // Indexes below prefixes.length address the main table. Higher ones are offset by
	    // reservedPrefixes.length and then walk the extraPrefixes groups in order. It throws only
	    // when there are no extra groups.
	    if (ix < prefixes.length) {
			prefixes[ix] = null; // remove the namespace name
	    }
	    else if (extraPrefixes != null) {
			ix -= reservedPrefixes.length;
			for (int i=0; i < extraPrefixes.length; i++) {
				int max = extraPrefixes[i].length;
				if (ix < max) {
					extraPrefixes[i][ix] = null; // remove the namespace name
					break;
				}
				ix -= max;
			}
	    }
	    else {
			throw new IllegalArgumentException("Index out of range");
	    }
	}

	public final void writePrefix(int ix) throws IOException {
		try {
		    byte [] n = null;
			if (ix < prefixes.length) {
				n = prefixes[ix];
			}
			else if (extraPrefixes != null) {
				ix -= reservedPrefixes.length;
				for (int i=0; i < extraPrefixes.length; i++) {
					int max = extraPrefixes[i].length;
					if (ix < max) {
						n = extraPrefixes[i][ix];
						break;
					}
					ix -= max;
				}
			}
			// An undeclared prefix or an index past all groups leaves n null. The resulting
			// NullPointerException is reported as an IOException.
			ensureCapacity(n.length); // make sure there's room for the new data
			System.arraycopy(n, 0, buffer, bufferPos, n.length); // append the data
			bufferPos += n.length; // update the buffer pointer
		} catch (NullPointerException e) {
			throw new IOException(
				"Namespace URI has not been declared."
			);
		}
	}
	
	/** Places the byte array <code>n</code> at <code>position</code> in the output buffer. */
	public final int putBytes(byte [] n, int position) {
		// No capacity check here, so the caller must reserve room first. The return value is the
		// position after the copied bytes.
		System.arraycopy(n, 0, buffer, position, n.length); // append the data
		return position + n.length; // update the buffer pointer
	}

	/**
	 * Writes a sequence at the beginning of a line, consisting of the configured
	 * prefix text followed by a number of spaces corresponding to the current tab level.
	 */
	public final void writeIndent(int nTabs) throws IOException {
		if (fillEnabled) {
			// Example: a 1-byte prefix, fillUnit 2, fillCount 3 and nTabs 1 give 1 + 4 * 2 = 9
			// bytes.
			int len = fillPrefixLength + (fillCount + nTabs) * fillUnit;
			if (len > fillPattern.length) {
				// The pattern grows to at least len or to about twice its fill part. New bytes
				// repeat the first fill byte.
				byte [] buf = new byte [Math.max(len, fillPattern.length * 2 - fillPrefixLength)];
				System.arraycopy(fillPattern, 0, buf, 0, fillPattern.length);
				for (int i = fillPattern.length; i < buf.length; i++) {
					buf[i] = buf[fillPrefixLength];
				}
				fillPattern = buf;
			}
			ensureCapacity(len); // make sure there's room for the new data
			// append the prefix and the fill text for the indentation level
			System.arraycopy(fillPattern, 0, buffer, bufferPos, len); // append the data
			bufferPos += len;
		}
	}
    
	/** Writes the fill sequence for the current tab level. */
	public final void writeFillOnce() throws IOException {
		writeIndent(0);
	}
	
	public final void flushBuffer() throws IOException {
		if (output != null) {
			// With fill enabled, every flush ends the output with a prefix and indentation at the
			// current level.
			writeFillOnce();
			output.write(buffer, 0, bufferPos);
			bufferPos = 0;
		}
	}

	public final void flushOutput() throws IOException {
		flushBuffer();
		if (output != null) {
			// After closing, the writer is detached and later flushes do nothing until setOutput
			// is called.
			output.close();
			output = null;
		}
	}

	/** Resets the writer state and places the buffer pointer at the beginning. */
	public final void reset() {
		// Any bytes still in the buffer are discarded, not written.
		super.reset();
		bufferPos = 0;
	}
}

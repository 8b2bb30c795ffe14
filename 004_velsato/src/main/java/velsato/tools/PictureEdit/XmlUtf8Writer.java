package velsato.tools.PictureEdit;

import java.io.IOException;

/**
 * Character output for XML documents, with entity processing. This class provides direct writing of UTF-8 encoded text data,
 * replacing the special XML characters with entities where required by the context.
 */
public final class XmlUtf8Writer extends BufferedXmlOutput {
	/** Entry buffer. */
	private byte[] buffer;

	/**
	 * Constructor for utilities providing buffered output. Set up the special XML name prefixes that are used for the standard
	 * XML defined namespaces.
	 * 
	 * @param prefixes prefix strings for used namespaces
	 */
	public XmlUtf8Writer(String[] prefixes) {
		// Entry 0 is the default namespace, which gets no prefix. Entry 1 is the reserved "xml"
		// prefix.
		super("UTF-8", prefixes);
		setEntry(0, "");
		setEntry(1, "xml");
	}

	/**
	 * Write a string. This writes the input string to the output, converting the characters to the UTF-8 encoding bytes.
	 * 
	 * @param text string data
	 */
	public final void writeString(String text) throws IOException {
		int sz = text.length();
		// A single char encodes to at most three bytes, so room is reserved once before the loop.
		// For example 'é' (0xE9) becomes C3 A9 and '€' (0x20AC) becomes E2 82 AC.
		ensureCapacity(sz * 3);
		// The write position is kept in a local and stored back once at the end.
		int pos = position;
		for (int i = 0; i < sz; i++) {
			char c = text.charAt(i);
			if (c > 0x7f)
				if (Character.isHighSurrogate(c) && i + 1 < sz && Character.isLowSurrogate(text.charAt(i + 1))) {
					int cp = Character.toCodePoint(c, text.charAt(++i));
					bytes[pos++] = (byte)(0xf0 + (cp >> 18));
					bytes[pos++] = (byte)(0x80 + ((cp >> 12) & 0x3f));
					bytes[pos++] = (byte)(0x80 + ((cp >> 6) & 0x3f));
					bytes[pos++] = (byte)(0x80 + (cp & 0x3f));
				} else if (c > 0x7ff) {
					bytes[pos++] = (byte)(0xe0 + (c >> 12));
					bytes[pos++] = (byte)(0x80 + ((c >> 6) & 0x3f));
					bytes[pos++] = (byte)(0x80 + (c & 0x3f));
				} else {
					bytes[pos++] = (byte)(0xc0 + (c >> 6));
					bytes[pos++] = (byte)(0x80 + (c & 0x3f));
				}
			else
				bytes[pos++] = (byte)c;
		}
		position = pos;
	}

	/**
	 * Write a character. This writes the input character to the output, converting the character to the UTF-8 encoding bytes.
	 * If there is no room to write it expands the buffer.
	 * 
	 * @param ch UTF-16 character value
	 */
	public final void writeChar(char ch) throws IOException {
		// Reserves the three-byte maximum for one char before writing.
		ensureCapacity(3);
		if (ch > 0x7f)
			if (ch > 0x7ff) {
				bytes[position++] = (byte)(0xe0 + (ch >> 12));
				bytes[position++] = (byte)(0x80 + (ch >> 6 & 0x3f));
				bytes[position++] = (byte)(0x80 + (ch & 0x3f));
			} else {
				bytes[position++] = (byte)(0xc0 + (ch >> 6));
				bytes[position++] = (byte)(0x80 + (ch & 0x3f));
			}
		else
			bytes[position++] = (byte)ch;
	}

	/**
	 * Set special entry at index. The entry is converted to UTF-8 bytes including a trailing colon for XML namespace use.
	 * 
	 * @param ix entry index
	 * @param value entry data
	 */
	public final void setEntry(int ix, String value) {
		// The scratch buffer is reused across calls and is only reallocated when a longer value
		// needs more room.
		int sz = value.length() * 3;
		if (buffer == null)
			buffer = new byte[sz];
		else if (sz > buffer.length)
			buffer = new byte[sz];
		int pos = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c > 0x7f)
				if (c > 0x7ff) {
					buffer[pos++] = (byte)(0xe0 + (c >> 12));
					buffer[pos++] = (byte)(0x80 + ((c >> 6) & 0x3f));
					buffer[pos++] = (byte)(0x80 + (c & 0x3f));
				} else {
					buffer[pos++] = (byte)(0xc0 + (c >> 6));
					buffer[pos++] = (byte)(0x80 + (c & 0x3f));
				}
			else
				buffer[pos++] = (byte)c;
		}
		byte[] bval;
		// A non-empty prefix gets a trailing colon, so "xml" becomes "xml:". An empty prefix stays
		// zero-length, so unprefixed names get no colon.
		if (pos > 0) {
			bval = new byte[pos + 1];
			System.arraycopy(buffer, 0, bval, 0, pos);
			bval[pos] = ':';
		} else
			bval = new byte[0];
		// Indexes count through fixedEntries first, then through each extraEntries block in turn.
		// With two fixed entries and blocks of lengths 2 and 3, index 5 lands at
		// extraEntries[1][1].
		if (ix < fixedEntries.length)
			fixedEntries[ix] = bval;
		else if (extraEntries != null) {
			ix -= fixedEntries.length;
			for (int i = 0; i < extraEntries.length; i++) {
				int length = extraEntries[i].length;
				if (ix < length) {
					extraEntries[i][ix] = bval;
					break;
				}
				ix -= length;
			}
		} else
			throw new IllegalArgumentException("Index out of range");
	}

	/**
	 * Write attribute value. This handles any special characters in the attribute value, replacing inline instances with the
	 * specified entity names.
	 * 
	 * @param text string data
	 */
	public final void writeAttributeValue(String text) throws IOException {
		int sz = text.length();
		// Reserves six bytes per input char as the worst case for one escaped character.
		ensureCapacity(sz * 6);
		int pos = position;
		for (int i = 0; i < sz; i++) {
			char c = text.charAt(i);
			if (c == '"') {
				pos = writeEntity(quot, pos);
			} else if (c == '&') {
				pos = writeEntity(amp, pos);
			} else if (c == '<') {
				pos = writeEntity(lt, pos);
			} else if (c == '>' && i > 2 && text.charAt(i - 1) == ']' && text.charAt(i - 2) == ']') {
				pos = writeEntity(gt, pos);
			} else if (c < 0x20) {
				// XML 1.0 allows only tab, LF and CR among the control characters below 0x20.
				if (c == '\t' || c == '\n' || c == '\r')
					bytes[pos++] = (byte)c;
				else
					throw new IOException(new StringBuffer().append("Illegal character code 0x").append(Integer.toHexString(c))
							.append(" in attribute value text").toString());
			} else if (c > 0x7f)
				if (c > 0x7ff) {
					// Surrogates and U+FFFE/U+FFFF are rejected, so characters outside the Basic
					// Multilingual Plane cannot be written through this method.
					if (c <= 0xd7ff || c >= 0xe000 && c != 0xfffe && c != 0xffff && c <= 0x10ffff) {
						bytes[pos++] = (byte)(0xe0 + (c >> 12));
						bytes[pos++] = (byte)(0x80 + ((c >> 6) & 0x3f));
						bytes[pos++] = (byte)(0x80 + (c & 0x3f));
					} else
						throw new IOException(new StringBuffer().append("Illegal character code 0x").append(
								Integer.toHexString(c)).append(" in attribute value text").toString());
				} else {
					bytes[pos++] = (byte)(0xc0 + (c >> 6));
					bytes[pos++] = (byte)(0x80 + (c & 0x3f));
				}
			else
				bytes[pos++] = (byte)c;
		}
		position = pos;
	}

	/**
	 * Write text content with escapes. This writes the input character data to the output, replacing inline instances of any
	 * special XML characters with the specified entity names.
	 * 
	 * @param content string data
	 */
	public final void writeContent(String content) throws IOException {
		// Any pending start tag is closed before content bytes follow it.
		closeStartTag();
		int sz = content.length();
		ensureCapacity(sz * 5);
		int pos = position;
		for (int i = 0; i < sz; i++) {
			char c = content.charAt(i);
			if (c == '&') {
				pos = writeEntity(amp, pos);
			} else if (c == '<') {
				pos = writeEntity(lt, pos);
			} else if (c == '>' && i >= 2 && content.charAt(i - 1) == ']' && content.charAt(i - 2) == ']') {
				pos = writeEntity(gt, pos);
			} else if (c < 0x20) {
				if (c == '\t' || c == '\n' || c == '\r')
					bytes[pos++] = (byte)c;
				else
					throw new IOException(new StringBuffer().append("Illegal character code 0x").append(Integer.toHexString(c))
							.append(" in content text").toString());
			} else if (c > 0x7f)
				if (c > 0x7ff) {
					if (c <= 0xd7ff || c >= 0xe000 && c != 0xfffe && c != 0xffff && c <= 0x10ffff) {
						bytes[pos++] = (byte)(0xe0 + (c >> 12));
						bytes[pos++] = (byte)(0x80 + ((c >> 6) & 0x3f));
						bytes[pos++] = (byte)(0x80 + (c & 0x3f));
					} else
						throw new IOException(new StringBuffer().append("Illegal character code 0x").append(
								Integer.toHexString(c)).append(" in content text").toString());
				} else {
					bytes[pos++] = (byte)(0xc0 + (c >> 6));
					bytes[pos++] = (byte)(0x80 + (c & 0x3f));
				}
			else
				bytes[pos++] = (byte)c;
		}
		position = pos;
	}

	/**
	 * Write text content as CDATA section. This writes the input text surrounding it with CDATA section markers. If the text
	 * contains the sequence "]]>" an exception is thrown, since there is no way to escape this sequence within the CDATA.
	 * 
	 * @param content string data
	 */
	public final void writeCData(String content) throws IOException {
		closeStartTag();
		int sz = content.length();
		// The extra twelve bytes cover the nine-byte opening and three-byte closing CDATA markers.
		ensureCapacity(sz * 3 + 12);
		int pos = position;
		pos = writeEntity(cdataOpen, pos);
		for (int i = 0; i < sz; i++) {
			char c = content.charAt(i);
			if (c == '>' && i >= 2 && content.charAt(i - 1) == ']' && content.charAt(i - 2) == ']')
				throw new IOException("Sequence \"]]>\" is not allowed within CDATA section text");
			else if (c < 0x20) {
				if (c == '\t' || c == '\n' || c == '\r')
					bytes[pos++] = (byte)c;
				else
					throw new IOException(new StringBuffer().append("Illegal character code 0x").append(Integer.toHexString(c))
							.append(" in content text").toString());
			} else if (c > 0x7f)
				if (c > 0x7ff) {
					if (c <= 0xd7ff || c >= 0xe000 && c != 0xfffe && c != 0xffff && c <= 0x10ffff) {
						bytes[pos++] = (byte)(0xe0 + (c >> 12));
						bytes[pos++] = (byte)(0x80 + ((c >> 6) & 0x3f));
						bytes[pos++] = (byte)(0x80 + (c & 0x3f));
					} else
						throw new IOException(new StringBuffer().append("Illegal character code 0x").append(
								Integer.toHexString(c)).append(" in CDATA section text").toString());
				} else {
					bytes[pos++] = (byte)(0xc0 + (c >> 6));
					bytes[pos++] = (byte)(0x80 + (c & 0x3f));
				}
			else
				bytes[pos++] = (byte)c;
		}
		position = writeEntity(cdataClose, pos);
	}

}

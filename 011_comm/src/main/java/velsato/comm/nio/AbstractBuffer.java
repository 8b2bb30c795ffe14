package velsato.comm.nio;

/**
 * A byte-array buffer with position, limit, mark and a selectable byte order. Subclasses assign
 * m_buffer. Reads and writes index m_buffer directly, so only the array bounds stop out-of-range
 * access; the limit does not.
 */
public abstract class AbstractBuffer {
    public static final int ENCODING_BIG_ENDIAN = 0x0;
    public static final int ENCODING_LITTLE_ENDIAN = 0x1;

    protected int capacity;
    protected int position;
    protected int limit;
    protected int mark;

    protected int encoding;
    protected boolean readonly;
    
    protected byte[] m_buffer;
        
    /**
     * Package-private default constructor.
     */
    AbstractBuffer() {
    } 
    
    /**
     * Constructor that can be called by subclasses in this package.
     * 
     */
    AbstractBuffer(final int capacity, final int limit, final int position, final int mark, final int encoding, final boolean readonly) {
        // Order matters here. capacity must be set before limit(), which checks against it, and
        // limit before position(), which checks against the limit. m_buffer is not set here.
        this.capacity = capacity;
        limit(limit);
        position(position);
        // Here the mark may equal the limit, while the limit() setter rejects a mark that is not
        // below the new limit.
        if (mark < 0 || mark > limit) {
            throw new IllegalArgumentException("mark mismatch");
        }
        this.mark = mark;
        encoding(encoding);
        this.readonly = readonly;
    }
    
    /**
     * Gets this buffer's capacity.
     * 
     * Returns:
     * The capacity of this buffer
     */
    public final int capacity() {
        return this.capacity;
    }
    
    /**
     * Returns the backing array itself, so writes into it change the buffer.
     */
    public byte[] getBytes() {
        return this.m_buffer;
    }
    
    /**
     * Gets this buffer's limit. 
     * 
     * Returns:
     * The limit of this buffer
     */
    public final int limit() {
        return this.limit;
    }

    /**
     * Sets this buffer's limit. If the position is not smaller than the new
     * limit then it is set to the new limit minus one.
     * 
     * Parameters:
     * newLimit - The new limit value; must be non-negative and no larger than
     * this buffer's capacity
     * Returns:
     * This buffer
     * Throws:
     * IndexOutOfBoundsException - If the preconditions on newLimit do not hold
     * or the mark is not smaller than the new limit
     */
    public final AbstractBuffer limit(final int newLimit) throws IndexOutOfBoundsException {
        // The new limit must lie within 0..capacity.
        if(newLimit < 0 || newLimit > this.capacity)
            throw new IndexOutOfBoundsException("newLimit mismatch");
        
        // The mark must stay below the limit. With mark 0, limit 0 always throws, so a capacity-0
        // buffer cannot be constructed.
        if (this.mark >= newLimit) {
            throw new IndexOutOfBoundsException("mark outside");
        }
        this.limit = newLimit;
        if (this.position >= this.limit) {           
            position(this.limit-1);
        }
        return this;        
    }

    /**
     * Gets this buffer's position.
     * 
     * Returns:
     * The position of this buffer
     */
    public final int position() {
        return this.position;
    }

    /**
     * Sets this buffer's position.
     * 
     * Parameters:
     * newPosition - The new position value
     * Returns:
     * This buffer
     * Throws:
     * IllegalArgumentException - If newPosition is negative or not
     * smaller than the current limit
     */
    public final AbstractBuffer position(final int newPosition) {
        if (newPosition < 0 || newPosition >= this.limit) {
            throw new IllegalArgumentException();
        }
        this.position = newPosition;
        return this;
    }
    
    /**
     * Gets this buffer's encoding.
     * 
     * Returns:
     * The encoding of this buffer
     */
    public final int encoding() {
        return this.encoding;
    }

    /**
     * Sets this buffer's encoding.
     * 
     * Parameters:
     * newEncoding - Allowed values are ENCODING_BIG_ENDIAN and
     * ENCODING_LITTLE_ENDIAN
     * Returns:
     * This buffer
     * Throws:
     * IllegalArgumentException - If the preconditions on newEncoding do not
     * hold
     */
    public final AbstractBuffer encoding(final int encoding) {
        // Only ENCODING_BIG_ENDIAN (0) and ENCODING_LITTLE_ENDIAN (1) are accepted; the encoding
        // is left unchanged on failure.
        switch (encoding) {
        case ENCODING_BIG_ENDIAN:
        case ENCODING_LITTLE_ENDIAN:
            this.encoding = encoding;
            break;
        default:
            throw new IllegalArgumentException("encoding mismatch");
        }
        return this;
    }

    /**
     * Marks this buffer's current position. It will later be reset to this
     * position from a reset().
     * 
     * Returns:
     * This buffer
     */
    public final AbstractBuffer mark() {
        this.mark = this.position;
        return this;
    }

    /**
     * Resets this buffers position to the previously-marked position.
     * 
     * Returns:
     * This buffer
     */
    public final AbstractBuffer reset() {
        // The marked position is restored with no range check.
        this.position = this.mark;
        return this;
    }
    
    /**
     * Clears this buffer and prepares for reading. Mark is reset to 0,
     * position to 0 and limit to capacity.
     * 
     * Returns:
     * This buffer
     */
    public final AbstractBuffer clear() {
        this.mark = 0;
        this.position = 0;
        this.limit = this.capacity;
        return this;
    }

    /**
     * Counts the remaining elements between current position and the limit.
     * 
     * Returns:
     * The number of remaining elements
     */
    public final int available() {
        // This can be negative, because relative get/put advance past the limit unchecked. For
        // example, limit 4 and position 6 give -2.
        return this.limit - this.position;
    }
    
    /**
     * Relative get method.
     * 
     * Returns:
     * The byte at this buffer's current position
     * Throws:
     * IndexOutOfBoundsException - If the position is outside the buffer
     */
    public byte get() throws IndexOutOfBoundsException {
        // The position advances only after a successful read, so a failed read leaves it
        // unchanged.
        byte b = this.get(this.position);
        this.position++;
        return b;
    }

    /**
     * Absolute get method.
     * 
     * Parameters:
     * position - The position of the element to read; must be non-negative and
     * smaller than this buffer's capacity
     * Returns:
     * The byte at the given index
     * Throws:
     * IndexOutOfBoundsException - If position is out of bounds
     */
    public byte get(final int position) throws IndexOutOfBoundsException {
        // Only the array bounds are enforced here; the limit is ignored.
        return this.m_buffer[position];
    }

    /**
     * Relative put method
     * 
     * Parameters:
     * b - The byte to write
     * Returns:
     * This buffer
     * Throws:
     * IndexOutOfBoundsException - If the position is outside the buffer
     */
    public AbstractBuffer put(final byte b) throws IndexOutOfBoundsException {
        put(this.position, b);
        this.position++;
        return this;
    }

    /**
     * Absolute put method.
     * 
     * Parameters:
     * position - The index where write should take place; must be non-negative
     * and smaller than this buffer's capacity
     * b - The byte to write
     * Returns:
     * This buffer
     * Throws:
     * IndexOutOfBoundsException - If position is out of bounds
     */
    public AbstractBuffer put(final int position, final byte b) throws IndexOutOfBoundsException {
        this.m_buffer[position] = b;
        return this;
    }

    /**
     * Bulk get method to get part of this buffer into an array, starting at
     * this buffer's current position. The position is advanced by length.
     * 
     * Parameters:
     * dst - The array that will receive bytes
     * offset - The offset in the array where copying should start
     * length - The number of bytes to copy
     * Returns:
     * This buffer
     * Throws:
     * IndexOutOfBoundsException - If the copy would exceed the bounds of this
     * buffer or of dst
     */
    public AbstractBuffer get(final byte[] dst, final int offset, final int length) {
        // The copy runs before the position advances, so a failed copy leaves the position
        // unchanged.
        this.get(this.position, dst, offset, length);
        this.position += length;
        return this;
    }

    /**
     * Bulk get method to get part of this buffer into an array.
     * 
     * Parameters:
     * position - position of this buffer to copy
     * dst - The array that will receive bytes
     * offset - The offset in the array where copying should start
     * length - The number of bytes to copy
     * Returns:
     * This buffer
     * Throws:
     * IndexOutOfBoundsException - If the copy would exceed the bounds of this
     * buffer or of dst
     */
    public AbstractBuffer get(final int position, final byte[] dst, final int offset, final int length) {
        // System.arraycopy throws on out-of-range indices or a null dst, and copies nothing when
        // an index check fails.
        System.arraycopy(this.m_buffer, position, dst, offset, length);
        return this;
    }

    /**
     * Bulk put method to copy an array into this buffer, starting at this
     * buffer's current position. The position is advanced by length.
     * 
     * Parameters:
     * src - The array to copy
     * offset - The offset in the array where copying should start
     * length - The number of bytes to copy
     * Returns:
     * This buffer
     * Throws:
     * IndexOutOfBoundsException - If the copy would exceed the bounds of src
     * or of this buffer
     */
    public AbstractBuffer put(final byte[] src, final int offset, final int length) {
        this.put(this.position, src, offset, length);
        this.position += length;
        return this;
    }

    /**
     * Bulk put method to copy an array into part of this buffer.
     * 
     * Parameters:
     * position - position of this buffer to write
     * src - The array to copy
     * offset - The offset in the array where copying should start
     * length - The number of bytes to copy
     * Returns:
     * This buffer
     * Throws:
     * IndexOutOfBoundsException - If the copy would exceed the bounds of src
     * or of this buffer
     */
    public AbstractBuffer put(final int position, final byte[] src, final int offset, final int length) {
        // Same rules as the bulk get: an out-of-range index or a null src throws before any byte
        // is written.
        System.arraycopy(src, offset, this.m_buffer, position, length);
        return this;
    }

    /**
     * Absolute get method for reading a char value. Reads two bytes at
     * the given position, composing them into a char value according
     * to the current encoding of this buffer.
     * 
     * Returns:
     * The char value at the given position
     * Throws:
     * IndexOutOfBoundsException - If the bytes are outside the buffer
     */
    public char getChar(final int position) {
        // Bytes 0x12 0x34 read as 0x1234 big-endian and as 0x3412 little-endian.
        if(this.encoding == ENCODING_BIG_ENDIAN) {
            // Masking with 0xFF stops sign extension; unmasked, byte 0x80 would widen to
            // 0xFFFFFF80 and corrupt the high bits.
            return (char)(((0x000000FF & this.m_buffer[position]) << 8) | (0x000000FF & this.m_buffer[position+1]));
        }
        else {
            return (char)(((0x000000FF & this.m_buffer[position+1]) << 8) | (0x000000FF & this.m_buffer[position]));
        }                
    }
    
    /**
     * Relative get method for reading a char value. Reads next two bytes at
     * this buffer's current position (according to the current encoding of the
     * buffer), composing them into a char value. The position is incremented
     * by 2.
     * 
     * Returns:
     * The char value at the buffers current position
     * Throws:
     * IndexOutOfBoundsException - If the bytes are outside the buffer
     */    
    public char getChar() {
        final char ch = getChar(this.position);
        this.position += 2;        
        return ch;
    }
    
    public AbstractBuffer putChar(final int position, final char ch) {
            // This mirrors getChar, so a value written with one encoding reads back only with the
            // same encoding.
            if(this.encoding == ENCODING_BIG_ENDIAN) {
                this.m_buffer[position]   = (byte)((ch >> 8) & 0xFF);
                this.m_buffer[position+1] = (byte)( ch       & 0xFF);
                return this;
            }
            this.m_buffer[position+1] = (byte)((ch >> 8) & 0xFF);
            this.m_buffer[position]   = (byte)( ch       & 0xFF);
            return this;
    }
    
    public AbstractBuffer putChar(final char ch) {
        putChar(this.position, ch);
        this.position += 2;
        return this;
    }
    
    public short getShort() {
        final short s = getShort(this.position);
        this.position += 2;
        return s;
    }
    
    public short getShort(final int position) {
        if(this.encoding == ENCODING_BIG_ENDIAN) {
            // Bytes 0xFF 0xFE read big-endian as (short)0xFFFE, which is -2.
            return (short)(((0x000000FF & this.m_buffer[position]) << 8) |
               ((0x000000FF & this.m_buffer[position+1])));
        }
        return (short)(((0x000000FF & this.m_buffer[position+1]) << 8) | 
                      (0x000000FF & this.m_buffer[position]));
    }
    
    public AbstractBuffer putShort(final short s) {
        putShort(this.position, s);
        this.position += 2;
        return this;
    }
    
    public AbstractBuffer putShort(final int position, final short s) {
        if(this.encoding == ENCODING_BIG_ENDIAN) {
            this.m_buffer[position]   = (byte)((s >> 8) & 0xFF);
            this.m_buffer[position+1] = (byte)( s       & 0xFF);
            return this;
        }
        this.m_buffer[position+1] = (byte)((s >> 8) & 0xFF);
        this.m_buffer[position]   = (byte)( s       & 0xFF);
        return this;
    }
    
    public int getInt() {
        final int i = getInt(this.position);
        this.position += 4;
        return i;
    }
    
    public int getInt(final int position) {
        if(this.encoding == ENCODING_BIG_ENDIAN) {
            // Bytes 0x01 0x02 0x03 0x04 read as 0x01020304 big-endian and as 0x04030201
            // little-endian.
            return (0x000000FF & this.m_buffer[position]) << 24 |
            ((0x000000FF & this.m_buffer[position+1]) << 16) | 
            ((0x000000FF & this.m_buffer[position+2]) << 8)  | 
            ((0x000000FF & this.m_buffer[position+3]));
        }
        return (0x000000FF & this.m_buffer[position+3]) << 24 |
            ((0x000000FF & this.m_buffer[position+2]) << 16) | 
            ((0x000000FF & this.m_buffer[position+1]) << 8)  | 
            ((0x000000FF & this.m_buffer[position]));                
    }
    
    public AbstractBuffer putInt(final int i) {
        putInt(this.position, i);
        this.position += 4;
        return this;
    }

    public AbstractBuffer putInt(final int position, final int i) {
        if(this.encoding == ENCODING_BIG_ENDIAN) {
            // Each byte is masked to its low 8 bits, so the sign fill from >> on negative values
            // has no effect.
            this.m_buffer[position]   = (byte)((i >> 24) & 0xFF);
            this.m_buffer[position+1] = (byte)((i >> 16) & 0xFF);
            this.m_buffer[position+2] = (byte)((i >> 8)  & 0xFF);
            this.m_buffer[position+3] = (byte)( i        & 0xFF);
            return this;
        }
        
        this.m_buffer[position+3] = (byte)((i >> 24) & 0xFF);
        this.m_buffer[position+2] = (byte)((i >> 16) & 0xFF);
        this.m_buffer[position+1] = (byte)((i >> 8)  & 0xFF);
        this.m_buffer[position]   = (byte)( i        & 0xFF);        
        return this;
    }
}

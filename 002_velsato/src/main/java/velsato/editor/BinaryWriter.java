package velsato.editor;

public final class BinaryWriter {
    public byte[] buffer;
    public int position;

    public final int writeByte(int value) {
        int start = this.position;
        if (this.position + 1 >= buffer.length) {
            ensureCapacity(this.position + 1);
        }
        buffer[this.position++] = (byte) (value & 0xff);
        return start;
    }

    public final int writeShort(int value) {
        int start = this.position;
        if (this.position + 2 >= buffer.length) {
            ensureCapacity(this.position + 2);
        }
        buffer[this.position++] = (byte) (value >>> 8 & 0xff);
        buffer[this.position++] = (byte) (value & 0xff);
        return start;
    }

    public final int writeInt(int value) {
        int start = this.position;
        if (this.position + 4 >= buffer.length) {
            ensureCapacity(this.position + 4);
        }
        buffer[this.position++] = (byte) (value >>> 24 & 0xff);
        buffer[this.position++] = (byte) (value >>> 16 & 0xff);
        buffer[this.position++] = (byte) (value >>> 8 & 0xff);
        buffer[this.position++] = (byte) (value & 0xff);
        return start;
    }

    public final void writeUTF(String s) {
        int length = s.length();
        int utfLength = 0;
        for (int index = 0; index < length; index++) {
            char charAt;
            if ((charAt = s.charAt(index)) >= '\u0001' && charAt <= '\u007f')
                utfLength++;
            else if (charAt > '\u07ff')
                utfLength += 3;
            else
                utfLength += 2;
        }
        if (utfLength > (char) -1)
            throw new java.lang.RuntimeException("Illegal UTF exception");
        if (position + utfLength + 2 >= buffer.length) {
            ensureCapacity(position + utfLength + 2);
        }
        buffer[position++] = (byte) (utfLength >>> 8 & 0xff);
        buffer[position++] = (byte) (utfLength & 0xff);
        for (int index = 0; index < length; index++) {
            char charAt;
            if ((charAt = s.charAt(index)) >= '\u0001' && charAt <= '\u007f') {
                buffer[position++] = (byte) charAt;
            }
            else if (charAt > '\u07ff') {
                buffer[position++] = (byte) (0xe0 | charAt >> 12 & 0xf);
                buffer[position++] = (byte) (0x80 | charAt >> 6 & 0x3f);
                buffer[position++] = (byte) (0x80 | charAt & 0x3f);
            }
            else {
                buffer[position++] = (byte) (0xc0 | charAt >> 6 & 0x1f);
                buffer[position++] = (byte) (0x80 | charAt & 0x3f);
            }
        }
    }

    public final void writeBuffer(BinaryWriter other) {
        if (position + other.position >= buffer.length) {
            ensureCapacity(position + other.position);
        }
        System.arraycopy(other.buffer, 0, buffer, position, other.position);
        position += other.position;
    }

    public final void writeBytes(byte[] bytes) {
        if (position + bytes.length >= buffer.length) {
            ensureCapacity(position + bytes.length);
        }
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    private final void ensureCapacity(int capacity) {
        int max;
        byte[] grown = new byte[max = Math.max(capacity, buffer.length * 2)];
        System.arraycopy(buffer, 0, grown, 0, buffer.length);
        buffer = grown;
    }

    public BinaryWriter() {
        this(1024);
    }

    public BinaryWriter(int capacity) {
        buffer = new byte[capacity];
    }
}

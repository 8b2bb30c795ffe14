package velsato.ide;

/**
 * Field info data structure for easy write of class file. 
 */
public final class FieldInfo extends AbstractContextHolder {

    /**
     * The access flags in the memory layout.
     */
    public byte[] accessFlagBytes = new byte[2];

    /**
     * Constant pool entry of the field name.
     */
    public Utf8Constant nameRef;

    /**
     * Constant pool entry of the field descriptor.
     */
    public Utf8Constant descriptorRef;

    /**
     * Class where the field is contained.
     */
    public JavaClassFile owner = null;

    /**
     * Field attributes.
     */
    public final CompileState attributes = new CompileState();

    /**
     * Creates a field info.
     * @param jcf class this java field is contained in
     * @param accessFlags raw access flags data from classfile in memory layout
     * @param name java field name identifier
     * @param descr java field descriptor
     */
    public FieldInfo(final JavaClassFile jcf, final byte[] accessFlags, final Utf8Constant name, final Utf8Constant descr) {
        // Access flags must be exactly two bytes; anything else is rejected before any field is
        // set.
        if (accessFlags.length != 2) {
            throw new IllegalArgumentException();
        }
        // The flags are copied, so later changes to the caller's array do not affect this field.
        System.arraycopy(accessFlags, 0, this.accessFlagBytes, 0, 2);
        this.nameRef = name;
        this.descriptorRef = descr;
        this.owner = jcf;
    }

    /**
     * Get the access flags of this field.
     * @return the access flags of this field.
     */
    public final int getAccessFlags() {
        // Read as unsigned, so the result is always in the range 0 to 65535.
        return ByteCodec.bytesToUnsignedShort(this.accessFlagBytes);
    }

    /**
     * Get the name of this field.
     * @return the name of this field.
     */
    public final String getName() {
        // A null name or descriptor reference makes this, getDescriptor and toString throw.
        return nameRef.value;
    }

    /**
     * Get the descriptor of this field.
     * @return the descriptor of this field.
     */
    public final String getDescriptor() {
        return descriptorRef.value;
    }

    @Override
    public final String toString() {
        return "fieldinfo: " + this.nameRef.value + ":" + this.descriptorRef.value;
    }
}

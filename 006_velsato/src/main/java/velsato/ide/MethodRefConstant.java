package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * A constant pool entry describing a reference to a method.
 *
 */
public final class MethodRefConstant extends AbstractRefInfo
{
    // // // // // // // // // // // Members for data // // // // // // // // // // //

    /**
     * A resolved class constant, null if not set
     */
    public MethodInfo resolvedClass = null;

    // // // // // // // // // // // Constructors // // // // // // // // // // //

    /**
     * Constructs a new MethodRefConstant from constant pool indexes.
     *
     * @param cls the index to the class of this MethodRefConstant
     * @param nameAndType the index to the nameandtype entry of this MethodRefConstant
     */
    public MethodRefConstant(int cls, int nameAndType)
    {
        // 10 is the class file constant pool tag for a method reference.
        super(cls, nameAndType, (byte)10);
    }

    /**
     * Constructs a new MethodRefConstant from constant pool entries.
     *
     * @param cls the pointer to the class constant of this MethodRefConstant
     * @param nameAndType the pointer to the nameandtype constant entry of this MethodRefConstant
     */
    public MethodRefConstant(ClassConstantInfo cls, ConstantNameAndType nameAndType)
    {
        // Same tag as the index form; this form takes the referenced entries themselves instead of
        // indexes.
        super(cls, nameAndType, (byte)10);
    }

    // // // // // // // // // Method(s) from/implementing parent(s) // // // // // // //

    /**
     * Returns a string description.
     * The index might be resolved at the time of call  !
     *
     * @return the 'serialized representation'
     */
    @Override
    public String toString()
    {
      // A resolved entry prints class name, method name and descriptor; an unresolved one prints
      // the raw index and aux values.
      if (cls != null)
      {
        return "methodref: " + cls.nameRef.value + "."
                + nameAndType.name.value + " = "
                + nameAndType.descriptor.value;
      }
      else
      {
        return "methodref: classindex=" + index + "; nametype-index=" + aux;
      }
    }

    /**
     * Writes this MethodRefConstant to the specified OutputStream.
     *
     * @param out the OutputStream to write to
     * @param pool the constant pool to resolve the indexes
     * @throws IOException when there was an exception while writing
     */
    @Override
    public void write(
        BufferedOutputStream out,
        ConstantPool pool)
        throws IOException
    {
        // write the class constant pool index
        super.write(out, pool);
        // write the name-and-type constant pool index
        int nameAndTypeIndex = pool.getIndex(nameAndType);
        // shortToBytes writes the index in two bytes, the width of a constant pool index.
        out.write(ByteCodec.shortToBytes(nameAndTypeIndex));
    }

    /**
     * Passes the constant pool to this entry and to its name-and-type entry
     *
     * @param visitor the constant pool
     */
    @Override
    public void accept(ConstantPool visitor)
    {
        super.accept(visitor);
        // The name-and-type entry is handed to the pool as well, because write later asks the pool
        // for its index.
        nameAndType.accept(visitor);
    }

}

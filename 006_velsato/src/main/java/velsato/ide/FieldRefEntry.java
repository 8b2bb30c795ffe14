package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * A field reference constant pool entry (tag 9).
 */
public final class FieldRefEntry extends AbstractRefInfo {
  /** Reference to resolved field */
  public FieldInfo fieldInfo = null;

  /**
   * Constructor for {@link FieldRefEntry}.
   * 
   * @param classIndex index of class
   * @param nameTypeIndex index of info name/type
   */
  public FieldRefEntry(int classIndex, int nameTypeIndex) {
    super(classIndex, nameTypeIndex, (byte) 9);
  }

  /**
   * Constructor for {@link FieldRefEntry}.
   * 
   * @param source pool source
   * @param input class to load from
   */
  public FieldRefEntry(ClassConstantInfo source, ConstantNameAndType input) {
    super(source, input, (byte) 9);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {
    // A null cls means the entry is not resolved yet, so only the raw class and name/type indices
    // can be shown.
    if(cls!=null) {
      return "fieldref: " + cls.nameRef.value + "." + nameAndType.name.value + " = " + nameAndType.descriptor.value; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    } else {
      return "fieldref: classindex=" + index + "; nametype-index=" + aux; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void write(BufferedOutputStream out, ConstantPool cp) throws IOException {
    super.write(out, cp);
    // The name-and-type index is looked up in the pool being written. accept must therefore have
    // added nameAndType to that pool first.
    out.write(ByteCodec.shortToBytes(cp.getIndex(nameAndType)));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void accept(ConstantPool class0) {
    // Registers the base part first, then the name-and-type entry, so both can be found by
    // getIndex during write.
    super.accept(class0);
    nameAndType.accept(class0);
  }
}

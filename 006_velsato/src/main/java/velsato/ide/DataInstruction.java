package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The <code>DataInstruction</code> writes its op-code, a zero byte and the
 * type code of its data source.<p>
 * 
 * <b>Code Size:</b> 3 Byte<br>
 */
public final class DataInstruction extends AbstractObjectFactory {

  /**
   * Field <code>source</code>
   */
  public BaseDataSource source;

  /**
   * Creates new instance for the given data source.
   * 
   * @param pValue the data source.
   */
  public DataInstruction(BaseDataSource pValue) {
    source = pValue;
  }

  /**
   * Nothing to prepare for this instruction.
   */
  @Override
  public final void accept(ConstantPool cp) {
  }

  /**
   * Writes the instruction op-code and type code into the selected target
   * stream.
   */
  @Override
  public final void write(OutputStream out, ConstantPool cp, EntryCollection map) throws IOException {
    // Writes exactly three bytes, opcode, 0x00 and type code, which must agree with getSize.
    out.write(opcode);
    out.write(0x00);
    // write destination type
    out.write(DataSerializer.typeCode(source.source));
  }

  /**
   * Returns the size of this instruction.
   */
  @Override
  public final int getSize() {
    return 3;
  }
  
}

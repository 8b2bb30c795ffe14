package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Simple constant pool entry with tag 127
 */
public final class SimpleConstantEntry extends Constant {
  /**
   * Constructor for {@link SimpleConstantEntry}.
   */
  public SimpleConstantEntry() {
    // Fixes the tag to 127 with size 1 for every instance.
    super((byte) 127, 1);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void write(BufferedOutputStream out, ConstantPool cp) throws IOException {
    // Adds nothing beyond the base class output.
    super.write(out, cp);    
  }
}

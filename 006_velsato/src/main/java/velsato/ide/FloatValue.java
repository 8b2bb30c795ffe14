/*
 * A float constant entry whose write sends the parent's header bytes first, then ByteCodec's bytes
 * for the value.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class FloatValue extends ValueConstant {

  public FloatValue(float value) {
    super((byte)4, 1);
    this.value=value;
  }

  public float value;

  @Override
  public final String toString() {
    return "FloatValue="+value;
  }

  @Override
  public final void write(
  	BufferedOutputStream out,
  	ConstantPool context
  ) throws IOException {
    super.write(out, context);
    out.write(ByteCodec.floatToBytes(value));
  }
}

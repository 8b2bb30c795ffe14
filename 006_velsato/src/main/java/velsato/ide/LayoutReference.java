/*
 * An instruction that writes five bytes: its opcode, a constant 2, the big-endian u2 pool index of
 * target, and then flags, which OutputStream.write cuts to their low 8 bits; getSize returns the
 * same 5. accept forwards the pool to target.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class LayoutReference extends AbstractObjectFactory
{
  public Constant target;
  public int flags;

  public LayoutReference(Constant constant, int i)
  {
    target = constant;
    flags = i;
  }

  @Override
  public final void accept(ConstantPool pool)
  {
    target.accept(pool);
  }

  @Override
  public final void write(OutputStream outputstream, ConstantPool pool, EntryCollection context)
    throws IOException
  {
    outputstream.write(opcode);
    outputstream.write(2);
    int i = pool.getIndex(target);
    outputstream.write(i >> 8 & 0xff);
    outputstream.write(i & 0xff);
    outputstream.write(flags);
  }

  @Override
  public final int getSize()
  {
    return 5;
  }
}

package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * The java exception handler entry.
 */
public final class ExceptionHandlerEntry {

  /**
   * The index to the code where the exception is starting to be active
   */
  public int startOffset;
  /**
   * The index to the code where the exception is no more active
   */
  public int endOffset;
  /**
   * Constant pool entry referenced by this handler.
   */
  public Utf8Constant targetRef;
  /**
   * The index to the code where handler pickup is
   */
  public int handlerOffset;

  /**
   * Constant pool entry referenced by this handler.
   */
  public Utf8Constant typeRef;

  /**
   * Write raw binary data
   * @param out output stream
   * @param constantPool constant pool of class file
   * @throws IOException error writing to stream
   */
  public void writeTo(final BufferedOutputStream out, final ConstantPool constantPool)
      throws IOException {
    // Field order is fixed: start, end, target, type, then handler, each as a short, so ten bytes
    // in all.
    out.write(ByteCodec.shortToBytes(startOffset));
    out.write(ByteCodec.shortToBytes(endOffset));
    out.write(ByteCodec.shortToBytes(constantPool.getIndex(targetRef)));
    out.write(ByteCodec.shortToBytes(constantPool.getIndex(typeRef)));
    out.write(ByteCodec.shortToBytes(handlerOffset));
  }

  /**
   * @param constantPool constant pool of class file
   */
  public void resolve(final ConstantPool constantPool) {
    // Both references must be non-null; writeTo later looks up their indices in the same pool.
    targetRef.accept(constantPool);
    typeRef.accept(constantPool);
  }
}

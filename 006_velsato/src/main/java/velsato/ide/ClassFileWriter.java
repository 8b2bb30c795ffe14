package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * StreamWriter for high level {@link ArchiveEntry}.
 */
public final class ClassFileWriter {
  /**
   * logger of stream writer
   */
  private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.frame.writer.JavaClassWriter");

  /**
   * Write the bytecode
   * 
   * @param itemClass entry to write
   * @param out stream to write to
   * @param doClose <code>true</code> in case stream will be closed
   * @throws IOException in case an I/O error occurs
   */
  public final void write(JavaClassFile itemClass, BufferedOutputStream out, boolean doClose) throws IOException {
    log.debug("\n\n>>> WRITING >>>>>[ " + itemClass.className + " ]>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
    // Called before itemClass.constantPool is read. Its return value is not used.
    itemClass.getConstantPool();
    // The pool is reordered before any bytes are written, because every index written below comes
    // from getIndex and must not change afterwards.
    itemClass.constantPool.moveWideConstantsToFront();

    // write magic, minor and major version
    out.write(ByteCodec.intToBytes(itemClass.magic));
    log.debug("magic: " + Integer.toHexString(itemClass.magic)); //$NON-NLS-1$
    out.write(ByteCodec.shortToBytes(itemClass.minorVersion));
    out.write(ByteCodec.shortToBytes(itemClass.majorVersion));
    log.debug("minor: " + Integer.toHexString(itemClass.minorVersion)); //$NON-NLS-1$
    log.debug("major: " + Integer.toHexString(itemClass.majorVersion)); //$NON-NLS-1$

    // write constant pool
    ConstantPool constantPool = itemClass.constantPool;
    log.debug("ConstantPoolSize=" + constantPool.size()); //$NON-NLS-1$
    // The count includes null slots. They keep their index but write no bytes.
    out.write(ByteCodec.shortToBytes(constantPool.size()));
    for(int i = 0; i < constantPool.size(); i++) {
      Constant const0 = (Constant) constantPool.get(i);
      if(const0 != null) {
        const0.write(out, constantPool);
        log.debug(i + ": " + const0.toString()); //$NON-NLS-1$
      }
    }

    // write access flags
    out.write(ByteCodec.shortToBytes(itemClass.classAccessFlags));

    // this class
    out.write(ByteCodec.shortToBytes(constantPool.getIndex(itemClass.thisClassInfo)));

    // super class, 0 if none
    if(itemClass.superClassInfo != null) {
      out.write(ByteCodec.shortToBytes(constantPool.getIndex(itemClass.superClassInfo)));
    } else {
      // Index 0 marks a class without a superclass.
      out.write(new byte[] { 0, 0 });
    }

    // interfaces
    int numconst = itemClass.elements.size();
    log.debug("InterfaceCount=" + numconst); //$NON-NLS-1$
    out.write(ByteCodec.shortToBytes(numconst));
    for(int i = 0; i < numconst; i++) {
      ClassConstantInfo ifc0 = (ClassConstantInfo) itemClass.elements.get(i);
      log.debug("  Interface " + i + ": " + ifc0); //$NON-NLS-1$ //$NON-NLS-2$
      out.write(ByteCodec.shortToBytes(constantPool.getIndex(ifc0)));
    }

    // write fields
    int numfields = itemClass.fields.size();
    log.debug("FieldCount=" + numfields); //$NON-NLS-1$
    out.write(ByteCodec.shortToBytes(numfields));

    for(int i = 0; i < numfields; i++) {
      FieldInfo fi = (FieldInfo) itemClass.fields.get(i);
      // The access flag bytes are written as stored, with no conversion.
      out.write(fi.accessFlagBytes);
      out.write(ByteCodec.shortToBytes(constantPool.getIndex(fi.nameRef)));
      out.write(ByteCodec.shortToBytes(constantPool.getIndex(fi.descriptorRef)));

      log.debug("  Field " + i + ": " + fi); //$NON-NLS-1$ //$NON-NLS-2$

      // field attributes
      int numA = fi.context.size();
      out.write(ByteCodec.shortToBytes(numA));

      for(int j = 0; j < numA; j++) {
        Attribute attrib = (Attribute) fi.context.get(j);
        log.debug("    Attribute " + j + ": " + attrib); //$NON-NLS-1$ //$NON-NLS-2$
        attrib.writeTo(out, constantPool);
      }
    }

    // write methods
    int nmeth = itemClass.methods.size();
    log.debug("MethodCount=" + nmeth); //$NON-NLS-1$
    out.write(ByteCodec.shortToBytes(nmeth));

    for(int i = 0; i < nmeth; i++) {
      MethodInfo meth = (MethodInfo) itemClass.methods.get(i);
      log.debug("  Method " + i + ": " + meth); //$NON-NLS-1$ //$NON-NLS-2$
      out.write(meth.accessFlags);
      out.write(ByteCodec.shortToBytes(constantPool.getIndex(meth.name)));
      out.write(ByteCodec.shortToBytes(constantPool.getIndex(meth.descriptor)));

      // prepare the code's constants and line number table
      CodeAttribute codeAttr = (CodeAttribute) meth.context.getAttributeByName("Code"); 
      if(null != codeAttr) {
        // The bytecode offsets are brought up to date first, then the line number table is
        // trimmed against them.
        codeAttr.constants.updateOffsets();

        LineNumberTableAttribute lnTable = (LineNumberTableAttribute)codeAttr.attributes.getAttributeByName("LineNumberTable");
        if( null != lnTable) {
          lnTable.retain(codeAttr.constants);
        }
      }

      meth.context.getAttributeByName("CodeBAF"); 

      // method attributes
      int methods = meth.context.size();
      out.write(ByteCodec.shortToBytes(methods));
      log.debug("    AttributeCount=" + methods); //$NON-NLS-1$
      for(int j = 0; j < methods; j++) {
        Attribute meth0 = (Attribute)meth.context.get(j);
        meth0.writeTo(out, constantPool);
      }
    }

    // class attributes
    int numClassAttrib = itemClass.context.size();
    log.debug("AttributeCount=" + numClassAttrib); //$NON-NLS-1$
    out.write(ByteCodec.shortToBytes(numClassAttrib));
    for(int i = 0; i < numClassAttrib; i++) {
      Attribute attrib2 = (Attribute) itemClass.context.get(i);
      log.debug("  Attribute " + i + ": " + attrib2); //$NON-NLS-1$ //$NON-NLS-2$
      attrib2.writeTo(out, constantPool);
    }

    // flush and finish
    if(doClose) {
      // Only close when asked. Otherwise flush, so the caller can keep using the stream.
      out.close();
    } else {
      out.flush();
    }
  }
}

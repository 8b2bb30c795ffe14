package velsato.ide;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class associates Java source file locations with addresses in the
 * target address space.
 */
public final class LineNumberMapper implements ClassSink {

  /**
   * The classes pool used to store the classfiles which are needed during
   * the linking process.
   */
  private ClassesPool classSource;

  /**
   * The lineTables hashmap associates MethodInfo objects with their
   * line number tables.
   */
  private HashMap lineTables;

  /**
   * The sourceFiles hashmap associates MethodInfo objects with strings
   * containing their origin file name.
   */
  private HashMap sourceFiles;

  /**
   * The methodNames hashmap associates MethodInfo objects with strings
   * containing the method name and descriptor.
   */
  private HashMap methodNames;

  /**
   * The classNames hashmap associates class files with their class names.
   */
  private HashMap classNames;

  /**
   * The methodAddresses hashmap associates MethodInfo objects with their 
   * start addresses in the target address space.
   */
  private HashMap methodAddresses;

  // Public constructors.

  /**
   * Constructs a new LineNumberMapper which uses the specified ClassesPool
   * to retrieve the class files.
   *
   * @param classSource  a ClassesPool containing classfile entries.
   */
  public LineNumberMapper(ClassesPool classSource) {
    // Rejects null here so perform can use classSource without checking.
    if (classSource == null) throw new NullPointerException();
    this.classSource = classSource;
    lineTables = new HashMap();
    sourceFiles = new HashMap();
    methodNames = new HashMap();
    classNames = new HashMap();
    methodAddresses = new HashMap();
  }

  // Public methods.

  public final void perform() throws IOException, NotAClassFileException {

    Iterator iter;
    JavaClassFile jcff;
    CodeAttribute codeAttr;
    MethodInfo method;
    SourceFileAttribute sourceFile;
    String ln;
    LineNumberTableAttribute lineNumberTable;

    // Retrieve class source.
    iter = classSource.getClassFiles(false).iterator();
    while (iter.hasNext()) {
      jcff = (JavaClassFile) iter.next();

      // Process all methods in the current class.
      for (MethodInfo method_ : (Iterable<MethodInfo>) jcff.methods) {
        method = method_;

        // Retrieve the current method's code attribute.
        codeAttr = (CodeAttribute) ((AbstractContextHolder) method).context
          .getAttributeByName("Code");
        // Methods without a Code attribute are skipped entirely, including the name maps.
        if (codeAttr == null) {
          continue;
        }
        // Retrieve the current method's line number table.
        lineNumberTable = (LineNumberTableAttribute) codeAttr.attributes.getAttributeByName(
          "LineNumberTable"
        );
        if (lineNumberTable != null) {
          // Only methods with a line table are tracked; recordMethodAddress ignores all others.
          lineTables.put(method, lineNumberTable);
          sourceFile = (SourceFileAttribute) ((AbstractContextHolder) method.owner)
            .context.getAttributeByName("SourceFile");
          // A line table whose owning class has no SourceFile attribute aborts the whole run with
          // an unchecked exception.
          if (sourceFile == null) {
            ln = BctResources.getMessage("linker.no.sourcefile"
                                                    + ".attribute.found");
            throw new IllegalStateException(
              ln + " (method='" + method + "')"
            );
          }
          sourceFiles.put(method, sourceFile.target.value);
        }
        classNames.put(jcff, jcff.getClassName());
        methodNames.put(method, method.getName().concat(".")
          .concat(method.getDescriptor()));
      }
    }
  }

  /**
   * Associates the specified method with a start address in the target
   * address space.
   *
   * @param method  the method for which a start address has been assigned.
   * @param addr    the new start address of the method.
   */
  public final void recordMethodAddress(MethodInfo method, int addr) {

    if (lineTables.get(method) == null) {
      return;
    }
    // The stored start is 6 + 8 bytes past addr; for example, 100 is stored as 114. Lookups
    // measure offsets from this shifted start.
    methodAddresses.put(method,
                        new Integer(addr + 6
                                    + 8));
  }

  /**
   * Notifies this LineNumberMapper that the occurring method start addresses
   * have been shifted by the given constant.
   *
   * @param offset  the size of the shift. 
   */
  public final void shiftAddresses(int offset) {

    Iterator iter;
    Integer value;
    MethodInfo mthInfo;

    // Replacing values of existing keys is not a structural change, so the keySet iterator stays
    // valid. For example, a shift of 512 turns 114 into 626.
    iter = methodAddresses.keySet().iterator();
    while (iter.hasNext()) {
      mthInfo = (MethodInfo) iter.next();
      value = (Integer) methodAddresses.get(mthInfo);
      methodAddresses.put(mthInfo,
                          new Integer(value.intValue() + offset));
    }
  }

  /**
   * Finds the source location that corresponds with the specified address
   * in the target address space.
   *
   * @param addr  an address value.
   * @return  the information associated with the location in the 
   *          source code that corresponds with that address.
   * @throws LinkException  if the address lies outside the 64 KB range.
   */
  public final ConfigEntry findSourceLocation(int addr)
    throws LinkException {

    Iterator iter;
    Integer value;
    MethodInfo cause, mthInfo;
    Code code;
    String msg, sourceFile, className, methodName;
    LineNumberTableAttribute lineNumberTable;
    int line, offset, sectionAddress;

    // The address must lie within 64 KB.
    if (addr < 0 || addr > 65535) {
      msg = BctResources.getMessage("linker.outside.64kb.bounds");
      throw new LinkException(msg);
    }
    offset = 0;
    cause = null;
    iter = methodAddresses.keySet().iterator();
    // Picks the method with the highest start not above addr. Only starts above 0 can be selected.
    while (iter.hasNext()) {
      mthInfo = (MethodInfo) iter.next();
      value = (Integer) methodAddresses.get(mthInfo);
      sectionAddress = value.intValue();
      if (sectionAddress <= addr && offset < sectionAddress) {
        cause = mthInfo;
        offset = sectionAddress;
      }
    }

    // If the address is located before the first method
    if (cause == null) {
      // The line value tells cases apart: -1 means before any method, -2 means no code, -3 means
      // past the method's end.
      return new ConfigEntry(null, null, null, -1);
    }

    // If the associated method has no code,
    //    return an empty description.
    if ((code = cause.getCodeAttribute()) == null) {
      return new ConfigEntry(null, null, null, -2);
    }

    // If the address exceeds the associated method's bounds.
    if (addr > offset + code.getLength()) {
      return new ConfigEntry(null, null, null, -3);
    }

    // The address lies within the found method.
    lineNumberTable = (LineNumberTableAttribute) lineTables.get(cause);
    sourceFile = (String) sourceFiles.get(cause);
    className = (String) classNames.get(cause.owner);
    methodName = (String) methodNames.get(cause);
    // The line table is searched with an offset relative to the method start; for example, addr
    // 120 with start 114 gives 6.
    line = lineNumberTable.findLine(addr - offset);
    return new ConfigEntry(sourceFile, className, methodName, line);
  }
}

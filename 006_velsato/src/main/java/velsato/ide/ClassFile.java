package velsato.ide;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Represents the structure of a Java class file. It is parsed, when loaded from
 * file or jar-file.
 */
public final class ClassFile {

  /**
   * Is file parsed? If so, subsequent fields are valid.
   */
  public boolean parsed = false;
  /**
   * Size of the file in bytes.
   */
  public int size = 0;

  /**
   * Stores the raw bytes the class or resource was loaded from.
   */
  public byte[] bytes;

  /**
   * Minor and major version of the class file, read as one int.
   */
  public int version;

  /**
   * Full name of the file, or null for an automatically generated one.
   */
  public String fullName = null;

  /**
   * Simple name of the class, extracted from this_index field of Constant pool.
   */
  public String simpleName;

  /**
   * Access flags, that describe the whole class.
   */
  public int accessFlags;

  /**
   * Entry that references the name of this class in constant pool (a reference
   * to a class).
   */
  public ConstantPoolEntry thisRef = null;

  /**
   * Entry that references the name of the super class (a reference to a class).
   */
  public ConstantPoolEntry superRef = null;

  /**
   * Count of interfaces implemented by this class.
   */
  public int interfaceCount;

  /**
   * Count of fields in this class.
   */
  public int fieldCount;

  /**
   * Count of methods in this class.
   */
  public int methodCount;

  /**
   * This array contains pointer for all constants in the class,
   */
  public ConstantPoolEntry[] constantPool = null;

  /**
   * Array of references to interfaces.
   */
  public ConstantPoolEntry[] interfaces = null;

  /**
   * Array that describes all fields in this class.
   */
  public ClassMemberEntry[] fields = null;

  /**
   * Array that describes all methods in this class.
   */
  public ClassMemberEntry[] methods = null;

  /**
   * List of attributes that are included at the end of class file.
   */
  public Vector attributes = null;

  /**
   * An analysis of the dependencies of the class.
   */
  public ClassLinker analysis = null;

  /**
   * Has this class got a public static void main(String[]) method?
   */
  public boolean hasMainMethod = false;

  /**
   * Is parsed representation of a resource? 
   */

  public boolean resource = false;
  
  /**
   * Set this to have this class ignored, no matter what.
   */
  public boolean ignored = false;

  /**
   * Is this of a read-only resource?
   */
  public boolean readOnly = false;
  
  /**
   * Is this classes data or structure still editable?
   * This is set to <code>false</code> when an empty class is created.
   */
  public boolean unlocked = true;


  /**
   * Parses the given bytes without extended parsing; bytes that lack the class file magic number
   * are loaded as a resource instead.
   */
  public ClassFile(String name, byte[] data) throws ConfigurationException {
    parse(name, data, false);
  }

  /**
   * Create a class file from name.
   * 
   * @param name Filename of the class.
   * @throws ConfigurationException
   */

  public ClassFile(String name) throws ConfigurationException, ClassFileLoadException {
    this(name, false);
  }

  /**
   * Create a copy of a class file by loading it again from its full name.
   * 
   * @param file The class file to copy.
   * @throws ConfigurationException
   */

  public ClassFile(ClassFile file) throws ConfigurationException, ClassFileLoadException {
    // Reloads from fullName with empty set, so a file that can no longer be found gives an empty,
    // locked class and no exception. Only readOnly is carried over from the source.
    this(file.fullName, false, true);
    readOnly = file.readOnly;
  }

  /**
   * Is it an interface?
   */

  public final boolean isInterface() {
    // 0x200 is the ACC_INTERFACE flag of the class file format; an unparsed file is never an
    // interface.
    return parsed && ((accessFlags & 0x200) != 0);
  }

  /**
   * Is this one abstract?
   * 
   * @return Whether or not this is an abstract class.
   */

  public final boolean isAbstract() {
    // 0x400 is the ACC_ABSTRACT flag of the class file format.
    return parsed && ((accessFlags & 0x400) != 0);
  }

  /**
   * Tells whether this class should be skipped.
   */
  public final boolean isIgnored() {
    // Resources and unparsed files, including empty ones, are always skipped.
    return ignored | resource | ! parsed;
  }

  /**
   * Construct an empty class.
   * 
   * @param name Name of the class.
   */
  private void initEmpty(String name) {
    // An empty class has a zero-length constant pool, so the find-or-add searches find nothing and
    // start appending at index 0. parsed stays false.
    fullName = name;
    constantPool = new ConstantPoolEntry[0];
    size = 0;
    simpleName = name.substring(name.lastIndexOf(File.separator) + 1);
    // Once locked, setReadOnly refuses changes and isWritable returns false.
    lock();
  }

  public final void lock() {
    unlocked = false;
  }

  /**
   * Creates a new class file object from filename. This constructor can be used
   * to open classes directly from archive (activate archive special stuff).
   * 
   * @param nam Name of the file to be parsed.
   * @param extended Do we parse the whole class file?
   * @param empty Allow an empty class, if parse fails?
   * @exception ConfigurationException
   *              If opening the file or parsing it fails.
   */
  public ClassFile(String nam, boolean extended, boolean empty)
      throws ConfigurationException, ClassFileLoadException {
    InputStream file = null;
    File f;
    String name = nam;
    // ZipException is caught before IOException, its superclass. With empty set, either failure
    // gives an empty class and no ClassFileLoadException.
    try {
      // Normalize the path
      name = TemplateValue.normalizePath(nam);

      // The normalized name is the one stored as fullName and used to work out the jar entry path.
      f = new File(name);
      if (f.isFile()) {
        file = new FileInputStream(f);
        byte[] data = new byte[file.available()];
        file.read(data);
        file.close();
        parse(name, data, extended);

      } else {
        File root;
        // Walks up to the nearest existing ancestor, so for "lib/a.jar/p/C.class" the loop stops
        // at "lib/a.jar". A path with no existing ancestor is rejected.
        for (;;) {
          root = f.getParentFile();
          if (root == null) {
            throw new ConfigurationException(Messages
                .getMessage("error.file.has.no.parent")
                + " " + name);
          } else if (root.exists()) {
            break;
          }
          f = root;
        }
        // Only an existing file ending in ".jar" is opened as an archive; any other existing
        // ancestor means the file is missing.
        if (root.isFile() && root.getName().endsWith(".jar")) {
          // file is a jar archive, open a generic zip archive
          ZipFile zipped = new ZipFile(root);
          try {
          f = new File(name);
          // The entry name is the path below the jar: root "/w/a.jar" and name
          // "/w/a.jar/p/C.class" give "p/C.class". The +1 skips the separator.
          String local = f.getAbsolutePath().substring(
              root.getAbsolutePath().length() + 1);
          // Zip entry names use '/', so backslash separators are rewritten.
          int pos = local.indexOf('\\');
          while (pos != -1) {
            local = local.substring(0, pos) + '/'
                + local.substring(pos + 1);
            pos = local.indexOf('\\');
          }
          ZipEntry entry = zipped.getEntry(local);
          if (entry == null) {
            // Raised as ZipException so the handler below treats a missing entry like any other
            // archive error.
            throw new ZipException("Entry not found");
          }
          file = new BufferedInputStream(zipped.getInputStream(entry));
          byte[] data = new byte[file.available()];
          file.read(data);
          file.close();

          parse(name, data, extended);
          } finally {
            zipped.close();
          }
        } else {// no archive, throw exception, that file not
          // found
          if (empty) {
            initEmpty(name);
          } else {
            throw new ClassFileLoadException(Messages
                .getMessage("could.not.find.file")
                + " " + name);
          }
        }
      }

    } catch (java.util.zip.ZipException ze) {
      if (empty) {
        initEmpty(name);
      } else {
        throw new ClassFileLoadException(Messages
            .getMessage("error.using.jar")
            + " " + name, ze);
      }
    } catch (IOException ioe) {
      if (empty) {
        initEmpty(name);
      } else {
        throw new ClassFileLoadException(Messages
            .getMessage("error.using.file")
            + " " + name, ioe);
      }
    }
  }

  public ClassFile(String name, boolean extended) throws ConfigurationException,
                                                 ClassFileLoadException {
    this(name, extended, false);
  }

  /**
   * Create a class file from file.
   * 
   * @param file File that contains java class class file.
   * @throws ConfigurationException
   */

  public ClassFile(File file) throws ClassFileLoadException, ConfigurationException {
    this(file, false);
  }

  /**
   * Create a class file from file.
   * 
   * @param file File that contains java class class file.
   * @param extended Do we parse the whole class file?
   * @throws ConfigurationException
   */

  public ClassFile(File file, boolean extended) throws ConfigurationException,
                                               ClassFileLoadException {
    try {
      FileInputStream in = new FileInputStream(file);
      byte[] data = new byte[in.available()];

      in.read(data);
      in.close();

      // The canonical path is stored as fullName, which is what equals compares.
      parse(file.getCanonicalPath(), data, extended);
    } catch (IOException ex) {
      throw new ClassFileLoadException(Messages
          .getMessage("error.using.file")
          + "\n" + file.getAbsolutePath(), ex);
    }
  }

  public final boolean equals(Object cf) {
    // Identity is by fullName alone; a ClassFile without fullName equals nothing, not even itself.
    if ((cf == null) || (fullName == null)
        || (!getClass().equals(cf.getClass()))) {
      return false;
    }
    return fullName.equals(((ClassFile) cf).fullName);
  }

  public final int hashCode() {
    return (fullName == null) ? System.identityHashCode(this) : fullName.hashCode();
  }

  /**
   * Can this data be edited?
   * 
   * @return Whether this class file may be modified.
   */
  public final boolean isWritable() {
    return ! readOnly & unlocked;
  }

  /**
   * Once locked, the call has no effect and returns false.
   */
  public final boolean setReadOnly(boolean value) {
    if (unlocked) {
      readOnly = value;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns a <code>List</code> of <code>Strings</code> that contain names
   * of classes that are referenced from this class. This includes array types
   * too.
   * 
   * @return A list of class names.
   */
  public final List getReferencedClasses() {
    List classes = new ArrayList();

    if (! parsed) {
      return classes;
    }
    
    // Constant pool index 0 holds no valid entry, so scanning starts at 1.
    for (int i = 1; i < constantPool.length; i++) {
      // Tag 7 marks a class entry; its name comes from the UTF-8 entry it refers to.
      if (constantPool[i].tag == 7) {
        String temp = constantPool[i].firstRef.utf8Value;
        // Array classes are reduced to their element class, so "[[Ljava/lang/String;" gives
        // "java/lang/String". Primitive arrays such as "[I" contain no 'L' and are skipped.
        if (temp.startsWith("[")) {
          int index = temp.indexOf("L");
          int end = temp.indexOf(";", index);
          if ((index > 0) && (i > 0)) {
            temp = temp.substring(index + 1, end);
            if (! temp.equals(simpleName)) {
              classes.add(temp);
            }
          }
        } else if (! temp.equals(simpleName)) {
          // Class entries are added as found; only names taken from descriptors below are checked
          // for duplicates. The class's own name is left out.
          classes.add(temp);
        }
      }
      else {
        // Other entries add the first class type found in a descriptor string:
        // "(ILjava/util/List;)V" has 'L' at 2 and ';' at 17, giving "java/util/List". Later types
        // in the same string, and strings that start with 'L', are not taken.
        String temp =constantPool[i].utf8Value;
        int index, end;
        if ((temp != null) &&
            ((index = temp.indexOf("L")) >= 0) &&
            ((end = temp.indexOf(";", index)) > 0) &&
            (index > 0) && (i > 0)) {
          temp = temp.substring(index + 1, end);
          if (! temp.equals(simpleName) && ! classes.contains(temp)) {
            classes.add(temp);
          }
        }
      }
      
    }
    return classes;
  }


  /**
   * @return The name of the class file, either fullname for resources or
   * simple name for classes.
   */
  public final String toString() {
    if (fullName != null) {
      return fullName;
    } else {
      return simpleName;
    }
  }

  /**
   * @return The name of the superclass, or an empty string if there is no
   * superclass reference.
   * @throws ClassFileLoadException
   */

  public final String getSuperClassName() throws ClassFileLoadException {
    return (superRef == null) ? "" : superRef.firstRef.utf8Value;
  }

  /**
   * Set a new analysis for this class. This can only be performed on classes
   * that were parsed.
   * 
   * @param newAnalysis An object, representing a previous done analysis of this
   *          class.
   */

  private void setAnalysis(ClassLinker newAnalysis) {
    // The first analysis that is set is kept.
    if (analysis != null) {
      return; // prohibit replacing an analysis
    }
    if (! parsed) {
      // Unparsed files never get an analysis, so getAnalysis returns null for them.
      return; // can only set one if file was parsed
    }
    analysis = newAnalysis;
  }

  /**
   * Get the analysis for the class or create it, if non avail.
   * 
   * @return The analysis of the class.
   */

  public final ClassLinker getAnalysis(ClassFileSet classes) {
    if (analysis == null) {
      // For an unparsed file a new linker is built on every call and then discarded.
      setAnalysis(new ClassLinker(this, classes));
    } 
    return analysis;
  }

  /**
   * Find or add a new Utf8Entry to ConstantPool
   */
  public final ConstantPoolEntry findOrAddUtf8(String str) {
    ConstantPoolEntry[] temp;
    // find string in existing pool
    for (short i = 1; i < constantPool.length; i++) {
      if ((constantPool[i] != null)
          && (constantPool[i].tag == 1)) {
        if (constantPool[i].utf8Value.equals(str)) {
          constantPool[i].useCount++;
          return constantPool[i];
        }
      }
    }

    // add to end of class file
    temp = new ConstantPoolEntry[constantPool.length + 1];
    // The pool grows by one slot per addition, and the new entry's index equals the old length.
    short index = 0;
    for (; index < constantPool.length; index++) {
      temp[index] = constantPool[index];
    }
    constantPool = temp;

    constantPool[index] = new ConstantPoolEntry(str, index);
    constantPool[index].useCount++;

    return constantPool[index];
  }

  /**
   * Find or add a class entry in the constant pool.
   * 
   * @param name Name of the class.
   * @return The class entry.
   */
  public final ConstantPoolEntry findOrAddClass(String name) {
    ConstantPoolEntry[] temp;

    // find string in existing pool
    for (short i = 1; i < constantPool.length; i++) {
      if ((constantPool[i] != null)
          && (constantPool[i].tag == 7)) {
        if (constantPool[i].firstRef.utf8Value.equals(name)) {
          return constantPool[i];
        }
      }
    }

    // add to end of class file
    temp = new ConstantPoolEntry[constantPool.length + 1];
    short index = 0;
    for (; index < constantPool.length; index++) {
      temp[index] = constantPool[index];
    }
    constantPool = temp;

    // The new slot stays null while findOrAddUtf8 may append the name after it. Searches skip null
    // slots, and the entry fills the reserved index afterwards: from length 5, the class goes to 5
    // and a new name to 6.
    ConstantPoolEntry entry = new ConstantPoolEntry((byte) 7,
        0, 0, findOrAddUtf8(name), null, index);
    constantPool[index] = entry;
    return entry;
  }

  /**
   * Find/add a new NameAndType entry to the pool.
   * 
   * This is a utility method.
   * 
   * @param name
   * @param descriptor
   */
  private ConstantPoolEntry findOrAddNameAndType(String name, String descriptor) {
    ConstantPoolEntry[] temp;

    // find string in existing pool
    for (short i = 1; i < constantPool.length; i++) {
      if ((constantPool[i] != null)
          && (constantPool[i].tag == 12)) {
        if (constantPool[i].firstRef.utf8Value.equals(name)
            && constantPool[i].secondRef.utf8Value.equals(descriptor)) {
          return constantPool[i];
        }
      }
    }

    // add to end of class file
    temp = new ConstantPoolEntry[constantPool.length + 1];
    short index = 0;
    for (; index < constantPool.length; index++) {
      temp[index] = constantPool[index];
    }
    constantPool = temp;

    // The same reservation applies: a new name or descriptor entry lands after the NameAndType
    // slot.
    ConstantPoolEntry entry = new ConstantPoolEntry(
        (byte) 12, 0, 0, findOrAddUtf8(name),
        findOrAddUtf8(descriptor), index);
    constantPool[index] = entry;
    return entry;
  }

  /**
   * Can be used to either add a new field or method reference. What type of
   * reference is gotten depends on tag parameter.
   * 
   * @param type ConstantPoolEntry type.
   * @param theClass Name of the class.
   * @param name Field/Method name.
   * @param descriptor Either type of field or method type descriptor.
   * @return A reference that addresses this Field/Method.
   */

  public final ConstantPoolEntry findOrAddMemberRef(byte type,
                                                    String theClass,
                                                    String name,
                                                    String descriptor) {
    ConstantPoolEntry[] temp;

    // find string in existing pool
    for (short i = 1; i < constantPool.length; i++) {
      // type is the constant pool tag of the wanted reference, such as 9 for a field or 10 for a
      // method reference. Class, name and descriptor must all match.
      if ((constantPool[i] != null) && (constantPool[i].tag == type)) {
        if (constantPool[i].firstRef.firstRef.utf8Value.equals(theClass)) {
          if (constantPool[i].secondRef.firstRef.utf8Value.equals(name)
              && constantPool[i].secondRef.secondRef.utf8Value
                  .equals(descriptor)) {
            return constantPool[i];
          }
        }
      }
    }

    temp = new ConstantPoolEntry[constantPool.length + 1];
    short index = 0;
    for (; index < constantPool.length; index++) {
      temp[index] = constantPool[index];
    }
    constantPool = temp;

    // New class and NameAndType entries are appended after the reserved slot.
    ConstantPoolEntry entry = new ConstantPoolEntry(type, 0, 0,
        findOrAddClass(theClass), findOrAddNameAndType(name, descriptor), index);
    constantPool[index] = entry;
    return entry;
  }

  /**
   * Fills the fields from class file bytes. A non-extended parse moves private members to the tail
   * of their arrays, moves constant static fields to the end, and adds a marker attribute.
   */
  private void parse(String name, byte[] data, boolean extended)
      throws ConfigurationException {
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    in.mark(10);
    bytes = data;
    DataInputStream infile = null;

    try {
      infile = new DataInputStream(in);
      size = infile.available();

      // Empty data is never read. Data of 1 to 3 bytes fails in readInt and ends as
      // ConfigurationException.
      if ((size != 0) && (infile.readInt() == 0xCAFEBABE)) {    

        parsed = true;
        fullName = name;

        // minor_version and major_version are read big-endian as one int, minor in the upper 16
        // bits and major in the lower: 0x00000034 is major 52.
        version = infile.readInt();

        int entryCount = infile.readUnsignedShort();
        // The count read is the class file's constant_pool_count, which is one more than the
        // number of entries.
        constantPool = ConstantPoolEntry.readEntries(infile, entryCount);

        accessFlags = infile.readUnsignedShort();
        thisRef = constantPool[infile.readUnsignedShort()];
        simpleName = thisRef.firstRef.utf8Value;

        // read reference to superclass, if class has none, it will have '0'-value!
        superRef = constantPool[infile.readUnsignedShort()];

        interfaceCount = infile.readUnsignedShort();
        if (interfaceCount > 0) {
          // interfaces, fields, methods and attributes stay null when their count is 0.
          interfaces = new ConstantPoolEntry[interfaceCount];
          for (int i = 0; i < interfaceCount; i++) {
            interfaces[i] = constantPool[infile.readUnsignedShort()];
          }
        }

        fieldCount = infile.readUnsignedShort();
        if (fieldCount > 0) {
          fields = new ClassMemberEntry[fieldCount];
          int count = fieldCount;
          for (int i = 0; i < count; i++) {

            // field is parsed!
            fields[i] = new ClassMemberEntry(infile, this, null);

            // remove private fields from table, when extended is not set
            if (! extended
                && (fields[i].accessFlags & 2) != 0) {
              // Each iteration reads exactly one member, so all fieldCount members are consumed. A
              // private member is parked in the last active slot and i is held, so the next member
              // is read into the slot it left. fieldCount and the array length do not shrink;
              // private fields end up in the tail.
              fields[--count] = fields[i--];
            }
          }

          if (! extended) {
            // move static fields that have a ConstantValue attribute to the
            // end of the field list
            int j = fieldCount;
            // Static fields with a ConstantValue attribute move to the end in their original order
            // while the others close up: [a, S1, b, S2] becomes [a, b, S1, S2]. j is the first
            // slot of the moved block.
            for (int i = fieldCount - 1; i >= 0; i--) {
              ClassMemberEntry field = fields[i];
              if (
              ((field.accessFlags & 8) != 0)
                  && (ClassAttribute.findAttribute(field.members,
                      "ConstantValue") != null)) {
                if (i < --j) {
                  for (int k = i; k < j; k++) {
                    fields[k] = fields[k + 1];
                  }
                  fields[j] = field;
                  i++;
                }
              }
            }
          }

        }

        methodCount = infile.readUnsignedShort();
        if (methodCount > 0) {
          methods = new ClassMemberEntry[methodCount];
          int count = methodCount;


          for (int i = 0; i < count; i++) {
            methods[i] = new ClassMemberEntry(infile, this, null);

            // check for public static methods, that have main signature
            if (((methods[i].accessFlags & 9) == 9)
                && methods[i].nameConstant.utf8Value.equals("main")
                && (methods[i].descriptorConstant.utf8Value
                    .equals("([Ljava/lang/String;)V"))) {
              hasMainMethod = true;
            }

            // remove private methods from table, when extended is not set
            if (! extended
                && (methods[i].accessFlags & 2) != 0) {
              // Private methods are parked in the tail the same way as fields. hasMainMethod is
              // checked first, for every method.
              methods[--count] = methods[i--];
            }
          }
        }

        // Read the class attributes.
        int count = infile.readUnsignedShort();
        if (count > 0) {
          attributes = new Vector();
          for (int i = 0; i < count; i++) {
            attributes.add(new ClassAttribute(infile, this));
          }
        }

        // Add the attribute that records removed constants.
        if (! extended) {
          // Added only for non-extended parses, after all attributes read from the stream.
          ClassAttribute removed = new ClassAttribute(
              "VelsaToRemovedConstants", this);
          removed.constant.useCount--;
          removed.finish();
          if (attributes == null) {
            attributes = new Vector();
          }
          attributes.add(removed);
        }
      } else {
        // Also reached for empty data.
        loadAsResource(name, data);
      }
      infile.close();

    } catch (IOException e) {
      throw new ConfigurationException(Messages.getMessage("error.using.file")
          + " " + name, e);
    } finally {
      if (infile != null) {
        try {
          infile.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * blah is 1 for names that begin with META-INF; otherwise it takes the position of the last
   * separator.
   */
  private void loadAsResource(String name, byte[] data) {
    int blah = 0;

    if (name.startsWith("META-INF")) {
      blah = 1;
    }

    size = data.length;
    simpleName = name;
    fullName = name;
    bytes = data;
    // Ordinary names keep only the file name. META-INF names keep their whole path with separators
    // turned to '/', so "META-INF\MANIFEST.MF" becomes "META-INF/MANIFEST.MF". Only a name that
    // begins with META-INF counts, not a path containing it.
    if (blah == 0) {
      blah = simpleName.lastIndexOf(System.getProperty("file.separator"));
      if (blah >= 0) {
        simpleName = simpleName.substring(blah + 1);
      }
    } else {
      String fs = System.getProperty("file.separator");
      if (! fs.equals("/")) {
        int pos = 0;
        while ((pos = simpleName.indexOf(fs, pos)) >= 0) {
          simpleName = simpleName.substring(0, pos) + '/'
              + simpleName.substring(pos + fs.length());
        }
      }
    }
    /*
     * File extensions that mark the data as a resource.
     */
    if (name.endsWith(".MF")) {
      // Only .MF, .txt in any case and .java set the flag; other unparsed data is still skipped by
      // isIgnored because parsed is false.
      resource = true;
    }
    if (name.toLowerCase().endsWith(".txt")) {
      resource = true;
    }
    if (name.endsWith(".java")) {
      resource = true;
    }
    
  }
}

/*
 * Scans a Java class file in one pass to report the classes it refers to, its own name, whether it
 * is an interface or abstract, and whether it declares a static main taking String[]. loadFile
 * checks the four magic bytes, reads the rest into a reusable buffer and hands it to
 * parseClassFile. parseClassFile first records where each constant pool entry starts. It then
 * resolves the Class and NameAndType entries through those offsets, and finally walks the access
 * flags, fields and methods. Both arrays are instance state that is grown and reused across calls
 * on the same loader.
 */
package velsato.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.IArchiveFileLoader;

public class ClassFileLoader implements IArchiveFileLoader {

  /**
   * The four bytes every class file begins with; loadFile compares them and parseClassFile only
   * skips their length.
   */
  private static final byte[] magic={(byte)0xca, (byte)0xfe, (byte)0xba, (byte)0xbe};
  
  /**
   * Maps a 1-based constant pool index to the offset just past that entry's tag byte; it is grown
   * when a pool is larger and kept for later calls.
   */
  private int[] offsets=new int[1024];
  
  /**
   * Holds one whole file; it is replaced by a larger array when a file exceeds it, so bytes past
   * the current file may be left over from an earlier one.
   */
  private byte[] readBuffer=new byte[64 * 1024];

  public final IArchiveFile parseClassFile(String name, int length, byte[] contents) throws UnsupportedEncodingException {
    final ArchiveFileInfo result=new ArchiveFileInfo(null, name, length, true);
    int pos=0;
    pos += magic.length;
    // Skips minor_version and major_version, two bytes each, so pos lands on constant_pool_count
    // at offset 8.
    pos += 4; 
    int poolSize=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
    result.constantPoolSize=poolSize;
    // Indices run from 1 to poolSize - 1, so poolSize slots are enough.
    if (offsets.length < poolSize) offsets=new int[poolSize];

    final int[] offsetArray=offsets;
    final List classList = new LinkedList();
    final List typeList = new LinkedList();
    int index=0;
    // The count is one more than the number of slots, so this runs count - 1 times and slot 0 is
    // never filled.
    while (--poolSize != 0) {
      byte typeTag=contents[pos++];
      // Stores the payload offset, one past the tag, so later lookups read an entry's fields
      // directly.
      offsetArray[++index]=pos;
      switch (typeTag) {
        case 1 : // CONSTANT_Utf8
          int stringLength=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
          pos += stringLength;
          break;
        case 3 : // CONSTANT_Integer
        case 4 : // CONSTANT_Float
        case 9 : // CONSTANT_Fieldref
        case 10 : // CONSTANT_Methodref
        case 11 : // CONSTANT_InterfaceMethodref
        case 17 : // CONSTANT_Dynamic
        case 18 : // CONSTANT_InvokeDynamic
          pos += 4;
          break;
        case 5 : // CONSTANT_Long
        case 6 : // CONSTANT_Double
          pos += 8;
          // Long and Double take two pool slots; the extra decrement and increment skip the unused
          // second slot, e.g. a Long at index 4 makes the next entry index 6.
          --poolSize;
          ++index;
          break;
        case 7 : // CONSTANT_Class
          // Resolved only after the loop, because the name_index may point to a later entry whose
          // offset is not yet recorded.
          classList.add(new Integer(index));
          pos += 2;
          break;
        case 8 : // CONSTANT_String
        case 16 : // CONSTANT_MethodType
        case 19 : // CONSTANT_Module
        case 20 : // CONSTANT_Package
          pos += 2;
          break;
        case 15 : // CONSTANT_MethodHandle
          pos += 3;
          break;
        case 12 : // CONSTANT_NameAndType
          typeList.add(new Integer(index));
          pos += 4;
          break;
        default :
          final String message;
          throw new IllegalArgumentException(message = "unknown constantpool entry: " + typeTag);
      }
    }
    final Iterator classes = classList.iterator();
    while (classes.hasNext()) {
      Integer id = (Integer)classes.next();
      // Reads the Class entry's name_index, then the two-byte length and bytes of the Utf8 entry
      // it points to.
      int descriptorLength=((int)contents[offsetArray[id.intValue()]] & 0xFF) << 8
          | ((int)contents[offsetArray[id.intValue()] + 1] & 0xFF);
      int stringLength=((int)contents[offsetArray[descriptorLength]] & 0xFF) << 8
          | ((int)contents[offsetArray[descriptorLength] + 1] & 0xFF);
      String className=new String(contents, offsetArray[descriptorLength] + 2, stringLength, "UTF-8");
      if (className.startsWith("[")) {
        int classIndex=className.indexOf('L');
        if (-1 != classIndex) {
          int end=className.indexOf(';', classIndex);
          className=className.substring(classIndex + 1, end);
          result.references.add(className);
        }
      }
      else
        result.references.add(className);
    }
    final Iterator types = typeList.iterator();
    while (types.hasNext()) {
      Integer id = (Integer)types.next();
      // Skips name_index, since the descriptor_index sits two bytes into a NameAndType payload.
      final int DESC = 2; // descriptor_index
      int descriptorLength=((int)contents[offsetArray[id.intValue()] + DESC] & 0xFF) << 8
          | ((int)contents[offsetArray[id.intValue()] + DESC + 1] & 0xFF);
      int stringLength=((int)contents[offsetArray[descriptorLength]] & 0xFF) << 8
          | ((int)contents[offsetArray[descriptorLength] + 1] & 0xFF);
      String methodType=new String(contents, offsetArray[descriptorLength] + 2, stringLength, "UTF-8");
      int classIndex=0;
      // Adds every L...; class name in the descriptor, e.g. (Ljava/util/List;I)V adds
      // java/util/List; the search resumes after each semicolon, so an L inside a name never
      // starts a new match.
      do {
        classIndex=methodType.indexOf('L', classIndex);
        int end;
        if (-1 != classIndex) {
          end=methodType.indexOf(';', classIndex);
          result.references.add(methodType.substring(classIndex + 1, end));
          classIndex=end + 1;
        }
      } while (-1 != classIndex);

    }
    // After the pool loop pos points at access_flags; the class file bits for interface and
    // abstract match the java.lang.reflect.Modifier constants used here.
    int classModifiers=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
    if (Modifier.isInterface(classModifiers)) result.interfaceFlag=true;
    if (Modifier.isAbstract(classModifiers)) result.abstractFlag=true;
    // this_class leads to a Class entry, whose name_index leads to the Utf8 entry holding the
    // internal class name.
    int thisClass=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
    int classNameIndex=((int)contents[offsetArray[thisClass]] & 0xFF) << 8
        | ((int)contents[offsetArray[thisClass] + 1] & 0xFF);
    int descriptorLength=((int)contents[offsetArray[classNameIndex]] & 0xFF) << 8
        | ((int)contents[offsetArray[classNameIndex] + 1] & 0xFF);
    String className=new String(contents, offsetArray[classNameIndex] + 2, descriptorLength, "UTF-8");
    result.name=className;
    pos += 2; // super_class

    //interfaces:
    int interfaceSize=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
    pos += 2 * interfaceSize;

    //fields:
    int fieldsSize=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
    // Fields are only stepped over: each attribute has a two-byte name index and a four-byte
    // length, followed by that many bytes.
    while (fieldsSize-- != 0) {
      pos += 2; // access_flags
      pos += 2; // name_index
      pos += 2; // descriptor_index
      int attributeSize=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
      while (attributeSize-- != 0) {
        pos += 2;
        int attrLength=(((int)contents[pos++] & 0xFF) << 24) | (((int)contents[pos++] & 0xFF) << 16)
            | (((int)contents[pos++] & 0xFF) << 8) | ((int)contents[pos++] & 0xFF);
        pos += attrLength;
      } //while attribute
    } //while field

    //methods:
    int methodsSize=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
    while (methodsSize-- != 0) {
      int accessFlags=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
      // Only static methods have their names read; each branch consumes the four bytes of
      // name_index and descriptor_index, so pos stays aligned for the attribute count.
      if (Modifier.isStatic(accessFlags)) {
        int nameIndex=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
        descriptorLength=((int)contents[offsetArray[nameIndex]] & 0xFF) << 8
            | ((int)contents[offsetArray[nameIndex] + 1] & 0xFF);
        String methodName=new String(contents, offsetArray[nameIndex] + 2, descriptorLength, "UTF-8");
        if ("main".equals(methodName)) {
          int descriptorIndex=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
          descriptorLength=((int)contents[offsetArray[descriptorIndex]] & 0xFF) << 8
              | ((int)contents[offsetArray[descriptorIndex] + 1] & 0xFF);
          String methodDescriptor=new String(contents, offsetArray[descriptorIndex] + 2, descriptorLength,
              "UTF-8");
          // Flags other than static are not checked, so any static main taking String[] and
          // returning void sets hasMain.
          if ("([Ljava/lang/String;)V".equals(methodDescriptor)) {
            result.hasMain=true;
          } //if mainMethod
        } else
          pos += 2; // descriptor_index
      } else
        pos += 4; // name_index, descriptor_index

      int attributeSize=((int)contents[pos++] & 0xFF) << 8 | ((int)contents[pos++] & 0xFF);
      while (attributeSize-- != 0) {
        pos += 2;
        int attrLength=(((int)contents[pos++] & 0xFF) << 24) | (((int)contents[pos++] & 0xFF) << 16)
            | (((int)contents[pos++] & 0xFF) << 8) | ((int)contents[pos++] & 0xFF);
        pos += attrLength;
      } //while attribute
    } //while methods
    return result;
  }

  public IArchiveFile loadFile (File file) throws IOException {
    String name = file.getName();
    String path = file.getAbsolutePath();
    int fileSize = (int)file.length();

    FileInputStream stream = new FileInputStream(file);

    // The && chain stops reading at the first mismatching byte; a file that fails the check is
    // returned with the last flag false and is not parsed.
    if ((magic[0] == (byte)stream.read())
        && (magic[1] == (byte)stream.read())
        && (magic[2] == (byte)stream.read())
        && (magic[3] == (byte)stream.read())){
      if (readBuffer.length < fileSize) {
        readBuffer = new byte[fileSize];
      }
      byte[] b = readBuffer;
      // Bytes land at their file offsets starting at 4, so parseClassFile's positions match the
      // file even though the magic itself is not copied into the buffer.
      stream.read(b, magic.length, fileSize - magic.length);
      stream.close();
      // The absolute path is passed as the name; parseClassFile later sets result.name to the
      // class name from this_class.
      return parseClassFile(path, fileSize, b);
    }
    stream.close();
    return new ArchiveFileInfo(name, path, fileSize, false);
  }
}

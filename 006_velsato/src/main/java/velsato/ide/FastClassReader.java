/*
 * Turns the bytes of one Java class file into a JavaClassFile, reading them from a file path or an
 * InputStream into a reusable byte buffer that doubles whenever it fills. Parsing walks the buffer
 * with a running offset in class-file order: magic, versions, constant pool, access flags, this
 * and super class, interfaces, fields, methods and class attributes. Each attribute table goes to
 * ClassAttributeReader, which returns the offset just after it. The constant pool is built in
 * three passes so that forward references work: raw entries first, then String, Class and
 * NameAndType entries are replaced by objects from the ValueCache, then field, method and
 * interface-method refs, which need those resolved entries. The buffer, the two index maps and the
 * scratch arrays are instance state reused by every parse, so calls on one instance must not
 * overlap.
 */
package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class reads in a classfile and transform it into JavaClassFile structure.
 */
public final class FastClassReader implements ProjectLoader {
    private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.frame.reader.FastJavaClassReader");
    /**
     * Shared by every load and parse: each load overwrites it from offset 0, and parseClassFile
     * reads whatever it holds. It starts at 65536 bytes and grows when a class file fills it.
     */
    private byte[] buffer = new byte[65536];
    /**
     * Scratch array for the eight bytes of each Long or Double constant; it is overwritten for
     * every such entry before being handed to the ValueCache.
     */
    private byte[] longBytes = new byte[8];
    /**
     * Scratch array for the four bytes of each Integer or Float constant, reused the same way.
     */
    private byte[] intBytes = new byte[4];    
    /**
     * Cache that supplies every resolved constant and every Utf8 entry put into the pool.
     */
    private ValueCache source;
    /**
     * Maps each Class, String and NameAndType entry from the first pass to its pool index, so the
     * second pass can replace it in place.
     */
    private HashMap classAndStringIndexes = new HashMap();
    /**
     * Maps each Fieldref, Methodref and InterfaceMethodref entry to its pool index for the third
     * pass; it is cleared at the start of each parse, so afterwards it holds the entries of the
     * last class parsed.
     */
    public HashMap memberRefIndexes = new HashMap();
    
    public FastClassReader(ValueCache source) {
        // A null cache is rejected at construction.
        if(source == null) throw new NullPointerException();
        this.source = source;
    }

    /**
     * Doubles the capacity, for example from 65536 to 131072 bytes, keeping the bytes read so far.
     * It also stores the new array in the field, so the later parseClassFile reads the enlarged
     * copy.
     */
    private byte[] grow(byte[] old) {
        byte[] larger = new byte[old.length * 2];
        System.arraycopy(old, 0, larger, 0, old.length);
        this.buffer = larger;
        return larger;
    }
    

    /**
     * Parses whatever the buffer holds from offset 0; it receives no byte count and relies
     * entirely on the counts and lengths inside the class data. Each two-byte value is read
     * big-endian and unsigned, so bytes 0x00 0x34 give 52.
     */
    private JavaClassFile parseClassFile(EntrySource container, String path, boolean resolveRemote) throws IOException, NotAClassFileException
    {  
        // Read after the load has finished, so a buffer replaced by grow is the one seen here.
        final byte[] buffer = this.buffer;
        final ValueCache source = this.source;
        // next file position
        int position = 0;
        JavaClassFile file;
        // check for magic of java-class
        if (buffer[position++] == ClassFileConstants.magicBytes[0] && // 1
            buffer[position++] == ClassFileConstants.magicBytes[1] && // 2
            buffer[position++] == ClassFileConstants.magicBytes[2] && // 3
            buffer[position++] == ClassFileConstants.magicBytes[3])   // 4
        {            
            // Reached only when all four leading bytes equal ClassFileConstants.magicBytes; the &&
            // chain stops at the first mismatch.
            file = new JavaClassFile(container, path);
            ConstantPool pool = file.constantPool;
            file.magic = -889275714;    // 0xCAFEBABE

                                // ok, magic is verified. Now read in our data...
            file.minorVersion = (((0xff&buffer[position++]) << 8) | (0xff&buffer[position++]));
            // The minor version precedes the major version in the layout.
            file.majorVersion = (((0xff&buffer[position++]) << 8) | (0xff&buffer[position++]));
            
            log.debug("major = "+file.majorVersion);
            log.debug("minor = "+file.minorVersion);
            
            // constant_pool_count is one more than the number of stored slots, because index 0 is
            // not stored. The pre-decrement loop below therefore runs count minus one times: four
            // times for a count of 5.
            int cprEntries = (((0xff&buffer[position++]) << 8) | (0xff&buffer[position++]));

            log.debug("constantpool-count = "+cprEntries); 

            // Pool index of the entry being read; it reaches 1 on the first entry.
            int currentIndex = 0;
            
            HashMap classAndStringIndexes = this.classAndStringIndexes;
            HashMap memberRefIndexes = this.memberRefIndexes;
            
            // The maps persist between parses, so entries left from the previous class are removed
            // first.
            classAndStringIndexes.clear();
            memberRefIndexes.clear();
            
            byte[] longBytes = this.longBytes;
            byte[] intBytes = this.intBytes;
                                       
            log.debug("");
            log.debug("run first stage: read constantpool entries and resolve all possible");
            log.debug("");

            // create the constantpool entries
            while (--cprEntries != 0) {
                // One tag byte selects the layout of the rest of the entry.
                byte type = buffer[position++];
                
                currentIndex++;

                switch (type) {
                    // Only the Utf8 index is kept for now, since the referenced Utf8 entry may
                    // come later in the pool; the entry is recorded for the second pass.
                    case 7: { // Class
                        int utf8Index = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        ClassConstantInfo entry = new ClassConstantInfo(utf8Index);
                        log.debug("cpr-entry: " + currentIndex + ": Class '" + utf8Index + "'");
                        pool.addConstant(entry);
                        classAndStringIndexes.put(entry, currentIndex);
                        break;
                    }
                    // Class and NameAndType indexes are kept raw; the entry is resolved in the
                    // third pass, after those targets have themselves been resolved.
                    case 9: { // Fieldref
                        int clsIndex = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        int natIndex = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        FieldRefEntry entry = new FieldRefEntry(clsIndex, natIndex);
                        log.debug("cpr-entry: " + currentIndex + ": FieldRef class='" + clsIndex + "' nat='" + natIndex + "'");
                        pool.addConstant(entry);
                        memberRefIndexes.put(entry, currentIndex);
                        break;
                    }
                    case 11: { // InterfaceMethodref
                        int clsIndex = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        int natIndex = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        InterfaceMethodRefConstant entry = new InterfaceMethodRefConstant(clsIndex, natIndex);
                        log.debug("cpr-entry: " + currentIndex + ": IMethodRef class='" + clsIndex + "' nat='" + natIndex + "'");
                        pool.addConstant(entry);
                        memberRefIndexes.put(entry, currentIndex);
                        break;
                    }
                    case 10: { // Methodref
                        int clsIndex = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        int natIndex = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        MethodRefConstant entry = new MethodRefConstant(clsIndex, natIndex);
                        log.debug("cpr-entry: " + currentIndex + ": MethodRef class='" + clsIndex + "' nat='" + natIndex + "'");
                        pool.addConstant(entry);
                        memberRefIndexes.put(entry, currentIndex);
                        break;
                    }
                    case 8: { // String
                        int utf8Index = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        StringInfoConstant entry = new StringInfoConstant(utf8Index);
                        log.debug("cpr-entry: " + currentIndex + ": String '"+utf8Index+"'");
                        pool.addConstant(entry);
                        classAndStringIndexes.put(entry, currentIndex);
                        break;
                    }
                    case 3: { // Integer
                        intBytes[0] = buffer[position++];
                        intBytes[1] = buffer[position++];
                        intBytes[2] = buffer[position++];
                        intBytes[3] = buffer[position++];
                        log.debug("cpr-entry: " + currentIndex + ": Integer "+ByteCodec.bytesToInt(intBytes)); // DEBUG
                        // The four raw bytes go to the cache, which returns the Integer constant
                        // to add.
                        Constant entry = source.getInt(intBytes);
                        pool.addConstant(entry);
                        break;
                    }
                    case 4: { // Float
                        intBytes[0] = buffer[position++];
                        intBytes[1] = buffer[position++];
                        intBytes[2] = buffer[position++];
                        intBytes[3] = buffer[position++];
                        // The debug text prints the float's bit pattern as an int.
                        log.debug("cpr-entry: " + currentIndex + ": Float "+ByteCodec.bytesToInt(intBytes)); // DEBUG
                        Constant entry = source.getFloat(intBytes);
                        pool.addConstant(entry);
                        break;
                    }
                    case 5: { // Long
                        longBytes[0] = buffer[position++];
                        longBytes[1] = buffer[position++];
                        longBytes[2] = buffer[position++];
                        longBytes[3] = buffer[position++];
                        longBytes[4] = buffer[position++];
                        longBytes[5] = buffer[position++];
                        longBytes[6] = buffer[position++];
                        longBytes[7] = buffer[position++];
                        log.debug("cpr-entry: " + currentIndex + ": Long "+ByteCodec.bytesToLong(longBytes)); // DEBUG
                        Constant entry = source.getLong(longBytes);
                        pool.addConstant(entry);

                        // skip next index
                        --cprEntries;
                        // A Long read at index 5 therefore leaves the next entry at index 7, and
                        // one fewer loop pass remains.
                        currentIndex++;
                        break;
                    }
                    case 6: { // Double
                        longBytes[0] = buffer[position++];
                        longBytes[1] = buffer[position++];
                        longBytes[2] = buffer[position++];
                        longBytes[3] = buffer[position++];
                        longBytes[4] = buffer[position++];
                        longBytes[5] = buffer[position++];
                        longBytes[6] = buffer[position++];
                        longBytes[7] = buffer[position++];
                        log.debug("cpr-entry: " + currentIndex + ": Double "+ByteCodec.bytesToLong(longBytes)); // DEBUG
                        Constant entry = source.getDouble(longBytes);
                        pool.addConstant(entry);

                        // skip next index
                        --cprEntries;
                        currentIndex++;
                        break;
                    }
                    // NameAndType also waits for the second pass, since its name and descriptor
                    // indexes point at Utf8 entries that may follow it.
                    case 12: { // NameAndType
                        int nameIndex = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        int typeIndex = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        ConstantNameAndType entry = new ConstantNameAndType(nameIndex, typeIndex);
                        log.debug("cpr-entry: " + currentIndex + ": NaT name='" + nameIndex + "' type='" + typeIndex + "'");
                        pool.addConstant(entry);
                        classAndStringIndexes.put(entry, currentIndex);
                        break;
                    }
                    case 1: { // Utf8
                        int entries = (((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                        // The stream starts two bytes back, at the length prefix, and spans the
                        // length plus two bytes, because DataInputStream.readUTF reads that prefix
                        // itself before decoding modified UTF-8. For a length of 3 read at offset
                        // 100, the stream covers offsets 100 to 104.
                        String string = new DataInputStream(new ByteArrayInputStream(buffer, position - 2, entries + 2)).readUTF();

                        // readUTF consumed a separate stream, so the offset is moved past the
                        // string bytes by hand: from 102 to 105 in that example.
                        position += entries;
                        log.debug("cpr-entry: " + currentIndex + ": Utf8 '"+string+"'");
                        pool.addConstant(source.getUtf8(string));
                        break;
                    }
                    // Any tag not handled above aborts the parse, with the tag value appended to
                    // the localized message.
                    default:
                        String localizedMessage = Messages.getMessage("linker.unknown.constant.type");
                        
                        throw new IllegalArgumentException(localizedMessage+ " (type="+type+")");
                }            
            }
                        
            log.debug("");
            log.debug("run second stage: resolving ConstantString+ConstantClass+ConstantNaT");
            log.debug("");
            
            // Map order is arbitrary, which is acceptable here: each of these entries reads only
            // Utf8 entries, and those were final after the first pass.
            Iterator iterator = classAndStringIndexes.keySet().iterator();
            
            // finish linkage over constantpool
            while(iterator.hasNext()) {                
                Constant entry = (Constant)iterator.next();
                int index = ((Integer)classAndStringIndexes.get(entry)).intValue();
                
                switch(entry.opcode) {
                    case 8: // String
                        // The Utf8 at the entry's cprIndex gives the text, and the cache's result
                        // replaces the raw entry at the same index.
                        StringInfoConstant stringInfo = source.getClassInfo(((Utf8Constant)pool.get(((StringInfoConstant)entry).cprIndex)).value);
                        log.debug("cpr-entry: " + index + ": String '"+stringInfo.utf8Constant.value+"'");
                        pool.set(index, stringInfo);
                        break;

                    case 7: // Class
                        ClassConstantInfo classInfo = source.getClassName(((Utf8Constant)pool.get(((ClassConstantInfo)entry).cprIndex)).value);
                        log.debug("cpr-entry: " + index + ": Class '"+classInfo.nameRef.value+"'");
                        pool.set(index, classInfo);
                        break;

                    case 12: // NameAndType
                        // Both indexes must point at Utf8 entries, or the casts below throw
                        // ClassCastException.
                        int nameIndex = ((ConstantNameAndType)entry).nameIndex;
                        int typeIndex = ((ConstantNameAndType)entry).descriptorIndex;
                        Utf8Constant name = (Utf8Constant)pool.get(nameIndex);
                        Utf8Constant type = (Utf8Constant)pool.get(typeIndex);
                        ConstantNameAndType nameType = source.getNameAndType(name.value, type.value);
                        log.debug("cpr-entry: " + index + ": nametype '"+name.value+"."+type.value+"'");
                        pool.set(index, nameType);
                        break;
                }
            }
            
            log.debug("");
            log.debug("run third stage: resolving ConstantFieldref+ConstantMethodref+ConstantIMethodRef");
            log.debug("");
            
            // Must follow the second pass: the casts below expect the entries at classIndex and
            // natIndex to be the resolved ClassConstantInfo and ConstantNameAndType objects that
            // carry names and descriptors.
            iterator = memberRefIndexes.keySet().iterator();
            
            while(iterator.hasNext()) {
                Constant ref = (Constant)iterator.next();
                int index = ((Integer)memberRefIndexes.get(ref)).intValue();
                
                switch(ref.opcode) {
                    case 9: // Fieldref
                        int classIndex = ((FieldRefEntry)ref).index;
                        int natIndex = ((FieldRefEntry)ref).aux;
                        ClassConstantInfo classInfo = (ClassConstantInfo)pool.get(classIndex);
                        ConstantNameAndType nameType = (ConstantNameAndType)pool.get(natIndex);
                        // The cache builds the ref from the class name, member name and
                        // descriptor, and that ref replaces the raw entry at its recorded index.
                        FieldRefEntry entry = source.getFieldRef(classInfo.nameRef.value, nameType.name.value, nameType.descriptor.value);
                        log.debug("cpr-entry: " + index + ": fieldref '"+entry.cls.nameRef.value+"."+entry.nameAndType.name.value+" = "+entry.nameAndType.descriptor.value+"'");                    
                        pool.set(index, entry);
                        break;
                    case 11: // InterfaceMethodref
                        classIndex = ((InterfaceMethodRefConstant)ref).index;
                        natIndex = ((InterfaceMethodRefConstant)ref).aux;
                        classInfo = (ClassConstantInfo)pool.get(classIndex);
                        nameType = (ConstantNameAndType)pool.get(natIndex);
                        InterfaceMethodRefConstant imRef = source.getInterfaceMethodRef(classInfo.nameRef.value, nameType.name.value, nameType.descriptor.value);
                        log.debug("cpr-entry: " + index + ": imethodref '"+imRef.cls.nameRef.value+"."+imRef.nameAndType.name.value+imRef.nameAndType.descriptor.value+"'");
                        pool.set(index, imRef);
                        break;

                    case 10: // Methodref
                        classIndex = ((MethodRefConstant)ref).index;
                        natIndex = ((MethodRefConstant)ref).aux;
                        classInfo = (ClassConstantInfo)pool.get(classIndex);
                        nameType = (ConstantNameAndType)pool.get(natIndex);
                        MethodRefConstant methodRef = source.getMethodRef(classInfo.nameRef.value, nameType.name.value, nameType.descriptor.value);
                        log.debug("cpr-entry: " + index + ": methodref '"+methodRef.cls.nameRef.value+"."+methodRef.nameAndType.name.value+methodRef.nameAndType.descriptor.value+"'");
                        pool.set(index, methodRef);
                        break;
                }            
            }

            log.debug("");            

            // The fixed header fields follow the pool; passes two and three left the offset where
            // the pool ended.
            file.classAccessFlags = ((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]);
            log.debug("access-flags: " + file.classAccessFlags); // DEBUG
            // this_class and super_class are pool indexes, and their entries are looked up and
            // cast to ClassConstantInfo.
            file.thisClassInfo = (ClassConstantInfo)pool.get(((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
            log.debug("this: " + file.thisClassInfo); // DEBUG
            file.superClassInfo = (ClassConstantInfo)pool.get(((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
            log.debug("super: " + file.superClassInfo); // DEBUG

            // retrieve all interfaces
            cprEntries = ((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]);
            log.debug("");
            log.debug("interface-count: " + cprEntries);
            List collection = file.elements;

            // Post-decrement runs the body exactly count times, unlike the pool loop: two
            // interfaces are read for a count of 2.
            while (cprEntries-- != 0) {
                int index = ((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]);                
                collection.add((ClassConstantInfo)pool.get(index));

                log.debug("interface: " + pool.get(index)); // DEBUG
            }
            
            // retrieve number of fields
            cprEntries = ((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]);

            log.debug("");
            log.debug("field-count: " + cprEntries);

            while (cprEntries-- != 0)
            {
                // retrieve the flags
                byte[] flags = {
                    buffer[position++],
                    buffer[position++]
                };

                // retrieve the fieldname
                Utf8Constant nameConstant = (Utf8Constant)pool.get(((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                Utf8Constant typeConstant = (Utf8Constant)pool.get(((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                // Flags stay as the two raw bytes, high byte first.
                AbstractContextHolder _field = new FieldInfo(file, flags, nameConstant, typeConstant);
                file.fields.add(_field);

                log.debug("field: " + nameConstant.value +" = "+ typeConstant.value); // DEBUG

                // readAttributes returns the offset just past this field's attributes; assigning
                // it back keeps every later read aligned.
                position = ClassAttributeReader.readAttributes(buffer, position, pool, _field.context, resolveRemote);
            }

            cprEntries = ((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]);

            log.debug("");
            log.debug("method-count: " + cprEntries);

            while (cprEntries-- != 0) {
                // retrieve the flags
                byte[] flags = {
                    buffer[position++],
                    buffer[position++]
                };
                // retrieve the method name
                Utf8Constant nameConstant = (Utf8Constant)pool.get(((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                Utf8Constant typeConstant = (Utf8Constant)pool.get(((0xff & buffer[position++]) << 8) | (0xff & buffer[position++]));
                AbstractContextHolder _method = new MethodInfo(file, flags, nameConstant, typeConstant);
                file.methods.add(_method);

                log.debug("");
                log.debug("method: " + nameConstant.value +""+ typeConstant.value); // DEBUG

                // As with fields, the returned offset must replace position before the next method
                // is read.
                position = ClassAttributeReader.readAttributes(buffer, position, pool, _method.context, resolveRemote);
                
                CodeAttribute code;
                LineNumberTableAttribute table;
                
                // Runs only after the method's attributes have been read, and only when a Code
                // attribute exists and itself holds a LineNumberTable; the table is then remapped
                // with the Code attribute's constants.
                if( (code = (CodeAttribute)_method.context.getAttributeByName("Code")) != null && 
                    (table = (LineNumberTableAttribute)code.attributes.getAttributeByName("LineNumberTable")) != null) {
                    table.remap(code.constants);
                }
            }
            // Class attributes come last in the layout and are attached to the class file's own
            // context.
            ClassAttributeReader.readAttributes(buffer, position, pool, ((AbstractContextHolder)file).context, resolveRemote);
            
            return file;
        }
       
        log.debug("magic failed");
        // Reached when any of the first four bytes fails the magic check.
        throw new NotAClassFileException(path);
    }

    /**
     * Loads the content of the file at <code>path</code> into an internal byte buffer
     * and parses it.
     *
     * @param container the container of the class
     * @param path      path of the class file
     * @param resolveRelated if remote classes and methods should be resolved
     *
     * @return the parsed class file
     * @throws IOException for any IO-related failure
     * @throws NotAClassFileException if magic of class can not be verified
     */
    public final JavaClassFile load(EntrySource container, String path, boolean resolveRelated) throws NotAClassFileException, IOException {
        // A null path is rejected before any file access.
        if(path == null) throw new NullPointerException();
        // next file position
        int position = 0;


        
        File file = new File(path); 
        
        
        
        byte[] buffer = this.buffer;
        
        {
            
            int read = 0;
            
            log.debug("read file " + file.getAbsolutePath() + " into bytearray");
            InputStream stream = new FileInputStream(file);

            try {
                // Each read fills the free tail of the buffer; when the buffer is exactly full,
                // grow doubles it so the next read has room, and the loop ends when read returns
                // -1. A 70000-byte file fills 65536 bytes, grows the buffer to 131072, then reads
                // the remaining 4464.
                while(-1 != (read = stream.read(buffer, position, buffer.length-position)))
                {
                    position += read;
                    if(position == buffer.length) buffer = grow(buffer);
                }
            } finally {
                // The file is closed even when a read throws.
                stream.close();
            }
            
            // position serves only this log line; the parse itself receives no length.
            log.debug("size = " + position);
            
            return parseClassFile(container, path, resolveRelated);
        }
    }

    public final JavaClassFile loadFromStream(EntrySource container, String path, InputStream stream, boolean closeStream, boolean resolveRelated) throws NotAClassFileException, IOException {
        // path is needed for the result and for NotAClassFileException, while the stream supplies
        // the bytes.
        if(path == null || stream == null) throw new NullPointerException();
        // next file position
        int position = 0;

        byte[] buffer = this.buffer;
        
        int read = 0;
            
        log.debug("read file " + path + " into bytearray");

        // Uses the same fill-and-grow loop as load.
        while(-1 != (read = stream.read(buffer, position, buffer.length-position)))
        {
            position += read;
            if(position == buffer.length) buffer = grow(buffer);
        }
        // The stream is closed only when closeStream is true; otherwise the caller keeps it open.
        if(closeStream) stream.close();
        
        log.debug("size = " + position);
            
        return parseClassFile(container, path, resolveRelated);
    }
}

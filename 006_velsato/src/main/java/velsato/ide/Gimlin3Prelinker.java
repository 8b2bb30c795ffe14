/*
 * Prepares a pool of Java class files for the Gimlin 3 runtime. It reorders methods, builds one
 * Gimlin3ClassFile per class and merges every constant into one global pool. It widens ldc
 * instructions whose constant index no longer fits a byte, assigns numeric class ids and encodes
 * each pool constant as an (id, data) pair of ints. perform is the entry point and runs these
 * steps in a fixed order, because each step reads what the earlier ones left in classInfos,
 * constantPool, classIds and constantPoolRecords. It then ties every linked class to the core
 * class it descends from and locates the error handler class, if one exists.
 */
package velsato.ide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Die Gimlin3Prelinker Klasse erstellt für die Klassen im ClassFilesPool interne
 * Datenstrukturen, die Gimlin 3 übergeben werden. Es werden dabei die
 * Gimlin3ClassFiles und gültige ClassIDs für die Klassen erzeugt.
 */
public final class Gimlin3Prelinker implements ActionHandler {

    /** Logger */
    private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.operation.gimlin3prelinking.Gimlin3Prelinking");

    /** Der Klassenpool, auf dem gearbeitet wird. */
    private ClassesPool classPool;

    /**
     * Diese HashMap bildet die JavaClassFiles auf eine Gimlin3ClassFile ab, die
     * von Gimlin interpretiert wird
     */
    public HashMap classInfos;

    /**
     * Dieser Pool enthält alle Konstanten aus allen ClassFiles aus dem
     * classFilePool.
     */
    public ConstantPool constantPool;

    /**
     * Die aufgelösten Konstantenpool-Einträge, je ein Paar aus id und data.
     */
    public ArrayList constantPoolRecords;

    /** Mapping von Klassenname auf ClassID */
    public HashMap classIds;

    /** Die nächste freie Klassennummer */
    private int nextClassId;

    /**
     * bestimmt, ob die ClassIDs geschrieben (true) oder geladen (false) werden
     */
    private boolean writeClassIds;

    /** Datei, in die die ClassIDs geschrieben werden */
    private File outputFile;

    /** Die Klasse welche den ErrorHandler implementiert */
    private Gimlin3ClassFile errorHandlerInfo;

    /** der Index der onError-Methode in der errorHandlerInfo */
    public int errorHandlerIndex;

    /** the timestamp of the classIds xml file */
    public long classIdsVersion;

    // special class ids! these are normally within the range below 0x8000
    private CoreClassEntry[] coreClasses = {

    new CoreClassEntry("java/lang/Object", 0),

    new CoreClassEntry("java/lang/Thread", 1),

    new CoreClassEntry("java/lang/String", 2),

    new CoreClassEntry("velsato/io/Display",
            3),

    new CoreClassEntry("velsato/io/Keyboard",
            4),

    new CoreClassEntry("velsato/lang/Deadline",
            5),

    new CoreClassEntry("velsato/io/Resource",
            6),

    new CoreClassEntry("velsato/graphics/XDisplay",
            7),

    new CoreClassEntry("velsato/comm/FT1_2",
            8),

    new CoreClassEntry("velsato/io/File",
            9), 

    new CoreClassEntry("velsato/io/FileInputStream",
            10),

    new CoreClassEntry("velsato/io/FileOutputStream",
            11),

    new CoreClassEntry("java/lang/Throwable", 12),

    new CoreClassEntry("velsato/system/ErrorHandler",
            26),

    new CoreClassEntry("velsato/net/DatagramSocket",
            29),

    new CoreClassEntry("velsato/net/Socket",
            30),

    new CoreClassEntry("velsato/net/ServerSocket",
            31),

    new CoreClassEntry("velsato/net/SocketInputStream",
            32),

    new CoreClassEntry("velsato/net/SocketOutputStream",
            33),

    new CoreClassEntry("velsato/graphics/BufferedImage",
            34),
            
    new CoreClassEntry("velsato/graphics/BufferGraphics",
            35) };

    /** Klassenname, spezielle ID und geladene Klasse einer Sonderklasse */
    private static final class CoreClassEntry {

        /**
         * Internal class name in slash form, looked up in classIds and in the pool's loaded
         * classes.
         */
        public String name;

        /**
         * Fixed slot in specialClassIds; for core classes it is also the value written into
         * superId of classes that descend from this one.
         */
        public int id;

        /**
         * Filled by resolveSpecialClasses and compared by reference in findSpecialClassIndex; it
         * stays null until then, and stays null for the two optional entries when their class has
         * no id.
         */
        public JavaClassFile classFile;

        CoreClassEntry(String name, int id) {

            this.name = name;
            this.id = id;
        }
    }

    /** class ids for velsato-exceptions also below 0x8000 */
    private CoreClassEntry[] exceptionClasses = {

    new CoreClassEntry("java/lang/InterruptedException",
            13),

    new CoreClassEntry("java/lang/ArrayIndexOutOfBoundsException",
            14),

    new CoreClassEntry("java/lang/IndexOutOfBoundsException",
            15),

    new CoreClassEntry("java/io/IOException",
            16),

    new CoreClassEntry("java/lang/NumberFormatException",
            17),

    new CoreClassEntry("velsato/lang/DeadlineMissException",
            18),

    new CoreClassEntry("java/lang/NullPointerException",
            19),

    new CoreClassEntry("java/lang/ArithmeticException",
            20),

    new CoreClassEntry("java/lang/NegativeArraySizeException",
            21),

    new CoreClassEntry("java/lang/IllegalMonitorStateException",
            22),
            
    new CoreClassEntry("java/lang/IllegalArgumentException",
            23),

    new CoreClassEntry("java/lang/ArrayStoreException", 
            24),

    new CoreClassEntry("java/lang/ClassCastException", 
            25),

    new CoreClassEntry("java/lang/CloneNotSupportedException",
            27),

    new CoreClassEntry("java/io/FileNotFoundException",
            28)

    };

    /**
     * Maps each fixed special id to the class id assigned in this run; the 36 slots cover ids 0 to
     * 35, and the core and exception tables together use each of these exactly once.
     */
    public int[] specialClassIds;

    /**
     * This form loads class ids from the pool resource instead of writing them, and passes no
     * output file.
     */
    public Gimlin3Prelinker(ClassesPool classPool) {

        this(classPool, null, false);
    }

    /**
     *
     * @param classPool
     *            der Klassenpool auf dem gearbeitet werden soll.
     * @param outputFile
     *            useless as long as writeClassIds == false
     * @param writeClassIds
     *            flag, ob die classid.xml geschrieben werden
     *            soll (writeClassIds == true) oder geladen werden (== false)
     */
    private Gimlin3Prelinker(ClassesPool classPool, File outputFile,
            boolean writeClassIds) {

        super();

        // Allocated before the null check and sized to the highest special id, 35, plus one.
        this.specialClassIds = new int[36];

        // A null pool is rejected at once with NullPointerException, so every later step can
        // dereference classPool.
        if (classPool == null) {
            throw new NullPointerException();
        }

        this.classPool = classPool;
        this.writeClassIds = writeClassIds;
        this.outputFile = outputFile;
    }

    /**
     * The fields this fills stay null until the matching step has run, so an exception part way
     * leaves some of them unset.
     */
    public final void perform() throws IOException, NotAClassFileException, LinkException
    {

        // move private methods, constructors and static initializers to the end
        log.debug("Resorting Methods...");
        // The first pass moves private methods, constructors and static initializers behind the
        // other methods of each class, so the remaining methods keep their relative order at the
        // front.
        Iterator it = classPool.getClassFiles(false).iterator();
        while (it.hasNext()) {
            JavaClassFile m = (JavaClassFile) it.next();
            // from the back to the front
            for (int i = m.methods.size() - 1; i >= 0; i--) {
                MethodInfo method = (MethodInfo) m.methods.get(i);
                if (Modifier.isPrivate(method.getAccessFlags())
                        || method.getName().equals("<init>")
                        || method.getName().equals("<clinit>")) {
                    // Walking backwards means an element appended to the end is never visited
                    // again; the moved methods end up in reverse of their original order, e.g. [a
                    // private, b, c <init>] becomes [b, c, a].
                    m.methods.add(m.methods.remove(i));
                }
            }
        }

        log.debug("Generating Gimlin2ClassFiles...");
        // A fresh map on every call; the Gimlin3ClassFile constructor receives it, and every later
        // step looks up the linked form of a class here by its JavaClassFile key.
        this.classInfos = new HashMap();

        // erzeugen gleich alle gimlin2classInfos!
        for (Iterator iter = classPool.getClassFiles(true).iterator(); iter
                .hasNext();) {
            JavaClassFile m = (JavaClassFile) iter.next();
            // Skips classes already present in the map, so no class gets a second linked form.
            if (!classInfos.containsKey(m)) {
                new Gimlin3ClassFile(this.classInfos, m);
            }
        }

        // fill global constantpool here
        log.debug("Generating Global Constantpool...");
        // Every class rebuilds its constants into this single pool, so all indices used afterwards
        // refer to the global pool and not to a class's own pool.
        this.constantPool = new ConstantPool();
        // add all constants to global constant pool
        for (Iterator iter = classPool.getClassFiles(false).iterator(); iter
                .hasNext();) {
            JavaClassFile m = (JavaClassFile) iter.next();
            m.rebuildConstantPool(this.constantPool);
        }

        log.debug("  -> global constantpool contains now "
                + constantPool.size() + " constants!");
        // This runs before the byte-index check below, since moving the wide constants changes the
        // indices of the others.
        constantPool.moveWideConstantsToFront();

        // ldc (18) whose constant index does not fit into one byte is replaced
        int replaced = 0;
        log.debug("Replacing Bytecodes...");
        for (Iterator iter = classPool.getClassFiles(false).iterator(); iter
                .hasNext();) {
            JavaClassFile m = (JavaClassFile) iter.next();
            for (Iterator iter2 = m.methods.iterator(); iter2.hasNext();) {
                MethodInfo method = (MethodInfo) iter2.next();
                CodeAttribute codeAttr = (CodeAttribute) ((AbstractContextHolder) method).context
                        .getAttributeByName("Code");
                // Methods without a Code attribute have no bytecode to rewrite and are skipped.
                if (codeAttr == null) {
                    continue;
                }
                Code bytecodes = codeAttr.constants;
                for (int j = 0; j < bytecodes.size(); j++) {
                    Bytecode ci2 = (Bytecode) bytecodes.get(j);
                    if (ci2 instanceof PoolIndexInstruction) {
                        PoolIndexInstruction ir2 = (PoolIndexInstruction) ci2;
                        // Only instructions whose constant sits at global index 256 or above are
                        // changed; index 255 still fits ldc's one-byte operand, while 300 needs
                        // ldc_w.
                        if (!(constantPool.getIndex(ir2.value) < 256)) {
                            switch (ir2.type) {
                            // Only opcode 18, ldc, is rewritten; other pool-index instructions
                            // with large indices are kept as they are.
                            case 18:
                                // The new ldc_w takes over the constant of the old instruction,
                                // and replaceBytecode swaps it in within the method's code
                                // attribute.
                                LdcWInstruction gc = new LdcWInstruction(-1, -1);
                                gc.value = ir2.value;
                                bytecodes.replaceBytecode(ir2, gc, codeAttr);
                                replaced++;
                            }
                        }
                    }
                }

            }
        }
        log.debug("  -> Replaced " + replaced + " Bytecodes!");

        // assign class ids (loaded from or written to META-INF/CLASSIDS.XML)
        assignClassIds();
        // resolve the constant pool
        buildResolvedConstants();
        // now generate referenced class in method entrys
        generateMethodRefs();
        // resolve special super classes...
        resolveSpecialClasses();

        // find errorhandler
        findErrorHandler();
    }

    /** Die höchste vergebene Klassennummer */
    public final int getMaxClassId() {

        // nextClassId is one past the last counter value handed out, so after counters 1, 2 and 3
        // were used it is 4 and this returns 3; before assignClassIds has run it is 0 and this
        // returns -1.
        return this.nextClassId - 1;
    }

    private void assignClassIds() throws LinkException {

        log.debug("Generate ClassIDs...");

        // An empty pool is a link error, since there would be no class to give an id to.
        if (this.classPool.getClassFiles(false).size() == 0) {
            throw new LinkException("no classfiles in classespool?");
        }

        // Collects only the ids created in this run; it is serialized only in write mode.
        ClassMetadata metadata = new ClassMetadata();
        this.classIds = new HashMap();
        String resourceName = "META-INF/CLASSIDS.XML";
        // The counter starts at 1 so that 0 is never given out as a fresh class id.
        this.nextClassId = 1; // just leave class nr 0 unused
        boolean changed = false;
        // load classids here from file
        if (!writeClassIds) {

            // In load mode the XML resource from the pool supplies ids: each stored index gets bit
            // 0x8000 set, e.g. index 5 becomes 0x8005. Each entry is recorded in classIds even
            // when its class is not loaded at the moment.
            try {
                // load classIDs
                ClassMetadata loaded = ClassIdXmlCodec.fromBytes(this.classPool.getResource(
                        resourceName).content);
                for (Iterator iter = loaded.entries.iterator(); iter
                        .hasNext();) {
                    NameIndexPair entry = (NameIndexPair) iter.next();
                    JavaClassFile cls = classPool.getLoadedClass(entry.name);
                    int classId = 0x8000 | entry.index;
                    if (cls != null) {
                        // cls kann null sein falls sie im moment nicht geladen
                        // ist
                        Gimlin3ClassFile linked = (Gimlin3ClassFile) this.classInfos
                                .get(cls);
                        // A loaded class takes the id from the file as its own id.
                        linked.ownId = classId;
                    }
                    classIds.put(entry.name, new Integer(classId));
                }
                // remove resource file since it is not needed anymore
                classPool.removeResource(resourceName);

                // set version of combined classIds
                classIdsVersion = loaded.timestamp;
            } catch (Exception e) {
                // Any exception while reading or applying the file becomes a LinkException with
                // the resource name and the original message.
                String base = BctResources
                        .getMessage("linker.classids.xml.file.not.readable");
                String message = base + " (xmlfile-name='" + resourceName
                        + "' detail='" + e.getMessage() + "')";
                throw new LinkException(message);
            }

        }
        // sort the class files by name (insertion sort)
        List list = new ArrayList();
        JavaClassFile cls;
        Gimlin3ClassFile linked;
        int fillIndex;
        // Puts every linked class into list, choosing each insertion point by comparing class
        // names with those already inserted.
        for (Iterator iter = classInfos.keySet().iterator(); iter.hasNext();) {
            cls = (JavaClassFile) iter.next();
            fillIndex = list.size();
            JavaClassFile motClass = null;
            for (int j = 0; j < fillIndex; j++) {
                motClass = (JavaClassFile) list.get(j);
                if (motClass.getClassName().compareTo(cls.getClassName()) > 0) {
                    fillIndex = j;
                }
            }
            list.add(fillIndex, cls);
        }

        // assign class IDs to all classes + store the mapping (classname ->
        // id) in classIDHashMap
        int count = list.size();
        // Walks the list and hands out new ids only to non-public classes; in write mode a class
        // whose ownId is already something other than -1 is skipped and keeps it.
        for (int i = 0; i < count; i++) {
            cls = (JavaClassFile) list.get(i);
            linked = (Gimlin3ClassFile) this.classInfos.get(cls);
            if (!cls.isPublic() && !(linked.ownId != -1 && writeClassIds)) {
                // In load mode fresh ids are plain counter values such as 1, 2, 3, below the
                // 0x8000 range taken from the file; in write mode the same bit is added, so
                // counter 1 becomes 0x8001.
                int classId = this.nextClassId | (writeClassIds ? 0x8000 : 0);
                this.nextClassId++;
                // Only freshly assigned ids enter metadata and set changed, so the written data
                // holds exactly the ids created in this run.
                metadata.addEntry(cls.getClassName(), classId);
                linked.ownId = classId;
                this.classIds.put(cls.getClassName(), new Integer(
                        linked.ownId));
                changed = true;
            }
        }

        // Write mode stores the metadata as a pool resource, and writes it to outputFile only when
        // a file was given and at least one id was assigned.
        if (writeClassIds) {
            try {
                metadata.sourceName = (new Date()).toString();
                // In write mode the load branch above is skipped, so classIdsVersion still holds
                // its default of 0 here.
                metadata.timestamp = classIdsVersion;

                byte[] xmlBytes = ClassIdXmlCodec.toBytes(metadata);

                classPool.putResource(new ResourceFile(null, resourceName, xmlBytes));
                if (this.outputFile != null) {
                    if (changed) {
                        FileOutputStream fout = new FileOutputStream(
                                outputFile);
                        fout.write(xmlBytes);
                        fout.close();
                    }
                }
            } catch (Exception e) {
                // Any failure while encoding or writing is printed and rethrown as a LinkException
                // that names the output file.
                e.printStackTrace();
                String base = BctResources
                        .getMessage("linker.classids.xml.file.not.creatable");
                String message = base + " (xmlfile-name='" + outputFile + "')";
                throw new LinkException(message);
            }
        }
    }

    /**
     * Löst den globalen Konstantenpool in Einträge aus id und data auf;
     * long/double belegen zwei Einträge.
     */
    private void buildResolvedConstants() throws LinkException {

        // One record per pool slot; slot 0 gets a (0, 0) placeholder so that record positions line
        // up with pool indices, which start at 1.
        constantPoolRecords = new ArrayList();
        log.debug("Generate CPR...");
        constantPoolRecords.add(new ConstantPoolRecord(0, 0));
        for (int i = 1; i < constantPool.size(); i++) {
            Constant constant = (Constant) this.constantPool.get(i);
            log.debug(ByteCodec.intToHex(i, 4) + ": ");

            // Empty slots add no record; the slot after a long or double is one of these, and the
            // two records written for the 64-bit value cover it.
            if (constant == null) {
                log.debug(" null found!");
                continue;
            }
            int id, data;
            // Most tags put the tag into bits 16 and up of id, e.g. an integer constant gets id
            // 0x00030000 and its value as data.
            switch (constant.opcode) {
            case 3: // integer

                IntegerValue integerConst = (IntegerValue) constant;
                id = 0;
                id |= (constant.opcode << 16);
                data = integerConst.value;
                constantPoolRecords.add(new ConstantPoolRecord(id, data));
                log.debug(" ConstantInteger      : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data="
                        + ByteCodec.intToHex(data, 8));
                break;

            case 4: // float
                FloatValue floatConst = (FloatValue) constant;
                id = 0;
                id |= (constant.opcode << 16);
                // data carries the raw IEEE bits, so 1.0f becomes 0x3F800000.
                data = Float.floatToIntBits(floatConst.value);
                constantPoolRecords.add(new ConstantPoolRecord(id, data));
                log.debug(" ConstantFloat        : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data="
                        + ByteCodec.intToHex(data, 8));
                break;

            case 1: // utf8, carries no data of its own
                id = 0;
                id |= (constant.opcode << 16);
                // data -1, that is 0xFFFFFFFF, means the record carries no value; the text itself
                // is not encoded.
                data = -1;
                constantPoolRecords.add(new ConstantPoolRecord(id, data));
                log.debug(" ConstantString/Utf8  : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data="
                        + ByteCodec.intToHex(data, 8));
                break;

            case 8: // string
                StringInfoConstant stringInfo = (StringInfoConstant) constant;
                id = 0;
                id |= (constant.opcode << 16);
                // now find index of utf8entry
                data = constantPool.getIndex(stringInfo.utf8Constant);
                if (data == -1) {
                    String s = BctResources
                            .getMessage("linker.missing.constant.for.stringinfo");
                    String s1 = s + " (utf8-string='" + stringInfo.utf8Constant
                            + "')";
                    throw new IllegalStateException(s1);
                }
                constantPoolRecords.add(new ConstantPoolRecord(id, data));
                log.debug(" ConstantString/Utf8  : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data="
                        + ByteCodec.intToHex(data, 8));
                break;

            case 9: // field reference
                FieldRefEntry fieldRef = (FieldRefEntry) constant;
                FieldInfo fieldInfo = fieldRef.fieldInfo;
                JavaClassFile refClass = fieldInfo.owner;
                // The lookup uses the class that owns the resolved field, not the class named in
                // the reference; the error message shows the named class.
                Integer classId = (Integer) this.classIds.get(refClass
                        .getClassName());
                if (classId == null) {
                    String s = BctResources.getMessage("linker.classid.not.found");
                    String s1 = s + " (classname='" + fieldRef.cls.nameRef.value + "')";
                    throw new IllegalStateException(s1);
                }
                if (!fieldInfo.getDescriptor().equals("J")
                        && !fieldInfo.getDescriptor().equals("D")) {
                    // E.g. class id 0x8005 with tag 9 gives id 0x00098005, while a field with
                    // descriptor J or D uses tag 0x13 and gets 0x00138005.
                    id = classId.intValue();
                    id |= fieldRef.opcode << 16;
                } else {
                    // long/double fields get their own tag
                    id = classId.intValue();
                    id |= 0x13 << 16;
                }
                Gimlin3ClassFile linked = (Gimlin3ClassFile) this.classInfos
                        .get(refClass);
                if (linked == null) {
                    String s = BctResources
                            .getMessage("linker.prelink.information.not.found");
                    String s1 = s + " (classname='"
                            + refClass.getClassName() + "' fieldname='"
                            + fieldInfo + "')";
                    throw new IllegalStateException(s1);
                }
                int fieldIndex;
                // fieldIndex is the field's position in the static or the instance list of the
                // owning class, chosen by the field's static flag.
                if (Modifier.isStatic(fieldInfo.getAccessFlags())) {
                    // static and instance fields are indexed separately
                    fieldIndex = linked.staticFields.indexOfField(fieldInfo);
                } else {
                    fieldIndex = linked.instanceFields.indexOfField(fieldInfo);
                }
                // A missing name-and-type entry becomes 0; data packs it above the field index,
                // e.g. entry 12 and field 3 give 0x000C0003.
                int nameAndTypeIndex = constantPool
                        .getIndex(fieldRef.nameAndType);
                if (nameAndTypeIndex == -1) {
                    nameAndTypeIndex = 0;
                }
                data = nameAndTypeIndex << 16 | fieldIndex;
                constantPoolRecords.add(new ConstantPoolRecord(id, data));
                log.debug(" FieldRef             : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data=" + ByteCodec.intToHex(data, 8)
                        + "  " + (Modifier.isStatic(fieldInfo.getAccessFlags()) ? "static " : "")
                        + fieldRef.cls.nameRef.value + "." + fieldRef.nameAndType.name.value
                        + " ( =" + fieldRef.nameAndType.descriptor.value
                        + " )");
                break;

            case 7: // class
                ClassConstantInfo classConst = (ClassConstantInfo) constant;
                String className = classConst.nameRef.value;
                // first the array dimensions on front out, then we can test
                // against primitive types
                int arrayDimensions = 0;
                // Leading '[' characters are counted and stripped, so "[[I" gives two dimensions
                // and the name I, and "[Ljava/lang/String;" gives one dimension and, after the
                // L...; wrapper is removed, java/lang/String.
                while (className.startsWith("[")) {
                    arrayDimensions++;
                    className = className.substring(1);
                }
                if (className.startsWith("L") && className.endsWith(";")) {
                    // objectreference -> get internal class name
                    className = className.substring(1, className.length() - 1);
                }
                classId = (Integer) this.classIds.get(className);
                int classInfo;
                // A name without a class id must be a primitive descriptor: it gets class id 0 and
                // a type code in the low bits, and any other unknown name stops linking.
                if (classId == null) {
                    classId = new Integer(0);
                    // primitive element types get their own type codes
                    classInfo = arrayDimensions;
                    // The dimensions go into the upper half before the type code, so "[[I" gives
                    // 0x0002000A.
                    classInfo <<= 16;
                    if (className.equals("Z")) {
                        classInfo |= 4;
                    } else if (className.equals("B")) {
                        classInfo |= 8;
                    } else if (className.equals("S")) {
                        classInfo |= 9;
                    } else if (className.equals("C")) {
                        classInfo |= 5;
                    } else if (className.equals("I")) {
                        classInfo |= 10;
                    } else if (className.equals("F")) {
                        classInfo |= 6;
                    } else if (className.equals("J")) {
                        classInfo |= 11;
                    } else if (className.equals("D")) {
                        classInfo |= 7;
                    } else {
                        String s = BctResources
                                .getMessage("linker.classid.not.found");
                        String s1 = s + " (classname='" + className + "')";
                        throw new IllegalStateException(s1);
                    }
                } else {
                    // object type
                    classInfo = 3;
                }
                // id is the tag above the class id, or above 0 for primitives; data repeats the
                // dimension count in bits 16 and up, so "[Ljava/lang/String;" gives data
                // 0x00010003 and "[[I" stays 0x0002000A.
                id = constant.opcode << 16;
                id |= classId.intValue();
                data = arrayDimensions << 16;
                data |= classInfo;
                constantPoolRecords.add(new ConstantPoolRecord(id, data));
                log.debug(" ConstantClass        : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data="
                        + ByteCodec.intToHex(data, 8) + "  ("
                        + (classConst.nameRef.value) + ")");
                break;

            case 12: // name and type
                ConstantNameAndType nameAndType = (ConstantNameAndType) constant;
                id = 0;
                id |= (constant.opcode << 16);
                // get indizes of name and descriptor of nameAndtype
                int nameI = constantPool.indexOf(nameAndType.name);
                int descI = constantPool.indexOf(nameAndType.descriptor);
                if (nameI == -1) {
                    nameI = 0;
                }
                if (descI == -1) {
                    descI = 0;
                }
                data = (nameI << 16);
                data |= descI;
                constantPoolRecords.add(new ConstantPoolRecord(id, data));
                log.debug(" NameAndType          : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data="
                        + ByteCodec.intToHex(data, 8));
                break;

            case 5: // long
            case 6: // double

                // next constants must be null
                if (constantPool.get(i + 1) != null) {
                    String s = BctResources
                            .getMessage("linker.illegal.64bit.constant.found");
                    throw new IllegalStateException(s);
                }
                long longdata;
                if (constant.opcode == 5) {
                    LongValueEntry longConst = (LongValueEntry) constant;
                    longdata = longConst.value;
                } else { // (DOUBLE)
                    DoubleValue doubleConst = (DoubleValue) constant;
                    longdata = Double.doubleToLongBits(doubleConst.value);
                }

                // The value is split into its high and low words, each written as its own record
                // with the same id, e.g. 0x0000000100000002 gives data 1 and then 2; a double is
                // split from its raw IEEE bits.
                int data4 = (int) ((longdata >> 32) & 0xFFFFFFFF);
                int data5 = (int) (longdata & 0xFFFFFFFF);

                id = constant.opcode << 16;
                constantPoolRecords.add(new ConstantPoolRecord(id, data4));
                log.debug(" ConstantLong/Double : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data="
                        + ByteCodec.intToHex(data4, 8));
                constantPoolRecords.add(new ConstantPoolRecord(id, data5));
                log.debug(" ConstantLong/Double : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data="
                        + ByteCodec.intToHex(data5, 8));
                break;

            case 11: // interface method reference
                InterfaceMethodRefConstant interfaceRef = (InterfaceMethodRefConstant) constant;
                MethodInfo imethod = interfaceRef.extra;
                JavaClassFile refClassI = imethod.owner;
                classId = (Integer) this.classIds
                        .get(refClassI.getClassName());
                if (classId == null) {
                    String s = BctResources.getMessage("linker.classid.not.found");
                    String s1 = s + " (classname='" + interfaceRef.cls.nameRef.value + "')";
                    throw new IllegalStateException(s1);
                }
                // E.g. class id 0x8005 gives id 0x000B8005; data holds the name-and-type index, or
                // 0, above the method's position among the owner's linked methods.
                id = classId.intValue();
                id |= constant.opcode << 16;
                // calculate method reference
                Gimlin3ClassFile linkedI = (Gimlin3ClassFile) this.classInfos
                        .get(refClassI);
                int oindex = linkedI.methods.indexOfElement(imethod);
                int nameAndTypeIndexIM = constantPool
                        .getIndex(interfaceRef.nameAndType);
                if (nameAndTypeIndexIM == -1) {
                    nameAndTypeIndexIM = 0;
                }
                data = nameAndTypeIndexIM << 16 | oindex;
                constantPoolRecords.add(new ConstantPoolRecord(id, data));
                log.debug(" InterfaceMethodRef   : id=0x"
                        + ByteCodec.intToHex(id, 8) + " data=" + ByteCodec.intToHex(data, 8)
                        + "  " + interfaceRef.cls.nameRef.value + "."
                        + interfaceRef.nameAndType.name.value + interfaceRef.nameAndType.descriptor.value);
                break;

            case 10: // method reference
                MethodRefConstant methodRef = (MethodRefConstant) constant;
                MethodInfo method = methodRef.resolvedClass;
                JavaClassFile refClass2 = method.owner;
                classId = (Integer) this.classIds
                        .get(refClass2.getClassName());
                if (classId == null) {
                    String s = BctResources.getMessage("linker.classid.not.found");
                    String s1 = s + " (classname='" + methodRef.cls.nameRef.value + "')";
                    throw new IllegalStateException(s1);
                }

                // get parameterlength of the method ...
                String[] parts = ByteCodec.splitDescriptor(method
                        .getDescriptor());
                int parameterCount = 0;
                for (int p = 1; p < parts.length; p++) {
                    if (parts[p].equals("J") || parts[p].equals("D")) {
                        parameterCount += 2;
                    } else {
                        parameterCount += 1;
                    }
                }
                // The slot count must fit into the eight bits it gets in id.
                if (parameterCount > 255) {
                    String s = BctResources
                            .getMessage("linker.outside.255.parameters");
                    String s1 = s + " (method = '"
                            + refClass2.getClassName() + "."
                            + method.getName() + method.getDescriptor()
                            + "')";
                    throw new LinkException(s1);
                }
                // id holds the slot count, the tag and the class id, so 3 slots, tag 10 and class
                // 0x8005 give 0x030A8005.
                id = parameterCount << 8 | constant.opcode;
                id <<= 16;
                id |= classId.intValue();
                linked = (Gimlin3ClassFile) this.classInfos.get(refClass2);
                int index = linked.methods.indexOfElement(method);
                int nameAndTypeIndex2 = constantPool
                        .getIndex(methodRef.nameAndType);
                if (nameAndTypeIndex2 == -1) {
                    nameAndTypeIndex2 = 0;
                }
                // data is the name-and-type index, 0 when absent, above the method's position in
                // the owner's linked method list.
                data = nameAndTypeIndex2 << 16;
                data |= index;
                constantPoolRecords.add(new ConstantPoolRecord(id, data));

                break;

            default:
                // unknown constant tag
                String s = BctResources.getMessage("linker.unknown.constant.type");
                // Any tag not handled above stops linking with the tag in the message.
                String s1 = s + " (constant-tag=" + constant.opcode + ")";
                throw new IllegalStateException(s1);
            }
        }
    }

    /**
     * Schreibt die Methodenreferenzen aller Klassen.
     */
    private void generateMethodRefs() {

        log.debug("Generate MRefs...");
        JavaClassFile cls;
        Gimlin3ClassFile linked;
        for (Iterator iter = this.classInfos.keySet().iterator(); iter
                .hasNext();) {

            cls = (JavaClassFile) iter.next();
            linked = (Gimlin3ClassFile) this.classInfos.get(cls);

            // Each linked class writes its method references using the finished classIds map, so
            // this has to run after assignClassIds.
            linked.writeMethodRefs(this.classIds);
        }
    }

    /**
     * find for the present classes of the interpreted special classes the
     * velsato ids
     *
     * @throws LinkException
     *             if a required special class has no class id
     */
    private void resolveSpecialClasses() throws LinkException {

        // first check, if special exceptions exist
        for (int i = 0; i < exceptionClasses.length; i++) {
            // Every exception class must have a class id, and its id is stored at its fixed slot
            // in specialClassIds.
            Integer integer = (Integer) this.classIds
                    .get(exceptionClasses[i].name);
            if (integer == null) {
                throw new LinkException(
                        exceptionClasses[i].name + " not exists in m_classIDHashMap!");
            }
            // um die spezifischen Exception-IDs zu ermitteln
            specialClassIds[exceptionClasses[i].id] = integer.intValue()
                    ;
        }

        // core classes; BufferedImage and BufferGraphics may be missing
        for (int i = 0; i < coreClasses.length; i++) {
            // Core classes are handled the same way, except that the entries with special ids 34
            // and 35 may lack an id; they are then skipped, and their slot and classFile stay
            // unset.
            Integer integer = (Integer) classIds.get(coreClasses[i].name);

            if (integer == null) {
                if (coreClasses[i].id == 34
                        || coreClasses[i].id == 35
                        ) {
                    continue;
                }
                throw new LinkException(
                    coreClasses[i].name + " not exists in m_classIDHashMap!"
                    );
            }
            specialClassIds[coreClasses[i].id] = integer.intValue();
            // The loaded class is kept so that classes can be matched against it by reference
            // below.
            coreClasses[i].classFile = classPool
                    .getLoadedClass(coreClasses[i].name);
        }

        // links all super class fields of my own (!) classes
        for (Iterator iter = this.classInfos.keySet().iterator(); iter.hasNext();) {
            JavaClassFile cls = (JavaClassFile) iter.next();
            Gimlin3ClassFile linked = (Gimlin3ClassFile) classInfos
                    .get(cls);

            // now find out with what velsato special class this one is
            // "compatibel"
            int index = 0;
            // Checks the class itself first, then its superclasses, until one is a loaded core
            // class. superId then gets that core class's special id, not its class id, e.g. 26 for
            // a direct subclass of velsato/system/ErrorHandler.
            while (-1 == (index = findSpecialClassIndex(
                    coreClasses, cls))) {
                cls = cls.superClass;
            }
            if (cls !=   null  && index  != -1) {
                linked.superId = coreClasses[index].id;
                log.debug( "Class '" + linked.classInfo.getClassName()
                                + "' is inherited of Class '"
                                + coreClasses[ index ].name + "'" );
            } else {
                throw new IllegalStateException(
                        BctResources
                        .getMessage("linker.no.matching.special.class.found")
                        );
            }
        }
    }

    /** first look for a class extending ErrorHandler**/
    private void findErrorHandler() throws LinkException {

        // Only non-public linked classes whose superId is 26 qualify, so resolveSpecialClasses
        // must already have run; a second match stops linking.
        JavaClassFile cls = null;
        JavaClassFile lastfound = null;
        errorHandlerInfo = null;
        // 0xFFFF stays as the method index when no class qualifies.
        errorHandlerIndex = 0xFFFF;
        for (Iterator iter = classInfos.keySet().iterator(); iter.hasNext();) {
            cls = (JavaClassFile) iter.next();
            Gimlin3ClassFile linked = (Gimlin3ClassFile) classInfos.get(cls);
            if (!cls.isPublic() && linked.superId == 26) {
                if (lastfound != null) {
                    throw new LinkException(
                            "Duplicate errorHandler found! (class '" + cls.getClassName() + "' conflicts with class '"
                                    + lastfound.getClassName() + "')"
                    );
                } else {
                    lastfound = cls;
                    errorHandlerInfo = linked;
                }
            }
        }

        if (lastfound != null) {
            // The handler must declare a static onError that takes two ints and a Throwable and
            // returns void.
            MethodInfo mi = lastfound.methods.find("onError", "(IILjava/lang/Throwable;)V");
            if (mi == null) {
                throw new LinkException(
                    "ErrorHandler found, but no method 'onError(IILjava/lang/Throwable;)V' exists!");
            }
            int accessflags =  mi.getAccessFlags();
            if (!Modifier.isStatic(accessflags)) {
                throw new LinkException(
                    "ErrorHandler found, but method 'onError(IILjava/lang/Throwable;)V' is _not_ static!");
            }
            // The index is the method's position in the linked class's method list.
            errorHandlerIndex = errorHandlerInfo.methods.indexOf(mi);

        }
    }

    /** Die ClassID des ErrorHandlers oder 0, wenn keiner gefunden wurde */
    public final int getErrorHandlerClassId() {

        // Returns the id that assignClassIds gave the linked handler class, or 0 when
        // findErrorHandler found no handler.
        if (errorHandlerInfo != null) {
            return errorHandlerInfo.ownId;
        } else {
            return 0;
        }
    }

    /**
     * Sucht in coreClasses den Eintrag, der auf die übergebene Klasse
     * verweist.
     *
     * @param coreClasses
     *            das Array in welchem gesucht werden soll.
     * @param specialJClass
     *            die zu suchende Klasse
     * @return -1: nicht gefunden, sonst der Index des CoreClassEntries in
     *         coreClasses
     */
    private static int findSpecialClassIndex(
            CoreClassEntry[] coreClasses,
            JavaClassFile specialJClass) {

        // Compares by reference and returns the first matching position, or -1 when no entry holds
        // that class.
        int ret = -1;

        for (int i = 0; i < coreClasses.length; i++) {
            if (coreClasses[i].classFile == specialJClass) {
                ret = i;
                break;
            }
        }

        return ret;
    }
}

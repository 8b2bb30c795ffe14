/*
 * Collects class files and an optional manifest through save and saveDocument, then on flush lays
 * out one binary archive in a LabelOutputStream: header, table of contents, UTF8 constants,
 * constant pool records, special class ids, one entry per class, and the manifest. Offsets and
 * sizes that are not yet known when a slot is written go in as named label references;
 * writeArchive defines their targets as it goes, and resolveLabels patches them once it is done,
 * so toBytes gives the finished archive only after flush. Class ids, the global constant pool and
 * per-class prelink data all come from the Gimlin3Prelinker context. Attributes and constants are
 * written through bufferedOut, which wraps archiveBuffer, so each such write is flushed before the
 * next label or direct write reads archiveBuffer.count.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes the Gimlin archive for the linked classes and the manifest.
 */
public final class GimlinArchiveWriter implements ContentStore
{
    /**
     * Linker context providing class ids, constant pool and prelink
     * information.
     */
    private Gimlin3Prelinker context;

    /**
     * Byte output ressource used to compose the archive's byte
     * array.
     */
    private LabelOutputStream archiveBuffer = new LabelOutputStream();

    /**
     * Buffered stream wrapped around the sub-stream to which
     * archive data is directed.
     */
    private BufferedOutputStream bufferedOut =
        new BufferedOutputStream(archiveBuffer);

    /**
     * The log category is a fixed string rather than this class's name, so logging configuration
     * has to use that string to see these debug lines.
     */
    private static final Log LOG = LogFactory
        .getLog("velsato.tools.linker.smart.operation.archive.Gimlin3Writer");

    /**
     * Classes go into a set, so a class saved twice is written once; the set's order does not
     * matter because writeArchive places each class by its id.
     */
    private HashSet classesToWrite = new HashSet();

    /**
     * The manifest resource, if one was saved.
     */
    private ResourceFile manifestEntry = null;

    /**
     * Consulted for each native method of a class's own mref entries; while it is null, writing
     * such a method ends with a LinkException.
     */
    private NativeMethodMapping nativeMapper = null;

    /**
    * Listener for the code offsets of written methods.
    */
    public DebugInfoMapper nativeListener = null;

    /**
     * Initializes this ContentStore
     * @param context The Gimlin3Prelinker where information is obtained from.
     */
    public GimlinArchiveWriter(final Gimlin3Prelinker context)
    {
        super();
        // Rejecting null here makes a bad writer fail at construction instead of later inside
        // flush, where every section reads the context.
        if (context == null)
        {
            throw new NullPointerException();
        }
        this.context = context;
    }

    /**
     * Keeps the given listener if it is a <code>DebugInfoMapper</code>.
     */
    public final void setListener(final ClassSink listener)
    {
        // Any other kind of ClassSink, including null, is ignored and leaves the current listener
        // in place.
        if (listener instanceof DebugInfoMapper)
        {
            nativeListener = (DebugInfoMapper) listener;
        }
    }

    /**
     * Stores a ResourceFile document. Only the manifest is kept; it is
     * extended by the Main-Class-ID of its main class.
     */
    public final void save(final ResourceFile data)
        throws IOException, LinkException
    {
        // Only a resource with exactly this name is kept; every other ResourceFile passed here is
        // dropped and never reaches the archive.
        if (data.name.equals("META-INF/MANIFEST.MF"))
        {
            manifestEntry = data;

            // DataInputStream.readLine maps each byte to one char and writeBytes writes each
            // char's low byte back, so the bytes of each line come through unchanged.
            final ByteArrayInputStream bis = new ByteArrayInputStream(data.content);
            final DataInputStream bi = new DataInputStream(bis);
            String line;

            final ByteArrayOutputStream bo = new ByteArrayOutputStream();
            final DataOutputStream bw = new DataOutputStream(bo);

            // Every line is written back with a single "\n", so CRLF endings become LF and a last
            // line without an ending gains one.
            while (null != (line = bi.readLine()))
            {
                bw.writeBytes(line + "\n");

                // Any line containing this text matches, and the value is everything after the
                // line's first colon, trimmed; for "Main-Class: a.b.Main" the lookup key becomes
                // "a/b/Main".
                if (-1 != line.indexOf("Main-Class:"))
                {
                    // found the main class entry, so take its value which is a class name
                    final String mainclass = line
                        .substring(line.indexOf(':') + 1).trim();

                    // classIds is keyed by slash-separated class names, which is why the dotted
                    // manifest value is converted before the lookup.
                    final Integer mainclassId =
                        (Integer) context.classIds.get(mainclass.replace('.', '/'));
                    if (mainclassId == null)
                    {
                        final String sMsg = BctResources.getMessage(
                            "linker.no.classid.for.mainclass.found");
                        throw new IllegalStateException(
                            sMsg + " (class='" + mainclass + "')");
                    }
                    // The id line follows right after its Main-Class line, in lowercase hex
                    // without padding: id 5 gives "Main-Class-ID: 0x5", id 300 gives "0x12c".
                    bw.writeBytes(
                        "Main-Class-ID: 0x"
                            + Integer.toHexString(mainclassId.intValue())
                            + "\n");
                }
            }
            bi.close();
            bis.close();
            // manifestEntry is the same object as data, so the caller's ResourceFile also ends up
            // holding the rewritten content.
            manifestEntry.content = bo.toByteArray();
        }
    }

    /**
     * Queues a class file to be written to the archive.
     */
    public final void saveDocument(final JavaClassFile data)
        throws IOException, LinkException
    {
        // Nothing is written yet; the class is only queued until flush builds the whole archive.
        classesToWrite.add(data);
    }

    public final void flush() throws IOException, LinkException
    {
        // perform the writing operation, then, resolve all entry references for
        // entry offsets in the directory
        writeArchive();
        // Must follow writeArchive, since most targets, such as class start offsets and entry
        // sizes, are only defined while the archive is being written.
        archiveBuffer.resolveLabels();
    }

    /**
     * Returns the bytes that represent the written archive.
     * This must be called after <code>flush</code>.
     */
    public final byte[] toBytes()
    {
        // Before flush the buffer holds nothing written by this writer, and before resolveLabels
        // the reference slots are not yet patched.
        return archiveBuffer.toByteArray();
    }

    /**
     * Writes the header, the table of contents, the global constants, the
     * constant pool records, the special classes, the classes and the manifest.
     */
    private void writeArchive() throws LinkException
    {
        archiveBuffer.setLabelSize(true);

        // write header stuff
        archiveBuffer.writeBytesRange(
            ClassFileConstants.formatTagBytes,
            0,
            ClassFileConstants.formatTagBytes.length);

        // write major+minor version
        archiveBuffer.writeBytes(ByteCodec.shortToBytes(1));
        // Major and minor version are both 1, each written as a short by ByteCodec.
        archiveBuffer.writeBytes(ByteCodec.shortToBytes(1));

        // write classIdsVersion
        archiveBuffer.writeBytes(ByteCodec.intToBytes((int) context.classIdsVersion));

        LOG.debug("classes2write-size=" + classesToWrite.size());
        // header entries are label references resolved later;
        // the table of contents has an extra slot for the manifest
        archiveBuffer.addLabelReference8("tableOfContents_Size");
        // The size target is defined right away, while the table itself is placed later by
        // defineLabel when the table of contents loop starts.
        archiveBuffer.defineTarget(
            "tableOfContents_Size",
            1 + classesToWrite.size());
        archiveBuffer.addLabelReference8("tableOfContents");

        // These two references bound the UTF8 constants section; both labels are defined around
        // the constant loop further down.
        archiveBuffer.addLabelReference8("offsetConstants_Start");
        archiveBuffer.addLabelReference8("offsetConstants_End");

        archiveBuffer.addLabelReference8("cpr_Size");
        // The record count equals the size of constantPoolRecords, and the record loop below
        // writes exactly that many records.
        archiveBuffer.defineTarget(
            "cpr_Size",
            context.constantPoolRecords.size());
        archiveBuffer.addLabelReference8("cpr");

        archiveBuffer.addLabelReference8("specialClasses_Size");
        // Matches the loop at the special classes section, which writes one short per entry of
        // specialClassIds.
        archiveBuffer.defineTarget(
            "specialClasses_Size",
            context.specialClassIds.length);
        archiveBuffer.addLabelReference8("specialClasses");

        archiveBuffer.addLabelReference8("archiveName");
        // No archive name is written, so this header slot resolves to 0.
        archiveBuffer.defineTarget("archiveName", 0);
        // The name, data and size of an unknown table of contents entry resolve to 0 as well.
        archiveBuffer.defineTarget("null", 0);

        // The error handler's class id and mref index take 16-bit slots whose values are known
        // now, so both are defined at once.
        archiveBuffer.addLabel16Reference("errorHndlrClassID");
        archiveBuffer.defineTarget(
            "errorHndlrClassID",
            context.getErrorHandlerClassId());

        archiveBuffer.addLabel16Reference("errorHndlrMrefInd");
        archiveBuffer.defineTarget("errorHndlrMrefInd", context.errorHandlerIndex);

        // sort out classes
        final JavaClassFile[] classesById =
            new JavaClassFile[context.getMaxClassId() + 1];

        // Each class is placed at its id with the top bit masked off, so an id of 0x8003 lands in
        // slot 3; the array spans 0 to the largest id, so ids without a class leave null slots.
        for (Iterator it = classesToWrite.iterator(); it.hasNext();)
        {
            final JavaClassFile yonder = (JavaClassFile) it.next();

            // A class that has no entry in classIds makes the unboxing here fail with a
            // NullPointerException.
            classesById[((Integer) context.classIds.get(yonder.getClassName()))
                .intValue()
                & 0x7fff] = yonder;
        }

        // write table of contents
        LOG.debug(
            "TableOfContents: biggestID=" + context.getMaxClassId());
        // Each table entry is a type byte (0 unknown, 1 manifest, 2 class, 3 interface) followed
        // by references to the entry's name, data and size.
        archiveBuffer.defineLabel("tableOfContents");
        for (int i = 0; i < classesById.length; i++)
        {
            final JavaClassFile jcf = classesById[i];
            LOG.debug(
                "  " + ByteCodec.intToSpacePadded(i, 3) + ": ");

            // The manifest is listed only while slot 0 is empty; if some class has masked id 0,
            // its class entry takes the slot and the manifest is not listed here.
            if (jcf == null)
            {
                // slot 0 holds the manifest if one was saved,
                // otherwise unknown entry
                if (i == 0 && manifestEntry != null)
                {
                    // Write the manifest
                    archiveBuffer.appendByte((byte) 1);
                    // These labels are defined at the end of writeArchive under the same
                    // manifestEntry != null test, so all three resolve.
                    archiveBuffer.addLabelReference8("manifest_name");
                    archiveBuffer.addLabelReference8("manifest_data");
                    archiveBuffer.addLabel32Reference("manifest_size");
                }
                else
                {
                    // unknown entry
                    archiveBuffer.appendByte((byte) 0);
                    // All three references resolve to the "null" target, defined as 0 in the
                    // header.
                    archiveBuffer.addLabelReference8("null");
                    archiveBuffer.addLabelReference8("null");
                    archiveBuffer.addLabel32Reference("null");
                }
                LOG.debug("ENTRY_UNKNOWN   : ");
            }
            else
            {
                // The type byte comes from the interface bit of the class access flags.
                if (Modifier.isInterface(jcf.classAccessFlags))
                {
                    archiveBuffer.appendByte((byte) 3);
                    LOG.debug("ENTRY_INTERFACE : ");
                }
                else
                {
                    archiveBuffer.appendByte((byte) 2);
                    LOG.debug("ENTRY_CLASS     : ");
                }

                // search for the constant_n label, n the name if this
                // class in jcf - file
                int iThisClassIndex =
                    context.constantPool.getIndex(jcf.thisClassInfo.nameRef);
                // The entry name points at the UTF8 constant holding the class name in the global
                // pool; -1 means that name is not in the global pool at all.
                if (iThisClassIndex == -1)
                {
                    // failed!
                    final String sMsg = BctResources.getMessage(
                        "linker.name.for.entry.not.found");
                    throw new IllegalStateException(sMsg);
                }
                LOG.debug(
                    " (Entry-Name="
                        + jcf.thisClassInfo.nameRef.value
                        + " @index="
                        + iThisClassIndex
                        + ") ");
                // Name resolves to that constant's offset, data to the label named after the
                // class, defined where its entry begins, and size to the length computed once the
                // entry is done.
                archiveBuffer.addLabelReference8("constant_" + iThisClassIndex);
                archiveBuffer.addLabelReference8(jcf.getClassName());
                archiveBuffer.addLabelReference8(
                    "sizeOfClassEntry_" + jcf.getClassName());

                LOG.debug(jcf.getClassName());
            }
        } // for
        // now write the global constant pool entries
        LOG.debug("GlobalConstants: ");

        // Only UTF8 constants (opcode 1) receive bytes and a constant_i label here; null slots and
        // all other kinds take no space in this section.
        archiveBuffer.defineLabel("offsetConstants_Start");
        for (int i = 0; i < context.constantPool.size(); i++)
        {
            final Constant constant = (Constant) context.constantPool.get(i);
            if (constant == null)
            {
                LOG.debug("  " + ByteCodec.intToSpacePadded(i, 3) + ": '<null>'");
                continue;
            }

            // only UTF8 constants are written here
            switch (constant.opcode)
            {
                case 1 :
                    {
                        final Utf8Constant aUTF = (Utf8Constant) constant;
                        // The label is set before writing so it marks the first byte of this
                        // constant.
                        archiveBuffer.defineLabel("constant_" + i);
                        try
                        {
                            aUTF.write(bufferedOut, context.constantPool);
                            // The flush pushes the buffered constant into archiveBuffer; without
                            // it the next defineLabel would read a count that leaves out this
                            // constant's bytes.
                            this.bufferedOut.flush();
                            LOG.debug(
                                "  "
                                    + ByteCodec.intToSpacePadded(i, 3)
                                    + ": '"
                                    + aUTF.value
                                    + "'");
                        }
                        catch (final IOException exc)
                        {
                        }
                    }
                    break;
                default :
                    break;
            }
        } // for
        archiveBuffer.defineLabel("offsetConstants_End");

        LOG.debug("Global CPR: ");
        // now write constant pool records
        archiveBuffer.defineLabel("cpr");
        // Record i describes pool entry i, so both lists are read with the same index. Each record
        // starts with id.
        for (int i = 0; i < context.constantPoolRecords.size(); i++)
        {
            // Record i is read next to pool entry i, so both lists have to share the same
            // indexing.
            final ConstantPoolRecord record = (ConstantPoolRecord) context.constantPoolRecords.get(i);
            final Constant constant = (Constant) context.constantPool.get(i);
            // Every record starts with its id, followed by either a reference to a constant's
            // offset or the record's raw data.
            archiveBuffer.writeInt(record.id);
            if (constant != null)
            {
                // Check for UTF8 constants
                if (constant.opcode == 1)
                {
                    // For a UTF8 constant the second slot resolves to the offset of that
                    // constant's bytes, as written in the constants section.
                    archiveBuffer.addLabel32Reference("constant_" + i);
                    LOG.debug(
                        "  "
                            + ByteCodec.intToSpacePadded(i, 3)
                            + ": 0x"
                            + ByteCodec.intToHex(record.id, 8)
                            + " <-> 0x"
                            + ByteCodec.intToHex(
                                archiveBuffer.getTarget("constant_" + i),
                                8)
                            + " ==> "
                            + context.constantPool.get(i));
                }
                else if (constant.opcode == 8)
                {
                    // the referenced constant index is in record.data
                    archiveBuffer.addLabel32Reference(
                        "constant_" + record.data);
                    // Opcode 8 matches the class-file tag of a String constant, whose record keeps
                    // the pool index of its UTF8 text in data, so the slot resolves to that text's
                    // offset; -1 means no index was found.
                    if (record.data == -1)
                    {
                        final String sMsg = BctResources.getMessage(
                            "linker.cpr.index.not.found");
                        throw new IllegalStateException(
                            sMsg + " (index=" + i + ")");
                    }
                    LOG.debug(
                        "  "
                            + ByteCodec.intToSpacePadded(i, 3)
                            + ": 0x"
                            + ByteCodec.intToHex(record.id, 8)
                            + " <-> "
                            + " ==> "
                            + context.constantPool.get(record.data));
                }
                else
                {
                    // for any other case only write record.data
                    archiveBuffer.writeInt(record.data);
                    LOG.debug(
                        "  "
                            + ByteCodec.intToSpacePadded(i, 3)
                            + ": 0x"
                            + ByteCodec.intToHex(record.id, 8)
                            + " <-> 0x"
                            + ByteCodec.intToHex(record.data, 8));
                }
            }
            else
            {
                // for any other case only write record.data
                archiveBuffer.writeInt(record.data);
                LOG.debug(
                    "  "
                        + ByteCodec.intToSpacePadded(i, 3)
                        + ": 0x"
                        + ByteCodec.intToHex(record.id, 8)
                        + " <-> 0x"
                        + ByteCodec.intToHex(record.data, 8));
            }
        } // for

        // and lastly special classes section
        LOG.debug("Special Classes: ");
        // Special class ids are written as shorts in list order, one per entry counted in
        // specialClasses_Size.
        archiveBuffer.defineLabel("specialClasses");
        for (int i = 0; i < context.specialClassIds.length; i++)
        {
            archiveBuffer.writeShort(context.specialClassIds[i]);
            LOG.debug(
                "  "
                    + ByteCodec.intToSpacePadded(i, 3)
                    + ": <-> 0x"
                    + ByteCodec.intToHex(context.specialClassIds[i], 4));
        }

        // now for each class file object:
        for (int i = 1; i < classesById.length; i++)
        {
            // The loop starts at slot 1, so a class body is written only for masked ids of 1 and
            // up.
            JavaClassFile jcf;
            if ((jcf = classesById[i]) != null)
            {
                LOG.debug(
                    "write Class: " + jcf.getClassName());
                // This label marks where the class entry begins; every offset inside the entry is
                // measured from it through getTarget on the class name.
                archiveBuffer.defineLabel(jcf.getClassName());

                // classInfos is keyed by the JavaClassFile itself, and holds the prelink data that
                // supplies the flags, tables and counts written below.
                final Gimlin3ClassFile info =
                    (Gimlin3ClassFile) context.classInfos.get(jcf);
                if (info == null)
                {
                    final String sMsg = BctResources.getMessage(
                        "linker.prelink.information.not.found");
                    throw new IllegalStateException(
                        sMsg + " (class='" + jcf.getClassName() + "')");
                }

                // write version
                archiveBuffer.writeBytes(ClassFileConstants.classVersionBytes);
                // write this
                final int thisIndex = context.constantPool.getIndex(jcf.thisClassInfo);
                // The this-class is written as its index in the global pool, not the class file's
                // own pool.
                if (thisIndex == -1)
                {
                    final String sMsg = BctResources.getMessage(
                        "linker.constant.this.not.found");
                    throw new IllegalStateException(
                        sMsg + " (class='" + jcf.getClassName() + "')");
                }
                archiveBuffer.writeShort(thisIndex);
                // write super
                int superIndex = 0;
                // superIndex stays 0 only for a class without a superclass, and only
                // java/lang/Object is let through that way.
                if (jcf.superClass != null)
                {
                    superIndex = context.constantPool.getIndex(jcf.superClassInfo);
                }
                else
                {
                    if (!jcf.getClassName().equals("java/lang/Object"))
                    {
                        // only object is allowed to have no superclass
                        final String sMsg = BctResources.getMessage(
                            "linker.constant.super.not.found");
                        throw new IllegalStateException(
                            sMsg + " (class='" + jcf.getClassName() + "')");
                    }
                }
                // The casts below keep only the low byte, so a classFlags value of 0x1FF is
                // written as 0xFF.
                archiveBuffer.writeShort(superIndex);

                // flags
                archiveBuffer.appendByte((byte) info.classFlags);
                // superId
                archiveBuffer.appendByte((byte) info.superId);
                // fields
                archiveBuffer.writeShort(jcf.fields.size());
                //nr of instance fields
                archiveBuffer.writeShort(info.instanceFields.size());
                //nr of static fields
                archiveBuffer.writeShort(info.staticFields.size());
                // methods
                archiveBuffer.writeShort(jcf.methods.size());
                // methods in the mref table
                archiveBuffer.writeShort(info.methods.size());
                // methodRef refs
                archiveBuffer.writeShort(info.methodRefs.size());
                // interfaces
                archiveBuffer.writeShort(info.interfaces.size());
                // clinit index
                archiveBuffer.writeShort(info.getClinitIndex());
                // main index
                archiveBuffer.writeShort(info.getMainIndex());
                // run index
                archiveBuffer.writeShort(info.getRunIndex());

                // write offsets
                archiveBuffer.addLabelReference8(jcf.getClassName() + "_fdef");
                // The four section offsets are filled in as each section starts, as count minus
                // the class start; for a class starting at 1000 whose field table begins at 1040,
                // _fdef resolves to 40.
                archiveBuffer.addLabelReference8(jcf.getClassName() + "_mdef");
                archiveBuffer.addLabelReference8(jcf.getClassName() + "_mref");
                archiveBuffer.addLabelReference8(jcf.getClassName() + "_itbl");

                // field definition offsets
                archiveBuffer.defineTarget(
                    jcf.getClassName() + "_fdef",
                    archiveBuffer.count
                        - archiveBuffer.getTarget(jcf.getClassName()));
                // One slot per field, each later resolved to that field's offset from the class
                // start when the field record is written.
                for (int k = 0; k < jcf.fields.size(); k++)
                {
                    archiveBuffer.addLabelReference8(
                        jcf.getClassName() + "_fdef_" + k);
                }
                // method definition offsets and their mref indexes
                archiveBuffer.defineTarget(
                    jcf.getClassName() + "_mdef",
                    archiveBuffer.count
                        - archiveBuffer.getTarget(jcf.getClassName()));
                // Each method gets a reference to its definition, followed by its position in the
                // class's mref table.
                for (int k = 0; k < jcf.methods.size(); k++)
                {
                    final MethodInfo minfo = (MethodInfo) jcf.methods.get(k);
                    archiveBuffer.addLabelReference8(
                        jcf.getClassName() + "_mdef_" + k);

                    // Every method of the class file must appear in the prelinked method list;
                    // otherwise the entry cannot give its mref index and writing stops.
                    int mref = info.methods.indexOfElement(minfo);
                    if (mref == -1)
                    {
                        final String sMsg = BctResources.getMessage(
                            "linker.method.index.mref.table.not.found");
                        throw new IllegalStateException(
                            sMsg
                                + " (method='"
                                + minfo.getName()
                                + "."
                                + minfo.getDescriptor()
                                + "')");
                    }
                    archiveBuffer.writeShort(mref);
                }

                // write mrefs
                archiveBuffer.defineTarget(
                    jcf.getClassName() + "_mref",
                    archiveBuffer.count
                        - archiveBuffer.getTarget(jcf.getClassName()));
                // The mref table starts with the class's own methods in info.methods order,
                // followed by further entries holding fixup data.
                for (int k = 0; k < info.methodRefs.size(); k++)
                {
                    final IntPair mref = (IntPair) info.methodRefs.get(k);
                    // The label marks where entry k begins; code offsets defined later are
                    // measured from it.
                    archiveBuffer.defineExternalLabel(
                        jcf.getClassName() + "_mref_" + k);

                    // Every entry starts with the short from first; what follows depends on the
                    // entry's position and on first's top bit.
                    archiveBuffer.writeShort(mref.first);

                    // Entries below info.methods.size() belong to the class's own methods; the
                    // rest hold fixup data.
                    if (k < info.methods.size())
                    {
                        // a method of this class without the top bit set gets
                        // a reference to its code, resolved later
                        if ((0 == (mref.first & 0x8000)))
                        {
                            final MethodInfo minfo = (MethodInfo) info.methods.get(k);

                            // The low 16 bits of second must equal the method's position in
                            // jcf.methods, because the Code branch defines _mdef_code_ with that
                            // position; second 0x00020003 refers to "_mdef_code_3".
                            archiveBuffer.addLabel32Reference(
                                jcf.getClassName() + "_mdef_code_" + (mref.second & 0xffff));
                            // An abstract method has no Code attribute, so its code reference is
                            // set to 0 here.
                            if (Modifier.isAbstract(minfo.getAccessFlags()))
                            {
                                // The abstract method has no code.
                                archiveBuffer.defineTarget(
                                    jcf.getClassName()
                                        + "_mdef_code_"
                                        + (mref.second & 0xffff),
                                    0);
                            }

                            // For a native method the code slot holds the mapped descriptor's slot
                            // number instead of an offset.
                            if (Modifier.isNative(minfo.getAccessFlags()))
                            {
                                if(nativeMapper == null)
                                {
                                    throw new LinkException(BctResources.getMessage("linker.nomapping.native.method")
                                            + " (method='" + minfo.owner.getClassName()+"."+minfo.getName()+minfo.getDescriptor() + "')");
                                }
                                final NativeMethodDescriptor descriptor = nativeMapper.findEntry(minfo);
                                if (descriptor == null)
                                {
                                    throw new IllegalStateException(
                                        BctResources.getMessage(
                                            "linker.nomapping.native.method"));
                                }

                                // the code reference of a native method is its slot
                                archiveBuffer.defineTarget(
                                    jcf.getClassName()
                                        + "_mdef_code_"
                                        + (mref.second & 0xffff),
                                    descriptor.slot);
                            }
                        }
                        else
                        {
                            // With the top bit set the entry carries second as a raw 32-bit value
                            // and no label.
                            archiveBuffer.writeInt(mref.second);
                        }
                    }
                    else
                    {
                        // out of methodRef array, write actual
                        // fixup data
                        archiveBuffer.writeInt(mref.second);
                    }
                }

                // write interface table
                archiveBuffer.defineTarget(
                    jcf.getClassName() + "_itbl",
                    archiveBuffer.count
                        - archiveBuffer.getTarget(jcf.getClassName()));
                // Each pair is an interface's class id and the mref index where its methods start
                // in this class; a missing id or index stops writing.
                for (Iterator it = info.interfaceOffsets.keySet().iterator(); it.hasNext();)
                {
                    final JavaClassFile ifc = (JavaClassFile) it.next();
                    final Integer classId = (Integer) context.classIds.get(ifc.getClassName());
                    if (classId == null)
                    {
                        final String sMsg = BctResources.getMessage(
                            "linker.no.interface.classid.found");
                        throw new IllegalStateException(
                            sMsg + " (interface='" + ifc.getClassName() + "')");
                    }
                    final Integer mrefInd =
                        (Integer) info.interfaceOffsets.get(ifc);
                    if (mrefInd == null)
                    {
                        final String sMsg = BctResources.getMessage(
                            "linker.mref.index.not.exist");
                        throw new IllegalStateException(
                            sMsg + " (interface='" + ifc.getClassName() + "')");
                    }

                    LOG.debug(
                        "  InterfaceClassID "
                            + ByteCodec.intToHex(classId.intValue(), 4)
                            + "(="
                            + ifc.getClassName()
                            + ") has IndexInMRef "
                            + mrefInd);

                    // The class id is written unmasked, so any top bit on it is kept.
                    archiveBuffer.writeShort(classId.intValue());
                    archiveBuffer.writeShort(mrefInd.intValue());

                }
                // write magic number
                archiveBuffer.writeBytes(ClassFileConstants.magicBytes);

                // write fields
                for (int k = 0; k < jcf.fields.size(); k++)
                {
                    // Each field record sits where its _fdef_k slot points: flags, name index,
                    // descriptor index, attribute count, attributes.
                    final FieldInfo finfo = (FieldInfo) jcf.fields.get(k);
                    final int flags = finfo.getAccessFlags();

                    // define the field's offset relative to the class start
                    archiveBuffer.defineTarget(
                        jcf.getClassName() + "_fdef_" + k,
                        archiveBuffer.count
                            - archiveBuffer.getTarget(jcf.getClassName()));

                    archiveBuffer.writeShort(flags);
                    int nameConstantIndex =
                        context.constantPool.indexOf(finfo.nameRef);
                    int descriptorConstantIndex =
                        context.constantPool.indexOf(finfo.descriptorRef);
                    // A name or descriptor missing from the global pool is written as index 0.
                    if (nameConstantIndex == -1)
                    {
                        nameConstantIndex = 0;
                    }
                    if (descriptorConstantIndex == -1)
                    {
                        descriptorConstantIndex = 0;
                    }
                    archiveBuffer.writeShort(nameConstantIndex);
                    archiveBuffer.writeShort(descriptorConstantIndex);
                    // now write attributes, the constant value is left out
                    final int numAttributes = finfo.context.size();
                    // The count leaves out ConstantValue, matching the ConstantValueAttribute items
                    // skipped below. Both must agree, or readers see a wrong attribute count.
                    final boolean hasConstantValue =
                        null != finfo.context.getAttributeByName("ConstantValue");
                    // For a field with three attributes, one of them ConstantValue, the count
                    // written is 2.
                    archiveBuffer.writeShort(
                        numAttributes - (hasConstantValue ? 1 : 0));

                    try
                    {
                        for (int j = 0; j < numAttributes; j++)
                        {
                            final Attribute attribute = (Attribute) finfo.context.get(j);
                            if (attribute instanceof ConstantValueAttribute)
                            {
                                continue;
                            }
                            else 
                            {
                                // Attributes are encoded against the class file's own constant
                                // pool, not the global one used for the indexes above.
                                attribute.writeTo(this.bufferedOut, jcf.constantPool);
                            }
                        }
                        // Flushing after the attributes lets the next field's offset, taken from
                        // count, include them.
                        this.bufferedOut.flush();
                    } catch (final IOException exc)
                    {
                    }
                }

                // write methods
                for (int k = 0; k < jcf.methods.size(); k++)
                {
                    // Each method record sits where its _mdef_k slot points: flags, name index,
                    // descriptor index, attribute count, attributes.
                    final MethodInfo minfo = (MethodInfo) jcf.methods.get(k);

                    // Method has to be defined relative to the class start!!
                    archiveBuffer.defineTarget(
                        jcf.getClassName() + "_mdef_" + k,
                        archiveBuffer.count
                            - archiveBuffer.getTarget(jcf.getClassName()));

                    archiveBuffer.writeShort(minfo.getAccessFlags());

                    // A name or descriptor missing from the global pool is written as index 0, as
                    // for fields.
                    int r = context.constantPool.indexOf(minfo.name);
                    archiveBuffer.writeShort((r != -1) ? r : 0);

                    r = context.constantPool.indexOf(minfo.descriptor);
                    archiveBuffer.writeShort((r != -1) ? r : 0);

                    // prepare the code's constants and its line number table
                    final CodeAttribute code =
                        (CodeAttribute) minfo.context.getAttributeByName("Code");
                    if (code != null)
                    {
                        // The bytecode offsets are brought up to date before the line table is
                        // trimmed against them.
                        code.constants.updateOffsets();

                        final LineNumberTableAttribute lntab =
                            (LineNumberTableAttribute) code.attributes.getAttributeByName(
                                "LineNumberTable");
                        if (lntab != null)
                        {
                            lntab.retain(code.constants);
                        }
                    }

                    // now write attributes and instructions
                    final int attributesCount = minfo.context.size();
                    // For a method with Code, Exceptions and Synthetic attributes, the count
                    // written is 1.
                    final boolean hasExceptions =
                        null != minfo.context.getAttributeByName("Exceptions");
                    final boolean hasSynthetic =
                        null != minfo.context.getAttributeByName("Synthetic");
                    // Exceptions and Synthetic are left out of the count, matching the
                    // ExceptionsAttribute and SyntheticAttribute items skipped in the loop.
                    archiveBuffer.writeShort(
                        attributesCount
                            - (hasExceptions ? 1 : 0)
                            - (hasSynthetic ? 1 : 0));
                    for (int j = 0; j < attributesCount; j++)
                    {
                        final Attribute item = (Attribute) minfo.context.get(j);
                        if (item instanceof ExceptionsAttribute)
                        {
                            continue;
                        }

                        if (item instanceof SyntheticAttribute)
                        {
                            continue;
                        }

                        if (item instanceof CodeAttribute)
                        {
                            // the code offset is relative to the method's mref entry
                            final int mref_ind = info.methods.indexOf(minfo);
                            // The method must sit in the prelinked method list, because its mref
                            // entry is the base for the code offset.
                            if (mref_ind == -1)
                            {
                                final String sMsg = BctResources.getMessage(
                                    "linker.mref.index.method.not.found");
                                throw new IllegalStateException(
                                    sMsg + " (method='" + minfo + "')");
                            }

                            // The code offset runs from the method's mref entry to the start of
                            // the Code attribute: an mref entry at 1200 and code at 1500 give 300.
                            // The key uses k, the position in jcf.methods.
                            archiveBuffer.defineTarget(
                                jcf.getClassName() + "_mdef_code_" + k,
                                archiveBuffer.count
                                    - archiveBuffer.getTarget(
                                        jcf.getClassName()
                                            + "_mref_"
                                            + mref_ind));

                            // The listener receives the absolute position in the archive buffer,
                            // not the offset relative to the mref entry.
                            if(nativeListener != null)
                                nativeListener.recordOffset(
                                    minfo,
                                    archiveBuffer.count);

                        }

                        try
                        {
                            item.writeTo(this.bufferedOut, jcf.constantPool);
                            // The flush lets the next label or offset, taken from count, include
                            // this attribute.
                            this.bufferedOut.flush();
                        }
                        catch (final IOException exc)
                        {
                        }

                    } // for

                } // for methods

                // write size of entry from the class start up to the end
                // of the class file:
                final int classSize =
                    archiveBuffer.count
                        - archiveBuffer.getTarget(jcf.getClassName());
                // The entry size runs from the class start label to the end of its last method,
                // header and tables included.
                archiveBuffer.defineTarget(
                    "sizeOfClassEntry_" + jcf.getClassName(),
                    classSize);
            }
        } // for, next class

        try
        {

            // write the manifest
            if (manifestEntry != null)
            {
                // The name goes through bufferedOut while the content is written straight to
                // archiveBuffer, so the flush must come before manifest_data is defined.
                archiveBuffer.defineLabel("manifest_name");
                archiveBuffer.appendByte((byte) 1);
                ByteCodec.writeModifiedUtf(
                    "META-INF/MANIFEST.MF",
                    bufferedOut);

                bufferedOut.flush();
                archiveBuffer.defineLabel("manifest_data");
                archiveBuffer.write(manifestEntry.content);
                // The size is that of the content rewritten by save, Main-Class-ID line included.
                archiveBuffer.defineTarget(
                    "manifest_size",
                    manifestEntry.content.length);
            }

        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }
    }
}

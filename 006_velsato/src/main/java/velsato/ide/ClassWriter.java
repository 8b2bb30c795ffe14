/*
 * Serializes a set of parsed class files into a labelled output whose byte encoding is left to
 * subclasses through abstract write, label, jump and comment hooks. linkClasses can validate the
 * set, lowers use counts on constant-pool names that optimization no longer needs, and hands each
 * writable class to setClass. setClass keeps one class pending and writes it when the next one
 * arrives, so finish must run at the end to write the last one. Writing a class first emits its
 * linked layout through writeClass. Parsed classes then also get their constant pool, flags,
 * fields, methods and attributes, with labels from getLabel tying jumps to their targets. Whether
 * linkedClasses is set chooses between an inline header with local indices and a prelinked form
 * that replaces headers with comments and lets classes share equal UTF-8 constants.
 */
package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Subclasses supply the encoding. The base class decides what is written and in which order, and
 * relies on getLabel handing the same IntSetting object to both writeJump and writeLabel for one
 * name.
 */
public abstract class ClassWriter 
{
/**
 * When true, writeClass adds the interface count, the interface-list jump and the interface
 * tables, and sizes the dispatch table by vtableSize instead of methodCount. linkClasses also
 * skips its interface check before hiding a method name and descriptor.
 */
public boolean extendedFormat=true;
/**
 * At 0, linkClasses leaves every use count untouched. At 1 or more it releases attribute-name
 * references. Above 1 it also lowers the name and descriptor counts of qualifying methods.
 */
public int optimizeLevel=1;
/**
 * Cache of every label made by getLabel, keyed by the mapped full name, so repeated lookups of one
 * name share a single IntSetting.
 */
public Hashtable labels=new Hashtable();
/**
 * Adds bit 7 (value 128) to the class flags short that writeClass writes.
 */
public boolean hasExtraFlag=false;
/* first abstract methods: */
public abstract void beginClass(ClassFile oldClass, ClassFile newClass) throws IdeException;
/**
 * Read only after linking succeeded. Returning true makes linkClasses set linkedClasses, which
 * switches every writer below to the prelinked form.
 */
public abstract boolean isPrelinked();
public abstract void writeLabel(IntSetting label) throws IdeException;
/**
 * The first argument is an extra offset: callers pass 0, a constant's offsetLow, or a code length.
 * Labels may be null, and branch32 is null except for the jpOffset jump.
 */
public abstract void writeJump(int offset, IntSetting branch, IntSetting branch32, boolean wide) throws IdeException;
/**
 * Defaults wide to false.
 */
public final void writeJump(int offset, IntSetting branch, IntSetting branch32) throws IdeException
{
    writeJump(offset, branch, branch32, false);
}
public abstract void writeBytes(byte[] data, int start, int length) throws IdeException;
public final void writeBytes(byte[] data) throws IdeException 
{
    writeBytes(data, 0, data.length);
}
public final void writeRawString(String s) throws IdeException
{
    writeBytes(s.getBytes()); // plain platform bytes, no length prefix
}
public abstract void writeData(byte[] data, int start, int length) throws IdeException;
public final void writeData(byte[] data) throws IdeException 
{
    writeData(data, 0, data.length);
}
public abstract void writeShort(short value) throws IdeException;
public abstract void writeInt(int value) throws IdeException;
public abstract void writeFlag(boolean flag) throws IdeException;
public abstract void writeComment(String comment) throws IdeException;
/**
 * name mapping for labels, identity by default
 */
public String mapName(String name)
{
// getLabel passes every class-qualified label name through here, so an override renames labels
// without touching the cache. Names built for a null class bypass it.
return name;
}
/**
 * Only records whether linkClasses may run validation; every other setting keeps its field
 * default.
 */
public ClassWriter(boolean linking) throws IdeException
{
this.linking=linking;
}
/**
 * Stays null until linkClasses finds the set linked and isPrelinked true. While it is null,
 * headers are written inline and most getIndex calls pass false.
 */
public List linkedClasses = null;
/**
 * Ordered class list of the last set passed to linkClasses.
 */
public List classes=null;
public boolean linking=false;
/**
 * When set, unused UTF-8 constants, resolved fields and resolved methods become comments, and the
 * written member counts drop by the numbers the analysis stripped.
 */
public boolean pruneUnused=true;
/**
 * Set by the first validation that succeeds, so later linkClasses calls skip it.
 */
public boolean  linked=false;
/**
 * Writes every writable class except the last, which setClass leaves pending, so finish has to
 * follow this call.
 */
public void linkClasses(ClassFileSet classes) throws IdeException
{
    // relink classes
    if ((!linked) && linking)
    {
        // link new set of classes
        linked=classes.isValid();
        // The check reads MessageLog's error count rather than the result of isValid, so any error
        // already logged aborts linking here.
        if (MessageLog.getErrorCount()>0)
        {
            throw new LinkErrorsException("Errors while trying to link classes");
        }
    }
    this.classes=classes.orderedClasses;
    // linkedClasses gets the same ordered list that writeConstant later scans for duplicate UTF-8
    // constants.
    if (linked && isPrelinked())
        linkedClasses=classes.orderedClasses;
    if (optimizeLevel>0) // unlink unused information
    {
        // Each decrement below stops at zero. With pruneUnused set, writeClass and writeConstant
        // hide or remove a UTF-8 constant whose count has reached zero.
        for (ClassFile cf : (List<ClassFile>) classes.orderedClasses)
        {
            // release references held by field attributes
            if (cf.fields != null)
            {
                for (int i = 0; i < cf.fields.length; i++)
                {
                    if (cf.fields[i].members != null)
                    {
                        Enumeration attributes = cf.fields[i].members.elements();
                        while (attributes.hasMoreElements())
                        {
                            // Each field attribute drops one reference on its name constant. For
                            // example, a ConstantValue name counted 3 and used only by three such
                            // fields ends at 0.
                            ClassAttribute attribute = (ClassAttribute) attributes.nextElement();
                            if (attribute.constant.useCount > 0)
                                attribute.constant.useCount--;
                        }
                    }
                }
            }
            // remove unused methods & handle attributes
            if (cf.methods != null)
                methodLoop:
                for (int i = 0; i < cf.methods.length; i++)
            {
                // The method name drives both the keep list and the interface lookup below.
                String name = cf.methods[i].nameConstant.utf8Value;
                Enumeration attributes =null;
                if (cf.methods[i].members != null)
                    attributes = cf.methods[i].members.elements();
                while ((attributes != null) && (attributes.hasMoreElements()))
                {
                    ClassAttribute attribute = (ClassAttribute) attributes.nextElement();
                    // A Code attribute keeps its name reference for main, <clinit>, run and
                    // onError, so the Code name constant keeps one use per such method. The names
                    // of all other attributes are released.
                    if ("Code".equals(attribute.constant.utf8Value))
                    {
                        if ("main".equals(name) || "<clinit>".equals(name) || "run".equals(name)||"onError".equals(name))
                            {
                                // don't remove these
                            }
                        else if (attribute.constant.useCount > 0)
                                attribute.constant.useCount--;
                    }
                    else if (attribute.constant.useCount > 0)
                        attribute.constant.useCount--;
                }
                // private methods that are not defined in an interface can be removed
                if (optimizeLevel>1)
                    if (((cf.methods[i].accessFlags & 0x0002) == 0) && !"main".equals(name) && !"<clinit>".equals(name) && !"run".equals(name)&&!"onError".equals(name))
                    {
                        // Methods reaching here have access bit 0x0002 clear and a name other than
                        // the four kept ones. In the non-extended format, a directly implemented
                        // interface that declares the same name and descriptor sends control to
                        // the next method through methodLoop, leaving both counts unchanged.
                        if (!extendedFormat)
                        { //check if name & description of current Method is used in any interface
                            String desc = cf.methods[i].descriptorConstant.utf8Value;
                            for (int j = 0; j < cf.interfaceCount; j++)
                            {
                                // Only the class's direct interfaces are searched, looked up by
                                // name through classes.find.
                                ClassFile c = classes.find(cf.interfaces[j].utf8Value);
                                for (int k = 0; k < c.methodCount; k++)
                                    if ((c.methods[k].nameConstant.utf8Value.equals(name)) && (c.methods[k].descriptorConstant.utf8Value.equals(desc)))
                                        continue methodLoop;
                            }
                        }
                        // hide from dispatcher
                        if (cf.methods[i].descriptorConstant.useCount > 0)
                            cf.methods[i].descriptorConstant.useCount--;
                        // Lowering the name and descriptor counts lets writeConstant and
                        // writeClass treat those constants as unused once no other reference
                        // remains.
                        if (cf.methods[i].nameConstant.useCount > 0)
                            cf.methods[i].nameConstant.useCount--;
                    }
            }
        }
    }
    // Runs whether or not optimization ran. Each writable class causes the previously pending one
    // to be written.
    for (ClassFile cf : (List<ClassFile>) classes.orderedClasses)
    {
        if (cf.isWritable())
            setClass(cf);
    }
}
/**
 * The class waiting to be written; setClass writes it when the next class arrives or finish is
 * called.
 */
public ClassFile currentClass = null;
/**
 * write the class that is still pending
 */
public void finish() throws IdeException
{
// Passing null writes the pending class and leaves nothing pending, so a second call does nothing.
if (currentClass != null)
    setClass( null );
}
/*******************************************************************
 *  Writing ClassFile
 *******************************************************************/
public final void setClass(ClassFile aClass) throws IdeException
{
    // A null current class means this is the first call: nothing is written and aClass only
    // becomes pending.
    if (currentClass != null)
    {
        // beginClass sees both the class about to be written and its successor, which is null when
        // the call comes from finish.
        beginClass(currentClass, aClass);
        // The linked layout goes out first, before the label that carries the bare class name.
        writeClass(currentClass);
        writeLabel(getLabel(currentClass,null));
        if (currentClass.parsed)
        {
            // The inline header is an empty data block, the version split into its high and low 16
            // bits, and the pool length. For example, a version of 0x00340000 writes 0x34 and then
            // 0.
            if (linkedClasses==null) // inline header
            {
                byte[] nullBytes = new byte[]{};
                writeData(nullBytes);
                // Version
                writeInt(currentClass.version >> 16);
                writeInt(currentClass.version & 0xffff);
                // Constant pool size
                writeInt(currentClass.constantPool.length);
            } 
            else // outsource header
            {
                writeComment("prelinked class -- header removed");
            }
            writeFlag(false);

            // Entry 0 is skipped because pool indexing starts at 1, as in the class file format.
            for (int i = 1; i < currentClass.constantPool.length; i++)
            {
                writeConstant(currentClass,i);
            }
            // write class_flags
            if (linkedClasses==null)
            {
                writeLabel(getLabel(currentClass,"flags"));
                writeInt(currentClass.accessFlags);
                // getIndex(false) gives the class's own pool index; a class without superRef
                // writes 0.
                writeInt(currentClass.thisRef.getIndex(false));
                writeInt(currentClass.superRef != null ? currentClass.superRef.getIndex(false) : 0);
                writeFlag(false);
            } 
            else writeComment (currentClass.simpleName+"_flags: removed");
            // write class_interfaces
            if (linkedClasses==null)
            {
                writeLabel(getLabel(currentClass,"interfaces"));
                writeInt(currentClass.interfaceCount);
                if (currentClass.interfaces != null)
                {
                    for (int i = 0; i < currentClass.interfaces.length; i++)
                    {
                        // Indices become hex padded to two digits, so 10 becomes 0a and 300 stays
                        // 12c. The fields, methods and attribute labels use the same scheme.
                        String n = Integer.toHexString(i);
                        while (n.length() < 2)
                            n = "0" + n;
                        writeLabel(getLabel(currentClass,"interface"+n));
                        writeInt(currentClass.interfaces[i].getIndex(false));
                    }
                }
            }
            else writeComment(currentClass.simpleName+"_interfaces: removed");
            // write class_fields
            writeLabel(getLabel(currentClass,"fields"));
            // The count is written only in the inline form, but the fields label is placed in both
            // forms.
            if (linkedClasses==null) writeInt(currentClass.fieldCount);
            if (currentClass.fields != null)
                for (int i = 0; i < currentClass.fields.length; i++)
            {
                String n = Integer.toHexString(i);
                while (n.length() < 2)
                    n = "0" + n;
                // In the prelinked form with pruneUnused, a resolved field gets only a comment and
                // no fieldNN label.
                if (pruneUnused && (linkedClasses!=null) && (currentClass.fields[i].resolved))
                   writeComment (currentClass.simpleName+"_field"+n + " removed");
                else
                {
                    writeLabel(getLabel(currentClass,"field"+n));
                    // field has a pattern similar to that of methods
                     writeMethod(currentClass,currentClass.fields[i],"field"+n,false);
                }
            }
            // write class_methods
            writeLabel(getLabel(currentClass,"methods"));
            if (linkedClasses==null) writeInt(currentClass.methodCount);
            if (currentClass.methods != null)
                for (int i = 0; i < currentClass.methods.length; i++)
                {
                    String n = Integer.toHexString(i);
                    while (n.length() < 2)
                        n = "0" + n;
                    // This label is the prefix of the methodNNattrMM labels that the dispatch
                    // table in writeClass jumps to.
                    writeLabel(getLabel(currentClass,"method"+n));
                    writeMethod(currentClass,currentClass.methods[i],"method"+n,true);
                }
            writeLabel(getLabel(currentClass,"attributes"));
            // write class attributes
            writeAttributes(currentClass,currentClass.attributes,"attributes", "class attributes");
        } 
        else // not prelinked
        {
            // An unparsed class is copied from its stored bytes, and the resource flag chooses
            // writeBytes over writeData.
            if (currentClass.resource)
                writeBytes(currentClass.bytes);
            else writeData(currentClass.bytes);
        }
        // The end label is written for parsed and unparsed classes alike.
        writeLabel(getLabel(currentClass,"end"));
    }
    currentClass = aClass;
}
/**
 * write linked class structure
 * @param aClass
 * @throws IdeException
 */
public void writeClass(ClassFile aClass) throws IdeException
{
    ClassFile cf = aClass;
    // A class without a ClassLinker analysis produces no linked layout, only what setClass writes
    // after this call.
    if (cf.analysis == null)
        return; // nothing to write without analysis
    // Prelinked pruning renumbers the pool first, so the poolSize written below comes from the
    // renumbered pool.
    if (pruneUnused&&(linkedClasses!=null))
        cf.analysis.poolSize =ConstantPoolEntry.assignIndices(cf.constantPool);
    byte[] nullByte = new byte[]{};
    writeLabel(getLabel(cf,"comment"));
    writeData(nullByte);
    // calculate offset
    IntSetting jpOffset = getLabel(cf,"jpOffset"), start = getLabel(cf,"jpStart");
    writeJump(0, jpOffset, start);
    writeLabel(start);
    ClassLinker analysis = cf.analysis;
    // write position links
    writeInt(0);
    writeInt(0);
    writeShort((short) 0); 
    // The value is 6 plus two per static slot and class reference. For example, 2 slots and 3
    // references give 6 + (5 << 1) = 16.
    writeShort((short) (6 + ((analysis.staticSlots + analysis.classRefCount) << 1)));
    // static fields
    for (int i = 0; i < analysis.staticSlots; i++)
    {
        // look for a matching member with a constant value
        boolean written = false;
        // Looks for the static field whose slot equals i and writes its integer ConstantValue.
        // Every other outcome leaves written false, so the slot gets 0.
        fieldLoop:
        for (int j = 0; j < cf.fieldCount; j++)
        {
            ClassMemberEntry f = cf.fields[j];
            // Bit 0x0008 is the static access flag, so instance fields are skipped.
            if (((f.accessFlags & 0x0008) == 0))
                continue;
            if (f.members == null)
                continue;
            // check if slot index of this field is the one we're looking for
            if (analysis.lookupMember(cf,f.nameConstant.utf8Value,f.descriptorConstant.utf8Value).value != i)
                continue;
            for (int k = 0; k < f.members.size(); k++)
            {
                ClassAttribute attr = (ClassAttribute) f.members.elementAt(k);
                if (attr.constant.utf8Value.equals("ConstantValue"))
                {
                    // ConstantValue data holds a big-endian two-byte pool index. For example,
                    // bytes 0x01 0x05 select entry 261.
                    ConstantPoolEntry valueConst = cf.constantPool[((attr.data[0] & 255) << 8) + (attr.data[1] & 255)];
                    if (valueConst.tag == 3) // integer constant
                    {
                        writeInt(valueConst.value);
                        written = true;
                    }
                    // Leaving at the first ConstantValue means a non-integer constant also ends
                    // the search, and that slot gets 0.
                    break fieldLoop;
                }
            }
        }
        if (!written)
            writeInt(0);
    }
    ConstantPoolEntry ref;
    // Resolved class references are written from the last to the first.
    for (int k=analysis.classRefCount-1; k>=0; k--) 
    {
        ref = analysis.resolvedEntries[k];
        writeInt(ref.getIndex(linkedClasses!=null));
    }
    // thisRef and superRef are written as shorts, with 0 when superRef is null.
    writeShort((short) cf.thisRef.getIndex(linkedClasses!=null));
    writeShort((short) (cf.superRef != null ? cf.superRef.getIndex(linkedClasses!=null) : 0));
    short accessFlags =(short)( 0 | 
                                (1 << 3) | 
                                (hasExtraFlag?(1<<7):0)/*hasExtraFlag*/
                               );
    // Bit 3 (value 8) is always set, and hasExtraFlag raises the base to 136 before the analysis's
    // accessKey is ORed in.
    writeShort((short) (accessFlags|analysis.accessKey));
    writeShort((short) cf.analysis.poolSize);
    // class definition arrays
    writeShort((short) (cf.fieldCount - (pruneUnused?analysis.fieldsStripped:0)));
    writeInt(analysis.staticSlots);
    writeInt(analysis.instanceSlots);
    writeShort((short) (cf.methodCount-(pruneUnused?analysis.methodsStripped:0)));
    writeShort(analysis.methodCount);
    if (extendedFormat)
        writeInt(cf.analysis.interfaceCount);
    // calculate table offsets
    IntSetting constantPoolDef = getLabel(cf,"constantPoolDef");
    // Each table gets a jump to a label placed later in this method, in this order: pool
    // definitions, field pointers, method pointers, dispatch entries and, in the extended format,
    // the interface list.
    writeJump(0, constantPoolDef, null);
    IntSetting fieldPointers = getLabel(cf,"fieldDefs");
    writeJump(0, fieldPointers, null);
    IntSetting methodPointers = getLabel(cf,"methodDefs");
    writeJump(0, methodPointers, null);
    IntSetting dispatchPointers = getLabel(cf,"methodRefs");
    writeJump(0, dispatchPointers, null);
    IntSetting interfaceDefs = getLabel(cf,"interfaceList");
    if (extendedFormat)
        writeJump(0, interfaceDefs, null);
    // calculate jump targets table
    writeLabel(jpOffset);
    // Tags are written from the last pool entry down. A null slot writes 128, and an entry
    // reporting isIndexZero writes nothing.
    for (int i = cf.constantPool.length - 1; i >= 0; i--)
    {
        if (cf.constantPool[i] == null)
            writeShort((short) 128); //write a null entry
        else if (cf.constantPool[i].isIndexZero())
            ;
        else
            writeShort((short) (cf.constantPool[i].tagShort & 255));
    }
    // calculate jump targets
    writeLabel(constantPoolDef);
    // Walks the pool forward and ends each entry with writeFlag(false). An entry reporting
    // isIndexZero writes only a comment.
    for (int i = 0; i < cf.constantPool.length; i++)
    {
        if (cf.constantPool[i] == null)
            writeInt(0);
        else
        if (cf.constantPool[i].getIndex(false)!=0)
        {
            if (cf.constantPool[i].isIndexZero())
            {
                if (cf.constantPool[i].utf8Value !=null)
                	writeComment(cf.constantPool[i].utf8Value.trim()+" removed");
            }
            else if (pruneUnused&&(cf.constantPool[i].tag==1)&&
              (cf.constantPool[i].useCount==0)) // unused utf8 constant
              {
                // An unused UTF-8 entry keeps its place in the table as 0, followed by a hidden
                // comment.
                if (cf.constantPool[i].utf8Value !=null)
                {                	
                    if (!cf.constantPool[i].isIndexZero())
                        writeInt(0);
                	writeComment(cf.constantPool[i].utf8Value.trim()+" hidden");
                }
              } 
            else 
			{
				String n = Integer.toHexString(cf.constantPool[i].getIndex(false));
				while (n.length() < 2)
					n = "0" + n;
				// An entry still in use jumps to its constNN label, which writeConstant places,
				// with offsetLow as the extra offset.
				writeJump(cf.constantPool[i].offsetLow, getLabel(cf, "const"+n), null);
				if ((cf.constantPool[i]!=null) &&(cf.constantPool[i].utf8Value!=null))
					writeComment(cf.constantPool[i].utf8Value.trim());
			}
        }
        else
        {
            // An entry whose own index is 0 is encoded from its neighbours: offsetLow takes
            // nextRef's index, offsetHigh takes prevRef's, and the value is (high << 8) + low. For
            // example, 2 and 5 give 517.
            if (cf.constantPool[i].nextRef != null)
              cf.constantPool[i].offsetLow=cf.constantPool[i].nextRef.getIndex(linkedClasses!=null); 
            if (cf.constantPool[i].prevRef != null)
              cf.constantPool[i].offsetHigh=cf.constantPool[i].prevRef.getIndex(linkedClasses!=null); 
            writeInt((cf.constantPool[i].offsetHigh<<8)+cf.constantPool[i].offsetLow);
            // For tags 9 to 11 the comment follows secondRef to a name-and-type entry and prints
            // that entry's two texts; tag 12 prints its own two texts.
            switch (cf.constantPool[i].tag) 
            {
            case 9: // field reference
            	ConstantPoolEntry refEntry = cf.constantPool[i].secondRef;                          
            	writeComment("FRef: "+refEntry.secondRef.utf8Value+" "+refEntry.firstRef.utf8Value);
            	break;
            case 10: // method reference
            	refEntry = cf.constantPool[i].secondRef;                          
            	writeComment("MRef: "+refEntry.secondRef.utf8Value+" "+refEntry.firstRef.utf8Value);
            	break;
            case 11: // interface method reference
            	refEntry = cf.constantPool[i].secondRef;                          
            	writeComment("IRef: "+refEntry.secondRef.utf8Value+" "+refEntry.firstRef.utf8Value);
            	break;
            case 12: // name and type
            	writeComment(cf.constantPool[i].secondRef.utf8Value+" "+cf.constantPool[i].firstRef.utf8Value);
            	break;
            default:;
            }
        }
        writeFlag(false);
    }
    // calculate field pointers
    writeLabel(fieldPointers);
    if (cf.fields != null)
      for (int i = 0; i < cf.fields.length; i++)
      {
        String n = Integer.toHexString(i);
        while (n.length() < 2)
            n = "0" + n;
        // Under pruneUnused a resolved field gets no pointer, but it still receives a slot link
        // below.
        if (pruneUnused && cf.fields[i].resolved)
            writeComment(cf.fields[i].descriptorConstant.utf8Value + " "+ cf.fields[i].nameConstant.utf8Value+" hidden");
        else
        {
            writeJump(0, getLabel(cf,"field"+n), null); 
            writeComment(cf.fields[i].descriptorConstant.utf8Value + " "+ cf.fields[i].nameConstant.utf8Value);
        }
        // write slot index link
        IntSetting nInt = getLabel(cf,cf.fields[i].nameConstant.utf8Value);
        // The link label is named after the bare field name and set to the field's slot, so fields
        // of one class that share a name share one label. A failed lookup leaves the field without
        // a link.
        try 
        {
            int slot = analysis.lookupMember(cf,cf.fields[i].nameConstant.utf8Value,cf.fields[i].descriptorConstant.utf8Value).value;
            nInt.set(slot,false);
            writeLabel(nInt);
        }
        catch (Exception e){} // fields without a slot get no link
      }
    // write slot indices in methods
    if (cf.methods != null)
      for (int i = cf.methods.length-1; i >=0 ; i--)
      {
        // Method slots are written last to first, and resolved methods are skipped under
        // pruneUnused, as in the pointer table that follows.
        if (pruneUnused && cf.methods[i].resolved)
             continue;
        int slot = analysis.findMethodEntry(cf,cf.methods[i].nameConstant.utf8Value,cf.methods[i].descriptorConstant.utf8Value).value;
        writeInt(slot);
      }
    // calculate method pointers
    writeLabel(methodPointers);
    if (cf.methods != null)
      for (int i = 0; i < cf.methods.length; i++)
      {
        String n = Integer.toHexString(i);
        while (n.length() < 2)
            n = "0" + n;
        // A hidden method writes only a comment, while its index i still counts toward later
        // methodNN names so they match the labels setClass places.
        if (pruneUnused && cf.methods[i].resolved)
        {
        	writeComment(cf.methods[i].descriptorConstant.utf8Value + " "+ cf.methods[i].nameConstant.utf8Value+" hidden");
            continue;
        }
         
        writeJump(0, getLabel(cf,"method"+n), null);
        writeComment(cf.methods[i].descriptorConstant.utf8Value + " "+ cf.methods[i].nameConstant.utf8Value);
      }
    // The dispatch tables have vtableSize entries in the extended format and methodCount entries
    // otherwise.
    short size = (short)(extendedFormat?analysis.vtableSize:analysis.methodCount);
    // calculate method flags
    for (int i=size-1; i>=0; i--)
      {
        // Dispatch flags are written from the last slot down, each cut to its low byte.
        writeShort((short)(analysis.dispatchFlags[i]&255));
      }
    // method references
    writeLabel(dispatchPointers);
    for (int i = 0; i < size; i++)
    {
        // A comment marks each slot where an implemented interface's entries begin.
        if (extendedFormat)
          for (int j = 0; j < analysis.interfaceCount; j++)
            if (i == analysis.interfaceSlots[j])
                writeComment("implementors of interface: "+analysis.interfaces[j].simpleName);
        // calculate jump targets
        ClassFile owner = analysis.owners[i];
        // For a slot with code, the method's index j in its owning class and the Code attribute's
        // index among that method's members rebuild the label that writeAttributes placed. For
        // example, method 3 with Code at member 0 gives method03attr00.
        if (analysis.codeAttributes[i] != null)
        {
            int j=-1;
            for (int k=0; k<owner.methods.length; k++)
                if (owner.methods[k]==analysis.methodInfos[i])
                {
                    j=k;
                    break;
                }
            String n1 = Integer.toHexString(j);
            while (n1.length() < 2)
                n1 = "0" + n1;
            n1 = "method"+n1;
            String n2 = Integer.toHexString(analysis.methodInfos[i].members.indexOf(analysis.codeAttributes[i]));
            while (n2.length() < 2)
                n2 = "0" + n2;
            n2 = n1+"attr"+n2;
            // A dirty Code attribute is referenced with its length as the offset and no label.
            if (analysis.codeAttributes[i].dirty)
                writeJump(analysis.codeAttributes[i].length, null, null);
          else writeJump(0, getLabel(owner,n2),null);
        }
        else if (extendedFormat && // else
                ((analysis.dispatchFlags[i] & 16)!=0) && 
                (analysis.owners[i]!=null) && 
                (analysis.slotMap[i]!=-1))
        {
          writeInt(((analysis.slotMap[i] & 255) << 8) |
                 (cf.findOrAddClass(analysis.owners[i].simpleName).getIndex(linkedClasses!=null) & 255));
        }
        else writeInt(0);
        // Every dispatch slot ends with its method's descriptor and name as a comment, so
        // methodInfos needs an entry for each slot.
        writeComment(analysis.methodInfos[i].descriptorConstant.utf8Value + " " + analysis.methodInfos[i].nameConstant.utf8Value);
        writeFlag(false);
    }
    // Only the extended format writes interface tables: slots come before the interfaceList label,
    // and class-reference indices come after it in forward order.
    if (extendedFormat)
    {
        for (int i=cf.analysis.interfaceCount-1; i>=0; i--) // note: these entries are in reverse order
            writeShort ((short)(255 & cf.analysis.interfaceSlots[i]));
        writeLabel(interfaceDefs);
        for (int i=0; i<cf.analysis.interfaceCount; i++)
            writeShort((short)(255&cf.findOrAddClass(cf.analysis.interfaces[i].simpleName).getIndex(linkedClasses!=null))); 
    }
}
/**
 * writes a string in modified UTF-8 together with its two length bytes
 */
public final void writeUTF2(String data) throws IdeException
{        
          // DataOutputStream.writeUTF puts a big-endian two-byte length before the modified UTF-8
          // bytes, so abc becomes 00 03 61 62 63. The two prefix bytes go out through writeShort
          // and the rest through writeBytes. If the encoding exceeds 65535 bytes, writeUTF throws,
          // and the raw string is written before the IdeException is raised.
          try
          {
           ByteArrayOutputStream bos = new ByteArrayOutputStream();
           DataOutputStream dos = new DataOutputStream(bos);
           dos.writeUTF(data);
           dos.close();
           byte buffer[] = bos.toByteArray();
           bos.close();
           writeShort((short) buffer[0]);
           writeShort((short) buffer[1]);
           writeBytes(buffer,2,buffer.length);
          }
          catch (Exception e) 
          {
              writeRawString(data);
              throw new IdeException(e.toString());
          }
}
/**
 * Write one constant to stream (constant pool entry)
 * @param cf
 * @param i
 * @throws IdeException
 */
public void writeConstant (ClassFile cf, int i) throws IdeException
{
    ConstantPoolEntry cp[] = cf.constantPool;
    // n is the two-digit hex index used in constNN labels, so 7 gives 07.
    String n = Integer.toHexString(i);
    while (n.length() < 2)
        n = "0" + n;
    // Marks only matter in the prelinked form, where marks 1 and 2 write a comment and nothing
    // else.
    if ((linkedClasses!=null))
        switch (cp[i].mark)
        {
        case 1: // moved
            writeComment (cf.simpleName+"_const"+n+": moved");
            return;
        case 2: // removed
            writeComment (cf.simpleName+"_const"+n+": removed");
            return;
        case 0: // present
            // A present UTF-8 entry absorbs equal, still-present UTF-8 entries of the other parsed
            // linked classes. Their const labels, plus their name label when the entry is their
            // class name, are placed here, and their use counts are added to this one.
            if ((cp[i].tag==1)&&(cf.analysis!=null)) // utf8 constant
            {
                for (ClassFile cn : (List<ClassFile>) linkedClasses)
                {
                    if (!cn.parsed)
                        continue;
                    if (cn==cf)
                        continue;
                    for (int j=1; j<cn.constantPool.length; j++)
                    {
                      //lookup constants of remote classes
                     if ((cn.constantPool[j].tag==1)&&
                         (cn.constantPool[j].mark==0)&&
                         (cn.constantPool[j].utf8Value.equals(cp[i].utf8Value)))
                        {//move the constant
                            String m = Integer.toHexString(j);
                            while (m.length() < 2)
                                m = "0" + m;
                            
                           // A duplicate with no uses is only reported. Either way it is marked 1,
                           // so when its own class is written this method emits just the moved
                           // comment, and the class written first keeps the shared copy.
                           if (pruneUnused && (cn.constantPool[j].useCount==0))
                              writeComment (cn.simpleName+"_const"+m+": moved & removed \""+cn.constantPool[j].utf8Value.trim()+"\" not used"); // removed while moving
                            else
                            {
                               if (cn.constantPool[j]==cn.thisRef.firstRef)
                                  writeLabel(getLabel(cn,"name"));
                              
                               writeLabel(getLabel(cn,"const"+m));
                              //increase refcount by that of the moved constant                         
                               cp[i].useCount+=cn.constantPool[j].useCount;
                            }
                            cn.constantPool[j].mark=1;
                        }
                    }
                }
            }
            break;
        }
        // The TAG_SIZES value chooses the layout: 0 covers blind constants, -1 entries are written
        // as text through writeUTF2, 1 carries one reference, and 2 and 4 carry two references or
        // a four-byte value.
        switch (ConstantPoolEntry.TAG_SIZES[cp[i].tag])
        {
        case 0:
            if (cp[i].tag==0) // write a blind constant
            {
                System.out.println("writing blind constant");
                // The value goes out as four bytes, highest first. For example, 0x12345678 gives
                // 0x12, 0x34, 0x56, 0x78.
                writeShort((short)((cp[i].value>>24)&255));
                writeShort((short)((cp[i].value>>16)&255));
                writeShort((short)((cp[i].value>>8)&255));
                writeShort((short)(cp[i].value&255));
            }
            break;
        case -1:
            if (pruneUnused&& (linkedClasses!=null) && (cp[i].useCount==0))
                writeComment (cf.simpleName+"_const"+n+": removed \""+cp[i].utf8Value.trim()+"\" not used");
            else
            {   
               // The class's own name constant also gets the name label, which writeConstant in
               // another class places instead when it absorbs this entry.
               if (cp[i]==cf.thisRef.firstRef)
                  writeLabel(getLabel(cf,"name"));
              
               writeLabel(getLabel(cf,"const"+n));
                writeShort((short) cp[i].tag);
                writeUTF2(cp[i].utf8Value);
            }
            break;
        case 1: // single reference
            writeLabel(getLabel(cf,"const"+n));
            writeShort((short) cp[i].tag);
            // Each reference is written as the high and then the low byte of getIndex, which asks
            // for linked indices in the prelinked form.
            writeShort((short)(cp[i].firstRef.getIndex(linkedClasses!=null)>>8));
            writeShort((short)(0xff&cp[i].firstRef.getIndex(linkedClasses!=null)));            
            break;
        case 2: // double reference
        case 4: // two slots
            writeLabel(getLabel(cf,"const"+n));
            writeShort((short) cp[i].tag);
            // Tags 0 and 3 to 6 carry a value written as four bytes, and all other tags carry two
            // references. Both branches return after their own writeFlag, skipping the one at the
            // end.
            switch (cp[i].tag)
            {
            case 0: 
            case 3:
            case 4:
            case 5:
            case 6:
                writeShort((short)((cp[i].value>>24)&255));
                writeShort((short)((cp[i].value>>16)&255));
                writeShort((short)((cp[i].value>>8)&255));
                writeShort((short)(cp[i].value&255));
                writeFlag(false);
                return;
            default:
                writeShort((short)(cp[i].firstRef.getIndex(linkedClasses!=null)>>8));
                writeShort((short)(cp[i].firstRef.getIndex(linkedClasses!=null)&255));
                writeShort((short)(cp[i].secondRef.getIndex(linkedClasses!=null)>>8));
                writeShort((short)(cp[i].secondRef.getIndex(linkedClasses!=null)&255));
                writeFlag(false);
                return;
            }
        }
        // Ends entries of the 0, -1 and 1 layouts.
        writeFlag(false);
}
/**
 * write one method to stream (class member entry)
 * @param cf
 * @param method
 * @param name
 * @param isMethod
 * @throws IdeException
 */
public void writeMethod(ClassFile cf, ClassMemberEntry method,String name,boolean isMethod) throws IdeException
{
    // Fields and methods share this layout: flags, name index, descriptor index, then the
    // attribute block.
    writeShort((short) method.accessFlags);
    writeInt(method.nameConstant.getIndex(linkedClasses!=null));
    writeInt(method.descriptorConstant.getIndex(linkedClasses!=null));
    boolean hasCode =writeAttributes (cf, method.members,name,method.nameConstant.utf8Value+" "+method.descriptorConstant.utf8Value);
    // The warning is only logged, and writing continues.
    if (!hasCode && isMethod && (method.accessFlags & 1024) == 0) // abstract methods have no code
        MessageLog.logWarning ("no Code in Method: "+cf.simpleName+"."+method.nameConstant.utf8Value+" "+method.descriptorConstant.utf8Value);
}
/**
 * An attribute name counts as kept when it occurs anywhere in this string, so the test is a
 * substring match. Null keeps every top-level attribute.
 */
public String keepAttributes="Code NativeInclude";

/**
 * Writes the count from countAttributes, then each kept attribute under the label prefix+attrNN.
 * It returns whether members holds a Code attribute, whether or not that attribute was written.
 */
public final boolean writeAttributes (ClassFile cf, Vector members, String label,String description) throws IdeException
{
    boolean hasCode = false;
    if (members != null)
    {
        writeInt(countAttributes(members,null));
        if (description != null)
            writeComment(description);
        
        // Kept nested attributes of dropped attributes are numbered from members.size() upward so
        // their labels never clash with top-level ones. For example, with 3 members the first
        // lifted one gets attr03.
        int nestId = members.size();
        for (int i=0; i<members.size(); i++)
        {
            ClassAttribute attr = (ClassAttribute) members.elementAt(i);
            if ((keepAttributes != null) && (keepAttributes.indexOf(attr.constant.utf8Value) < 0))
            {
                // lookup nested attributes
                if (attr.nestedAttributes!=null)
                    for (int j=0; j<attr.nestedAttributes.size(); j++)
                    {
                        ClassAttribute attr2 = (ClassAttribute) attr.nestedAttributes.elementAt(j);
                        if ((keepAttributes == null) || (keepAttributes.indexOf(attr2.constant.utf8Value) >= 0))
                        {
                            String n = Integer.toHexString(nestId++);
                            while (n.length() < 2)
                                n = "0" + n;
                            writeLabel(getLabel(currentClass,label+"attr"+n));
                            writeAttribute(cf,attr2,label+"attr"+n); 
                        }                    
                    }
            }
            else
            {
                String n = Integer.toHexString(i);
                while (n.length() < 2)
                    n = "0" + n;
                writeLabel(getLabel(currentClass,label+"attr"+n));
                writeAttribute(cf,attr,label+"attr"+n); 
            }
            if (attr.constant.utf8Value.equals("Code"))
                hasCode = true;
    
        }
    }
    else
    {
        // A null member list still writes a zero count and the description.
        writeInt(0); // Member length
        if (description != null)
            writeComment(description);
    }
    return hasCode;
}

/**
 * Returns how many attributes end up written at the top level or lifted from a dropped parent,
 * skipping locked ones. attrLength[0] receives the summed data plus 6 bytes per attribute, and the
 * sum includes every nested attribute of a dropped parent. For example, two kept attributes with
 * 10 and 4 data bytes give a count of 2 and a sum of 26.
 */
private int countAttributes (Vector members,int[] attrLength)
{
    // count the attributes to be written and sum up their data length
    int size = 0;
    int dataLen = 0;
    for (int i=0; i<members.size(); i++)
    {
        ClassAttribute attr = (ClassAttribute) members.elementAt(i);
        if ((attr.locked)||((keepAttributes!=null)&&(keepAttributes.indexOf(attr.constant.utf8Value)<0)))
        {
            // lookup nested attributes
            if (attr.nestedAttributes!=null)
                for (int j=0; j<attr.nestedAttributes.size(); j++)
                {
                    ClassAttribute attr2 = (ClassAttribute) attr.nestedAttributes.elementAt(j);
                    if (!((attr2.locked)||((keepAttributes!=null)&&(keepAttributes.indexOf(attr2.constant.utf8Value)<0))))
                        size += 1;
                    if (attr2.data!=null)
                        dataLen+=attr2.data.length;
                    dataLen += 2+4;
                }
            continue;
        }
        size += 1;
        if (attr.data!=null)
            dataLen+=attr.data.length;
        dataLen += 2+4; // size of meta data : Name + length
    }
    if (attrLength!=null)
        attrLength[0] = dataLen;
    return size;
}    
public void writeAttribute(ClassFile cf, ClassAttribute attr, String labelName) throws IdeException
{
    // Modified or locked attributes cannot be written and abort with IdeException.
    if (attr.modified)
        throw new IdeException("Raw-Attribute not supported");
    else if (attr.locked)
        throw new IdeException("Header-Attribute not supported");
    writeInt(attr.constant.getIndex(linkedClasses!=null));
    // An attribute of length 0 writes two zero values instead of a size and a body.
    if (attr.length>0)
      {                       
            // The size is the attribute's own length plus the nested data from countAttributes. It
            // is written as size >> 16 and then as the full value.
            int size = attr.length;
            if (attr.nestedAttributes!=null)
            {
                int[] attrLen = new int[1];
                countAttributes(attr.nestedAttributes,attrLen);
                size += attrLen[0];
            }                
            writeInt(size >>16);
            writeInt(size);            
            String n = attr.constant.utf8Value;
            // With pruneUnused, Code data is read as in the class file format. Bytes 0-1 and 2-3
            // are copied as two values, then 0 is written, then the length read from bytes 6-7,
            // and that many code bytes from offset 8 are transcoded.
            if (n.equals("Code")&&pruneUnused)
               {
                // complex attribute
                writeInt(combineBytes(attr.data[0],attr.data[1]));
                writeInt(combineBytes(attr.data[2],attr.data[3]));
                writeInt(0);
                size = combineBytes(attr.data[6],attr.data[7]);
                writeInt(size);
                BytecodeTable.transcode(new DataInputStream(new ByteArrayInputStream(attr.data,8,size)), this, cf, false);
                writeFlag(false);
                // write trailing data
                int pos = 8+size;            
                // The exception table length follows the code, and each entry is four two-byte
                // values, so pos advances 8 per entry. For example, 20 code bytes put the table
                // length at bytes 28-29.
                size= combineBytes(attr.data[8+size],attr.data[8+size+1]);               
                
                writeInt(size);
                writeComment("Exception Table");
                pos+=2;
                for (int j=0; j<size; j++)
                {
                    int temp = combineBytes(attr.data[pos++],attr.data[pos++]);
                    writeInt(temp);
                    temp =  combineBytes(attr.data[pos++],attr.data[pos++]);
                    writeInt(temp);
                    temp =  combineBytes(attr.data[pos++],attr.data[pos++]);
                    writeInt(temp);
                    temp =  combineBytes(attr.data[pos++],attr.data[pos++]);
                    // A catch type of 0 means the handler catches every exception. Any other value
                    // writes the class constant's linked index and its text.
                    if (temp==0)
                    {
                        writeInt(0);
                        writeComment("ALL");
                    }
                    else
                    {
                        writeInt((cf.constantPool[temp]).getIndex(true));
                        writeComment((cf.constantPool[temp]).utf8Value);                
                    }
                }
                writeFlag(false);
                // The Code attribute's nested attributes follow under the same label prefix.
                writeAttributes(cf,attr.nestedAttributes,labelName,"Code Attributes");
            }
          else if (!n.equals("ConstantValue"))
          {
              // Every other attribute except ConstantValue is copied verbatim.
              writeData(attr.data);
          } 
          else 
          {
            // ConstantValue writes its two-byte pool index, so bytes 0x00 0x0c give 12.
            writeInt(combineBytes(attr.data[0],attr.data[1]));
          }
        }
        else 
          {
            writeInt(0);    
            writeInt(0);                                    
        }                                   
}
/*******************************************************************
 *  Writing Link Labels
 *******************************************************************/
public final IntSetting getLabel(ClassFile cls,String name)  throws IdeException
{
    // Builds the key. A null class puts 0 before the name, a null name uses the class name alone,
    // and otherwise the key is class.name; the last two go through mapName. For example, Foo with
    // fields gives Foo.fields.
    String fullLabel;
    if (cls==null)
       fullLabel = '0'+name;
    else if (name==null)
        fullLabel = mapName(cls.simpleName);
    else
        fullLabel = mapName(cls.simpleName+"."+name);
    // An existing setting is reused, so a jump written before its label and the label itself share
    // one object. Otherwise a new IntSetting owned by cls is stored.
    Object result=labels.get(fullLabel);
    if (result!=null)
        return (IntSetting) result;
    else
    {
        IntSetting newObj = new IntSetting(fullLabel, cls);
        labels.put(fullLabel, newObj);                
        return newObj;
    }
}
/**
 * Interpret 2 signed bytes (16-bit value)
 * @throws IdeException 
 */
public static int combineBytes (byte a, byte b) throws IdeException
{
    // Java bytes are signed, so a negative value is raised by 256. For example, 0x81 and 0xFF
    // become 129 and 255, which combine to 129*256+255 = 33279.
    int a2 = a;
    if (a2<0)
        a2+=256;
    int b2 = b;
    if (b2<0)
        b2+=256;
return ((a2&255)<<8)+(b2&255);
}
}

/*
 * Prepares a pool of class files for a Yogi 2 target: it builds a ClassInfo link record per class
 * and then emits compact runtime constant-pool and method tables from them. perform runs bytecode
 * checking, debug-info stripping and method sorting over the shared ClassesPool, then
 * linkAllClasses makes two passes. The first pass creates every ClassInfo, supertypes before
 * subtypes, with its method signature table, field lists, interface offsets and list of used class
 * constants. The second pass collects each class's needed Utf8 and String constants, prunes unused
 * pool entries, encodes the remaining entries as TaggedValue records and the signature table as
 * ByteIntPair records. infoMap and the global usedConstants list are shared by all classes;
 * usedConstants only grows, so a Utf8 index written for one class stays valid while later classes
 * are linked.
 */
package velsato.ide;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  A prelinking router for Yogi 2. Creates a Yogi2Class
 *  for each Java class, resolves the class dependencies. 
 *
 **/

public final class Yogi2Prelinker
implements ActionHandler
{
    // logging
    private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.operation.yogi2.Yogi2Prelinking");

    /// classesPool in which to do the work
    private ClassesPool classes;

    /// map of Yogi2Class's used in this link
    public ParameterMap infoMap = new ParameterMap();
    
    // array of all Utf8Constants used in this linking
    public ArrayList usedConstants = new ArrayList();

    /**
     *  Standard constructor.
     *
     **/

    public Yogi2Prelinker(ClassesPool _classes)
    {
	// A null pool is rejected here so every later pass can use classes without checking it.
	if (_classes == null)
	    throw new NullPointerException();

	classes = _classes;
    }


    /**
     *  Entry point of prelinking.
     *
     **/

    public final void perform()
	throws IOException,
	       NotAClassFileException,
	       LinkException
    {
	log.debug("");
	// Check for illegal bytecode
	IllegalBytecodeChecker illChecker = new IllegalBytecodeChecker(classes);
	// The three preparatory passes run before any ClassInfo exists, so method indexes taken later
	// from each methods list reflect the order left by MethodInfoSorter.
	illChecker.perform();
	// remove debug info
	DebugInfoStripper stripper = new DebugInfoStripper(classes);
	stripper.perform();
	// Sort MethodInfo
	MethodInfoSorter corder = new MethodInfoSorter(classes);
	corder.perform();

	linkAllClasses();
    }

    /**
     *  Prelinks all classes in the classPool.
     *
     **/

    private final void linkAllClasses()
	throws IOException,
	       NotAClassFileException,
	       LinkException
    {
	// create all classInfos
	for (Iterator it = classes.getClassFiles(true).iterator(); it.hasNext(); )
	{
	    JavaClassFile clazz = (JavaClassFile)it.next();
	    clazz.getConstantPool();
   	    // Each pool is reordered before later steps add or remove pool entries, so every pool
   	    // index computed afterwards refers to the reordered layout.
   	    clazz.constantPool.moveWideConstantsToFront();
	    // createYogi2Class returns at once for a class that is already registered, so a class that
	    // was pulled in earlier as a supertype is not rebuilt here.
	    createYogi2Class(clazz);
	}

	// iterate over all classes, skipping local classes that are not interfaces
	for (Iterator it = classes.getClassFiles(true).iterator(); it.hasNext(); )
	{
	    // This second loop starts only after every class has a ClassInfo, because the steps below
	    // read other classes' signature tables, references and field lists through getInfo.
	    JavaClassFile clazz = (JavaClassFile)it.next();
	    // Classes whose access flags have bit 0x0001 set are skipped unless they are interfaces;
	    // only the others get constants, a pool and a method table built.
	    boolean local = (0 != (clazz.accessFlags & 1));
	    boolean _if = Modifier.isInterface(clazz.accessFlags);
	    if (local && !_if)
		continue;
	    // The order matters: collectConstants fills usedConstants and the string list and adds
	    // Class constants to the pool, buildConstantPool prunes and encodes using those lists, and
	    // buildMethodTable looks up owners' Class constants that collectConstants put into the
	    // pool.
	    collectConstants(clazz);
	    buildConstantPool(clazz);
	    buildMethodTable(clazz);
	}
    }


    /**
     *  Checks whether a class already has a Yogi2Class.
     *
     **/

    private final boolean isPrelinked(JavaClassFile clazz)
    {
	// A class counts as prelinked as soon as putInfo has registered it, which createYogi2Class
	// does before the class's tables are filled.
	return infoMap.containsKey(clazz);
    }


    /**
     *  Find a Yogi2Class for a class.
     *
     **/

    private final ClassInfo getInfo(JavaClassFile clazz)
    {
	// A null class yields null so callers can pass clazz.superClass for a root class; a non-null
	// class without a registered ClassInfo raises IllegalStateException instead of returning null.
	if (null == clazz)
	    return null;

	ClassInfo info;
        info = (ClassInfo)infoMap.get(clazz);
	if (info == null)
	{
	    String message = BctResources.getMessage("linker.prelink.information.not.found");
	    message += " (classname='" + clazz.getClassName() + "')";
	    throw new IllegalStateException(message);
	}
	return info;
    }


    /**
     *  Register Yogi2Class for a class.
     *
     **/

    private final void putInfo(JavaClassFile clazz, ClassInfo info)
    {
	// A second put for the same class replaces the earlier ClassInfo.
	if (clazz == null)
	    throw new NullPointerException();
	infoMap.put(clazz, info);
    }

    /**
     *  Compute the used classes for a class.
     *
     **/

    private final void collectUsedClasses(JavaClassFile clazz)
	throws IOException,
            NotAClassFileException
    {
	// Builds info.constants, the ordered list of Class constants this class needs at runtime; a
	// constant's position in this list later becomes its runtime class id in buildConstantPool, so
	// the order in which entries are added matters.
	log.debug("\ncollectUsedClasses() ==> " + clazz.getClassName());
	ClassInfo info = getInfo(clazz);
	// The class itself and its superclass always come first, so in buildConstantPool they receive
	// ids -2 and -4.
	info.constants.add(clazz.thisClassInfo);
	if (clazz.superClassInfo != null)
	    info.constants.add(clazz.superClassInfo);

	boolean _if = Modifier.isInterface(clazz.accessFlags);
	if (_if)
	{
	    // add Exceptions attribute
	    for (Iterator it = clazz.methods.iterator(); it.hasNext(); )
	    {
		MethodInfo m2 = (MethodInfo)it.next();
		// The items of an Exceptions attribute are Class constants; interfaces only gain constants
		// from these, from their superinterfaces and from themselves, not from their pool.
		ExceptionsAttribute il2 = (ExceptionsAttribute)m2.context.getAttributeByName("Exceptions");
		if (il2 == null)
		    continue;
		for (Iterator it2 = il2.items.iterator(); it2.hasNext(); )
		{
		    ClassConstantInfo y = (ClassConstantInfo)it2.next();
		    if (! info.constants.contains(y))
			info.constants.add(y);
		}
	    }

	    // add references
	    for (Iterator it2 = info.references.iterator(); it2.hasNext(); )
	    {
		// For an interface, references holds every superinterface gathered in createYogi2Class.
		JavaClassFile m = (JavaClassFile)it2.next();
		if (! info.constants.contains(m.thisClassInfo))
		    info.constants.add(m.thisClassInfo);
	    }
	}
	else
	{
	    // add references
	    for (Iterator it2 = info.references.iterator(); it2.hasNext(); )
	    {
		// For a class, references holds every implemented interface, including those declared on
		// superclasses and their superinterfaces.
		JavaClassFile m = (JavaClassFile)it2.next();
		if (! info.constants.contains(m.thisClassInfo))
		    info.constants.add(m.thisClassInfo);
	    }


	    // add rest of constant pool
	    for (Iterator it = clazz.constantPool.iterator(); it.hasNext(); )
	    {
		Constant c = (Constant)it.next();
		// Empty pool slots carry no constant and are skipped.
		if (c == null)
		    continue;

		// opcode holds the class-file constant tag: 7 Class, 9 Fieldref, 10 Methodref; other tags
		// add no class.
		switch (c.opcode)
		{
		case 7:
		    ClassConstantInfo y = (ClassConstantInfo)c;
		    // add the class name
		    if (! info.constants.contains(y))
			info.constants.add(y);
		    break;
		case 9:
		    FieldRefEntry fr = (FieldRefEntry)c;
		    // The owner of the resolved field is added, which can be a superclass of the class
		    // named in the reference; an unresolved field reference adds nothing.
		    if (null == fr.fieldInfo)
			break;
		    ClassConstantInfo _thisConstant = fr.fieldInfo.owner.thisClassInfo;
		    if (! info.constants.contains(_thisConstant))
			info.constants.add(_thisConstant);
		    break;
		case 10:
		    MethodRefConstant mr = (MethodRefConstant)c;
		    // As with fields, the class that declares the resolved method is added, so
		    // buildConstantPool can find an id for it.
		    if (null == mr.resolvedClass)
			break;
		    _thisConstant = mr.resolvedClass.owner.thisClassInfo;
		    if (! info.constants.contains(_thisConstant))
			info.constants.add(_thisConstant);
		    break;
		default:
		    // ignore
		}
	    }


	    // add all superclasses whose methods appear in the signature table
	    for (JavaClassFile k = clazz.superClass; k != null; k = k.superClass)
	    {
		if (info.constants.contains(k.thisClassInfo))
		    continue;
		for (Iterator it = k.methods.iterator(); it.hasNext(); )
		{
		    MethodInfo m2 = (MethodInfo)it.next();
		    if (info.signature.contains(m2))
		    {
			info.constants.add(k.thisClassInfo);
			break;
		    }
		}
	    }
	}
    }


    /**
     *  Creates the Yogi2Class for a JavaClassFile.
     *
     **/

    private final void createYogi2Class(JavaClassFile clazz)
	throws IOException,
            NotAClassFileException
    {
	// Registering before recursing makes repeated calls cheap; supertypes are prelinked first, so
	// the getInfo calls below on the superclass and interfaces never find a missing record.
	if (isPrelinked(clazz))
	    return;

	log.debug("createYogi2Class: " + clazz.getClassName());

	// the superclass must be prelinked first
	if (clazz.superClass != null && !isPrelinked(clazz.superClass))
	    createYogi2Class(clazz.superClass);

	// all interfaces must be prelinked first
	for (Iterator it = clazz.interfaces.iterator(); it.hasNext(); )
	{
	    JavaClassFile _interface = (JavaClassFile)it.next();
	    if (! isPrelinked(_interface))
		createYogi2Class(_interface);
	}

	ClassInfo info = new ClassInfo(clazz);
	putInfo(clazz, info);

	// flags
	boolean _if = Modifier.isInterface(clazz.accessFlags);


	// supInfo is null for a class without a superclass; getInfo returns null for that case instead
	// of throwing.
	ClassInfo supInfo = getInfo(clazz.superClass);
	// add all methods and fields into allMethods and allFields

	if (_if)
	{
	    // add all methods into signatureTable
	    info.signature.addAll(clazz.methods);
	    // merge all interface's signature into one
	    List _interfaces = clazz.interfaces;
	    for (int i = 0; i < _interfaces.size(); i++)
	    {
		// pick one interface type
		JavaClassFile _interface = (JavaClassFile)_interfaces.get(i);
		ClassInfo interfaceInfo = getInfo(_interface);

		int offset = info.signature.size();

		// append the interface's signature
		info.signature.addAll(interfaceInfo.signature);

		info.references.add(_interface);
		// references and exceptionTable stay parallel: entry j of exceptionTable is the start
		// index, within this signature, of the methods of references entry j.
		info.exceptionTable.add(new Integer(offset));

		// adjust the offsets of the interface's own references
		for (int j = 0; j < interfaceInfo.exceptionTable.size(); j++)
		{
		    Integer _offset = (Integer)interfaceInfo.exceptionTable.get(j);
		    info.exceptionTable.add(new Integer(_offset.intValue() + offset));
		}

		// also add the interface's own references
		info.references.addAll(interfaceInfo.references);
	    }
	}
	else
	{
	    // add methods from super classes
	    if (supInfo != null)
		for (int i = 0; i < supInfo.signature.size(); i++)
		    info.signature.add(supInfo.signature.get(i));
	    // delete trailing private methods from signature table
	    for (int i = info.signature.size() - 1; i >= 0; i--)
	    {
		// Only the trailing run of private inherited methods is dropped. Example: an inherited
		// table [a, p1, b, p2, p3] with the p methods private becomes [a, p1, b].
		MethodInfo method = (MethodInfo)info.signature.get(i);
		if (!Modifier.isPrivate(method.getAccessFlags()))
		    break;
		info.signature.remove(i);
	    }
	    // add all methods from this class
	    for (int i = 0; i < clazz.methods.size(); i++)
	    {
		MethodInfo _thismethod = (MethodInfo)clazz.methods.get(i);
		// A method matching an inherited entry by name and descriptor takes over that entry's
		// index, so an overriding method keeps the same slot as in the superclass; other methods
		// are appended after the inherited ones.
		MethodInfo superMethod = info.signature.find(_thismethod.getName(), _thismethod.getDescriptor());
		if (superMethod != null)
		{
		    // overwrite existing methods
		    int index = info.signature.indexOf(superMethod);
		    info.signature.set(index, _thismethod);
		}
		else
		    // add them
		    info.signature.add(_thismethod);
	    }

	    // inherit fields from super classes
	    ArrayList instanceFields = info.attributes;
	    // Instance fields are kept in info.attributes and static fields in info.methods;
	    // buildConstantPool reads field indexes from these two lists.
	    ArrayList staticFields   = info.methods;

	    // Inherited instance fields are copied first, so a field keeps the same index in every
	    // subclass. Static fields are not inherited into the list, which is why static field
	    // references search up the superclass chain.
	    if (supInfo != null)
	    {
		for (int i = 0; i < supInfo.attributes.size(); i++)
		    info.attributes.add(supInfo.attributes.get(i));
	    }

	    // The class's own fields are walked from last to first, so they are appended in reverse
	    // declaration order.
	    for (int i = clazz.fields.size() - 1; i >= 0; i--)
	    {
		FieldInfo fieldInfo = (FieldInfo)clazz.fields.get(i);
		AbstractContextHolder f2 = fieldInfo;
		int flags = fieldInfo.getAccessFlags();

		// Static fields carrying a ConstantValue attribute get no entry in the static list.
		if (Modifier.isStatic(flags))
		{
		    // Constants (static fields with a ConstantValue attribute) are not linked into a class
		    if (null == f2.context.getAttributeByName("ConstantValue"))
			// normal Class Variable
			staticFields.add(f2);
		}
		else
		{
		    // Instance Variables (non static)
		    instanceFields.add(f2);
		}
	    }


	    // compute 'all interfaces'
	    List allinterfaces = new ArrayList();
	    // add all interfaces without duplicates
	    for (JavaClassFile k = clazz; k != null; k = k.superClass)
		for (Iterator it = k.interfaces.iterator(); it.hasNext(); )
		{
		    JavaClassFile i2 = (JavaClassFile)it.next();
		    // Interfaces declared by the class and by each superclass are merged without
		    // duplicates, in first-seen order.
		    if (! allinterfaces.contains(i2))
			allinterfaces.add(i2);
		}

	    // calculate interfaces from all interfaces
	    int offset = info.signature.size();
	    // Interface blocks are laid out after the class's own signature, each after the previous
	    // one's full signature. Example: signature size 10, interfaces I (5 entries,
	    // superinterface K at offset 3) and L: references [I, K, L], exceptionTable [10, 13, 15].
	    for (int i = 0; i < allinterfaces.size(); i++)
	    {
		JavaClassFile i2 = (JavaClassFile)allinterfaces.get(i);
		info.references.add(i2);
		info.exceptionTable.add(new Integer(offset));
		ClassInfo i2Info = getInfo(i2);
		for (int j = 0; j < i2Info.references.size(); j++)
		{
		    JavaClassFile i3 = (JavaClassFile)i2Info.references.get(j);
		    // A superinterface already listed keeps its first offset and is not given a second
		    // one.
		    if (info.references.contains(i3))
			continue;
		    info.references.add(i3);
		    Integer _offset = (Integer)i2Info.exceptionTable.get(j);
		    info.exceptionTable.add(new Integer(_offset.intValue() + offset));
		}
		// The offset advances by the whole signature size of i2, because that signature already
		// contains the methods of all its superinterfaces.
		offset += i2Info.signature.size();
	    }
	}
	// collect used classes
	collectUsedClasses(clazz);
    }

    /**
     * Utf8 constants (tag 1) go into the global usedConstants list, whose indexes become runtime
     * string numbers; String constants (tag 8) go into the per-class list passed in. Both lists
     * are kept free of equal duplicates, and any other tag raises IllegalStateException.
     */
    private final void addConstant(Constant constant, List list)
    {
	switch (constant.opcode)
	{
	case 1:
	    // Utf8 constants
	    if (! usedConstants.contains(constant))
		usedConstants.add(constant);
	    break;
	case 8:
	    // String constants
	    if (! list.contains(constant))
		list.add(constant);
	    break;
	default:
	    String message = BctResources.getMessage("linker.unknown.constant.type");
	    message += " (constant='" + constant.toString() + "')";
	    throw new IllegalStateException(message);
	}
    }

    /**
     *  Collect all used constants for a class.
     *
     **/

    private final void collectConstants(JavaClassFile clazz)
    {
	// Marks which Utf8 and String constants of the class survive pruning in buildConstantPool;
	// anything not registered here is removed from the pool later.
	ClassInfo info = getInfo(clazz);
	// flags
	boolean _if = Modifier.isInterface(clazz.accessFlags);
	// info.fields holds the class's String constants; the position of a constant in it becomes the
	// value of that String entry in the runtime pool.
	ArrayList c = info.fields;

	for (Iterator it = info.constants.iterator(); it.hasNext(); )
	{
	    // Each used class gets its name registered, and its name and Class constant are added to
	    // this pool if absent; this guarantees that the ids assigned in buildConstantPool and the
	    // owner lookups in buildMethodTable have pool entries.
	    ClassConstantInfo constant = (ClassConstantInfo)it.next();

	    // add constant name
	    addConstant(constant.nameRef, c);

	    // make sure the class name is in the constant pool
	    if (! clazz.constantPool.contains(constant.nameRef))
		clazz.constantPool.addConstant(constant.nameRef);

	    // add also this entry
	    if (! clazz.constantPool.contains(constant))
		clazz.constantPool.addConstant(constant);
	}

	// attribute names of the class
	for (Iterator it = clazz.context.iterator(); it.hasNext(); )
	{
	    Attribute i = (Attribute)it.next();
	    // Attribute names of the class are kept; the same is done below for method, field and Code
	    // sub-attributes.
	    addConstant(i.pool, c);
	}

	if (_if)
	{
	    // For an interface, every method attribute name is kept, but method names and descriptors
	    // are not registered here.
	    for (Iterator it = clazz.methods.iterator(); it.hasNext(); )
	    {
		MethodInfo m = (MethodInfo)it.next();
		for (Iterator it2 = m.context.iterator(); it2.hasNext(); )
		{
		    Attribute i = (Attribute)it2.next();
		    addConstant(i.pool, c);
		}
	    }

	    for (Iterator it = clazz.fields.iterator(); it.hasNext(); )
	    {
		FieldInfo f = (FieldInfo)it.next();
		// Constants (fields with a ConstantValue attribute) are skipped
		if (null != f.context.getAttributeByName("ConstantValue"))
		    continue;
		for (Iterator it2 = f.context.iterator(); it2.hasNext(); )
		{
		    Attribute i = (Attribute)it2.next();
		    addConstant(i.pool, c);
		}
	    }

	    // For an interface, every String constant in its pool is kept together with its text.
	    for (Iterator it = clazz.constantPool.iterator(); it.hasNext(); )
	    {
		Constant constant = (Constant)it.next();
		if (constant == null)
		    continue;
		switch (constant.opcode)
		{
		case 8:
		    // add constants of String constant entries
		    StringInfoConstant entry = (StringInfoConstant)constant;
		    addConstant(entry.utf8Constant, c);
		    addConstant(entry, c);
		    break;
		}
	    }
	}
	else
	{
	    for (Iterator it = clazz.methods.iterator(); it.hasNext(); )
	    {
		// For a class, a method's name and descriptor are kept only for public static
		// main(String[]), <init>, <clinit>, the listed onError handler, or methods matching a
		// method declared in one of the class's interfaces.
		MethodInfo m = (MethodInfo)it.next();

		// add used methods and all main signatures

		// public static main methods
		if (m.getName().equals("main")
		    && m.getDescriptor().equals("([Ljava/lang/String;)V") &&
		    Modifier.isPublic(m.getAccessFlags()) &&
		    Modifier.isStatic(m.getAccessFlags()))
		{
		    // add name and descriptor strings
		    addConstant(m.name, c);
		    addConstant(m.descriptor, c);
		}
		else if (m.getName().equals("<init>") ||

		// Special static initializer Method
		m.getName().equals("<clinit>") ||
		// special onError method
		(clazz.getClassName().equals("velsato/system/ErrorHandler") &&
		 m.getName().equals("onError") &&
		 m.getDescriptor().equals("(ILjava/lang/String;IIZ)V")
		))
		{
		    addConstant(m.name, c);
		    addConstant(m.descriptor, c);
		}
		else
		{
		    // The match uses name and descriptor only against methods declared directly in each
		    // referenced interface.
		    boolean used = false;
		    for (Iterator it2 = info.references.iterator(); it2.hasNext(); )
		    {
			JavaClassFile s = (JavaClassFile)it2.next();
			MethodInfo answer = s.methods.find(m.getName(), m.getDescriptor());
			if (null != answer) { used = true; break;}
		    }
		    if (used)
		    {
			addConstant(m.name, c);
			addConstant(m.descriptor, c);
		    }
		}

		// add constants of String constant entries
		CodeAttribute code = (CodeAttribute)m.context.getAttributeByName("Code");
		// For a class, only String constants actually loaded by an instruction in the method's
		// code are kept; other String entries are pruned later.
		if (code != null)
		{
		    for (Iterator it2 = m.getCodeAttribute().iterator(); it2.hasNext(); )
		    {
			Bytecode bc = (Bytecode)it2.next();
			if (! (bc instanceof PoolIndexInstruction))
			    continue;
			PoolIndexInstruction ci = (PoolIndexInstruction)bc;
			if (! (ci.value instanceof StringInfoConstant))
			    continue;
			StringInfoConstant entry = (StringInfoConstant)ci.value;
			addConstant(entry.utf8Constant, c);
			addConstant(entry, c);
		    }

		    for (Iterator it2 = code.attributes.iterator(); it2.hasNext(); )
		    {
			Attribute i = (Attribute)it2.next();
			addConstant(i.pool, c);
		    }
		}

		for (Iterator it2 = m.context.iterator(); it2.hasNext(); )
		{
		    Attribute i = (Attribute)it2.next();
		    addConstant(i.pool, c);
		}
	    }

	    // Every field attribute name is kept for classes, including ConstantValue fields, unlike
	    // the interface branch.
	    for (Iterator it = clazz.fields.iterator(); it.hasNext(); )
	    {
		FieldInfo f = (FieldInfo)it.next();

		for (Iterator it2 = f.context.iterator(); it2.hasNext(); )
		{
		    Attribute i = (Attribute)it2.next();
		    addConstant(i.pool, c);
		}
	    }
	}
    }

    /**
     *  Builds the constant pool for a class and builds
     *  the runtime constants for a class.
     *
     **/

    private void buildConstantPool(JavaClassFile clazz)
	throws LinkException
    {
	// Works in three phases: assign runtime class ids, remove pool entries that collectConstants
	// did not mark, then emit one TaggedValue per remaining slot into info.classes, so an output
	// index equals a pruned pool index.
	ClassInfo info = getInfo(clazz);
	ArrayList c = info.fields;


	// map from Ci to id (byte)
	HashMap runtimeClassNumbers = new HashMap();
	log.debug(" runtimeClassNumbers (" + clazz.getClassName() + ") :  ");
	// runtimeClassNumbers
	for (int i = 0; i < info.constants.size(); i++)
	{
	    ClassConstantInfo y = (ClassConstantInfo)info.constants.get(i);
	    // runtime class ids are -2, -4, -6, ...
	    int x = (i + 1) * -2; // must be < 0 (byte)
	    runtimeClassNumbers.put(y.nameRef, new Integer(x));
	    log.debug("   " + y.nameRef.value + " -> " + x);
	}

	// classes table entries
	List classesOut = info.classes;

	/* NameAndType constants used by interface method references */
	HashSet usedInterfaceCPR = new HashSet();
	// NameAndType entries used by interface method references are kept even if their name or
	// descriptor was not registered.
	for (int i = 0; i < clazz.constantPool.size(); i++)
	{
	    Constant constant = (Constant)clazz.constantPool.get(i);
	    if (constant != null)
	    {
		switch (constant.opcode)
		{
		case 11:
		    // interface method reference
		    usedInterfaceCPR.add(((InterfaceMethodRefConstant)constant).nameAndType);
		    break;
		}
	    }
	}

	// remove unused entries
	for (int i = 0; i < clazz.constantPool.size(); i++)
	{
	    // Removing a slot shifts the following entries down, so i is decremented to revisit the
	    // same position. Utf8 entries not in usedConstants, String entries not in the class's
	    // string list, and NameAndType entries whose strings are not both used are removed; other
	    // tags stay.
	    Constant constant = (Constant)clazz.constantPool.get(i);
	    if (constant != null)
	    switch (constant.opcode)
	    {
	    case 1:
		// Utf8Constants
		Utf8Constant k = (Utf8Constant)constant;
		int cons_num = usedConstants.indexOf(k);
		if (cons_num == -1)
		{
		    // kick cpr-entry
		    clazz.constantPool.remove(i);
		    // backup i by one
		    i--;
		    log.debug("kick cpr-entry: " + constant);
		}
		break;
	    case 8:
		// String constant entries
		StringInfoConstant c2 = (StringInfoConstant)constant;
		int stringindex = c.indexOf(c2);
		if (stringindex == -1)
		{
		    // kick cpr-entry
		    clazz.constantPool.remove(i);
		    // backup i by one
		    i--;
		    log.debug("###new### kick CONSTANT_String: " + c2 + " contains=" + usedConstants.contains(c2));
		}
		break;
	    case 12:
		// NameAndType constants
		ConstantNameAndType l = (ConstantNameAndType)constant;
		if (! usedInterfaceCPR.contains(l) && (!usedConstants.contains(l.name) || !usedConstants.contains(l.descriptor)))
		{
		    // kick cpr-entry
		    clazz.constantPool.remove(i);
		    // backup i by one
		    i--;
		    log.debug("kick cpr-entry: " + constant);
		}
		break;
	    default:
		// leave other constants unchanged
	    }
	}


	// build the runtime entries

	for (int i = 0; i < clazz.constantPool.size(); i++)
	{
	    // An empty slot is emitted with tag -128 and value 0, keeping output positions aligned
	    // with pool indexes.
	    Constant constant = (Constant)clazz.constantPool.get(i);
	    if (constant == null)
	    {
		classesOut.add(new TaggedValue((byte) -128, 0));
		continue;
	    }
	    switch (constant.opcode)
	    {
	    case 3:
		// Integer constants
		IntegerValue w = (IntegerValue)constant;
		// Integer constants keep their value with tag -1.
		classesOut.add(new TaggedValue((byte) -1, w.value));
		break;
	    case 4:
	    case 5:
	    case 6:
		// Float, Long and Double constants are not supported
		throw new LinkException(BctResources.getMessage("linker.illegal.constant.found"));
	    case 1:
		// Utf8Constants
		Utf8Constant k = (Utf8Constant)constant;
		// Utf8 entries carry their global usedConstants index; an unlisted one falls back to 0.
		int cons_num = usedConstants.indexOf(k);
		if (cons_num == -1)
			classesOut.add(new TaggedValue((byte) -128, 0));
		else
			classesOut.add(new TaggedValue((byte) -128, cons_num));
		break;
	    case 7:
		// Class Constants
		ClassConstantInfo y = (ClassConstantInfo)constant;
		Integer classConstant = (Integer)runtimeClassNumbers.get(y.nameRef);
		if (classConstant == null)
		{
		    String message = BctResources.getMessage("linker.classid.not.found");
		    message += " (classname='" + clazz.getClassName() + "'"
			+ " constant='" + y.nameRef.value + "')";
		    throw new IllegalStateException(message);
		}
		cons_num = usedConstants.indexOf(y.nameRef);
		if (cons_num == -1)
		{
		    throw new IllegalStateException();
		}
		// Class entries carry the class id as tag and the global index of the class name as value.
		classesOut.add(new TaggedValue(classConstant.byteValue(), cons_num));
		break;
	    case 8:
		// String constant entries are indexes into the shrinked string list
		StringInfoConstant c2 = (StringInfoConstant)constant;
		int stringindex = c.indexOf(c2);
		if (stringindex == -1)
		{
		    log.error("\nConstantPool: ");
		    for (int ii = 0; ii < clazz.constantPool.size(); ii++)
			log.error(ii + ": " + clazz.constantPool.get(ii));

		    log.error("\nShrinked ConstantPool: ");
		    for (int ii = 0; ii < c.size(); ii++)
			log.error(ii + ": " + c.get(ii));

		    String message = BctResources.getMessage("linker.constant.not.found.shrinked");
		    message += " (constant='" + c2.utf8Constant.value
			+ "' in class='" + clazz.getClassName() + "')";
		    throw new IllegalStateException(message);
		}
		// String entries use tag 8 and their position in the class's string list.
		classesOut.add(new TaggedValue((byte) 8, stringindex));
		break;
	    case 9:
		// Field references: class id and (field index << 8 | NameAndType index)
		FieldRefEntry c1 = (FieldRefEntry)constant;

		Integer cpr;
		int xx;
		// Field references encode a class id as tag and (field index << 8) | NameAndType pool
		// index as value.
		boolean _static = Modifier.isStatic(c1.fieldInfo.getAccessFlags());
		boolean isConstant = (boolean)(null == ((AbstractContextHolder)c1.fieldInfo).context.getAttributeByName("ConstantValue"));

		if (_static)
		{
		    // find the class that declares the static field
		    ClassInfo toOneClass;
		    // Starting at the referenced class, the superclass chain is climbed until a class
		    // whose static field list holds the field is found; that class's id and index are
		    // used.
		    JavaClassFile sup = c1.target;
		    while (true)
		    {
			toOneClass = getInfo(sup);
			if (toOneClass == null)
			{
			    String message = BctResources.getMessage("linker.prelink.information.not.found");
			    message += " (classname='" + sup.getClassName() + "')";
			    throw new IllegalStateException(message);
			}
			if (toOneClass.methods.contains(c1.fieldInfo))
			    break;
			sup = sup.superClass;
			if (sup == null)
			{
			    throw new IllegalStateException(BctResources.getMessage("linker.static.field.not.found"));
			}
		    }
		    cpr = (Integer)runtimeClassNumbers.get(sup.thisClassInfo.nameRef);
		    if (cpr == null)
		    {
			String message = BctResources.getMessage("linker.classid.not.found");
			message += "\n ( in class  : " + clazz.getClassName() + ", ";
			message += "\n   fieldname : '" + c1.nameAndType.name.value + "', fieldindex='" + toOneClass.methods.indexOf(c1.fieldInfo);
			message += "\n   from class: '" + sup.thisClassInfo.nameRef.value + "' )";
			throw new IllegalStateException(message);
		    }
		    xx = toOneClass.methods.indexOf(c1.fieldInfo);
		}
		else
		{
		    cpr = (Integer)runtimeClassNumbers.get(c1.cls.nameRef);
		    if (null == cpr)
			throw new IllegalStateException();
		    ClassInfo toOneClass = getInfo(c1.target);
		    if (null == toOneClass)
			throw new IllegalStateException();
		    // For instance fields the class id comes from the Class constant named in the
		    // reference, and the index from the target's instance field list.
		    xx = toOneClass.attributes.indexOf(c1.fieldInfo);
		}

		// A field index of -1 only raises an error when the class's compileState is marked used.
		if (xx == -1 && clazz.compileState.used)
		{
		    String message = BctResources.getMessage("linker.unresolved.field.reference");
		    message += "\n  Class :  " + clazz.getClassName() + "\n";
		    message += "  Field :  " + c1.fieldInfo.getName() + ":" + c1.fieldInfo.getDescriptor() + "\n";
		    message += "  isClassUsed : " + clazz.compileState.used + "\n";
		    message += "  isConstant  : " + (!isConstant);
		    throw new IllegalStateException(message);
		}

		int name_index = 0;
		int nt_index = clazz.constantPool.indexOf(c1.nameAndType);
		name_index = (nt_index == -1) ? 0 : nt_index;
		// A pruned NameAndType gives index 0. Example: field index 3 and NameAndType at pool index
		// 17 give 3 << 8 | 17 = 785.
		classesOut.add(new TaggedValue(cpr.byteValue(), (xx << 8) | name_index));


		break;
	    case 11:
		// Interface Method Constants
		InterfaceMethodRefConstant t = (InterfaceMethodRefConstant)constant;
		// Interface method references use the id of the named interface and the position of
		// t.extra in the target's signature table.
		Integer targetid = (Integer)runtimeClassNumbers.get(t.cls.nameRef);
		if (targetid == null)
		    throw new IllegalStateException();
		ClassInfo targetClassInfo = getInfo(t.target);

		// Interface dispatch
		int destination = targetClassInfo.signature.indexOf(t.extra);
		int nt_value = clazz.constantPool.indexOf(t.nameAndType);
		nt_value = (nt_value == -1) ? 0 : nt_value;
		classesOut.add(new TaggedValue(targetid.byteValue(), (destination << 8) | nt_value));
		break;
	    case 10:
		// Method Constants
		MethodRefConstant r = (MethodRefConstant)constant;
		// target id comes from the class declaring the resolved method
		MethodInfo meth = r.resolvedClass;
		// The id comes from the class that declares the resolved method, while the index comes
		// from the target's signature table, where the resolved method must appear.
		Integer targetid2 = (Integer)runtimeClassNumbers.get(meth.owner.thisClassInfo.nameRef);
		if (targetid2 == null)
		    throw new IllegalStateException();
		ClassInfo targetClassInfo2 = getInfo(r.target);
		if (targetClassInfo2 == null)
		    throw new IllegalStateException();
		int destinationIndex = targetClassInfo2.signature.indexOf(r.resolvedClass);
		if (destinationIndex == -1)
		{
		    String message = BctResources.getMessage("linker.unresolved.method.reference");
		    message += " (classname='" + r.cls.nameRef.value
			+ "' method='" + r.nameAndType.name.value + r.nameAndType.descriptor.value
			+ "' called by class='" + clazz.getClassName() + "')";
		    throw new IllegalStateException(message);
		}
		int value = clazz.constantPool.indexOf(r.nameAndType);
		int jump = (value == -1) ? 0 : value;
		classesOut.add(new TaggedValue(targetid2.byteValue(), (destinationIndex << 8) | jump));
		break;
	    case 12:
		// NameAndType constants

		ConstantNameAndType l = (ConstantNameAndType)constant;
		// calculate paramCount
		int paramCount = -1;
		// For a method descriptor the tag is the negated number of parts ByteCodec.splitDescriptor
		// returns; for a descriptor without ')' paramCount stays -1, giving tag 1.
		if (l.descriptor.value.indexOf(")") != -1)
			paramCount = ByteCodec.splitDescriptor(l.descriptor.value).length;

		int f1 = 0;
		int f2 = 0;
		// strings f1, f2 for constant entries
		if (!usedConstants.contains(l.name) || !usedConstants.contains(l.descriptor))
		{
		    // When either string was not used, the value is 0.
		    classesOut.add(new TaggedValue((byte)-paramCount, (f1 << 8) | f2));
		}
		else
		{
		    // Otherwise the value packs both pool indexes. Example: name at 4 and descriptor at 5
		    // give 4 << 8 | 5 = 1029.
		    f1 = clazz.constantPool.indexOf(l.name);
		    f2 = clazz.constantPool.indexOf(l.descriptor);
		    if (f1 == -1 || f2 == -1)
		    {
			throw new IllegalStateException();
		    }
		    classesOut.add(new TaggedValue((byte)-paramCount, (f1 << 8) | f2));
		}
		break;
	    default:
		String message = BctResources.getMessage("linker.unknown.constant.type");
		message += " (tag=" + constant.opcode + ")";
		throw new IllegalStateException(message);
	    }
	}

	// More than 256 entries cannot be encoded, matching the 8-bit pool indexes packed into field
	// and method values.
	if (classesOut.size() > 256)
	{
		String message = BctResources.getMessage("linker.yogi2.cpr.entries.to.big");
		message += " (size=" + classesOut.size() + " classname='" + clazz.getClassName() + "')";
		throw new LinkException(message);
	}
    }


    /**
     *  Builds the method table for a class.
     *
     **/

    private void buildMethodTable(JavaClassFile clazz)
	throws LinkException
    {
	// Emits one ByteIntPair per signature entry into info.interfaces, and for classes a further
	// block per implemented interface, in the order that the exceptionTable offsets from
	// createYogi2Class assume.
	ClassInfo info = getInfo(clazz);
	List classesOut;
	// flags
	boolean _if = Modifier.isInterface(clazz.accessFlags);

	// method table
	classesOut = info.interfaces;
	for (int i = 0; i < info.signature.size(); i++)
	{
	    MethodInfo _method = (MethodInfo)info.signature.get(i);
	    int methodRef;


	    // compute num_pars, static_method and synchronized_method
	    byte largestMethodIndex = (byte)(ByteCodec.splitDescriptor(_method.getDescriptor()).length - 1);
	    // The low four bits hold splitDescriptor length minus one, at most 15; 0x40 is always set,
	    // 0x80 marks static, 0x20 synchronized and 0x10 an inherited entry. Example: a static
	    // synchronized method with length 3 gives 2 | 0x40 | 0x80 | 0x20 = 226, stored as byte
	    // -30.
	    if (largestMethodIndex > 0x0F)
	    {
		String message = BctResources.getMessage("linker.outside.15.parameters");
		message += " (method='" + _method + "')";
		throw new LinkException(message);
	    }

	    // datatype
	    largestMethodIndex |= 0x40;

	    // flags
	    largestMethodIndex |= ((Modifier.isStatic(_method.getAccessFlags())) ? 128 : 0);
	    largestMethodIndex |= ((Modifier.isSynchronized(_method.getAccessFlags())) ? 32 : 0);
	    // Methods declared here point at their index in clazz.methods, except interface and
	    // abstract methods, which get -1.
	    if (clazz.methods.contains(_method))
	    {
		// methods declared in this class
		if (_if || Modifier.isAbstract(_method.getAccessFlags()))
		{
		    methodRef = -1;
		}
		else
		{
		    methodRef = clazz.methods.indexOf(_method);
		}
	    }
	    else
	    {
		// inherited methods
		if (!_if) largestMethodIndex |= 0x10;
		JavaClassFile owner = _method.owner;
		if (owner == null)
		    throw new IllegalStateException();

		// Inherited constructors and static initializers get the reference 0.
		if (_method.getName().equals("<init>") ||
		    _method.getName().equals("<clinit>"))
		{
		    methodRef = 0;
		}
		else
		{
		    ClassInfo ownerClassInfo = getInfo(owner);
		    int index = ownerClassInfo.signature.indexOf(_method);
		    if (index == -1)
			throw new IllegalStateException();
		    // Other inherited entries need the owner's Class constant in this pool, which
		    // collectUsedClasses and collectConstants provide for superclasses that still supply
		    // signature entries.
		    int cindex = clazz.constantPool.indexOf(owner.thisClassInfo);
		    if (cindex == -1)
		    {
			clazz.constantPool.printPool();
			log.error("used classes: ");
			for (Iterator it = info.constants.iterator(); it.hasNext(); )
			    log.error("  -> " + it.next());
			String message = BctResources.getMessage("linker.constant.this.not.found");
			message += " (classname='" + clazz.getClassName() + "'"
				+ " thisConstant='" + owner.thisClassInfo.nameRef.value + "')";
			throw new IllegalStateException(message);
		    }

		    // Example: index 5 in the owner's signature and owner Class constant at pool index 2
		    // give 5 << 8 | 2 = 1282.
		    methodRef = (index << 8) | cindex;
		}
	    }
	    classesOut.add(new ByteIntPair(largestMethodIndex, methodRef));
	}

	if (!_if)
	{
	    HashSet set = new HashSet();
	    // add other methods from implemented Interfaces
	    for (int i = 0; i < info.references.size(); i++)
	    {
		JavaClassFile _interface = (JavaClassFile)info.references.get(i);
		ClassInfo interfaceInfo = getInfo(_interface);
		// add this interface if not already in
		if (set.contains(_interface))
		    continue;
		set.add(_interface);

		// add all interfaces and super interfaces of interface
		set.addAll(interfaceInfo.references);

		for (int j = 0; j < interfaceInfo.signature.size(); j++)
		{
		    MethodInfo intMethod = (MethodInfo)interfaceInfo.signature.get(j);

		    // add interface function
		    MethodInfo found = info.signature.find(intMethod.getName(), intMethod.getDescriptor());
		    // An interface method with no matching entry in the class's signature gets (-1, -1).
		    if (found == null)
		    {
			// not implemented
			classesOut.add(new ByteIntPair((byte)-1, -1));
			continue;
		    }
		    // get constant number from found method
		    int index = clazz.constantPool.indexOf(found.owner.thisClassInfo);
		    if (index == -1)
		    {
			String message = BctResources.getMessage("linker.constant.this.not.found");
			message += " (classname='" + intMethod.owner + "'"
			    + " method='" + intMethod + "')";
			throw new IllegalStateException(message);
		    }
		    // The value packs the implementation's index in this class's signature with that pool
		    // index; the flags byte comes from the interface method, always with 0x10 and 0x40
		    // set.
		    int methodIndex = info.signature.indexOf(found);

		    // num_pars, static_method and synchronized_method
		    byte largestMethodIndex1 = (byte)(ByteCodec.splitDescriptor(intMethod.getDescriptor()).length - 1);
		    if (largestMethodIndex1 > 0x0F)
		    {
			String message = BctResources.getMessage("linker.outside.15.parameters");
			message += " (method='" + intMethod + "')";
			throw new LinkException(message);
		    }
		    // datatype
		    largestMethodIndex1 |= 0x10 | 0x40;
		    // flags
		    largestMethodIndex1 |= ((Modifier.isStatic(intMethod.getAccessFlags())) ? 128 : 0);
		    int tmp2 = ((Modifier.isSynchronized(intMethod.getAccessFlags())) ? 32 : 0);
		    largestMethodIndex1 |= tmp2;
		    classesOut.add(new ByteIntPair((byte)largestMethodIndex1, (methodIndex << 8) | index));
		}
	    }
	}
    }
}

/*
 * Builds the linking tables for one parsed class, using other classes loaded from a class set. The
 * constructor counts class references and static and instance field slots, adding the superclass's
 * instance slots. It then calls prelinkClass, which copies the superclass's method table,
 * overrides or appends the class's own methods, and adds blocks of entries for interface dispatch.
 * The static prelink method creates a linker for each parsed class and then runs checkLinked on
 * each. checkLinked rewrites the constant pool in place through resolveConstant, where a negative
 * tagShort marks an entry as resolved, and counts the fields and methods it strips. If any entry
 * fails to resolve, every class's analysis reference is cleared.
 */
package velsato.ide;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class ClassLinker {

	private ClassFile        classFile;
	private ClassFileSet classPath;

	/**
	 * classRefCount is the number of constant-pool entries with tag 7, and it sizes
	 * resolvedEntries; nextClassIndex is the next free position, used as resolveConstant reaches
	 * each class entry.
	 */
	public  short            classRefCount      = 0;
	public  short            nextClassIndex     = 0;
	/**
	 * Class entries in the order they were resolved: position k holds the entry whose tagShort
	 * became -2*(k+1).
	 */
	public  ConstantPoolEntry[] resolvedEntries     = null;

	/**
	 * staticSlots and instanceSlots come from countSlots; instanceSlots also includes the
	 * superclass's instance slots, so field positions across the hierarchy do not overlap.
	 */
	public  short            staticSlots        = 0;
	public  short            instanceSlots      = 0;
	public  short            methodCount        = 0;
	/**
	 * Set by checkLinked when it marks private fields, static final primitive fields and private
	 * methods as resolved.
	 */
	public  short            fieldsStripped     = 0;
	public  short            methodsStripped    = 0;
	public  short            interfaceCount     = 0;
	/**
	 * Number of filled table entries. This includes the interface-dispatch entries appended after
	 * the inherited and own methods, so it can be larger than methodCount.
	 */
	public short             vtableSize         = 0;
	/**
	 * methodInfos, codeAttributes, owners, dispatchFlags and slotMap are parallel arrays indexed
	 * by table slot. They stay null until prelinkClass runs, and prelinkClass uses that null as
	 * its "not yet built" check.
	 */
	public  ClassMemberEntry[]   methodInfos        = null;
	public  ClassAttribute[]   codeAttributes      = null;
	public  ClassFile[]      owners             = null;
	public  short[]            dispatchFlags      = null;
	/**
	 * For each slot, the slot it stands for: own methods map to themselves, interface entries map
	 * to the implementing slot, and an inherited <init> maps to -1.
	 */
	public  short[]            slotMap            = null;
	/**
	 * Start slot of each interface's block of entries in this table; -1 for interfaces inherited
	 * by a class until the superclass's block is copied.
	 */
	public  short[]            interfaceSlots     = null;
	public  ClassFile[]      interfaces         = null;

	public int               poolSize;
	public short accessKey;

	public ClassLinker(ClassFile classFile, ClassFileSet classPath) {
		this.classPath = classPath;

		this.classFile = classFile;
		poolSize = classFile.constantPool.length;
		methodCount = prelinkClass(classFile);
		
		// 0x611 keeps ACC_PUBLIC, ACC_FINAL, ACC_INTERFACE and ACC_ABSTRACT. Example: a public
		// final class (0x11) gives 32+0+17 = 49; a public abstract interface (0x601) gives 32+6+1
		// = 39.
		int accessFlags = (classFile.accessFlags & 0x611);
		accessKey = (short) (32 + (accessFlags >> 8) + (accessFlags & 255));

		// Tag 7 is CONSTANT_Class in the class-file format.
		if (classFile.thisRef.tag != 7)
			MessageLog.logError("Wrong Class-Index in class" + classFile.simpleName);

		//count all classes
		for (int jj = 1; jj < classFile.constantPool.length; jj++) {
			if (classFile.constantPool[jj].tagShort == 7)
				classRefCount++;
		}
		resolvedEntries = new ConstantPoolEntry[classRefCount];

		staticSlots = countSlots(classFile, true);
		instanceSlots = countSlots(classFile, false);

		// A superclass that cannot be loaded is treated as no superclass, so only this class's own
		// fields are counted.
		ClassFile superClass = null;
		try {
			superClass = classPath.findAndLoad(classFile.getSuperClassName());
		} catch (ClassFileLoadException e) {

		}
		// Example: two own instance fields over a superclass with three gives 5.
		if (superClass != null)
			instanceSlots += superClass.getAnalysis(this.classPath).instanceSlots;
	}

	private boolean checkLinked() {
		boolean allResolved = true;
		// Visits every entry from the last down to index 1, even after a failure, so each
		// unresolvable entry is logged. Any 0 result makes the whole check fail.
		for (int i = classFile.constantPool.length - 1; i > 0; i--) {
			if (resolveConstant(classFile, classFile.constantPool[i]) == 0)
				allResolved = false;
		}
		for (int i = 0; i < classFile.fieldCount; ++i) {

			char descr = classFile.fields[i].descriptorConstant.utf8Value.charAt(0);
			// 0x18 is static plus final. Such a field is stripped only when its descriptor is
			// primitive, that is, when it starts with neither 'L' nor '['.
			if (((classFile.fields[i].accessFlags & 0x18) == 0x18) && (descr != 'L') && (descr != '[')) {
				classFile.fields[i].markResolved();
				fieldsStripped++;
			} else if ((classFile.fields[i].accessFlags & 2) != 0) {
				classFile.fields[i].markResolved();
				fieldsStripped++;
			}
		}
		for (int i = 0; i < classFile.methodCount; ++i) {
			if (((classFile.methods[i].accessFlags & 2) != 0)) {
				classFile.methods[i].markResolved();
				methodsStripped++;
			} else {
				// Methods that are kept raise the use counts of their name and descriptor
				// constants.
				classFile.methods[i].descriptorConstant.useCount++;
				classFile.methods[i].nameConstant.useCount++;
			}
		}
		return allResolved;
	}


	/**
	 * Returns a nonzero code on success and 0 on failure. An entry reached both directly and
	 * through another entry's reference returns its stored negative tag on the later visits.
	 */
	private short resolveConstant(ClassFile analyser, ConstantPoolEntry con) {
		int index = con.getIndex(false);
		if (con.tagShort < 0)
			return con.tagShort; // already resolved

		switch (con.tagShort) {
		// Tags 1 (Utf8) and 128 are handled alike: the tag becomes 128 and value takes the entry's
		// own index.
		case 128:
		case 1:
			con.tagShort = 128;
			con.length = 1;
			con.value = con.getIndex(false);
			return -1;
		case 3:
			// Integer constant: marked resolved with -1.
			con.tagShort = -1;
			con.length = con.value;
			con.depth = 2;
			return con.tagShort;
		case 7:
			con.utf8Value = con.firstRef.getUtf8Value();
			resolvedEntries[nextClassIndex] = con;
			nextClassIndex++;
			// nextClassIndex is incremented first, so the first class gets -2 and the third gets
			// resolvedEntries[2] and -6.
			con.tagShort = (short) (- 2 * nextClassIndex); // value used for resolving links
			con.length = 1;
			con.value = con.firstRef.getIndex(false);
			con.depth = 2; // type identifier plus classindex
			return con.tagShort;
		case 8:
			// String constant: the tag stays 8 and only its Utf8 use count is raised.
			con.firstRef.useCount++;
			con.length = 1;
			con.value = con.getIndex(false);
			return -1;
		case 9:
			// Field reference: it takes its owning class's negative code as its own tag. Name and
			// descriptor are read through the prevRef and nextRef links that case 12 sets on the
			// NameAndType entry.
			con.tagShort = resolveConstant(analyser, con.firstRef);
			con.nextRef = con.secondRef;
			resolveConstant(analyser, con.secondRef);
			String fieldClassName = con.firstRef.utf8Value;
			String fieldName = con.nextRef.prevRef.utf8Value;
			String fieldDescr = con.nextRef.nextRef.utf8Value;
			try {
				ClassFile otherAnalyser = classPath.findAndLoad(fieldClassName);
				if (otherAnalyser == null)
					throw new ClassFileLoadException(); // class not loaded
				ShortHolder tmp = lookupMember(otherAnalyser, fieldName, fieldDescr);
				// slot is the field position computed by lookupMember in the owning class or one
				// of its superclasses.
				con.slot = tmp.value;
			} catch (Exception ex) {
				MessageLog.logError("could not resolve Field " + fieldDescr + " " + fieldName + ": " + ex);
				return 0; // cannot resolve
			}
			con.depth = 2;
			return con.tagShort;
		case 10:
			{
				con.tagShort = resolveConstant(analyser, con.firstRef);
				con.nextRef = con.secondRef;
				resolveConstant(analyser, con.secondRef);
				fieldClassName = con.firstRef.utf8Value;
				fieldName = con.nextRef.prevRef.utf8Value;
				fieldDescr = con.nextRef.nextRef.utf8Value;
				try {
					ClassFile otherAnalyser = classPath.findAndLoad(fieldClassName);
					if (otherAnalyser == null)
						throw new ClassFileLoadException(); // class not loaded
					ClassLinker otherCls = otherAnalyser.getAnalysis(this.classPath);
					// slot becomes the method's index in the target class's table. A miss returns
					// 0 here; findMethodEntry has already logged it.
					ShortHolder tmp = otherCls.findMethodEntry(otherAnalyser, fieldName, fieldDescr);
					if (tmp == null)
						return 0; // entry not found
					con.slot = tmp.value;
				} catch (Exception ex) {
					MessageLog.logError("Could not resolve method " + con.firstRef.utf8Value + " " + fieldDescr + " " + fieldName + ": " + ex);
					return 0; // cannot resolve
				}
				con.depth = 2;
				return con.tagShort;
			}
		case 11:
			{
				// Interface method reference: resolved like a method reference, against the
				// interface's own table.
				con.tagShort = resolveConstant(analyser, con.firstRef);
				con.nextRef = con.secondRef;
				resolveConstant(analyser, con.secondRef);
				String interfaceName = con.nextRef.prevRef.getUtf8Value();
				String interfaceDescr = con.nextRef.nextRef.getUtf8Value();
				try {
					ClassFile otherAnalyser = classPath.findAndLoad(con.firstRef.utf8Value);
					if (otherAnalyser == null)
						throw new ClassFileLoadException(); // class not loaded
					ClassLinker otherCls = otherAnalyser.getAnalysis(this.classPath);
					ShortHolder tmp = otherCls.findMethodEntry(otherAnalyser, interfaceName, interfaceDescr);
					if (tmp == null)
						return 0; // entry not found
					con.slot = tmp.value;
				} catch (Exception ex) {
					MessageLog.logError("could not resolve InterfaceMethod " + con.firstRef.utf8Value + " " + interfaceDescr + " " + interfaceName + ": " + ex);
					return 0; // cannot resolve
				}
				con.depth = 2;
				return con.tagShort;
			}
		case 12:
			// The tag becomes -(1+argSlots); for example, (ILjava/lang/String;)V has 2 slots and
			// gives -3. A field descriptor makes countArgSlots return -1, so it is left as -1, the
			// same code as a method with no arguments.
			int argSlots = countArgSlots(con.secondRef.utf8Value);
			con.tagShort = (short) argSlots;
			con.nextRef = con.secondRef;
			con.prevRef = con.firstRef;
			if (con.tagShort >= 0) con.tagShort = (short) (- 1 - con.tagShort);
			con.depth = 2;
			return con.tagShort;

		default:
			ClassAttribute srcAttrib = ClassAttribute.findAttribute(analyser.attributes, "SourceFile");
			if (srcAttrib != null) {
				// The SourceFile attribute data starts with a big-endian constant-pool index of
				// the file name.
				String fileName = analyser.constantPool[((srcAttrib.data[0] & 0xFF) << 8) + (srcAttrib.data[1] & 0xFF)].utf8Value;
				MessageLog.logError("Unsupported data type " + ConstantPoolEntry.TAG_NAMES[con.tagShort] + " in file: " + fileName);
			} else {
				MessageLog.logError("Unsupported ConstantType " + con.tagShort + " in class: " + analyser.simpleName + " at " + index);
			}
		}
		return 0;
	}

	/**
	 * Counts one slot per parameter, including long and double. '[' adds nothing, so an array
	 * counts through its element type, and 'L' skips ahead to ';'. Example:
	 * ([JLjava/lang/Object;D)V gives 3. Returns -1 when there is no '(' or no ')'.
	 */
	private static short countArgSlots(String descriptor) {
		short slots = 0;
		int pos = 0;
		char op = descriptor.charAt(pos++);
		if (op != '(')
			return -1;
		while (pos < descriptor.length()) {
			op = descriptor.charAt(pos++);
			switch (op) {
			case ')': // end of arg-list
				return slots;
			case '[': // Array
				break;
			case 'L': // object
				while(descriptor.charAt(pos++) != ';');
				slots++;
				break;
			default:
				slots++;
			}
		}
		MessageLog.logError("malformated Descriptor: " + descriptor);
		return -1;
	}

	/**
	 * Searches static fields, then instance fields, then the superclass chain; a null class ends
	 * the chain with a new holder. The value is count minus 1-based position. Example: a
	 * superclass with three instance fields and this class with two gives own fields 4 and 3, and
	 * the superclass's fields 2, 1 and 0.
	 */
	public final ShortHolder lookupMember(ClassFile analyser, String name, String descr) {
		ShortHolder result = new ShortHolder();
		if (analyser == null) return result;

		short index = findSlotIndex(analyser, true, name, descr);
		if (index >= 0) {
			result.value = (short) (analyser.getAnalysis(this.classPath).staticSlots - index);
			// A static field beyond a count trimmed by VelsaToRemovedConstants gives -1.
			if (result.value < 0)
				result.value = -1;
			return result;

		}
		index = findSlotIndex(analyser, false, name, descr);
		if (index >= 0) {
			result.value = (short) (analyser.getAnalysis(this.classPath).instanceSlots - index);
			return result;
		}

		try {
			result = lookupMember(classPath.findAndLoad(analyser.getSuperClassName()), name, descr);
		} catch (ClassFileLoadException ex) {
			MessageLog.logError("could not resolve Field " + descr + " " + name + ": " + ex);
		}
		return result;

	}

	// slots always return positive index; lookupMember only negative index for static fields
	private static short countSlots(ClassFile analyser, boolean staticFields) { 
		// cnt counts the fields of the requested kind. slots records cnt at the last field that is
		// either an instance field or has no ConstantValue. With VelsaToRemovedConstants, trailing
		// static constants are dropped: statics A, B(const), C(const) give 1 instead of 3.
		short cnt = 0;
		short slots = 0;
		for (int i = 0; i < analyser.fieldCount; i++) {
			if (((analyser.fields[i].accessFlags & 8) != 0) == staticFields) {
				cnt++;
				if (((analyser.fields[i].accessFlags & 8) == 0)
						|| (ClassAttribute.findAttribute(analyser.fields[i].members, "ConstantValue") == null)) 
					slots = cnt;
			}
		}
		if (ClassAttribute.findAttribute(analyser.attributes, "VelsaToRemovedConstants") != null) 
			cnt = slots;
		return cnt;
	}

	/**
	 * Returns the 1-based position among fields of the same kind whose name and descriptor both
	 * match, or -1.
	 */
	private static short findSlotIndex(ClassFile analyser, boolean staticFields, String name, String descr) {
		short cnt = 0;
		for (int i = 0; i < analyser.fieldCount; i++) {
			ClassMemberEntry fld = analyser.fields[i];
			if (((fld.accessFlags & 8) != 0) == staticFields) {
				cnt++;
				if (fld.nameConstant.utf8Value.equals(name) && fld.descriptorConstant.utf8Value.equals(descr))
					return (short) (cnt);
			}
		}
		return -1;
	}

	/**
	 * Searches this linker's table, not the argument's, which is used only in the message. Only
	 * slots below methodCount (the value prelinkClass returned) are searched, so appended
	 * interface-dispatch copies are never returned. The first match wins. Returns null when no
	 * method matches.
	 */
	public final ShortHolder findMethodEntry(ClassFile analyser, String name, String descr) {
		ShortHolder result = new ShortHolder();
		for (short index = 0; index < methodCount; index++) {
			if (methodInfos[index] != null 
					&& methodInfos[index].nameConstant.utf8Value.equals(name) 
					&& methodInfos[index].descriptorConstant.utf8Value.equals(descr)) {
				result.value = index;
				return result;
			}
		}
		MessageLog.logError("could not resolve method " + analyser.simpleName + " " + descr + " " + name);
		return null;
	}

	private short prelinkClass(ClassFile analyser) {
		if (analyser == null)
			return 0;
		// Already built: returns the stored count instead of rebuilding.
		if (methodInfos != null)
			return methodCount;

		ClassFile superClassFile = null;
		try {
			superClassFile = classPath.findAndLoad(analyser.getSuperClassName());
		} catch (ClassFileLoadException e) {}
		short superClsMethods = 0;
		short methods = (short) analyser.methodCount;
		// For a class, the table length is its own methods plus the superclass's vtableSize plus
		// each direct interface's methodCount. For an interface, the superclass is not counted.
		if (((analyser.accessFlags & 0x200) == 0)) {
			if (superClassFile != null) {
				superClassFile.getAnalysis(this.classPath);
				superClsMethods = superClassFile.analysis.prelinkClass(superClassFile);
				methods += superClassFile.analysis.vtableSize;
			}
		}
		// An upper bound used to size the interface arrays; it is reset to 0 below and filled
		// again.
		interfaceCount = (superClassFile != null) ? superClassFile.getAnalysis(this.classPath).interfaceCount : 0;
		for (int i = 0; i < analyser.interfaceCount; i++) {
			String iName = analyser.interfaces[i].firstRef.utf8Value;
			ClassFile intf = classPath.findAndLoad(iName);
			if (intf != null) {
				intf.getAnalysis(this.classPath);
				methods += intf.analysis.methodCount;
				interfaceCount++;
				for (int ii = 0; ii < intf.analysis.interfaceCount; ii++) {
					String otherName = analyser.interfaces[i].firstRef.utf8Value;
					ClassFile otherIntf = classPath.findAndLoad(otherName);
					if (otherIntf != null) {
						otherIntf.getAnalysis(this.classPath);
						interfaceCount += otherIntf.analysis.interfaceCount;
					}
				}
			} else {
				MessageLog.logWarning("could not find interface class " + iName);
			}
		}
		// if we have an interface, we add all methods here
		// else, we append our own methods to the super class
		if ((analyser.accessFlags & 0x200) != 0) {
			// change the calculations of virtual methods tables
			superClsMethods = (short) (methods - analyser.methodCount);
		}

		methodInfos = new ClassMemberEntry[methods];
		codeAttributes = new ClassAttribute[methods];
		owners = new ClassFile[methods];
		dispatchFlags = new short[methods];
		slotMap = new short[methods];
		interfaceSlots = new short[interfaceCount];
		interfaces = new ClassFile[interfaceCount];

		interfaceCount = 0;
		short nextIndex = 0;
		// Copies the superclass entries. Private ones get dispatchFlags 0, and nextIndex ends one
		// past the last non-private slot, so trailing private inherited slots may be overwritten
		// by appended own methods.
		if (((analyser.accessFlags & 0x200) == 0) && (superClassFile != null)) {
			for (int i = 0; i < superClsMethods; i++) {
				if ((superClassFile.analysis.methodInfos[i].accessFlags & 2) == 0) {
					dispatchFlags[i] = (short)(superClassFile.analysis.dispatchFlags[i] | 0x10);
					codeAttributes[i] = null;
					nextIndex = (short) (i + 1);
				} else {
					codeAttributes[i] = null;
					dispatchFlags[i] = (short) 0;
				}
				methodInfos[i] = superClassFile.analysis.methodInfos[i];
				owners[i] = superClassFile.analysis.owners[i];
				try {
					if (superClassFile.analysis.methodInfos[i].nameConstant.utf8Value.equals("<init>")) {
						slotMap[i] = -1;
					} else {
						slotMap[i] = superClassFile.analysis.slotMap[i];
					}
				} catch (RuntimeException ex) {
					RuntimeException t = ex;
					ex.printStackTrace();}
				analyser.findOrAddClass(owners[i].simpleName);
			}
		}

		// number of method slots inherited from the super class
		short origIndex = nextIndex;
		for (int i = 0; i < analyser.methodCount; i++) {
			String name = analyser.methods[i].nameConstant.utf8Value;
			String descr = analyser.methods[i].descriptorConstant.utf8Value;
			int index = -1;

			// Only inherited slots are searched, so a method with the same name and descriptor
			// overrides in place and anything else is appended.
			for (int i2 = 0; i2 < origIndex; i2++) {
				if (methodInfos[i2].nameConstant.utf8Value.equals(name) 
						&& methodInfos[i2].descriptorConstant.utf8Value.equals(descr)) {
					index = i2;
					break;
				}
			}

			// append a new one
			if (index == -1) {
				index = nextIndex;
				nextIndex++;
			}

			methodInfos[index] = analyser.methods[i];

			codeAttributes[index] = ClassAttribute.findAttribute(methodInfos[index].members, "Code");

			owners[index] = analyser;
			int count = countArgSlots(methodInfos[index].descriptorConstant.utf8Value);

			if (count < 0)
				MessageLog.logError("wrong method descriptor " + methodInfos[index].descriptorConstant.utf8Value);
			// Packs the method's 0x20 access flag, the static flag shifted to 0x80, a constant 64,
			// and the argument slot count in the low 4 bits. Example: a static (II)V method gives
			// 128+64+2 = 194. Copied entries later add 0x10.
			dispatchFlags[index] = (short)((methodInfos[index].accessFlags & 0x20) + 
					((methodInfos[index].accessFlags & 8) << 4) + 64 + (count & 0xF)); 
			slotMap[index] = (short) index;
		}
		// Own table end; dispatch entries are appended after it.
		vtableSize = nextIndex;

		if (((analyser.accessFlags & 0x200) == 0)) {
			// build up interface table
			if (superClassFile != null) {
				// add the inherited interfaces to our interfaces
				for (int i = 0; i < superClassFile.analysis.interfaceCount; i++) {
					interfaceSlots[interfaceCount] = -1;
					interfaces[interfaceCount] = superClassFile.analysis.interfaces[i];
					analyser.findOrAddClass(interfaces[interfaceCount].simpleName);
					interfaceCount++;
				}

				// add the new interface methods
				for (int i = origIndex; i < superClassFile.analysis.vtableSize; i++) {
					short mapEntry = superClassFile.analysis.slotMap[i];
					slotMap[vtableSize] = mapEntry;
					dispatchFlags[vtableSize] = (short)(dispatchFlags[mapEntry] | 0x10);
					codeAttributes[vtableSize] = null;
					methodInfos[vtableSize] = methodInfos[mapEntry];
					owners[vtableSize] = owners[mapEntry];
					for (int ii = 0; ii < interfaceCount; ii++) {
						if (superClassFile.analysis.interfaceSlots[ii] == i)
							interfaceSlots[ii] = vtableSize;
					}
					vtableSize++;
				}
			}
		} else { // class is interface

			// add all interfaces we implement, plus methods
			for (int i = 0; i < analyser.interfaceCount; i++) {
				String iName = analyser.interfaces[i].firstRef.utf8Value;
				ClassFile intf = classPath.findAndLoad(iName);
				if (intf != null) { 
					intf.getAnalysis(this.classPath);
					// Each superinterface's methods are copied as one block, and its start slot is
					// recorded. Its own superinterfaces are added once each, with their slots
					// offset by vtableSize.
					interfaceSlots[interfaceCount] = nextIndex;
					interfaces[interfaceCount] = intf;
					interfaceCount++;
					for (int i2 = 0; i2 < intf.analysis.methodCount; i2++) {
						methodInfos[nextIndex] = intf.analysis.methodInfos[i2];
						dispatchFlags[nextIndex] = intf.analysis.dispatchFlags[i2];
						codeAttributes[nextIndex] = intf.analysis.codeAttributes[i2];
						owners[nextIndex] = intf.analysis.owners[i2];
						slotMap[nextIndex++] = 0; // not used for interfaces
					}
					for (int m = 0; m < intf.analysis.interfaceCount; m++) {
						ClassFile otherIntf = intf.analysis.interfaces[m];
						boolean getOut = false;
						for (int m2 = 0; m2 < interfaceCount; m2++) {
							if (interfaces[m2] == otherIntf) {
								getOut = true;
								break;
							}
						}
						if (!getOut) {
							interfaces[interfaceCount] = otherIntf;
							interfaceSlots[interfaceCount] = (short) (vtableSize + intf.analysis.interfaceSlots[m]);
							analyser.findOrAddClass(intf.analysis.interfaces[m].simpleName);
							interfaceCount++;
						}
					}

					vtableSize = nextIndex;
				}
			}
		}
		// build new interface-table
		if (((analyser.accessFlags & 0x200) == 0)) {
			// Each direct interface not already listed gets a block at vtableSize. Each of its
			// methods maps to the first slot below nextIndex with the same name and descriptor. A
			// method with no implementation is only warned about, which leaves the block shorter.
			for (int i = 0; i < analyser.interfaceCount; i++) {
				String iName = analyser.interfaces[i].firstRef.utf8Value;

				ClassFile intf = classPath.findAndLoad(iName);
				if (intf != null) {
					boolean getOut = false;
					for (int i2 = 0; i2 < interfaceCount; i2++) {
						if (interfaces[i2] == intf) {
							getOut = true;
							break;
						}
					}
					if (!getOut) {
						intf.getAnalysis(this.classPath);
						interfaceSlots[interfaceCount] = vtableSize;
						interfaces[interfaceCount] = intf;
						interfaceCount++;
						for (int m = 0; m < intf.analysis.interfaceCount; m++) {
							ClassFile otherIntf = intf.analysis.interfaces[m];
							getOut = false;
							for (int m2 = 0; m2 < interfaceCount; m2++) {
								if (interfaces[m2] == otherIntf) {
									getOut = true;
									break;
								}
							}
							if (!getOut) {
								interfaces[interfaceCount] = otherIntf;
								interfaceSlots[interfaceCount] = (short) (vtableSize + intf.analysis.interfaceSlots[m]);
								analyser.findOrAddClass(otherIntf.simpleName);
								interfaceCount++;
							}
						}

						for (int i2 = 0; i2 < intf.analysis.methodCount; i2++) {
							String name = intf.analysis.methodInfos[i2].nameConstant.utf8Value;
							String descr = intf.analysis.methodInfos[i2].descriptorConstant.utf8Value;
							// find implementing method
							boolean found = false;
							for (int i3 = 0; i3 < nextIndex; i3++) {
								if (name.equals(methodInfos[i3].nameConstant.utf8Value) 
										&& descr.equals(methodInfos[i3].descriptorConstant.utf8Value)) {
									methodInfos[vtableSize] = methodInfos[i3];
									dispatchFlags[vtableSize] = (short)(dispatchFlags[i3] | 0x10);
									codeAttributes[vtableSize] = null;
									owners[vtableSize] = owners[i3];
									slotMap[vtableSize++] = (short) i3;
									analyser.findOrAddClass(owners[i3].simpleName);
									found = true;
									break;
								}
							}
							if (!found) {
								MessageLog.logWarning("could not find interface method implementation " 
										+ iName + "." + intf.analysis.methodInfos[i2].nameConstant.utf8Value 
										+ " in class " + analyser.simpleName);
							}
						}
					}
				}
			}
		}
		// Returns nextIndex, the count of inherited and own slots, excluding interface-dispatch
		// entries; the constructor stores this as methodCount.
		return nextIndex;
	}	

	public static boolean prelink(ClassFileSet env) {
		boolean success = true;
		Vector linkerList = new Vector();
		ClassFile analyser;
		for (Iterator it = env.orderedClasses.iterator(); it.hasNext(); ) {
			analyser = (ClassFile) it.next();
			if (analyser.parsed) {
				linkerList.add(analyser.getAnalysis(env));
			}
		}
		ClassLinker linker;
		for (Enumeration enum1 = linkerList.elements(); enum1.hasMoreElements(); ) {
			linker = (ClassLinker) enum1.nextElement();
			if (!linker.checkLinked()) success = false;
		}
		if (success) {
			// second pass for linkers not covered by the first pass
			Vector newLinkers = new Vector();
			for (Iterator it = env.orderedClasses.iterator(); it.hasNext(); ) {
				analyser = (ClassFile) it.next();
				if (analyser.parsed) {
					linker = analyser.getAnalysis(env);
					if (!linkerList.contains(linker)) {
						newLinkers.add(linker);
					}
				}
			}
			for (Enumeration enum1 = newLinkers.elements(); enum1.hasMoreElements(); ) {
				linker = (ClassLinker) enum1.nextElement();
				if (!linker.checkLinked()) success = false;
			}
		}

		if (!success) {
			// On failure every class's analysis reference is set to null; constant pools already
			// rewritten are not restored.
			for (Iterator it = env.orderedClasses.iterator(); it.hasNext(); )
				((ClassFile) it.next()).analysis = null;
			MessageLog.logWarning("prelinking undone!");
		}

		return success;
	}
}

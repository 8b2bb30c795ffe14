/*
 * Models one Java class file's parsed parts: version fields, access flags, a constant pool, this
 * and super class entries, fields, methods, interfaces and class attributes, plus links to the
 * superclass and interface objects. hasMethod and hasField search this class, then up the
 * superclass chain, then optionally through interfaces, and return the declaring object.
 * rebuildConstantPool gathers the constants that each part references into a pool with duplicates
 * disabled and stores it as constantPool. thisClassInfo must be set before getClassName, toString,
 * the lookups or the pool methods run, since they all read its name.
 */
package velsato.ide;

import java.lang.reflect.Modifier;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JavaClassFile extends AbstractContextHolder {
	private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.frame.file.JavaClassFile");
	/**
	 * Starts at 2 and only gains bits through addAccessFlags; flag 1 is added when the container
	 * reports public.
	 */
	public int accessFlags = 2;
	public int magic;
	public int minorVersion;
	public int majorVersion;
	/** The access flags of the class file (ACC_PUBLIC, ACC_INTERFACE, ...), as the readers read them. */
	public int classAccessFlags;
	public ConstantPool constantPool = new ConstantPool();
	public ClassConstantInfo thisClassInfo = null;
	public ClassConstantInfo        superClassInfo = null;
	public final FieldList         fields         = new FieldList();
	public final MethodElementList        methods        = new MethodElementList();
	/**
	 * Linked superclass object; null ends the upward search in hasMethod and hasField.
	 */
	public JavaClassFile superClass       = null;

	public final ElementList     elements        = new ElementList();
	/**
	 * Iterated as JavaClassFile objects by the lookups and by the pool rebuild.
	 */
	public final EntryList     interfaces       = new EntryList();
	public final CompileState      compileState        = new CompileState();
	public final EntrySource container;
	/**
	 * Stored as given but not read by getClassName, which uses thisClassInfo instead.
	 */
	public final String        className;
	/**
	 * A null class name is refused; with a null container the flags stay at 2.
	 */
	public JavaClassFile(EntrySource container, String newClassName) {
		if (newClassName == null)
			throw new NullPointerException();
		if (container != null)
			this.addAccessFlags(container.isPublic() ? 1 : 0);
		this.className = newClassName;
		this.container = container;
	}
	public final void addAccessFlags(int accessFlags) {
		this.accessFlags |= accessFlags;
	}
	public final boolean isPublic() { return (this.accessFlags & 1) != 0;}
	@Override
	public final String toString() { return "ClassInfo: " + this.getClassName(); }
	public final String getClassName() { return this.thisClassInfo.nameRef.value; }
	/**
	 * The search is depth-first: the superclass chain, including each superclass's own interfaces
	 * when interfacesIncluded is set, comes before this class's interfaces. Null interface entries
	 * are skipped, and the result is the class declaring the match, or null.
	 */
	public final JavaClassFile hasMethod(String methodName, String sig , boolean interfacesIncluded) {
		log.debug("isExistMethodByName( " + methodName + " , " + sig + " ) <== " + this.getClassName());
		if (null != this.methods.find(methodName, sig)) {
			log.debug("found in Parent-Class!");
			return this;
		}else {
			JavaClassFile lc=null;
			if (this.superClass!=null)
				lc = this.superClass.hasMethod(methodName, sig, interfacesIncluded);
			if (null!=lc) {
				log.debug("found in Super-Class! " + lc.getClassName());
				return lc;
			}
			
			if (interfacesIncluded) {
				for (JavaClassFile jfx : (Iterable<JavaClassFile>) this.interfaces) {
					if (jfx!=null)
						lc = jfx.hasMethod(methodName, sig, interfacesIncluded);
					if (lc!=null) {
						log.debug("found in Interface-Class! " + lc.getClassName());
						return lc;
					}
				}
			}
		}
		return null;
	}
	public final JavaClassFile hasField(String methodName, String sig,
			boolean interfacesIncluded) {
		// Follows the same order as hasMethod but matches with fields.findField; the first
		// parameter is the field name.
		log.debug("\nisExistFieldByName( " + methodName + " , " + sig + " ) <== " + this.getClassName());
		if (null != this.fields.findField(methodName, sig)) {
			log.debug("found in Parent-Class!");
			return this;
		}else {
			JavaClassFile lc=null;
			if (this.superClass!=null)
				lc = this.superClass.hasField(methodName, sig, interfacesIncluded);
			if (null!=lc) {
				log.debug("found in Super-Class! " + lc.getClassName());
				return lc;
			}
			
			if (interfacesIncluded) {
				for (JavaClassFile jfx : (Iterable<JavaClassFile>) this.interfaces) {
					if (jfx!=null)
						lc = jfx.hasField(methodName, sig, interfacesIncluded);
					if (lc!=null) {
						log.debug("found in Interface-Class! " + lc.getClassName());
						return lc;
					}
				}
			}
		}
		return null;
	}
	public final boolean isMainClass() {
		MethodInfo me;

		// main must have exactly this descriptor; Modifier's PUBLIC and STATIC bits equal the
		// class-file access flags, so both must be set.
		if (  (me = this.methods.find("main", "([Ljava/lang/String;)V")) != null) {
			int  mef = me.getAccessFlags();

			if (Modifier.isPublic(mef) && Modifier.isStatic(mef))
				return true;
		}
		return false;
	}
	/**
	 * Builds a new pool on every call and replaces constantPool with it.
	 */
	public final ConstantPool getConstantPool() {
		return this.rebuildConstantPool(null);
	}
	public final ConstantPool rebuildConstantPool(ConstantPool cp) {
		log.debug("rebuildConstantPool: " + this.getClassName());
		if (cp == null)
			cp = new ConstantPool();
		// Duplicates are disabled while collecting and enabled again before returning; a pool
		// passed in is filled in place.
		cp.allowDuplicates = false;
		this.thisClassInfo.accept(cp);
		if (this.superClassInfo != null)
			this.superClassInfo.accept(cp);

		 
		for (JavaClassFile jfx : (Iterable<JavaClassFile>) this.interfaces	) {
			// For each interface, its name constant is added before its class constant.
			cp.addConstant(jfx.thisClassInfo.nameRef);
			cp.addConstant(jfx.thisClassInfo);
		}
		for (MethodInfo m : (Iterable<MethodInfo>) this.methods) {
			m.name.accept(cp);
			m.descriptor.accept(cp);


			// The attributes of each method, and below those of each field, add their own
			// constants through visit.
			for (Attribute s : (Iterable<Attribute>) ((AbstractContextHolder) m).context)
				s.visit(cp);

		}

		for (FieldInfo xq : (Iterable<FieldInfo>) this.fields) {
			xq.nameRef.accept(cp);
			xq.descriptorRef.accept(cp);

			for (Attribute s : (Iterable<Attribute>) ((AbstractContextHolder) xq).context)
				s.visit(cp);
		}

		for (Attribute s : (Iterable<Attribute>) super.context) {
			if( s.pool.value.equals("InnerClasses"))
				for (MethodEntry n : (List<MethodEntry>) ( ( InnerClassesAttribute) s).items)
				{
					if (n.attributes == null );
				}

			s.visit(cp);
		}
		cp.allowDuplicates = true;
		return this.constantPool = cp;
	}
}

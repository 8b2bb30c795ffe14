package velsato.ide;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import velsato.util.file.File;
import velsato.util.plugin.linker.ErrorPosition;
import velsato.util.plugin.linker.LinkerProblem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The set of classes to be linked.
 * 
 */

public final class ClassesPool {

	private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.frame.ClassesPool");

	public final int options; // linker option flags

	public final ArrayList classPathEntries = new ArrayList(); // class containers searched for classes and resources
	
	/**
	 * Shared by the class reader of this pool.
	 */
	public final ValueCache symbols = new ValueCache();

	/**
	 * The class reader used during linking, either the FastClassReader or the JavaClassReader.
	 */
	public final ProjectLoader resolver;

	// error handling
	public JavaClassFile errorClass = null; // the class this error belongs to
	public String errorMessage = null; // the actual error message
	private HashMap resourceCache = new HashMap(); // the set of loaded resources

	// tracks the individual classes
	private HashMap loadedClasses = new HashMap(); // key: class name, value: JavaClassFile
	private HashSet allClasses = new HashSet();
	// Classes representing still unresolved constants.
	private HashSet unresolvedClasses = new HashSet();

	// optional: only set when option flag 2 is given
	private final GetClassInliner tracer;

	// context
	private String problemMessage;
	private JavaClassFile problemClass;
	private Constant problemConstant; // Constant element that may have created the linker problem
	private ArrayList problemInstructions; // list of Bytecode objects that are the reason of the linker problem

	/**
	 * Constructor.
	 * @param options the linker option flags.
	 */
	public ClassesPool(int options) {
		// Bit 1 selects FastClassReader over JavaClassReader. Bit 2 enables the GetClassInliner
		// pass during resolution.
		this.options = options;

		if (0 != (this.options & 1)) {
			resolver = new FastClassReader(symbols);
		} else {
			resolver = new JavaClassReader(symbols);
		}

		if (0 != (this.options & 2)) {
			tracer = new GetClassInliner(this);
		} else {
			tracer = null;
		}

	}

	/**
	 * Append a ClassFileSet to the set of class path entries.
	 * @param cfs the ClassFileSet to be added.
	 * @return success.
	 */
	public final boolean addClassPathEntry(EntrySource cfs) {
		return classPathEntries.add(cfs);
	}

	// --------------------------------------------------------------------------------------------

	private final JavaClassFile loadClassInternal(String jvmClassName)
			throws IOException, NotAClassFileException, ClassNotFoundException {

		// Containers are searched in the order they were added. The first one that returns a class
		// wins, and later ones are not asked.
		for (Iterator i = classPathEntries.iterator(); i.hasNext();) {
			EntrySource cfs = (EntrySource) i.next();

			JavaClassFile jcf;
			if (null != (jcf = cfs.loadClass(jvmClassName))) {
				// process the loaded JavaClassFile

				log.debug("");
				log.debug("loadClassByNameIntern: '" + jvmClassName + "'");
				// The class is registered before its supertypes and references are loaded, so a
				// recursive load that refers back to it finds it in loadedClasses instead of
				// loading it again.
				allClasses.add(jcf);
				loadedClasses.put(jcf.getClassName(), jcf);
				// Every class loaded here waits in unresolvedClasses for the member resolution
				// pass in loadClass.
				unresolvedClasses.add(jcf);
				// load the superclass
				if (null != jcf.superClassInfo) {
					String superClassName = jcf.superClassInfo.nameRef.value;
					if (loadedClasses.containsKey(superClassName)) {
						jcf.superClass = (JavaClassFile) loadedClasses.get(superClassName);
					} else {
						log.debug("loadClassByNameIntern: '" + jvmClassName + "' load superclass '" + superClassName + "'");
						// Set before recursing so that, if the supertype is missing, the problem
						// context names the class that referred to it.
						setPendingError(jcf, "Superclass '" + superClassName + "' not found!"); // error context
						jcf.superClass = loadClassInternal(superClassName);
					}
				} // end load superclass

				// load the implemented interfaces recursively
				for (Iterator ir = jcf.elements.iterator(); ir.hasNext();) {
					ClassConstantInfo intRef = (ClassConstantInfo) ir.next();
					String interfaceClassName = intRef.nameRef.value;
					if (loadedClasses.containsKey(interfaceClassName)) {
						jcf.interfaces.add(loadedClasses.get(interfaceClassName));
					} else {
						log.debug("loadClassByNameIntern: '" + jvmClassName + "' load interface '" + interfaceClassName + "'");
						setPendingError(jcf, "Interface '" + interfaceClassName + "'not found!"); // error context
						jcf.interfaces.add(loadClassInternal(interfaceClassName));
					}
				} // end load interfaces

				// add referenced classes of classes without flag 1
				if ((Modifier.PUBLIC & jcf.accessFlags) <= 0) {
					log.debug("loadClassByNameIntern: '" + jvmClassName + "' search references...");
					ConstantPool cp = jcf.constantPool;
					for (Iterator ci = cp.iterator(); ci.hasNext();) {
						Constant c = (Constant) ci.next();
						if (null == c)
							continue;

						switch (c.opcode) {
						case 7: // class constant
							ClassConstantInfo ci2 = (ClassConstantInfo) c;

							String reference = ci2.nameRef.value;
							// For arrays only the element class is loaded: "[[Ljava/lang/String;"
							// gives "java/lang/String". Primitive arrays such as "[I" have no 'L'
							// and are skipped.
							if (reference.startsWith("[")) { // array reference
								int i2 = reference.indexOf('L');
								if (i2 == -1)
									continue;
								reference = reference.substring(i2 + 1, reference.length() - 1);
							}

							if (!loadedClasses.containsKey(reference)) {
								log.debug("loadClassByNameIntern: '" + jvmClassName + "' found ConstantClassInfo to class '"
										+ ci2.nameRef.value + "'");
								recordConstantError(jcf, c, "Class '" + reference + "' not found!"); // error context
								// The result is not kept here; the load itself registers the class
								// for later lookups.
								loadClassInternal(reference);
								if (log.isDebugEnabled()) {
									JavaClassFile test = (JavaClassFile) loadedClasses.get(reference);
									log.debug("loadClassByNameIntern: '" + reference + "' " + test.compileState);
								} // end debug
							} // end load reference
							break;

						case 9: // field reference
						case 10: // method reference
						case 11: // interface method reference
							AbstractRefInfo fi = (AbstractRefInfo) c;
							// Only the owning class is linked here. The field or method itself is
							// looked up in loadClass after loading has finished. Members of an
							// array type are those of java/lang/Object.
							String ownerName = fi.cls.nameRef.value;
							if (ownerName.startsWith("[")) {
								ownerName = "java/lang/Object";
							}
							if (loadedClasses.containsKey(ownerName)) {
								fi.target = (JavaClassFile) loadedClasses.get(ownerName);
							} else {
								log.debug("loadClassByNameIntern: '" + jvmClassName
										+ "' found AbstractReferenceInfo to class '" + fi.cls.nameRef.value + "' --> " + fi);
								recordConstantError(jcf, c, "Class '" + ownerName + "' not found!"); // error context
								fi.target = loadClassInternal(ownerName);
							} // end load reference

							break;
						} // end switch c.tag
					} // end check references
					log.debug("loadClassByNameIntern: '" + jvmClassName + "' references load\n");
				} // end add referenced classes
				return jcf;
			}
		}
		// Reached only when no container has the class. Classes loaded earlier in the same
		// recursion stay registered.
		throw new ClassNotFoundException(jvmClassName);
	}

	/**
	 * Load a classfile from the supported filesets by class name.
	 * @param jvmClassName
	 * @return JavaClassFile
	 */
	public final JavaClassFile loadClass(String jvmClassName)
			throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {
		log.debug("loadClassByName: " + jvmClassName);
		JavaClassFile jcf;

		// A class already in the map is returned without another resolution pass.
		if ((jcf = (JavaClassFile) loadedClasses.get(jvmClassName)) != null) {
			log.debug("loadClassByName: class '" + jvmClassName + "' already loaded!");
			return jcf;
		}
		log.debug("loadClassByName: class '" + jvmClassName + "' not loaded! -> trigger loadClassByNameIntern()");
		// Loading pulls in the whole reachable set first, so targets are set before any member is
		// looked up below.
		jcf = loadClassInternal(jvmClassName);

		// process unresolved classes
		if (!unresolvedClasses.isEmpty()) {

			log.debug("loadClassByName: '" + jvmClassName + "' unresolved classes = " + unresolvedClasses.size() + "");

			for (Iterator i_unres = unresolvedClasses.iterator(); i_unres.hasNext();) {
				JavaClassFile _jcf = (JavaClassFile) i_unres.next();
				log.debug("loadClassByName: '" + jvmClassName + "' resolve class '" + _jcf.getClassName() + "'");

				// Classes with the PUBLIC bit are skipped here, as they were when references were
				// followed.
				if ((Modifier.PUBLIC & _jcf.accessFlags) > 0) {
					continue;
				}

				// only when option flag 2 is given
				if (0 != (this.options & 2)) {
					tracer.processMethod(_jcf);
				}

				ConstantPool cp = _jcf.constantPool;

				for (Iterator ci = cp.iterator(); ci.hasNext();) {
					Constant c = (Constant) ci.next();
					if (null == c)
						continue;
					switch (c.opcode) {

					case 9: // field reference
						FieldRefEntry fri = (FieldRefEntry) c;

						// A non-null fieldInfo marks an entry resolved by an earlier pass.
						if (fri.fieldInfo != null) {
							// field entry already resolved
							break;
						}
						// field entry not yet resolved
						if (fri.target == null) {
							// Each failure records the class and constant before throwing, so
							// getLinkerProblems can point at the instructions that use it.
							String errMsg = BctResources.getMessage("linker.classespool.unresolved.class");
							errMsg += " (class='" + fri.cls.nameRef.value + "')";
							recordConstantError(_jcf, c, errMsg); // error context
							throw new LinkException(errMsg);
						}

						// resolve the field
						JavaClassFile refJcf = fri.target.hasField(fri.nameAndType.name.value,
								fri.nameAndType.descriptor.value, true);
						if (refJcf == null) {
							String errMsg = BctResources.getMessage("linker.unresolved.field.reference");
							errMsg += " (class='" + fri.target.getClassName() + "' field='" + fri.nameAndType.name.value
									+ fri.nameAndType.descriptor.value + "')";
							recordConstantError(_jcf, c, errMsg); // error context
							throw new LinkException(errMsg);
						}
						fri.fieldInfo = refJcf.fields
								.findField(fri.nameAndType.name.value, fri.nameAndType.descriptor.value);

						break;
					case 10: // method reference
						MethodRefConstant mri = (MethodRefConstant) c;

						if (mri.resolvedClass != null) {
							// method entry already resolved
							break;
						}
						// method entry not yet resolved
						if (mri.target == null) {
							String errMsg = BctResources.getMessage("linker.classespool.unresolved.class");
							errMsg += " (class='" + mri.cls.nameRef.value + "')";
							recordConstantError(_jcf, c, errMsg); // error context
							throw new LinkException(errMsg);
						}

						// resolve the method
						refJcf = mri.target.hasMethod(mri.nameAndType.name.value,
								mri.nameAndType.descriptor.value, false);
						if (refJcf == null) {
							// A method missing from an abstract target gets a synthetic public
							// abstract stub, added to that class's methods. On a concrete target
							// the reference is an error.
							if(Modifier.isAbstract(mri.target.classAccessFlags)){
								// insert a dummy method into the target
								MethodInfo stub = new MethodInfo(
										mri.target,
										ByteCodec.shortToBytes(Modifier.PUBLIC | Modifier.ABSTRACT),
										mri.nameAndType.name,
										mri.nameAndType.descriptor);
								stub.attributes.synthetic = true;
								mri.resolvedClass = stub;
								mri.target.methods.add(stub);
							}else{
								String errMsg = BctResources.getMessage("linker.unresolved.method.reference");
								errMsg += "(class='" + mri.target.getClassName() + "' method='"
										+ mri.nameAndType.name.value + mri.nameAndType.descriptor.value + "')";
								recordConstantError(_jcf, c, errMsg); // error context
								throw new LinkException(errMsg);
							}
						}else{
							
							// resolve the MethodRefEntry
							mri.resolvedClass = refJcf.methods.find(mri.nameAndType.name.value,
									mri.nameAndType.descriptor.value);
							
						}
						

						break;
					case 11: // interface method reference
						InterfaceMethodRefConstant imri = (InterfaceMethodRefConstant) c;
						// A non-null extra marks an interface method entry already resolved.
						if (imri.extra != null) {
							// method entry already resolved
							break;
						}

						if (imri.target == null) {
							String errMsg = BctResources.getMessage("linker.classespool.unresolved.class");
							errMsg += " (class='" + imri.cls.nameRef.value + "')";
							recordConstantError(_jcf, c, errMsg); // error context
							throw new LinkException(errMsg);
						}

						refJcf = imri.target.hasMethod(imri.nameAndType.name.value,
								imri.nameAndType.descriptor.value, true);
						if (refJcf == null) {
							String errMsg = BctResources.getMessage("linker.unresolved.method.reference");
							errMsg += " (class='" + imri.target.getClassName() + "' method='"
									+ imri.nameAndType.name.value + imri.nameAndType.descriptor.value + "')";
							recordConstantError(_jcf, c, errMsg); // error context
							throw new LinkException(errMsg);
						}
						imri.extra = refJcf.methods.find(imri.nameAndType.name.value,
								imri.nameAndType.descriptor.value);
						break;
					}
				}
				log.debug("loadClassByName: '" + jvmClassName + "' resolve class '" + _jcf.getClassName() + "' done... "
						+ _jcf.compileState + "\n");
			}
			// Reached only when every class resolved. A throw leaves this set and the problem
			// context in place, so the failing classes are processed again by the next call that
			// loads a new class, and getLinkerProblems can report the failure.
			unresolvedClasses.clear();
		}
		// Success wipes any context left by the loads above.
		clearProblem(); // clear error context
		return jcf;
	}

	/**
	 * Rebuilds the class map keyed by class name, failing on duplicate names.
	 */
	public final void rehashClasses() {
		// Keys are recomputed from getClassName(), so entries follow names changed since they were
		// stored. A clash throws before the assignment below, leaving the old map in place.
		HashMap tmp = new HashMap();

		for (Iterator i = loadedClasses.values().iterator(); i.hasNext();) {
			JavaClassFile jcf = (JavaClassFile) i.next();
			if (tmp.containsKey(jcf.getClassName())) {
				throw new IllegalStateException(BctResources.getMessage("linker.classespool.duplicate.key")
						+ " (key='" + jcf.getClassName() + "')");
			}
			tmp.put(jcf.getClassName(), jcf);
		}
		loadedClasses = tmp;
	}

	/**
	 * Obtain a JavaClassFile by its name.
	 * @param className
	 * @return JavaClassFile or null if class not in pool.
	 */
	public final JavaClassFile getLoadedClass(String className) {
		return (JavaClassFile) loadedClasses.get(className);
	}

	/**
	 * Get a list of the classes contained in the supported filesets.
	 * @param includePackage When false skip the classes of public class containers.
	 * @return an ArrayList containing the classes.
	 */
	public final List getClassFiles(boolean includePackage) {
		List all = new ArrayList();
		Iterator i = classPathEntries.iterator();
		while (i.hasNext()) {
			EntrySource cfs = (EntrySource) i.next();
			// Public containers contribute only when includePackage is true.
			if (includePackage || !cfs.isPublic()) {
				all.addAll(cfs.getClasses());
			}
		}
		return all;
	}

	/**
	 * Return a single loaded class that contains a main method.
	 * @return a JavaClassFile that contains a suitable main method,
	 *         null if none found, the first class encountered that contains a main method.
	 */
	public final JavaClassFile findCandidateClass() {

		// allClasses is a HashSet, so "first" means first in hash iteration order, not load order.
		// With several candidates the choice is arbitrary.
		for (Iterator i = allClasses.iterator(); i.hasNext();) {
			JavaClassFile jcf = (JavaClassFile) i.next();
			if ((jcf.accessFlags & Modifier.PUBLIC) > 0) {
				continue; // skip class files from public classes
			}
			if (jcf.isMainClass()) {
				return jcf;
			}
		}
		return null;
	}

	/**
	 * Return a list of classes that contain a main method.
	 * @return a list of JavaClassFile's that contain a suitable main method.
	 */
	public final List listCandidateClasses() {
		List lcc = new ArrayList();
		// Same filter as findCandidateClass; the order follows the HashSet, not load order.
		for (Iterator i = allClasses.iterator(); i.hasNext();) {
			JavaClassFile jcf = (JavaClassFile) i.next();
			if ((jcf.accessFlags & Modifier.PUBLIC) > 0) {
				continue; // skip class files from public classes
			}
			if (jcf.isMainClass()) {
				lcc.add(jcf);
			}
		}
		return lcc;
	}

	public final JavaClassFile loadClassWith(String name, AbstractFilter jff)
			throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {
		JavaClassFile jcf = jff.find(this, name);
		return jcf;
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Load a resource from the supported filesets.
	 * @param resourceName the resource name.
	 * @return the resource file object.
	 * @throws FileNotFoundException if no fileset contains the resource.
	 */
	public final ResourceFile getResource(String resourceName) throws IOException {
		// check if the resource has already been loaded
		ResourceFile res = (ResourceFile) resourceCache.get(resourceName);
		if (res != null) {
			// return cached resources
			return res;
		}

		// The first container holding the resource wins.
		Iterator i = classPathEntries.iterator();
		while (i.hasNext()) {
			EntrySource cfs = (EntrySource) i.next();
			if ((res = cfs.readResource(resourceName)) == null) {
				continue; // resource not found in this fileset
			}
			if (cfs.isPublic()) {
				// The flag is set on the object that gets cached, so every later lookup returns it
				// with the flag.
				res.addFlags(1); // public flag
			}
			break; // resource found in this fileset
		}
		// if the resource has not been found in one of the filesets
		if (res == null) {
			// Misses are not cached, so a repeated miss searches all containers again.
			throw new FileNotFoundException(resourceName);
		}

		// otherwise cache the resource
		resourceCache.put(resourceName, res);
		return res;
	}

	/**
	 * Add a resource file to the resource cache of this pool.
	 */
	public final void putResource(ResourceFile resourceFile) {
		// Replaces any cached resource with the same name, including one found by getResource.
		resourceCache.put(resourceFile.name, resourceFile);
	}

	/**
	 * Remove a resource from the resource cache of this pool.
	 * @param resourceName
	 */
	public final void removeResource(String resourceName) {
		resourceCache.remove(resourceName);
	}

	/**
	 * Return a list of all resource currently loaded into the resource cache.
	 */
	public final List listResources() {
		ArrayList entries = new ArrayList();
		entries.addAll(resourceCache.values());
		return entries;
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Sets up the information for an error.
	 * @param errClass the JavaClassFile object that triggered the error.
	 * @param msg the error message.
	 */
	public final void setError(JavaClassFile errClass, String msg) {
		this.errorClass = errClass;
		this.errorMessage = msg;
	}

	public final void removeClass(JavaClassFile cf) {
		if (cf == null)
			throw new NullPointerException();

		// Membership is checked first. After that the pool drops the class before asking the
		// containers, so the exception below leaves it already removed from allClasses and
		// loadedClasses.
		if (!allClasses.contains(cf)) {
			throw new IllegalStateException(BctResources.getMessage("linker.classespool.class.not.exist")
					+ " (class='" + cf.getClassName() + "')");
		}

		// first remove all loaded references
		allClasses.remove(cf);
		loadedClasses.remove(cf.getClassName());

		int deleted = 0;
		// Every container is asked, so a class held by several is removed from all of them.
		for (Iterator i = classPathEntries.iterator(); i.hasNext();) {
			EntrySource cfs = (EntrySource) i.next();
			if (cfs.removeClass(cf)) {
				deleted++;
			}
		}

		if (deleted == 0) {
			throw new IllegalStateException(BctResources.getMessage("linker.classespool.class.not.in.fileset")
					+ " (class='" + cf.getClassName() + "')");
		}
	}

	// ---------------- problem handling

	private void clearProblem() {
		this.problemClass = null;
		this.problemMessage = null;
		this.problemConstant = null;
		this.problemInstructions = null;
	}

	/**
	 * Clears any constant and instructions so a new pending error does not inherit an older cause.
	 */
	private void setPendingError(JavaClassFile jcf, String errMsg) {
		this.problemClass = jcf;
		this.problemMessage = errMsg;
		this.problemConstant = null;
		this.problemInstructions = null;
	}

	private void recordConstantError(JavaClassFile jcf, Constant causeConstant, String errMsg) {
		this.problemClass = jcf;
		this.problemMessage = errMsg;
		this.problemConstant = causeConstant;
		this.problemInstructions = null;
	}

	public final void recordInstructionError(JavaClassFile jcf, Bytecode causeInstruction, String errMsg) {
		this.problemClass = jcf;
		this.problemMessage = errMsg;
		this.problemConstant = null;
		// Instructions accumulate across calls until another set or clear call resets the list, so
		// several causes of one problem are all reported.
		if (problemInstructions == null) {
			problemInstructions = new ArrayList();
		}
		problemInstructions.add(causeInstruction);
	}

	/**
	 * Builds the linker problems for the recorded error: one per instruction that refers to the
	 * problem constant or was recorded as cause, or a single problem without position.
	 * 
	 * @return list of LinkerProblem
	 */
	public final ArrayList getLinkerProblems() {
		ArrayList result = new ArrayList();
		String msg = BctResources.getMessage("linker.error") + " " + problemMessage;

		// Without a class or any recorded cause, a single problem without file or position is
		// returned.
		if ((problemClass == null) || (problemConstant == null && problemInstructions == null)) {
			result.add(new LinkerProblem(msg, null, null));
			return result;
		}

		for (Iterator i = problemClass.methods.iterator(); i.hasNext();) {
			MethodInfo mi = (MethodInfo) i.next();
			CodeAttribute ca = (CodeAttribute) mi.context.getAttributeByName("Code"); // retrieve the Code attribute
			if (ca == null)
				continue; // no Code attribute

			Code code = ca.constants;
			if (code == null)
				continue; // no code listing

			for (Iterator ii = code.iterator(); ii.hasNext();) {
				Bytecode ci = (Bytecode) ii.next();
				// Instructions that reference a constant count only when it is the problem
				// constant, compared by identity. Other instructions count only when recorded.
				if ((null != problemInstructions && problemInstructions.contains(ci))
						|| ci instanceof PoolIndexInstruction) {
					if (!(ci instanceof PoolIndexInstruction)
							|| ((PoolIndexInstruction) ci).value == problemConstant) {

						LineNumberTableAttribute vrt = (LineNumberTableAttribute) ca.attributes
								.getAttributeByName("LineNumberTable");
						String className = problemClass.getClassName();
						String methodName = mi.getName() + mi.getDescriptor();
						// -1 stands when the Code attribute has no LineNumberTable.
						int lineNumber = -1;
						if (vrt != null) {
							lineNumber = vrt.findLine(ci.index);
						}

						ErrorPosition ep = new ErrorPosition(lineNumber, className, methodName);
						// One problem per matching instruction. The list can be empty when no code
						// matches.
						result.add(new LinkerProblem(msg, new File(problemClass.className), ep));
					}
				}
			}
		}
		return result;
	}

	public final void dumpClasses(boolean withPackage) {
		System.out.println("ClassesPool.dumpClasses(): size=" + getClassFiles(withPackage).size());
		for (Iterator i = getClassFiles(withPackage).iterator(); i.hasNext();) {
			JavaClassFile jcf = (JavaClassFile) i.next();
			// "-" marks classes with the PUBLIC bit, "+" the others.
			boolean isImpl = (Modifier.PUBLIC & jcf.accessFlags) > 0;
			boolean isIf = Modifier.isInterface(jcf.classAccessFlags);

			System.out.println("  "
					+ (isImpl ? "-" : "+") + " " + jcf.getClassName() + " "
					+ (isIf ? "(Interface)" : "")
					+ jcf.compileState);
		}
	}

}

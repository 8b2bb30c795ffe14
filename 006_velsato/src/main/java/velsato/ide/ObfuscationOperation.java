package velsato.ide;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This action is intended for obfuscating of class files.
 * 
 */
public final class ObfuscationOperation
implements ActionHandler {

	private static final Log LOG = LogFactory.getLog(
			"velsato.tools.linker.smart.operation.obfuscating.Obfuscating");

	private ClassesPool classesPool;
	private MethodClassRelationships hierarchy;
	private NameMapping mapping;

	private String packagePrefix = null;

	/**
	 * classChooser must not be null; a null packagePrefix means no prefix.
	 */
	public ObfuscationOperation(ClassesPool classChooser, String packagePrefix) {
		if (classChooser == null) {
			throw new NullPointerException();
		}

		classesPool = classChooser;
		setPackagePrefix(packagePrefix);
	}


	/**
	 * Replaces class names in a field or method descriptor via map (old internal name to new).
	 * Primitive and unmapped types keep their text, e.g. with a/B mapped to x/C, "[La/B;" becomes
	 * "[Lx/C;".
	 */
	private static String remapDescriptor(HashMap map, String descriptor) {
		// A ')' marks a method descriptor.
		if (descriptor.indexOf(')') >= 0) {
			//Method-Descriptors ist komplizierter - wir müssen auf jeden Fall
			//die Parameter splitten und einzeln durchgehen
			String[] parts = ByteCodec.splitDescriptor(descriptor);
			// parts[0] is the return type and parts[1..] are the parameters, as the reassembly
			// below shows; "(La/B;I)V" becomes "(Lx/C;I)V".
			for (int p = 0; p < parts.length; p++) {
				String part = parts[p];
				int arrayDimension = 0;

				// Leading '[' are stripped and counted so that only the element type is looked up;
				// they are restored afterwards.
				while (part != null && part.charAt(0) == '[') {
					part = part.substring(1);
					arrayDimension++;
				}

				if (part != null && part.charAt(0) == 'L') {
					// Drops the leading 'L' and the trailing ';' to get the internal name.
					String objectType = part.substring(1, part.length() - 1);
					String translatedName = (String) map.get(objectType);
					if (translatedName != null) {
						part = "L" + translatedName + ";";

						//Array-Dimension zurückbauen
						for (int i = 0; i < arrayDimension; i++) {
							part = "[" + part;
						}
						parts[p] = part;
					}
				}
			}

			//Descriptor zusammensetzen
			String result = "(";
			// Parameters go inside the parentheses, and the return type parts[0] follows ')'.
			for (int i = 1; i < parts.length; i++) {
				result += parts[i];
			}
			result = result + ")" + parts[0];

			return result;
		}
		else {
			String part = descriptor;
			int arrayDimension = 0;

			//Array-Dimension "ausbauen"
			while (part != null && part.charAt(0) == '[') {
				part = part.substring(1);
				arrayDimension++;
			}

			//Objecttyp erkennen
			if (part != null && part.charAt(0) == 'L') {
				String objectType = part.substring(1, part.length() - 1);
				String translatedName = (String) map.get(objectType);
				if (translatedName != null) {
					part = "L" + translatedName + ";";

					//Array-Dimension zurückbauen
					for (int i = 0; i < arrayDimension; i++) {
						part = "[" + part;
					}
					return part;
				}
			}

			//Ein primitiver Typ oder nicht gefunden
			return descriptor;
		}
	}


	/**
	 * Renames classes, then rewrites field and method descriptors, Class.forName string arguments
	 * and name-and-type descriptors, and finally rehashes the pool.
	 */
	private final void renameMembers() {
		ValueCache symbols = classesPool.symbols;

		HashMap mapClassFileToRenamedName = mapping.renames;

		// Filled completely before the loop below renames any class, so its keys are the names
		// that descriptors still contain.
		HashMap mapOriginalNameToRenamedName = new HashMap();
		//alle Klassen in Hilfstabelle eintragen
		for (Iterator i = classesPool.getClassFiles(false).iterator(); i.hasNext();) {
			JavaClassFile jcf = (JavaClassFile) i.next();
			mapOriginalNameToRenamedName.put(jcf.getClassName(),
					mapClassFileToRenamedName.get(jcf));
		}

		for (Iterator classes = classesPool.getClassFiles(false).iterator(); classes.hasNext();) {
			JavaClassFile jclass = (JavaClassFile) classes.next();

			//Typnamen setzen
			String newName = (String) mapClassFileToRenamedName.get(jclass);
			// Classes without a mapping entry keep their name.
			if (newName != null) {
				ClassConstantInfo classInfo = jclass.thisClassInfo;
				classInfo.nameRef = symbols.getUtf8(newName);
			}

			//Feld-Descriptoren setzen
			for (Iterator fields = jclass.fields.iterator(); fields.hasNext();) {
				FieldInfo field = (FieldInfo) fields.next();

				//descriptor setzen, falls nötig
				String descriptor = field.getDescriptor();
				String descriptor2 = remapDescriptor(mapOriginalNameToRenamedName,
						descriptor);
				// The constant pool entry is replaced only when the descriptor actually changed.
				if (!descriptor.equals(descriptor2)) {
					field.descriptorRef = symbols.getUtf8(descriptor2);
				}
			}

			for (Iterator methods = jclass.methods.iterator(); methods.hasNext();) {
				MethodInfo methodInfo = (MethodInfo) methods.next();

				//Methoden-Descriptoren test
				String descriptor = methodInfo.getDescriptor();
				String descriptor2 = remapDescriptor(mapOriginalNameToRenamedName,
						descriptor);
				if (!descriptor.equals(descriptor2)) {
					methodInfo.descriptor = symbols.getUtf8(descriptor2);
				}

				//code-Attribut durchlaufen, um StringInfo-Konstanten zu untersuchen;
				//Objects mit beschreibenden Strings sind z.B. java.lang.Class (dynamisch instanziiert)
				Code code = methodInfo.getCodeAttribute();
				if (code != null) {
					Bytecode ci2 = null;
					for (Iterator items = code.iterator(); items.hasNext();) {
						// Only an argument loaded by the instruction directly before the
						// invokestatic is examined.
						Bytecode previous = ci2;
						ci2 = (Bytecode) items.next();
						switch (ci2.type) {

						case 184: // invokestatic
							PoolIndexInstruction op = (PoolIndexInstruction) ci2;
							AbstractRefInfo aRefInfo = (AbstractRefInfo) op.value;

							if (aRefInfo.cls.nameRef.value.equals("java/lang/Class") &&
									aRefInfo.nameAndType.name.value.equals("forName") &&
									aRefInfo.nameAndType.descriptor.value.equals("(Ljava/lang/String;)Ljava/lang/Class;")) {
								//Typ java.lang.Class: nun string-Parameter an Klassennamen anpassen

								//Class.forName(...) repräsentiert wohl das dynamische Laden einer Klasse.
								//Problem: Solche Aufrufe können nur dann entdeckt werden, wenn der String hard-coded ist:
								//Class.forName("java.util.HashMap")
								if(previous instanceof PoolIndexInstruction) {
									PoolIndexInstruction op2 = (PoolIndexInstruction) previous;
									Constant value = op2.value;
									if (value instanceof StringInfoConstant) {
										StringInfoConstant siConst = (StringInfoConstant) value;
										// Dotted Java names are looked up in slash form and
										// converted back, e.g. "a.B" to "a/B", mapped "x/C" to
										// "x.C".
										String alteBezeichnung = siConst.utf8Constant.value.replace('.', '/');

										String neueBezeichnung = (String) mapOriginalNameToRenamedName.get(alteBezeichnung);
										if (neueBezeichnung != null) {
											LOG.warn("Dynamic instantiation of Class found!");
											neueBezeichnung = neueBezeichnung.replace('/', '.');

											LOG.warn("  StringInfo-Entry is being manipulated: " +
													siConst+" => "+neueBezeichnung);

											op2.value = symbols.getClassInfo(neueBezeichnung);
										}
									}
								}
							}
							break;

						}
					}
				}
			}
		}

		//FieldRefs anpassen
		Collection fieldRefs = symbols.fieldRefs();
		for (Iterator iter = fieldRefs.iterator(); iter.hasNext(); ) {
			ConstantNameAndType cnat = (ConstantNameAndType) iter.next();

			//descriptor setzen, falls nötig
			String descriptor = cnat.descriptor.value;
			String descriptor2 = remapDescriptor(mapOriginalNameToRenamedName,
					descriptor);
			if (!descriptor.equals(descriptor2)) {
				cnat.descriptor = symbols.getUtf8(descriptor2);
			}
		}

		// Class names changed, so the pool's class index is rebuilt.
		classesPool.rehashClasses();
	}


	/**
	 * Collects, for each synthetic rule, the matching methods of its classes, renames them to
	 * rule.signature, then refreshes name-and-type entries of refs with a resolved method.
	 */
	private final void renameMethods() {
		ValueCache symbols = classesPool.symbols;

		HashSet allSynthetics = new HashSet();
		for (Iterator iter = hierarchy.methodRules.iterator(); iter.hasNext(); ) {
			MemberInfo rule = (MemberInfo) iter.next();
			String currentName = rule.name;
			String methodDescriptor = rule.descriptor;

			// Only synthetic rules rename, and each must carry its new name in signature.
			if (!rule.isSynthetic)
				continue;
			String renameAs = rule.signature;
			if (renameAs == null)
				throw new NullPointerException();

			//alle Methoden für Regel suchen
			for (Iterator s = rule.interfaces.iterator(); s.hasNext();) {
				JavaClassFile clazz = (JavaClassFile) s.next();

				// Classes with flag 0x0001 (public in the class file format) are skipped, so their
				// methods keep their names.
				if ((clazz.accessFlags & 1)>0) {
					continue;
				}

				MethodInfo method = clazz.methods.find(currentName,
						methodDescriptor);
				// A method is attached to the first rule that finds it and to no other.
				if (method != null && !allSynthetics.contains(method)) {
					allSynthetics.add(method);
					rule.attributes.add(method);
				}
			}
		}

		// Renaming waits until every rule has collected, because find() looks methods up by their
		// current name.
		for (Iterator iter = hierarchy.methodRules.iterator(); iter.hasNext(); ) {
			MemberInfo rule = (MemberInfo) iter.next();

			String renameAs = rule.signature;
			for (Iterator iter2 = rule.attributes.iterator(); iter2.hasNext(); ) {
				MethodInfo method = (MethodInfo) iter2.next();
				method.name = symbols.getUtf8(renameAs);
			}
		}

		//code-attribute auf MethodRefs durchsuchen
		for (Iterator iter = symbols.fieldRefValues().iterator();
		iter.hasNext(); ) {
			MethodRefConstant mr = (MethodRefConstant) iter.next();
			MethodInfo method = mr.resolvedClass;
			if (method!=null)
				mr.nameAndType = symbols.getNameAndType(method.getName(), method.getDescriptor());
		}

		//interface-code-attribute auf MethodRefs durchsuchen
		for (Iterator iter = symbols.methodRefs().iterator();
		iter.hasNext(); ) {
			InterfaceMethodRefConstant mr = (InterfaceMethodRefConstant) iter.next();
			MethodInfo clazz = mr.extra;
			if (clazz != null)
				mr.nameAndType = symbols.getNameAndType(clazz.getName(), clazz.getDescriptor());
		}
	}


	/**
	 * Same two-pass scheme as renameMethods, applied to fields of classRules.
	 */
	private final void renameFields() {
		ValueCache symbols = classesPool.symbols;

		HashSet allSynthetics = new HashSet();
		for (Iterator iter = hierarchy.classRules.iterator(); iter.hasNext(); ) {
			MemberInfo rule = (MemberInfo) iter.next();
			String currentName = rule.name;
			String fieldDescriptor = rule.descriptor;

			if (!rule.isSynthetic)
				continue;
			String renameAs = rule.signature;
			if (renameAs == null)
				throw new NullPointerException();

			//alle Felder für Regel suchen
			for (Iterator s = rule.interfaces.iterator(); s.hasNext();) {
				JavaClassFile clazz = (JavaClassFile) s.next();

				if ((clazz.accessFlags & 1)>0) {
					continue;
				}

				FieldInfo field = clazz.fields.findField(currentName,
						fieldDescriptor);
				if (field != null && !allSynthetics.contains(field)) {
					allSynthetics.add(field);
					rule.attributes.add(field);
				}
			}
		}

		for (Iterator iter = hierarchy.classRules.iterator(); iter.hasNext(); ) {
			MemberInfo rule = (MemberInfo) iter.next();

			String renameAs = rule.signature;
			for (Iterator iter2 = rule.attributes.iterator(); iter2.hasNext(); ) {
				FieldInfo field = (FieldInfo) iter2.next();
				field.nameRef = symbols.getUtf8(renameAs);
			}
		}

		//interface-code-attribute auf FieldRefs durchsuchen
		for (Iterator iter = symbols.interfaceMethodRefs().iterator();
		iter.hasNext(); ) {
			FieldRefEntry fr = (FieldRefEntry) iter.next();
			FieldInfo clazz = fr.fieldInfo;
			if (clazz != null)
				fr.nameAndType = symbols.getNameAndType(clazz.getName(), clazz.getDescriptor());
		}
	}


	/**
	 * Sets or clears the package prefix.
	 * 
	 * @param prefix The package prefix or <code>null</code> to clear it
	 */
	private void setPackagePrefix(String prefix) {

		// Example: "com.x" becomes "com/x/"; null becomes the empty prefix.
		if (prefix == null) {
			// clear package
			packagePrefix = ""; //$NON-NLS-1$
			return;
		}

		// init variable with the given value
		packagePrefix = prefix;

		// replace all dots
		packagePrefix = packagePrefix.replace('.', '/');

		if (packagePrefix == null) {
			return;
		}

		// ensure a trailing slash
		if (!packagePrefix.endsWith("/")) { //$NON-NLS-1$
			packagePrefix = packagePrefix.concat("/"); //$NON-NLS-1$
		}
		return;
	}


	/**
	 * Copies the package prefix to the mapping of each class file.
	 */
	private void applyPackagePrefix() {

		// An empty prefix leaves the names unchanged.
		if (packagePrefix == null) {
			return;
		}

		HashMap renames = mapping.renames;

		for (Iterator i = renames.keySet().iterator(); i.hasNext();) {
			JavaClassFile classFile = (JavaClassFile) i.next();
			String oldname = (String) renames.get(classFile);
			// Replacing the value of an existing key is not a structural change, so the keySet
			// iterator stays valid; "a" becomes "com/x/a".
			renames.put(classFile, packagePrefix.concat(oldname));
		}
	}



	/**
	 * The hierarchy and mapping are built on the first call and reused. The prefix is applied
	 * to the mapping once, when it is built, and renameMembers runs last.
	 */
	public final void perform()
	throws IOException, NotAClassFileException {

		LOG.info("running: Obfuscation");

		if (hierarchy == null || mapping == null) {
			hierarchy = new MethodClassRelationships(classesPool);
			hierarchy.analyze();

			mapping = new NameMapping(classesPool, hierarchy);
			mapping.build();

			// apply package prefix
			applyPackagePrefix();
		}

		renameMethods();
		renameFields();
		renameMembers();
	}

}

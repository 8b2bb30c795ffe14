package velsato.ide;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Chooses the short names of the obfuscation: one for every class that is neither public nor
 * marked to keep its name, and one for every member rule that may be renamed.
 */
public final class NameMapping {

	/** New internal class name for each renamed {@link JavaClassFile}. */
	public final HashMap renames = new HashMap();

	private final ClassesPool classesPool;

	private final MethodClassRelationships hierarchy;

	public NameMapping(ClassesPool classesPool, MethodClassRelationships hierarchy) {
		this.classesPool = classesPool;
		this.hierarchy = hierarchy;
	}

	public final void build() {
		int count = 0;
		for (Iterator i = classesPool.getClassFiles(false).iterator(); i.hasNext();) {
			JavaClassFile jcf = (JavaClassFile) i.next();
			if ((jcf.accessFlags & 1) == 0 && !jcf.compileState.keepNames)
				renames.put(jcf, shortName(count++));
		}
		nameRules(hierarchy.methodRules);
		nameRules(hierarchy.classRules);
	}

	private static void nameRules(MemberMatchList rules) {
		int count = 0;
		for (Iterator i = rules.iterator(); i.hasNext();) {
			MemberInfo rule = (MemberInfo) i.next();
			if (rule.isSynthetic)
				rule.signature = shortName(count++);
		}
	}

	/**
	 * Returns "a" to "z" for 0 to 25, then "aa", "ab" and so on.
	 */
	static String shortName(int number) {
		String name = "";
		do {
			name = (char) ('a' + number % 26) + name;
			number = number / 26 - 1;
		} while (number >= 0);
		return name;
	}
}

package velsato.ide;

import java.util.ArrayList;
import java.util.List;

/**
 * An obfuscation rule: one field or method name with its descriptor, and the classes that declare
 * it. All members covered by a rule get the same new name.
 */
public final class MemberInfo {

	/** The current member name. */
	public final String name;

	/** The member descriptor. */
	public final String descriptor;

	/** The classes declaring the member. */
	public final List interfaces;

	/** How often the member was found while building the rules. */
	public int accessFlags;

	/** True while every occurrence may be renamed. */
	public boolean isSynthetic;

	/** The new name, set by {@link NameMapping}. */
	public String signature;

	/** The members renamed by this rule. */
	public final List attributes = new ArrayList();

	public MemberInfo(String name, String descriptor, List interfaces, int count, boolean renameCandidate) {
		this.name = name;
		this.descriptor = descriptor;
		this.interfaces = interfaces;
		this.accessFlags = count;
		this.isSynthetic = renameCandidate;
	}
}

package velsato.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Help group a list of structures/members by name.
 */
public final class MemberGroup {

	/**
	 * The name of the member group.
	 */
	public String name;

	/**
	 * The document's members in the group.
	 */
	public List members = new ArrayList();

	public boolean flag = false;

	/**
	 * Construct this helper class from the name of the member group.
	 *
	 * @param name is the name of the member group.
	 */
	public MemberGroup(final String name) {

		super();
		this.name = name;
	}

	/**
	 * Move the list of members into this object. Update the
	 * reference to the owner while proceeding.
	 *
	 * @param aList is the list of members in this group.
	 */
	public final void setMembers(final List aList) {

		// The list is adopted as given, not copied, so later changes to it show here; every
		// element must be a VariableDescriptor and gets this group as owner. Null leaves the group
		// without a list.
		members = aList;
		if (members != null) {
			for (final Iterator i = members.iterator(); i.hasNext(); ) {
				final VariableDescriptor member = (VariableDescriptor)i.next();
				member.owner = this;
			}
		}
	}

	/**
	 * Compare this member group with another member group.
	 * Returns <tt>true</tt> if both groups have the same name
	 * and the same number of members, and the corresponding
	 * members have types of the same name.
	 *
	 * @param object is a potential member group for this one.
	 * @return <code>true</code> if the corresponding members
	 * of both member groups can be considered identical.
	 */
	@Override
	public final boolean equals(final Object object) {
		// Members are compared by position and only by type name, so the same types in another
		// order make the groups unequal.
		if (object == this) {
			return true;
		}
		if (object instanceof MemberGroup) {
			final MemberGroup memberGroup = (MemberGroup)object;

			if (name.equals(memberGroup.name)) {
				final int size = members.size();
				if (size == memberGroup.members.size()) {
					for (int i = 0; i < size; i++) {
						if (!((VariableDescriptor)members.get(i)).dataType.getName()
								.equals(((VariableDescriptor)memberGroup.members.get(i)).dataType.getName())) {
							return false;
						}
					}
					return true;
				}
			}
		}
		return false;
	}
}

package velsato.ide;

import java.util.ArrayList;
import java.util.List;

/**
 * A named entry holding a list of members and its owning component.
 */
public final class ProjectEntry {
	/** The entry name. */
	public String name;

	/** The list of members. */
	public List items;

	/** The component owning this entry. */
	public LayoutComponent owner;

	/** Creates a new entry. */
	public ProjectEntry(LayoutComponent owner, Signature id) {
		// The entry starts with no members; callers fill items directly.
		this.items = new ArrayList();

		this.name = id.name;
		name.equals(owner.getName());

		this.owner = owner;
	}

	/**
	 * Entries are equal when the names match and the members have the same type ids in the same
	 * order. The owner is not compared, and every member must be a MemberInfo2.
	 */
	@Override
	public boolean equals(Object o) {
		// check if this is an instance of the given object
		if (o == this) {
			return true;
		} else if (o instanceof ProjectEntry) {
			ProjectEntry ei = (ProjectEntry) o;

			// check the name and the number of entries
			if ((name.equals(ei.name)) && (items.size() == ei.items.size())) {
				for (int i = 0; i < items.size(); i++) {
					// compare the type ids of the members
					String id1 = ((MemberInfo2) items.get(i)).typeInfo.getID();
					String id2 = ((MemberInfo2) ei.items.get(i)).typeInfo.getID();
					if (!id1.equals(id2)) {
						return false;
					}
				}
				return true;
			}

		}
		return false;
	}

	/**
	 * Hashes the name and the type ids of the members, matching equals.
	 */
	@Override
	public int hashCode() {
		int h = name.hashCode();
		for (int i = 0; i < items.size(); i++) {
			h = 31 * h + ((MemberInfo2) items.get(i)).typeInfo.getID().hashCode();
		}
		return h;
	}
}

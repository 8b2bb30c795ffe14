package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named group of properties.
 * 
 */
public final class NamedGroup {

	/**
	 * The group's name.
	 * 
	 */
	private String name;


	/**
	 * The group's members.
	 * 
	 */
	private List children = new ArrayList();


	/**
	 * Sole constructor.
	 * 
	 * @param name A group name.
	 */
	public NamedGroup(String name) {
		this.name = name;
	}
	
	
	/**
	 * Sets the group's children and updates their parent fields.
	 * 
	 * @param newChildren A list of {@link GroupMember} objects.
	 */
	public final void setChildren(List newChildren) {
		// The list is stored as given, not copied. Every element must be a GroupMember, and each
		// one gets this group as its parent.
		this.children = newChildren;
		
		if (children != null) {
			Iterator listIterator = children.iterator();
			
			while (listIterator.hasNext()) {
				GroupMember member = (GroupMember) listIterator.next();
				member.group = this;
			}
		}
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (other instanceof NamedGroup) {
			NamedGroup otherGroup = (NamedGroup) other;
			
			// Groups match when names are equal and the children hold equal property values in the
			// same order. The name must not be null here.
			if (name.equals(otherGroup.name)) {
				int childrenCount = children.size();
				
				if (childrenCount != otherGroup.children.size()) {
					return false;
				}
				for (int i = 0; i < childrenCount; i++) {
					PublicProperty thisChild = ((GroupMember) children.get(i)).property;
					PublicProperty otherChild = ((GroupMember) otherGroup.children.get(i)).property;

					if (!thisChild.getValue().equals(otherChild.getValue())) {
						return false;
					}
				}
			} else {
				return false;
			}
			return true;
			
		} else {
			return false;
		}
	}
}

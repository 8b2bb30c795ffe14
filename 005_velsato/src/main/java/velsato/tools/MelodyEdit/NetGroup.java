/*
 * Collects LibraryEntry members that are unique by title, together with a list of (node name, pin
 * name) links. Every member that is added also goes into pins. Only pins can shrink. absorb merges
 * another group's links and pins into this one.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NetGroup {

	public List members;
	public List pins; // actors which shall be added as dependencies
	private List links;

	public NetGroup() {
		members = new ArrayList();
		pins = new ArrayList();
		links = new ArrayList();
	}
	
	/**
	 * An entry whose title is already among the members is ignored. Otherwise it is appended to
	 * both lists, so pins starts as a copy of members.
	 */
	public final void addMember(LibraryEntry member) {
		if (!containsName(member.title)) {
			members.add(member);
			pins.add(member);
		}
	}
	
	public final boolean containsName(String name) {
		Iterator iter = members.iterator();
		while(iter.hasNext()) {
			LibraryEntry entry = (LibraryEntry) iter.next();
			if (name.equals(entry.title))
				return true;
		}
		return false;
	}

	public final LibraryEntry findMember(String name) {
		Iterator iter = members.iterator();
		while(iter.hasNext()) {
			LibraryEntry entry = (LibraryEntry) iter.next();
			if (name.equals(entry.title))
				return entry;
		}
		return null;		
	}
	
	/**
	 * Removes only the first pin with this title. members keeps the entry, so containsName and
	 * findMember still find it. The method returns right after the removal, so the iterator is not
	 * advanced once the list has changed.
	 */
	public final void removeMember(String name) {
		Iterator iter = pins.iterator();
		while(iter.hasNext()) {
			LibraryEntry entry = (LibraryEntry) iter.next();
			if (name.equals(entry.title)) {
				pins.remove(entry);
				return;
			}
		}
	}
	
	public final int linkCount() {
		return links.size();
	}
	
	/**
	 * Links keep their insertion order, and duplicates are allowed.
	 */
	public final void addLink(String a, String b) {
		links.add(new String[] { a, b });
	}

	public final String[] getLink(int index) {
		return (String[]) links.get(index);
	}
	
	/**
	 * Links are appended in order. Pins go through addMember, so titles already among the members
	 * are skipped. For example, members {A} absorbing pins {A,B} adds only B.
	 */
	public final void absorb(NetGroup group) {
		for (int i = 0; i < group.linkCount(); i++) {
			String[] values = group.getLink(i);
			addLink(values[0], values[1]);
		}
		Iterator iter = group.pins.iterator();
		while(iter.hasNext()) {
			LibraryEntry entry = (LibraryEntry) iter.next();
			addMember(entry);
		}
	}
}

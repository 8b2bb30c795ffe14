/*
 * A raw list of FieldInfo objects with two lookups: one by object equality and one by name and
 * descriptor.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;

public final class FieldList extends ArrayList {
	private static final long serialVersionUID = 8970392472195973438L;

	public final int indexOfField(FieldInfo f) {
		int pos;
		// A missing field throws an Error rather than returning -1, so callers must only ask for
		// fields that are present.
		if ((pos = indexOf(f)) >= 0)
			return pos;
		else
			throw new Error("Feld-Element " + f
					+ " existiert nicht in dieser Liste!");
	}

	public final FieldInfo findField(String nm, String desc) {
		FieldInfo f;
		// Linear scan in which the first field matching both name and descriptor wins, and null
		// means no match.
		for (Iterator i = iterator(); i.hasNext();) {
			if ((f = (FieldInfo) i.next()).getName().equals(nm)
					&& f.getDescriptor().equals(desc))
				return f;
		}
		return null;
	}
}

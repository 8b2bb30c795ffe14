/*
 * Range node. toString prefers name and otherwise gives min..max, for example "1..5" for min 1 and
 * max 5.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class Range extends XMLNode implements PropertyAcceptable {

	public String name;

	public String min;

	public String max;

	public String toString() {
		if (name == null) {
			return min + ".." + max;
		} else {
			return name;
		}
	}
}

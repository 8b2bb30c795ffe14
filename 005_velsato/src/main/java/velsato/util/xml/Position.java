/*
 * Position node holding x and y as text. getX and getY parse them and return 0 when a value is
 * missing or unparseable.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class Position extends XMLNode implements SimulationAcceptable {

	public String x;

	public String y;

	public int getX() {
		if (x != null) {
			try {
				return Integer.parseInt(x);
			} catch (NumberFormatException e) {
				// An absent or malformed coordinate therefore reads the same as an explicit "0".
				return 0;
			}
		} else {
			return 0;
		}
	}

	public int getY() {
		if (y != null) {
			try {
				return Integer.parseInt(y);
			} catch (NumberFormatException e) {
				return 0;
			}
		} else {
			return 0;
		}
	}
}

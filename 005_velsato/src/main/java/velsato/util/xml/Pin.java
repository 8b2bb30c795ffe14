/*
 * Pin data read as strings from XML. The getters turn these strings into numbers and the constant
 * codes below, falling back to defaults instead of failing on missing or unparseable values.
 */
package velsato.util.xml;

public class Pin extends Rectangle implements SimulationAcceptable {

	public final static int POWER = 0;
	public final static int INPUT = 1;
	public final static int OUTPUT = 2;
	public final static int BIDIRECTIONAL = 3;

	/**
	 * Orientation codes are distinct powers of two from 4 to 32, so none collides with the type
	 * codes 0 to 3.
	 */
	public final static int TOP = 4;
	public final static int BOTTOM = 8;
	public final static int LEFT = 16;
	public final static int RIGHT = 32;

	public String number;

	public String channel;

	public String type;

	public String orientation;

	public int getNumber() {
		if (number != null) {
			try {
				return Integer.parseInt(number);
			} catch (NumberFormatException e) {
				// Integer.MIN_VALUE marks a missing or unparseable number: "7" gives 7, but "7a"
				// gives MIN_VALUE.
				return Integer.MIN_VALUE;
			}
		} else {
			return Integer.MIN_VALUE;
		}
	}

	public int getChannel() {
		if (channel != null) {
			try {
				return Integer.parseInt(channel);
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public int getType() {
		if (type != null) {
			// Matching is case-insensitive, so "input" gives INPUT, but spaces are not trimmed, so
			// " input" falls through to BIDIRECTIONAL.
			if (type.toUpperCase().equals("POWER")) {
				return POWER;
			}
			if (type.toUpperCase().equals("INPUT")) {
				return INPUT;
			}
			if (type.toUpperCase().equals("OUTPUT")) {
				return OUTPUT;
			}
			return BIDIRECTIONAL;
		} else {
			return BIDIRECTIONAL;
		}
	}

	public String getTypeAsString() {
		if (type != null) {
			return type.toUpperCase();
		} else {
			return "BIDIRECTIONAL";
		}
	}

	public int getOrientation() {
		if (orientation != null) {
			if (orientation.toUpperCase().equals("TOP")) {
				return TOP;
			}
			if (orientation.toUpperCase().equals("BOTTOM")) {
				return BOTTOM;
			}
			if (orientation.toUpperCase().equals("RIGHT")) {
				return RIGHT;
			}
			return LEFT;
		} else {
			return LEFT;
		}
	}
}

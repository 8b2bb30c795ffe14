package velsato.util.profile.deprecated.xml;

public class KeyboardDevice extends SimulationDevice {

	private static final long serialVersionUID = 1L;

	public String keymap;

	public char[] getKeymap() {
		if (keymap != null) {
			char[] chars = new char[(keymap.length() + 1) / 2];
			int counter = 0;

			// Keeps characters at even indices: "a1b2" yields {a, b}, an array of length
			// (4+1)/2.
			for (int i = 0; i < keymap.length(); i = i + 2) {
				chars[counter] = keymap.charAt(i);
				counter++;
			}

			return chars;
		} else {
			return new char[0];
		}
	}
}

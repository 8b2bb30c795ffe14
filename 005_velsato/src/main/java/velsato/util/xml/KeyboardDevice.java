package velsato.util.xml;

public class KeyboardDevice extends SimulationDevice {

	public java.lang.String keymap;

	/**
	 * A null keymap yields an empty array, never null.
	 */
	public char[] getKeymap() {
		if (keymap != null) {
			// every second character of the keymap string is a key
			char[] keys = new char[(keymap.length() + 1) / 2];
			for (int i = 0, k = 0; i < keymap.length(); i += 2, k++) {
				keys[k] = keymap.charAt(i);
			}
			return keys;
		} else {
			return new char[0];
		}
	}
}

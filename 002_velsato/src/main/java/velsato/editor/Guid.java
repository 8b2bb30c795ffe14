package velsato.editor;

import java.util.UUID;

/**
 * Globally unique id derived from a text, such as a home directory path: the same text always
 * gives the same id. Its string form is the usual 36 characters, e.g.
 * "3f2504e0-4f89-31d3-9a0c-0305e82c3301", and serves as a preferences node name.
 */
public final class Guid {

	private final UUID uuid;

	public Guid(String text) {
		uuid = UUID.nameUUIDFromBytes(text.getBytes());
	}

	public String toGuidString() {
		return uuid.toString();
	}

	/**
	 * Tells whether the text has the string form of a Guid (8-4-4-4-12 lower case hex digits).
	 */
	public static boolean isGuid(String text) {
		return text != null
				&& text.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
	}
}

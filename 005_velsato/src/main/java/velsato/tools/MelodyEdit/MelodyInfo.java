package velsato.tools.MelodyEdit;

/**
 * Stores identifying information about a melody.
 * 
 */
public final class MelodyInfo {
	
	/**
	 * The (unique) ID of the melody.
	 * 
	 */
	public String id;
	
	/**
	 * The melody's human readable title.
	 * 
	 */
	private String title;
	
	/**
	 * The melody's author.
	 * 
	 */
	private String author;
	
	/**
	 * The melody's long description or explanation.
	 * 
	 */
	private String description;
	
	/**
	 * The melody's version.
	 * 
	 */
	private String version;
	
	/**
	 * Additional attributes are stored here.
	 * 
	 */
	private LocalizedStringMap attributes;


	/**
	 * Public constructor.
	 * 
	 */
	public MelodyInfo() {
		this.attributes = new LocalizedStringMap();
	}

	
	@Override
	public final boolean equals(Object obj) {		
		if (obj == this) {
			return true;
		} else if (obj instanceof MelodyInfo) {
			MelodyInfo other = (MelodyInfo) obj;
			// Text fields treat null and "" as equal. This side's attributes must be non-null, and
			// they must match the other's by equals or identity.
			if (equalsNullable(this.id, other.id)
					&& equalsNullable(this.title, other.title)
					&& equalsNullable(this.author, other.author)
					&& equalsNullable(this.description, other.description)
					&& equalsNullable(this.version, other.version)
					&& this.attributes != null) {					
				if (this.attributes.equals(other.attributes)
						|| this.attributes == other.attributes) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public final int hashCode() {
		// Null and the empty string both hash to 0, matching equals.
		int h = 17;
		h = 31 * h + (this.id == null ? 0 : this.id.hashCode());
		h = 31 * h + (this.title == null ? 0 : this.title.hashCode());
		h = 31 * h + (this.author == null ? 0 : this.author.hashCode());
		h = 31 * h + (this.description == null ? 0 : this.description.hashCode());
		h = 31 * h + (this.version == null ? 0 : this.version.hashCode());
		return h;
	}
	
	/**
	 * Checks two nullable strings for equality; {@code null} and the empty
	 * string are treated as equal.
	 * 
	 * @param s1 The first string.
	 * @param s2 The second string.
	 * 
	 * @return Whether both strings are equal.
	 */
	private static boolean equalsNullable(String s1, String s2) {
		// For example, (null, "") and ("", null) are equal, while (null, "a") is not. Two non-null
		// strings are compared with equals.
		if (s1 != null && s2 != null) {
			return s1.equals(s2);
		} else {
			int length1 = s1 == null ? 0 : s1.length();
			int length2 = s2 == null ? 0 : s2.length();
			
			// A zero first length with equal lengths means both strings are null or empty.
			if (length1 == 0 && length1 == length2) {
				return true;
			} else {
				return false;
			}
		}
	}
}

package velsato.editor;

/**
 * Converts string to valid Java Identifiers.
 */
public final class JavaIdentifierConverter {

	/**
	 * Converts a string to a Java identifier.
	 * 
	 * Umlauts are expanded in standard form (i.e. ü --> ue).
	 * Whitespace and dash characters are removed and the following character is
	 * capitalized; at the start of the string such a character is replaced by _.
	 * A leading digit is prefixed by _, every other character that is not allowed
	 * in a Java identifier is replaced by X. The first letter is capitalized.
	 * 
	 * @param string	a String to be converted to Java identifier.
	 * @return the converted Java identifier
	 */
	public static String toJavaIdentifier(String string) {
		return capitalizeFirst(sanitize(string));
	}
	
	
	/**
	 * Capitalizes a String lower case first letter.
	 * No other character is affected.
	 * 
	 * @param string	String to be capitalized
	 * @return capitalized String or original String, if its first char 
	 * 		was not a lower case letter.
	 */
	private static String capitalizeFirst(String string) {
		char first = 0x0;
		if (string.length() > 0 && Character.isLowerCase(first = string.charAt(0))) {
			return string.substring(0, 1).toUpperCase().concat(string.substring(1));
		} else {
			return string;
		}
	}
	
	
	/**
	 * Sanitizes a string to a Java identifier.
	 * 
	 * Umlauts are expanded, whitespace and dash characters are removed with the
	 * following character capitalized (replaced by _ at the start), a leading digit
	 * is prefixed by _ and all other characters not allowed in a Java identifier
	 * are replaced by X.
	 * 
	 * @param string name to be translated
	 * 
	 * @return Java identifier
	 */
	private static String sanitize(String string) {
		
		// check if identifier is already valid
		if (string.matches("[[[\\w&&\\D][$]]&&[\\S]][[\\w[$]]&&[\\S]]*")) {
			return string;
		}
		
		char c;
		int i = 0;
		
		// replace umlauts
		string = string.replaceAll("ü", "ue")
			.replaceAll("ä", "ae")
			.replaceAll("ö", "oe")
			.replaceAll("Ü", "Ue")
			.replaceAll("Ä", "Ae")
			.replaceAll("Ö", "Oe")
			.replaceAll("ß", "ss");
				
		// check first character
		if (string.length() > 0 && (Character.isJavaIdentifierStart((c = string.charAt(0)))) == false) {
			if (Character.isWhitespace(c) == true 
					|| Character.isSpaceChar(c) == true
					|| Character.getType(c) == Character.DASH_PUNCTUATION)
			{
				// For example, " x" becomes "_x".
				string = replaceCharAt(string, 0, '_');
			} else if (Character.isDigit(c)) {
				// is digit;
				string = "_".concat(string);
				// Counts the inserted '_' so the loop starts after the digit, e.g. "3d" gives
				// "_3d".
				i++;
			} else {
				// replace with X 
				string = replaceCharAt(string, 0, 'X'); 
			}
		}
		
		// iterate through string
		for (i = i + 1; i < string.length(); i++) {
			if ((Character.isJavaIdentifierPart(c = string.charAt(i))) == false) {				
				if (Character.isWhitespace(c) == true
					|| Character.isSpaceChar(c) == true
					|| Character.getType(c) == Character.DASH_PUNCTUATION)
				{
					// The separator is removed and the rest capitalized, e.g. "my var" gives
					// "myVar" and finally "MyVar".
					if (i < string.length() - 1) {
						// there is some string left to capitalize
						string = string.substring(0, i).concat(capitalizeFirst(string.substring(i+1)));
						i--;
					} else {
						// A trailing separator is simply dropped.
						string = string.substring(0, i);
					}
				} 
				else {
					// replace with X
					string = replaceCharAt(string, i, 'X');
				}
			}
		}				
		
		return string;
	}
	
	
	/**
	 * Replace a particular char in string with another char.
	 * 
	 * @param string original string
	 * @param index index of char to be replaced
	 * @param c 	replacing char
	 * @return 		String will the char at position index replaced
	 */
	private static String replaceCharAt(String string, int index, char c) {
		char[] ca = new char[string.length()];
		string.getChars(0, ca.length, ca, 0);
		ca[index] = c;
		return new String(ca);
	}
}

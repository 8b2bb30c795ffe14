package velsato.ide;

/**
 * This class takes invalid java identifiers (e.g. class names, method names ...)
 * and converts them into valid ones.
 * <b>Example:</b>
 * <br><code>new Object C:/</code>
 * <br>is mapped to
 * <br><code>NewObjectCXX</code>
 */
public final class IdentifierSanitizer {
  
  /**
   * Converts a string contaiing space characters into a valid java identifier.<br> 
   * 
   * For example the string 
   * <br>
   * <code>Das Bild - 2</code>
   * <br> 
   * is mapped to
   * <br>
   * <code>DasBild2</code>
   * @param s string containing invalid characters
   * @return resulting java identifier
   */
  public static String toJavaName( final String s) {
    // Sanitizing runs first, so a name that now starts with '_' keeps its next letter as it is;
    // only a lowercase first letter is raised.
    return capitalizeFirst( sanitizeIdentifier( s));
  }
  
  /**
   * @param value is a string which needs its first character converted into a capital letter
   * @return string with upper case first character     
   */
  private static String capitalizeFirst( String value) {
    // make first letter capitol
    if( value.length() > 0) {
      char ch;
      if( Character.isLowerCase( ch = value.charAt( 0))) {
        final String temp1 = value.substring( 0, 1).toUpperCase();
        final String temp2 = value.substring( 1);
        value = temp1.concat( temp2);
      }
    }
    return value;
  }    
  
  /**
   * Replaces a particular char of a String by a new one.
   * @param s old string
   * @param pos position of the char to be replaces
   * @param c replacing char
   * @return new string with chars replaced
   */
  private static String replaceCharAt( final String s, final int pos, final char c) {
    final char[] chars = new char[ s.length()];
    s.getChars( 0, chars.length, chars, 0);
    chars[ pos] = c;
    return new String( chars);
  }
  
  /**
   * Returns the input unchanged when it already matches: first char a non-digit word char or '$',
   * the rest word chars or '$', with no whitespace.
   */
  private static String sanitizeIdentifier( final String original) {
    // regular expression: first digit,
    //well first character can not be a digit

    if( original.matches( "[[[\\w&&\\D][$]]&&[\\S]][[\\w[$]]&&[\\S]]*")) {
      return original;
    } else {
      // char pos
      int i = 0;

      // example: German umlaute
      String temp;
      // Umlauts and sharp s are spelled out as two ASCII letters before any character is checked.
      temp = original.replaceAll( "\u00FC", "ue");
      temp = temp.replaceAll( "\u00E4", "ae");
      temp = temp.replaceAll( "\u00F6", "oe");
      temp = temp.replaceAll( "\u00DC", "Ue");
      temp = temp.replaceAll( "\u00C4", "Ae");
      temp = temp.replaceAll( "\u00D6", "Oe");
      temp = temp.replaceAll( "\u00DF", "ss");

      // replace first char if not a java id start
      if( temp.length() > 0 && !Character.isJavaIdentifierStart( temp.charAt( 0))) {
        final char ch;
        if( Character.isWhitespace( ch = temp.charAt( 0)) ||
            Character.isSpaceChar( ch) ||
            Character.getType( ch) == Character.DASH_PUNCTUATION) {
          temp = replaceCharAt( temp, 0, '_');
        } else if( Character.isDigit( ch)) {
          // A leading digit is kept behind an underscore, e.g. "2Bild" becomes "_2Bild"; the extra
          // i++ skips both.
          temp = "_".concat( temp);
          i++;
        } else {
          temp = replaceCharAt( temp, 0, 'X');
        }
      }
      
      // i is now 1, or 2 after a prefixed underscore.
      i++;  // skip first character if exist

      // check all further chars
      for( i = i; i < temp.length(); i++) {
        char ch;
        if( !Character.isJavaIdentifierPart( ch = temp.charAt( i))) {
          if( Character.isWhitespace( ch) ||
              Character.isSpaceChar( ch) ||
              Character.getType( ch) == Character.DASH_PUNCTUATION) {
            // remove whitespace character and capitalize next if not last char
            if( i < temp.length() - 1) {
              // The separator is dropped and the next char capitalized, e.g. "Das Bild" becomes
              // "DasBild"; i-- rechecks the shifted char.
              temp = temp.substring( 0, i).concat( capitalizeFirst( temp.substring( i+ 1)));
              // check the character that moved into this position as well
              i--;
            } else {
              // A trailing separator is simply cut off.
              temp = temp.substring( 0, i);
            }
          } else {
            // Any other invalid char becomes 'X', e.g. "C:/" yields "CXX".
            temp = replaceCharAt( temp, i, 'X');
          }
        }
      }      
      return temp;
    }
  }
}

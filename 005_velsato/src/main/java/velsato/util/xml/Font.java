package velsato.util.xml;

/**
 * Font File definition
 * */
public class Font extends FileFormatType {

  public String toString() {
    return "Font :" + children.toString();
  }
  
  /**
   * Any two Font nodes are equal regardless of their children, so Format.equals effectively
   * ignores which Font a format belongs to.
   */
  public boolean equals(Object obj) {
    if(obj instanceof Font) {
      return true;
    }
    return false;
  }
  
  public String getTypeName() {
    return "Font";
  }
  
  /** filed specific filter for the file fetcher window
   * @return single file filter as String */
  public String getFileFilter() {
    return "*.jcfd";
  }
}

package velsato.util.profile.deprecated.xml;

/**
 * Exception for a path that is not defined in the xml document.
 */
public class NoSuchPathException extends XMLException {

  private static final long serialVersionUID = 1L;

  /**
   * Passes the path straight to XMLException.
   */
  public NoSuchPathException(String path){
    super(path);
  }
  
  public NoSuchPathException(){
    super();
  }
  
}

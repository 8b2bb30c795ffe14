/*
 * XMLException for a path that has no files; a given path is passed on to XMLException.
 */
package velsato.util.profile.deprecated.xml;

public class NoFilesInPathException extends XMLException {

  private static final long serialVersionUID = 1L;

  public NoFilesInPathException(String path){
    super(path);
  }
  
  public NoFilesInPathException(){
    super();
  }
}

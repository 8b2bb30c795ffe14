/*
 * XMLException for a device that is not found; a given device text is passed on to XMLException.
 */
package velsato.util.profile.deprecated.xml;

public class NoSuchDeviceException extends XMLException {

  private static final long serialVersionUID = 1L;

  public NoSuchDeviceException(String dev){
    super(dev);
  }
  
  public NoSuchDeviceException(){
    super();
  }
}

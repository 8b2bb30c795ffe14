package velsato.ide;



import velsato.editor.ValidationException;
/**
 * A comm port of the javax.comm or gnu.io library: its name, port type and owner state, and
 * the Connection it opens.
 */
public interface PortIdentifier
{
  /** @return name of the port. */
  public String getName();

  /**
   * Get the port type.
   * 
   *  @return the CommPortIdentifier port type of the port.
   */
  public int getPortType();

  /** @return <code>true</code> when the port is currently owned
    */
  public boolean isCurrentlyOwned();

  /** @return The Connection opened for the given application name, waiting at most timeout ms.
    */
  public Connection open( String appName, int timeout )
  throws ValidationException;
}

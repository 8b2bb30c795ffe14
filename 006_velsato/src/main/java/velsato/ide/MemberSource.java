package velsato.ide;



import velsato.editor.ValidationException;
/**
 * A member exposes its name, access flags and resolution state, and looks up a Connection by
 * member name and descriptor index.
 */
public interface MemberSource
{
  /** @return name of the member. */
  public String getName();

  /**
   * Get access flags for a member.
   * 
   *  @return access flags of the member.
   */
  public int getFlags();

  /** @return <code>true</code> when member was resolved
    */
  public boolean isResolved();

  /** @return The Connection for the given member name and index.
    */
  public Connection lookup( String memberName, int descriptorIndex )
  throws ValidationException;
}

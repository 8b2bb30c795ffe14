package velsato.util.plugin.linker;

import velsato.tools.MelodyEdit.NamedParameter;

/**
 * Parameter list of a target, because every target can have more than one parameter.
 */
public class ParameterList extends NamedParameter
{
  /** serial Id. */
  private static final long serialVersionUID = 1L;

  /** name */
  public String m_name;
  
  /** ID of the target. */
  public String m_ID; 
  
  /** 
   * {@inheritDoc}
   * @see velsato.tools.MelodyEdit.NamedParameter#getName()
   */
  @Override
  public String getName()
  {
    // Returns the public m_name field, which stays null until a caller assigns it.
    return this.m_name;
  }
  
  /**
   * returns the target ID.
   */
  public String getID()
  {
    // The public m_ID field has no setter and stays null until assigned.
    return this.m_ID;
  }
  
}

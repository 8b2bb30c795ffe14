package velsato.util.plugin.editor;

/**
 * The editor reference lets editors ask the MelodyEdit environment about their availability
 * and the visibility of the main VelsaTo window on the underlying operating system.
 *  
 * @see IEditor
 */
public interface IEditorReference
{

  /**
   * Returns the domain name of the calling editor.
   * 
   * @return the domain name of the calling editor
   */
  public String getDomain();
  
  /**
   * Queries the VelsaTo environment if it is available.
   * 
   * @return <code>true</code> if the VelsaTo frame is visible to the user,
   *         or <code>false</code> if not.
   */
  public boolean isVisible();
  
}

package velsato.util.plugin.editor;

import java.util.List;

import velsato.util.plugin.view.IView;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.IEditableContent;

/**
 * A model for an editor. This interface declares only the
 * procedures an editor has to provide for the handling in VelsaTo.
 * 
 */
public interface IEditor extends IView
{

  /**
   * Return the reference to this IEditor.
   * 
   * @return Returns the reference to this IEditor.
   */
  public IEditorReference getEditorReference();

  /**
   * Set the reference for this IEditor.
   * 
   * @param editorReference the reference to this IEditor.
   */
  public void setEditorReference(IEditorReference editorReference);

  /**
   * Try to open a file in this editor. If something goes wrong, a {@link ViewException} is thrown
   * to notify a problem. If the editor has an own frame, a reference object is returned
   * specifying which frame have to be shown subsequently.
   * 
   * @param parentFrame The frame this dialog is assigned to
   * @return A reference object specifying which frame have to be shown subsequently
   * @throws ViewException If something goes wrong
   * @throws UnsupportedContentException
   */
  public Object open(Object parentFrame) throws ViewException, UnsupportedContentException;

  /**
   * Sets the list for messages.
   *  
   * @param list
   */
  public void setProblemList(List list);  
  
  /**
   * Adds the list for messages to the existing list.
   * 
   *  @param list
   */
  public void addProblemList(List list);  
  
  /**
   * Set the content of this {@link IEditor}.
   * 
   * @param content The content of this {@link IEditor}
   * @throws UnsupportedContentException
   */
  public void setContent(IEditableContent content) throws UnsupportedContentException;

  
  /**
   * Returns the content of this {@link IEditor}
   * 
   * @return the content of this {@link IEditor}
   */
  public IEditableContent getContent();
  
  /**
   * @return The <code>Class</code> this editor uses to derive from <code>Frame</code>.
   *         If this editor has no own <code>Frame</code>, <code>null</code> is returned.
   */
  public Class getParentFrameType();
  
  
  /**
   * Saves the opened file in the editor.
   */
  public void save();


}

package velsato.util.plugin.editor;

import java.io.File;

import velsato.tools.MelodyEdit.ContentOptions;
import velsato.tools.MelodyEdit.EditProject;
import velsato.tools.MelodyEdit.FileFormat;
import velsato.util.project.IEditableContent;

/**
 * An extended {@link IEditor} interface for internal editors.
 * 
 *  
 */
public interface IInternalEditor extends IEditor
{

  /**
   * Gives the editor the project its content belongs to.
   */
  public void setProject(EditProject project);

  /**
   * Builds new content for the given format and options; the arguments are used as the caller
   * passes them.
   */
  public IEditableContent createEmptyContent(Object parentObject,
      FileFormat fileFormat, ContentOptions options,
      boolean test, 
      IEditableContent element0, 
      File file);

  /**
   * Specifies if this editor's update() is still running.
   * @return the update state
   */
  public boolean isUpdating();
}

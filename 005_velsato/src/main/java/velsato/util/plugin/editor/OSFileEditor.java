/*
 * Opens a file with whatever program the operating system associates with its extension, using
 * SWT's Program class. The constructor looks up that program and keeps its icon, and fails if no
 * program is registered. setContent then hands a DomainItem's file to the OS launcher. The other
 * IEditor and view methods do no work beyond storing the editor reference and content: they return
 * null or true, or do nothing.
 */
package velsato.util.plugin.editor;

import java.util.List;

import velsato.tools.MelodyEdit.DomainItem;
import velsato.tools.MelodyEdit.MelodyEditException;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.program.Program;

/**
 * Launches the application associated with the file using the underlying
 * Operating System.
 *  
 */
public class OSFileEditor implements IEditor
{

  /**
   * Shared bundle, fetched once when the class loads, under this package's name.
   */
  public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.plugin.editor");
  
  private ImageStream icon;
  private IEditableContent m_stream;
  private IEditorReference m_editorReference;

  public OSFileEditor(String extension) throws MelodyEditException
  {    
    // findProgram returns null when no program is registered for the extension, and the
    // constructor then throws, so every constructed instance has an icon.
    Program tmpProg  = Program.findProgram(extension);
    
    if(tmpProg != null)
    {
      // Converts the SWT image data of the program's icon into an ImageStream tagged "swt".
      icon          = ImageFactory.getImageStream(tmpProg.getImageData(), "swt");
    } else
    {
      throw new MelodyEditException();
    }
  }

  public void setProperties(IProperties properties)
  {
  }

  public IEditorReference getEditorReference()
  {
    return m_editorReference;
  }

  public void setEditorReference(IEditorReference editorReference)
  {
    m_editorReference = editorReference;
  }

  public String getName()
  {
    return "";
  }

  /**
   * @return Returns the icon.
   */
  public ImageStream getIcon()
  {
    return icon;
  }

  public Object open(Object parentFrame) throws ViewException
  {    
    return null;
  }

  public void setContent(IEditableContent content)
    throws UnsupportedContentException
  {
    // Content that isn't a DomainItem is neither stored nor launched, so getContent keeps
    // returning the earlier content.
    if(content instanceof DomainItem)
    {
      m_stream            = content;
      // Passes the item's absolute file path to the operating system, which opens it in the
      // associated program.
      Program.launch(((DomainItem) m_stream).getFile().getAbsolutePath());      
    }    
  }

  public IEditableContent getContent()
  {    
    return m_stream;
  }

  public Class getParentFrameType()
  {
    return null;
  }

  public boolean exit()
  {
    return true;
  }

  public void save()
  {

  }

  public IViewMenu[] getActions()
  {
    return null;
  }

  public void setProblemList(List problems)
  {
    // not supported
  }

  public void addProblemList(List problems)
  {
    // not supported
  }

  public void setMessageListener(IMessageListener messageListener)
  {
    // not supported
  }

  public boolean update()
  {
    return true;
  }

  public IStatusContributionItem[] getStatusContributionItems()
  {
    // not supported
    return null;
  }

  public void activated()
  {
  }

  public void deactivated()
  {
  }
  
  public void setMenu(Object shell)
  {
  }

  public void addEditorListener(IViewListener listener)
  {
  }

  public void removeEditorListener(IViewListener listener)
  {
  }

 public IMessageListener getMessageListener()
 {
  return null;
 }

public void onViewEvent(ViewEvent event)
{
}


}

/*
 * Builds an entry of the New menus for one file format and, when it is run, creates a new content
 * of that format. Without a parent content it makes a top-level content, which is added to the
 * project layer as a file and opened. With a parent content it makes a sub-content and only
 * refreshes the navigator. An internal editor creates the empty content itself; any other editor
 * goes through a NewContentDialog.
 */
package velsato.ide;

import velsato.editor.FormatInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.framework.view.editors.dialogs.NewContentDialog;
import velsato.util.plugin.editor.EditorFactory;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.editor.IInternalEditor;
import velsato.util.project.IEditableContent;
import velsato.util.project.ProjectException;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Action in the "new" menu
 */
public final class NewFileAction extends Action {

  /**
   * File format
   */
  public FormatInfo format;
  
  /**
   * Parent content
   */
  public IEditableContent content;
  
  /**
   * FormatInfo bundle
   */
  public ResourceBundle fileFormatBundle =
                              ResourceBundleFactory.
             getResourceBundle("velsato.util.fileformat");
  
  /**
   * Flag whether the format is one of the navigator's own formats
   */
  public boolean isDefault = false;

  /**
   * Parent navigator
   */
  public final AbstractFileNavigator navigator;

  /**
   * Constructor
   * 
   * @param navigator parent navigator
   * @param parent parent content
   * @param format file format
   */
  public NewFileAction(AbstractFileNavigator navigator, IEditableContent parent, FormatInfo format) {
    super();
    this.navigator = navigator;
    // The parent is stored before configure runs, because configure chooses the label by whether a
    // parent exists.
    this.content = parent;
    configure(format, false);
  }

  /**
   * Constructor
   * 
   * @param navigator parent navigator
   * @param format file format
   * @param isDefault whether the format is one of the navigator's own formats
   */
  public NewFileAction(AbstractFileNavigator navigator, FormatInfo format, boolean isDefault) {
    super();
    this.navigator = navigator;
    configure(format, isDefault);
  }
  
  /**
   * The id is "new.new_" plus the format name. The label key is the href for sub-content actions,
   * otherwise the format type, or the name when the type is null. The icon is loaded from the
   * format's image at 16 by 16.
   */
  private void configure(FormatInfo format, boolean isDefault) {
    this.format = format;
    this.isDefault = isDefault;
    setId("new.new_" + format.getName());
    if(content != null) {
      setText(fileFormatBundle.getString(format.getHref()));
    } else if(format.getType() != null) {
      setText(fileFormatBundle.getString(format.getType()));
    } else {
      setText(fileFormatBundle.getString(format.getName()));
    }
    setImageDescriptor(AbstractFileNavigator.m_imageLoader.getImageDescriptor(format.getImageStream(), 16, 16));
  }

  /**
   * Create new file of the specified type
   */
  @Override
  public final void run() {

    IEditableContent ec;
    IEditorReference editorRef;
    String path = format.getHref();
    // The editor is found through the format's href; any exception thrown here or by the creation
    // step is shown as a message, and the action ends without creating anything.
    editorRef = EditorFactory.getEditorReference(path);
    try {
      IEditor editor = EditorFactory.getEditor(editorRef);
      List l;
      // For one of the navigator's own formats a proposal directory is always given: the selected
      // directory, or else the layer's default directory under the project.
      boolean proposeMainClass = (l = navigator.getFileFormats()) != null &&
                                 l.contains(format);
      File proposalDirectory = navigator.getSelectedDirectory();
      if(proposeMainClass && proposalDirectory == null) {
        proposalDirectory = new File(navigator.m_project.getPath(),
                                     navigator.m_projectLayer.getDefaultDirectory());
      }

      if(editor instanceof IInternalEditor) {
        IInternalEditor iEditor = (IInternalEditor)editor;
        iEditor.setProject(navigator.m_project);
        // The flag passed is true when the format's href differs from the navigator's ID.
        ec = iEditor.createEmptyContent(navigator.getShell(), format,
                                        navigator.m_projectLayer,
                                        !path.equals(navigator.getID()),
                                        content, proposalDirectory);
      } else {
        ec = new NewContentDialog(navigator.getShell(), navigator.m_projectLayer, 
                                  format, !path.equals(navigator.getID()),
                                  navigator.getSelectedDirectory()).getEditableContent();
      }
    } catch(Exception exc) {
      navigator.m_parentManager.showMessage(exc.getMessage(), 32);
      return;
    }

    // A null content, for example from a cancelled dialog, leaves everything unchanged.
    if(ec != null) {
      if(content == null) {
        List adds = new ArrayList();
        adds.add(ec);
        try {
          // A failed add is printed and shown, and the new content is then not opened.
          navigator.getProjectLayer().addFiles(adds);
          navigator.openContent(ec);
        } catch(ProjectException exc) {
          // A failed add is printed and shown to the user.
          exc.printStackTrace();
          navigator.m_parentManager.showMessage(exc.getMessage(), 32);
        }
      } else {
        navigator.refresh();
      }
    }
  }
}

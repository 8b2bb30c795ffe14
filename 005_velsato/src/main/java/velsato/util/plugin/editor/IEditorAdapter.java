package velsato.util.plugin.editor;

import velsato.util.plugin.view.IViewAdapter;

/**
 * An adapter that provides an {@link IViewListener} for {@link IEditor}s.
 *  
 */
public interface IEditorAdapter extends IViewAdapter 
{

  /**
   * Notifies the editor that its file is closing; the flag says whether a save prompt is wanted.
   */
  boolean fileClosing(boolean promptToSave);

}

package velsato.ide;

import java.util.List;

import velsato.util.project.ProjectException;

import org.eclipse.swt.widgets.Display;

/**
 * Adds file to navigator in background
 */
public final class FileAdder extends Thread {
  /**
   * Files to be added
   */
  public final List files;
  
  /**
   * Expanded paths in navigator
   */
  public final List expandedPaths;
  
  /**
   * Parent navigator
   */
  public final AbstractFileNavigator navigator;
  
  /**
   * Constructor
   * 
   * @param navigator parent navigator
   * @param files to be added
   * @param expandedPaths expanded paths in navigator
   */
  public FileAdder(AbstractFileNavigator navigator, List files, List expandedPaths) {
    this.navigator = navigator;
    this.files = files;
    this.expandedPaths = expandedPaths;
  }
  
  @Override
  public final void run() {
    // The listener is registered only while the files are being added.
    ProjectLoadListener loadListener = new ProjectLoadListener(this);
    navigator.m_projectLayer.addProjectListener(loadListener);
    
    try {
      navigator.m_projectLayer.addFiles(files);
    } catch(ProjectException exc) {
      navigator.m_parentManager.error(exc.getMessage(), exc);
    }
    
    // Resets the wait cursor and redraw set in addInternal. syncExec waits, so the listener is
    // removed only after the refresh.
    Display.getDefault().syncExec(new Runnable() {
      public final void run() {
        navigator.setCursor(null);
        navigator.refreshInternal();
        
        navigator.getContent().getTree().setRedraw(true);
      }
    });
    navigator.m_projectLayer.removeProjectListener(loadListener);
  }
}

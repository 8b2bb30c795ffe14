/*
 * Removes the collected contents and source directories from the navigator's project layer on a
 * background thread. When deleteFromDisk is set, it also deletes each backing file and then
 * removes the parent directories that became empty, up to a source directory. Contents not backed
 * by a file are detached from their parent content. The contents list is changed in place, and
 * widget work is done through syncExec, which also switches the tree's redraw back on.
 */
package velsato.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.ProjectException;

import org.eclipse.swt.widgets.Display;

/**
 * Deletes editable content in background
 */
public final class ContentDeleter extends Thread {
  /**
   * Editable content to be removed
   */
  public final List contents;
  
  /**
   * Flag whether files shall be deleted from disk as well
   */
  public final boolean deleteFromDisk;
  
  /**
   * Files to be removed
   */
  public final List files;
  
  /**
   * Parent navigator
   */
  public final AbstractFileNavigator navigator;
  
  /**
   * Constructor
   * 
   * @param navigator navigator
   * @param contents to be removed
   * @param deleteFromDisk whether files shall be deleted from disk as well
   * @param files to be removed
   */
  public ContentDeleter(AbstractFileNavigator navigator, List contents, boolean deleteFromDisk, List files) {
    this.navigator = navigator;
    this.contents = contents;
    this.deleteFromDisk = deleteFromDisk;
    this.files = files;
  }
  
  @Override
  public final void run() {
    IEditableContent content;
    List deletedFiles = new ArrayList();
    
    // Delete empty packages also.
    File dir;
    // The list is walked backwards, so remove(i) does not shift entries that are still to be
    // visited.
    for(int i = contents.size() - 1; i >= 0; i--) {
      if(!((content = (IEditableContent)contents.get(i)) instanceof FileContent)) {
        // A content that is not a file is mapped to its nearest FileContent ancestor, and that
        // ancestor's file is deleted.
        IEditableContent firstFileContent = content.getParent();
        while(firstFileContent != null && !(firstFileContent instanceof FileContent)) {
          if((firstFileContent = firstFileContent.getParent()) != null) {
            continue;
          }
          break;
        }
        if(firstFileContent != null) {
          content = firstFileContent;
        }
      }
      if(content instanceof FileContent) {
        dir = ((FileContent)content).getFile();
        // deletedFiles keeps several entries that share one file from deleting it twice.
        if(deleteFromDisk && dir != null && !deletedFiles.contains(dir)) {
          deletedFiles.add(dir);
          // A file that does not exist counts as deleted; a failed delete drops the entry, so the
          // layer keeps it, and an error is reported.
          if(dir.exists() && !dir.delete()) {
            contents.remove(i);
            navigator.m_parentManager.error(AbstractFileNavigator.m_resourceBundle.getString("error.file.could.not.be.deleted").replace("< file>", dir.toString().replace('\\', '/')), (String)null);
          } else {
            // Deleting src/a/b/X.java, where src is a source directory, then tries src/a/b and
            // src/a and stops at src; the climb also stops at the first directory that cannot be
            // deleted, such as one that is not empty.
            dir = dir.getParentFile();
            while(dir != null && !navigator.m_projectLayer.isSourceDirectory(dir)) {
              if(dir.delete()) {
                dir = dir.getParentFile();
              } else {
                break;
              }
            }
          }
        }
      } else {
        if(content.getParent() instanceof FileContent) {
          continue;
        }
        // Editable contents without a FileContent as parent are removed from their parent
        contents.remove(i);
        // When detaching fails, redraw is switched back on and the thread ends without removing
        // anything from the layer.
        if(!content.getParent().removeChild(content)) {
          Display.getDefault().syncExec(new Runnable() {
            public final void run() {
              navigator.getContent().getTree().setRedraw(true);
            }
          });
          return;
        }
      }
    }
    ExpandedItemsListener expandedItemsListener = new ExpandedItemsListener(this);
    // The listener is attached only while the layer removals and the refresh below run.
    navigator.m_projectLayer.addProjectListener(expandedItemsListener);
    
    try {
      if(!contents.isEmpty()) {
        navigator.m_projectLayer.removeEditableContents(contents);
      }
      if(!files.isEmpty()) {
        navigator.m_projectLayer.removeFiles(files);
      }
    } catch(ProjectException exc) {
      navigator.m_parentManager.error(exc.getMessage(), exc);
    }
    // syncExec waits for the refresh, so the listener is detached only afterwards.
    Display.getDefault().syncExec(new Runnable() {
      public final void run() {
        navigator.getContent().getTree().setRedraw(true);
        navigator.refreshInternal();
      }
    });
    navigator.m_projectLayer.removeProjectListener(expandedItemsListener);
  }
}

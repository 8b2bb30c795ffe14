/*
 * Opens a content's file in an external Java program. setContent starts a background thread that
 * runs the editor jar on the current JVM's java launcher, waits for the process and then calls
 * processFinished. The other editor hooks do nothing. equals treats two editors as equal when
 * their jar paths resolve to the same absolute path.
 */
package velsato.util.plugin.editor;

import java.io.File;
import java.io.IOException;

import velsato.tools.MelodyEdit.DomainItem;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;

/**
 * Launches a Java application from a jar file as a separate process,
 * passing the file of the content to it.
 *  
 */
public class JarFileEditor extends AbstractFileEditor
{

  /**
   * Path of the java launcher in the running JVM's installation, so the child process runs under
   * the same runtime.
   */
  final public String APPLICATION =
    System.getProperty("java.home") +
    File.separator +
    "bin" +
    File.separator +
    "java";

  public JarFileEditor(String jarFile)
  {
    super(jarFile);
  }

  public void setProperties(IProperties properties)
  {
  }

  public Object open(Object parentShell) throws ViewException
  {    
    return null;
  }

  public void setContent(IEditableContent content)
    throws UnsupportedContentException
  {
    // Only DomainItem content starts a process; any other content returns without effect and
    // without throwing.
    if(content instanceof DomainItem)
    {
      this.m_stream   = content;
      // The process runs on its own thread so setContent returns at once instead of blocking until
      // the editor exits.
      new Thread()
      {
        @Override
        public final void run()
        {
          try
          {
            // The argument list keeps paths containing spaces as single arguments.
            m_process =
              new ProcessBuilder(
              new String[] {
                APPLICATION,
                "-jar",
                new File(m_editorPath).getAbsolutePath(),
                ((DomainItem) m_stream).getFile().getAbsolutePath()})
              .redirectErrorStream(true)
              .redirectOutput(ProcessBuilder.Redirect.INHERIT)
              .start();
            // Closing the child's standard input gives it end of input at once, since nothing is
            // ever written to it.
            m_process.getOutputStream().close();
            m_process.waitFor();
            processFinished();
          }
          catch (IOException ex)
          {
            ex.printStackTrace();
          }
          catch (InterruptedException ex1)
          {
            // An interrupted wait still reports the process as finished.
            processFinished();
          }
        }
      }.start();
    }
    
  }

 @Override
 public boolean equals(Object obj)
 {
  if (obj == this)
  {
    return true;
  }
  if(obj instanceof JarFileEditor)
  {
    // Relative paths resolve against the working directory, so "a.jar" and its absolute form
    // compare equal.
    File file0      = new File(m_editorPath);
    File file1      = new File(((JarFileEditor) obj).m_editorPath);

    return file0.getAbsolutePath().equals(file1.getAbsolutePath());
  }
  return false;
 }

 public void setMenu(Object menu)
 {
 }

}

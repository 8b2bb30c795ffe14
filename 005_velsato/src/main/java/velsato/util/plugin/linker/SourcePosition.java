/*
 * Holds the line, method, class name and file name of one source location, fixed at construction;
 * the getters return each value as passed, including null.
 */
package velsato.util.plugin.linker;

/**
 * A position of a line of a method.
 *  
 */
public class SourcePosition
{

  private int m_line;
  private String m_method;
  private String m_filename;
  private String m_className;

  /**
   * The arguments come in the order line, method, class, then file.
   */
  public SourcePosition(int line, String method, String className, String filename)
  {
    m_line      = line;
    m_method    = method;
    m_className = className;
    m_filename  = filename;
  }

  public int getLine()
  {
    return m_line;
  }
  
  public String getMethod()
  {
    return m_method;
  }
    
  public String getClassName()
  {
    return m_className;
  }
  
  public String getFileName()
  {
    return m_filename;
  }
    
}

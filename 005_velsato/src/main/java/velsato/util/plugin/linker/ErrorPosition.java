package velsato.util.plugin.linker;

import velsato.util.plugin.compiler.ProblemLineNumber;

/**
 * The position of an compiler/linker error.
 *  
 */
public class ErrorPosition
extends ProblemLineNumber
{
  
  /** name of the method, if necessary */  
  public String m_methodName;

  /** name of the class, if necessary */  
  public String m_className;
  
  /**
   * constructor.
   * @param lineNumber lineNumber
   * @param className name of the class, if necessary
   * @param methodName name of the method, if necessary
   */
  public ErrorPosition(int lineNumber, String className, String methodName)
  {
    super(lineNumber);
    m_className = className;
    m_methodName= methodName;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    ErrorPosition tmp;
    boolean        equals;
    
    if (obj == this)
    {
      return true;
    }
    
    // The line number is always compared. A null class or method name on this side matches any
    // value in obj, while a non-null name must equal obj's name.
    if(obj instanceof ErrorPosition)
    {
      tmp           = (ErrorPosition) obj;
      equals        = true;

      if(m_className  != null)
      {
        equals      &= m_className.equals(tmp.m_className);
      }

      if(m_methodName != null)
      {
        equals      &= m_methodName.equals(tmp.m_methodName);
      }

      equals        &= m_lineNumber == tmp.m_lineNumber;

      return equals;
    }
    
    return false;
  }
}

package velsato.util.plugin.linker;

import java.util.List;

import velsato.util.exception.AbstractDetailedException;

/**
 * Is thrown when the linker is interrupted or there are errors in linker process.
 *  
 */
public class LinkerException 
extends AbstractDetailedException
{
  
  /**
   * Set only by the constructor that takes a list; null for all other constructors.
   */
  private List m_errors;
  
  /**
   * A fixed serial ID keeps serialized instances compatible.
   */
  private static final long serialVersionUID = 1L;

  /**
   * default constructor.
   */
  public LinkerException()
  {
    super();
  }
  
 /**
   * Create a new instance with the specified detailed message.
   * 
   * @param message The detailed message to be passed to this exception.
   */
  public LinkerException(String message)
  {
    super(message);
  }
  
  /**
   * Create a new instance with the specified detailed message.
   * 
   * @param message The detailed message to be passed to this exception.
   * @param detail Get additional details to this exception, for example a stack trace.
   */
  public LinkerException(String message, String detail)
  {
    super(message, detail);
  }
  
  /**
   * Constructor with a message and a causing <code>Throwable</code>.
   *  
   * @param message the detail message to be passed to this exception
   * @param throwable the cause for this Exception
   */
  public LinkerException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
  
  public LinkerException(String message, List errors, Throwable throwable)
  {
    super(message, throwable);
    // The list is stored as given, so later changes by the caller show through getErrors.
    m_errors = errors;
  }


  /**
   * Returns null unless the exception was built with an error list.
   */
  public List getErrors()
  {
    return m_errors;
  }

  /**
   * Constructor with a causing <code>Throwable</code>.
   *  
   * @param throwable the cause for this Exception
   */
  public LinkerException(Throwable throwable)
  {
    super(throwable);
  }
}

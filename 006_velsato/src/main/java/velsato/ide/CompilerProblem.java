/*
 * Presents a ProblemRecord as a compile-time IProblem. The message is the record's name, the
 * position is a line number built from the record's flags, and the type is fixed at 1. equals can
 * match any IProblem, not only another CompilerProblem, by comparing type, message and position.
 */
package velsato.ide;

import velsato.util.plugin.compiler.AbstractRuntimeProblem;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.plugin.compiler.IProblemPosition;
import velsato.util.plugin.compiler.ProblemLineNumber;

/** Description of a compile time problem
 */
public final class CompilerProblem 
  extends AbstractRuntimeProblem
{
  
  /** The associated problem record
   */
  public final ProblemRecord m_record;
 
  
  /** Constructor
   * @param record its associated problem record
   */
  public CompilerProblem(final ProblemRecord record) {
    super();
    m_record = record;
  }
  
  /* (non-Javadoc)
   * @see velsato.util.plugin.compiler.IProblem#getMessage()
   */
  public final String getMessage() {
    return m_record.name;
  }
  
  /* (non-Javadoc)
   * @see velsato.util.plugin.compiler.IProblem#getPosition()
   */
  public final IProblemPosition getPosition() {
    // Each call builds a new ProblemLineNumber, so equals compares positions with equals rather
    // than by identity.
    return new ProblemLineNumber(m_record.flags);
  }

  /* (non-Javadoc)
   * @see velsato.util.plugin.compiler.IProblem#getType()
   */
  public final int getType() {
    return 1;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } 
    if (o instanceof IProblem) {
      IProblem problem = (IProblem) o;
      // A null record name would throw NullPointerException here.
      boolean sameTypeAndMessage = 
        getType() == problem.getType() 
        && getMessage().equals(problem.getMessage());
      if (getPosition() == null) {
        return sameTypeAndMessage;
      } else {
        // All three of position, type and message must match.
        if (getPosition().equals(problem.getPosition()) && sameTypeAndMessage) {
          return true;
        } else {
          return false;
        }
      }
    } else {
      return false;
    }
  }
}
